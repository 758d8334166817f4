package com.garbenor.library;

public final class R {
    private R() {}

	public static final class anim {
		private anim() {}

		public static final int slide_in_from_bottom = 0x7f010015;

		public static final int slide_in_from_top = 0x7f010016;

		public static final int slide_out_to_bottom = 0x7f010017;

		public static final int slide_out_to_top = 0x7f010018;
	}

	public static final class array {
		private array() {}

		public static final int expression_coding = 0x7f020004;

		public static final int fileEndingAudio = 0x7f020005;

		public static final int fileEndingExcel = 0x7f020006;

		public static final int fileEndingImage = 0x7f020007;

		public static final int fileEndingPPT = 0x7f020008;

		public static final int fileEndingPackage = 0x7f020009;

		public static final int fileEndingPdf = 0x7f02000a;

		public static final int fileEndingText = 0x7f02000b;

		public static final int fileEndingVideo = 0x7f02000c;

		public static final int fileEndingWebText = 0x7f02000d;

		public static final int fileEndingWord = 0x7f02000e;

		public static final int location_nearbys = 0x7f020010;

		public static final int set_avatar = 0x7f020020;

		/**
		 * sex
		 */
		public static final int sexes = 0x7f020021;
	}

	public static final class attr {
		private attr() {}

		public static final int calendarViewStyle = 0x7f030048;

		public static final int cv_dateTextAppearance = 0x7f03006b;

		public static final int cv_dividerHorizontal = 0x7f03006c;

		public static final int cv_firstDayOfWeek = 0x7f03006d;

		public static final int cv_focusedMonthDateColor = 0x7f03006e;

		public static final int cv_maxDate = 0x7f03006f;

		public static final int cv_minDate = 0x7f030070;

		public static final int cv_selectedDateVerticalBar = 0x7f030071;

		public static final int cv_selectedWeekBackgroundColor = 0x7f030072;

		public static final int cv_showWeekNumber = 0x7f030073;

		public static final int cv_shownWeekCount = 0x7f030074;

		public static final int cv_unfocusedMonthDateColor = 0x7f030075;

		public static final int cv_weekDayTextAppearance = 0x7f030076;

		public static final int cv_weekNumberColor = 0x7f030077;

		public static final int cv_weekSeparatorLineColor = 0x7f030078;

		public static final int datePickerStyle = 0x7f030079;

		public static final int dp_calendarViewShown = 0x7f030086;

		public static final int dp_endYear = 0x7f030087;

		public static final int dp_internalLayout = 0x7f030088;

		public static final int dp_maxDate = 0x7f030089;

		public static final int dp_minDate = 0x7f03008a;

		public static final int dp_spinnersShown = 0x7f03008b;

		public static final int dp_startYear = 0x7f03008c;

		public static final int font = 0x7f03009e;

		public static final int fontProviderAuthority = 0x7f03009f;

		public static final int fontProviderCerts = 0x7f0300a0;

		public static final int fontProviderFetchStrategy = 0x7f0300a1;

		public static final int fontProviderFetchTimeout = 0x7f0300a2;

		public static final int fontProviderPackage = 0x7f0300a3;

		public static final int fontProviderQuery = 0x7f0300a4;

		public static final int fontStyle = 0x7f0300a5;

		public static final int fontWeight = 0x7f0300a6;

		public static final int internalLayout = 0x7f0300c1;

		public static final int internalMaxHeight = 0x7f0300c2;

		public static final int internalMaxWidth = 0x7f0300c3;

		public static final int internalMinHeight = 0x7f0300c4;

		public static final int internalMinWidth = 0x7f0300c5;

		public static final int numberPickerStyle = 0x7f0300ef;

		public static final int ptrAdapterViewBackground = 0x7f0300ff;

		public static final int ptrAnimationStyle = 0x7f030100;

		public static final int ptrDrawable = 0x7f030101;

		public static final int ptrDrawableBottom = 0x7f030102;

		public static final int ptrDrawableEnd = 0x7f030103;

		public static final int ptrDrawableStart = 0x7f030104;

		public static final int ptrDrawableTop = 0x7f030105;

		public static final int ptrHeaderBackground = 0x7f030106;

		public static final int ptrHeaderSubTextColor = 0x7f030107;

		public static final int ptrHeaderTextAppearance = 0x7f030108;

		public static final int ptrHeaderTextColor = 0x7f030109;

		public static final int ptrListViewExtrasEnabled = 0x7f03010a;

		public static final int ptrMode = 0x7f03010b;

		public static final int ptrOverScroll = 0x7f03010c;

		public static final int ptrRefreshableViewBackground = 0x7f03010d;

		public static final int ptrRotateDrawableWhilePulling = 0x7f03010e;

		public static final int ptrScrollingWhileRefreshingEnabled = 0x7f03010f;

		public static final int ptrShowIndicator = 0x7f030110;

		public static final int ptrSubHeaderTextAppearance = 0x7f030111;

		public static final int roundHeight = 0x7f03011a;

		public static final int roundWidth = 0x7f03011b;

		public static final int selectionDivider = 0x7f03012e;

		public static final int selectionDividerHeight = 0x7f03012f;

		public static final int selectionDividersDistance = 0x7f030130;

		public static final int solidColor = 0x7f03013b;

		public static final int timePickerStyle = 0x7f03015f;

		public static final int virtualButtonPressedDrawable = 0x7f030173;
	}

	public static final class bool {
		private bool() {}

		public static final int abc_action_bar_embed_tabs = 0x7f040000;
	}

	public static final class color {
		private color() {}

		public static final int bg_color = 0x7f050014;

		public static final int blue_3787D7 = 0x7f050019;

		public static final int gray = 0x7f050050;

		public static final int gray_535353 = 0x7f050051;

		public static final int normal_black = 0x7f050070;

		public static final int notification_action_color_filter = 0x7f050071;

		public static final int notification_icon_bg_color = 0x7f050072;

		public static final int notification_material_background_media_default_color = 0x7f050073;

		public static final int numberpicker_text = 0x7f050074;

		public static final int primary_text_default_material_dark = 0x7f050081;

		public static final int red_D9362E = 0x7f050086;

		public static final int ripple_material_light = 0x7f05008a;

		public static final int secondary_text_default_material_dark = 0x7f05008b;

		public static final int secondary_text_default_material_light = 0x7f05008c;

		public static final int transparent = 0x7f0500ae;
	}

	public static final class dimen {
		private dimen() {}

		/**
		 * size of avatar in chatroom
		 */
		public static final int chat_avatar_size = 0x7f060043;

		public static final int chat_contentview_marginleft = 0x7f060044;

		public static final int chat_contentview_margintop = 0x7f060045;

		public static final int chat_item_height = 0x7f060046;

		public static final int chat_message_divider = 0x7f060047;

		public static final int chat_nickname_marginleft = 0x7f060048;

		public static final int chat_nickname_textsize = 0x7f060049;

		public static final int compat_button_inset_horizontal_material = 0x7f06004a;

		public static final int compat_button_inset_vertical_material = 0x7f06004b;

		public static final int compat_button_padding_horizontal_material = 0x7f06004c;

		public static final int compat_button_padding_vertical_material = 0x7f06004d;

		public static final int compat_control_corner_material = 0x7f06004e;

		public static final int header_footer_left_right_padding = 0x7f060051;

		public static final int header_footer_top_bottom_padding = 0x7f060052;

		public static final int indicator_corner_radius = 0x7f060056;

		public static final int indicator_internal_padding = 0x7f060057;

		public static final int indicator_right_padding = 0x7f060058;

		public static final int normal_text_size = 0x7f060064;

		public static final int notification_action_icon_size = 0x7f060065;

		public static final int notification_action_text_size = 0x7f060066;

		public static final int notification_big_circle_margin = 0x7f060067;

		public static final int notification_content_margin_start = 0x7f060068;

		public static final int notification_large_icon_height = 0x7f060069;

		public static final int notification_large_icon_width = 0x7f06006a;

		public static final int notification_main_column_padding_top = 0x7f06006b;

		public static final int notification_media_narrow_margin = 0x7f06006c;

		public static final int notification_right_icon_size = 0x7f06006d;

		public static final int notification_right_side_padding_top = 0x7f06006e;

		public static final int notification_small_icon_background_padding = 0x7f06006f;

		public static final int notification_small_icon_size_as_large = 0x7f060070;

		public static final int notification_subtext_size = 0x7f060071;

		public static final int notification_top_pad = 0x7f060072;

		public static final int notification_top_pad_large_text = 0x7f060073;

		public static final int title_height = 0x7f060075;

		public static final int title_text_min_margin = 0x7f06007a;
	}

	public static final class drawable {
		private drawable() {}

		public static final int animlist_play_voice = 0x7f070057;

		public static final int animlist_prompt_connection = 0x7f070058;

		public static final int arrow = 0x7f070069;

		public static final int avatar_user = 0x7f07006d;

		public static final int background_divider_region = 0x7f07006e;

		public static final int background_prompt_connection = 0x7f07006f;

		public static final int background_unreadmessagecount = 0x7f070070;

