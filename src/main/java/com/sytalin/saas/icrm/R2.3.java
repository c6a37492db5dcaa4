package com.sytalin.saas.icrm;
import androidx.annotation.StringRes;

/**
 * String resource identifiers, covering alert tips, privacy and protocol text,
 * pull-to-refresh hints, registration, settings, sharing, and task and trail labels.
 */
public final class R2 {
	/**
	 * Named string so that references read R2.string.name. Holds 361 ids, from 6554
	 * (pre_version_alert_tips_3) to 6914 (trail_tip_delete_message). They rise by exactly one in
	 * the order the names appear, with no gaps.
	 */
	public final static class string {

			@StringRes
			public static final int pre_version_alert_tips_3 = 6554;

			/**
			 * pre_version_alert_tips_new_0 to _5 run from 6555 to 6560. The entry above,
			 * pre_version_alert_tips_3 at 6554, is not part of this series. 6561 is
			 * pre_version_toast_fail, so code that steps from _new_0 by an index must keep that
			 * index within 0 to 5.
			 */
			@StringRes
			public static final int pre_version_alert_tips_new_0 = 6555;

			@StringRes
			public static final int pre_version_alert_tips_new_1 = 6556;

			@StringRes
			public static final int pre_version_alert_tips_new_2 = 6557;

			@StringRes
			public static final int pre_version_alert_tips_new_3 = 6558;

			@StringRes
			public static final int pre_version_alert_tips_new_4 = 6559;

			@StringRes
			public static final int pre_version_alert_tips_new_5 = 6560;

			@StringRes
			public static final int pre_version_toast_fail = 6561;

			@StringRes
			public static final int price = 6562;

			@StringRes
			public static final int privacy_1 = 6563;

			@StringRes
			public static final int privacy_2 = 6564;

			@StringRes
			public static final int privilege_setting = 6565;

			@StringRes
			public static final int protocol_1 = 6566;

			@StringRes
			public static final int protocol_1_end = 6567;

			@StringRes
			public static final int protocol_2 = 6568;

			@StringRes
			public static final int protocol_3 = 6569;

			@StringRes
			public static final int protocol_4 = 6570;

			@StringRes
			public static final int protocol_5 = 6571;

			@StringRes
			public static final int protocol_and = 6572;

			@StringRes
			public static final int protocol_private_policy = 6573;

			@StringRes
			public static final int protocol_service = 6574;

			@StringRes
			public static final int public_customer = 6575;

			@StringRes
			public static final int public_customer_confirm = 6576;

			@StringRes
			public static final int pull_to_refresh = 6577;

			@StringRes
			public static final int pulltorefresh_footer_hint_normal = 6578;

			@StringRes
			public static final int pulltorefresh_footer_hint_ready = 6579;

			@StringRes
			public static final int pulltorefresh_footer_hint_success = 6580;

			@StringRes
			public static final int pulltorefresh_header_hint_loading = 6581;

			@StringRes
			public static final int pulltorefresh_header_hint_normal = 6582;

			@StringRes
			public static final int pulltorefresh_header_hint_ready = 6583;

			@StringRes
			public static final int pulltorefresh_header_hint_success = 6584;

			@StringRes
			public static final int pulltorefresh_header_last_time = 6585;

			@StringRes
			public static final int push_cat_body = 6586;

			@StringRes
			public static final int push_cat_head = 6587;

			/**
			 * Declared as a string resource despite the name, so reading it yields text that must
			 * be converted before use as a typeface or number. The same holds for
			 * selection_radius_multiplier and the three text_size_multiplier entries.
			 */
			@StringRes
			public static final int radial_numbers_typeface = 6588;

			@StringRes
			public static final int read_phone_state_permission_desc = 6589;

			@StringRes
			public static final int recent_emotion = 6590;

			@StringRes
			public static final int recv_passthrough_message = 6591;

			@StringRes
			public static final int register = 6592;

			@StringRes
			public static final int register_fail = 6593;

			@StringRes
			public static final int register_get_identify_code = 6594;

			@StringRes
			public static final int register_hint_code_identify = 6595;

			@StringRes
			public static final int register_hint_code_invited = 6596;

			@StringRes
			public static final int register_hint_code_password = 6597;

			@StringRes
			public static final int register_hint_image_code_identify = 6598;

			@StringRes
			public static final int register_hint_mobile = 6599;

			@StringRes
			public static final int register_label_policy_protocol = 6600;

