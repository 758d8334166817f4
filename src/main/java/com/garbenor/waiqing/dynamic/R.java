package com.garbenor.waiqing.dynamic;

public final class R {
	private R() { }   // Prevent instantiation

	public static final class xml {
		public static final int syncadapter=2131755010;
		public static final int authenticator=2131755008;
		public static final int file_paths=2131755009;

		private xml() { }
	}

	public static final class string {
		public static final int CN = 2131558400;
		public static final int account_content_authority = 2131558423;
		public static final int account_delete_dialog_msg = 2131558424;
		public static final int account_file_authority = 2131558425;
		public static final int account_type = 2131558426;
		public static final int add = 2131558427;
		public static final int add_contact = 2131558428;
		public static final int add_friend = 2131558429;
		public static final int add_friend_confirm = 2131558430;
		public static final int add_friend_from_org = 2131558431;
		public static final int add_friend_success = 2131558432;
		public static final int add_friend_verify_dialog_message = 2131558433;
		public static final int add_friend_verify_dialog_title = 2131558434;
		public static final int add_photo = 2131558435;
		public static final int add_time = 2131558436;
		public static final int add_you_friend = 2131558437;
		public static final int addressbooks = 2131558438;
		public static final int addressbooks_search_friend = 2131558439;
		public static final int all = 2131558440;
		public static final int all_save = 2131558442;
		public static final int all_staff = 2131558443;
		public static final int all_submit = 2131558444;
		public static final int all_upload = 2131558445;
		public static final int allfunc_market = 2131558447;
		public static final int am_string = 2131558448;
		public static final int amount = 2131558449;
		public static final int ampm_picker_dialog_title = 2131558450;
		public static final int analysis = 2131558451;
		public static final int app_name = 2131558452;
    public static final int apply_add_you_friend=0x7f0d0035;
    public static final int approval_add_detail=0x7f0d003e;
    public static final int approval_agree=0x7f0d003f;
    public static final int approval_agreed=0x7f0d0040;
    public static final int approval_apply_code=0x7f0d0041;
    public static final int approval_apply_pass_time=0x7f0d0042;
    public static final int approval_apply_person=0x7f0d0043;
    public static final int approval_apply_time=0x7f0d0044;
    public static final int approval_approvaling=0x7f0d0045;
    public static final int approval_approver=0x7f0d0046;
    public static final int approval_chat=0x7f0d0047;
    public static final int approval_choose_next_people=0x7f0d0048;
    public static final int approval_choose_next_step=0x7f0d0049;
    public static final int approval_continue=0x7f0d005b;
    public static final int approval_dialog_agree=0x7f0d005c;
    public static final int approval_dialog_delete_detail_msg=0x7f0d005d;
    public static final int approval_dialog_disagree=0x7f0d005e;
    public static final int approval_disagree=0x7f0d005f;
    public static final int approval_disagreed=0x7f0d0060;
    public static final int approval_end=0x7f0d0061;
    public static final int approval_end_dialog_msg=0x7f0d0062;
    public static final int approval_fill_input_hint=0x7f0d0063;
    public static final int approval_leader_not_approval=0x7f0d0064;
    public static final int approval_look_process=0x7f0d0065;
    public static final int approval_my_apply=0x7f0d0066;
    public static final int approval_my_approval=0x7f0d0067;
    public static final int approval_no=0x7f0d0068;
    public static final int approval_nopass=0x7f0d0069;
    public static final int approval_number_approver=0x7f0d006a;
    public static final int approval_offline_dialog_can_not_choose_approver=0x7f0d006b;
    public static final int approval_pass=0x7f0d006d;
    public static final int approval_passed=0x7f0d006e;
    public static final int approval_passed_by_me=0x7f0d006f;
    public static final int approval_process=0x7f0d0070;
    public static final int approval_process_end=0x7f0d0071;
    public static final int approval_qing=0x7f0d0072;
    public static final int approval_refuse=0x7f0d0073;
    public static final int approval_remove_detail=0x7f0d0074;
    public static final int approval_reset=0x7f0d0075;
    public static final int approval_search=0x7f0d0076;
    public static final int approval_search_kehu=0x7f0d0077;
    public static final int approval_status=0x7f0d0078;
    public static final int approval_submit=0x7f0d0079;
    public static final int approval_suggestion=0x7f0d007a;
    public static final int approval_suggestion_hint=0x7f0d007b;
    public static final int approval_suggestion_hint_2=0x7f0d007c;
    public static final int approval_toast_choose_report=0x7f0d007d;
    public static final int approval_total_cost=0x7f0d007e;
    public static final int approval_wait_approval=0x7f0d007f;
    public static final int approval_wait_leader_approval=0x7f0d0080;
    public static final int approval_yes=0x7f0d0081;
    public static final int avatar=0x7f0d00b0;
    public static final int back=0x7f0d00b1;
    public static final int back_prev_level=0x7f0d00b2;
    public static final int basic_info=0x7f0d00b4;
    public static final int blacklist_title=0x7f0d00b5;
    public static final int bottom_load_fail=0x7f0d00b6;
    public static final int bottom_load_loading=0x7f0d00b7;
    public static final int bottom_load_loadmore=0x7f0d00b8;
    public static final int bottom_load_nomore=0x7f0d00b9;
    public static final int btn_ensure=0x7f0d00ba;
    public static final int business_analysis=0x7f0d00bb;
    public static final int by=0x7f0d00bc;
    public static final int by_people=0x7f0d00bd;
    public static final int by_time=0x7f0d00be;
    public static final int calculate=0x7f0d00bf;
    public static final int camera_photo_fail_by_out_of_memory=0x7f0d00c0;
    public static final int camera_photo_saving=0x7f0d00c1;
    public static final int camera_retry=0x7f0d00c2;
    public static final int camera_sure=0x7f0d00c3;
    public static final int cancel=0x7f0d00c4;
    public static final int cancel_all=0x7f0d00c5;
    public static final int cancel_importance=0x7f0d00c6;
    public static final int cancel_top=0x7f0d00c7;
    public static final int change_pass_limit=0x7f0d00c8;
    public static final int change_pass_new=0x7f0d00c9;
    public static final int change_pass_new_hint=0x7f0d00ca;
    public static final int change_pass_old=0x7f0d00cb;
    public static final int change_pass_old_hint=0x7f0d00cc;
    public static final int change_pass_re_hint=0x7f0d00cd;
    public static final int change_pass_re_new=0x7f0d00ce;
    public static final int change_pass_twice_conflict=0x7f0d00cf;
    public static final int chat_tip=0x7f0d00d0;
    public static final int chatinfo=0x7f0d00d1;
    public static final int chatinfo_add_member=0x7f0d00d2;
    public static final int chatinfo_add_member_from_adb=0x7f0d00d3;
    public static final int chatinfo_add_member_from_org=0x7f0d00d4;
    public static final int chatinfo_clear_record=0x7f0d00d5;
    public static final int chatinfo_create_group=0x7f0d00d6;
    public static final int chatinfo_delete_group=0x7f0d00d7;
    public static final int chatinfo_dialog_delete_group_msg=0x7f0d00d8;
    public static final int chatinfo_dialog_msg_clear_record=0x7f0d00d9;
    public static final int chatinfo_dialog_msg_sync_chat=0x7f0d00da;
    public static final int chatinfo_dialog_quit_group_msg=0x7f0d00db;
    public static final int chatinfo_group_name=0x7f0d00dc;
    public static final int chatinfo_look_member=0x7f0d00dd;
    public static final int chatinfo_new_msg_notify=0x7f0d00de;
    public static final int chatinfo_quit_group=0x7f0d00df;
    public static final int chatinfo_sycn_success=0x7f0d00e0;
    public static final int chatinfo_sync_chatrecord=0x7f0d00e1;
    public static final int check_appclone_notice=0x7f0d00e2;
    public static final int choose_all=0x7f0d00e7;
    public static final int choose_date=0x7f0d00e8;
    public static final int choose_from_albums=0x7f0d00e9;
    public static final int choose_month=0x7f0d00ea;
    public static final int choose_people=0x7f0d00eb;
    public static final int choose_photo=0x7f0d00ec;
    public static final int choose_staff=0x7f0d00ed;
    public static final int choose_time=0x7f0d00ee;
    public static final int choose_time_year_tip=0x7f0d00f0;
    public static final int choose_week=0x7f0d00f1;
    public static final int ci=0x7f0d00f2;
    public static final int clear_condition=0x7f0d00f3;
    public static final int clear_history_record=0x7f0d00f4;
    public static final int clear_list=0x7f0d00f5;
    public static final int clear_list_dialog_msg=0x7f0d00f6;
    public static final int click_enter=0x7f0d00f7;
    public static final int click_look=0x7f0d00f8;
    public static final int close=0x7f0d01e4;
    public static final int collapse=0x7f0d01e5;
    public static final int comment=0x7f0d01e6;
    public static final int comment_find_more=0x7f0d01e7;
    public static final int comment_input_hint=0x7f0d01e8;
    public static final int comment_message=0x7f0d01e9;
    public static final int comment_newest_comment=0x7f0d01ea;
    public static final int comment_newest_reply=0x7f0d01eb;
    public static final int comment_no_result=0x7f0d01ec;
    public static final int comment_no_result_task=0x7f0d01ed;
    public static final int comment_reply_num=0x7f0d01ee;
    public static final int common=0x7f0d01ef;
    public static final int common_phone_cellphone=0x7f0d01ff;
    public static final int common_sendmessage_cellphone=0x7f0d0200;
    public static final int common_submit_dialog_no_location=0x7f0d0203;
    public static final int company=0x7f0d0204;
    public static final int company_org=0x7f0d0205;
    public static final int complete=0x7f0d0206;
    public static final int completed=0x7f0d0207;
    public static final int connecting=0x7f0d0208;
    public static final int contact=0x7f0d0209;
    public static final int copy=0x7f0d020a;
    public static final int copy_success=0x7f0d020b;
    public static final int copymessage=0x7f0d020c;
    public static final int current_month=0x7f0d020d;
    public static final int custom=0x7f0d020e;
    public static final int custom_date=0x7f0d020f;
    public static final int customer=0x7f0d0210;
    public static final int date=0x7f0d026e;
    public static final int date_picker_decrement_day_button=0x7f0d026f;
    public static final int date_picker_decrement_month_button=0x7f0d0270;
    public static final int date_picker_decrement_year_button=0x7f0d0271;
    public static final int date_picker_dialog_title=0x7f0d0272;
    public static final int date_picker_increment_day_button=0x7f0d0273;
    public static final int date_picker_increment_month_button=0x7f0d0274;
    public static final int date_picker_increment_year_button=0x7f0d0275;
    public static final int dateformat_md=0x7f0d0276;
    public static final int dateformat_mdhm=0x7f0d0277;
    public static final int dateformat_ymd=0x7f0d0278;
    public static final int day=0x7f0d0279;
    public static final int de=0x7f0d027a;
    public static final int default_describle=0x7f0d027b;
    public static final int delete=0x7f0d027d;
    public static final int delete_friend=0x7f0d027e;
    public static final int delete_group=0x7f0d027f;
    public static final int delete_record=0x7f0d0280;
    public static final int delete_voice=0x7f0d0281;
    public static final int deletemessage=0x7f0d0282;
    public static final int detail=0x7f0d0283;
    public static final int detail_info=0x7f0d0284;
    public static final int df_md=0x7f0d0285;
    public static final int df_w=0x7f0d0286;
    public static final int df_ym=0x7f0d0287;
    public static final int df_ymd=0x7f0d0288;
    public static final int df_ymdhm=0x7f0d0289;
    public static final int df_yw=0x7f0d028a;
    public static final int dialog_add_prompt=0x7f0d028b;
    public static final int dialog_cancel_fill_msg=0x7f0d028c;
    public static final int dialog_cancel_modify_msg=0x7f0d028d;
    public static final int dialog_clear_history_record=0x7f0d028f;
    public static final int dialog_delete_msg=0x7f0d0290;
    public static final int dialog_delete_offline=0x7f0d0291;
    public static final int dialog_delete_photo_msg=0x7f0d0292;
    public static final int dialog_delete_remark_msg=0x7f0d0293;
    public static final int dialog_delete_report_msg=0x7f0d0294;
    public static final int dialog_fun_expire_content=0x7f0d0296;
    public static final int dialog_fun_expire_title=0x7f0d0297;
    public static final int dialog_gps_msg=0x7f0d0298;
    public static final int dialog_gps_title=0x7f0d0299;
    public static final int dialog_modify_prompt=0x7f0d029a;
    public static final int dialog_msg_forward=0x7f0d029b;
    public static final int dialog_msg_resend=0x7f0d029c;
    public static final int dialogmessage_login_failure=0x7f0d02a4;
    public static final int dialogmessage_logout=0x7f0d02a5;
    public static final int dialogmessage_pwd_error=0x7f0d02a6;
    public static final int dianping=0x7f0d02a7;
    public static final int dianping_look_num=0x7f0d02a8;
    public static final int dianping_no_result=0x7f0d02a9;
    public static final int dianping_publish=0x7f0d02aa;
    public static final int disconnect=0x7f0d02ab;
    public static final int distance=0x7f0d02ac;
    public static final int distribution=0x7f0d02ad;
    public static final int draft=0x7f0d02ae;
    public static final int draft_all_upload=0x7f0d02af;
    public static final int draft_all_upload_data_tip_msg=0x7f0d02b0;
    public static final int draft_all_upload_dialog_msg=0x7f0d02b1;
    public static final int draft_dialog_delete=0x7f0d02b2;
    public static final int draft_edit=0x7f0d02b3;
    public static final int draft_empty=0x7f0d02b4;
    public static final int draft_save=0x7f0d02b5;
    public static final int draft_save_success=0x7f0d02b6;
    public static final int draft_upload_fail=0x7f0d02b7;
    public static final int draft_upload_fun_success=0x7f0d02b8;
    public static final int draft_upload_progress=0x7f0d02b9;
    public static final int draft_upload_success=0x7f0d02ba;
    public static final int draft_uploading=0x7f0d02bb;
    public static final int dump_upfile_error=0x7f0d02bc;
    public static final int dump_upgrade_dialog_content=0x7f0d02bd;
    public static final int dump_upgrade_dialog_title=0x7f0d02be;
    public static final int edit=0x7f0d02bf;
    public static final int email=0x7f0d02c0;
    public static final int employee=0x7f0d02c1;
    public static final int encode=0x7f0d02c2;
    public static final int end_time=0x7f0d02c3;
    public static final int error=0x7f0d02c4;
    public static final int error_explain=0x7f0d02c5;
    public static final int excutor=0x7f0d02c6;
    public static final int experience_account_tip=0x7f0d02c7;
    public static final int experience_center=0x7f0d02c8;
    public static final int experience_code_send=0x7f0d02c9;
    public static final int experience_exit=0x7f0d02ca;
    public static final int experience_exit_dialog_msg=0x7f0d02cb;
    public static final int experience_get_verify_code=0x7f0d02cc;
    public static final int experience_input_verify_code=0x7f0d02cd;
    public static final int experience_inputphone=0x7f0d02ce;
    public static final int experience_locus_tip=0x7f0d02cf;
    public static final int experience_phone_error=0x7f0d02d0;
    public static final int experience_reget=0x7f0d02d1;
    public static final int experience_start=0x7f0d02d2;
    public static final int experience_switch=0x7f0d02d3;
    public static final int experience_switch_dialog_msg=0x7f0d02d4;
    public static final int experience_time_out=0x7f0d02d5;
    public static final int experience_tip2=0x7f0d02d6;
    public static final int experience_tip_ok=0x7f0d02d7;
    public static final int experience_toast_code=0x7f0d02d8;
    public static final int experience_toast_inputphone=0x7f0d02d9;
    public static final int explain=0x7f0d02da;
    public static final int fax=0x7f0d031e;
    public static final int fen=0x7f0d031f;
    public static final int fence_warning=0x7f0d0320;
    public static final int fence_warning_detail_no_result=0x7f0d0321;
    public static final int fence_warning_detail_offduty_num=0x7f0d0322;
    public static final int fenzhong=0x7f0d0323;
    public static final int file=0x7f0d0324;
    public static final int file_size=0x7f0d0325;
    public static final int fill=0x7f0d0326;
    public static final int filter=0x7f0d0327;
    public static final int find=0x7f0d0328;
    public static final int find_choose_item=0x7f0d0329;
    public static final int find_choosed=0x7f0d032a;
    public static final int find_settings=0x7f0d032c;
    public static final int find_summary_people_show=0x7f0d032d;
    public static final int find_tip=0x7f0d032e;
    public static final int finish=0x7f0d032f;
    public static final int foceground_notification=0x7f0d0331;
    public static final int folder=0x7f0d0332;
    public static final int forward_choose_from_adb=0x7f0d0333;
    public static final int forward_multi_choose_dialog_msg=0x7f0d0334;
    public static final int forwardmessage=0x7f0d0335;
    public static final int friend_verify_msg=0x7f0d0337;
    public static final int friend_verify_notice=0x7f0d0338;
    public static final int friendask_added=0x7f0d0339;
    public static final int friendask_apply_add_friend=0x7f0d033a;
    public static final int friendask_nothandled=0x7f0d033b;
    public static final int friends=0x7f0d033c;
    public static final int fun_track=0x7f0d0362;
    public static final int function_daquan=0x7f0d0365;
    public static final int ge=0x7f0d0366;
    public static final int get_auth_fail=0x7f0d0367;
    public static final int go_off_work=0x7f0d0368;
    public static final int go_on_work=0x7f0d0369;
    public static final int group_member=0x7f0d03a5;
    public static final int group_prompt_added_group=0x7f0d03a6;
    public static final int group_prompt_changed_group_name=0x7f0d03a7;
    public static final int group_prompt_had=0x7f0d03a8;
    public static final int group_prompt_invite_you=0x7f0d03a9;
    public static final int group_prompt_quited_group=0x7f0d03aa;
    public static final int group_prompt_removed_group=0x7f0d03ab;
    public static final int group_prompt_removed_member=0x7f0d03ac;
    public static final int group_prompt_you_been_removed=0x7f0d03ad;
    public static final int group_prompt_you_changed_group_name=0x7f0d03ae;
    public static final int group_prompt_you_had=0x7f0d03af;
    public static final int group_prompt_you_invite=0x7f0d03b0;
    public static final int groups=0x7f0d03b1;
    public static final int has_push_message=0x7f0d03b2;
    public static final int high_definition=0x7f0d03b3;
    public static final int his_leader=0x7f0d03b4;
    public static final int history_guiji=0x7f0d03b5;
    public static final int history_guiji_empty=0x7f0d03b6;
    public static final int history_guiji_incomplete=0x7f0d03b7;
    public static final int history_guiji_no_daka=0x7f0d03b8;
    public static final int history_guiji_no_result=0x7f0d03b9;
    public static final int history_guiji_not_agree=0x7f0d03ba;
    public static final int history_guiji_not_set=0x7f0d03bb;
    public static final int hms_abort=0x7f0d03bc;
    public static final int hms_abort_message=0x7f0d03bd;
    public static final int hms_bindfaildlg_message=0x7f0d03be;
    public static final int hms_bindfaildlg_title=0x7f0d03bf;
    public static final int hms_cancel=0x7f0d03c0;
    public static final int hms_check_failure=0x7f0d03c1;
    public static final int hms_checking=0x7f0d03c2;
    public static final int hms_confirm=0x7f0d03c3;
    public static final int hms_download_failure=0x7f0d03c4;
    public static final int hms_download_no_space=0x7f0d03c5;
    public static final int hms_download_retry=0x7f0d03c6;
    public static final int hms_downloading_loading=0x7f0d03c7;
    public static final int hms_install=0x7f0d03c8;
    public static final int hms_install_message=0x7f0d03c9;
    public static final int hms_is_spoof=0x7f0d03ca;
    public static final int hms_push_channel=0x7f0d03cb;
    public static final int hms_push_google=0x7f0d03cc;
    public static final int hms_push_vmall=0x7f0d03cd;
    public static final int hms_retry=0x7f0d03ce;
    public static final int hms_spoof_hints=0x7f0d03cf;
    public static final int hms_update=0x7f0d03d0;
    public static final int hms_update_continue=0x7f0d03d1;
    public static final int hms_update_message=0x7f0d03d2;
    public static final int hms_update_message_new=0x7f0d03d3;
    public static final int hms_update_nettype=0x7f0d03d4;
    public static final int hms_update_title=0x7f0d03d5;
    public static final int home_common_auto_start_guide=0x7f0d03d6;
    public static final int home_common_dialog_agree_msg=0x7f0d03d7;
    public static final int home_common_dialog_agree_title=0x7f0d03d8;
    public static final int home_common_gps=0x7f0d03d9;
    public static final int home_common_guiji=0x7f0d03da;
    public static final int home_common_miui=0x7f0d03db;
    public static final int home_common_miui_dialog_content=0x7f0d03dc;
    public static final int home_common_miui_dialog_title=0x7f0d03dd;
    public static final int home_common_miui_security=0x7f0d03de;
    public static final int home_common_my_workbench=0x7f0d03df;
    public static final int home_common_no_workbench=0x7f0d03e0;
    public static final int home_common_security_list=0x7f0d03e1;
    public static final int home_common_security_no_tip=0x7f0d03e2;
    public static final int home_common_security_tip=0x7f0d03e3;
    public static final int home_common_set_workbench=0x7f0d03e4;
    public static final int hour=0x7f0d03e5;
    public static final int hour_shi=0x7f0d03e6;
    public static final int importance=0x7f0d03e7;
    public static final int info_item_hint=0x7f0d03e8;
    public static final int info_item_locating=0x7f0d03e9;
    public static final int input_content=0x7f0d03ea;
    public static final int input_text_content=0x7f0d03eb;
    public static final int internal_addressbooks=0x7f0d03ec;
    public static final int internal_communication=0x7f0d03ed;
    public static final int invite=0x7f0d03ee;
    public static final int is_make_up=0x7f0d03ef;
    public static final int is_tune_off_day=0x7f0d03f1;
    public static final int jg_channel_name_p_default=0x7f0d03f3;
    public static final int jg_channel_name_p_high=0x7f0d03f4;
    public static final int jg_channel_name_p_low=0x7f0d03f5;
    public static final int jg_channel_name_p_min=0x7f0d03f6;
    public static final int jin=0x7f0d03f7;
    public static final int kilometer=0x7f0d03f8;
    public static final int last_month=0x7f0d03fa;
    public static final int last_week=0x7f0d03fb;
    public static final int latest_comments=0x7f0d03fc;
    public static final int launch_groupchat=0x7f0d03fd;
    public static final int launch_groupchat_choose_from_org=0x7f0d03fe;
    public static final int leader_list=0x7f0d03ff;
    public static final int leave=0x7f0d0400;
    public static final int level=0x7f0d0401;
    public static final int limit_cellphone_count=0x7f0d0402;
    public static final int load_fail=0x7f0d0403;
    public static final int loading=0x7f0d0404;
    public static final int locating=0x7f0d0405;
    public static final int location=0x7f0d0406;
    public static final int location_city=0x7f0d0407;
    public static final int location_district=0x7f0d0408;
    public static final int location_door_number=0x7f0d0409;
    public static final int location_get_fail=0x7f0d040a;
    public static final int location_mock_dialog_msg=0x7f0d040b;
    public static final int location_mock_dialog_reboot_msg=0x7f0d040c;
    public static final int location_mock_dialog_title=0x7f0d040d;
    public static final int location_mock_dialog_uninstall_msg=0x7f0d040e;
    public static final int location_mock_go_setup=0x7f0d040f;
    public static final int location_msg_title=0x7f0d0410;
    public static final int location_province=0x7f0d0411;
    public static final int locus_business_dialog_title=0x7f0d0412;
    public static final int locus_business_point=0x7f0d0413;
    public static final int locus_can_not_get_ta_location=0x7f0d0414;
    public static final int locus_can_not_get_ta_location_by_no_locate=0x7f0d0415;
    public static final int locus_can_not_get_ta_location_by_ta_fail=0x7f0d0416;
    public static final int locus_can_not_get_ta_location_by_ta_not_exist=0x7f0d0417;
    public static final int locus_can_not_get_ta_location_newly=0x7f0d0418;
    public static final int locus_change_phone=0x7f0d0419;
    public static final int locus_common_operation=0x7f0d041a;
    public static final int locus_display_points=0x7f0d041b;
    public static final int locus_empty=0x7f0d041c;
    public static final int locus_end_point=0x7f0d041d;
    public static final int locus_find_by_abnormal=0x7f0d041e;
    public static final int locus_from_jizhan=0x7f0d041f;
    public static final int locus_from_wifi=0x7f0d0420;
    public static final int locus_get_ta_location_fail=0x7f0d0421;
    public static final int locus_get_ta_location_timeout=0x7f0d0422;
    public static final int locus_has_not_upload=0x7f0d0423;
    public static final int locus_hidden_points=0x7f0d0424;
		public static final int
	    sex=2131560284,
	    sham_location=2131560285,
	    shang=2131560286,
	    share=2131560287,
	    shoot_video=2131560288,
	    start=2131560331,
	    start_copyright=2131560332,
	    start_time=2131560333,
	    statistics=2131560334,
	    status=2131560335,
	    status_bar_notification_info_overflow=2131560336,
	    statusbar_multi_contact_notify=2131560339,
	    statusbar_multidiscussionnotify=2131560340,
	    statusbar_multigroupnotify=2131560341,
	    statusbar_single_contact_multimsg_notify=2131560342,
	    statusbar_single_contact_text_notify=2131560343,
	    statusbar_single_contact_voice_notify=2131560344,
	    stay=2131560345,
	    sub_staff=2131560379,
	    submit=2131560380,
	    submit_people=2131560381,
	    success=2131560382,
	    suggestion_feedback=2131560383,
	    sumbit_success=2131560384,
	    sure=2131560387,
	    tagging=2131560389,
	    templet=2131560429,
	    templet_choose=2131560430,
	    templet_no_dialog_msg=2131560431,
	    templet_select=2131560432,
	    text_wifi_tips=2131560443,
	    the_day_before_yesterday=2131560444,
	    this_month=2131560445,
	    this_quarter=2131560446,
	    this_week=2131560447,
	    tiao=2131560449,
	    time=2131560450,
	    time_length=2131560451,
	    time_picker_decrement_hour_button=2131560452,
	    time_picker_decrement_minute_button=2131560453,
	    time_picker_decrement_set_am_button=2131560454,
	    time_picker_dialog_title=2131560455,
	    time_picker_increment_hour_button=2131560456,
	    time_picker_increment_minute_button=2131560457,
	    time_picker_increment_set_pm_button=2131560458,
	    time_picker_separator=2131560459,
	    tip_img_describe=2131560460,
	    tip_ok=2131560461,
	    to_today=2131560462,
	    toast_add_adb_success=2131560463,
	    toast_add_group_chat_member_fail=2131560464,
	    toast_add_success=2131560465,
	    toast_audio_record_permission_forbid=2131560466,
	    toast_camera_photo_error=2131560467,
	    toast_cannot_add_friend=2131560468,
	    toast_cannot_choose_reportuser=2131560469,
	    toast_cannot_choose_self=2131560470,
	    toast_cannot_create_file_on_sdcard=2131560471,
	    toast_cannot_create_file_on_sdcard_reboot=2131560472,
	    toast_cannot_open_file=2131560473,
	    toast_cannot_send_emoji=2131560474,
	    toast_cannot_send_photo=2131560475,
	    toast_choose_pic_max_count=2131560476,
	    toast_content_can_not_empty=2131560477,
	    toast_create_group_chat_fail=2131560478,
	    toast_delete_adb_success=2131560479,
	    toast_delete_friend_fail=2131560480,
	    toast_delete_group_fail_by_permission=2131560481,
	    toast_delete_success=2131560482,
	    toast_disconnect=2131560483,
	    toast_fill_success=2131560484,
	    toast_function_added=2131560485,
	    toast_joinroom_fail_by_max=2131560486,
	    toast_locate_fail=2131560487,
	    toast_look_largeimage_fail=2131560488,
	    toast_modify_success=2131560489,
	    toast_no_browser=2131560490,
	    toast_no_camera=2131560491,
	    toast_no_look_auth=2131560492,
	    toast_no_look_histrory_auth=2131560493,
	    toast_open_camera_fail=2131560494,
	    toast_out_of_memory=2131560495,
	    toast_pass_verify_fail=2131560496,
	    toast_pic_is_downloading=2131560497,
	    toast_please_fill_full=2131560498,
	    toast_pull_to_refresh_fail=2131560499,
	    toast_send_verify_fail=2131560500,
	    toast_server_error=2131560501,
	    toast_upload_file_bitmap_error=2131560502,
	    toast_upload_file_fail=2131560503,
	    today=2131560504,
	    tools_check_again=2131560505,
	    tools_check_auto_start_permission=2131560506,
	    tools_check_auto_start_tips=2131560507,
	    tools_check_background_dialog_permission=2131560508,
	    tools_check_background_dialog_permission_tips=2131560509,
	    tools_check_bluetooth_permission=2131560510,
	    tools_check_bluetooth_permission_imei=2131560511,
	    tools_check_bluetooth_permission_imsi=2131560512,
	    tools_check_bluetooth_permission_phone_state=2131560513,
	    tools_check_bluetooth_permission_phone_state_tips=2131560514,
	    tools_check_bluetooth_permission_tips=2131560515,
	    tools_check_camera_permission=2131560516,
	    tools_check_camera_permission_tips=2131560517,
	    tools_check_complete=2131560518,
	    tools_check_config=2131560519,
	    tools_check_connect_error=2131560520,
	    tools_check_connect_success=2131560521,
	    tools_check_dialog_permission=2131560522,
	    tools_check_dialog_permission_tips=2131560523,
	    tools_check_gps_permission=2131560524,
	    tools_check_gps_permission_tips=2131560525,
	    tools_check_location_permission=2131560526,
	    tools_check_location_permission_tips=2131560527,
	    tools_check_lock_permission=2131560528,
	    tools_check_lock_permission_tips=2131560529,
	    tools_check_network=2131560530,
	    tools_check_network_=2131560531,
	    tools_check_network_api=2131560532,
	    tools_check_network_exception=2131560533,
	    tools_check_network_xunzhi=2131560534,
	    tools_check_now=2131560535,
	    tools_check_question=2131560536,
	    tools_check_record_permission=2131560537,
	    tools_check_record_permission_tips=2131560538,
	    tools_check_save_power_permission=2131560539,
	    tools_check_save_power_permission_tips=2131560540,
	    tools_check_storage_permission=2131560541,
	    tools_check_storage_permission_tips=2131560542,
	    tools_check_tip_one=2131560543,
	    tools_check_tip_one_=2131560544,
	    tools_check_tip_two=2131560545,
	    tools_checking=2131560546,
	    tools_format_check_error=2131560547,
	    tools_format_check_error_=2131560548,
	    tools_format_check_tip=2131560549,
	    tools_format_network_connect_fail_tips=2131560550,
	    tools_login_abnormal=2131560551,
	    tools_login_abnormal_tips=2131560552,
	    tools_need_some_permission=2131560553,
	    tools_network_connect_fail=2131560554,
	    tools_network_connect_success=2131560555,
	    tools_permission_has_been_set=2131560556,
	    tools_request_fail=2131560557,
	    tools_request_ok=2131560558,
	    tools_requesting=2131560559,
	    top=2131560560,
	    total=2131560561,
	    total_gong=2131560562,
	    total_result=2131560563,
	    traffic_im=2131560564,
	    traffic_java=2131560565,
	    traffic_web=2131560566,
	    traffic_web_tip=2131560567,
	    tutorial_mobile_tab_title=2131560581,
	    tutorial_no_result=2131560582,
	    tutorial_request_btn=2131560583,
	    tutorial_software_tab_title=2131560584,
	    tutorial_software_tips=2131560585,
	    type=2131560586,
	    uncomplete=2131560588,
	    unknow=2131560589,
	    up_photo=2131560592,
	    update_background=2131560593,
	    update_content=2131560594,
	    update_download=2131560595,
	    update_install_ready_title=2131560596,
	    update_last_version=2131560597,
	    update_next_time=2131560598,
	    update_not_need=2131560599,
	    update_now_install=2131560600,
	    update_progress=2131560601,
	    update_retry_content=2131560602,
	    upload=2131560605,
	    upsdk_app_download_info_new=2131560606,
	    upsdk_app_download_installing=2131560607,
	    upsdk_app_size=2131560608,
	    upsdk_app_version=2131560609,
	    upsdk_appstore_install=2131560610,
	    upsdk_cancel=2131560611,
	    upsdk_checking_update_prompt=2131560612,
	    upsdk_choice_update=2131560613,
	    upsdk_detail=2131560614,
	    upsdk_getting_message_fail_prompt_toast=2131560615,
	    upsdk_mobile_dld_warn=2131560616,
	    upsdk_no_available_network_prompt_toast=2131560617,
	    upsdk_ota_app_name=2131560618,
	    upsdk_ota_cancel=2131560619,
	    upsdk_ota_force_cancel_new=2131560620,
	    upsdk_ota_notify_updatebtn=2131560621,
	    upsdk_ota_title=2131560622,
	    upsdk_storage_utils=2131560623,
	    upsdk_store_url=2131560624,
	    upsdk_third_app_dl_cancel_download_prompt_ex=2131560625,
	    upsdk_third_app_dl_install_failed=2131560626,
	    upsdk_third_app_dl_sure_cancel_download=2131560627,
	    upsdk_update_check_no_new_version=2131560628,
	    use_multi_dex=2131560629,
	    use_pic=2131560630,
	    user_detail=2131560631,
	    user_detail_add_adb=2131560632,
	    user_detail_send_msg=2131560633,
	    user_directly_leader_title=2131560634,
	    user_info_account=2131560635,
	    user_info_avatar=2131560636,
	    user_info_change_pass=2131560637,
	    user_info_dept=2131560638,
	    user_info_duties=2131560639,
	    user_info_extra_info=2131560640,
	    user_info_name=2131560641,
	    user_info_sex=2131560642,
	    user_info_tel=2131560643,
	    user_setup_now=2131560644,
	    user_setup_people=2131560645,
	    user_switch_tip=2131560646,
	    username=2131560647,
	    var_arrival=2131560648,
	    var_arrival_sign=2131560649,
	    var_arrival_store=2131560650,
	    var_client=2131560654,
	    var_comments=2131560655,
	    var_daka=2131560656,
	    var_date_goods=2131560657,
	    var_depart=2131560658,
	    var_employee=2131560659,
	    var_goods=2131560664,
	    var_jingying=2131560668,
	    var_jinhuo=2131560669,
	    var_kaoqin=2131560670,
	    var_leave_sign=2131560671,
	    var_leave_store=2131560672,
	    var_order=2131560674,
	    var_order_goods=2131560675,
	    var_production_date=2131560677,
	    var_region=2131560679,
	    var_return=2131560680,
	    var_sale=2131560681,
	    var_shangban=2131560682,
	    var_storage=2131560685,
	    var_visit=2131560687,
	    var_xiaban=2131560688,
	    var_xundian=2131560689,
	    video=2131560690,
	    view_collapse=2131560691,
	    view_collapse_all=2131560692,
	    view_expand_all=2131560693,
	    viewpicture_title=2131560694,
//voice
	    voice=2131560756,
	    voice_click_play=2131560757,
	    voice_click_stop=2131560758,
	    voice_init_fail=2131560759,
	    voice_input=2131560760,
	    voice_network_error=2131560761,
	    voice_network_press_tip=2131560762,
	    voice_please_speek=2131560763,
	    voice_press_record_content=2131560764,
	    voice_press_talk=2131560765,
	    voice_recoging=2131560766,
	    voice_recording=2131560767,
	    voice_release_stop=2131560768,
	    voice_restart_dialog_msg=2131560769,
	    voice_restart_record=2131560770,
	    voice_speek_finish=2131560771,
	    voice_start_fail=2131560772,
	    waiqing_core_no_locus_tips=2131560773,
	    waiqing_core_set_group_user_success_tips=2131560774,
	    water_no_location=2131560775,
	    web_exit_full_screen=2131560776,
	    web_fail=2131560777,
	    web_goForward_disallowed=2131560778,
	    web_goback_disallowed=2131560779,
	    weekindex=2131560781,
	    weixin=2131560790,
	    window_permission_denied=2131560791,
	    wo=2131560792,
	    wode=2131560793,
	    workbench_add_empty_tip=2131560807,
	    workbench_added=2131560808,
	    workbench_all_function=2131560809,
	    workbench_sort_tip=2131560810,
	    write=2131560826,
	    xiaoliang=2131560827,
	    xiashude=2131560828,
	    year=2131560829,
	    yes=2131560830,
	    yesterday=2131560831,
	    you=2131560832,
	    yuan=2131560833,
	    zai=2131560834,
	    zhang=2131560835,
	    zhihou=2131560836,
	    zhiqian=2131560837                    
	    ;
	    
