package com.chaos.ccflash;

public final class R
{
    private R()
    {
    }

    public static final class array
    {
        private array()
        {
        }

        public static int bundled_libs = 2130771968;
        public static int load_local_libs = 2130771969;
        public static int qt_libs = 2130771970;
        public static int qt_sources = 2130771971;
    }

    public static final class drawable
    {
        private drawable()
        {
        }

        public static int background_service = 2130837504;
        public static int icon = 2130837505;
        public static int logo = 2130837506;
        public static int logo_land = 2130837507;
        public static int logo_port = 2130837508;
        public static int splashscreen = 2130837509;
        public static int splashscreen_land = 2130837510;
        public static int splashscreen_port = 2130837511;
    }
    
    public static final class integer 
    {
        private integer()
        {
        }

        public static int service_foreground_notification_id = 2130903040;
    }

    public static final class layout
    {
        private layout()
        {
        }

        public static int splash = 2130968576;
    }

    public static final class string
    {
        private string()
        {
        }

        public static int fatal_error_msg = 2131034112;
        public static int ministro_needed_msg = 2131034113;
        public static int ministro_not_found_msg = 2131034114;
        public static int service_notification_channel_id = 2131034115;
        public static int service_notification_channel_name = 2131034116;
        public static int service_notification_text = 2131034117;
        public static int service_notification_title = 2131034118;
        public static int unsupported_android_version = 2131034119;
    }

    public static final class style
    {
        private style()
        {
        }

        public static int splashScreenTheme = 2131099648;
    }

    public static final class xml
    {
        private xml()
        {
        }

        public static int device_filter = 2131165184;
    }
}
