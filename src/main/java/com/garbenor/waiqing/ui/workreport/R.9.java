package com.garbenor.waiqing.ui.workreport;

public final class R {
	public static final class anim {
		public static final int dialog_dismiss=0x7f01000a;
		public static final int fade_in=0x7f01000b;
		public static final int fade_out=0x7f01000c;
		public static final int popup_enter=0x7f01000d;
		public static final int popup_exit=0x7f01000e;
		public static final int popup_right_top_enter=0x7f01000f;
		public static final int popup_right_top_exit=0x7f010010;
		public static final int rotate=0x7f010011;
		public static final int slide_down=0x7f010014;
		public static final int slide_in_from_bottom=0x7f010015;
		public static final int slide_in_from_top=0x7f010016;
		public static final int slide_out_to_bottom=0x7f010017;
		public static final int slide_out_to_top=0x7f010018;
		public static final int slide_up=0x7f010019;
		public static final int stay=0x7f01001a;

		private anim() {}
	}

	public static final class array {
		public static final int base_plugin=0x7f020000;
		public static final int calendar_month_week_head=0x7f020003;
		public static final int expression_coding=0x7f020004;
		public static final int fileEndingAudio=0x7f020005;
		public static final int fileEndingExcel=0x7f020006;
		public static final int fileEndingImage=0x7f020007;
		public static final int fileEndingPPT=0x7f020008;
		public static final int fileEndingPackage=0x7f020009;
		public static final int fileEndingPdf=0x7f02000a;
		public static final int fileEndingText=0x7f02000b;
		public static final int fileEndingVideo=0x7f02000c;
		public static final int fileEndingWebText=0x7f02000d;
		public static final int fileEndingWord=0x7f02000e;
		public static final int guide_bg_color=0x7f02000f;
		public static final int location_nearbys=0x7f020010;
		public static final int numbers=0x7f020014;
		public static final int plugin_bughelper=0x7f020017;
		public static final int plugin_common_module=0x7f020018;
		public static final int plugin_mapimpl=0x7f02001c;
		public static final int plugin_workreport=0x7f02001f;
		public static final int set_avatar=0x7f020020;
		public static final int sexes=0x7f020021;
		public static final int weeks=0x7f020029;