	    private string(){}    
	    
//info	    
	    public static final int 
	    
	    notice_dynamic=2131559721,
	    notice_dynamic_detail=2131559722,
	    notice_dynamic_no_result=2131559723,
//push
	    notify_dynamic_push=2131559725, 
	    notify_dynamic_share_field=2131559727    		
	    
	    ;

	}
	
	public static final class styleable {
		private styleable() { }  // prevent instantiation

    	public final static int[] AbsHListView = {
                16843003, 16843004, 16843006, 16843009,
                16843051, 16843313, 2130903222, 2130903223
        };
    	public final static int AbsHListView_android_listSelector = 0;
    	public final static int AbsHListView_android_drawSelectorOnTop = 1;
    	public final static int AbsHListView_android_scrollingCache = 2;
    	public final static int AbsHListView_android_cacheColorHint = 3;
    	public final static int AbsHListView_android_choiceMode = 4;
    	public final static int AbsHListView_android_smoothScrollbar = 5;
    	public final static int AbsHListView_hlv_stackFromRight = 6;
    	public final static int AbsHListView_hlv_transcriptMode = 7;
    	public final static int[] AutofitTextView = {
            2130903263, 2130903291, 2130903354
    	};
    	public final static int AutofitTextView_minTextSize = 0;
    	public final static int AutofitTextView_precision = 1;
    	public final static int AutofitTextView_sizeToFit = 2;
    	public final static int[] BottomTab = {
            2130903100
    	};
    	public final static int BottomTab_bottomTabBg = 0;
    	public final static int[] CalendarView = { 
    		2130903114, 2130903115, 2130903116, 2130903142, 
    		2130903143, 2130903144, 2130903145, 2130903147, 
    		2130903148, 2130903149, 2130903150, 2130903151, 
    		2130903152, 2130903153, 2130903154, 2130903155, 
    		2130903156, 2130903157, 2130903158, 2130903159, 
    		2130903160, 2130903162, 2130903255, 2130903257, 
    		2130903258, 2130903259, 2130903260, 2130903261, 
    		2130903264, 2130903265, 2130903266, 2130903267, 
    		2130903269, 2130903270, 2130903271, 2130903272, 
    		2130903280, 2130903281, 2130903324, 2130903325, 
    		2130903326, 2130903327, 2130903328, 2130903336, 
    		2130903339, 2130903340, 2130903341, 2130903413, 
    		2130903414, 2130903415, 2130903416, 2130903417, 
    		2130903418, 2130903419, 2130903420, 2130903421, 
    		2130903422, 2130903433, 2130903434, 2130903435, 
    		2130903436, 2130903437, 2130903438, 2130903439, 
    		2130903440, 2130903441, 2130903442, 2130903443, 
    		2130903444, 2130903445, 2130903446, 2130903447, 
    		2130903448, 2130903449
    	};
    	public final static int CalendarView_calendar_height = 0;
    	public final static int CalendarView_calendar_match_parent = 1;
    	public final static int CalendarView_calendar_padding = 2;
    	public final static int CalendarView_current_day_lunar_text_color = 3;
    	public final static int CalendarView_current_day_text_color = 4;
    	public final static int CalendarView_current_month_lunar_text_color = 5;
    	public final static int CalendarView_current_month_text_color = 6;
    	public final static int CalendarView_cv_dateTextAppearance = 7;
    	public final static int CalendarView_cv_dividerHorizontal = 8;
    	public final static int CalendarView_cv_firstDayOfWeek = 9;
    	public final static int CalendarView_cv_focusedMonthDateColor = 10;
    	public final static int CalendarView_cv_maxDate = 11;
    	public final static int CalendarView_cv_minDate = 12;
    	public final static int CalendarView_cv_selectedDateVerticalBar = 13;
    	public final static int CalendarView_cv_selectedWeekBackgroundColor = 14;
    	public final static int CalendarView_cv_showWeekNumber = 15;
    	public final static int CalendarView_cv_shownWeekCount = 16;
    	public final static int CalendarView_cv_unfocusedMonthDateColor = 17;
    	public final static int CalendarView_cv_weekDayTextAppearance = 18;
    	public final static int CalendarView_cv_weekNumberColor = 19;
    	public final static int CalendarView_cv_weekSeparatorLineColor = 20;
    	public final static int CalendarView_day_text_size = 21;
    	public final static int CalendarView_lunar_text_size = 22;
    	public final static int CalendarView_max_multi_select_size = 23;
    	public final static int CalendarView_max_select_range = 24;
    	public final static int CalendarView_max_year = 25;
    	public final static int CalendarView_max_year_day = 26;
    	public final static int CalendarView_max_year_month = 27;
    	public final static int CalendarView_min_select_range = 28;
    	public final static int CalendarView_min_year = 29;
    	public final static int CalendarView_min_year_day = 30;
    	public final static int CalendarView_min_year_month = 31;
    	public final static int CalendarView_month_view = 32;
    	public final static int CalendarView_month_view_auto_select_day = 33;
    	public final static int CalendarView_month_view_scrollable = 34;
    	public final static int CalendarView_month_view_show_mode = 35;
    	public final static int CalendarView_other_month_lunar_text_color = 36;
    	public final static int CalendarView_other_month_text_color = 37;
    	public final static int CalendarView_scheme_lunar_text_color = 38;
    	public final static int CalendarView_scheme_month_text_color = 39;
    	public final static int CalendarView_scheme_text = 40;
    	public final static int CalendarView_scheme_text_color = 41;
    	public final static int CalendarView_scheme_theme_color = 42;
    	public final static int CalendarView_select_mode = 43;
    	public final static int CalendarView_selected_lunar_text_color = 44;
    	public final static int CalendarView_selected_text_color = 45;
    	public final static int CalendarView_selected_theme_color = 46;
    	public final static int CalendarView_week_background = 47;
    	public final static int CalendarView_week_bar_height = 48;
    	public final static int CalendarView_week_bar_view = 49;
    	public final static int CalendarView_week_line_background = 50;
    	public final static int CalendarView_week_line_margin = 51;
    	public final static int CalendarView_week_start_with = 52;
    	public final static int CalendarView_week_text_color = 53;
    	public final static int CalendarView_week_text_size = 54;
    	public final static int CalendarView_week_view = 55;
    	public final static int CalendarView_week_view_scrollable = 56;
    	public final static int CalendarView_year_view = 57;
    	public final static int CalendarView_year_view_background = 58;
    	public final static int CalendarView_year_view_current_day_text_color = 59;
    	public final static int CalendarView_year_view_day_text_color = 60;
    	public final static int CalendarView_year_view_day_text_size = 61;
    	public final static int CalendarView_year_view_month_height = 62;
    	public final static int CalendarView_year_view_month_margin_bottom = 63;
    	public final static int CalendarView_year_view_month_margin_top = 64;
    	public final static int CalendarView_year_view_month_text_color = 65;
    	public final static int CalendarView_year_view_month_text_size = 66;
    	public final static int CalendarView_year_view_padding = 67;
    	public final static int CalendarView_year_view_scheme_color = 68;
    	public final static int CalendarView_year_view_scrollable = 69;
    	public final static int CalendarView_year_view_select_text_color = 70;
    	public final static int CalendarView_year_view_week_height = 71;
    	public final static int CalendarView_year_view_week_text_color = 72;
    	public final static int CalendarView_year_view_week_text_size = 73;
    	public final static int[] CalendarMonthWeekView = {
            2130903172, 2130903173, 2130903210, 2130903277, 
            2130903278, 2130903334, 2130903335, 2130903402
    	};
    	public final static int CalendarMonthWeekView_dotBg = 0;
    	public final static int CalendarMonthWeekView_dotSelectBg = 1;
    	public final static int CalendarMonthWeekView_headTextColor = 2;
    	public final static int CalendarMonthWeekView_normalTextColor = 3;
    	public final static int CalendarMonthWeekView_notInMonthColor = 4;
    	public final static int CalendarMonthWeekView_selectBg = 5;
    	public final static int CalendarMonthWeekView_selectTextColor = 6;
    	public final static int CalendarMonthWeekView_todayBg = 7;
    	public final static int[] DatePicker = {
            2130903174, 2130903175, 2130903176, 2130903177, 
            2130903178, 2130903179, 2130903180
    	};
    	public final static int DatePicker_dp_calendarViewShown = 0;
    	public final static int DatePicker_dp_endYear = 1;
    	public final static int DatePicker_dp_internalLayout = 2;
    	public final static int DatePicker_dp_maxDate = 3;
    	public final static int DatePicker_dp_minDate = 4;
    	public final static int DatePicker_dp_spinnersShown = 5;
    	public final static int DatePicker_dp_startYear = 6;
    	