		public static final int bottomleft_bottomright_corner_p = 0x7f070072;

		public static final int bottomleft_corner_p = 0x7f070073;

		public static final int bottomright_corner_p = 0x7f070074;

		public static final int btn_arrow_region = 0x7f07008b;

		public static final int btn_arrow_region_expand = 0x7f07008c;

		public static final int btn_delete = 0x7f070090;

		public static final int btn_video_capture_send = 0x7f0700b5;

		public static final int chat_bubble_left = 0x7f0700d3;

		public static final int chat_bubble_right = 0x7f0700d4;

		public static final int chat_img = 0x7f0700e4;

		public static final int chat_img_loading = 0x7f0700e5;

		public static final int chat_img_loading_bg = 0x7f0700e6;

		public static final int chat_img_wrong = 0x7f0700e7;

		public static final int chat_time = 0x7f0700eb;

		public static final int contact_category_bar = 0x7f070120;

		public static final int content_frame = 0x7f070121;

		public static final int day_picker_week_view_dayline_holo = 0x7f070136;

		public static final int default_ptr_rotate = 0x7f070152;

		public static final int emotion_del = 0x7f070153;

		public static final int gen2_line_horizontal = 0x7f070176;

		public static final int gen2_line_vertical = 0x7f070177;

		public static final int gen_dialog_bg = 0x7f0701b5;

		public static final int gen_list_withe = 0x7f0701da;

		public static final int gen_list_withe_p = 0x7f0701db;

		public static final int ic_dialog_alert = 0x7f070227;

		public static final int ic_launcher = 0x7f070228;

		public static final int icon_check_blue = 0x7f07022b;

		public static final int image_pulltorefresh_gray = 0x7f070233;

		public static final int image_pulltorefresh_white = 0x7f070234;

		public static final int image_talkcancel = 0x7f070235;

		public static final int image_talklong = 0x7f070236;

		public static final int image_talkshort = 0x7f070237;

		public static final int image_talkstart_1 = 0x7f070238;

		public static final int image_talkstart_2 = 0x7f070239;

		public static final int image_talkstart_3 = 0x7f07023a;

		public static final int image_talkstart_4 = 0x7f07023b;

		public static final int image_talkstart_5 = 0x7f07023c;

		public static final int image_unconnection_1 = 0x7f07023d;

		public static final int image_unconnection_2 = 0x7f07023e;

		public static final int indicator_arrow = 0x7f07023f;

		public static final int indicator_bg_bottom = 0x7f070240;

		public static final int indicator_bg_top = 0x7f070241;

		public static final int item_background_holo_dark = 0x7f070244;

		public static final int item_background_holo_light = 0x7f070245;

		public static final int layer_progress_photodownload = 0x7f07024d;

		public static final int list_divider_holo_dark = 0x7f070253;

		public static final int list_divider_holo_light = 0x7f070254;

		public static final int list_focused_holo = 0x7f070255;

		public static final int list_longpressed_holo = 0x7f070257;

		public static final int list_pressed_holo_dark = 0x7f070258;

		public static final int list_pressed_holo_light = 0x7f070259;

		public static final int list_selector_background_transition_holo_dark = 0x7f07025a;

		public static final int list_selector_background_transition_holo_light = 0x7f07025b;

		public static final int list_selector_disabled_holo_dark = 0x7f07025c;

		public static final int list_selector_disabled_holo_light = 0x7f07025d;

		public static final int loading_bg = 0x7f070263;

		public static final int msg_bar_bg = 0x7f07034c;

		public static final int msg_bar_emotion = 0x7f07034d;

		public static final int msg_bar_input_android = 0x7f07034e;

		public static final int msg_bar_input_sent_android = 0x7f070350;

		public static final int msg_bar_more = 0x7f070352;

		public static final int msg_bar_talking = 0x7f070354;

		public static final int msg_bar_text = 0x7f070355;

		public static final int msg_bar_voice = 0x7f070356;

		public static final int msg_btn_gray = 0x7f070357;

		public static final int msg_btn_green = 0x7f070358;

		public static final int msg_more_bg = 0x7f070359;

		public static final int msg_video = 0x7f07035f;

		public static final int msg_video_default = 0x7f070360;

		public static final int msg_wrong = 0x7f070371;

		public static final int nav_bg = 0x7f070393;

		public static final int nav_btn = 0x7f070396;

		public static final int nav_image_back = 0x7f0703b0;

		public static final int notification_action_background = 0x7f0703b2;

		public static final int notification_bg = 0x7f0703b3;

		public static final int notification_bg_low = 0x7f0703b4;

		public static final int notification_bg_low_normal = 0x7f0703b5;

		public static final int notification_bg_low_pressed = 0x7f0703b6;

		public static final int notification_bg_normal = 0x7f0703b7;

		public static final int notification_bg_normal_pressed = 0x7f0703b8;

		public static final int notification_icon_background = 0x7f0703b9;

		public static final int notification_template_icon_bg = 0x7f0703ba;

		public static final int notification_template_icon_low_bg = 0x7f0703bb;

		public static final int notification_tile_bg = 0x7f0703bc;

		public static final int notify_panel_notification_icon_bg = 0x7f0703df;

		public static final int np_numberpicker_selection_divider = 0x7f0703e0;

		public static final int search_bg = 0x7f070414;

		public static final int search_clear = 0x7f070415;

		public static final int search_icon = 0x7f070417;

		public static final int search_input = 0x7f070418;

		public static final int selector_bottomleft = 0x7f070419;

		public static final int selector_bottomleft_bottomright = 0x7f07041a;

		public static final int selector_bottomright = 0x7f07041b;

		public static final int selector_indicator_region = 0x7f070446;

		public static final int selector_list_item_bg = 0x7f070449;

		public static final int smiley_0 = 0x7f070488;

		public static final int smiley_1 = 0x7f070489;

		public static final int smiley_10 = 0x7f07048a;

		public static final int smiley_11 = 0x7f07048b;

		public static final int smiley_12 = 0x7f07048c;

		public static final int smiley_13 = 0x7f07048d;

		public static final int smiley_14 = 0x7f07048e;

		public static final int smiley_15 = 0x7f07048f;

		public static final int smiley_16 = 0x7f070490;

		public static final int smiley_17 = 0x7f070491;

		public static final int smiley_18 = 0x7f070492;

		public static final int smiley_19 = 0x7f070493;

		public static final int smiley_2 = 0x7f070494;

		public static final int smiley_20 = 0x7f070495;

		public static final int smiley_21 = 0x7f070496;

		public static final int smiley_22 = 0x7f070497;

		public static final int smiley_23 = 0x7f070498;

		public static final int smiley_24 = 0x7f070499;

		public static final int smiley_25 = 0x7f07049a;

		public static final int smiley_26 = 0x7f07049b;

		public static final int smiley_27 = 0x7f07049c;

		public static final int smiley_28 = 0x7f07049d;

		public static final int smiley_29 = 0x7f07049e;

		public static final int smiley_3 = 0x7f07049f;

		public static final int smiley_30 = 0x7f0704a0;

		public static final int smiley_31 = 0x7f0704a1;

		public static final int smiley_32 = 0x7f0704a2;

		public static final int smiley_33 = 0x7f0704a3;

		public static final int smiley_34 = 0x7f0704a4;

		public static final int smiley_35 = 0x7f0704a5;

		public static final int smiley_36 = 0x7f0704a6;

		public static final int smiley_37 = 0x7f0704a7;

		public static final int smiley_38 = 0x7f0704a8;

		public static final int smiley_39 = 0x7f0704a9;

		public static final int smiley_4 = 0x7f0704aa;

		public static final int smiley_40 = 0x7f0704ab;

		public static final int smiley_41 = 0x7f0704ac;

		public static final int smiley_42 = 0x7f0704ad;

		public static final int smiley_43 = 0x7f0704ae;

		public static final int smiley_44 = 0x7f0704af;

		public static final int smiley_45 = 0x7f0704b0;

		public static final int smiley_46 = 0x7f0704b1;

		public static final int smiley_47 = 0x7f0704b2;

		public static final int smiley_48 = 0x7f0704b3;

		public static final int smiley_49 = 0x7f0704b4;

		public static final int smiley_5 = 0x7f0704b5;

		public static final int smiley_50 = 0x7f0704b6;

		public static final int smiley_51 = 0x7f0704b7;

		public static final int smiley_52 = 0x7f0704b8;

		public static final int smiley_53 = 0x7f0704b9;

		public static final int smiley_54 = 0x7f0704ba;

		public static final int smiley_55 = 0x7f0704bb;

		public static final int smiley_56 = 0x7f0704bc;

		public static final int smiley_57 = 0x7f0704bd;

		public static final int smiley_58 = 0x7f0704be;

		public static final int smiley_59 = 0x7f0704bf;

		public static final int smiley_6 = 0x7f0704c0;

		public static final int smiley_60 = 0x7f0704c1;

		public static final int smiley_61 = 0x7f0704c2;

		public static final int smiley_62 = 0x7f0704c3;

		public static final int smiley_63 = 0x7f0704c4;

		public static final int smiley_64 = 0x7f0704c5;

