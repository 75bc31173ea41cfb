package com.google.android.gms.plus;

public final class R {

    public static final class drawable {
        public static final int common_full_open_on_phone = 2130837537;
        public static final int common_google_signin_btn_icon_dark = 2130837538;
        public static final int common_google_signin_btn_icon_dark_disabled = 2130837539;
        public static final int common_google_signin_btn_icon_dark_focused = 2130837540;
        public static final int common_google_signin_btn_icon_dark_normal = 2130837541;
        public static final int common_google_signin_btn_icon_dark_pressed = 2130837542;
        public static final int common_google_signin_btn_icon_light = 2130837543;
        public static final int common_google_signin_btn_icon_light_disabled = 2130837544;
        public static final int common_google_signin_btn_icon_light_focused = 2130837545;
        public static final int common_google_signin_btn_icon_light_normal = 2130837546;
        public static final int common_google_signin_btn_icon_light_pressed = 2130837547;
        public static final int common_google_signin_btn_text_dark = 2130837548;
        public static final int common_google_signin_btn_text_dark_disabled = 2130837549;
        public static final int common_google_signin_btn_text_dark_focused = 2130837550;
        public static final int common_google_signin_btn_text_dark_normal = 2130837551;
        public static final int common_google_signin_btn_text_dark_pressed = 2130837552;
        public static final int common_google_signin_btn_text_light = 2130837553;
        public static final int common_google_signin_btn_text_light_disabled = 2130837554;
        public static final int common_google_signin_btn_text_light_focused = 2130837555;
        public static final int common_google_signin_btn_text_light_normal = 2130837556;
        public static final int common_google_signin_btn_text_light_pressed = 2130837557;
        public static final int common_ic_googleplayservices = 2130837558;
        public static final int common_plus_signin_btn_icon_dark = 2130837559;
        public static final int common_plus_signin_btn_icon_dark_disabled = 2130837560;
        public static final int common_plus_signin_btn_icon_dark_focused = 2130837561;
        public static final int common_plus_signin_btn_icon_dark_normal = 2130837562;
        public static final int common_plus_signin_btn_icon_dark_pressed = 2130837563;
        public static final int common_plus_signin_btn_icon_light = 2130837564;
        public static final int common_plus_signin_btn_icon_light_disabled = 2130837565;
        public static final int common_plus_signin_btn_icon_light_focused = 2130837566;
        public static final int common_plus_signin_btn_icon_light_normal = 2130837567;
        public static final int common_plus_signin_btn_icon_light_pressed = 2130837568;
        public static final int common_plus_signin_btn_text_dark = 2130837569;
        public static final int common_plus_signin_btn_text_dark_disabled = 2130837570;
        public static final int common_plus_signin_btn_text_dark_focused = 2130837571;
        public static final int common_plus_signin_btn_text_dark_normal = 2130837572;
        public static final int common_plus_signin_btn_text_dark_pressed = 2130837573;
        public static final int common_plus_signin_btn_text_light = 2130837574;
        public static final int common_plus_signin_btn_text_light_disabled = 2130837575;
        public static final int common_plus_signin_btn_text_light_focused = 2130837576;
        public static final int common_plus_signin_btn_text_light_normal = 2130837577;
        public static final int common_plus_signin_btn_text_light_pressed = 2130837578;
        public static final int ic_plusone_medium_off_client = 2130837648;
        public static final int ic_plusone_small_off_client = 2130837649;
        public static final int ic_plusone_standard_off_client = 2130837650;
        public static final int ic_plusone_tall_off_client = 2130837651;
        public static final int powered_by_google_dark = 2130837682;
        public static final int powered_by_google_light = 2130837683;
    }

    public static final class id {
        public static final int hybrid = 2131492873;
        public static final int satellite = 2131492875;
        public static final int none = 2131492872;
        public static final int normal = 2131492874;
        public static final int icon_only = 2131492877;
        public static final int terrain = 2131492876;
        public static final int standard = 2131492878;
        public static final int wide = 2131492879;
        public static final int adjust_height = 2131492870;
        public static final int adjust_width = 2131492871;
        public static final int auto = 2131492880;
        public static final int dark = 2131492881;
        public static final int light = 2131492882;
    }

    public static final class style {
    }

    public static final class raw {
        public static final int gtm_analytics = 2131165184;
    }

    public static final class integer {
        public static final int google_play_services_version = 2131558402;
    }

    public static final class color {
        public static final int common_action_bar_splitter = 2131427333;
        public static final int common_google_signin_btn_text_dark = 2131427381;
        public static final int common_google_signin_btn_text_dark_default = 2131427334;
        public static final int common_google_signin_btn_text_dark_disabled = 2131427335;
        public static final int common_google_signin_btn_text_dark_focused = 2131427336;
        public static final int common_google_signin_btn_text_dark_pressed = 2131427337;
        public static final int common_google_signin_btn_text_light = 2131427382;
        public static final int common_google_signin_btn_text_light_default = 2131427338;
        public static final int common_google_signin_btn_text_light_disabled = 2131427339;
        public static final int common_google_signin_btn_text_light_focused = 2131427340;
        public static final int common_google_signin_btn_text_light_pressed = 2131427341;
        public static final int common_plus_signin_btn_text_dark = 2131427383;
        public static final int common_plus_signin_btn_text_dark_default = 2131427342;
        public static final int common_plus_signin_btn_text_dark_disabled = 2131427343;
        public static final int common_plus_signin_btn_text_dark_focused = 2131427344;
        public static final int common_plus_signin_btn_text_dark_pressed = 2131427345;
        public static final int common_plus_signin_btn_text_light = 2131427384;
        public static final int common_plus_signin_btn_text_light_default = 2131427346;
        public static final int common_plus_signin_btn_text_light_disabled = 2131427347;
        public static final int common_plus_signin_btn_text_light_focused = 2131427348;
        public static final int common_plus_signin_btn_text_light_pressed = 2131427349;
    }