			@StringRes
			public static final int register_label_service_prompt = 6601;

			@StringRes
			public static final int register_label_service_protocol = 6602;

			/**
			 * _tips_0 and _tips_1 are 6603 and 6604. An index of 2 added to _tips_0 would give
			 * 6605, register_phone_image_code_error.
			 */
			@StringRes
			public static final int register_phone_alread_number_tips_0 = 6603;

			@StringRes
			public static final int register_phone_alread_number_tips_1 = 6604;

			@StringRes
			public static final int register_phone_image_code_error = 6605;

			@StringRes
			public static final int register_phone_image_code_null = 6606;

			@StringRes
			public static final int register_phone_login = 6607;

			@StringRes
			public static final int register_phone_show_password = 6608;

			@StringRes
			public static final int register_phone_tip = 6609;

			@StringRes
			public static final int register_policy_protocol = 6610;

			@StringRes
			public static final int register_service_protocol = 6611;

			@StringRes
			public static final int register_success = 6612;

			@StringRes
			public static final int register_title = 6613;

			@StringRes
			public static final int register_voice_code_dialog_msg = 6614;

			@StringRes
			public static final int register_voice_code_dialog_tips = 6615;

			@StringRes
			public static final int register_voice_code_dialog_title = 6616;

			/**
			 * _tips_0 and _tips_1 are 6617 and 6618. An index of 2 would give 6619,
			 * relative_trail.
			 */
			@StringRes
			public static final int register_voice_code_response_tips_0 = 6617;

			@StringRes
			public static final int register_voice_code_response_tips_1 = 6618;

			@StringRes
			public static final int relative_trail = 6619;

			@StringRes
			public static final int release_loading = 6620;

			@StringRes
			public static final int release_loadingmore = 6621;

			@StringRes
			public static final int remark = 6622;

			@StringRes
			public static final int reply = 6623;

			@StringRes
			public static final int reply_without_content = 6624;

			@StringRes
			public static final int request_base_url = 6625;

			@StringRes
			public static final int request_image_url = 6626;

			@StringRes
			public static final int requesting_thumbnails = 6627;

			@StringRes
			public static final int require_receipt = 6628;

			@StringRes
			public static final int resend = 6629;

			@StringRes
			public static final int reset = 6630;

			@StringRes
			public static final int retry_edit_send_email = 6631;

			@StringRes
			public static final int sale_emps = 6632;

			@StringRes
			public static final int sales_tip = 6633;

			@StringRes
			public static final int sans_serif = 6634;

			/**
			 * Weekday entries are not adjacent: saturday 6635, sunday 6749, thesday 6859, thursday
			 * 6860. A week cannot be walked by adding to one id, so reference each day by its
			 * name.
			 */
			@StringRes
			public static final int saturday = 6635;

			@StringRes
			public static final int save = 6636;

			@StringRes
			public static final int save_as_contact = 6637;

			@StringRes
			public static final int save_as_lead = 6638;

			@StringRes
			public static final int scan_card = 6639;

			@StringRes
			public static final int scan_info_save_tips = 6640;

			@StringRes
			public static final int sd_card = 6641;

			@StringRes
			public static final int sd_tips = 6642;

			@StringRes
			public static final int sdnotenough_tips = 6643;

			@StringRes
			public static final int search = 6644;

			@StringRes
			public static final int search_for_market_act_text = 6645;

			@StringRes
			public static final int search_menu_title = 6646;

			@StringRes
			public static final int search_null = 6647;

			@StringRes
			public static final int search_two_tips = 6648;

			@StringRes
			public static final int sel_address = 6649;

			@StringRes
			public static final int sel_user = 6650;

			@StringRes
			public static final int select_city = 6651;

			@StringRes
			public static final int select_close_reason_str = 6652;

			@StringRes
			public static final int select_day = 6653;

			@StringRes
			public static final int select_hours = 6654;

			@StringRes
			public static final int select_minutes = 6655;

			@StringRes
			public static final int select_year = 6656;

			@StringRes
			public static final int selection_radius_multiplier = 6657;

			@StringRes
			public static final int send = 6658;

			@StringRes
			public static final int send_receipt = 6659;

			@StringRes
			public static final int server_error = 6660;

			@StringRes
			public static final int service_data_error = 6661;

			@StringRes
			public static final int set_accept_time_fail = 6662;

			@StringRes
			public static final int set_accept_time_success = 6663;

			@StringRes
			public static final int set_account_fail = 6664;