		public static final int smiley_65 = 0x7f0704c6;

		public static final int smiley_66 = 0x7f0704c7;

		public static final int smiley_67 = 0x7f0704c8;

		public static final int smiley_68 = 0x7f0704c9;

		public static final int smiley_69 = 0x7f0704ca;

		public static final int smiley_7 = 0x7f0704cb;

		public static final int smiley_70 = 0x7f0704cc;

		public static final int smiley_71 = 0x7f0704cd;

		public static final int smiley_72 = 0x7f0704ce;

		public static final int smiley_73 = 0x7f0704cf;

		public static final int smiley_74 = 0x7f0704d0;

		public static final int smiley_75 = 0x7f0704d1;

		public static final int smiley_76 = 0x7f0704d2;

		public static final int smiley_77 = 0x7f0704d3;

		public static final int smiley_78 = 0x7f0704d4;

		public static final int smiley_79 = 0x7f0704d5;

		public static final int smiley_8 = 0x7f0704d6;

		public static final int smiley_80 = 0x7f0704d7;

		public static final int smiley_81 = 0x7f0704d8;

		public static final int smiley_82 = 0x7f0704d9;

		public static final int smiley_83 = 0x7f0704da;

		public static final int smiley_84 = 0x7f0704db;

		public static final int smiley_85 = 0x7f0704dc;

		public static final int smiley_86 = 0x7f0704dd;

		public static final int smiley_87 = 0x7f0704de;

		public static final int smiley_88 = 0x7f0704df;

		public static final int smiley_89 = 0x7f0704e0;

		public static final int smiley_9 = 0x7f0704e1;

		public static final int tip_error_network = 0x7f07058b;

		public static final int transparent = 0x7f070642;

		public static final int video_recorder_recording_btn = 0x7f070649;

		public static final int video_recorder_start_btn_nor = 0x7f07064a;

		public static final int video_recorder_start_btn_press = 0x7f07064b;

		public static final int voice_played = 0x7f070666;

		public static final int voice_playing_1 = 0x7f070667;

		public static final int voice_playing_2 = 0x7f070668;

		public static final int voice_playing_3 = 0x7f070669;

		public static final int voice_playing_unplay = 0x7f07066a;
	}

	public static final class id {
		private id() {}

		public static final int action0 = 0x7f080001;

		public static final int action_container = 0x7f080009;

		public static final int action_divider = 0x7f08000b;

		public static final int action_image = 0x7f08000c;

		public static final int action_text = 0x7f080012;

		public static final int actions = 0x7f080014;

		public static final int amPm = 0x7f08002b;

		public static final int async = 0x7f080037;

		public static final int blocking = 0x7f080047;

		public static final int btn = 0x7f080054;

		public static final int btnAdd = 0x7f080055;

		public static final int btnBackground = 0x7f080059;

		public static final int btnCancel = 0x7f08005a;

		public static final int btnDelete = 0x7f08005d;

		public static final int btnExpression = 0x7f080061;

		public static final int btnLeave = 0x7f080067;

		public static final int btnOK = 0x7f08006b;

		public static final int btnPressTalk = 0x7f080072;

		public static final int btnRecord = 0x7f080073;

		public static final int btnSend = 0x7f080078;

		public static final int btnSwitch = 0x7f08007b;

		public static final int calendar_view = 0x7f080086;

		public static final int cancel_action = 0x7f080088;

		public static final int cb = 0x7f08008c;

		public static final int cbNew_message_notification = 0x7f08008d;

		public static final int cbNew_message_shake_notification = 0x7f08008e;

		public static final int cbNew_message_voice_notification = 0x7f08008f;

		public static final int chatEditView = 0x7f080093;

		public static final int chronometer = 0x7f080095;

		public static final int cv_day_names = 0x7f0800a0;

		public static final int cv_divider = 0x7f0800a1;

		public static final int cv_month_name = 0x7f0800a2;

		public static final int datePicker = 0x7f0800a8;

		public static final int day = 0x7f0800a9;

		public static final int divider = 0x7f0800b4;

		public static final int end_padder = 0x7f0800b9;

		public static final int etSearch = 0x7f0800c7;

		public static final int etTalk = 0x7f0800c9;

		public static final int fl_inner = 0x7f0800de;

		public static final int forever = 0x7f0800e1;

		public static final int gridview = 0x7f0800e8;

		public static final int gv = 0x7f0800e9;

		public static final int hour = 0x7f0800f3;

		public static final int icon = 0x7f0800f5;

		public static final int icon_group = 0x7f0800f6;

		public static final int imageView = 0x7f0800fa;

		public static final int info = 0x7f0800fe;

		public static final int italic = 0x7f080100;

		public static final int iv = 0x7f080107;

		public static final int ivAvatar = 0x7f08010e;

		public static final int ivCheck = 0x7f080115;

		public static final int ivChoose = 0x7f080116;

		public static final int ivClear = 0x7f08011a;

		public static final int ivIcon = 0x7f08012f;

		public static final int ivPhoto = 0x7f080144;

		public static final int ivPic = 0x7f080145;

		public static final int ivPlay = 0x7f080146;

		public static final int ivPullArrow = 0x7f080148;

		public static final int ivVideo = 0x7f080154;

		public static final int ivVoice = 0x7f080155;

		public static final int ivWarning = 0x7f080156;

		public static final int iv_line = 0x7f08015b;

		public static final int line1 = 0x7f080179;

		public static final int line3 = 0x7f08017a;

		public static final int lv = 0x7f0801a6;

		public static final int media_actions = 0x7f0801c2;

		public static final int minute = 0x7f0801c4;

		public static final int month = 0x7f0801c9;

		public static final int normal = 0x7f0801d3;

		public static final int notification_background = 0x7f0801d4;

		public static final int notification_main_column = 0x7f0801d5;

		public static final int notification_main_column_container = 0x7f0801d6;

		public static final int np__decrement = 0x7f0801d7;

		public static final int np__increment = 0x7f0801d8;

		public static final int np__numberpicker_input = 0x7f0801d9;

		public static final int pageIndicator = 0x7f0801de;

		public static final int pb = 0x7f0801e1;

		public static final int pbDownload = 0x7f0801e2;

		public static final int pbRefresh = 0x7f0801e4;

		public static final int pbSending = 0x7f0801e5;

		public static final int piMore = 0x7f0801ea;

		public static final int pickers = 0x7f0801eb;

		public static final int prlv = 0x7f0801ee;

		public static final int progressBar = 0x7f0801f0;

		public static final int pull_to_refresh_image = 0x7f0801f8;

		public static final int pull_to_refresh_progress = 0x7f0801f9;

		public static final int pull_to_refresh_sub_text = 0x7f0801fa;

		public static final int pull_to_refresh_text = 0x7f0801fb;

		public static final int right_icon = 0x7f08022e;

		public static final int right_side = 0x7f08022f;

		public static final int scrollview = 0x7f080240;

		public static final int si = 0x7f08025e;

		public static final int status_bar_latest_event_content = 0x7f08026a;

		public static final int sv = 0x7f080273;

		public static final int text = 0x7f08027f;

		public static final int text2 = 0x7f080280;

		public static final int textView = 0x7f080282;

		public static final int time = 0x7f080287;

		public static final int timePicker = 0x7f080288;

		public static final int title = 0x7f08028c;

		public static final int tv = 0x7f080299;

		public static final int tvContent = 0x7f0802cf;

		public static final int tvDetail = 0x7f0802de;

		public static final int tvFail = 0x7f0802e9;

		public static final int tvGroupTime = 0x7f0802fc;

		public static final int tvLetter = 0x7f080309;

		public static final int tvLocation = 0x7f08030d;

		public static final int tvMessage = 0x7f080312;

		public static final int tvName = 0x7f080318;

		public static final int tvNickname = 0x7f080320;

		public static final int tvNumber = 0x7f080327;

		public static final int tvPb = 0x7f080336;

		public static final int tvRefresh = 0x7f08034c;

		public static final int tvStatus = 0x7f080361;

		public static final int tvTime = 0x7f080370;

		public static final int tvTitle = 0x7f08037f;

		public static final int tvVoice = 0x7f080396;

		public static final int tv_left = 0x7f0803a2;

		public static final int tv_right = 0x7f0803a7;

		public static final int view = 0x7f0803bd;

		public static final int viewBackground = 0x7f0803ca;

		public static final int viewChatRoomBar = 0x7f0803da;

		public static final int viewClick = 0x7f0803df;

		public static final int viewConnecting = 0x7f0803e5;

		public static final int viewContent = 0x7f0803e7;

		public static final int viewDivider = 0x7f0803ed;

		public static final int viewExpressionContent = 0x7f0803f5;

		public static final int viewExpressionSet = 0x7f0803f6;

		public static final int viewExpressionTab = 0x7f0803f7;

		public static final int viewFooter = 0x7f0803fd;

		public static final int viewInfo = 0x7f080405;

		public static final int viewInput = 0x7f080407;

		public static final int viewLoad = 0x7f08040f;

		public static final int viewMoreSet = 0x7f08041a;

		public static final int viewNew_message_notification = 0x7f08041d;