    	public final static int[] ExpandableLayout = {
    		2130903191, 2130903192, 2130903193
    	};
    	public final static int ExpandableLayout_el_contentLayout = 0;
    	public final static int ExpandableLayout_el_duration = 1;
    	public final static int ExpandableLayout_el_headerLayout = 2;
    	
    	public final static int[] FontFamilyFont = {
    		2130903198, 2130903205, 2130903206
    	};
    	public final static int FontFamilyFont_font = 0;
    	public final static int FontFamilyFont_fontStyle = 1;
    	public final static int FontFamilyFont_fontWeight = 2;
    	
    	public final static int[] FontFamily = {
    		2130903199, 2130903200, 2130903201, 2130903202,
    		2130903203, 2130903204
    	};
    	public final static int FontFamily_fontProviderAuthority = 0;
    	public final static int FontFamily_fontProviderCerts = 1;
    	public final static int FontFamily_fontProviderFetchStrategy = 2;
    	public final static int FontFamily_fontProviderFetchTimeout = 3;
    	public final static int FontFamily_fontProviderPackage = 4;
    	public final static int FontFamily_fontProviderQuery = 5;
    	public final static int[] HListView = {
            16842930, 16843049, 2130903214, 2130903215,
            2130903216, 2130903219, 2130903220, 2130903221
    	};
    	public final static int HListView_android_entries = 0;
    	public final static int HListView_android_divider = 1;
    	public final static int HListView_hlv_dividerWidth = 2;
    	public final static int HListView_hlv_footerDividersEnabled = 3;
    	public final static int HListView_hlv_headerDividersEnabled = 4;
    	public final static int HListView_hlv_measureWithChild = 5;
    	public final static int HListView_hlv_overScrollFooter = 6;
    	public final static int HListView_hlv_overScrollHeader = 7;
    	public final static int[] NumberPicker = {
            2130903233, 2130903234, 2130903235, 2130903236,
            2130903237, 2130903342, 2130903343, 2130903344,
            2130903355, 2130903411
    	};
    	public final static int NumberPicker_internalLayout = 0;
    	public final static int NumberPicker_internalMaxHeight = 1;
    	public final static int NumberPicker_internalMaxWidth = 2;
    	public final static int NumberPicker_internalMinHeight = 3;
    	public final static int NumberPicker_internalMinWidth = 4;
    	public final static int NumberPicker_selectionDivider = 5;
    	public final static int NumberPicker_selectionDividerHeight = 6;
    	public final static int NumberPicker_selectionDividersDistance = 7;
    	public final static int NumberPicker_solidColor = 8;
    	public final static int NumberPicker_virtualButtonPressedDrawable = 9;
    	public final static int[] PullToRefresh = {
    		2130903295, 2130903296, 2130903297, 2130903298,
    		2130903299, 2130903300, 2130903301, 2130903302,
    		2130903303, 2130903304, 2130903305, 2130903306,
    		2130903307, 2130903308, 2130903309, 2130903310,
    		2130903311, 2130903312, 2130903313
    	};
    	public final static int PullToRefresh_ptrAdapterViewBackground = 0;
    	public final static int PullToRefresh_ptrAnimationStyle = 1;
    	public final static int PullToRefresh_ptrDrawable = 2;
    	public final static int PullToRefresh_ptrDrawableBottom = 3;
    	public final static int PullToRefresh_ptrDrawableEnd = 4;
    	public final static int PullToRefresh_ptrDrawableStart = 5;
    	public final static int PullToRefresh_ptrDrawableTop = 6;
    	public final static int PullToRefresh_ptrHeaderBackground = 7;
    	public final static int PullToRefresh_ptrHeaderSubTextColor = 8;
    	public final static int PullToRefresh_ptrHeaderTextAppearance = 9;
    	public final static int PullToRefresh_ptrHeaderTextColor = 10;
    	public final static int PullToRefresh_ptrListViewExtrasEnabled = 11;
    	public final static int PullToRefresh_ptrMode = 12;
    	public final static int PullToRefresh_ptrOverScroll = 13;
    	public final static int PullToRefresh_ptrRefreshableViewBackground = 14;
    	public final static int PullToRefresh_ptrRotateDrawableWhilePulling = 15;
    	public final static int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;
    	public final static int PullToRefresh_ptrShowIndicator = 17;
    	public final static int PullToRefresh_ptrSubHeaderTextAppearance = 18;
    	public final static int[] RoundAngleImageView =
    	{
    		2130903322, 2130903323
    	};
    	public final static int RoundAngleImageView_roundHeight = 0;
    	public final static int RoundAngleImageView_roundWidth = 1;
    	public final static int[] SlidingMenu =
    	{
    		2130903095, 2130903096, 2130903097, 2130903196, 2130903197,
    		2130903268, 2130903345, 2130903346, 2130903347, 2130903348,
    		2130903406, 2130903407, 2130903409, 2130903410
    	};
		public final static int SlidingMenu_behindOffset =0;
		public final static int SlidingMenu_behindScrollScale =1;
		public final static int SlidingMenu_behindWidth =2;
		public final static int SlidingMenu_fadeDegree =3;
		public final static int SlidingMenu_fadeEnabled =4;
		public final static int SlidingMenu_mode =5;
		public final static int SlidingMenu_selectorDrawable =6;
		public final static int SlidingMenu_selectorEnabled =7;
		public final static int SlidingMenu_shadowDrawable =8;
		public final static int SlidingMenu_shadowWidth =9;
		public final static int SlidingMenu_touchModeAbove =10;
		public final static int SlidingMenu_touchModeBehind =11;
		public final static int SlidingMenu_viewAbove =12;
		public final static int SlidingMenu_viewBehind =13;
		
