/*
 * Wires the track (locus) feature into the app through one eagerly created singleton. Its
 * constructor registers the fence-warning recent chat and its avatar, card plugins for function
 * ids "4", "5" and "0", the track function's launch setup and a notify provider. The same object
 * then serves several plugin roles: it maps custom-scheme URLs to native screens, turns IM notices
 * into recent-chat messages, adds report-setting and notify-setting items, and records location
 * authority from login results and notices. Location authority starts at -1, meaning "not loaded
 * yet", and is loaded lazily from shared preferences; every set writes it back there. A value of 0
 * hides the track functions and blocks their card buttons.
 */
package com.garbenor.waiqing.ui.locus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.IDObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.recentchat.XMessageRecentChatProvider;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.activity.main.FunctionCardButtonInfo;
import com.garbenor.waiqing.activity.main.FunctionCardProvider;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionFilterPlugin;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.LoginResultHandlePlugin;
import com.garbenor.waiqing.im.SimpleMessageNotifyProvider;
import com.garbenor.waiqing.model.LoginResult;
import com.garbenor.waiqing.settings.FunctionMessageNotifyUIPlugin;
import com.garbenor.waiqing.settings.SettingNewMessageNotifyActivity;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MapViewWithMarkerFencePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.RealtimeReviewLocusTabActivity;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.SubordinateDistributeLocusTabActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing_core.R;

import java.util.List;

import org.json.JSONObject;