		public static final int viewNew_message_shake_notification = 0x7f08041e;

		public static final int viewNew_message_voice_notification = 0x7f08041f;

		public static final int viewNormal = 0x7f080421;

		public static final int viewPullToRefreshFooter = 0x7f08042a;

		public static final int viewTitle = 0x7f080448;

		public static final int vp = 0x7f08045a;

		public static final int vpExpression = 0x7f08045b;

		public static final int vpMore = 0x7f08045c;

		public static final int webview = 0x7f080462;

		public static final int year = 0x7f08046a;
	}

	public static final class integer {
		private integer() {}

		public static final int cancel_button_image_alpha = 0x7f090003;

		public static final int status_bar_notification_info_maxnum = 0x7f090005;
	}

	public static final class layout {
		private layout() {}

		public static final int activity_simple_pulltorefresh = 0x7f0a0027;

		public static final int calendar_view = 0x7f0a0061;

		public static final int date_picker_dialog = 0x7f0a00bc;

		public static final int date_picker_dialog2 = 0x7f0a00bd;

		public static final int date_picker_holo = 0x7f0a00be;

		public static final int message_common_left = 0x7f0a014b;

		public static final int message_common_right = 0x7f0a014c;

		public static final int message_content_file = 0x7f0a014d;

		public static final int message_content_imgtext = 0x7f0a014e;

		public static final int message_content_location = 0x7f0a014f;

		public static final int message_content_photo = 0x7f0a0150;

		public static final int message_content_text = 0x7f0a0151;

		public static final int message_content_video = 0x7f0a0152;

		public static final int message_content_voice_left = 0x7f0a0153;

		public static final int message_content_voice_right = 0x7f0a0154;

		public static final int message_friendverifynotice = 0x7f0a0155;

		public static final int message_time = 0x7f0a0156;

		public static final int notification_action = 0x7f0a015f;

		public static final int notification_action_tombstone = 0x7f0a0160;

		public static final int notification_media_action = 0x7f0a0162;

		public static final int notification_media_cancel_action = 0x7f0a0163;

		public static final int notification_template_big_media = 0x7f0a0164;

		public static final int notification_template_big_media_custom = 0x7f0a0165;

		public static final int notification_template_big_media_narrow = 0x7f0a0166;

		public static final int notification_template_big_media_narrow_custom = 0x7f0a0167;

		public static final int notification_template_custom_big = 0x7f0a0168;

		public static final int notification_template_icon_group = 0x7f0a0169;

		public static final int notification_template_lines_media = 0x7f0a016b;

		public static final int notification_template_media = 0x7f0a016c;

		public static final int notification_template_media_custom = 0x7f0a016d;

		public static final int notification_template_part_chronometer = 0x7f0a016e;

		public static final int notification_template_part_time = 0x7f0a016f;

		public static final int number_picker_with_selector_wheel = 0x7f0a0170;

		public static final int pull_to_refresh_header_horizontal = 0x7f0a01b1;

		public static final int pull_to_refresh_header_vertical = 0x7f0a01b2;

		public static final int time_picker_dialog = 0x7f0a01f4;

		public static final int time_picker_dialog2 = 0x7f0a01f5;

		public static final int time_picker_holo = 0x7f0a01f6;

		public static final int xlibrary_activity_addressbooks = 0x7f0a021b;

		public static final int xlibrary_activity_camera = 0x7f0a021c;

		public static final int xlibrary_activity_chat = 0x7f0a021d;

		public static final int xlibrary_activity_choosepicture = 0x7f0a021e;

		public static final int xlibrary_activity_friendverifychat = 0x7f0a021f;

		public static final int xlibrary_activity_groupmember = 0x7f0a0220;

		public static final int xlibrary_activity_lookphotos = 0x7f0a0221;

		public static final int xlibrary_activity_messagenotify = 0x7f0a0222;

		public static final int xlibrary_activity_serverchatrecord = 0x7f0a0223;

		public static final int xlibrary_adapter_adb = 0x7f0a0224;

		public static final int xlibrary_adapter_adb_section = 0x7f0a0225;

		public static final int xlibrary_adapter_blacklist = 0x7f0a0226;

		public static final int xlibrary_adapter_choosepicture = 0x7f0a0227;

		public static final int xlibrary_adapter_forward_recentchat = 0x7f0a0228;

		public static final int xlibrary_adapter_imgroup_member = 0x7f0a0229;

		public static final int xlibrary_adapter_imlookphoto_item = 0x7f0a022a;

		public static final int xlibrary_adapter_recentchat = 0x7f0a022b;

		public static final int xlibrary_adapter_sendplugin = 0x7f0a022c;

		public static final int xlibrary_chatedit = 0x7f0a022d;

		public static final int xlibrary_chatlist_header = 0x7f0a022e;

		public static final int xlibrary_chatroom_bar = 0x7f0a022f;

		public static final int xlibrary_choose_region_activity = 0x7f0a0230;

		public static final int xlibrary_choose_region_section_divider = 0x7f0a0231;

		public static final int xlibrary_choose_region_textview_region = 0x7f0a0232;

		public static final int xlibrary_editview_qqexpression = 0x7f0a0233;

		public static final int xlibrary_footer_bottomload = 0x7f0a0234;

		public static final int xlibrary_footer_pulltorefresh = 0x7f0a0235;

		public static final int xlibrary_footer_serverchat = 0x7f0a0236;

		public static final int xlibrary_menuitem = 0x7f0a0237;

		public static final int xlibrary_menuitem_footer = 0x7f0a0238;

		public static final int xlibrary_prompt_connection = 0x7f0a0239;

		public static final int xlibrary_recordprompt = 0x7f0a023a;

		public static final int xlibrary_refreshview = 0x7f0a023b;

		public static final int xlibrary_refreshview_loadmoremessage = 0x7f0a023c;

		public static final int xlibrary_textview_subtitle = 0x7f0a023d;

		public static final int xlibrary_textview_title = 0x7f0a023e;

		public static final int xlibrary_textview_titleright = 0x7f0a023f;

		public static final int xlibrary_title = 0x7f0a0240;

		public static final int xlibrary_update_dialog = 0x7f0a0241;

		public static final int xlibrary_update_dialog_download = 0x7f0a0242;

		public static final int xlibrary_view_fail = 0x7f0a0243;

		public static final int xlibrary_view_no_search_result = 0x7f0a0244;

		public static final int xlibrary_xprogress = 0x7f0a0245;
	}

	public static final class string {
		private string() {}

		public static final int account_file_authority = 0x7f0d0019;

		public static final int add_friend_confirm = 0x7f0d001e;

		public static final int add_friend_success = 0x7f0d0020;

		public static final int add_friend_verify_dialog_message = 0x7f0d0021;

		public static final int add_friend_verify_dialog_title = 0x7f0d0022;

		public static final int add_you_friend = 0x7f0d0025;

		public static final int addressbooks_search_friend = 0x7f0d0027;

		public static final int app_name = 0x7f0d0034;

		public static final int apply_add_you_friend = 0x7f0d0035;

		public static final int avatar = 0x7f0d00b0;

		public static final int back = 0x7f0d00b1;

		public static final int blacklist_title = 0x7f0d00b5;

		public static final int bottom_load_fail = 0x7f0d00b6;

		public static final int bottom_load_loading = 0x7f0d00b7;

		public static final int bottom_load_loadmore = 0x7f0d00b8;

		public static final int bottom_load_nomore = 0x7f0d00b9;

		public static final int cancel = 0x7f0d00c4;

		public static final int choose_from_albums = 0x7f0d00e9;

		public static final int click_look = 0x7f0d00f8;

		public static final int complete = 0x7f0d0206;

		public static final int connecting = 0x7f0d0208;

		public static final int copymessage = 0x7f0d020c;

		public static final int date_picker_decrement_day_button = 0x7f0d026f;

		public static final int date_picker_decrement_month_button = 0x7f0d0270;

		public static final int date_picker_decrement_year_button = 0x7f0d0271;

		public static final int date_picker_dialog_title = 0x7f0d0272;

		public static final int date_picker_increment_day_button = 0x7f0d0273;

		public static final int date_picker_increment_month_button = 0x7f0d0274;

		public static final int date_picker_increment_year_button = 0x7f0d0275;

		public static final int dateformat_md = 0x7f0d0276;

		public static final int dateformat_mdhm = 0x7f0d0277;

		public static final int dateformat_ymd = 0x7f0d0278;

		public static final int delete = 0x7f0d027d;

		public static final int delete_friend = 0x7f0d027e;

		public static final int delete_group = 0x7f0d027f;

		public static final int delete_record = 0x7f0d0280;

		public static final int deletemessage = 0x7f0d0282;

		public static final int dialog_msg_forward = 0x7f0d029b;

		public static final int dialog_msg_resend = 0x7f0d029c;

		public static final int dialogmessage_login_failure = 0x7f0d02a4;

		public static final int dialogmessage_logout = 0x7f0d02a5;

		public static final int dialogmessage_pwd_error = 0x7f0d02a6;

		public static final int disconnect = 0x7f0d02ab;

