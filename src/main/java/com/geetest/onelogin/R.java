package com.geetest.onelogin;

public final class R {
    private R() {
    }

    public static final class anim {
        public static final int gt_onelogin_protocol_shake_interpolator = 2130772003;
        public static final int gt_onelogin_protocol_shake_style_h = 2130772004;
        public static final int gt_onelogin_protocol_shake_style_v = 2130772005;

        private anim() {
        }
    }

    public static final class color {
        public static final int gt_one_login_auth_dialog_disagree_btn_normal = 2130968643;
        public static final int gt_one_login_auth_dialog_disagree_btn_pressed = 2130968644;
        public static final int gt_one_login_bg_color = 2130968645;
        public static final int gt_one_login_btn_normal_color = 2130968646;
        public static final int gt_one_login_btn_pressed_color = 2130968647;
        public static final int gt_one_login_btn_unchecked_normal_color = 2130968648;
        public static final int gt_one_login_btn_unchecked_pressed_color = 2130968649;
        public static final int gt_one_login_nav_color = 2130968650;
        public static final int gt_one_login_nav_text_color = 2130968651;
        public static final int gt_one_login_number_color = 2130968652;
        public static final int gt_one_login_slogan_text_color = 2130968653;
        public static final int gt_one_login_switch_text_color = 2130968654;

        private color() {
        }
    }

    public static final class drawable {
        public static final int gt_one_login_auth_dialog_disagree_btn = 2131099775;
        public static final int gt_one_login_auth_dialog_disagree_btn_normal = 2131099776;
        public static final int gt_one_login_auth_dialog_disagree_btn_pressed = 2131099777;
        public static final int gt_one_login_bg = 2131099778;
        public static final int gt_one_login_btn = 2131099779;
        public static final int gt_one_login_btn_normal = 2131099780;
        public static final int gt_one_login_btn_pressed = 2131099781;
        public static final int gt_one_login_btn_unchecked = 2131099782;
        public static final int gt_one_login_btn_unchecked_normal = 2131099783;
        public static final int gt_one_login_btn_unchecked_pressed = 2131099784;
        public static final int gt_one_login_checked = 2131099785;
        public static final int gt_one_login_dialog_bg = 2131099786;
        public static final int gt_one_login_ic_chevron_left_black = 2131099787;
        public static final int gt_one_login_logo = 2131099788;
        public static final int gt_one_login_unchecked = 2131099789;
        public static final int umcsdk_load_dot_white = 2131099864;

        private drawable() {
        }
    }

    public static final class id {
        public static final int action_bar_container = 2131165227;
        public static final int gt_access_agree_btn = 2131165363;
        public static final int gt_access_disagree_btn = 2131165364;
        public static final int gt_one_login_auth_dialog_content = 2131165365;
        public static final int gt_one_login_auth_dialog_title = 2131165366;
        public static final int gt_one_login_check = 2131165367;
        public static final int gt_one_login_check_wrapper = 2131165368;
        public static final int gt_one_login_login_tv = 2131165369;
        public static final int gt_one_login_logo = 2131165370;
        public static final int gt_one_login_logo_weight = 2131165371;
        public static final int gt_one_login_main_layout = 2131165372;
        public static final int gt_one_login_nav_iv = 2131165373;
        public static final int gt_one_login_nav_layout = 2131165374;
        public static final int gt_one_login_nav_title = 2131165375;
        public static final int gt_one_login_number_tv = 2131165376;
        public static final int gt_one_login_param_tv = 2131165377;
        public static final int gt_one_login_privacy_ll = 2131165378;
        public static final int gt_one_login_root_layout = 2131165379;
        public static final int gt_one_login_scroll_child = 2131165380;
        public static final int gt_one_login_second_root_layout = 2131165381;
        public static final int gt_one_login_submit_gif = 2131165382;
        public static final int gt_one_login_submit_iv = 2131165383;
        public static final int gt_one_login_submit_layout = 2131165384;
        public static final int gt_one_login_submit_tv = 2131165385;
        public static final int gt_one_login_switch_layout = 2131165386;
        public static final int gt_one_login_switch_tv = 2131165387;
        public static final int gt_one_login_web_bg_layout = 2131165388;
        public static final int gt_one_login_web_nav_layout = 2131165389;
        public static final int gt_one_login_weight = 2131165390;
        public static final int immersion_fits_layout_overlap = 2131165411;
        public static final int immersion_navigation_bar_view = 2131165412;
        public static final int immersion_status_bar_view = 2131165413;

        private id() {
        }
    }

    public static final class layout {
        public static final int gt_activity_one_login = 2131361858;
        public static final int gt_activity_one_login_scroll = 2131361859;
        public static final int gt_activity_one_login_web = 2131361860;
        public static final int gt_dialog_one_login = 2131361861;
        public static final int gt_dialog_one_login_privacy = 2131361862;
        public static final int gt_one_login_content = 2131361863;
        public static final int gt_one_login_nav = 2131361864;

        private layout() {
        }
    }

    public static final class string {
        public static final int gt_one_login_auth_btn = 2131492906;
        public static final int gt_one_login_back = 2131492907;
        public static final int gt_one_login_checked = 2131492908;
        public static final int gt_one_login_slogan_cm = 2131492909;
        public static final int gt_one_login_slogan_ct = 2131492910;
        public static final int gt_one_login_slogan_cu = 2131492911;
        public static final int gt_one_login_switch_account = 2131492912;
        public static final int gt_one_login_term_agree = 2131492913;
        public static final int gt_one_login_term_connect_1 = 2131492914;
        public static final int gt_one_login_term_connect_2 = 2131492915;
        public static final int gt_one_login_term_connect_3 = 2131492916;
        public static final int gt_one_login_term_connect_4 = 2131492917;
        public static final int gt_one_login_term_disagree = 2131492918;
        public static final int gt_one_login_term_guidelines = 2131492919;
        public static final int gt_one_login_term_name_cm = 2131492920;
        public static final int gt_one_login_term_name_ct = 2131492921;
        public static final int gt_one_login_term_name_cu = 2131492922;
        public static final int gt_one_login_terms_unchecked_toast = 2131492923;
        public static final int gt_one_login_unchecked = 2131492924;

        private string() {
        }
    }

    public static final class style {
        public static final int GtOneLoginDialogTheme = 2131558567;
        public static final int GtOneLoginTheme = 2131558568;

        private style() {
        }
    }

    public static final class xml {
        public static final int network_security_config = 2131689474;

        private xml() {
        }
    }
}
