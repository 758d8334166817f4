package com.garbenor.waiqing.dynamic;

/** Aapt-generated container for application resource IDs. */
public final class R {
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
        public static final int gray;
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

        static {
            gray=2131034192;
        }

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
        public static final int chat_notice_arrow;
        public static final int chat_time_bg;
        public static final int default_avatar_xiaobu;
        public static final int nav_btn_share;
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

        static {
            chat_notice_arrow=2131165417;
            chat_time_bg=2131165420;
            default_avatar_xiaobu=2131165518;
            nav_btn_share=2131166117;
        }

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
}
