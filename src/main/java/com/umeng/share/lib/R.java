package com.umeng.share.lib;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static final int umeng_socialize_back_icon = 2131231672;
        public static final int umeng_socialize_btn_bg = 2131231673;
        public static final int umeng_socialize_copy = 2131231674;
        public static final int umeng_socialize_copyurl = 2131231675;
        public static final int umeng_socialize_delete = 2131231676;
        public static final int umeng_socialize_edit_bg = 2131231677;
        public static final int umeng_socialize_menu_default = 2131231678;
        public static final int umeng_socialize_more = 2131231679;
        public static final int umeng_socialize_share_music = 2131231680;
        public static final int umeng_socialize_share_video = 2131231681;
        public static final int umeng_socialize_share_web = 2131231682;

        private drawable() {
        }
    }

    public static final class id {
        public static final int progress_bar_parent = 2131296964;
        public static final int root = 2131297266;
        public static final int socialize_image_view = 2131297319;
        public static final int socialize_text_view = 2131297320;
        public static final int umeng_back = 2131297667;
        public static final int umeng_del = 2131297668;
        public static final int umeng_image_edge = 2131297669;
        public static final int umeng_share_btn = 2131297670;
        public static final int umeng_share_icon = 2131297671;
        public static final int umeng_socialize_follow = 2131297672;
        public static final int umeng_socialize_follow_check = 2131297673;
        public static final int umeng_socialize_share_bottom_area = 2131297674;
        public static final int umeng_socialize_share_edittext = 2131297675;
        public static final int umeng_socialize_share_titlebar = 2131297676;
        public static final int umeng_socialize_share_word_num = 2131297677;
        public static final int umeng_socialize_titlebar = 2131297678;
        public static final int umeng_title = 2131297679;
        public static final int umeng_web_title = 2131297680;
        public static final int webView = 2131297759;

        private id() {
        }
    }

    public static final class layout {
        public static final int socialize_share_menu_item = 2131493248;
        public static final int umeng_socialize_oauth_dialog = 2131493261;
        public static final int umeng_socialize_share = 2131493262;

        private layout() {
        }
    }

    public static final class string {
        public static final int umeng_socialize_sharetodouban = 2131755775;
        public static final int umeng_socialize_sharetolinkin = 2131755776;
        public static final int umeng_socialize_sharetorenren = 2131755777;
        public static final int umeng_socialize_sharetosina = 2131755778;
        public static final int umeng_socialize_sharetotencent = 2131755779;
        public static final int umeng_socialize_sharetotwitter = 2131755780;

        private string() {
        }
    }

    public static final class style {
        public static final int Theme_UMDefault = 2131820931;
        public static final int umeng_socialize_popup_dialog = 2131821091;

        private style() {
        }
    }
}