    	public final static int[] SwipeLayout =
    	{
    		2130903099, 2130903121, 2130903181, 2130903242, 
    		2130903321, 2130903352, 2130903405 
    	};
    	public final static int SwipeLayout_bottomEdgeSwipeOffset = 0;
    	public final static int SwipeLayout_clickToClose = 1;
    	public final static int SwipeLayout_drag_edge = 2;
    	public final static int SwipeLayout_leftEdgeSwipeOffset = 3;
    	public final static int SwipeLayout_rightEdgeSwipeOffset = 4;
    	public static final int SwipeLayout_show_mode = 5;
    	public static final int SwipeLayout_topEdgeSwipeOffset = 6;
    	
		public final static int[] TextAppearanceCompatStyleable={
			16842901
		};
		public final static int TextAppearanceCompatStyleable_android_textSize=0;
				public final static int[] Title={
					2130903088,
					2130903393,
					2130903400
				};
				public final static int Title_backBtnBg=0;
				public final static int Title_titleBg=1;
				public final static int Title_titleTextColor=2;
				
				public final static int[] TitleDropDown={
					2130903184, 2130903186
				};
				public final static int TitleDropDown_dropDownIcon=0;
				public final static int TitleDropDown_dropUpIcon=1;
				
				public final static int[] TitleTab={
					2130903374, 2130903375, 2130903376, 2130903377, 2130903378
				};
				public final static int TitleTab_tabBg=0;
				public final static int TitleTab_tabBgShadow=1;
				public final static int TitleTab_tabBottomLineBg=2;
				public final static int TitleTab_tabIndicatorBg=3;
				public final static int TitleTab_tabTextColor=4;
				
