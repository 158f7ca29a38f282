package com.pubmatic.sdk.appopenad;

/**
 * Resource identifiers for the app open ad module.
 *
 */
public final class R {
    private R() {
    }

    /**
     * Resource identifiers for the app open ad feature.
     */
    public static final class id {
        private id() {
        }

        /**
         * Identifier for the header container.
         */
        public static int pob_header_container = 2131363099;

        /**
         * Identifier for the content container.
         */
        public static int pob_content_container = 2131363085;

        /**
         * Identifier for the header action container.
         */
        public static int pob_header_action_container = 2131363098;

        /**
         * Identifier for the app icon.
         */
        public static int pob_app_icon = 2131363080;

        /**
         * Identifier for the app name.
         */
        public static int pob_app_name = 2131363081;

        /**
         * Identifier for the continue-to-app view.
         */
        public static int pob_continue_to_app = 2131363086;

        /**
         * Identifier for the app open forward button.
         */
        public static int pob_app_open_forward_btn = 2131363082;

        /**
         * Identifier for the loading indicator.
         */
        public static int pob_loading_indicator = 2131363106;

        /**
         * Identifier for the app open forward icon.
         */
        public static int pob_app_open_forward_icon = 2131363083;
    }

    /**
     * Layout resources for the app open ad feature.
     */
    public static final class layout {
        private layout() {
        }

        public static int pob_app_open_ad_container = 2131558870;
    }

    /**
     * Drawable resources for the app open ad feature.
     */
    public static final class drawable {
        private drawable() {
        }

        /**
         * Rounded background drawable for the WebView.
         */
        public static int pob_webview_rounded_background = 2131231618;

        /**
         * Rounded background drawable for the header.
         */
        public static int pob_header_rounded_background = 2131231596;

        /**
         * Blue forward arrow icon.
         */
        public static int pob_ic_forward_arrow_blue = 2131231604;

        /**
         * Circular progress drawable.
         */
        public static int pob_circular_progress_drawable = 2131231591;
    }

    /**
     * String resources for the app open ad feature.
     */
    public static final class string {
        private string() {
        }

        /**
         * Application name.
         */
        public static int app_name = 2131951650;

        /**
         * Content description of the app icon.
         */
        public static int pob_app_icon_description = 2131952163;

        /**
         * Continue-to-app label.
         */
        public static int pob_continue_to_app = 2131952164;

        /**
         * Content description of the forward button.
         */
        public static int pob_forward_button_description = 2131952165;

        /**
         * Content description of the loading progress indicator.
         */
        public static int pob_loading_progress_description = 2131952166;
    }

    /**
     * Animator resources for the app open ad feature.
     */
    public static final class animator {
        private animator() {
        }

        /**
         * Animator for the progress indicator.
         */
        public static int pob_progress_animator = 2130837539;
    }

    /**
     * Color resources for the app open ad feature.
     */
    public static final class color {
        private color() {
        }

        /**
         * Semi-transparent color.
         */
        public static int pob_semi_transparent_color = 2131100639;

        /**
         * Background color of the app open header.
         */
        public static int pob_app_open_header_bg = 2131100620;

        /**
         * Background color of the content.
         */
        public static int pob_content_background = 2131100624;

        /**
         * Text color of the app name.
         */
        public static int pob_app_name_text_color = 2131100619;

        /**
         * Text color of the forward label.
         */
        public static int pob_forward_text_color = 2131100631;

        /**
         * Color of the forward arrow.
         */
        public static int pob_forward_arrow_color = 2131100630;

        /**
         * Color of the button in its pressed state.
         */
        public static int pob_button_pressed = 2131100623;

        /**
         * Background color of a custom page.
         */
        public static int pob_custom_page_background_color = 2131100628;

        /**
         * Background color of the button.
         */
        public static int pob_button_background = 2131100622;

        /**
         * Gray text color of the forward label.
         */
        public static int pob_forward_text_gray = 2131100632;

        /**
         * Background color of the spinner.
         */
        public static int pob_spinner_background = 2131100641;

        /**
         * White background color.
         */
        public static int pob_background_white = 2131100621;

        /**
         * Blue color of the forward arrow.
         */
        public static int pob_forward_arrow_blue = 2131100629;
    }

    /**
     * Dimension resources for the app open ad feature.
     */
    public static final class dimen {
        private dimen() {
        }

        /**
         * Padding of the content container.
         */
        public static int pob_content_padding = 2131166230;

        /**
         * Bottom margin of the header.
         */
        public static int pob_header_bottom_margin = 2131166308;

        /**
         * Dimension for the left corner radius of the header background.
         */
        public static int pob_header_left_corner_radius = 2131166311;

        /**
         * Width of the header.
         */
        public static int pob_header_width = 2131166315;

        /**
         * Text size of the app name.
         */
        public static int pob_app_name_text_size = 2131166225;

        /**
         * Dimension for the max width of the app name.
          */
        public static int pob_app_name_max_width = 2131166224;

        /**
         * Start margin of the forward button.
         */
        public static int pob_forward_btn_margin_start = 2131166304;

        /**
         * End margin of the app icon.
         */
        public static int pob_app_icon_margin_end = 2131166222;

        /**
         * Dimension for the start padding of the forward button.
         */
        public static int pob_forward_btn_padding_start = 2131166306;

        /**
         * Dimension for the end padding of the forward button.
         */
        public static int pob_forward_btn_padding_end = 2131166305;

        /**
         * Dimension for the vector icon width.
         */
        public static int pob_vector_icon_width = 2131166348;

        /**
         * Size of the app icon.
         */
        public static int pob_app_icon_size = 2131166223;

        /**
         * Dimension for the spacing between the header items.
         */
        public static int pob_header_item_spacing = 2131166310;

        /**
         * Start padding of the header.
         */
        public static int pob_header_padding_start = 2131166313;

        /**
         * Dimension for the size of the forward button.
         */
        public static int pob_forward_btn_size = 2131166307;

        /**
         * Size of the forward arrow icon.
         */
        public static int pob_forward_arrow_size = 2131166303;

        /**
         * Text size of the continue-to-app label.
         */
        public static int pob_continue_text_size = 2131166232;

        /**
         * Padding of the header.
         */
        public static int pob_header_padding = 2131166312;

        /**
         * Corner radius of the WebView background.
         */
        public static int pob_webview_corner_radius = 2131166349;

        /**
         * Dimension for the right corner radius of the header background.
         */
        public static int pob_header_right_corner_radius = 2131166314;

        /**
         * Dimension for the end margin of the forward arrow vector icon.
         */
        public static int pob_forward_arrow_margin_end = 2131166302;

        /**
         * Vector icon height.
         */
        public static int pob_vector_icon_height = 2131166347;

        /**
         * End margin of the continue-to-app label.
         */
        public static int pob_continue_text_margin_end = 2131166231;

        /**
         * Height of the header.
         */
        public static int pob_header_height = 2131166309;

        /**
         * Dimension for the end margin of the loading indicator.
         */
        public static int pob_loading_indicator_margin_end = 2131166329;
    }
}
