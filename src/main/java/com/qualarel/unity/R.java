package com.qualarel.unity;

public final class R {

    private R() {
    }

    public static final class id {
        public static int native_share_app_icon = 2131362950;
        public static int native_share_app_name = 2131362951;
        public static int native_share_grid_view_holder = 2131362952;

        private id() {
        }
    }

    public static final class layout {
        public static int native_share_custom_dialog_holder = 2131558819;
        public static int native_share_grid_element = 2131558820;
        public static int native_share_grid_view = 2131558821;

        private layout() {
        }
    }

    public static final class style {
        public static int Theme_NativeShareTransparent = 2132018246;

        private style() {
        }
    }
}