				public final static int[] XScreen =
				{
					2130903040, 2130903041, 2130903042, 
					2130903043, 2130903044, 2130903045
				};
				public final static int XScreen_XScreen_AboveTabButton = 0;
				public final static int XScreen_XScreen_AutoFooterPullToRefreshViewId = 1;
				public final static int XScreen_XScreen_Layout = 2;
				public final static int XScreen_XScreen_TopViewId = 3;
				public final static int XScreen_XScreen_belowTitle = 4;
				public final static int XScreen_XScreen_hasTitle = 5;
	}

	public static final class style {
		private style() {
		}
		
		public static final int AppBaseTheme = 2131623940;
		public static final int AppTheme = 2131623941;
		public static final int Base_Translucent = 2131624084;
		public static final int DatePickerDialog = 2131624085;
		public static final int Find3Activity = 2131624086;
		public static final int FullScreen = 2131624087;
		public static final int MyDialogStyle = 2131624088;
		public static final int NPWidget = 2131624089;
		public static final int NPWidget_Holo_Light_NumberPicker = 2131624090;
		public static final int NPWidget_Holo_NumberPicker = 2131624091;
		public static final int NPWidget_NumberPicker = 2131624092;
		public static final int NotificationContent = 2131624093;
		public static final int TextAppearance_Compat_Notification = 2131624162;
		public static final int TextAppearance_Compat_Notification_Info = 2131624163;
		public static final int TextAppearance_Compat_Notification_Info_Media = 2131624164;
		public static final int TextAppearance_Compat_Notification_Line2 = 2131624165;
		public static final int TextAppearance_Compat_Notification_Line2_Media = 2131624166;
		public static final int TextAppearance_Compat_Notification_Media = 2131624167;
		public static final int TextAppearance_Compat_Notification_Time = 2131624168;
		public static final int TextAppearance_Compat_Notification_Time_Media = 2131624169;
		public static final int TextAppearance_Compat_Notification_Title = 2131624170;
		public static final int TextAppearance_Compat_Notification_Title_Media = 2131624171;
		public static final int TextAppearance_Holo_CalendarViewWeekDayView = 2131624172;
		public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 2131624173;
		public static final int TextAppearance_Small_CalendarViewWeekDayView = 2131624174;
		public static final int Theme_Dialog_Alert = 2131624204;
		public static final int UnreadMessageCount = 2131624210;
		public static final int Widget = 2131624211;
		public static final int Widget_CalendarView = 2131624282;
		public static final int Widget_Compat_NotificationActionContainer = 2131624283;
		public static final int Widget_Compat_NotificationActionText = 2131624284;
		public static final int Widget_DatePicker = 2131624285;
		public static final int Widget_Holo_CalendarView = 2131624286;
		public static final int Widget_Holo_DatePicker = 2131624287;
		public static final int Widget_Holo_Light_CalendarView = 2131624288;
		public static final int Widget_Holo_Light_DatePicker = 2131624289;
		public static final int blue_title = 2131624290;
		public static final int calendar_choose_time = 2131624291;
		public static final int calendar_week_head = 2131624292;
		public static final int calendar_week_text = 2131624293;
		public static final int dialog = 2131624294;
		public static final int dialog_bg = 2131624295;
		public static final int dialog_bottom_anim = 2131624296;
		public static final int dialog_menu_cancel = 2131624297;
		public static final int dialog_menu_default = 2131624298;
		public static final int dynamic_popup_animtion = 2131624300;
		public static final int normal_title_tab = 2131624302;
		public static final int plan_activity = 2131624303;
		public static final int popup_animtion = 2131624304;
		public static final int popup_right_top_animtion = 2131624305;
		public static final int unread_dot = 2131624310;
		public static final int update_dialog = 2131624311;

	}
	public static final class raw{
		public static final int 
	    beep=2131492864,
	    daka_alarm=2131492865,
	    gen_share_default=2131492866,
	    launch_video1_1=2131492867,
	    launch_video1_2=2131492868,
	    launch_video2_1=2131492869,
	    launch_video2_2=2131492870,
	    launch_video3_1=2131492871,
	    launch_video3_2=2131492872,
	    launch_video4_1=2131492873,
	    launch_video4_2=2131492874,
	    sound=2131492875,
	    track_map_arrow=2131492876,
	    track_map_arrow1=2131492877,
	    track_map_arrow_8=2131492878,
	    track_map_arrow_8_s=2131492879,
	    track_map_arrow_s=2131492880,
	    track_map_arrow_s1=2131492881,
	    track_map_circle=2131492882,
	    track_map_circle_s=2131492883
		;

		
		private raw(){}
	}
	public static final class integer {
		
		private integer() {}
		
		public static final int cancel_button_image_alpha = 0x7f090003;
		public static final int status_bar_notification_info_maxnum = 0x7f090005;
	}
	public static final class id {
		