		private array() {}
	}
	public static final class attr {
		public static final int XScreen_AboveTabButton=0x7f030000;
		public static final int XScreen_AutoFooterPullToRefreshViewId=0x7f030001;
		public static final int XScreen_Layout=0x7f030002;
		public static final int XScreen_TopViewId=0x7f030003;
		public static final int XScreen_belowTitle=0x7f030004;
		public static final int XScreen_hasTitle=0x7f030005;
		public static final int backBtnBg=0x7f030030;
		public static final int behindOffset=0x7f030037;
		public static final int behindScrollScale=0x7f030038;
		public static final int behindWidth=0x7f030039;
		public static final int bottomEdgeSwipeOffset=0x7f03003b;
		public static final int bottomTabBg=0x7f03003c;
		public static final int calendarViewStyle=0x7f030048;
		public static final int clickToClose=0x7f030051;
		public static final int cv_dateTextAppearance=0x7f03006b;
		public static final int cv_dividerHorizontal=0x7f03006c;
		public static final int cv_firstDayOfWeek=0x7f03006d;
		public static final int cv_focusedMonthDateColor=0x7f03006e;
		public static final int cv_maxDate=0x7f03006f;
		public static final int cv_minDate=0x7f030070;
		public static final int cv_selectedDateVerticalBar=0x7f030071;
		public static final int cv_selectedWeekBackgroundColor=0x7f030072;
		public static final int cv_showWeekNumber=0x7f030073;
		public static final int cv_shownWeekCount=0x7f030074;
		public static final int cv_unfocusedMonthDateColor=0x7f030075;
		public static final int cv_weekDayTextAppearance=0x7f030076;
		public static final int cv_weekNumberColor=0x7f030077;
		public static final int cv_weekSeparatorLineColor=0x7f030078;
		public static final int datePickerStyle=0x7f030079;
		public static final int dotBg=0x7f030084;
		public static final int dotSelectBg=0x7f030085;
		public static final int dp_calendarViewShown=0x7f030086;
		public static final int dp_endYear=0x7f030087;
		public static final int dp_internalLayout=0x7f030088;
		public static final int dp_maxDate=0x7f030089;
		public static final int dp_minDate=0x7f03008a;
		public static final int dp_spinnersShown=0x7f03008b;
		public static final int dp_startYear=0x7f03008c;
		public static final int drag_edge=0x7f03008d;
		public static final int dropDownIcon=0x7f030090;
		public static final int dropUpIcon=0x7f030092;
		public static final int el_contentLayout=0x7f030097;
		public static final int el_duration=0x7f030098;
		public static final int el_headerLayout=0x7f030099;
		public static final int fadeDegree=0x7f03009c;
		public static final int fadeEnabled=0x7f03009d;
		public static final int font=0x7f03009e;
		public static final int fontProviderAuthority=0x7f03009f;
		public static final int fontProviderCerts=0x7f0300a0;
		public static final int fontProviderFetchStrategy=0x7f0300a1;
		public static final int fontProviderFetchTimeout=0x7f0300a2;
		public static final int fontProviderPackage=0x7f0300a3;
		public static final int fontProviderQuery=0x7f0300a4;
		public static final int fontStyle=0x7f0300a5;
		public static final int fontWeight=0x7f0300a6;
		public static final int headTextColor=0x7f0300aa;
		public static final int hlv_absHListViewStyle=0x7f0300ad;
		public static final int hlv_dividerWidth=0x7f0300ae;
		public static final int hlv_footerDividersEnabled=0x7f0300af;
		public static final int hlv_headerDividersEnabled=0x7f0300b0;
		public static final int hlv_listPreferredItemWidth=0x7f0300b1;
		public static final int hlv_listViewStyle=0x7f0300b2;
		public static final int hlv_measureWithChild=0x7f0300b3;
		public static final int hlv_overScrollFooter=0x7f0300b4;
		public static final int hlv_overScrollHeader=0x7f0300b5;
		public static final int hlv_stackFromRight=0x7f0300b6;
		public static final int hlv_transcriptMode=0x7f0300b7;
		public static final int internalLayout=0x7f0300c1;
		public static final int internalMaxHeight=0x7f0300c2;
		public static final int internalMaxWidth=0x7f0300c3;
		public static final int internalMinHeight=0x7f0300c4;
		public static final int internalMinWidth=0x7f0300c5;
		public static final int leftEdgeSwipeOffset=0x7f0300ca;
		public static final int minTextSize=0x7f0300df;
		public static final int mode=0x7f0300e4;
		public static final int normalTextColor=0x7f0300ed;
		public static final int notInMonthColor=0x7f0300ee;
		public static final int numberPickerStyle=0x7f0300ef;
		public static final int precision=0x7f0300fb;
		public static final int ptrAdapterViewBackground=0x7f0300ff;
		public static final int ptrAnimationStyle=0x7f030100;
		public static final int ptrDrawable=0x7f030101;
		public static final int ptrDrawableBottom=0x7f030102;
		public static final int ptrDrawableEnd=0x7f030103;
		public static final int ptrDrawableStart=0x7f030104;
		public static final int ptrDrawableTop=0x7f030105;
		public static final int ptrHeaderBackground=0x7f030106;
		public static final int ptrHeaderSubTextColor=0x7f030107;
		public static final int ptrHeaderTextAppearance=0x7f030108;
		public static final int ptrHeaderTextColor=0x7f030109;
		public static final int ptrListViewExtrasEnabled=0x7f03010a;
		public static final int ptrMode=0x7f03010b;
		public static final int ptrOverScroll=0x7f03010c;
		public static final int ptrRefreshableViewBackground=0x7f03010d;
		public static final int ptrRotateDrawableWhilePulling=0x7f03010e;
		public static final int ptrScrollingWhileRefreshingEnabled=0x7f03010f;
		public static final int ptrShowIndicator=0x7f030110;
		public static final int ptrSubHeaderTextAppearance=0x7f030111;
		public static final int rightEdgeSwipeOffset=0x7f030119;
		public static final int roundHeight=0x7f03011a;
		public static final int roundWidth=0x7f03011b;
		public static final int selectBg=0x7f030126;
		public static final int selectTextColor=0x7f030127;
		public static final int selectionDivider=0x7f03012e;
		public static final int selectionDividerHeight=0x7f03012f;
		public static final int selectionDividersDistance=0x7f030130;
		public static final int selectorDrawable=0x7f030131;
		public static final int selectorEnabled=0x7f030132;
		public static final int shadowDrawable=0x7f030133;
		public static final int shadowWidth=0x7f030134;
		public static final int show_mode=0x7f030138;
		public static final int sizeToFit=0x7f03013a;
		public static final int solidColor=0x7f03013b;
		public static final int tabBg=0x7f03014e;
		public static final int tabBgShadow=0x7f03014f;
		public static final int tabBottomLineBg=0x7f030150;
		public static final int tabIndicatorBg=0x7f030151;
		public static final int tabTextColor=0x7f030152;
		public static final int timePickerStyle=0x7f03015f;
		public static final int titleBg=0x7f030161;
		public static final int titleTextColor=0x7f030168;
		public static final int todayBg=0x7f03016a;
		public static final int topEdgeSwipeOffset=0x7f03016d;
		public static final int touchModeAbove=0x7f03016e;
		public static final int touchModeBehind=0x7f03016f;
		public static final int viewAbove=0x7f030171;
		public static final int viewBehind=0x7f030172;
		public static final int virtualButtonPressedDrawable=0x7f030173;

