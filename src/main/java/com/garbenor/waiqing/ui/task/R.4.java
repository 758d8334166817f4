package com.garbenor.waiqing.ui.task;

public final class R {
	public static final class id {
		public final static int view = 2131231677;
		public final static int view1 = 2131231678;
		public final static int view2 = 2131231679;
		public final static int view3 = 2131231680;
		public final static int view4 = 2131231681;
		public final static int view5 = 2131231682;
		public final static int viewArrow = 2131231688;
		public final static int viewChoose = 2131231707;
		public final static int viewChooseClick = 2131231708;
		public final static int viewChooseLeft = 2131231709;
		public final static int viewInput = 2131231751;
		public final static int viewClick = 2131231711;
		public final static int viewChooseNext = 2131231710;
		public final static int viewRemark = 2131231789;
		public final static int viewRemarkClick = 2131231790;
		public final static int viewRight = 2131231791;
		public final static int viewInfo = 2131231749;
		public final static int viewExpand = 2131231730;
		public final static int vpExpression = 2131231835;
		public final static int vpMore = 2131231836;
		public final static int view_expandable_headerlayout = 2131231831;
		public final static int view_expandable_contentLayout = 2131231830;
		public final static int viewConnecting = 2131231717;
		public final static int viewError = 2131231729;
		public final static int v21 = 2131231673;
		public final static int voiceSurfaceView = 2131231833;
		public final static int vp = 2131231834;
		public final static int vsEt = 2131231839;

		public final static int wb = 2131231840;
		public final static int weather_detail = 2131231841;
		public final static int webview = 2131231842;
		public final static int weekView = 2131231843;

		public final static int wvPopwin = 2131231848;
		public final static int xscreen_view = 2131231849;

		public final static int viewForClick = 2131231742;
		public final static int viewGPS = 2131231743;
		public final static int viewOperate = 2131231781;
		public final static int viewSwitch = 2131231809;
		public final static int viewUpdate = 2131231824;

		public final static int viewEnd = 2131231728;
		public final static int viewExpressionTab = 2131231735;
		public final static int viewFail = 2131231736;
		public final static int viewFailContent = 2131231737;

		public final static int viewData = 2131231721;
		public final static int viewDay = 2131231722;
		public final static int viewDel = 2131231723;
		public final static int viewDis = 2131231724;
		public final static int viewDivider = 2131231725;
		public final static int viewDotted = 2131231726;
		public final static int viewFolder = 2131231740;
		public final static int viewFooter = 2131231741;
		public final static int viewHead = 2131231745;
		public final static int viewIcon = 2131231746;
		public final static int viewIconLine = 2131231747;

		public final static int viewLine = 2131231756;
		public final static int viewLineDash = 2131231757;
		public final static int viewLineGreen = 2131231758;
		public final static int viewLoad = 2131231759;
		public final static int viewLoadMore = 2131231760;
		public final static int viewLocus = 2131231762;
		public final static int viewLogo = 2131231763;
		public final static int viewLookPower = 2131231764;
		public final static int viewLookProcess = 2131231765;

		public final static int viewTip = 2131231815;

		public final static int viewTop = 2131231818;
		public final static int viewType = 2131231819;
		public final static int viewMIUI = 2131231766;
		public final static int viewMark = 2131231767;
		public final static int viewMask = 2131231768;
		public final static int viewMoreSet = 2131231770;
		public final static int viewMultiContent = 2131231771;
		public final static int viewName = 2131231772;
		public final static int viewNew_message_notification = 2131231773;
		public final static int viewNew_message_shake_notification = 2131231774;
		public final static int viewNew_message_voice_notification = 2131231775;
		public final static int viewNo = 2131231776;
		public final static int viewNormal = 2131231777;
		public final static int viewOfflineData = 2131231779;
		public final static int viewProcess = 2131231784;
		public final static int viewProcessInfo = 2131231785;
		public final static int viewPressTalk = 2131231783;
		public final static int viewPullToRefreshFooter = 2131231786;
		public final static int viewRightBtn = 2131231792;
		public final static int viewRightLine = 2131231793;
		public final static int viewRightLineSmall = 2131231794;
		public final static int viewSearch = 2131231796;
		public final static int viewSearchBar = 2131231797;
		public final static int viewSelect = 2131231798;
		public final static int viewSelectBottom = 2131231799;
		public final static int viewSelectTop = 2131231800;
		public final static int viewSeperator = 2131231801;
		public final static int viewSort = 2131231804;
		public final static int viewStatistic = 2131231805;
		public final static int viewStay = 2131231807;

