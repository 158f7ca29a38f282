package com.melravo.pras.sdk;

public final class R {
    private R(){}

    public static final class bool {

        public static int is_tablet=2131034131;

        private bool(){}

    }

    public static final class color {

        public static int link_color=2131099897;

        public static int pras_dialog_background_color=2131100642;

        public static int pras_dialog_flat_button_text_color=2131100643;

        public static int pras_dialog_text_color=2131100644;

        public static int pras_dialog_theme_color=2131100645;

        public static int pras_dialog_theme_pressed_color=2131100646;

        public static int webview_scrollbar_color=2131100681;

        private color(){}

    }

    public static final class dimen {

        public static int dialog_close_button_side=2131165398;

        public static int new_widget_height=2131166192;

        public static int new_widget_width=2131166193;

        public static int pras_dialog_button_height=2131166350;

        public static int pras_dialog_button_text_size=2131166351;

        public static int pras_dialog_close_button_size=2131166352;

        public static int pras_dialog_close_icon_padding=2131166353;

        public static int pras_dialog_height=2131166355;

        public static int pras_dialog_padding=2131166356;

        public static int pras_dialog_text_size=2131166357;

        public static int pras_dialog_title_text_size=2131166358;

        public static int pras_dialog_width=2131166359;

        public static int widget_text_size=2131166415;

        private dimen(){}

    }

    public static final class drawable {

        public static int button_flat_background=2131231078;

        public static int button_primary_background=2131231079;

        public static int pras_dialog_background=2131231619;

        public static int pras_dialog_close_button=2131231620;

        public static int pras_dialog_close_button_icon=2131231621;

        public static int progress=2131231623;

        public static int widget_close_button=2131231641;

        private drawable(){}

    }

    public static final class font {

        public static int roboto=2131296257;

        private font(){}

    }

    public static final class id {

        public static int purchaseSettingsWebViewContainerFragment=2131363142;

        public static int purchaseWebViewContainerFragment=2131363143;

        public static int redirection_web_view_browser=2131363148;

        public static int redirection_web_view_close_button=2131363149;

        public static int waiting_message=2131363414;

        public static int web_view_close_button=2131363417;

        public static int web_view_container=2131363418;

        private id(){}

    }

    public static final class layout {

        public static int activity_new_payment_widget=2131558429;

        public static int activity_new_payments_settings_widget=2131558430;

        public static int activity_next_gen_payment_widget=2131558431;

        public static int activity_next_gen_payments_settings_widget=2131558432;

        public static int redirection_webview_activity=2131558897;

        public static int waiting_view=2131558930;

        public static int web_view_container=2131558931;

        private layout(){}

    }

    public static final class string {

        public static int app_name=2131951650;

        public static int app_update_cancelling_text=2131951651;

        public static int app_update_check_update_error_text=2131951652;

        public static int app_update_check_update_no_updates_text=2131951653;

        public static int app_update_check_update_update_available_text=2131951654;

        public static int app_update_downloading_text=2131951655;

        public static int app_update_error_text=2131951656;

        public static int app_update_error_title=2131951657;

        public static int app_update_need_user_confirmation=2131951658;

        public static int app_update_progress_text=2131951659;

        public static int app_update_stopped_header=2131951660;

        public static int cancelButtonLabel=2131951748;

        public static int cancelUpdateButtonLabel=2131951749;

        public static int checking_for_update_message=2131951753;

        public static int continueButtonLabel=2131951825;

        public static int laterButtonLabel=2131951964;

        public static int okButtonLabel=2131952149;

        public static int updateButtonLabel=2131952202;

        public static int update_dialog_update_available_title=2131952203;

        public static int update_dialog_version_title=2131952204;

        private string(){}

    }

    public static final class style {

        public static int PrasDialogTheme=2132017720;

        public static int PrasFullScreenTheme=2132017721;

        public static int pras_dialog_common=2132018634;

        public static int pras_dialog_flat_button=2132018635;

        public static int pras_dialog_primary_button=2132018636;

        public static int pras_dialog_progress_text=2132018637;

        public static int pras_dialog_progress_text_common=2132018638;

        public static int pras_dialog_text=2132018639;

        public static int pras_dialog_title=2132018640;

        public static int pras_dialog_title_common=2132018641;

        private style(){}

    }

}