		private attr() {}
	}

	public static final class bool {
		public static final int abc_action_bar_embed_tabs=0x7f040000;

		private bool() {}
	}

	public static final class color {

		public static final int bg_color=0x7f050014;
		public static final int bg_color_version2=0x7f050015;
		public static final int bg_gray;
		public static final int black_btn=0x7f050017;
		public static final int blue=0x7f050018;
		public static final int blue_3787D7=0x7f050019;
		public static final int blue_black=0x7f05001a;
		public static final int blue_dark=0x7f05001b;
		public static final int blue_gray=0x7f05001c;
		public static final int blue_tab_text=0x7f05001d;
		public static final int color_d82121=0x7f050029;
		public static final int common_add_btn=0x7f05002a;
		public static final int common_tab2_text=0x7f050036;
		public static final int common_tab_selectcolor=0x7f050037;
		public static final int common_tab_text=0x7f050038;
		public static final int daka_askleave=0x7f05003d;
		public static final int daka_late=0x7f05003f;
		public static final int daka_not_checkin=0x7f050040;
		public static final int daka_time_error=0x7f050041;
		public static final int daka_tuneoff=0x7f050042;
		public static final int deep_orange=0x7f050043;
		public static final int emui_color_gray_1=0x7f050048;
		public static final int emui_color_gray_10=0x7f050049;
		public static final int emui_color_gray_7=0x7f05004a;
		public static final int fields_divider_name=0x7f05004b;
		public static final int fill_name_normal=0x7f05004c;
		public static final int filter_info_item_info=0x7f05004d;
		public static final int gray;
		public static final int gray_535353=0x7f050051;
		public static final int green;
		public static final int info_item_cursor=0x7f050057;
		public static final int info_item_detail_list_uitype_name=0x7f050058;
		public static final int info_item_gray=0x7f050059;
		public static final int info_item_longclick_comment=0x7f05005a;
		public static final int light_gray_for_hint=0x7f05005b;
		public static final int line_color=0x7f05005c;
		public static final int locus_listmode_select=0x7f05005d;
		public static final int locus_realtimeview_tab_blue=0x7f05005e;
		public static final int locus_realtimeview_tab_green=0x7f05005f;
		public static final int locus_realtimeview_tab_red=0x7f050060;
		public static final int locus_title_info=0x7f050061;
		public static final int multilevel_left_bg=0x7f05006e;
		public static final int must_fit_light=0x7f05006f;
		public static final int normal_black;
		public static final int notification_action_color_filter=0x7f050071;
		public static final int notification_icon_bg_color=0x7f050072;
		public static final int notification_material_background_media_default_color=0x7f050073;
		public static final int numberpicker_text=0x7f050074;
		public static final int orange=0x7f050075;
		public static final int order_text_red=0x7f050076;
		public static final int payment_money_blue=0x7f050077;
		public static final int payment_orange_red=0x7f050078;
		public static final int payment_tab_text=0x7f050079;
		public static final int plan_blue=0x7f05007a;
		public static final int plan_title_tab_text_color=0x7f05007b;
		public static final int plan_yellow=0x7f05007c;
		public static final int primary_text_default_material_dark=0x7f050081;
		public static final int red;
		public static final int red_D9362E=0x7f050086;
		public static final int red_light=0x7f050087;
		public static final int red_orange=0x7f050088;
		public static final int ripple_material_light=0x7f05008a;
		public static final int secondary_text_default_material_dark=0x7f05008b;
		public static final int secondary_text_default_material_light=0x7f05008c;
		public static final int selector_black_blue=0x7f05008f;
		public static final int selector_btn_black_white=0x7f050090;
		public static final int selector_btn_gray_white=0x7f050091;
		public static final int selector_btn_red_white=0x7f050092;
		public static final int selector_dialog_cancel_btn_text=0x7f050093;
		public static final int selector_dialog_ok_btn_text=0x7f050094;
		public static final int selector_dialog_ok_btn_text_light_red=0x7f050095;
		public static final int selector_gray_blue=0x7f050096;
		public static final int selector_home_tab_text=0x7f050097;
		public static final int selector_title_right=0x7f050098;
		public static final int selector_white_blue=0x7f050099;
		public static final int selector_white_red=0x7f05009a;
		public static final int shadow_end=0x7f05009b;
		public static final int shadow_start=0x7f05009c;
		public static final int start_bg_color=0x7f05009d;
		public static final int statistic_bg=0x7f05009e;
		public static final int statistic_green=0x7f05009f;
		public static final int tab_btn_name=0x7f0500a6;
		public static final int tab_btn_name_version2=0x7f0500a7;
		public static final int tab_common_selector_color=0x7f0500a8;
		public static final int tip_bg=0x7f0500a9;
		public static final int tip_btn_text=0x7f0500aa;
		public static final int title_color=0x7f0500ab;
		public static final int title_tab_select=0x7f0500ac;
		public static final int title_tab_selector=0x7f0500ad;
		public static final int transparent=0x7f0500ae;
		public static final int upsdk_color_gray_1=0x7f0500af;
		public static final int upsdk_color_gray_10=0x7f0500b0;
		public static final int upsdk_color_gray_7=0x7f0500b1;
		public static final int web_bg_color=0x7f0500b2;
		public static final int white=0x7f0500b3;
		public static final int workreport_green=0x7f0500b4;

