package com.melrera.elreno.brand;

/**
 * Resource ids for the brand resources.
 */
public final class R {

    public static final class layout {

        public static final int brand_action_bar_spinner_dropdown_item = 2130903098;
        public static final int brand_action_bar_spinner_item = 2130903099;

    }

    public static final class drawable {

        public static final int brand_action_bar_background = 2130837542;
        public static final int brand_action_bar_logo = 2130837543;
        public static final int brand_action_bar_main_logo = 2130837544;
        public static final int brand_action_bar_up_btn = 2130837545;
        public static final int brand_app_icon = 2130837546;
        public static final int brand_calendar_today_btn_frame = 2130837547;
        public static final int brand_connect_background = 2130837548;
        public static final int brand_drawer_menu_gameday_icon = 2130837549;
        public static final int brand_drawer_menu_home_icon = 2130837550;
        public static final int brand_drawer_menu_team_icon = 2130837551;
        public static final int brand_drawer_menu_venue_icon = 2130837552;
        public static final int brand_event_placeholder = 2130837553;
        public static final int brand_list_home_icon = 2130837554;
        public static final int brand_livevideo_loading_logo = 2130837555;
        public static final int brand_livevideo_loading_screen = 2130837556;
        public static final int brand_placeholder_image = 2130837557;
        public static final int brand_powered_by_light = 2130837558;
        public static final int brand_sign_in_background = 2130837559;
        public static final int brand_sign_in_background_image = 2130837560;
        public static final int brand_sign_in_background_pattern = 2130837561;
        public static final int brand_sign_in_btn_background = 2130837562;
        public static final int brand_sign_in_logo = 2130837563;
        public static final int brand_sign_in_tab_background_active = 2130837564;
        public static final int brand_sign_in_tab_background_inactive = 2130837565;
        public static final int brand_signin_si_logo = 2130837566;
        public static final int brand_startup_background = 2130837567;
        public static final int brand_startup_background_gradient = 2130837568;
        public static final int brand_startup_background_pattern = 2130837569;
        public static final int brand_startup_bottom_right = 2130837570;
        public static final int brand_startup_logo = 2130837571;
        public static final int brand_startup_top_left = 2130837572;
        public static final int brand_venue_logo = 2130837574;
        public static final int brand_wifi_down_background = 2130837575;

    }

    public static final class string {

        public static final int brand_drawer_menu_events = 2131492895;
        public static final int brand_drawer_menu_gamecast = 2131492896;
        public static final int brand_drawer_menu_group_gameday = 2131492897;
        public static final int brand_drawer_menu_group_team = 2131492898;
        public static final int brand_drawer_menu_group_venue = 2131492899;
        public static final int brand_drawer_menu_head_to_head = 2131492900;
        public static final int brand_drawer_menu_home = 2131492901;
        public static final int brand_drawer_menu_leaders = 2131492902;
        public static final int brand_drawer_menu_lineup = 2131492903;
        public static final int brand_drawer_menu_media_news = 2131492904;
        public static final int brand_drawer_menu_media_photos = 2131492905;
        public static final int brand_drawer_menu_media_social = 2131492906;
        public static final int brand_drawer_menu_media_videos = 2131492907;
        public static final int brand_drawer_menu_player_stats = 2131492908;
        public static final int brand_drawer_menu_roster = 2131492909;
        public static final int brand_drawer_menu_seatupgrade = 2131492910;
        public static final int brand_drawer_menu_ticket_request = 2131492911;
        public static final int brand_drawer_menu_touch_maps = 2131492912;
        public static final int brand_drawer_menu_venue_info = 2131492913;
        public static final int brand_drawer_menu_venue_map = 2131492914;
        public static final int brand_event_start_action = 2131492915;
        public static final int brand_head_to_head_card_current = 2131492916;
        public static final int brand_head_to_head_card_pregame = 2131492917;
        public static final int brand_sign_in_account_message = 2131492918;
        public static final int brand_team_app_string = 2131492919;
        public static final int brand_team_name = 2131492920;
        public static final int brand_ticket_request_event_tickets = 2131492921;
        public static final int brand_verify_reminder_card_message = 2131492922;

        public static final int config_evs_cloud_app_id = 2131493025;
        public static final int config_evs_cloud_episode_id = 2131493026;
        public static final int config_evs_cloud_host_url = 2131493027;
        public static final int config_evs_local_app_id = 2131493028;
        public static final int config_evs_local_host_url = 2131493029;
        public static final int config_evs_local_test_episode_id = 2131493030;
        public static final int config_evs_local_upstream_root_id = 2131493031;
        public static final int config_facebook_app_id = 2131493032;

        public static final int config_fan360_content_url = 2131493033;
        public static final int config_fan360_core_authentication_header = 2131493034;
        public static final int config_fan360_core_dev_authentication_header = 2131493035;
        public static final int config_fan360_core_prod_authentication_header = 2131493036;
        public static final int config_fan360_core_url = 2131493037;
        public static final int config_google_map_api_key = 2131493038;
        public static final int config_intent_uri = 2131493039;
        public static final int config_organization_mnemonic = 2131493040;
        public static final int config_service_name = 2131493041;
        public static final int config_twitter_callback_url = 2131493042;
        public static final int config_twitter_consumer_key = 2131493043;
        public static final int config_twitter_consumer_secret = 2131493044;
        public static final int gcm_sender = 2131493121;

    }

    public static final class raw {

        public static final int config_drawer_menu = 2131034112;

    }

    public static final class array {

        public static final int facebook_permissions = 2131099651;
        public static final int push_default_on = 2131099653;

    }

    public static final class color {

        public static final int call_to_action_color = 2131296258;
        public static final int call_to_action_dark = 2131296259;
        public static final int call_to_action_full_highlight = 2131296260;
        public static final int call_to_action_highlight = 2131296261;

    }

    public static final class bool {

        public static final int brand_home_calendar_colored = 2131230720;

    }

    public static final class style {

        public static final int AppBaseTheme = 2131558400;

        public static final int AppTheme = 2131558401;

    }

}
