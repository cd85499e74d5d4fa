// For the stand-ins that print what the app hands them: the ad unit ids come from the app's hidden
// config, so a printed line shows them masked.
package standin;

import java.util.regex.Pattern;

public final class HiddenValues {
    private static final Pattern AD_UNIT =
            Pattern.compile("((?:ad_unit_name|ad_unit_id|mediation_id|adUnitId|unit)\"?\\s*[:= ]\\s*\"?)[^\",}\\s]+");

    private HiddenValues() {
    }

    public static String mask(Object printed) {
        return AD_UNIT.matcher(String.valueOf(printed)).replaceAll("$1<ad unit>");
    }
}
