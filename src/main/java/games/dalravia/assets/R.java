package games.dalravia.assets;

public final class R {

    private R() {
    }

    public static final class drawable {
        public static int icon_notification = 2131231610;
        public static int icon_notification_large = 2131231611;
        public static int spay_bg_sdk_error = 2131231953;
        public static int spay_bg_sdk_successful = 2131231954;
        public static int spay_img_no_cards = 2131231998;

        private drawable() {
        }
    }

    public static final class integer {
        public static int com_vk_sdk_AppId = 2131427335;

        private integer() {
        }
    }

    public static final class raw {
        public static int push_notification = 2131886094;
        public static int root_r6 = 2131886095;
        public static int russian_trusted_root_ca = 2131886098;
        public static int russian_trusted_root_ca_gost_2025 = 2131886099;
        public static int tci_root_ca = 2131886119;

        private raw() {
        }
    }

    public static final class string {
        public static int vk_account_manager_id = 2131952887;
        public static int vk_client_secret = 2131952888;
        public static int vk_external_oauth_redirect_url = 2131952889;

        private string() {
        }
    }

    public static final class xml {
        public static int network_security_config = 2132148230;

        private xml() {
        }
    }
}
