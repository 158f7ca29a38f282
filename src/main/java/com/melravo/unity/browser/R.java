package com.melravo.unity.browser;

public final class R {
    private R() {
    }

    public static final class xml {
        public static int network_security_config = 0x7f160008;

        private xml() {
        }
    }

    public static final class layout {
        public static int dialog_browser = 0x7f0d0121;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 0x7f130022;
        public static int imageContentDescription = 0x7f130157;

        private string() {
        }
    }

    public static final class id {
        public static int imageViewCloseBrowserDialog = 0x7f0a02b2;
        public static int relativeLayoutRootBrowserDialog = 0x7f0a054e;
        public static int webViewBrowserDialog = 0x7f0a0658;

        private id() {
        }
    }

    public static final class style {
        public static int Transparent = 0x7f140407;
        public static int FullScreenTheme = 0x7f140209;

        private style() {
        }
    }
}