			@StringRes
			public static final int set_account_success = 6665;

			@StringRes
			public static final int set_alias_fail = 6666;

			@StringRes
			public static final int set_alias_success = 6667;

			@StringRes
			public static final int set_repeat = 6668;

			@StringRes
			public static final int setting = 6669;

			@StringRes
			public static final int setting_app_info = 6670;

			@StringRes
			public static final int setting_apply = 6671;

			@StringRes
			public static final int setting_dialog_clear_all_data = 6672;

			@StringRes
			public static final int setting_dialog_clear_cache_data = 6673;

			@StringRes
			public static final int setting_dialog_clear_im_message = 6674;

			@StringRes
			public static final int setting_dialog_clear_im_recent = 6675;

			@StringRes
			public static final int setting_dialog_clear_offline_data = 6676;

			@StringRes
			public static final int setting_item_business_notification_setting = 6677;

			@StringRes
			public static final int setting_item_call = 6678;

			@StringRes
			public static final int setting_item_call_setting = 6679;

			@StringRes
			public static final int setting_item_call_sync_device_history = 6680;

			@StringRes
			public static final int setting_item_clear_all_data = 6681;

			@StringRes
			public static final int setting_item_clear_cache_data = 6682;

			@StringRes
			public static final int setting_item_clear_data = 6683;

			@StringRes
			public static final int setting_item_clear_im_message = 6684;

			@StringRes
			public static final int setting_item_clear_im_recent = 6685;

			@StringRes
			public static final int setting_item_clear_offline_data = 6686;

			@StringRes
			public static final int setting_item_clear_show_data = 6687;

			@StringRes
			public static final int setting_item_invite_register = 6688;

			@StringRes
			public static final int setting_item_mail = 6689;

			@StringRes
			public static final int setting_item_mail_tail = 6690;

			@StringRes
			public static final int setting_item_new_version_info = 6691;

			@StringRes
			public static final int setting_item_notification = 6692;

			@StringRes
			public static final int setting_item_version_update = 6693;

			/**
			 * setting_log_out (6694) and setting_logout (6695) are separate ids that resolve
			 * independently. Pick the one meant by its exact name.
			 */
			@StringRes
			public static final int setting_log_out = 6694;

			@StringRes
			public static final int setting_logout = 6695;

			@StringRes
			public static final int setting_logout_tips = 6696;

			@StringRes
			public static final int setting_message_clear_cache_data = 6697;

			@StringRes
			public static final int setting_message_clear_im_message = 6698;

			@StringRes
			public static final int setting_message_clear_im_recent = 6699;

			@StringRes
			public static final int setting_message_clear_offline_data = 6700;

			@StringRes
			public static final int setting_nav = 6701;

			@StringRes
			public static final int setting_private_policy = 6702;

			@StringRes
			public static final int setting_protocol_service = 6703;

			@StringRes
			public static final int setting_sdcard_full = 6704;

			@StringRes
			public static final int setting_sdcard_unusable = 6705;

			@StringRes
			public static final int setting_switch_tenant = 6706;

			@StringRes
			public static final int setting_switch_tenant_tips = 6707;

			@StringRes
			public static final int setting_task = 6708;

			@StringRes
			public static final int setting_undone_task = 6709;

			@StringRes
			public static final int setting_version_download = 6710;

			@StringRes
			public static final int setting_version_download_progress = 6711;

			@StringRes
			public static final int setting_version_is_newest = 6712;

			@StringRes
			public static final int share = 6713;

			@StringRes
			public static final int share_description = 6714;

			@StringRes
			public static final int share_get_invite_link_error = 6715;

			@StringRes
			public static final int share_get_invite_link_loading = 6716;

			@StringRes
			public static final int share_link = 6717;

			@StringRes
			public static final int share_not_installed_weibo = 6718;

			@StringRes
			public static final int share_not_installed_weixin = 6719;

			@StringRes
			public static final int share_qq = 6720;

			@StringRes
			public static final int share_result_cancel = 6721;

			@StringRes
			public static final int share_result_fail = 6722;

			@StringRes
			public static final int share_result_ok = 6723;

			@StringRes
			public static final int share_sina = 6724;

			@StringRes
			public static final int share_sms = 6725;

			@StringRes
			public static final int share_title = 6726;

			@StringRes
			public static final int share_to = 6727;

			@StringRes
			public static final int share_weixin_friend = 6728;

			@StringRes
			public static final int share_weixin_friends_circle = 6729;