		public final static int viewTalk = 2131231813;
		public final static int viewTime = 2131231814;
		public final static int viewTab = 2131231810;
		public final static int viewTabBg = 2131231811;
		public final static int viewTabContent = 2131231812;
		public final static int viewTitle = 2131231816;
		public final static int viewBusinessContent = 2131231701;
		public final static int viewBusinessIcon = 2131231702;
		public final static int viewBusinessInfo = 2131231703;
		public final static int viewBusinessLocation = 2131231704;
		public final static int viewBtn = 2131231700;
		public final static int viewBg = 2131231691;
		public final static int viewBgAvatar = 2131231692;
		public final static int viewBgName = 2131231693;
		public final static int viewBgNew = 2131231694;
		public final static int viewBgRe = 2131231695;

		public final static int viewAdd = 2131231684;
		public final static int viewAll = 2131231685;
		public final static int viewBackground = 2131231690;

		public final static int viewCollapse = 2131231714;
		public final static int viewComment = 2131231716;
		public final static int viewContainer = 2131231718;
		public final static int viewContent = 2131231719;
		public final static int viewInfoBlank = 2131231750;

		public final static int tv_left = 2131231650;
		public final static int viewBottom = 2131231697;
		public final static int viewBottomImg = 2131231698;
		public final static int viewBottomLine = 2131231699;
		public final static int viewChatRoomBar = 2131231706;

		public final static int tv = 2131231385;
		public final static int tvChat = 2131231418;
		public final static int tvContent = 2131231439;
		public final static int tvEndTime = 2131231461;
		public final static int tv_sub = 2131231660;
		public final static int tvExecutor = 2131231463;
		public final static int tvFinish = 2131231470;
		public final static int tvFinished = 2131231473;
		public final static int tvFinishedTag = 2131231474;

		public final static int tvGet = 2131231477;
		public final static int tvGo = 2131231479;
		public final static int tvGpsTip = 2131231481;
		public final static int tvGroupDelete = 2131231482;
		public final static int tvGroupName = 2131231483;
		public final static int tvGroupTime = 2131231484;
		public final static int tvInfo = 2131231486;
		public final static int tvIntro = 2131231488;
		public final static int tvItemInfo = 2131231489;
		public final static int tvItemName = 2131231490;
		public final static int tvLetter = 2131231497;
		public final static int tvLocation = 2131231501;
		public final static int tvLocusInfo = 2131231502;