		public static final int action = 0x7f080000;
		public static final int action0 = 0x7f080001;
		public static final int action_container = 0x7f080009;
		public static final int action_divider = 0x7f08000b;
		public static final int action_image = 0x7f08000c;
		public static final int action_text = 0x7f080012;
		public static final int actionbarLayoutId = 0x7f080013;
		public static final int actions = 0x7f080014;
		public static final int activity_check_question_config_expand = 0x7f080015;
		public static final int activity_check_question_iv_status = 0x7f080016;
		public static final int activity_check_question_list_config = 0x7f080017;
		public static final int activity_check_question_list_network = 0x7f080018;
		public static final int activity_check_question_ll_complete = 0x7f080019;
		public static final int activity_check_question_ll_error = 0x7f08001a;
		public static final int activity_check_question_network_expand = 0x7f08001b;
		public static final int activity_check_question_tv_call_tip = 0x7f08001c;
		public static final int activity_check_question_tv_check = 0x7f08001d;
		public static final int activity_check_question_tv_error_num = 0x7f08001e;
		public static final int activity_check_question_tv_phone = 0x7f08001f;
		public static final int activity_check_question_tv_phone_ = 0x7f080020;
		public static final int activity_check_question_wave_view = 0x7f080021;
		public static final int activity_simple_pulltorefresh_with_status_iv_status = 0x7f080024;
		public static final int allsize_textview = 0x7f080028;
		public static final int alwaysScroll = 0x7f08002a;
		public static final int amPm = 0x7f08002b;
		public static final int ampmPicker = 0x7f08002c;
		public static final int approvalNo = 0x7f08002d;
		public static final int approvalYes = 0x7f08002e;
		public static final int approval_dialog_not_pass_btnCancel = 0x7f08002f;
		public static final int approval_dialog_not_pass_btnOK = 0x7f080030;
		public static final int approval_dialog_not_pass_etSuggestion = 0x7f080031;
		public static final int approval_dialog_pass_btnCancel = 0x7f080032;
		public static final int approval_dialog_pass_btnOK = 0x7f080033;
		public static final int approval_dialog_pass_etSuggestion = 0x7f080034;
		public static final int appsize_textview = 0x7f080035;
		public static final int async = 0x7f080037;
		public static final int banner_body = 0x7f08003f;
		public static final int banner_content_root = 0x7f080040;
		public static final int banner_image = 0x7f080041;
		public static final int banner_image_only = 0x7f080042;
		public static final int banner_root = 0x7f080043;
		public static final int banner_text_container = 0x7f080044;
		public static final int banner_title = 0x7f080045;
		public static final int blocking = 0x7f080047;
		public static final int btDownLoad = 0x7f08004f;
		public static final int btn = 0x7f080054;
		public static final int btnAdd = 0x7f080055;
		public static final int btnAgree = 0x7f080057;
		public static final int btnBack = 0x7f080058;
		public static final int btnBackground = 0x7f080059;
		public static final int btnCancel = 0x7f08005a;
		public static final int btnClose = 0x7f08005c;
		public static final int btnDelete = 0x7f08005d;
		public static final int btnDialogCancel = 0x7f08005e;
		public static final int btnDialogDownload = 0x7f08005f;
		public static final int btnExperience = 0x7f080060;
		public static final int btnExpression = 0x7f080061;
		public static final int btnFailExitFullScreen = 0x7f080062;
		public static final int btnFailRefresh = 0x7f080063;
		public static final int btnFill = 0x7f080064;
		public static final int btnForward = 0x7f080065;
		public static final int btnIntro = 0x7f080066;
		public static final int btnLeave = 0x7f080067;
		public static final int btnLocate = 0x7f080068;
		public static final int btnMinus = 0x7f080069;
		public static final int btnModify = 0x7f08006a;
		public static final int btnOK = 0x7f08006b;
		public static final int btnOpen = 0x7f080070;
		public static final int btnPlus = 0x7f080071;
		public static final int btnPressTalk = 0x7f080072;
		public static final int btnRecord = 0x7f080073;
		public static final int btnReload = 0x7f080075;
		public static final int btnRemark = 0x7f080076;
		public static final int btnSearch = 0x7f080077;
		public static final int btnSend = 0x7f080078;
		public static final int btnSetup = 0x7f080079;
		public static final int btnSubmit = 0x7f08007a;
		public static final int btnSwitch = 0x7f08007b;
		public static final int calendar_view = 0x7f080086;
		public static final int call = 0x7f080087;
		public static final int cancel_action = 0x7f080088;
		public static final int cancel_bg = 0x7f080089;
		public static final int cancel_imageview = 0x7f08008a;
		public static final int cb = 0x7f08008c;
		public static final int cbNew_message_notification = 0x7f08008d;
		public static final int cbNew_message_shake_notification = 0x7f08008e;
		public static final int cbNew_message_voice_notification = 0x7f08008f;
		public static final int cellphone = 0x7f080090;
		public static final int chatEditView = 0x7f080093;
		public static final int chronometer = 0x7f080095;
		public static final int content = 0x7f080097;
		public static final int content_layout = 0x7f080099;
		public static final int content_textview = 0x7f08009a;
		public static final int contentll = 0x7f08009b;
		public static final int currentposition = 0x7f08009c;
		public static final int cv = 0x7f08009f;
		public static final int cv_day_names = 0x7f0800a0;
		public static final int cv_divider = 0x7f0800a1;
		public static final int cv_month_name = 0x7f0800a2;
		public static final int datePicker = 0x7f0800a8;
		public static final int day = 0x7f0800a9;
		public static final int department = 0x7f0800ad;
		public static final int dialog_privacy_policy_tv_cancel = 0x7f0800af;
		public static final int dialog_privacy_policy_tv_sure = 0x7f0800b0;
		public static final int dialog_privacy_policy_webview = 0x7f0800b1;
		public static final int disabled = 0x7f0800b3;
		public static final int divider = 0x7f0800b4;
		public static final int download_info_progress = 0x7f0800b5;
		public static final int enable_service_text = 0x7f0800b7;
		public static final int end_padder = 0x7f0800b9;
		public static final int et = 0x7f0800ba;
		public static final int etCode = 0x7f0800bb;
		public static final int etCompany = 0x7f0800bc;
		public static final int etInfo = 0x7f0800bd;
		public static final int etInput = 0x7f0800be;
		public static final int etInputEnd = 0x7f0800bf;
		public static final int etInputStart = 0x7f0800c0;
		public static final int etPhone = 0x7f0800c1;
		public static final int etPwd = 0x7f0800c3;
		public static final int etPwdNew = 0x7f0800c4;
		public static final int etPwdRe = 0x7f0800c5;
		public static final int etSearch = 0x7f0800c7;
		public static final int etSuggestion = 0x7f0800c8;
		public static final int etTalk = 0x7f0800c9;
		public static final int etUser = 0x7f0800ca;
		public static final int excption = 0x7f0800cb;
		public static final int excptioninfo = 0x7f0800cc;
		public static final int expand_view_check_header_iv_ = 0x7f0800cf;
		public static final int expand_view_check_header_name = 0x7f0800d0;
		public static final int expand_view_check_header_sub_name = 0x7f0800d1;
		public static final int find_bottom = 0x7f0800d5;
		public static final int fl_inner = 0x7f0800de;
		public static final int footer = 0x7f0800e0;
		public static final int forever = 0x7f0800e1;
		public static final int frame = 0x7f0800e2;
		public static final int fullWebView = 0x7f0800e4;
		public static final int fullscreen = 0x7f0800e5;
		public static final int gdMap = 0x7f0800e6;
		public static final int grid_overlay = 0x7f0800e7;
		public static final int gridview = 0x7f0800e8;
		public static final int gv = 0x7f0800e9;
		public static final int head = 0x7f0800ea;
		public static final int hlv = 0x7f0800eb;
		public static final int hlvType = 0x7f0800ed;
		public static final int hms_message_text = 0x7f0800ee;
		public static final int hms_progress_bar = 0x7f0800ef;
		public static final int hms_progress_text = 0x7f0800f0;
		public static final int hour = 0x7f0800f3;
		public static final int hsv = 0x7f0800f4;
		public static final int icon = 0x7f0800f5;
		public static final int icon_group = 0x7f0800f6;
		public static final int imageView = 0x7f0800fa;
		public static final int imgRichpushBtnBack = 0x7f0800fb;
		public static final int imgView = 0x7f0800fc;
		public static final int indicator = 0x7f0800fd;
		public static final int info = 0x7f0800fe;
		public static final int italic = 0x7f080100;
		public static final int item_list_view_check_question_tv_desc = 0x7f080101;
		public static final int item_list_view_check_question_tv_setting = 0x7f080102;
		public static final int item_listview_check_question_iv_status = 0x7f080103;
		public static final int item_listview_check_question_tv_name = 0x7f080104;
		public static final int item_listview_check_question_tv_result = 0x7f080105;
		public static final int iv = 0x7f080107;
		public static final int iv1 = 0x7f080108;
		public static final int iv2 = 0x7f080109;
		public static final int iv3 = 0x7f08010a;
		public static final int iv4 = 0x7f08010b;
		public static final int iv5 = 0x7f08010c;
		public static final int ivArrow = 0x7f08010d;
		public static final int ivAvatar = 0x7f08010e;
		public static final int ivBack = 0x7f08010f;
		public static final int ivBg = 0x7f080112;
		public static final int ivBusiness = 0x7f080113;
		public static final int ivBusinessMore = 0x7f080114;
		public static final int ivCheck = 0x7f080115;
		public static final int ivChoose = 0x7f080116;
		public static final int ivChooseArrow = 0x7f080117;
		public static final int ivChooseCheck = 0x7f080118;
		public static final int ivChooseNext = 0x7f080119;
		public static final int ivClear = 0x7f08011a;
		public static final int ivClose = 0x7f08011c;
		public static final int ivDel = 0x7f08011e;
		public static final int ivDelete = 0x7f08011f;
		public static final int ivDetailClose = 0x7f080120;
		public static final int ivDot = 0x7f080121;
		public static final int ivFind = 0x7f080126;
		public static final int ivFolder = 0x7f080128;
		public static final int ivHotSelect = 0x7f08012e;
		public static final int ivIcon = 0x7f08012f;
		public static final int ivIndex = 0x7f080131;
		public static final int ivIndicator = 0x7f080132;
		public static final int ivInfo = 0x7f080135;
		public static final int ivItem = 0x7f080137;
		public static final int ivLogo = 0x7f08013d;
		public static final int ivNotice = 0x7f080140;
		public static final int ivOriginal = 0x7f080142;
		public static final int ivPhone = 0x7f080143;
		public static final int ivPhoto = 0x7f080144;
		public static final int ivPic = 0x7f080145;
		public static final int ivPlay = 0x7f080146;
		public static final int ivPullArrow = 0x7f080148;
		public static final int ivRefresh = 0x7f08014a;
		public static final int ivRemark = 0x7f08014b;
		public static final int ivSelect = 0x7f08014d;
		public static final int ivStatus = 0x7f08014f;
		public static final int ivSwitch = 0x7f080150;
		public static final int ivTalk = 0x7f080151;
		public static final int ivTop = 0x7f080152;
		public static final int ivUnread = 0x7f080153;
		public static final int ivVideo = 0x7f080154;
		public static final int ivVoice = 0x7f080155;
		public static final int ivWarning = 0x7f080156;
		public static final int ivWave = 0x7f080157;
		public static final int ivWeatherIcon = 0x7f080158;
		public static final int iv_arrow = 0x7f080159;
		public static final int iv_icon = 0x7f08015a;
		public static final int iv_line = 0x7f08015b;
		public static final int iv_next = 0x7f08015c;
		public static final int iv_previous = 0x7f08015d;
		public static final int ivicon = 0x7f08015e;
		public static final int largeImageView = 0x7f08015f;
		public static final int lastlocation = 0x7f080162;
		public static final int lastlocationinfo = 0x7f080163;
		public static final int lay_down = 0x7f080164;
		public static final int layoutIndicator = 0x7f08016a;
		public static final int layoutItem = 0x7f08016b;
		public static final int layoutTab = 0x7f08016d;
		public static final int layoutVoice = 0x7f080171;
		public static final int layout_amap = 0x7f080172;
		public static final int layout_baidu = 0x7f080173;
		public static final int layout_version_2 = 0x7f080175;
		public static final int left = 0x7f080176;
		public static final int line1 = 0x7f080179;
		public static final int line3 = 0x7f08017a;
		public static final int linear = 0x7f08017b;
		public static final int list_map = 0x7f080181;
		public static final int llBottomGroup = 0x7f080183;
		public static final int llCustom = 0x7f080186;
		public static final int llWeather = 0x7f080192;
		public static final int ll_container = 0x7f080193;
		public static final int llv = 0x7f08019a;
		public static final int llvPhoto = 0x7f08019b;
		public static final int location = 0x7f08019d;
		public static final int locationinfo = 0x7f08019e;
		public static final int locationtime = 0x7f08019f;
		public static final int locus_activity_map_ll_pre_next = 0x7f0801a0;
		public static final int locus_activity_rl_next = 0x7f0801a1;
		public static final int locus_activity_rl_next_ = 0x7f0801a2;
		public static final int locus_activity_rl_pre = 0x7f0801a3;
		public static final int locus_activity_rl_pre_ = 0x7f0801a4;
		public static final int look = 0x7f0801a5;
		public static final int lv = 0x7f0801a6;
		public static final int lvAdded = 0x7f0801a7;
		public static final int lvAll = 0x7f0801a8;
		public static final int lvChoose = 0x7f0801a9;
		public static final int lvGroup = 0x7f0801aa;
		public static final int lvInfo = 0x7f0801ab;
		public static final int lvPhoto = 0x7f0801ac;
		public static final int lvPhotos = 0x7f0801ad;
		public static final int lvPic = 0x7f0801ae;
		public static final int lvSearch = 0x7f0801af;
		public static final int lvTime = 0x7f0801b0;
		public static final int lvTitle = 0x7f0801b1;
		public static final int mLayout = 0x7f0801b4;
		public static final int mLayoutTips = 0x7f0801b6;
		public static final int map = 0x7f0801b9;
		public static final int map_name = 0x7f0801ba;
		public static final int map_pic = 0x7f0801bb;
		public static final int margin = 0x7f0801bf;
		public static final int marker = 0x7f0801c0;
		public static final int media_actions = 0x7f0801c2;
		public static final int minute = 0x7f0801c4;
		public static final int month = 0x7f0801c9;
		public static final int mv = 0x7f0801cd;
		public static final int name = 0x7f0801ce;
		public static final int name_layout = 0x7f0801cf;
		public static final int name_textview = 0x7f0801d0;
		public static final int normal = 0x7f0801d3;
		public static final int notification_background = 0x7f0801d4;
		public static final int notification_main_column = 0x7f0801d5;
		public static final int notification_main_column_container = 0x7f0801d6;
		public static final int np__decrement = 0x7f0801d7;
		public static final int np__increment = 0x7f0801d8;
		public static final int np__numberpicker_input = 0x7f0801d9;
		public static final int number = 0x7f0801da;
		public static final int numberbg = 0x7f0801db;
		public static final int pageIndicator = 0x7f0801de;
		public static final int pb = 0x7f0801e1;
		public static final int pbDownload = 0x7f0801e2;
		public static final int pbRefresh = 0x7f0801e4;
		public static final int pbSending = 0x7f0801e5;
		public static final int pbVoice = 0x7f0801e7;
		public static final int piMore = 0x7f0801ea;
		public static final int pickers = 0x7f0801eb;
		public static final int popLayoutId = 0x7f0801ec;
		public static final int prlv = 0x7f0801ee;
		public static final int progressBar = 0x7f0801f0;
		public static final int pull_out = 0x7f0801f7;
		public static final int pull_to_refresh_image = 0x7f0801f8;
		public static final int pull_to_refresh_progress = 0x7f0801f9;
		public static final int pull_to_refresh_sub_text = 0x7f0801fa;
		public static final int pull_to_refresh_text = 0x7f0801fb;
		public static final int pushPrograssBar = 0x7f0801fc;
		public static final int push_big_bigtext_defaultView = 0x7f0801fd;
		public static final int push_big_bigview_defaultView = 0x7f0801fe;
		public static final int push_big_defaultView = 0x7f0801ff;
		public static final int push_big_notification = 0x7f080200;
		public static final int push_big_notification_content = 0x7f080201;
		public static final int push_big_notification_date = 0x7f080202;
		public static final int push_big_notification_icon = 0x7f080203;
		public static final int push_big_notification_icon2 = 0x7f080204;
		public static final int push_big_notification_title = 0x7f080205;
		public static final int push_big_pic_default_Content = 0x7f080206;
		public static final int push_big_text_notification_area = 0x7f080207;
		public static final int push_notification_banner_icon = 0x7f080208;
		public static final int push_notification_banner_img = 0x7f080209;
		public static final int push_notification_banner_layout = 0x7f08020a;
		public static final int push_notification_big_icon = 0x7f08020b;
		public static final int push_notification_content = 0x7f08020c;
		public static final int push_notification_content_one_line = 0x7f08020d;
		public static final int push_notification_date = 0x7f08020e;
		public static final int push_notification_dot = 0x7f08020f;
		public static final int push_notification_fb_content = 0x7f080210;
		public static final int push_notification_fb_content_no_like1 = 0x7f080211;
		public static final int push_notification_fb_content_no_like2 = 0x7f080212;
		public static final int push_notification_fb_content_no_like3 = 0x7f080213;
		public static final int push_notification_fb_content_no_like4 = 0x7f080214;
		public static final int push_notification_for_bottom_margin = 0x7f080215;
		public static final int push_notification_header_expand = 0x7f080216;
		public static final int push_notification_header_neg_fb = 0x7f080217;
		public static final int push_notification_layout_lefttop = 0x7f080218;
		public static final int push_notification_layout_time = 0x7f080219;
		public static final int push_notification_main_layout = 0x7f08021a;
		public static final int push_notification_null = 0x7f08021b;
		public static final int push_notification_small_icon = 0x7f08021c;
		public static final int push_notification_style_1 = 0x7f08021d;
		public static final int push_notification_style_1_banner_icon = 0x7f08021e;
		public static final int push_notification_style_1_big_icon = 0x7f08021f;
		public static final int push_notification_style_1_content = 0x7f080220;
		public static final int push_notification_style_1_date = 0x7f080221;
		public static final int push_notification_style_1_main_layout = 0x7f080222;
		public static final int push_notification_style_1_title = 0x7f080223;
		public static final int push_notification_style_default = 0x7f080224;
		public static final int push_notification_sub_title = 0x7f080225;
		public static final int push_notification_title = 0x7f080226;
		public static final int push_pure_bigview_banner = 0x7f080227;
		public static final int push_pure_bigview_expanded = 0x7f080228;
		public static final int push_pure_close = 0x7f080229;
		public static final int push_root_view = 0x7f08022a;
		public static final int right = 0x7f08022d;
		public static final int right_icon = 0x7f08022e;
		public static final int right_side = 0x7f08022f;
		public static final int rlRichpushTitleBar = 0x7f080234;
		public static final int rl_container = 0x7f080235;
		public static final int rl_indicator = 0x7f080237;
		public static final int scroll_layout = 0x7f08023f;
		public static final int scrollview = 0x7f080240;
		public static final int searchtip = 0x7f080251;
		public static final int selected_view = 0x7f080257;
		public static final int settings = 0x7f080258;
		public static final int si = 0x7f08025e;
		public static final int size_layout = 0x7f080260;
		public static final int sl = 0x7f080261;
		public static final int slidingmenumain = 0x7f080262;
		public static final int status = 0x7f080269;
		public static final int status_bar_latest_event_content = 0x7f08026a;
		public static final int subtip1 = 0x7f08026d;
		public static final int subtip2 = 0x7f08026e;
		public static final int sv = 0x7f080273;
		public static final int tab = 0x7f080274;
		public static final int tabLayout = 0x7f080275;
		public static final int tabWidget = 0x7f080277;
		public static final int table = 0x7f080279;
		public static final int tag_column = 0x7f08027c;
		public static final int tag_row = 0x7f08027d;
		public static final int tag_type_view = 0x7f08027e;
		public static final int text = 0x7f08027f;
		public static final int text2 = 0x7f080280;
		public static final int textView = 0x7f080282;
		public static final int textureView1 = 0x7f080283;
		public static final int third_app_dl_progress_text = 0x7f080284;
		public static final int third_app_dl_progressbar = 0x7f080285;
		public static final int third_app_warn_text = 0x7f080286;
		public static final int time = 0x7f080287;
		public static final int timePicker = 0x7f080288;
		public static final int title = 0x7f08028c;
		public static final int titleLeft = 0x7f08028d;
		public static final int titleRight = 0x7f08028e;
		public static final int toggle = 0x7f080290;
		public static final int tv = 0x7f080299;
		public static final int tv1 = 0x7f08029a;
		public static final int tv2 = 0x7f08029b;
		public static final int tv3 = 0x7f08029c;
		public static final int tv4 = 0x7f08029d;
		public static final int tv5 = 0x7f08029e;
		public static final int tvAboutInfo = 0x7f08029f;
		public static final int tvAdd = 0x7f0802a0;
		public static final int tvAddress = 0x7f0802a3;
		public static final int tvAgree = 0x7f0802a5;
		public static final int tvApplyInfo = 0x7f0802a8;
		public static final int tvBusiness = 0x7f0802b2;
		public static final int tvBusinessLocation = 0x7f0802b3;
		public static final int tvBusinessMore = 0x7f0802b4;
		public static final int tvCancel = 0x7f0802b6;
		public static final int tvChoose = 0x7f0802bb;
		public static final int tvChooseNext = 0x7f0802bc;
		public static final int tvCode = 0x7f0802c2;
		public static final int tvCollapse = 0x7f0802c3;
		public static final int tvCollectName = 0x7f0802c4;
		public static final int tvComment = 0x7f0802c5;
		public static final int tvCommentNum = 0x7f0802c6;
		public static final int tvCompany = 0x7f0802c7;
		public static final int tvCompanyAddr = 0x7f0802c8;
		public static final int tvCompanyName = 0x7f0802ca;
		public static final int tvContent = 0x7f0802cf;
		public static final int tvCount = 0x7f0802d0;
		public static final int tvCurrentNet = 0x7f0802d3;
		public static final int tvDay = 0x7f0802d6;
		public static final int tvDelete = 0x7f0802d7;
		public static final int tvDept = 0x7f0802db;
		public static final int tvDetail = 0x7f0802de;
		public static final int tvDistance = 0x7f0802e0;
		public static final int tvEdit = 0x7f0802e3;
		public static final int tvEditTip = 0x7f0802e4;
		
	}
    public static final class color {
        public static final int bg_color=2131034132;
        public static final int bg_color_version2=2131034133;
        public static final int bg_gray=2131034134;
        public static final int black_btn=2131034135;
        public static final int blue=2131034136;
        public static final int blue_3787D7=2131034137;
        public static final int blue_black=2131034138;
        public static final int blue_dark=2131034139;
        public static final int blue_gray=2131034140;
        public static final int color_d82121=2131034153;
        public static final int common_add_btn=2131034154;
        public static final int common_tab2_text=2131034166;
        public static final int common_tab_selectcolor=2131034167;
        public static final int common_tab_text=2131034168;
        public static final int daka_askleave=2131034173;
        public static final int daka_late=2131034175;
        public static final int daka_not_checkin=2131034176;
        public static final int daka_time_error=2131034177;
        public static final int daka_tuneoff=2131034178;
        public static final int deep_orange=2131034179;
        public static final int emui_color_gray_1=2131034184;
        public static final int emui_color_gray_10=2131034185;
        public static final int emui_color_gray_7=2131034186;
        public static final int fields_divider_name=2131034187;
        public static final int fill_name_normal=2131034188;
        public static final int filter_info_item_info=2131034189;
        public static final int gray=2131034192;
        public static final int gray_535353=2131034193;
        public static final int green=2131034194;
        public static final int info_item_cursor=2131034199;
        public static final int info_item_detail_list_uitype_name=2131034200;
        public static final int info_item_gray=2131034201;
        public static final int info_item_longclick_comment=2131034202;
        public static final int light_gray_for_hint=2131034203;
        public static final int line_color=2131034204;
        public static final int locus_listmode_select=2131034205;
        public static final int locus_realtimeview_tab_blue=2131034206;
        public static final int locus_realtimeview_tab_green=2131034207;
        public static final int locus_realtimeview_tab_red=2131034208;
        public static final int locus_title_info=2131034209;
        public static final int multilevel_left_bg=2131034222;
        public static final int must_fit_light=2131034223;
        public static final int normal_black=2131034224;
        public static final int notification_action_color_filter=2131034225;
        public static final int notification_icon_bg_color=2131034226;
        public static final int notification_material_background_media_default_color=2131034227;
        public static final int numberpicker_text=2131034228;
        public static final int orange=2131034229;
        public static final int plan_blue=2131034234;
        public static final int plan_title_tab_text_color=2131034235;
        public static final int plan_yellow=2131034236;
        public static final int primary_text_default_material_dark=2131034241;
        public static final int red=2131034245;
        public static final int red_D9362E=2131034246;
        public static final int red_light=2131034247;
        public static final int red_orange=2131034248;
        public static final int ripple_material_light=2131034250;
        public static final int secondary_text_default_material_dark=2131034251;
        public static final int secondary_text_default_material_light=2131034252;
        public static final int selector_black_blue=2131034255;
        public static final int selector_btn_black_white=2131034256;
        public static final int selector_btn_gray_white=2131034257;
        public static final int selector_btn_red_white=2131034258;
        public static final int selector_dialog_cancel_btn_text=2131034259;
        public static final int selector_dialog_ok_btn_text=2131034260;
        public static final int selector_dialog_ok_btn_text_light_red=2131034261;
        public static final int selector_gray_blue=2131034262;
        public static final int selector_home_tab_text=2131034263;
        public static final int selector_title_right=2131034264;
        public static final int selector_white_blue=2131034265;
        public static final int selector_white_red=2131034266;
        public static final int shadow_end=2131034267;
        public static final int shadow_start=2131034268;
        public static final int start_bg_color=2131034269;
        public static final int statistic_bg=2131034270;
        public static final int statistic_green=2131034271;
        public static final int tab_btn_name=2131034278;
        public static final int tab_btn_name_version2=2131034279;
        public static final int tab_common_selector_color=2131034280;
        public static final int tip_bg=2131034281;
        public static final int tip_btn_text=2131034282;
        public static final int title_color=2131034283;
        public static final int title_tab_select=2131034284;
        public static final int title_tab_selector=2131034285;
        public static final int transparent=2131034286;
        public static final int upsdk_color_gray_1=2131034287;
        public static final int upsdk_color_gray_10=2131034288;
        public static final int upsdk_color_gray_7=2131034289;
        public static final int web_bg_color=2131034290;
        public static final int white=2131034291;
        public static final int workreport_green=2131034292;