			@StringRes
			public static final int shortcut = 6730;

			@StringRes
			public static final int sign_current_time = 6731;

			/**
			 * speech_tips_title_0 to _2 occupy 6732 to 6734. Index 3 would reach 6735,
			 * start_end_time_one_day.
			 */
			@StringRes
			public static final int speech_tips_title_0 = 6732;

			@StringRes
			public static final int speech_tips_title_1 = 6733;

			@StringRes
			public static final int speech_tips_title_2 = 6734;

			/**
			 * Ids follow name order, not length of span: one_day 6735, one_month 6736, one_week
			 * 6737, one_year 6738. A list sorted by id would put month before week, so build any
			 * ordered range list explicitly.
			 */
			@StringRes
			public static final int start_end_time_one_day = 6735;

			@StringRes
			public static final int start_end_time_one_month = 6736;

			@StringRes
			public static final int start_end_time_one_week = 6737;

			@StringRes
			public static final int start_end_time_one_year = 6738;

			@StringRes
			public static final int status_bar_notification_info_overflow = 6739;

			@StringRes
			public static final int status_code_client_error_forbidden = 6740;

			@StringRes
			public static final int status_code_client_error_unauthorized = 6741;

			@StringRes
			public static final int status_code_login_error = 6742;

			@StringRes
			public static final int submit = 6743;

			@StringRes
			public static final int submit_apply = 6744;

			@StringRes
			public static final int subscribe_topic_fail = 6745;

			@StringRes
			public static final int subscribe_topic_success = 6746;

			/**
			 * summit (6748) is a separate entry from submit (6743) and submit_apply (6744). Each
			 * has its own id, so choose by exact name.
			 */
			@StringRes
			public static final int success = 6747;

			@StringRes
			public static final int summit = 6748;

			@StringRes
			public static final int sunday = 6749;

			@StringRes
			public static final int sync_location_calendar = 6750;

			@StringRes
			public static final int system_alter_clear = 6751;

			@StringRes
			public static final int system_alter_clear_tips = 6752;

			@StringRes
			public static final int system_default_channel = 6753;

			@StringRes
			public static final int tag_color = 6754;

			@StringRes
			public static final int tag_create = 6755;

			@StringRes
			public static final int tag_edit = 6756;

			@StringRes
			public static final int tag_manager = 6757;

			@StringRes
			public static final int tag_name = 6758;

			@StringRes
			public static final int tag_select = 6759;

			@StringRes
			public static final int tag_selected = 6760;

			@StringRes
			public static final int task = 6761;

			@StringRes
			public static final int task_add_alert_time = 6762;

			@StringRes
			public static final int task_add_end_time = 6763;

			@StringRes
			public static final int task_add_failed = 6764;

			@StringRes
			public static final int task_add_manager = 6765;

			@StringRes
			public static final int task_add_priority = 6766;

			@StringRes
			public static final int task_add_start_time = 6767;

			@StringRes
			public static final int task_add_success = 6768;

			@StringRes
			public static final int task_add_title = 6769;

			@StringRes
			public static final int task_all_task = 6770;

			@StringRes
			public static final int task_attachment = 6771;

			@StringRes
			public static final int task_children = 6772;

			@StringRes
			public static final int task_choose_priority = 6773;

			@StringRes
			public static final int task_choose_progress = 6774;

			@StringRes
			public static final int task_choose_remind = 6775;

			@StringRes
			public static final int task_comment = 6776;

			@StringRes
			public static final int task_comment_create = 6777;

			@StringRes
			public static final int task_creator = 6778;

			@StringRes
			public static final int task_delete_confirm = 6779;

			@StringRes
			public static final int task_delete_confirm2 = 6780;

			@StringRes
			public static final int task_delete_no_permission = 6781;

			@StringRes
			public static final int task_delete_success = 6782;

			@StringRes
			public static final int task_detail_base = 6783;

			@StringRes
			public static final int task_dynamic = 6784;

			@StringRes
			public static final int task_end_time = 6785;

			@StringRes
			public static final int task_executing = 6786;

			@StringRes
			public static final int task_finish = 6787;

			/**
			 * The four priority labels are split into two pairs: important_unurgent 6788,
			 * important_urgent 6789, unimportant_unurgent 6830, unimportant_urgent 6831. They are
			 * not one block of four, so map each priority to its id by name. task_old_priority
			 * (6802) and task_priority_levels (6808) fall between the pairs.
			 */
			@StringRes
			public static final int task_important_unurgent = 6788;