    public static final class string {
        public static final int common_android_wear_notification_needs_update_text = 2131230720;
        public static final int common_android_wear_update_text = 2131230721;
        public static final int common_android_wear_update_title = 2131230722;
        public static final int common_google_play_services_api_unavailable_text = 2131230723;
        public static final int common_google_play_services_enable_button = 2131230724;
        public static final int common_google_play_services_enable_text = 2131230725;
        public static final int common_google_play_services_enable_title = 2131230726;
        public static final int common_google_play_services_error_notification_requested_by_msg = 2131230727;
        public static final int common_google_play_services_install_button = 2131230728;
        public static final int common_google_play_services_install_text_phone = 2131230729;
        public static final int common_google_play_services_install_text_tablet = 2131230730;
        public static final int common_google_play_services_install_title = 2131230731;
        public static final int common_google_play_services_invalid_account_text = 2131230732;
        public static final int common_google_play_services_invalid_account_title = 2131230733;
        public static final int common_google_play_services_needs_enabling_title = 2131230734;
        public static final int common_google_play_services_network_error_text = 2131230735;
        public static final int common_google_play_services_network_error_title = 2131230736;
        public static final int common_google_play_services_notification_needs_update_title = 2131230737;
        public static final int common_google_play_services_notification_ticker = 2131230738;
        public static final int common_google_play_services_sign_in_failed_text = 2131230739;
        public static final int common_google_play_services_sign_in_failed_title = 2131230740;
        public static final int common_google_play_services_unknown_issue = 2131230741;
        public static final int common_google_play_services_unsupported_text = 2131230742;
        public static final int common_google_play_services_unsupported_title = 2131230743;
        public static final int common_google_play_services_update_button = 2131230744;
        public static final int common_google_play_services_update_text = 2131230745;
        public static final int common_google_play_services_update_title = 2131230746;
        public static final int common_google_play_services_updating_text = 2131230747;
        public static final int common_google_play_services_updating_title = 2131230748;
        public static final int common_open_on_phone = 2131230749;
        public static final int common_signin_button_text = 2131230750;
        public static final int common_signin_button_text_long = 2131230751;
        public static final int auth_google_play_services_client_google_display_name = 2131230795;
        public static final int auth_google_play_services_client_facebook_display_name = 2131230794;
    }

    public static final class attr {
        public static final int circleCrop = 2130771983;
        public static final int liteMode = 2130771990;
        public static final int uiTiltGestures = 2130771994;
        public static final int uiScrollGestures = 2130771993;
        public static final int ambientEnabled = 2130772000;
        public static final int mapType = 2130771984;
        public static final int uiRotateGestures = 2130771992;
        public static final int uiMapToolbar = 2130771999;
        public static final int uiZoomControls = 2130771995;
        public static final int zOrderOnTop = 2130771998;
        public static final int imageAspectRatioAdjust = 2130771981;
        public static final int cameraBearing = 2130771985;
        public static final int cameraTargetLng = 2130771987;
        public static final int cameraZoom = 2130771989;
        public static final int buttonSize = 2130772004;
        public static final int scopeUris = 2130772006;
        public static final int cameraTargetLat = 2130771986;
        public static final int imageAspectRatio = 2130771982;
        public static final int cameraTilt = 2130771988;
        public static final int uiZoomGestures = 2130771996;
        public static final int colorScheme = 2130772005;
        public static final int useViewLifecycle = 2130771997;
        public static final int uiCompass = 2130771991;
    }

    public static final class styleable {
        public static final int[] SignInButton = new int[]{2130772004, 2130772005, 2130772006};
        public static final int SignInButton_colorScheme = 1;
        public static final int SignInButton_scopeUris = 2;
        public static final int SignInButton_buttonSize = 0;
        public static final int[] LoadingImageView = new int[]{2130771981, 2130771982, 2130771983};
        public static final int LoadingImageView_circleCrop = 2;
        public static final int LoadingImageView_imageAspectRatioAdjust = 0;
        public static final int LoadingImageView_imageAspectRatio = 1;
        public static final int[] MapAttrs = new int[]{2130771984, 2130771985, 2130771986, 2130771987, 2130771988, 2130771989, 2130771990, 2130771991, 2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997, 2130771998, 2130771999, 2130772000};
        public static final int MapAttrs_zOrderOnTop = 14;
        public static final int MapAttrs_cameraBearing = 1;
        public static final int MapAttrs_cameraZoom = 5;
        public static final int MapAttrs_cameraTargetLat = 2;
        public static final int MapAttrs_uiMapToolbar = 15;
        public static final int MapAttrs_uiZoomControls = 11;
        public static final int MapAttrs_uiZoomGestures = 12;
        public static final int MapAttrs_mapType = 0;
        public static final int MapAttrs_cameraTargetLng = 3;
        public static final int MapAttrs_uiScrollGestures = 9;
        public static final int MapAttrs_uiTiltGestures = 10;
        public static final int MapAttrs_liteMode = 6;
        public static final int MapAttrs_useViewLifecycle = 13;
        public static final int MapAttrs_uiCompass = 7;
        public static final int MapAttrs_cameraTilt = 4;
        public static final int MapAttrs_uiRotateGestures = 8;
        public static final int MapAttrs_ambientEnabled = 16;
    }
}