		public final static int tvLookRealPic = 2131231503;
		public final static int tvMessage = 2131231506;
		public final static int tvName = 2131231512;
		public final static int tvNameNew = 2131231513;
		public final static int tvNameRe = 2131231514;
		public final static int tvNickname = 2131231520;
		public final static int tvNoFav = 2131231521;
		public final static int tvNum = 2131231525;
		public final static int tvOK = 2131231528;
		public final static int tvOccupation = 2131231529;
		public final static int tvOriginal = 2131231537;
		public final static int tvPb = 2131231542;
		public final static int tvPlayTime = 2131231546;
		public final static int tvPreview = 2131231549;
		public final static int tvPwd = 2131231553;
		public final static int tvRecog = 2131231560;
		public final static int tvRecordTime = 2131231563;
		public final static int tvRefresh = 2131231564;
		public final static int tvRemark = 2131231565;
		public final static int tvRemarkTime = 2131231566;
		public final static int tvRemind = 2131231567;
		public final static int tvReply = 2131231569;
		public final static int tvRestart = 2131231571;
		public final static int tvRetry = 2131231572;
		public final static int tvRichpushTitle = 2131231573;
		public final static int tvSearch = 2131231578;
		public final static int tvSet = 2131231580;
		public final static int tvStart = 2131231584;
		public final static int tvStatus = 2131231585;
		public final static int tvStay = 2131231586;
		public final static int tvStayTime = 2131231587;
		public final static int tvSubType = 2131231588;
		public final static int tvSummary = 2131231593;
		public final static int tvSuggestion = 2131231591;
		public final static int tvTab = 2131231595;
		public final static int tvTalk = 2131231596;
		public final static int tvTemperature = 2131231598;
		public final static int tvText = 2131231599;
		public final static int tvTime = 2131231600;
		public final static int tvTime1 = 2131231601;
		public final static int tvTime2 = 2131231602;
		public final static int tvTimeDis = 2131231603;
		public final static int tvTimeEnd = 2131231604;
		public final static int tvTimeMiddle = 2131231605;
		public final static int tvTimeStart = 2131231606;
		public final static int tvTip = 2131231610;
		public final static int tvTip2 = 2131231611;
		public final static int tvTipAccount = 2131231612;
		public final static int tvTitle = 2131231615;
		public final static int tvTop = 2131231619;
		public final static int tvTotalInfo = 2131231621;
		public final static int tvType = 2131231626;
		public final static int tvUnFinished = 2131231628;
		public final static int tvUnFinishedTag = 2131231629;
		public final static int tvUnread = 2131231632;
		public final static int tvUpdate = 2131231633;
		public final static int tvUser = 2131231634;
		public final static int tvValue = 2131231636;
		public final static int tvVoice = 2131231638;
		public final static int tvWeather = 2131231639;
		public final static int tvWorkBench = 2131231643;
		public final static int lvWorker = 2131231154;
		public final static int ivIndicator = 2131231026;
		public final static int ivDel = 2131231006;
		public final static int ivAvatar = 2131230990;

		public final static int llvPhotos = 2131231132;
		public final static int userAdavar = 2131231671;
		public final static int tv_name = 2131231651;
		public final static int tv_reset = 2131231654;
		public final static int tv_ok = 2131231653;

		public final static int viewVoice = 2131231825;

		public final static int v = 2131231672;

		public final static int tv_title = 2131231661;

		public final static int viewExpressionContent = 2131231733;
		public final static int viewExpressionSet = 2131231734;

		public final static int viewIndicator = 2131231748;

		public final static int tvNumber = 2131231527;
		public final static int tvProcessName = 2131231552;
		public final static int tv_num = 2131231652;
		public final static int tv_right = 2131231655;
		public final static int tvexcptioninfo = 2131231662;
		public final static int tvinfo = 2131231663;
		public final static int tvinfo1 = 2131231664;
		public final static int tvinfo2 = 2131231665;
		public final static int version_layout = 2131231675;
		public final static int version_textview = 2131231676;
		public final static int viewActivityBg = 2131231683;
		public final static int viewClickExpand = 2131231712;
		public final static int viewExpandContent = 2131231731;
		public final static int viewVoiceTextEdit = 2131231826;
		public final static int viewVoiceTip = 2131231827;
		public final static int viewWeek = 2131231828;
		public final static int year = 2131231850;

		private id() {}
	}
	
	public static final class drawable {
		public final static int approval_icon_passed;
		public final static int approval_icon_unread;
		public final static int approval_icon_question;

		public final static int avatar_user;

		public final static int chat_form_disagree_icon = 2131165403;

		public final static int chat_form_agree_icon;

		public final static int chat_form_edit_icon = 2131165406;
		public final static int chat_form_edit_l = 2131165407;

		public final static int chat_form_remind_icon = 2131165411;

		public final static int btn2_h60_dark = 2131165307;

		public final static int approval_icon_info = 2131165278;
		public final static int approval_icon_fail = 2131165277;
		public final static int animlist_play_voice = 2131165271;
		public final static int check_map_4t_1 = 2131165433;
		public final static int check_map_4t_2 = 2131165434;
		public final static int check_map_4t_3 = 2131165435;
		public final static int check_map_4t_4 = 2131165436;
		public final static int calendar_range_select_left = 2131165371;
		public final static int calendar_range_select_middle = 2131165372;
		public final static int calendar_range_select_right = 2131165373;
		public final static int chat_form_agree = 2131165397;
		public final static int chat_form_agree_l = 2131165399;
		public final static int chat_form_disagree = 2131165402;
		public final static int chat_form_disagree_l = 2131165404;

