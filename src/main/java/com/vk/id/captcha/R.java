package com.vk.id.captcha;

public final class R {

    private R() {
    }

    public static final class anim {
        public static int fade_in = 2130772000;
        public static int fade_out = 2130772002;

        private anim() {
        }
    }

    public static final class color {
        public static int vk_background_accent = 2131100763;
        public static int vk_background_modal = 2131100764;
        public static int vk_background_tint = 2131100765;
        public static int vk_text_contrast = 2131100766;
        public static int vk_text_primary = 2131100767;
        public static int vk_text_subhead = 2131100768;

        private color() {
        }
    }

    public static final class drawable {
        public static int antenna = 2131230873;
        public static int logo_vkid = 2131231631;
        public static int vk_button_bg = 2131232122;
        public static int vk_captcha_dialog_bg = 2131232123;
        public static int vk_captcha_dialog_bg_inset = 2131232124;
        public static int vk_captcha_progress_bar = 2131232125;

        private drawable() {
        }
    }

    public static final class id {
        public static int antenna = 2131361901;
        public static int error_description = 2131362222;
        public static int error_title = 2131362223;
        public static int progress_bar = 2131363095;
        public static int retry_btn = 2131363108;
        public static int vkid_logo = 2131363612;
        public static int webview = 2131363615;

        private id() {
        }
    }

    public static final class layout {
        public static int vk_captcha_no_internet_fragment = 2131558965;
        public static int vkcaptcha_activity = 2131558966;

        private layout() {
        }
    }

    public static final class string {
        public static int vk_loading_error = 2131952890;
        public static int vk_loading_error_description = 2131952891;
        public static int vk_retry = 2131952892;

        private string() {
        }
    }

    public static final class style {
        public static int VKCaptchaTheme = 2132018395;

        private style() {
        }
    }
}
