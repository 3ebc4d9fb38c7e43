package com.ralnonia.swiper;

/**
 * Wrapper class for Resource Identifiers.
 */
public final class R {

    /**
     * Contains string resource identifiers.
     */
    public static final class string {
        /**
         * Application name.
         */
        public static final int app_name = 0x7f060000;
    }

    /**
     * Contains style resource identifiers.
     */
    public static final class style {
        /**
         * Base application theme.
         */
        public static final int AppBaseTheme = 0x7f070000;
        /**
         * The application theme.
         */
        public static final int AppTheme = 0x7f070001;
    }

    /**
     * Contains drawable resource identifiers.
     */
    public static final class drawable {
        /**
         * Default app icon.
         */
        public static final int ic_launcher = 0x7f0200ad;
    }
}
