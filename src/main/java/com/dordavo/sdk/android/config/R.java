package com.dordavo.sdk.android.config;

public final class R {
    private R() {}

    public static final class bool {
        public static int TAEnableBackgroundStartEvent = 0x7f050000;

        private bool() {}
    }

    public static final class dimen {
        public static int banner_height = 0x7f07005a;

        private dimen() {}
    }

    public static final class string {
        public static int sdk_admob_app_id = 0x7f130234;
        public static int sdk_facebook_app_id = 0x7f130235;
        public static int sdk_facebook_client_token = 0x7f130236;

        private string() {}
    }
}