			@StringRes
			public static final int task_important_urgent = 6789;

			@StringRes
			public static final int task_lock = 6790;

			@StringRes
			public static final int task_log = 6791;

			@StringRes
			public static final int task_manager = 6792;

			@StringRes
			public static final int task_my_distributive = 6793;

			@StringRes
			public static final int task_my_participant = 6794;

			@StringRes
			public static final int task_my_responsible = 6795;

			@StringRes
			public static final int task_name = 6796;

			@StringRes
			public static final int task_new = 6797;

			@StringRes
			public static final int task_no_permission = 6798;

			@StringRes
			public static final int task_notify_completed = 6799;

			@StringRes
			public static final int task_notify_ok = 6800;

			@StringRes
			public static final int task_notify_title = 6801;

			@StringRes
			public static final int task_old_priority = 6802;

			@StringRes
			public static final int task_on_change_state = 6803;

			@StringRes
			public static final int task_other_info = 6804;

			@StringRes
			public static final int task_parent = 6805;

			@StringRes
			public static final int task_participants = 6806;

			@StringRes
			public static final int task_participants_access = 6807;

			@StringRes
			public static final int task_priority_levels = 6808;

			@StringRes
			public static final int task_relation_item = 6809;

			@StringRes
			public static final int task_remind = 6810;

			/**
			 * Reminder ids follow name order, not lead time: five_minutes 6811, on_time 6812,
			 * one_days 6813, one_hours 6814, six_hours 6815, ten_minutes 6816, thirty_minutes
			 * 6817, twelve_hours 6818, two_days 6819, two_hours 6820. A picker ordered by id would
			 * list one day before one hour. task_unremind sits apart at 6832, outside this run.
			 */
			@StringRes
			public static final int task_remind_five_minutes = 6811;

			@StringRes
			public static final int task_remind_on_time = 6812;

			@StringRes
			public static final int task_remind_one_days = 6813;

			@StringRes
			public static final int task_remind_one_hours = 6814;

			@StringRes
			public static final int task_remind_six_hours = 6815;

			@StringRes
			public static final int task_remind_ten_minutes = 6816;

			@StringRes
			public static final int task_remind_thirty_minutes = 6817;

			@StringRes
			public static final int task_remind_twelve_hours = 6818;

			@StringRes
			public static final int task_remind_two_days = 6819;

			@StringRes
			public static final int task_remind_two_hours = 6820;

			@StringRes
			public static final int task_sava_draf = 6821;

			@StringRes
			public static final int task_select_for_delete = 6822;

			@StringRes
			public static final int task_start_time = 6823;

			@StringRes
			public static final int task_status = 6824;

			@StringRes
			public static final int task_tag = 6825;

			@StringRes
			public static final int task_tag_delete = 6826;

			@StringRes
			public static final int task_tag_exit_edit = 6827;

			@StringRes
			public static final int task_tag_exit_new = 6828;

			@StringRes
			public static final int task_title = 6829;

			@StringRes
			public static final int task_unimportant_unurgent = 6830;

			@StringRes
			public static final int task_unimportant_urgent = 6831;

			@StringRes
			public static final int task_unremind = 6832;

			@StringRes
			public static final int task_unstart = 6833;

			@StringRes
			public static final int task_update_failed = 6834;

			@StringRes
			public static final int task_update_success = 6835;

			@StringRes
			public static final int tenant_call_time = 6836;

			@StringRes
			public static final int tenant_call_time_total = 6837;

			@StringRes
			public static final int tenant_choose = 6838;

			@StringRes
			public static final int tenant_edm = 6839;

			@StringRes
			public static final int tenant_edm_residue = 6840;

			@StringRes
			public static final int tenant_edm_sent = 6841;

			@StringRes
			public static final int tenant_edm_total = 6842;

			@StringRes
			public static final int tenant_info = 6843;

			@StringRes
			public static final int tenant_renew_call_time = 6844;

			@StringRes
			public static final int tenant_service_endtime = 6845;

			@StringRes
			public static final int tenant_service_starttime = 6846;

			@StringRes
			public static final int tenant_service_time = 6847;

			@StringRes
			public static final int tenant_storage = 6848;

			@StringRes
			public static final int tenant_storage_total = 6849;

			@StringRes
			public static final int tenant_unUsed = 6850;

			@StringRes
			public static final int tenant_used = 6851;

			@StringRes
			public static final int tenant_user = 6852;