		public static final int edit = 0x7f0d02bf;

		public static final int file = 0x7f0d0324;

		public static final int file_size = 0x7f0d0325;

		public static final int foceground_notification = 0x7f0d0331;

		public static final int forwardmessage = 0x7f0d0335;

		public static final int friend_verify_msg = 0x7f0d0337;

		public static final int friend_verify_notice = 0x7f0d0338;

		public static final int friendask_added = 0x7f0d0339;

		public static final int friendask_apply_add_friend = 0x7f0d033a;

		public static final int friendask_nothandled = 0x7f0d033b;

		public static final int friends = 0x7f0d033c;

		public static final int group_member = 0x7f0d03a5;

		public static final int group_prompt_added_group = 0x7f0d03a6;

		public static final int group_prompt_changed_group_name = 0x7f0d03a7;

		public static final int group_prompt_had = 0x7f0d03a8;

		public static final int group_prompt_invite_you = 0x7f0d03a9;

		public static final int group_prompt_quited_group = 0x7f0d03aa;

		public static final int group_prompt_removed_group = 0x7f0d03ab;

		public static final int group_prompt_removed_member = 0x7f0d03ac;

		public static final int group_prompt_you_been_removed = 0x7f0d03ad;

		public static final int group_prompt_you_changed_group_name = 0x7f0d03ae;

		public static final int group_prompt_you_had = 0x7f0d03af;

		public static final int group_prompt_you_invite = 0x7f0d03b0;

		public static final int groups = 0x7f0d03b1;

		public static final int has_push_message = 0x7f0d03b2;

		public static final int invite = 0x7f0d03ee;

		public static final int load_fail = 0x7f0d0403;

		public static final int location = 0x7f0d0406;

		public static final int location_city = 0x7f0d0407;

		public static final int location_district = 0x7f0d0408;

		public static final int location_mock_dialog_msg = 0x7f0d040b;

		public static final int location_mock_dialog_reboot_msg = 0x7f0d040c;

		public static final int location_mock_dialog_title = 0x7f0d040d;

		public static final int location_mock_dialog_uninstall_msg = 0x7f0d040e;

		public static final int location_mock_go_setup = 0x7f0d040f;

		public static final int location_province = 0x7f0d0411;

		public static final int logining = 0x7f0d049a;

		public static final int map_fragment_name = 0x7f0d04c8;

		public static final int message_nonrecognition = 0x7f0d04dc;

		public static final int message_notify_new_message_notify = 0x7f0d04e0;

		public static final int message_notify_new_message_shake_notify = 0x7f0d04e1;

		public static final int message_notify_new_message_voice_notify = 0x7f0d04e2;

		public static final int message_notify_title = 0x7f0d04e3;

		public static final int message_video_big_tip = 0x7f0d04e5;

		public static final int more = 0x7f0d04f4;

		public static final int msg_receive_fail = 0x7f0d04f7;

		public static final int nearby = 0x7f0d04fc;

		public static final int no = 0x7f0d0509;

		public static final int no_result_addressbooks = 0x7f0d0512;

		public static final int no_result_recentchat = 0x7f0d051a;

		public static final int ok = 0x7f0d0561;

		public static final int people = 0x7f0d0574;

		public static final int permission_denied = 0x7f0d0575;

		public static final int photo = 0x7f0d057b;

		public static final int photograph = 0x7f0d0586;

		public static final int picture = 0x7f0d0587;

		public static final int popup_connect_connecting = 0x7f0d05aa;

		public static final int popup_connect_disconnect = 0x7f0d05ab;

		public static final int popup_connect_will_connect = 0x7f0d05ac;

		public static final int prompt_record_fail = 0x7f0d05d2;

		public static final int prompt_sdcard_full = 0x7f0d05d3;

		public static final int prompt_sdcard_unavailable = 0x7f0d05d4;

		public static final int pull_refresh = 0x7f0d05d9;

		public static final int pull_refresh_last_update = 0x7f0d05da;

		public static final int pull_refresh_refreshing = 0x7f0d05db;

		public static final int pull_refresh_release_refresh = 0x7f0d05dc;

		public static final int pull_to_refresh_fail = 0x7f0d05dd;

		public static final int pull_to_refresh_from_bottom_pull_label = 0x7f0d05de;

		public static final int pull_to_refresh_from_bottom_refreshing_label = 0x7f0d05df;

		public static final int pull_to_refresh_from_bottom_release_label = 0x7f0d05e0;

		public static final int pull_to_refresh_pull_label = 0x7f0d05e1;

		public static final int pull_to_refresh_refreshing_label = 0x7f0d05e2;

		public static final int pull_to_refresh_release_label = 0x7f0d05e3;

		public static final int quit_group = 0x7f0d05e8;

		public static final int receive = 0x7f0d05e9;

		public static final int receiving = 0x7f0d05ea;

		public static final int refresh = 0x7f0d05ef;

		public static final int region = 0x7f0d05f1;

		public static final int region_info = 0x7f0d05f2;

		public static final int request_time_out = 0x7f0d072b;

		public static final int retry = 0x7f0d072c;

		public static final int save = 0x7f0d0732;

		public static final int save_fail = 0x7f0d0733;

		public static final int save_success = 0x7f0d0734;

		public static final int screen = 0x7f0d073d;

		public static final int search = 0x7f0d073e;

		public static final int send = 0x7f0d0749;

		public static final int send_message = 0x7f0d074a;

		public static final int sending = 0x7f0d074c;

		public static final int setup = 0x7f0d075b;

		public static final int shoot_video = 0x7f0d0760;

		public static final int status_bar_notification_info_overflow = 0x7f0d0790;

		public static final int statusbar_multi_contact_notify = 0x7f0d0793;

		public static final int statusbar_multidiscussionnotify = 0x7f0d0794;

		public static final int statusbar_multigroupnotify = 0x7f0d0795;

		public static final int statusbar_single_contact_multimsg_notify = 0x7f0d0796;

		public static final int statusbar_single_contact_text_notify = 0x7f0d0797;

		public static final int statusbar_single_contact_voice_notify = 0x7f0d0798;

		public static final int success = 0x7f0d07be;

		public static final int sure = 0x7f0d07c3;

		public static final int time_picker_decrement_hour_button = 0x7f0d0804;

		public static final int time_picker_decrement_minute_button = 0x7f0d0805;

		public static final int time_picker_decrement_set_am_button = 0x7f0d0806;

		public static final int time_picker_dialog_title = 0x7f0d0807;

		public static final int time_picker_increment_hour_button = 0x7f0d0808;

		public static final int time_picker_increment_minute_button = 0x7f0d0809;

		public static final int time_picker_increment_set_pm_button = 0x7f0d080a;

		public static final int time_picker_separator = 0x7f0d080b;

		public static final int toast_add_group_chat_member_fail = 0x7f0d0810;

		public static final int toast_audio_record_permission_forbid = 0x7f0d0812;

		public static final int toast_camera_photo_error = 0x7f0d0813;

		public static final int toast_cannot_add_friend = 0x7f0d0814;

		public static final int toast_cannot_create_file_on_sdcard = 0x7f0d0817;

		public static final int toast_cannot_create_file_on_sdcard_reboot = 0x7f0d0818;

		public static final int toast_cannot_open_file = 0x7f0d0819;

		public static final int toast_cannot_send_emoji = 0x7f0d081a;

		public static final int toast_cannot_send_photo = 0x7f0d081b;

		public static final int toast_choose_pic_max_count = 0x7f0d081c;

		public static final int toast_create_group_chat_fail = 0x7f0d081e;

		public static final int toast_delete_friend_fail = 0x7f0d0820;

		public static final int toast_delete_group_fail_by_permission = 0x7f0d0821;

		public static final int toast_disconnect = 0x7f0d0823;

		public static final int toast_joinroom_fail_by_max = 0x7f0d0826;

		public static final int toast_no_browser = 0x7f0d082a;

		public static final int toast_no_camera = 0x7f0d082b;

		public static final int toast_open_camera_fail = 0x7f0d082e;

		public static final int toast_out_of_memory = 0x7f0d082f;

		public static final int toast_pass_verify_fail = 0x7f0d0830;

		public static final int toast_pic_is_downloading = 0x7f0d0831;

		public static final int toast_please_fill_full = 0x7f0d0832;

		public static final int toast_pull_to_refresh_fail = 0x7f0d0833;

		public static final int toast_send_verify_fail = 0x7f0d0834;

		public static final int toast_server_error = 0x7f0d0835;

		public static final int today = 0x7f0d0838;

		public static final int update_background = 0x7f0d0891;

		public static final int update_content = 0x7f0d0892;

		public static final int update_download = 0x7f0d0893;

		public static final int update_install_ready_title = 0x7f0d0894;

		public static final int update_last_version = 0x7f0d0895;

		public static final int update_next_time = 0x7f0d0896;

		public static final int update_not_need = 0x7f0d0897;

		public static final int update_now_install = 0x7f0d0898;

		public static final int update_progress = 0x7f0d0899;

		public static final int update_retry_content = 0x7f0d089a;

		public static final int use_multi_dex = 0x7f0d08b5;

