package com.sytalin.saas.icrm;

import androidx.annotation.LayoutRes;
import androidx.annotation.MenuRes;
import androidx.annotation.StringRes;

/**
 * Holds resource ids as static final int fields, so under Java rules each value is a compile-time
 * constant. That lets callers use these ids where a constant expression is required, such as
 * annotation attribute values and switch case labels. The same rule means each number is copied
 * into every calling class when that class is compiled. Changing a value here reaches a caller
 * only after the caller is recompiled, and an older compiled caller keeps the old number. The
 * class holds only static members, so nothing here needs an instance. Renaming a field breaks
 * every reference to it at compile time, so names are kept exactly as they stand.
 */
public final class R2 {

    /**
     * The nested class is named in lower case so references read as R2.layout.name. Layout ids run
     * from 3989 to 4120 with no gaps, one per field, which gives 4120 - 3989 + 1 = 132 entries.
     * Every value in this class is distinct, so comparing two ids is enough to tell two layouts
     * apart. The next value after the run is 4121, well below the menu block that starts at 4663,
     * so appending an entry there collides with nothing.
     */
    public static final class layout {
        @LayoutRes
        public static final int abc_action_bar_title_item = 3989;
        @LayoutRes
        public static final int abc_action_bar_up_container = 3990;
        @LayoutRes
        public static final int abc_action_menu_item_layout = 3991;
        @LayoutRes
        public static final int abc_action_menu_layout = 3992;
        @LayoutRes
        public static final int abc_action_mode_bar = 3993;
        @LayoutRes
        public static final int abc_action_mode_close_item_material = 3994;
        @LayoutRes
        public static final int abc_activity_chooser_view = 3995;
        @LayoutRes
        public static final int abc_activity_chooser_view_list_item = 3996;
        @LayoutRes
        public static final int abc_alert_dialog_button_bar_material = 3997;
        @LayoutRes
        public static final int abc_alert_dialog_material = 3998;
        @LayoutRes
        public static final int abc_alert_dialog_title_material = 3999;
        @LayoutRes
        public static final int abc_cascading_menu_item_layout = 4000;
        @LayoutRes
        public static final int abc_dialog_title_material = 4001;
        @LayoutRes
        public static final int abc_expanded_menu_layout = 4002;
        @LayoutRes
        public static final int abc_list_menu_item_checkbox = 4003;
        @LayoutRes
        public static final int abc_list_menu_item_icon = 4004;
        @LayoutRes
        public static final int abc_list_menu_item_layout = 4005;
        @LayoutRes
        public static final int abc_list_menu_item_radio = 4006;
        @LayoutRes
        public static final int abc_popup_menu_header_item_layout = 4007;
        @LayoutRes
        public static final int abc_popup_menu_item_layout = 4008;
        @LayoutRes
        public static final int abc_screen_content_include = 4009;
        @LayoutRes
        public static final int abc_screen_simple = 4010;
        @LayoutRes
        public static final int abc_screen_simple_overlay_action_mode = 4011;
        @LayoutRes
        public static final int abc_screen_toolbar = 4012;
        @LayoutRes
        public static final int abc_search_dropdown_item_icons_2line = 4013;
        @LayoutRes
        public static final int abc_search_view = 4014;
        @LayoutRes
        public static final int abc_select_dialog_material = 4015;
        @LayoutRes
        public static final int abc_tooltip = 4016;
        @LayoutRes
        public static final int about_activity = 4017;
        @LayoutRes
        public static final int act_customer_checking = 4018;
        @LayoutRes
        public static final int act_customer_checking_detail = 4019;
        @LayoutRes
        public static final int act_tag_preview = 4020;
        @LayoutRes
        public static final int actionbar_custom_view_done_discard = 4021;
        @LayoutRes
        public static final int actionbar_discard_button = 4022;
        @LayoutRes
        public static final int actionbar_done_button = 4023;
        @LayoutRes
        public static final int activity_add_payment_invoicing = 4024;
        @LayoutRes
        public static final int activity_add_payment_plan = 4025;
        @LayoutRes
        public static final int activity_add_payment_real = 4026;
        @LayoutRes
        public static final int activity_approval_process = 4027;
        @LayoutRes
        public static final int activity_business_notification_setting = 4028;
        @LayoutRes
        public static final int activity_buy_calltime = 4029;
        @LayoutRes
        public static final int activity_call_department = 4030;
        @LayoutRes
        public static final int activity_call_phone = 4031;
        @LayoutRes
        public static final int activity_camera = 4032;
        @LayoutRes
        public static final int activity_camera2 = 4033;
        @LayoutRes
        public static final int activity_camera_vcard_layout = 4034;
        @LayoutRes
        public static final int activity_common_emp = 4035;
        @LayoutRes
        public static final int activity_complaint_detail = 4036;
        @LayoutRes
        public static final int activity_complaint_select = 4037;
        @LayoutRes
        public static final int activity_contract_creat = 4038;
        @LayoutRes
        public static final int activity_contract_notification_setting = 4039;
        @LayoutRes
        public static final int activity_edit_payments_period = 4040;
        @LayoutRes
        public static final int activity_endisable_service = 4041;
        @LayoutRes
        public static final int activity_layout__new_version_info = 4042;
        @LayoutRes
        public static final int activity_lbs_main_common = 4043;
        @LayoutRes
        public static final int activity_login_main = 4044;
        @LayoutRes
        public static final int activity_maeket_act_sign_up = 4045;
        @LayoutRes
        public static final int activity_main_pager_indicator = 4046;
        @LayoutRes
        public static final int activity_market_act_download_qr = 4047;
        @LayoutRes
        public static final int activity_market_act_sign_entry = 4048;
        @LayoutRes
        public static final int activity_market_act_sign_payment = 4049;
        @LayoutRes
        public static final int activity_market_act_sign_up_edit = 4050;
        @LayoutRes
        public static final int activity_market_activitie_in = 4051;
        @LayoutRes
        public static final int activity_market_customer_list = 4052;
        @LayoutRes
        public static final int activity_market_sign_result = 4053;
        @LayoutRes
        public static final int activity_paticipant = 4054;
        @LayoutRes
        public static final int activity_pay = 4055;
        @LayoutRes
        public static final int activity_renew_calltime = 4056;
        @LayoutRes
        public static final int activity_search = 4057;
        @LayoutRes
        public static final int activity_servicetime = 4058;
        @LayoutRes
        public static final int activity_task_participant_access = 4059;
        @LayoutRes
        public static final int activity_team_sync = 4060;
        @LayoutRes
        public static final int activity_tenantinfo = 4061;
        @LayoutRes
        public static final int activity_tenantinfo_item = 4062;
        @LayoutRes
        public static final int activity_work_report_detail = 4063;
        @LayoutRes
        public static final int activity_work_report_tips_layout = 4064;
        @LayoutRes
        public static final int adapter_work_report_tips_item = 4065;
        @LayoutRes
        public static final int address_pop_item = 4066;
        @LayoutRes
        public static final int address_popupwindows = 4067;
        @LayoutRes
        public static final int approval = 4068;
        @LayoutRes
        public static final int approval_add_attach_layout = 4069;
        @LayoutRes
        public static final int approval_apply_base = 4070;
        @LayoutRes
        public static final int approval_apply_detail = 4071;
        @LayoutRes
        public static final int approval_apply_flowpath = 4072;
        @LayoutRes
        public static final int approval_choose_charac_item = 4073;
        @LayoutRes
        public static final int approval_choose_character = 4074;
        @LayoutRes
        public static final int approval_choose_flowpath = 4075;
        @LayoutRes
        public static final int approval_contact_list_activity = 4076;
        @LayoutRes
        public static final int approval_contacts = 4077;
        @LayoutRes
        public static final int approval_contacts_litem = 4078;
        @LayoutRes
        public static final int approval_customer_list_item = 4079;
        @LayoutRes
        public static final int approval_detail = 4080;
        @LayoutRes
        public static final int approval_detail_base = 4081;
        @LayoutRes
        public static final int approval_detail_base_bottom = 4082;
        @LayoutRes
        public static final int approval_edit_search_layout = 4083;
        @LayoutRes
        public static final int approval_flowpath_item_layout = 4084;
        @LayoutRes
        public static final int approval_flowpath_list_item = 4085;
        @LayoutRes
        public static final int approval_form_date = 4086;
        @LayoutRes
        public static final int approval_form_label = 4087;
        @LayoutRes
        public static final int approval_form_labelarea = 4088;
        @LayoutRes
        public static final int approval_form_text = 4089;
        @LayoutRes
        public static final int approval_form_textarea = 4090;
        @LayoutRes
        public static final int approval_form_type = 4091;
        @LayoutRes
        public static final int approval_form_type_item = 4092;
        @LayoutRes
        public static final int approval_fragment_state_bottom = 4093;
        @LayoutRes
        public static final int approval_fragment_state_layout = 4094;
        @LayoutRes
        public static final int approval_info = 4095;
        @LayoutRes
        public static final int approval_layout_item_first_node = 4096;
        @LayoutRes
        public static final int approval_layout_item_second_node = 4097;
        @LayoutRes
        public static final int approval_layout_item_third_node = 4098;
        @LayoutRes
        public static final int approval_layout_state_item = 4099;
        @LayoutRes
        public static final int approval_list_item = 4100;
        @LayoutRes
        public static final int approval_main = 4101;
        @LayoutRes
        public static final int approval_myapply = 4102;
        @LayoutRes
        public static final int approval_myapproval = 4103;
        @LayoutRes
        public static final int approval_myhandle = 4104;
        @LayoutRes
        public static final int approval_new_flowpath = 4105;
        @LayoutRes
        public static final int approval_new_flowpath_foot = 4106;
        @LayoutRes
        public static final int approval_new_flowpath_head = 4107;
        @LayoutRes
        public static final int approval_new_flowpath_item = 4108;
        @LayoutRes
        public static final int approval_operate = 4109;
        @LayoutRes
        public static final int approval_opinion = 4110;
        @LayoutRes
        public static final int approval_opinion_create = 4111;
        @LayoutRes
        public static final int approval_opinion_item = 4112;
        @LayoutRes
        public static final int approval_search_from_service = 4113;
        @LayoutRes
        public static final int approval_state = 4114;
        @LayoutRes
        public static final int approvaloppo_list_activity = 4115;
        @LayoutRes
        public static final int approvalrelate_search_pop = 4116;
        @LayoutRes
        public static final int approvalrelatedsearch = 4117;
        @LayoutRes
        public static final int area_code_list_item = 4118;
        @LayoutRes
        public static final int attach_layout = 4119;
        @LayoutRes
        public static final int attendance = 4120;
    }