        private color() {}
    }
    public static final class dimen {
        public static final int chat_avatar_size=2131099715;
        public static final int chat_contentview_marginleft=2131099716;
        public static final int chat_contentview_margintop=2131099717;
        public static final int chat_item_height=2131099718;
        public static final int chat_message_divider=2131099719;
        public static final int chat_nickname_marginleft=2131099720;
        public static final int chat_nickname_textsize=2131099721;
        public static final int compat_button_inset_horizontal_material=2131099722;
        public static final int compat_button_inset_vertical_material=2131099723;
        public static final int compat_button_padding_horizontal_material=2131099724;
        public static final int compat_button_padding_vertical_material=2131099725;
        public static final int compat_control_corner_material=2131099726;
        public static final int header_footer_left_right_padding=2131099729;
        public static final int header_footer_top_bottom_padding=2131099730;
        public static final int indicator_corner_radius=2131099734;
        public static final int indicator_internal_padding=2131099735;
        public static final int indicator_right_padding=2131099736;
        public static final int info_item_detail_list_uitype_name_size=2131099737;
        public static final int info_item_fields_dialog_margin_horizontal=2131099738;
        public static final int info_item_fields_version2_padding_horizontal=2131099739;
        public static final int info_item_fields_version2_padding_vertical=2131099740;
        public static final int info_item_padding=2131099741;
        public static final int locate_remote_view_image_size=2131099746;
        public static final int multiline_spacingmultiplier=2131099747;
        public static final int normal_text_size=2131099748;
        public static final int notification_action_icon_size=2131099749;
        public static final int notification_action_text_size=2131099750;
        public static final int notification_big_circle_margin=2131099751;
        public static final int notification_content_margin_start=2131099752;
        public static final int notification_large_icon_height=2131099753;
        public static final int notification_large_icon_width=2131099754;
        public static final int notification_main_column_padding_top=2131099755;
        public static final int notification_media_narrow_margin=2131099756;
        public static final int notification_right_icon_size=2131099757;
        public static final int notification_right_side_padding_top=2131099758;
        public static final int notification_small_icon_background_padding=2131099759;
        public static final int notification_small_icon_size_as_large=2131099760;
        public static final int notification_subtext_size=2131099761;
        public static final int notification_top_pad=2131099762;
        public static final int notification_top_pad_large_text=2131099763;
        public static final int shadow_size=2131099764;
        public static final int title_height=2131099765;
        public static final int title_shadow=2131099766;
        public static final int title_tab_content_top_margin=2131099767;
        public static final int title_tab_height=2131099768;
        public static final int title_tab_shadow_height=2131099769;
        public static final int title_text_min_margin=2131099770;
        public static final int upsdk_margin_l=2131099771;
        public static final int upsdk_margin_m=2131099772;
        public static final int upsdk_margin_xs=2131099773;
        public static final int upsdk_master_body_2=2131099774;
        public static final int upsdk_master_subtitle=2131099775;