		public static final int video = 0x7f0d08f2;

		public static final int viewpicture_title = 0x7f0d08f6;

		public static final int voice = 0x7f0d0934;

		public static final int window_permission_denied = 0x7f0d0957;

		public static final int yes = 0x7f0d097e;

		public static final int yesterday = 0x7f0d097f;

		public static final int you = 0x7f0d0980;
	}

	public static final class style {
		private style() {}

		public static final int AppBaseTheme = 0x7f0e0004;

		public static final int AppTheme = 0x7f0e0005;

		public static final int DatePickerDialog = 0x7f0e0095;

		public static final int NPWidget = 0x7f0e0099;

		public static final int NPWidget_Holo_Light_NumberPicker = 0x7f0e009a;

		public static final int NPWidget_Holo_NumberPicker = 0x7f0e009b;

		public static final int NPWidget_NumberPicker = 0x7f0e009c;

		public static final int TextAppearance_Compat_Notification = 0x7f0e00e2;

		public static final int TextAppearance_Compat_Notification_Info = 0x7f0e00e3;

		public static final int TextAppearance_Compat_Notification_Info_Media = 0x7f0e00e4;

		public static final int TextAppearance_Compat_Notification_Line2 = 0x7f0e00e5;

		public static final int TextAppearance_Compat_Notification_Line2_Media = 0x7f0e00e6;

		public static final int TextAppearance_Compat_Notification_Media = 0x7f0e00e7;

		public static final int TextAppearance_Compat_Notification_Time = 0x7f0e00e8;

		public static final int TextAppearance_Compat_Notification_Time_Media = 0x7f0e00e9;

		public static final int TextAppearance_Compat_Notification_Title = 0x7f0e00ea;

		public static final int TextAppearance_Compat_Notification_Title_Media = 0x7f0e00eb;

		public static final int TextAppearance_Holo_CalendarViewWeekDayView = 0x7f0e00ec;

		public static final int TextAppearance_Holo_Light_CalendarViewWeekDayView = 0x7f0e00ed;

		public static final int TextAppearance_Small_CalendarViewWeekDayView = 0x7f0e00ee;

		public static final int Theme_Dialog_Alert = 0x7f0e010c;

		public static final int UnreadMessageCount = 0x7f0e0112;

		public static final int Widget = 0x7f0e0113;

		public static final int Widget_CalendarView = 0x7f0e015a;

		public static final int Widget_Compat_NotificationActionContainer = 0x7f0e015b;

		public static final int Widget_Compat_NotificationActionText = 0x7f0e015c;

		public static final int Widget_DatePicker = 0x7f0e015d;

		public static final int Widget_Holo_CalendarView = 0x7f0e015e;

		public static final int Widget_Holo_DatePicker = 0x7f0e015f;

		public static final int Widget_Holo_Light_CalendarView = 0x7f0e0160;

		public static final int Widget_Holo_Light_DatePicker = 0x7f0e0161;

		public static final int update_dialog = 0x7f0e0177;
	}

	public static final class styleable {
		private styleable() {}

		/**
		 * CalendarView styleable
		 */
		public static final int[] CalendarView = { 0x7f03004a, 0x7f03004b, 0x7f03004c, 0x7f030066,
				0x7f030067, 0x7f030068, 0x7f030069, 0x7f03006b, 0x7f03006c, 0x7f03006d, 0x7f03006e,
				0x7f03006f, 0x7f030070, 0x7f030071, 0x7f030072, 0x7f030073, 0x7f030074, 0x7f030075,
				0x7f030076, 0x7f030077, 0x7f030078, 0x7f03007a, 0x7f0300d7, 0x7f0300d9, 0x7f0300da,
				0x7f0300db, 0x7f0300dc, 0x7f0300dd, 0x7f0300e0, 0x7f0300e1, 0x7f0300e2, 0x7f0300e3,
				0x7f0300e5, 0x7f0300e6, 0x7f0300e7, 0x7f0300e8, 0x7f0300f0, 0x7f0300f1, 0x7f03011c,
				0x7f03011d, 0x7f03011e, 0x7f03011f, 0x7f030120, 0x7f030128, 0x7f03012b, 0x7f03012c,
				0x7f03012d, 0x7f030175, 0x7f030176, 0x7f030177, 0x7f030178, 0x7f030179, 0x7f03017a,
				0x7f03017b, 0x7f03017c, 0x7f03017d, 0x7f03017e, 0x7f030189, 0x7f03018a, 0x7f03018b,
				0x7f03018c, 0x7f03018d, 0x7f03018e, 0x7f03018f, 0x7f030190, 0x7f030191, 0x7f030192,
				0x7f030193, 0x7f030194, 0x7f030195, 0x7f030196, 0x7f030197, 0x7f030198, 0x7f030199 };

		/**
		 * Attributes that can be used with a CalendarView.
		 * @see #CalendarView_calendar_height
		 * @see #CalendarView_calendar_match_parent
		 * @see #CalendarView_calendar_padding
		 * @see #CalendarView_current_day_lunar_text_color
		 * @see #CalendarView_current_day_text_color
		 * @see #CalendarView_current_month_lunar_text_color
		 * @see #CalendarView_current_month_text_color
		 * @see #CalendarView_cv_dateTextAppearance
		 * @see #CalendarView_cv_dividerHorizontal
		 * @see #CalendarView_cv_firstDayOfWeek
		 * @see #CalendarView_cv_focusedMonthDateColor
		 * @see #CalendarView_cv_maxDate
		 * @see #CalendarView_cv_minDate
		 * @see #CalendarView_cv_selectedDateVerticalBar
		 * @see #CalendarView_cv_selectedWeekBackgroundColor
		 * @see #CalendarView_cv_showWeekNumber
		 * @see #CalendarView_cv_shownWeekCount
		 * @see #CalendarView_cv_unfocusedMonthDateColor
		 * @see #CalendarView_cv_weekDayTextAppearance
		 * @see #CalendarView_cv_weekNumberColor
		 * @see #CalendarView_cv_weekSeparatorLineColor
		 * @see #CalendarView_day_text_size
		 * @see #CalendarView_lunar_text_size
		 * @see #CalendarView_max_multi_select_size
		 * @see #CalendarView_max_select_range
		 * @see #CalendarView_max_year
		 * @see #CalendarView_max_year_day
		 * @see #CalendarView_max_year_month
		 * @see #CalendarView_min_select_range
		 * @see #CalendarView_min_year
		 * @see #CalendarView_min_year_day
		 * @see #CalendarView_min_year_month
		 * @see #CalendarView_month_view
		 * @see #CalendarView_month_view_auto_select_day
		 * @see #CalendarView_month_view_scrollable
		 * @see #CalendarView_month_view_show_mode
		 * @see #CalendarView_other_month_lunar_text_color
		 * @see #CalendarView_other_month_text_color
		 * @see #CalendarView_scheme_lunar_text_color
		 * @see #CalendarView_scheme_month_text_color
		 * @see #CalendarView_scheme_text
		 * @see #CalendarView_scheme_text_color
		 * @see #CalendarView_scheme_theme_color
		 * @see #CalendarView_select_mode
		 * @see #CalendarView_selected_lunar_text_color
		 * @see #CalendarView_selected_text_color
		 * @see #CalendarView_selected_theme_color
		 * @see #CalendarView_week_background
		 * @see #CalendarView_week_bar_height
		 * @see #CalendarView_week_bar_view
		 * @see #CalendarView_week_line_background
		 * @see #CalendarView_week_line_margin
		 * @see #CalendarView_week_start_with
		 * @see #CalendarView_week_text_color
		 * @see #CalendarView_week_text_size
		 * @see #CalendarView_week_view
		 * @see #CalendarView_week_view_scrollable
		 * @see #CalendarView_year_view
		 * @see #CalendarView_year_view_background
		 * @see #CalendarView_year_view_current_day_text_color
		 * @see #CalendarView_year_view_day_text_color
		 * @see #CalendarView_year_view_day_text_size
		 * @see #CalendarView_year_view_month_height
		 * @see #CalendarView_year_view_month_margin_bottom
		 * @see #CalendarView_year_view_month_margin_top
		 * @see #CalendarView_year_view_month_text_color
		 * @see #CalendarView_year_view_month_text_size
		 * @see #CalendarView_year_view_padding
		 * @see #CalendarView_year_view_scheme_color
		 * @see #CalendarView_year_view_scrollable
		 * @see #CalendarView_year_view_select_text_color
		 * @see #CalendarView_year_view_week_height
		 * @see #CalendarView_year_view_week_text_color
		 * @see #CalendarView_year_view_week_text_size
		 */
		public static final int CalendarView_calendar_height = 0;

		public static final int CalendarView_calendar_match_parent = 1;

		public static final int CalendarView_calendar_padding = 2;

		public static final int CalendarView_current_day_lunar_text_color = 3;

		public static final int CalendarView_current_day_text_color = 4;

		public static final int CalendarView_current_month_lunar_text_color = 5;

		public static final int CalendarView_current_month_text_color = 6;

		public static final int CalendarView_cv_dateTextAppearance = 7;