			@StringRes
			public static final int tenant_user_current = 6853;

			@StringRes
			public static final int tenant_user_residue = 6854;

			@StringRes
			public static final int tenant_user_total = 6855;

			@StringRes
			public static final int text_size_multiplier_inner = 6856;

			@StringRes
			public static final int text_size_multiplier_normal = 6857;

			@StringRes
			public static final int text_size_multiplier_outer = 6858;

			@StringRes
			public static final int thesday = 6859;

			@StringRes
			public static final int thursday = 6860;

			@StringRes
			public static final int time_placeholder = 6861;

			@StringRes
			public static final int time_separator = 6862;

			@StringRes
			public static final int tips = 6863;

			@StringRes
			public static final int tips_all_permission = 6864;

			@StringRes
			public static final int title_activity_work_report_detail = 6865;

			@StringRes
			public static final int trail_add_cancel = 6866;

			@StringRes
			public static final int trail_add_sure = 6867;

			@StringRes
			public static final int trail_add_task = 6868;

			@StringRes
			public static final int trail_all = 6869;

			@StringRes
			public static final int trail_all_title = 6870;

			@StringRes
			public static final int trail_apply = 6871;

			@StringRes
			public static final int trail_area = 6872;

			@StringRes
			public static final int trail_change = 6873;

			@StringRes
			public static final int trail_close = 6874;

			@StringRes
			public static final int trail_company_fax = 6875;

			@StringRes
			public static final int trail_contact = 6876;

			@StringRes
			public static final int trail_contact_info = 6877;

			@StringRes
			public static final int trail_contacts = 6878;

			@StringRes
			public static final int trail_contacts_way = 6879;

			@StringRes
			public static final int trail_customer_pool = 6880;

			@StringRes
			public static final int trail_datail_update = 6881;

			@StringRes
			public static final int trail_del = 6882;

			@StringRes
			public static final int trail_del_fail = 6883;

			@StringRes
			public static final int trail_del_success = 6884;

			@StringRes
			public static final int trail_edit_fail = 6885;

			@StringRes
			public static final int trail_edit_success = 6886;

			@StringRes
			public static final int trail_main = 6887;

			@StringRes
			public static final int trail_mine = 6888;

			@StringRes
			public static final int trail_new = 6889;

			@StringRes
			public static final int trail_no_deal = 6890;

			@StringRes
			public static final int trail_pay = 6891;

			@StringRes
			public static final int trail_search = 6892;

			@StringRes
			public static final int trail_select_member = 6893;

			@StringRes
			public static final int trail_sign = 6894;

			@StringRes
			public static final int trail_sleuser_title = 6895;

			@StringRes
			public static final int trail_source = 6896;

			/**
			 * trail_source_0 plus an index i gives 6897 + i. i from 0 to 4 covers trail_source_0
			 * to trail_source_4 (6897 to 6901). i = 5 lands on 6902, trail_status, so such
			 * indexing must bound i to 0 to 4.
			 */
			@StringRes
			public static final int trail_source_0 = 6897;

			@StringRes
			public static final int trail_source_1 = 6898;

			@StringRes
			public static final int trail_source_2 = 6899;

			@StringRes
			public static final int trail_source_3 = 6900;

			@StringRes
			public static final int trail_source_4 = 6901;

			/**
			 * trail_status is 6902, one below trail_status_0. So trail_status + 1 equals
			 * trail_status_0, and an index counted from trail_status is off by one.
			 */
			@StringRes
			public static final int trail_status = 6902;

			/**
			 * trail_status_0 to _2 occupy 6903 to 6905. Index 3 would reach 6906,
			 * trail_tip_add_oppo.
			 */
			@StringRes
			public static final int trail_status_0 = 6903;

			@StringRes
			public static final int trail_status_1 = 6904;

			@StringRes
			public static final int trail_status_2 = 6905;

			@StringRes
			public static final int trail_tip_add_oppo = 6906;

			@StringRes
			public static final int trail_tip_already_exist = 6907;

			@StringRes
			public static final int trail_tip_common_not_your = 6908;

			@StringRes
			public static final int trail_tip_company = 6909;

			@StringRes
			public static final int trail_tip_contact = 6910;

			@StringRes
			public static final int trail_tip_create_failed = 6911;

			@StringRes
			public static final int trail_tip_create_success = 6912;

			@StringRes
			public static final int trail_tip_customer_pool = 6913;

			@StringRes
			public static final int trail_tip_delete_message = 6914;

	}

}