        private dimen() {}
    }
    public static final class drawable {
        public static final int chat_notice_arrow=2131165417;
        public static final int chat_time_bg=2131165420;
        public static final int default_avatar_xiaobu=2131165518;
        public static final int nav_btn_share=2131166117;
        public static final int translate_window_out=2131166785;
        public static final int transparent=2131166786;
        public static final int upsdk_cancel_bg=2131166789;
        public static final int upsdk_cancel_normal=2131166790;
        public static final int upsdk_cancel_pressed_bg=2131166791;
        public static final int upsdk_third_download_bg=2131166792;
        public static final int video_recorder_recording_btn=2131166793;
        public static final int video_recorder_start_btn_nor=2131166794;
        public static final int video_recorder_start_btn_press=2131166795;
        public static final int visit_comment_del=2131166796;
        public static final int visit_comment_detail=2131166797;
        public static final int visit_comment_reply=2131166798;
        public static final int visit_icon_alarm=2131166799;
        public static final int visit_icon_del=2131166800;
        public static final int visit_icon_done=2131166801;
        public static final int visit_icon_lately=2131166802;
        public static final int visit_icon_new_green=2131166803;
        public static final int visit_icon_new_grey=2131166804;
        public static final int visit_icon_place=2131166805;
        public static final int visit_icon_remove=2131166806;
        public static final int visit_icon_sreach=2131166807;
        public static final int visit_icon_star=2131166808;
        public static final int visit_icon_star_grey=2131166809;
        public static final int visit_icon_star_s=2131166810;
        public static final int visit_icon_star_yellow=2131166811;
        public static final int visit_index_preview=2131166812;
        public static final int visit_list_icon_client=2131166813;
        public static final int visit_list_icon_map=2131166814;
        public static final int visit_new_record=2131166815;
        public static final int visit_tag_assign=2131166816;
        public static final int visit_tag_assign2=2131166817;
        public static final int visit_tag_nearby=2131166818;
        public static final int visit_title_blue=2131166819;
        public static final int visit_title_gray=2131166820;
        public static final int visit_title_green=2131166821;
        public static final int voice_played=2131166822;
        public static final int voice_playing_1=2131166823;
        public static final int voice_playing_2=2131166824;
        public static final int voice_playing_3=2131166825;
        public static final int voice_playing_unplay=2131166826;
        public static final int voice_recog_selector_btn2_h60_gray=2131166827;
        public static final int waiqing_core_bg_pre_next=2131166828;
        public static final int waiqing_core_shape_bg_left_circle_white=2131166829;
        public static final int waiqing_core_shape_bg_right_circle_white=2131166830;
        public static final int weather2_icon1=2131166831;
        public static final int weather2_icon10=2131166832;
        public static final int weather2_icon11=2131166833;
        public static final int weather2_icon12=2131166834;
        public static final int weather2_icon13=2131166835;
        public static final int weather2_icon14=2131166836;
        public static final int weather2_icon2=2131166837;
        public static final int weather2_icon3=2131166838;
        public static final int weather2_icon4=2131166839;
        public static final int weather2_icon5=2131166840;
        public static final int weather2_icon6=2131166841;
        public static final int weather2_icon7=2131166842;
        public static final int weather2_icon8=2131166843;
        public static final int weather2_icon9=2131166844;


        private drawable() {}
    }
    public static final class bool {
        public static final int abc_action_bar_embed_tabs=2130968576;

        private bool() {}
    }
    public static final class array {
        public static final int base_plugin=2130837504;
        public static final int calendar_month_week_head=2130837507;
        public static final int expression_coding=2130837508;
        public static final int fileEndingAudio=2130837509;
        public static final int fileEndingExcel=2130837510;
        public static final int fileEndingImage=2130837511;
        public static final int fileEndingPPT=2130837512;
        public static final int fileEndingPackage=2130837513;
        public static final int fileEndingPdf=2130837514;
        public static final int fileEndingText=2130837515;
        public static final int fileEndingVideo=2130837516;
        public static final int fileEndingWebText=2130837517;
        public static final int fileEndingWord=2130837518;
        public static final int guide_bg_color=2130837519;
        public static final int location_nearbys=2130837520;
        public static final int numbers=2130837524;
        public static final int plugin_bughelper=2130837527;
        public static final int plugin_dynamic=2130837530;
        public static final int plugin_mapimpl=2130837532;
        public static final int set_avatar=2130837536;
        public static final int sexes=2130837537;
        public static final int weeks=2130837545;

        private array() {}
    }
    public static final class anim {
        public static final int dialog_dismiss=2130771978;
        public static final int popup_enter=2130771981;
        public static final int popup_exit=2130771982;
        public static final int popup_right_top_enter=2130771983;
        public static final int popup_right_top_exit=2130771984;
        public static final int rotate=2130771985;
        public static final int share_pop_in=2130771986;
        public static final int share_pop_out=2130771987;
        public static final int slide_down=2130771988;
        public static final int slide_in_from_bottom=2130771989;
        public static final int slide_in_from_top=2130771990;
        public static final int slide_out_to_bottom=2130771991;
        public static final int slide_out_to_top=2130771992;
        public static final int slide_up=2130771993;
        public static final int stay=2130771994;

        private anim() {}
    }
    public static final class attr {
        /** AboveTabButton of the XScreen view.
         */
        public static final int XScreen_AboveTabButton=2130903040;
        /** AutoFooterPullToRefreshView's Id of the view In XScreen.
         */
        public static final int XScreen_AutoFooterPullToRefreshViewId=2130903041;
        /** Layout of the XScreen view.
         */
        public static final int XScreen_Layout=2130903042;
        /** TopView's Id of the view In XScreen.
         */
        public static final int XScreen_TopViewId=2130903043;
        public static final int XScreen_belowTitle=2130903044;
        /** Whether the XScreen view has the Top Bar.
         */
        public static final int XScreen_hasTitle=2130903045;
        public static final int backBtnBg=2130903088;
        /** The margin for sliding menu.
         */
        public static final int behindOffset=2130903095;
        /** The scale for sliding menu.
         */
        public static final int behindScrollScale=2130903096;
        /** The width for sliding menu.
         */
        public static final int behindWidth=2130903097;
        public static final int bottomEdgeSwipeOffset=2130903099;
        /** The common tab background color.
         */
        public static final int bottomTabBg=2130903100;
        public static final int calendarViewStyle=2130903112;
        public static final int clickToClose=2130903121;
        public static final int cv_dateTextAppearance=2130903147;
        public static final int cv_dividerHorizontal=2130903148;
        public static final int cv_firstDayOfWeek=2130903149;
        public static final int cv_focusedMonthDateColor=2130903150;
        public static final int cv_maxDate=2130903151;
        public static final int cv_minDate=2130903152;
        public static final int cv_selectedDateVerticalBar=2130903153;
        public static final int cv_selectedWeekBackgroundColor=2130903154;
        public static final int cv_showWeekNumber=2130903155;
        public static final int cv_shownWeekCount=2130903156;
        public static final int cv_unfocusedMonthDateColor=2130903157;
        public static final int cv_weekDayTextAppearance=2130903158;
        public static final int cv_weekNumberColor=2130903159;
        public static final int cv_weekSeparatorLineColor=2130903160;
        public static final int datePickerStyle=2130903161;
        public static final int dotBg=2130903172;
        public static final int dotSelectBg=2130903173;
        public static final int dp_calendarViewShown=2130903174;
        public static final int dp_endYear=2130903175;
        public static final int dp_internalLayout=2130903176;
        public static final int dp_maxDate=2130903177;
        public static final int dp_minDate=2130903178;
        public static final int dp_spinnersShown=2130903179;
        public static final int dp_startYear=2130903180;
        public static final int drag_edge=2130903181;
        public static final int dropDownIcon=2130903184;
        public static final int dropUpIcon=2130903186;
        public static final int el_contentLayout=2130903191;
        public static final int el_duration=2130903192;
        public static final int el_headerLayout=2130903193;
        /** The degree for sliding menu FadeIn/FadeOut.
         */
        public static final int fadeDegree=2130903196;
        /** Whether a fade should be enabled for the sliding menu.
         */
        public static final int fadeEnabled=2130903197;
        public static final int font=2130903198;
        public static final int fontProviderAuthority=2130903199;
        public static final int fontProviderCerts=2130903200;
        public static final int fontProviderFetchStrategy=2130903201;
        public static final int fontProviderFetchTimeout=2130903202;
        public static final int fontProviderPackage=2130903203;
        public static final int fontProviderQuery=2130903204;
        public static final int fontStyle=2130903205;
        public static final int fontWeight=2130903206;
        public static final int headTextColor=2130903210;
        public static final int hlv_absHListViewStyle=2130903213;
        public static final int hlv_dividerWidth=2130903214;
        public static final int hlv_footerDividersEnabled=2130903215;
        public static final int hlv_headerDividersEnabled=2130903216;
        public static final int hlv_listPreferredItemWidth=2130903217;
        public static final int hlv_listViewStyle=2130903218;
        public static final int hlv_measureWithChild=2130903219;
        public static final int hlv_overScrollFooter=2130903220;
        public static final int hlv_overScrollHeader=2130903221;
        public static final int hlv_stackFromRight=2130903222;
        public static final int hlv_transcriptMode=2130903223;
        public static final int internalLayout=2130903233;
        public static final int internalMaxHeight=2130903234;
        public static final int internalMaxWidth=2130903235;
        public static final int internalMinHeight=2130903236;
        public static final int internalMinWidth=2130903237;
        public static final int leftEdgeSwipeOffset=2130903242;
        public static final int minTextSize=2130903263;
        public static final int mode=2130903268;
        public static final int normalTextColor=2130903277;
        public static final int notInMonthColor=2130903278;
        public static final int numberPickerStyle=2130903279;
        public static final int precision=2130903291;
        public static final int ptrAdapterViewBackground=2130903295;
        public static final int ptrAnimationStyle=2130903296;
        public static final int ptrDrawable=2130903297;
        public static final int ptrDrawableBottom=2130903298;
        public static final int ptrDrawableEnd=2130903299;
        public static final int ptrDrawableStart=2130903300;
        public static final int ptrDrawableTop=2130903301;
        public static final int ptrHeaderBackground=2130903302;
        public static final int ptrHeaderSubTextColor=2130903303;
        public static final int ptrHeaderTextAppearance=2130903304;
        public static final int ptrHeaderTextColor=2130903305;
        public static final int ptrListViewExtrasEnabled=2130903306;
        public static final int ptrMode=2130903307;
        public static final int ptrOverScroll=2130903308;
        public static final int ptrRefreshableViewBackground=2130903309;
        public static final int ptrRotateDrawableWhilePulling=2130903310;
        public static final int ptrScrollingWhileRefreshingEnabled=2130903311;
        public static final int ptrShowIndicator=2130903312;
        public static final int ptrSubHeaderTextAppearance=2130903313;
        public static final int rightEdgeSwipeOffset=2130903321;
        public static final int roundHeight=2130903322;
        public static final int roundWidth=2130903323;
        public static final int selectBg=2130903334;
        public static final int selectTextColor=2130903335;
        public static final int selectionDivider=2130903342;
        public static final int selectionDividerHeight=2130903343;
        public static final int selectionDividersDistance=2130903344;
        public static final int selectorDrawable=2130903345;
        public static final int selectorEnabled=2130903346;
        public static final int shadowDrawable=2130903347;
        /** The width for sliding menu shadow.
         */
        public static final int shadowWidth=2130903348;
        public static final int show_mode=2130903352;
        public static final int sizeToFit=2130903354;
        public static final int solidColor=2130903355;
        public static final int tabBg=2130903374;
        public static final int tabBgShadow=2130903375;
        public static final int tabBottomLineBg=2130903376;
        public static final int tabIndicatorBg=2130903377;
        public static final int tabTextColor=2130903378;
        public static final int timePickerStyle=2130903391;
        public static final int titleBg=2130903393;
        public static final int titleTextColor=2130903400;
        /** The today background color.
         */
        public static final int todayBg=2130903402;
        public static final int topEdgeSwipeOffset=2130903405;
        /** Slide Menu touch mode above content.
         */
        public static final int touchModeAbove=2130903406;
        /** Slide Menu touch mode behind content.
         */
        public static final int touchModeBehind=2130903407;
        /** The above view layout for sliding menu.
         */
        public static final int viewAbove=2130903409;
        /** The behind view layout for sliding menu.
         */
        public static final int viewBehind=2130903410;
        public static final int virtualButtonPressedDrawable=2130903411;

        private attr() {}
    }
	public static final class layout {
		public static final int activity_simple_pulltorefresh = 2131361831;
		public static final int noticedynamic_adapter = 2131362142;

		private layout() {}
	}
}
