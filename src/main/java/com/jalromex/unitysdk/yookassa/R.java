package com.jalromex.unitysdk.yookassa;

public final class R {
    private R() {}

    public static final class xml {
        public static int network_security_config = 2132148230;
        private xml() {}
    }
}
