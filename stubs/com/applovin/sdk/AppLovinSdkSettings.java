// Stand-in for AppLovin MAX (an ad service, not served): the SDK's settings, kept as given.
package com.applovin.sdk;

import android.net.Uri;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class AppLovinSdkSettings {
    private final TermsAndPrivacyPolicyFlowSettings termsAndPrivacyPolicyFlowSettings =
            new TermsAndPrivacyPolicyFlowSettings();
    private final Map<String, String> extraParameters = new TreeMap<>();
    /**
     * Only stored: setting it makes nothing in this stub log more, unlike the real SDK, which then
     * writes verbose logs.
     */
    private boolean verboseLogging;
    private String userIdentifier = "";

    public boolean isVerboseLogging() {
        return verboseLogging;
    }

    public boolean isVerboseLoggingEnabled() {
        return verboseLogging;
    }

    public void setVerboseLogging(boolean verboseLogging) {
        this.verboseLogging = verboseLogging;
    }

    public TermsAndPrivacyPolicyFlowSettings getTermsAndPrivacyPolicyFlowSettings() {
        return termsAndPrivacyPolicyFlowSettings;
    }

    public String getUserIdentifier() {
        return userIdentifier;
    }

    public void setUserIdentifier(String userIdentifier) {
        this.userIdentifier = userIdentifier;
    }

    public void setExtraParameter(String key, String value) {
        extraParameters.put(key, value);
    }

    Set<String> extraParameterNames() {
        return extraParameters.keySet();
    }

    public static class TermsAndPrivacyPolicyFlowSettings {
        /**
         * Only a flag here: when it is on, the real SDK shows its terms and privacy policy flow
         * during initialization, while this stub shows nothing.
         */
        private boolean enabled;
        private boolean showTermsAndPrivacyPolicyAlertInGdpr;
        private Uri privacyPolicyUri;
        private Uri termsOfServiceUri;

        public boolean isEnabled() {
            return enabled;
        }

        public void setEnabled(boolean enabled) {
            this.enabled = enabled;
        }

        public boolean isShowTermsAndPrivacyPolicyAlertInGdpr() {
            return showTermsAndPrivacyPolicyAlertInGdpr;
        }

        public void setShowTermsAndPrivacyPolicyAlertInGdpr(boolean show) {
            this.showTermsAndPrivacyPolicyAlertInGdpr = show;
        }

        public Uri getPrivacyPolicyUri() {
            return privacyPolicyUri;
        }

        public void setPrivacyPolicyUri(Uri privacyPolicyUri) {
            this.privacyPolicyUri = privacyPolicyUri;
        }

        public Uri getTermsOfServiceUri() {
            return termsOfServiceUri;
        }

        public void setTermsOfServiceUri(Uri termsOfServiceUri) {
            this.termsOfServiceUri = termsOfServiceUri;
        }
    }
}