public class LocusManager implements WebUrlOverridePlugin,IMNoticePlugin,ManageReportSetPlugin,
			RecentChatLaunchPlugin,LoginResultHandlePlugin,HttpLoginListener,FunctionMessageNotifyUIPlugin{
		
	/**
	 * One constant serves as the recent-chat id, the user id of every generated fence message, the
	 * avatar key and the notify-provider key, so all of these uses must stay the same.
	 */
	final static String RecentChatId = "fenceWarning";
	
	/**
	 * -1 means not yet loaded from preferences. The field is volatile so that a value written by a
	 * login or notice handler on another thread is seen by UI readers.
	 */
	private volatile int mLocAuth = -1;
	
	/**
	 * No default is set here, so this stays null until setFenceItemClass is called.
	 */
	private Class<? extends MapViewWithMarkerFencePlugin.FenceItem> mFenceItemClass;
	/**
	 * Default keys for fence HTTP requests; they can be overridden through the setters.
	 */
	private String mFenceHttpIdKey = "uid";
	private String mFenceHttpListKey = "fence_list";
	/**
	 * LocusOrgActivity reads this key as the department-id parameter of its org-list request.
	 */
	private String mOrgDeptIdKey = "dept_id";
	
	/**
	 * Null means undetermined. The value comes either from the login response or, lazily, from
	 * user preferences.
	 */
	private Boolean mOffDutyStatisticHasToday;
	
	/**
	 * Created eagerly, so all the constructor's registrations run as soon as this class is first
	 * loaded.
	 */
	private static LocusManager instance = new LocusManager();
	
	public static LocusManager getInstance(){
		return instance;
	}
	
	private LocusManager(){
		RecentChatManager.getInstance().registerConstantId(RecentChatId);
		LocalAvatar.registerAvatarResId(RecentChatId, R.drawable.default_avatar_warning);
		// One instance serves both function ids "4" and "5", so the authority filter and the card
		// buttons behave the same for both.
		LocusFunIdPluginImpl impl = new LocusFunIdPluginImpl();
		FunctionManager.registerFunIdPlugin("4", impl);
		FunctionManager.registerFunIdPlugin("5", impl);
		FunctionManager.registerFunIdPlugin("0", new PhoneBusinessInfoPlugin());
		// The card itself opens the user's own track, as its "my track" button does.
		WQApplication.registerFunctionInfo(R.string.fun_track, R.drawable.main2_icon_4, R.drawable.main_floder_1, new FunctionConfiguration("4", LocusActivity.class){
			@Override
			protected Bundle onInitLaunchBundle(Bundle bundle){
				// The base bundle is built first so its extras are kept, then the local user's id
				// and name are added.
				bundle = super.onInitLaunchBundle(bundle);
				bundle.putString("id", IMKernel.getLocalUser());
				bundle.putString("name", WUtils.getSelfName());
				return bundle;
			}
		});
		// The notify key matches the item that buildNotifyUIBuilder adds, so the setting and the
		// provider refer to the same switch.
		XMessageRecentChatProvider.registerMessageNotifyProvider(RecentChatId, new SimpleMessageNotifyProvider("push_fence_warning"));
		
		XApplication.addManager(MissRemindManager.getInstance());
	}
	
	/**
	 * 外勤轨迹地图Marker需要加载的实体类(开放此类是方便定制UI，请继承此类)
	 */
	public void setFenceItemClass(Class<? extends MapViewWithMarkerFencePlugin.FenceItem> cls){
		mFenceItemClass = cls;
	}
	
	public Class<? extends MapViewWithMarkerFencePlugin.FenceItem> getFenceItemClass() {
		return mFenceItemClass;
	}
	
	public void setFenceHttpIdKey(String key){
		mFenceHttpIdKey = key;
	}

	public String getFenceHttpIdKey() {
		return mFenceHttpIdKey;
	}
	
	public void setFenceHttpListKey(String key){
		mFenceHttpListKey = key;
	}

	public String getFenceHttpListKey() {
		return mFenceHttpListKey;
	}
	
	public void setOrgDeptIdKey(String key){
		mOrgDeptIdKey = key;
	}

	public String getOrgDeptIdKey() {
		return mOrgDeptIdKey;
	}

	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		if(url.startsWith("xbwq://navigate.native.history_analyzee")){
			SystemUtils.launchActivity(activity, OffDutyStatisticTabActivity.class);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.offduty")){
			SystemUtils.launchActivity(activity, RealtimeReviewLocusTabActivity.class);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.online")){
			SystemUtils.launchActivity(activity, SubordinateDistributeLocusTabActivity.class);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.track")){
			Bundle b = new Bundle();
			b.putInt("page", 1);
			SystemUtils.launchActivity(activity, UserTrackAnalysisTabActivity.class,b);
			return true;
		}else if(url.startsWith("xbwq://navigate.native.mileage")){
			SystemUtils.launchActivity(activity, UserTrackAnalysisTabActivity.class);
			return true;
		}else if(url.equals("xbwq://navigate.native.history_track")){
			SystemUtils.launchActivity(activity, LocusOrgActivity.class);
			return true;
		}
		return false;
	}
	
	/**
	 * Falls back to the stored user preference (default true) only while no login response has set
	 * the field. Nothing here writes the value back to preferences.
	 */
	public boolean isOffDutyStatisticHasToday(){
		if(mOffDutyStatisticHasToday == null){
			mOffDutyStatisticHasToday = WQUserSharedPreferenceDefine.getBoolValue("offduty_statistic", true);
		}
		return mOffDutyStatisticHasToday;
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject json) {
		// True exactly when the login JSON lacks the key tested here.
		mOffDutyStatisticHasToday = !json.has("fuck_today");
	}
	
	@Override
	public void onHandleLoginResult(LoginResult result, boolean fromTrace) {
		// Persisted immediately, so that getLocAuth after a process restart returns the last
		// server value instead of 0.
		mLocAuth = result.loc_auth;
		
		WQSharedPreferenceDefine.setIntValue("locauth", mLocAuth);
	}
	
	public void setLocAuth(int auth){
		mLocAuth = auth;
		WQSharedPreferenceDefine.setIntValue("locauth", auth);
	}
	
	public int getLocAuth(){
		// On a fresh process the field is -1, so it reads the stored value; if none was ever
		// stored, the result is 0, meaning no authority.
		if(mLocAuth == -1){
			mLocAuth = WQSharedPreferenceDefine.getIntValue("locauth", 0);
		}
		return mLocAuth;
	}
	
	@Override
	public boolean onLaunchRecentChat(BaseActivity activity,RecentChat rc){
		// Only the fence-warning chat is claimed; returning false lets other launch plugins handle
		// any other chat.
		if(RecentChatId.equals(rc.getId())){
			SystemUtils.launchActivity(activity, FenceWarningActivity.class);
			return true;
		}
		return false;
	}
	
	/**
	 * The count is cleared at once, and all UnreadTag rows are deleted in the background. After
	 * that, the next warning for any user counts as unread again.
	 */
	public void clearUnread(){
		RecentChatManager.getInstance().clearUnreadMessageCount(RecentChatId);
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().deleteAll(UnreadTag.class, true);
			}
		});
	}
	
	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		activity.registerSetItem("online", R.drawable.main2_icon_4, activity.getString(R.string.locus_staff_distribution), true);
		activity.registerSetItem("location", R.drawable.main2_icon_4, activity.getString(R.string.locus_report), true);
		activity.registerSetItem("onduty", R.drawable.main2_icon_4, activity.getString(R.string.locus_onduty), true);
	}
	
	@Override
	public void buildNotifyUIBuilder(SettingNewMessageNotifyActivity.NotifyUIBuilder builder) {
		builder.addInfoItem("push_fence_warning", 
				R.string.locus_receive_fence_warning_msg)
				.setSortKey(30);
	}
	
	/**
	 * For a fence_warning notice, the JSON content is parsed and a message is built whose send
	 * time converts seconds to milliseconds. Read state depends on whether an UnreadTag already
	 * exists for that uid: the first warning per user since clearUnread is unread and inserts the
	 * tag, and later ones arrive already read. A parse failure is printed and the notice is
	 * dropped.
	 */
	@Override
	public void onHandleIMNotice(IMNotice notice) {
		if("fence_warning".equals(notice.mType)){
			try{
				FenceWarning fw = JsonParseUtils.buildObject(FenceWarning.class, new JSONObject(notice.mContent));
				XMessage msg = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
				msg.setUserId(RecentChatId);
				msg.setUserName(WUtils.getString(R.string.fence_warning));
				msg.setContent(fw.name+","+getTimeShow(fw.time)+WUtils.getString(R.string.locus_realtimereview_offwork));
				msg.setSendTime(1000 * fw.time);
				msg.setReaded(XDB.getInstance().readById(fw.uid, UnreadTag.class, true) != null);
				
				if(!msg.isReaded()){
					XDB.getInstance().updateOrInsert(new UnreadTag(fw.uid), true);
				}
				
				AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, msg);
			}catch (Exception e) {
				e.printStackTrace();
			}
		}else if("locauthchange".equals(notice.mType)){
			int auth = SystemUtils.safeParseInt(notice.mSubType);
			// Acts only on a real change. It persists the new authority and fires the function-UI
			// refresh, which re-runs isFilterFunction to show or hide the track functions.
			if(getLocAuth() != auth){
				setLocAuth(auth);
				AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_UpdateFunctionUI);
			}
		}
	}
	
	/**
	 * Builds the same kind of message from an off-duty record but always marks it read. It sets no
	 * send time and leaves the UnreadTag rows untouched.
	 */
	public void freshNotice(FenceWarningActivity.OffDutyRecord r){
		XMessage msg = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), -1);
		msg.setUserId(RecentChatId);
		msg.setUserName(WUtils.getString(R.string.fence_warning));
		msg.setContent(r.uname+","+getTimeShow(r.leave_ts)+WUtils.getString(R.string.locus_realtimereview_offwork));
		msg.setReaded(true);
		
		AndroidEventManager.getInstance().runEvent(EventCode.HandleRecentChat, msg);
	}
	
	/**
	 * Takes seconds. The value is multiplied to milliseconds for the today/yesterday checks, then
	 * divided back because DateFormatUtils.format takes seconds. Today and yesterday get a label
	 * plus hour-minute; any other day uses the getBarsMd pattern alone.
	 */
	private String getTimeShow(long time){
		time *= 1000;
		if(com.garbenor.utils.DateUtils.isToday(time)){
			return WUtils.getString(R.string.today)+DateFormatUtils.format(time/1000, DateFormatUtils.getHm());
		}else if(com.garbenor.utils.DateUtils.isYestoday(time)){
			return WUtils.getString(R.string.yesterday)+DateFormatUtils.format(time/1000, DateFormatUtils.getHm());
		}else{
			return DateFormatUtils.format(time/1000, DateFormatUtils.getBarsMd());
		}
	}
	
	
	/**
	 * A marker row keyed by user id. Only its presence matters, and it decides whether a fence
	 * warning is shown as unread.
	 */
	private static class UnreadTag extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public UnreadTag(String id) {
			super(id);
		}
		
	}
	
	/**
	 * Filled by JsonParseUtils from the notice content. The field time is in seconds, as its use
	 * in onHandleIMNotice shows.
	 */
	private static class FenceWarning{
		String name;
		String uid;
		long time;
	}
	
	
	private static class LocusFunIdPluginImpl implements FunctionFilterPlugin,FunctionCardProvider{

		@Override
		public boolean isFilterFunction(String funId) {
			// Ignores funId: any function registered with this plugin is filtered out whenever
			// authority is 0.
			return LocusManager.getInstance().getLocAuth() == 0;
		}

		@Override
		public void onCreateFunctionCardButtonInfo(String funId,
				final BaseActivity activity, List<FunctionCardButtonInfo> list) {
			list.add(new FunctionCardButtonInfo(activity.getString(R.string.locus_my_line), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkAuth()){
						SystemUtils.launchIDAndNameActivity(activity, LocusActivity.class, 
								IMKernel.getLocalUser(), WUtils.getSelfName());
					}
				}
			}));
			list.add(new FunctionCardButtonInfo(activity.getString(R.string.locus_staff_distribution), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(checkAuth()){
						SystemUtils.launchActivity(activity, SubordinateDistributeLocusTabActivity.class);
					}
				}
			}));
		}
		
		/**
		 * Any authority other than 0 passes. At 0 the user gets a toast and the button does
		 * nothing.
		 */
		private boolean checkAuth(){
			if(LocusManager.getInstance().getLocAuth() == 0){
				ToastManager.getInstance(XApplication.getApplication()).show(R.string.locus_no_auth);
				return false;
			}
			return true;
		}

		@Override
		public String getFunName() {
			return null;
		}
	}
	
	/**
	 * Registered for function id "0". It gives fixed visuals: an opaque grey marker text colour, a
	 * grey marker selector, group icon 0 and a phone timeline icon. Detail is always allowed, and
	 * the same name is returned for every event code.
	 */
	private static class PhoneBusinessInfoPlugin implements LocusBusinessUIPlugin,LocusBusinessNamePlugin{

		@Override
		public int getMapMarkerTextSelectColor(BusinessInfo info) {
			return 0xff868686;
		}

		@Override
		public int getMapMarkerResId(BusinessInfo info) {
			return R.drawable.selector_track_map2_grey;
		}

		@Override
		public int getGroupDataIcon(BusinessDataGroup info) {
			return 0;
		}
		
		@Override
		public int getListModeIcon(BusinessInfo info) {
			return R.drawable.track_timeline_phone;
		}

		@Override
		public boolean canLaunchDetail(String eventCode, BusinessDataGroup info) {
			return true;
		}

		@Override
		public String getBusinessName(String eventCode) {
			return WUtils.getString(R.string.locus_change_phone);
		}
		
	}
}