		public static final int CalendarView_cv_dividerHorizontal = 8;

		public static final int CalendarView_cv_firstDayOfWeek = 9;

		public static final int CalendarView_cv_focusedMonthDateColor = 10;

		public static final int CalendarView_cv_maxDate = 11;

		public static final int CalendarView_cv_minDate = 12;

		public static final int CalendarView_cv_selectedDateVerticalBar = 13;

		public static final int CalendarView_cv_selectedWeekBackgroundColor = 14;

		public static final int CalendarView_cv_showWeekNumber = 15;

		public static final int CalendarView_cv_shownWeekCount = 16;

		public static final int CalendarView_cv_unfocusedMonthDateColor = 17;

		public static final int CalendarView_cv_weekDayTextAppearance = 18;

		public static final int CalendarView_cv_weekNumberColor = 19;

		public static final int CalendarView_cv_weekSeparatorLineColor = 20;

		public static final int CalendarView_day_text_size = 21;

		public static final int CalendarView_lunar_text_size = 22;

		public static final int CalendarView_max_multi_select_size = 23;

		public static final int CalendarView_max_select_range = 24;

		public static final int CalendarView_max_year = 25;

		public static final int CalendarView_max_year_day = 26;

		public static final int CalendarView_max_year_month = 27;

		public static final int CalendarView_min_select_range = 28;

		public static final int CalendarView_min_year = 29;

		public static final int CalendarView_min_year_day = 30;

		public static final int CalendarView_min_year_month = 31;

		public static final int CalendarView_month_view = 32;

		public static final int CalendarView_month_view_auto_select_day = 33;

		public static final int CalendarView_month_view_scrollable = 34;

		public static final int CalendarView_month_view_show_mode = 35;

		public static final int CalendarView_other_month_lunar_text_color = 36;

		public static final int CalendarView_other_month_text_color = 37;

		public static final int CalendarView_scheme_lunar_text_color = 38;

		public static final int CalendarView_scheme_month_text_color = 39;

		public static final int CalendarView_scheme_text = 40;

		public static final int CalendarView_scheme_text_color = 41;

		public static final int CalendarView_scheme_theme_color = 42;

		public static final int CalendarView_select_mode = 43;

		public static final int CalendarView_selected_lunar_text_color = 44;

		public static final int CalendarView_selected_text_color = 45;

		public static final int CalendarView_selected_theme_color = 46;

		public static final int CalendarView_week_background = 47;

		public static final int CalendarView_week_bar_height = 48;

		public static final int CalendarView_week_bar_view = 49;

		public static final int CalendarView_week_line_background = 50;

		public static final int CalendarView_week_line_margin = 51;

		public static final int CalendarView_week_start_with = 52;

		public static final int CalendarView_week_text_color = 53;

		public static final int CalendarView_week_text_size = 54;

		public static final int CalendarView_week_view = 55;

		public static final int CalendarView_week_view_scrollable = 56;

		public static final int CalendarView_year_view = 57;

		public static final int CalendarView_year_view_background = 58;

		public static final int CalendarView_year_view_current_day_text_color = 59;

		public static final int CalendarView_year_view_day_text_color = 60;

		public static final int CalendarView_year_view_day_text_size = 61;

		public static final int CalendarView_year_view_month_height = 62;

		public static final int CalendarView_year_view_month_margin_bottom = 63;

		public static final int CalendarView_year_view_month_margin_top = 64;

		public static final int CalendarView_year_view_month_text_color = 65;

		public static final int CalendarView_year_view_month_text_size = 66;

		public static final int CalendarView_year_view_padding = 67;

		public static final int CalendarView_year_view_scheme_color = 68;

		public static final int CalendarView_year_view_scrollable = 69;

		public static final int CalendarView_year_view_select_text_color = 70;

		public static final int CalendarView_year_view_week_height = 71;

		public static final int CalendarView_year_view_week_text_color = 72;

		public static final int CalendarView_year_view_week_text_size = 73;

		/**
		 * DatePicker styleable
		 */
		public static final int[] DatePicker = { 0x7f030086, 0x7f030087, 0x7f030088, 0x7f030089,
				0x7f03008a, 0x7f03008b, 0x7f03008c };

		/**
		 * Attributes that can be used with a DatePicker.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #DatePicker_dp_calendarViewShown com.garbenor.library:dp_calendarViewShown}</li>
		 * <li>{@link #DatePicker_dp_endYear com.garbenor.library:dp_endYear}</li>
		 * <li>{@link #DatePicker_dp_internalLayout com.garbenor.library:dp_internalLayout}</li>
		 * <li>{@link #DatePicker_dp_maxDate com.garbenor.library:dp_maxDate}</li>
		 * <li>{@link #DatePicker_dp_minDate com.garbenor.library:dp_minDate}</li>
		 * <li>{@link #DatePicker_dp_spinnersShown com.garbenor.library:dp_spinnersShown}</li>
		 * <li>{@link #DatePicker_dp_startYear com.garbenor.library:dp_startYear}</li>
		 * </ul>
		 * </p>
		 * @see #DatePicker_dp_calendarViewShown
		 * @see #DatePicker_dp_endYear
		 * @see #DatePicker_dp_internalLayout
		 * @see #DatePicker_dp_maxDate
		 * @see #DatePicker_dp_minDate
		 * @see #DatePicker_dp_spinnersShown
		 * @see #DatePicker_dp_startYear
		 */
		public static final int DatePicker_dp_calendarViewShown = 0;

		public static final int DatePicker_dp_endYear = 1;

		public static final int DatePicker_dp_internalLayout = 2;

		public static final int DatePicker_dp_maxDate = 3;

		public static final int DatePicker_dp_minDate = 4;

		public static final int DatePicker_dp_spinnersShown = 5;

		public static final int DatePicker_dp_startYear = 6;

		/**
		 * FontFamily styleable
		 */
		public static final int[] FontFamily = { 0x7f03009f, 0x7f0300a0, 0x7f0300a1, 0x7f0300a2,
				0x7f0300a3, 0x7f0300a4 };

		/**
		 * Attributes that can be used with a FontFamily.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #FontFamily_fontProviderAuthority com.garbenor.library:fontProviderAuthority}</li>
		 * <li>{@link #FontFamily_fontProviderCerts com.garbenor.library:fontProviderCerts}</li>
		 * <li>{@link #FontFamily_fontProviderFetchStrategy com.garbenor.library:fontProviderFetchStrategy}</li>
		 * <li>{@link #FontFamily_fontProviderFetchTimeout com.garbenor.library:fontProviderFetchTimeout}</li>
		 * <li>{@link #FontFamily_fontProviderPackage com.garbenor.library:fontProviderPackage}</li>
		 * <li>{@link #FontFamily_fontProviderQuery com.garbenor.library:fontProviderQuery}</li>
		 * </ul>
		 * </p>
		 * @see #FontFamily_fontProviderAuthority
		 * @see #FontFamily_fontProviderCerts
		 * @see #FontFamily_fontProviderFetchStrategy
		 * @see #FontFamily_fontProviderFetchTimeout
		 * @see #FontFamily_fontProviderPackage
		 * @see #FontFamily_fontProviderQuery
		 */
		public static final int FontFamily_fontProviderAuthority = 0;

		public static final int FontFamily_fontProviderCerts = 1;

		public static final int FontFamily_fontProviderFetchStrategy = 2;

		public static final int FontFamily_fontProviderFetchTimeout = 3;

		public static final int FontFamily_fontProviderPackage = 4;

		public static final int FontFamily_fontProviderQuery = 5;

		/**
		 * FontFamilyFont styleable
		 */
		public static final int[] FontFamilyFont = { 0x7f03009e, 0x7f0300a5, 0x7f0300a6 };

		/**
		 * Attributes that can be used with a FontFamilyFont.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #FontFamilyFont_font com.garbenor.library:font}</li>
		 * <li>{@link #FontFamilyFont_fontStyle com.garbenor.library:fontStyle}</li>
		 * <li>{@link #FontFamilyFont_fontWeight com.garbenor.library:fontWeight}</li>
		 * </ul>
		 * </p>
		 * @see #FontFamilyFont_font
		 * @see #FontFamilyFont_fontStyle
		 * @see #FontFamilyFont_fontWeight
		 */
		public static final int FontFamilyFont_font = 0;

		public static final int FontFamilyFont_fontStyle = 1;

		public static final int FontFamilyFont_fontWeight = 2;

		/**
		 * NumberPicker styleable
		 */
		public static final int[] NumberPicker = { 0x7f0300c1, 0x7f0300c2, 0x7f0300c3, 0x7f0300c4,
				0x7f0300c5, 0x7f03012e, 0x7f03012f, 0x7f030130, 0x7f03013b, 0x7f030173 };

