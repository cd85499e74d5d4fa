package com.jalvilio.wordsolitaire;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131951665;
        public static int com_google_firebase_crashlytics_mapping_file_id = 2131951752;
        public static int com_google_firebase_crashlytics_version_control_info = 2131951753;
        public static int game_view_content_description = 2131951923;
        public static int gcm_defaultSenderId = 2131951924;
        public static int google_api_key = 2131951925;
        public static int google_app_id = 2131951926;
        public static int google_crash_reporting_api_key = 2131951927;
        public static int google_storage_bucket = 2131951928;
        public static int project_id = 2131952160;

        private string() {
        }
    }
}