		// assigned here rather than inline so they are not compile-time constants
		static {
			bg_gray=0x7f050016;
			gray=0x7f050050;
			green=0x7f050052;
			normal_black=0x7f050070;
			red=0x7f050085;
		}

		private color() {}
	}

	public static final class dimen {

		public static final int chat_avatar_size=0x7f060043;
		public static final int chat_contentview_marginleft=0x7f060044;
		public static final int chat_contentview_margintop=0x7f060045;
		public static final int chat_item_height=0x7f060046;
		public static final int chat_message_divider=0x7f060047;
		public static final int chat_nickname_marginleft=0x7f060048;
		public static final int chat_nickname_textsize=0x7f060049;
		public static final int compat_button_inset_horizontal_material=0x7f06004a;
		public static final int compat_button_inset_vertical_material=0x7f06004b;
		public static final int compat_button_padding_horizontal_material=0x7f06004c;
		public static final int compat_button_padding_vertical_material=0x7f06004d;
		public static final int compat_control_corner_material=0x7f06004e;
		public static final int header_footer_left_right_padding=0x7f060051;
		public static final int header_footer_top_bottom_padding=0x7f060052;
		public static final int indicator_corner_radius=0x7f060056;
		public static final int indicator_internal_padding=0x7f060057;
		public static final int indicator_right_padding=0x7f060058;
		public static final int info_item_detail_list_uitype_name_size=0x7f060059;
		public static final int info_item_fields_dialog_margin_horizontal=0x7f06005a;
		public static final int info_item_fields_version2_padding_horizontal=0x7f06005b;
		public static final int info_item_fields_version2_padding_vertical=0x7f06005c;
		public static final int info_item_padding=0x7f06005d;
		public static final int list_item_padding=0x7f060061;
		public static final int locate_remote_view_image_size=0x7f060062;
		public static final int multiline_spacingmultiplier=0x7f060063;
		public static final int normal_text_size=0x7f060064;
		public static final int notification_action_icon_size=0x7f060065;
		public static final int notification_action_text_size=0x7f060066;
		public static final int notification_big_circle_margin=0x7f060067;
		public static final int notification_content_margin_start=0x7f060068;
		public static final int notification_large_icon_height=0x7f060069;
		public static final int notification_large_icon_width=0x7f06006a;
		public static final int notification_main_column_padding_top=0x7f06006b;
		public static final int notification_media_narrow_margin=0x7f06006c;
		public static final int notification_right_icon_size=0x7f06006d;
		public static final int notification_right_side_padding_top=0x7f06006e;
		public static final int notification_small_icon_background_padding=0x7f06006f;
		public static final int notification_small_icon_size_as_large=0x7f060070;
		public static final int notification_subtext_size=0x7f060071;
		public static final int notification_top_pad=0x7f060072;
		public static final int notification_top_pad_large_text=0x7f060073;
		public static final int shadow_size=0x7f060074;
		public static final int title_height=0x7f060075;
		public static final int title_shadow=0x7f060076;
		public static final int title_tab_content_top_margin=0x7f060077;
		public static final int title_tab_height=0x7f060078;
		public static final int title_tab_shadow_height=0x7f060079;
		public static final int title_text_min_margin=0x7f06007a;
		public static final int upsdk_margin_l=0x7f06007b;
		public static final int upsdk_margin_m=0x7f06007c;
		public static final int upsdk_margin_xs=0x7f06007d;
		public static final int upsdk_master_body_2=0x7f06007e;
		public static final int upsdk_master_subtitle=0x7f06007f;

		private dimen() {}
	}
}
