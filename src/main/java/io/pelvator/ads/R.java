package io.pelvator.ads;

public final class R {
    private R() {
    }

    public static final class color {
        public static int p_custom_black_color = 2131100579;
        public static int p_custom_white_color = 2131100580;

        private color() {
        }
    }

    public static final class drawable {
        public static int p_ad_timer_bg = 2131231618;
        public static int p_black_close = 2131231619;
        public static int p_button_back = 2131231620;
        public static int p_close_black = 2131231621;
        public static int p_icon_close = 2131231622;
        public static int p_progress_black = 2131231623;
        public static int p_progress_loadding = 2131231624;
        public static int p_progress_white = 2131231625;
        public static int p_right_arrow = 2131231626;
        public static int p_video_mute = 2131231627;
        public static int p_video_no_mute = 2131231628;

        private drawable() {
        }
    }

    public static final class id {
        public static int p_ad_close = 2131362847;
        public static int p_ad_container = 2131362848;
        public static int p_ad_desc = 2131362849;
        public static int p_ad_icon = 2131362850;
        public static int p_ad_install_btn = 2131362851;
        public static int p_ad_root = 2131362852;
        public static int p_ad_title = 2131362853;
        public static int p_ad_title_desc = 2131362854;
        public static int p_ad_video_companion = 2131362855;
        public static int p_ad_volume = 2131362856;
        public static int p_ad_web_progress = 2131362857;
        public static int p_ad_webview = 2131362858;
        public static int p_customTimeView = 2131362859;
        public static int p_left_time = 2131362860;
        public static int pub_ad_video_container = 2131362883;
        public static int pub_loading = 2131362884;

        private id() {
        }
    }

    public static final class layout {
        public static int p_ad_progress_timer = 2131558840;
        public static int p_ad_text = 2131558841;
        public static int p_banner_300_250 = 2131558842;
        public static int p_banner_320_50 = 2131558843;
        public static int p_banner_320_90 = 2131558844;
        public static int p_banner_728_90 = 2131558845;
        public static int p_feed_left_image = 2131558846;
        public static int p_feed_left_text = 2131558847;
        public static int p_feed_text_float = 2131558848;
        public static int p_feed_top_image = 2131558849;
        public static int p_feed_top_text = 2131558850;
        public static int p_interstitail_vertical = 2131558851;
        public static int p_native_media = 2131558852;
        public static int p_reward_video = 2131558853;
        public static int p_splash = 2131558854;
        public static int p_video_view_layout = 2131558855;
        public static int p_webview_activity = 2131558856;

        private layout() {
        }
    }

    public static final class string {
        public static int pub_custom_ad = 2131952161;
        public static int pub_custom_ad_learn_more = 2131952162;
        public static int pub_custom_ad_reward_granted = 2131952163;
        public static int pub_custom_ad_reward_in_seconds = 2131952164;
        public static int pub_custom_ad_shake = 2131952165;
        public static int pub_custom_ad_splash_continme_using = 2131952166;
        public static int pub_custom_install = 2131952167;
        public static int pub_custom_open = 2131952168;
        public static int pub_custom_shake_learn_more = 2131952169;
        public static int pub_custom_skip_text = 2131952170;

        private string() {
        }
    }

    public static final class xml {
        public static int pub_network_security_config = 2132148229;

        private xml() {
        }
    }
}