		public final static int arrow = 2131165289;

		public final static int approval_add_photo = 2131165273;
		public final static int btn_h60_p = 2131165332;

		public final static int btn_h60_gray = 2131165330;

		public final static int chat_msg_wrong = 2131165416;
		public final static int chat_form_gray = 2131165408;

		public final static int check_icon_location = 2131165429;

		public final static int btn_right_80h = 2131165358;
		public final static int btn_right_80h_p = 2131165359;

		public final static int btn_icon_add_p = 2131165337;
		public final static int chat_form_green = 2131165409;
		public final static int calendar_icon_alarm = 2131165370;
		public final static int btn2_icon_arrive = 2131165314;
		public final static int btn2_icon_leave_gray = 2131165317;
		public final static int btn2_icon_arrive_gray = 2131165315;
		public final static int btn2_icon_leave = 2131165316;
		public final static int approval_time_green = 2131165285;
		public final static int approval_time_gray = 2131165284;
		public final static int approval_time_line = 2131165286;
		public final static int approval_time_blue = 2131165283;
		public final static int calendar_alarm_btn_up = 2131165369;
		public final static int approval_choose_bg_s = 2131165276;
		public final static int calendar_task_s = 2131165378;
		public final static int calendar_today_s = 2131165383;
		public final static int approval_choose_bg = 2131165275;
		public final static int calendar_task = 2131165377;
		public final static int calendar_today = 2131165379;
		public final static int btn2_h60_blue_p = 2131165304;
		public final static int btn2_h60_blue_line_p = 2131165303;
		public final static int btn2_h60_red_p = 2131165313;
		public final static int btn2_h60_red = 2131165312;
		public final static int btn2_h60_line = 2131165310;
		public final static int btn2_h60_gray_p = 2131165309;
		public final static int btn2_h60_blue_line = 2131165302;
		public final static int btn2_h60_blue_solid_p = 2131165305;
		public final static int btn2_h60_blue = 2131165301;
		public final static int btn2_h60_gray = 2131165308;
		public final static int btn2_h60_line_p = 2131165311;
		public final static int btn2_line_arrow = 2131165318;
		public final static int calendar_today_btn = 2131165381;
		public final static int case_image_talkstart_1 = 2131165388;
		public final static int case_image_talkstart_4 = 2131165391;
		public final static int case_image_talkstart_3 = 2131165390;
		public final static int case_image_talkstart_2 = 2131165389;
		public final static int case_image_talkstart_5 = 2131165392;

		public final static int check_icon_time = 2131165432;
		public final static int check_icon_normal = 2131165430;

		public final static int chat_bubble_green = 2131165394;
		public final static int chat_bubble_left = 2131165395;
		public final static int chat_bubble_right = 2131165396;
		public final static int chat_time = 2131165419;
		public final static int chat_voice_unplay = 2131165425;
		public final static int chat_img = 2131165412;
		public final static int chat_img_wrong = 2131165415;
		public final static int chat_img_loading_bg = 2131165414;

		public final static int adnim_circle_blue = 2131165263;

		public final static int camera_flip = 2131165387;
		public final static int camera_flash_auto = 2131165384;
		public final static int camera_flash_off = 2131165385;
		public final static int camera_flash_on = 2131165386;
		public final static int chat_bg_default = 2131165393;
		public final static int chat_voice_played = 2131165421;
		public final static int chat_voice_playing1 = 2131165422;
		public final static int chat_voice_playing2 = 2131165423;
		public final static int chat_voice_playing3 = 2131165424;
		public final static int code_search_input = 2131165443;
		public final static int common_dialog_message_bg = 2131165444;
		public final static int common_menu_dialog_cancel_btn = 2131165464;
		public final static int common_menu_dialog_divider = 2131165465;
		public final static int common_menu_dialog_item_press = 2131165466;
		public final static int common_menu_dialog_list_bg = 2131165467;
		public final static int calendar_status_bg_blue = 2131165375;

