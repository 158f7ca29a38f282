package com.elmeren.sdk.android;

/** Application-specific resources */

public final class R
{
    private R()
    {
    }

    public static final class id
    {
        private id()
        {
        }

        /** For root container view */
        public static int root_layout = 2131363160;
        /** For WebView container */
        public static int webview = 2131363420;
        /** For close button */
        public static int close_button = 2131362071;
        /** For loading spinner container */
        public static int progress_spinner = 2131363141;
        /** For error icon */
        public static int error_icon = 2131362277;
        /** For error message text */
        public static int error_text = 2131362278;
        /** For error connection container */
        public static int error_connection = 2131362276;
    }

    public static final class animator
    {
        private animator()
        {
        }

        /** Button press state animator */
        public static int button_press_state = 2130837504;
    }

    public static final class layout
    {
        private layout()
        {
        }

        /** Support view layout */
        public static int activity_support_view = 2131558433;
    }

    public static final class drawable
    {
        private drawable()
        {
        }

        /** Close button icon */
        public static int icon_close = 2131231323;
        /** Connection error icon */
        public static int icon_connection = 2131231324;
    }

    public static final class string
    {
        private string()
        {
        }

        /** Connection error message text */
        public static int connection_error = 2131951823;
        /** Preference file key */
        public static int preference_file_key = 2131952170;
        /** Preference key for device ID */
        public static int device_id_pref_key = 2131951836;
    }
}
