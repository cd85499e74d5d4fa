package io.pelvator.ads;

/**
 * Keeps the last fetched config JSON in the SDK's preferences, so a start without network still
 * has one.
 */
public final class LocalConfigStore {
    private static final String KEY = "key_name_config";
    private static final LocalConfigStore instance = new LocalConfigStore();

    public static LocalConfigStore getInstance() {
        return instance;
    }

    public String readConfig() {
        return PubPreferenceManager.prefs != null ? PubPreferenceManager.prefs.getString(KEY, "") : "";
    }

    public void saveConfig(String json) {
        if (PubPreferenceManager.prefs != null) {
            PubPreferenceManager.prefs.edit().putString(KEY, json).apply();
        }
    }
}
