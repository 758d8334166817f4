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
		public static final int app_name;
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
		public static final int dialog;
		public static final int dialog_bg = 2131624295;
		public static final int dialog_bottom_anim = 2131624296;
		public static final int dialog_menu_cancel = 2131624297;
		public static final int dialog_menu_default = 2131624298;
		public static final int dynamic_popup_animtion;
		public static final int normal_title_tab = 2131624302;
		public static final int plan_activity = 2131624303;
		public static final int popup_animtion = 2131624304;
		public static final int popup_right_top_animtion = 2131624305;
		public static final int unread_dot = 2131624310;
		public static final int update_dialog = 2131624311;

		static {
			dialog = 2131624294;
			dynamic_popup_animtion = 2131624300;
		}
	}
}
