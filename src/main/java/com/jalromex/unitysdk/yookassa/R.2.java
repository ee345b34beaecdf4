package com.jalromex.unitysdk.yookassa;

public final class R {

    private R() {}

    /**
     * Generated resource ID class for things inside res/xml/
    **/
    public static final class xml {

        private xml() {}

        /**
         * Generated resource ID
        **/
        public static int network_security_config = 0x7f160006;
    }
}