		public final static int adnim_circle_green = 2131165264;
		public final static int adnim_circle_grey = 2131165265;
		public final static int adnim_circle_orange = 2131165266;
		public final static int adnim_circle_purple = 2131165267;
		public final static int adnim_circle_red = 2131165268;

		public final static int about_btn = 2131165259;
		public final static int approval_shape_bg_circle_gray = 2131165282;
		public final static int btn_h60_blue = 2131165329;

		public final static int background_prompt_connection = 2131165295;

		public final static int bg_photo = 2131165297;
		public final static int calendar_status_bg_red = 2131165376;
		public final static int calendar_today_bg = 2131165380;
		public final static int common_voice_and_text_btn_gray = 2131165469;
		public final static int btn_h60_green = 2131165331;

		public final static int btn_video_capture_send = 2131165365;
		public final static int btn_h60_red = 2131165333;
		public final static int btn_left_80h = 2131165354;
		public final static int btn_left_80h_p = 2131165355;
		public final static int background_divider_region = 2131165294;
		public final static int calendar_today_red = 2131165382;
		public final static int btn_list = 2131165356;
		public final static int btn_map = 2131165357;

		public final static int background_unreadmessagecount = 2131165296;
		public final static int btn2_oval_red = 2131165322;
		public final static int btn2_line_client = 2131165319;
		public final static int btn_icon_arrow = 2131165338;
		public final static int btn2_line_map = 2131165320;
		public final static int btn2_oval_gray = 2131165321;
		public final static int btn_icon_add = 2131165336;
		public final static int btn_arrow_region_expand = 2131165324;
		public final static int btn_icon_chat = 2131165340;
		public final static int btn_arrow_region = 2131165323;

		public final static int btn_round_h90 = 2131165363;

		public final static int attendance_yitongguo = 2131165292;
		public final static int attendance_daishenpi = 2131165290;
		public final static int btn_icon_wares = 2131165350;
		public final static int btn_delete = 2131165328;
		public final static int attendance_weitongguo = 2131165291;
		public final static int btn_icon_chat_p = 2131165341;
		public final static int btn_icon_arrow_p = 2131165339;
		public final static int btn_icon_create_p = 2131165345;
		public final static int btn_icon_search_p = 2131165349;
		public final static int btn_icon_classify = 2131165342;
		public final static int btn_icon_classify_p = 2131165343;
		public final static int btn_icon_create = 2131165344;
		public final static int btn_icon_search = 2131165348;
		public final static int btn_icon_way = 2131165352;
		public final static int btn_icon_wares_p = 2131165351;
		public final static int btn_round_80h = 2131165360;
		public final static int btn_icon_nearby = 2131165346;
		public final static int btn_round_80h_p = 2131165361;
		public final static int approval_add_tag = 2131165274;
		public final static int calendar_select_bg = 2131165374;
		public final static int animlist_prompt_connection = 2131165272;
		public final static int btn_round_80h_p_p = 2131165362;
		public final static int check_icon_note = 2131165431;
		public final static int btn_border_blue = 2131165327;

		public final static int approval_time_orange = 2131165287;
		public final static int bottomleft_bottomright_corner_p = 2131165298;
		public final static int bottomleft_corner_p = 2131165299;
		public final static int bottomright_corner_p = 2131165300;
		public final static int btn2_h60_d = 2131165306;
		public final static int btn_icon_nearby_p = 2131165347;
		public final static int btn_icon_way_p = 2131165353;
		public final static int btn_round_h90_p = 2131165364;
		public final static int calendar_alarm_btn_down = 2131165368;
		public final static int chat_form_edit = 2131165405;
		public final static int chat_img_loading = 2131165413;
		public final static int check_btn_110h = 2131165426;
		public final static int check_btn_110h_p = 2131165427;
		public final static int check_icon_abnormal = 2131165428;
		public final static int common_menu_dialog_list_selector = 2131165468;
		public final static int common_voice_and_text_btn_orange = 2131165470;

	}
}