		/**
		 * Attributes that can be used with a NumberPicker.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #NumberPicker_internalMaxWidth com.garbenor.library:internalMaxWidth}</li>
		 * <li>{@link #NumberPicker_internalMinHeight com.garbenor.library:internalMinHeight}</li>
		 * <li>{@link #NumberPicker_internalLayout com.garbenor.library:internalLayout}</li>
		 * <li>{@link #NumberPicker_internalMaxHeight com.garbenor.library:internalMaxHeight}</li>
		 * <li>{@link #NumberPicker_internalMinWidth com.garbenor.library:internalMinWidth}</li>
		 * <li>{@link #NumberPicker_selectionDivider com.garbenor.library:selectionDivider}</li>
		 * <li>{@link #NumberPicker_selectionDividerHeight com.garbenor.library:selectionDividerHeight}</li>
		 * <li>{@link #NumberPicker_selectionDividersDistance com.garbenor.library:selectionDividersDistance}</li>
		 * <li>{@link #NumberPicker_solidColor com.garbenor.library:solidColor}</li>
		 * <li>{@link #NumberPicker_virtualButtonPressedDrawable com.garbenor.library:virtualButtonPressedDrawable}</li>
		 * </ul>
		 * </p>
		 * @see #NumberPicker_internalLayout
		 * @see #NumberPicker_internalMaxHeight
		 * @see #NumberPicker_internalMaxWidth
		 * @see #NumberPicker_internalMinHeight
		 * @see #NumberPicker_internalMinWidth
		 * @see #NumberPicker_selectionDivider
		 * @see #NumberPicker_selectionDividerHeight
		 * @see #NumberPicker_selectionDividersDistance
		 * @see #NumberPicker_solidColor
		 * @see #NumberPicker_virtualButtonPressedDrawable
		 */
		public static final int NumberPicker_internalLayout = 0;

		public static final int NumberPicker_internalMaxHeight = 1;

		public static final int NumberPicker_internalMaxWidth = 2;

		public static final int NumberPicker_internalMinHeight = 3;

		public static final int NumberPicker_internalMinWidth = 4;

		public static final int NumberPicker_selectionDivider = 5;

		public static final int NumberPicker_selectionDividerHeight = 6;

		public static final int NumberPicker_selectionDividersDistance = 7;

		public static final int NumberPicker_solidColor = 8;

		public static final int NumberPicker_virtualButtonPressedDrawable = 9;

		/**
		 * PullToRefresh styleable
		 */
		public static final int[] PullToRefresh = { 0x7f0300ff, 0x7f030100, 0x7f030101, 0x7f030102,
				0x7f030103, 0x7f030104, 0x7f030105, 0x7f030106, 0x7f030107, 0x7f030108, 0x7f030109,
				0x7f03010a, 0x7f03010b, 0x7f03010c, 0x7f03010d, 0x7f03010e, 0x7f03010f, 0x7f030110,
				0x7f030111 };

		/**
		 * Attributes that can be used with a PullToRefresh.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #PullToRefresh_ptrDrawableBottom com.garbenor.library:ptrDrawableBottom}</li>
		 * <li>{@link #PullToRefresh_ptrAnimationStyle com.garbenor.library:ptrAnimationStyle}</li>
		 * <li>{@link #PullToRefresh_ptrDrawable com.garbenor.library:ptrDrawable}</li>
		 * <li>{@link #PullToRefresh_ptrHeaderBackground com.garbenor.library:ptrHeaderBackground}</li>
		 * <li>{@link #PullToRefresh_ptrRefreshableViewBackground com.garbenor.library:ptrRefreshableViewBackground}</li>
		 * <li>{@link #PullToRefresh_ptrHeaderSubTextColor com.garbenor.library:ptrHeaderSubTextColor}</li>
		 * <li>{@link #PullToRefresh_ptrDrawableTop com.garbenor.library:ptrDrawableTop}</li>
		 * <li>{@link #PullToRefresh_ptrListViewExtrasEnabled com.garbenor.library:ptrListViewExtrasEnabled}</li>
		 * <li>{@link #PullToRefresh_ptrAdapterViewBackground com.garbenor.library:ptrAdapterViewBackground}</li>
		 * <li>{@link #PullToRefresh_ptrMode com.garbenor.library:ptrMode}</li>
		 * <li>{@link #PullToRefresh_ptrDrawableStart com.garbenor.library:ptrDrawableStart}</li>
		 * <li>{@link #PullToRefresh_ptrDrawableEnd com.garbenor.library:ptrDrawableEnd}</li>
		 * <li>{@link #PullToRefresh_ptrShowIndicator com.garbenor.library:ptrShowIndicator}</li>
		 * <li>{@link #PullToRefresh_ptrHeaderTextColor com.garbenor.library:ptrHeaderTextColor}</li>
		 * <li>{@link #PullToRefresh_ptrSubHeaderTextAppearance com.garbenor.library:ptrSubHeaderTextAppearance}</li>
		 * <li>{@link #PullToRefresh_ptrOverScroll com.garbenor.library:ptrOverScroll}</li>
		 * <li>{@link #PullToRefresh_ptrRotateDrawableWhilePulling com.garbenor.library:ptrRotateDrawableWhilePulling}</li>
		 * <li>{@link #PullToRefresh_ptrHeaderTextAppearance com.garbenor.library:ptrHeaderTextAppearance}</li>
		 * <li>{@link #PullToRefresh_ptrScrollingWhileRefreshingEnabled com.garbenor.library:ptrScrollingWhileRefreshingEnabled}</li>
		 * </ul>
		 * </p>
		 * @see #PullToRefresh_ptrAdapterViewBackground
		 * @see #PullToRefresh_ptrAnimationStyle
		 * @see #PullToRefresh_ptrDrawable
		 * @see #PullToRefresh_ptrDrawableBottom
		 * @see #PullToRefresh_ptrDrawableEnd
		 * @see #PullToRefresh_ptrDrawableStart
		 * @see #PullToRefresh_ptrDrawableTop
		 * @see #PullToRefresh_ptrHeaderBackground
		 * @see #PullToRefresh_ptrHeaderSubTextColor
		 * @see #PullToRefresh_ptrHeaderTextAppearance
		 * @see #PullToRefresh_ptrHeaderTextColor
		 * @see #PullToRefresh_ptrListViewExtrasEnabled
		 * @see #PullToRefresh_ptrMode
		 * @see #PullToRefresh_ptrOverScroll
		 * @see #PullToRefresh_ptrRefreshableViewBackground
		 * @see #PullToRefresh_ptrRotateDrawableWhilePulling
		 * @see #PullToRefresh_ptrScrollingWhileRefreshingEnabled
		 * @see #PullToRefresh_ptrShowIndicator
		 * @see #PullToRefresh_ptrSubHeaderTextAppearance
		 */
		public static final int PullToRefresh_ptrAdapterViewBackground = 0;

		public static final int PullToRefresh_ptrAnimationStyle = 1;

		public static final int PullToRefresh_ptrDrawable = 2;

		public static final int PullToRefresh_ptrDrawableBottom = 3;

		public static final int PullToRefresh_ptrDrawableEnd = 4;

		public static final int PullToRefresh_ptrDrawableStart = 5;

		public static final int PullToRefresh_ptrDrawableTop = 6;

		public static final int PullToRefresh_ptrHeaderBackground = 7;

		public static final int PullToRefresh_ptrHeaderSubTextColor = 8;

		public static final int PullToRefresh_ptrHeaderTextAppearance = 9;

		public static final int PullToRefresh_ptrHeaderTextColor = 10;

		public static final int PullToRefresh_ptrListViewExtrasEnabled = 11;

		public static final int PullToRefresh_ptrMode = 12;

		public static final int PullToRefresh_ptrOverScroll = 13;

		public static final int PullToRefresh_ptrRefreshableViewBackground = 14;

		public static final int PullToRefresh_ptrRotateDrawableWhilePulling = 15;

		public static final int PullToRefresh_ptrScrollingWhileRefreshingEnabled = 16;

		public static final int PullToRefresh_ptrShowIndicator = 17;

		public static final int PullToRefresh_ptrSubHeaderTextAppearance = 18;

		/**
		 * Attributes that can be used with a RoundAngleImageView.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #RoundAngleImageView_roundWidth com.garbenor.library:roundWidth}</li>
		 * <li>{@link #RoundAngleImageView_roundHeight com.garbenor.library:roundHeight}</li>
		 * </ul>
		 * </p>
		 * @see #RoundAngleImageView_roundHeight
		 * @see #RoundAngleImageView_roundWidth
		 */
		public static final int[] RoundAngleImageView = { 0x7f03011a, 0x7f03011b };

		public static final int RoundAngleImageView_roundHeight = 0;

		public static final int RoundAngleImageView_roundWidth = 1;

		/**
		 * TextAppearanceCompatStyleable styleable
		 */
		public static final int[] TextAppearanceCompatStyleable = { 0x01010095 };

		/**
		 * Attributes that can be used with a TextAppearanceCompatStyleable.
		 * <p>Includes the following declare-styleable entries:
		 * <ul>
		 * <li>{@link #TextAppearanceCompatStyleable_android_textSize android:textSize}</li>
		 * </ul>
		 * </p>
		 * @see #TextAppearanceCompatStyleable_android_textSize
		 */
		public static final int TextAppearanceCompatStyleable_android_textSize = 0;
	}

	public static final class xml {
		private xml() {}

		public static final int file_paths = 0x7f100001;
	}
}
