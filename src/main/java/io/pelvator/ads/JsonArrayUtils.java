/*
 * Serialises a list of SdkEvent objects into a JSON array string. It adds one object per non-null
 * event by parsing that event's stored JSON text.
 */
package io.pelvator.ads;

import android.text.TextUtils;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class JsonArrayUtils {

    public static String toJsonArray(ArrayList<SdkEvent> events) {
        JSONArray jsonArray = new JSONArray();
        try {
            final int size = events.size();
            for (int i = 0; i < size; i++) {

                SdkEvent event = events.get(i);
                if (event == null) {
                    continue;
                }

                final String jsonString = event.eventString;
                JSONObject jsonObject = new JSONObject();
                try {
                    // Empty text, the literal "null", or text that fails to parse all produce an
                    // empty {}. The array therefore has one entry per non-null event; for example,
                    // [valid, null, ""] becomes [{...}, {}].
                    if (!TextUtils.isEmpty(jsonString) && !"null".equals(jsonString)) {
                        jsonObject = new JSONObject(jsonString);
                    }
                } catch (Throwable e) {
                    CrashHandler.reportException(e);
                }

                jsonArray.put(jsonObject);

            }

        } catch (Throwable e) {
            // A null list fails at size(), which is reported here, and "[]" is returned.
            CrashHandler.reportException(e);
        }

        return jsonArray.toString();
    }

}