    /**
     * There are only two menu ids, 4663 and 4664. They fall outside both the layout range (3989 to
     * 4120) and the string range (6915 to 7108), so no value here equals a value in another nested
     * class. Keep new entries out of those ranges so a number on its own still points to a single
     * resource.
     */
    public static final class menu {
        @MenuRes
        public static final int call_main_menu = 4663;
        @MenuRes
        public static final int market_detal_navigation_menu = 4664;
    }

    /**
     * String ids run from 6915 to 7108 with no gaps, which gives 7108 - 6915 + 1 = 194 entries,
     * each distinct. Every field here holds only an int id. The text it names is not stored in
     * this class and has to be looked up by that id. Even a field whose name reads like an app id
     * or key holds only this number, never the value itself.
     */
    public static final class string {
        @StringRes
        public static final int trail_tip_department = 6915;
        @StringRes
        public static final int trail_tip_location_success = 6916;
        @StringRes
        public static final int trail_tip_not_conteacts = 6917;
        @StringRes
        public static final int trail_tip_pool = 6918;
        @StringRes
        public static final int trail_tip_source = 6919;
        @StringRes
        public static final int trail_tip_status = 6920;
        @StringRes
        public static final int trail_tip_transfer_fail = 6921;
        @StringRes
        public static final int trail_tip_transfer_success = 6922;
        @StringRes
        public static final int trail_transfer_customer = 6923;
        @StringRes
        public static final int trail_translate = 6924;
        @StringRes
        public static final int trail_weixin = 6925;
        @StringRes
        public static final int trail_zip = 6926;
        @StringRes
        public static final int transfer_multi_allow_tips = 6927;
        @StringRes
        public static final int transfer_multi_ask_tips = 6928;
        @StringRes
        public static final int transfer_multi_no_permission = 6929;
        @StringRes
        public static final int transfer_multi_success = 6930;
        @StringRes
        public static final int transfer_single_no_permission = 6931;
        @StringRes
        public static final int transform_into_customer_not_del_Str = 6932;
        @StringRes
        public static final int transform_into_customer_not_edit_Str = 6933;
        @StringRes
        public static final int transformed_custom_str = 6934;
        @StringRes
        public static final int transformed_customer_not_login_detail_str = 6935;
        @StringRes
        public static final int translate_contact = 6936;
        @StringRes
        public static final int translate_customer = 6937;
        @StringRes
        public static final int type = 6938;
        @StringRes
        public static final int type_contact_dynamic = 6939;
        @StringRes
        public static final int type_contract_dynamic = 6940;
        @StringRes
        public static final int type_customer_dynamic = 6941;
        @StringRes
        public static final int type_lead_dynamic = 6942;
        @StringRes
        public static final int type_market_act_dynamic = 6943;
        @StringRes
        public static final int type_opportunity_dynamic = 6944;
        @StringRes
        public static final int type_tag = 6945;
        @StringRes
        public static final int type_task_dynamic = 6946;
        @StringRes
        public static final int type_workreport_dynamic = 6947;
        @StringRes
        public static final int unfilled = 6948;
        @StringRes
        public static final int unit_day = 6949;
        @StringRes
        public static final int unit_feng = 6950;
        @StringRes
        public static final int unit_ge = 6951;
        @StringRes
        public static final int unit_year = 6952;
        @StringRes
        public static final int unit_yuan = 6953;
        @StringRes
        public static final int unset_account_fail = 6954;
        @StringRes
        public static final int unset_account_success = 6955;
        @StringRes
        public static final int unset_alias_fail = 6956;
        @StringRes
        public static final int unset_alias_success = 6957;
        @StringRes
        public static final int unsubscribe_topic_fail = 6958;
        @StringRes
        public static final int unsubscribe_topic_success = 6959;
        @StringRes
        public static final int update_later = 6960;
        @StringRes
        public static final int update_now = 6961;
        @StringRes
        public static final int update_package_exit = 6962;
        @StringRes
        public static final int update_package_install = 6963;
        @StringRes
        public static final int update_package_later = 6964;
        @StringRes
        public static final int update_package_release_uat = 6965;
        @StringRes
        public static final int update_package_release_vip = 6966;
        @StringRes
        public static final int update_package_uat_release = 6967;
        @StringRes
        public static final int update_package_uat_vip = 6968;
        @StringRes
        public static final int update_package_vip_release = 6969;
        @StringRes
        public static final int update_package_vip_uat = 6970;
        @StringRes
        public static final int update_time = 6971;
        @StringRes
        public static final int upgrade = 6972;
        @StringRes
        public static final int upload_file = 6973;
        @StringRes
        public static final int upsdk_app_download_info_new = 6974;
        @StringRes
        public static final int upsdk_app_download_installing = 6975;
        @StringRes
        public static final int upsdk_app_size = 6976;
        @StringRes
        public static final int upsdk_app_version = 6977;
        @StringRes
        public static final int upsdk_appstore_install = 6978;
        @StringRes
        public static final int upsdk_cancel = 6979;
        @StringRes
        public static final int upsdk_checking_update_prompt = 6980;
        @StringRes
        public static final int upsdk_choice_update = 6981;
        @StringRes
        public static final int upsdk_detail = 6982;
        @StringRes
        public static final int upsdk_getting_message_fail_prompt_toast = 6983;
        @StringRes
        public static final int upsdk_mobile_dld_warn = 6984;
        @StringRes
        public static final int upsdk_no_available_network_prompt_toast = 6985;
        @StringRes
        public static final int upsdk_ota_app_name = 6986;
        @StringRes
        public static final int upsdk_ota_cancel = 6987;
        @StringRes
        public static final int upsdk_ota_force_cancel_new = 6988;
        @StringRes
        public static final int upsdk_ota_notify_updatebtn = 6989;
        @StringRes
        public static final int upsdk_ota_title = 6990;
        @StringRes
        public static final int upsdk_storage_utils = 6991;
        @StringRes
        public static final int upsdk_store_url = 6992;
        @StringRes
        public static final int upsdk_third_app_dl_cancel_download_prompt_ex = 6993;
        @StringRes
        public static final int upsdk_third_app_dl_install_failed = 6994;
        @StringRes
        public static final int upsdk_third_app_dl_sure_cancel_download = 6995;
        @StringRes
        public static final int upsdk_update_check_no_new_version = 6996;
        @StringRes
        public static final int user = 6997;
        @StringRes
        public static final int user_base_info = 6998;
        @StringRes
        public static final int user_home_addr = 6999;
        @StringRes
        public static final int user_icon_unmodified = 7000;
        @StringRes
        public static final int user_info = 7001;
        @StringRes
        public static final int user_login_id = 7002;
        @StringRes
        public static final int user_middle_mobile = 7003;
        @StringRes
        public static final int user_moblie = 7004;
        @StringRes
        public static final int user_name_not_null = 7005;
        @StringRes
        public static final int user_no = 7006;
        @StringRes
        public static final int user_sex_female = 7007;
        @StringRes
        public static final int user_sex_male = 7008;
        @StringRes
        public static final int user_work_tel = 7009;
        @StringRes
        public static final int vcard_camera_scan_error = 7010;
        @StringRes
        public static final int vcard_camera_scan_start = 7011;
        @StringRes
        public static final int vcard_camera_take_photo_failure = 7012;
        @StringRes
        public static final int verify_bind_fail = 7013;
        @StringRes
        public static final int viewpager_indicator = 7014;
        @StringRes
        public static final int visible_range = 7015;
        @StringRes
        public static final int visible_to_all = 7016;
        @StringRes
        public static final int watermark_file = 7017;
        @StringRes
        public static final int wednesday = 7018;
        @StringRes
        public static final int whole_day = 7019;
        @StringRes
        public static final int work = 7020;
        @StringRes
        public static final int work_report = 7021;
        @StringRes
        public static final int work_report_adapter_experience = 7022;
        @StringRes
        public static final int work_report_adapter_plan = 7023;
        @StringRes
        public static final int work_report_adapter_summary = 7024;
        @StringRes
        public static final int work_report_already = 7025;
        @StringRes
        public static final int work_report_attachment = 7026;
        @StringRes
        public static final int work_report_check = 7027;
        @StringRes
        public static final int work_report_choose_time_tip = 7028;
        @StringRes
        public static final int work_report_commit = 7029;
        @StringRes
        public static final int work_report_commit_log = 7030;
        @StringRes
        public static final int work_report_copy_people = 7031;
        @StringRes
        public static final int work_report_delete_success = 7032;
        @StringRes
        public static final int work_report_delete_tip = 7033;
        @StringRes
        public static final int work_report_display_reply = 7034;
        @StringRes
        public static final int work_report_display_title_daily = 7035;
        @StringRes
        public static final int work_report_display_title_monthly = 7036;
        @StringRes
        public static final int work_report_display_title_weekly = 7037;
        @StringRes
        public static final int work_report_exit_tip = 7038;
        @StringRes
        public static final int work_report_experience = 7039;
        @StringRes
        public static final int work_report_filter_add_failed = 7040;
        @StringRes
        public static final int work_report_filter_add_success = 7041;
        @StringRes
        public static final int work_report_filter_by_status = 7042;
        @StringRes
        public static final int work_report_filter_by_time = 7043;
        @StringRes
        public static final int work_report_filter_item_diy = 7044;
        @StringRes
        public static final int work_report_filter_item_last_week = 7045;
        @StringRes
        public static final int work_report_filter_item_this_month = 7046;
        @StringRes
        public static final int work_report_filter_item_this_week = 7047;
        @StringRes
        public static final int work_report_filter_item_today = 7048;
        @StringRes
        public static final int work_report_filter_item_up_month = 7049;
        @StringRes
        public static final int work_report_filter_time_error = 7050;
        @StringRes
        public static final int work_report_filter_title_reportstatus = 7051;
        @StringRes
        public static final int work_report_had_read_tip = 7052;
        @StringRes
        public static final int work_report_image_count_limit = 7053;
        @StringRes
        public static final int work_report_look = 7054;
        @StringRes
        public static final int work_report_newreport_exit_tip = 7055;
        @StringRes
        public static final int work_report_out = 7056;
        @StringRes
        public static final int work_report_out_save = 7057;
        @StringRes
        public static final int work_report_out_tip = 7058;
        @StringRes
        public static final int work_report_plan = 7059;
        @StringRes
        public static final int work_report_read_people = 7060;
        @StringRes
        public static final int work_report_read_sending = 7061;
        @StringRes
        public static final int work_report_read_success = 7062;
        @StringRes
        public static final int work_report_remark_exit_tip = 7063;
        @StringRes
        public static final int work_report_reply_sending = 7064;
        @StringRes
        public static final int work_report_reply_success = 7065;
        @StringRes
        public static final int work_report_required = 7066;
        @StringRes
        public static final int work_report_savedraf_fail = 7067;
        @StringRes
        public static final int work_report_savedraf_success = 7068;
        @StringRes
        public static final int work_report_search = 7069;
        @StringRes
        public static final int work_report_seluser_tip = 7070;
        @StringRes
        public static final int work_report_statistic_title = 7071;
        @StringRes
        public static final int work_report_status_hadread = 7072;
        @StringRes
        public static final int work_report_status_item_hadread = 7073;
        @StringRes
        public static final int work_report_status_item_hadread2 = 7074;
        @StringRes
        public static final int work_report_status_item_notread = 7075;
        @StringRes
        public static final int work_report_status_item_notread2 = 7076;
        @StringRes
        public static final int work_report_status_item_notread3 = 7077;
        @StringRes
        public static final int work_report_status_myreport = 7078;
        @StringRes
        public static final int work_report_status_notread = 7079;
        @StringRes
        public static final int work_report_status_savedraf = 7080;
        @StringRes
        public static final int work_report_summary = 7081;
        @StringRes
        public static final int work_report_time = 7082;
        @StringRes
        public static final int work_report_tips_argument_error_tips = 7083;
        @StringRes
        public static final int work_report_tips_pre = 7084;
        @StringRes
        public static final int work_report_tips_statistic = 7085;
        @StringRes
        public static final int work_report_tips_title = 7086;
        @StringRes
        public static final int work_report_title_all = 7087;
        @StringRes
        public static final int work_report_title_copy_me = 7088;
        @StringRes
        public static final int work_report_title_daily = 7089;
        @StringRes
        public static final int work_report_title_exit_tip = 7090;
        @StringRes
        public static final int work_report_title_monthly = 7091;
        @StringRes
        public static final int work_report_title_my = 7092;
        @StringRes
        public static final int work_report_title_total = 7093;
        @StringRes
        public static final int work_report_title_weekly = 7094;
        @StringRes
        public static final int work_report_type = 7095;
        @StringRes
        public static final int work_report_write_daily = 7096;
        @StringRes
        public static final int work_report_write_monthly = 7097;
        @StringRes
        public static final int work_report_write_report = 7098;
        @StringRes
        public static final int work_report_write_title_bytime = 7099;
        @StringRes
        public static final int work_report_write_weekly = 7100;
        @StringRes
        public static final int working_world = 7101;
        @StringRes
        public static final int wrong_email_tips = 7102;
        @StringRes
        public static final int wrong_mobile_tips = 7103;
        @StringRes
        public static final int wrong_tel_tips = 7104;
        @StringRes
        public static final int wrong_website_tips = 7105;
        @StringRes
        public static final int xiaomi_app_id = 7106;
        @StringRes
        public static final int xiaomi_app_key = 7107;
        @StringRes
        public static final int year_picker_description = 7108;
    }
}
