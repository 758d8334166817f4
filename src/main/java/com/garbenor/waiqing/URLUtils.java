/*
 * Manages the list of server base URLs, which one is selected, and the path constants that
 * getCompleteUrl appends to the selected base. The selection is an index into serverUrls, saved
 * under the "servertype" preference. The static block registers four servers that share one
 * NormalServerHandler, keyed by URL in mapPrefixToHandler. selectServer and initServer notify the
 * handler for the chosen prefix through onServerInstalled, and selectServer first calls
 * onServerUnInstalled on the previous handler.
 */
package com.garbenor.waiqing;

import com.garbenor.core.NameObject;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class URLUtils {
	
	public static final String ApprovalSearch = "/approve/diyapprove/search";
	public static final String GetLanguagePack = "/index/getLanguagePack";
	public static final String Guidance = "/index/guidance";
	public static final String OfflineClientDownload = "/offline/downclient";
	public static final String OfflineStoreDownload = "/offline/downpatrol";
	public static final String OfflineGoodsDownload = "/offline/downgoods";
	public static final String OfflineRecordDownload = "/offline/downclientorder";
	public static final String SetFavs = "/common/baseData/favorites";
    public static final String UserDirectLeader = "/common/companyBiz/GetDirectLeader"; //直属领导
    public static final String FunIntro = "/fun/intro";
    public static final String BusinessAnalyze = "/fun/analyze";
    public static final String SecurityGuide = "/fun/security";
    public static final String GetServer = "/special/getapi";
    public static final String ExperienceCenter = "/fun/expenter";
    public static final String GetVerifyCode = "/experience/code";
    public static final String SubmitVerifyCode = "/experience/login";
    public static final String HasExperience = "/experience/hasenter";
    public static final String UploadFunTime = "/experience/funtime";
    
    public static final String SearchSubordinate = "/index/searchsubordinate";
    public static final String Subordinate = "/index/subordinate";
    public static final String Opauth = "/index/opauth";
    
    public static final String LocateAppBlackList = "/common/enter/iosblacklist";
    
    public static final String GetPhotoSet = "/hold/photo/photoSet";

    public static final String SaveDraft = "/visit/draft";
    
    public static final String GetChatRecord = "/message/gethistory";
    public static final String SycnChat = "/message/sync";
    
    public static final String NoticeBulletin = "/message/noticelist";
    public static final String NoticeBulletinDetail = "/message/getnotice";
    public static final String Feedback = "/QuestionFeedback/Sendmsg";
    
    public static final String PatrolUpload = "/offline/uppatrol";
    
    /**
     * Handler that was installed most recently. selectServer uninstalls it before installing the
     * next one, and it stays null until a handler is installed.
     */
    static ServerChangeHandler lastServerHandler;
	/**
	 * List order defines the indexes stored under "servertype", so adding or removing entries
	 * changes which server a stored index refers to.
	 */
	static List<NameObject> serverUrls = new ArrayList<NameObject>();
	/**
	 * Only URLs added with a non-null handler have an entry here.
	 */
	static HashMap<String, ServerChangeHandler> mapPrefixToHandler = new HashMap<String, URLUtils.ServerChangeHandler>();
	static{
		NormalServerHandler h = new NormalServerHandler();
		addServer("http://release.example/xz", "正式服务器", h);
		addServer("http://test.example/xz", "测试服务器", h);
		addServer("http://upgrade.example/xz", "升级服务器", h);
		addServer("http://develop.example/xz", "开发服务器", h);
	}
	
	public interface ServerChangeHandler{
		public void onServerInstalled(String httpPrefix);
		public void onServerUnInstalled();
	}
	
	/**
	 * Release builds always use the first server and ignore the stored index. In debug builds the
	 * stored index is used, falling back to the first entry through getHttpPrefix. An empty server
	 * list makes get(0) throw. The previous handler is not uninstalled here.
	 */
	public static void initServer(){
		String prefix = null;
		if(SystemUtils.isDebug()){
			prefix = getHttpPrefix(getServerType());
		}else{
			prefix = serverUrls.get(0).getId();
		}
		ServerChangeHandler h = mapPrefixToHandler.get(prefix);
		if(h != null){
			lastServerHandler = h;
			h.onServerInstalled(prefix);
		}
	}
	
	/**
	 * Advances the stored index and wraps around. Example with the four default servers: a stored
	 * 3 becomes 4, which is >= 4, so it resets to 0 and the toast names the first server.
	 */
	public static void switchServer(){
		int type = getServerType();
		final int size = serverUrls.size();
		if(++type >= size){
			type = 0;
		}
		selectServer(type);
		NameObject no = serverUrls.get(type);
		ToastManager.getInstance(XApplication.getApplication()).show("已切换到"+no.getName());
	}
	
	/**
	 * The index is saved before the lookup, and get throws for an index outside the list. The
	 * previous handler is uninstalled even when the new server uses the same handler, and
	 * lastServerHandler becomes null when the new URL has no handler.
	 */
	public static void selectServer(int type){
		SharedPreferenceDefine.setIntValue("servertype", type);
		NameObject no = serverUrls.get(type);
		if(lastServerHandler != null){
			lastServerHandler.onServerUnInstalled();
		}
		ServerChangeHandler h = mapPrefixToHandler.get(no.getId());
		lastServerHandler = h;
		if(h != null){
			h.onServerInstalled(no.getId());
		}
	}
	
	public static int getServerType(){
		return SharedPreferenceDefine.getIntValue("servertype", 0);
	}
	
	/**
	 * Inserting at an index shifts later entries, which changes the server that stored indexes
	 * point to.
	 */
	public static void addServer(String url,String name,ServerChangeHandler handler,int index){
		serverUrls.add(index,new NameObject(url, name));
		if(handler != null){
			mapPrefixToHandler.put(url, handler);
		}
	}
	
	public static void addServer(String url,String name,ServerChangeHandler handler){
		serverUrls.add(new NameObject(url, name));
		if(handler != null){
			mapPrefixToHandler.put(url, handler);
		}
	}
	
	/**
	 * The handler is dropped only if the list actually held an entry equal to a NameObject built
	 * from this url.
	 */
	public static void removeServer(String url){
		if(serverUrls.remove(new NameObject(url))){
			mapPrefixToHandler.remove(url);
		}
	}
	
	public static void clearServer(){
		serverUrls.clear();
		mapPrefixToHandler.clear();
	}
	
	/**
	 * When WUtils.getItem yields null for the index, the first server is used, so the list must
	 * not be empty.
	 */
	public static String getHttpPrefix(int type){
		NameObject nameObject = WUtils.getItem(type, serverUrls);
		if(nameObject==null){
			return serverUrls.get(0).getId();
		}else{
			return nameObject.getId();
		}
	}
	
	/**
	 * These paths are mutable statics, unlike the final constants above, so code elsewhere can
	 * reassign them.
	 */
	public static String CheckUpdate = "/update/update";
    public static String Login = "/index/login";
    public static String Logout = "/index/logout";
    public static String UploadFile = "/common/upfile/index";
    public static String Leader = "/index/leader";
    public static String UserDetail = "/index/info";
    public static String GetLocateInfo = "/index/location";
    public static String AgreeLocus = "/locus/agree";
    public static String UploadLocation = "/locus/timeupload";
    public static String UploadSpecialLocation = "/loc/locus/specialtimeupload";
    public static String UploadTimelyLocation = "/locus/online";
    public static String UploadUnusual = "/locus/upstatus";
    
    public static String Org = "/message/branch";
    public static String OrgSearch = "/message/searchpeople";
    public static String AddAddressBooks = "/message/colleagueadd";
    public static String DeleteAddressBooks = "/message/colleaguedel";
    public static String InternalAddressBooks = "/message/colleaguelist";
    
    public static String SettingModifyAvatar = "/setting/avatar";
    public static String SettingModifyPsk = "/setting/pwd";
    public static String Setting = "/setting/push";
    
	public static String Auth = "/index/auth";
	
	public static String GetCustomFields = "/index/field";
	
	public static String GetTempletList = "/templet/base/list";
	
	public static String ManageReportSetList = "/chart/manage/get";
	public static String ManageReportSet = "/chart/manage/save";
	public static String ManageReport = "/manage/home";
	
	public static String LocusSendLocateRequst = "/Locus/Location";
	public static String LocusGetLocateResult = "/Locus/LocationStatus";
	public static String LocusOffDutySummary = "/Locus/OffdutySummary";
	public static String LocusOffDutyDetail = "/Locus/OffdutyDet";
	public static String LocusOrg = "/Locus/Branch";
	
	public static String LocusRealTimeLocate = "/loc/locus/onlinelocate";
	public static String LocusRealTimeLocationFix = "/loc/locus/onlinefix";
	
	public static String LocusTrack = "/Locus/Track";
	public static String LocusTrackAnalysis = "/loc/Locus/LocationAnalyse";
	public static String LocusHistory = "/locus/history";
	public static String LocusUserOffDutyDetail = "/loc/Locus/HistoryOffdutyDet";
	public static String LocusOffDutyList = "/loc/locus/offdutynotification";
	public static String LocusOffDutyClear = "/loc/locus/clearoffdutynotice";
	
	public static String LocusPowerList = "/loc/Locus/Powerlist";
	public static String LocusGetFence = "/loc/Locus/GetFence";
	public static String LocusBusinessList = "/loc/Locus/BusinessList";
	
	public static String CreateGroup = "/common/group/Create";
	public static String AddGroupMember = "/common/group/invit";
	
	//消息免打扰
	public static String SetAvoidDisturb = "/common/BaseData/SetAvoidDisturb";
	public static String GetAvoidDisturbList = "/common/BaseData/GetAvoidDisturbList";
	
	public static String GetSafetyPackages = "/common/enter/safetypackage";
	public static String GetSafetyConfig = "/common/enter/safetyconfig";
	
	public static String WebLogin = "/web/manage/login";
	
	//天气相关
	public static String GetWeatherInfo="/common/baseData/weather";
	public static String GetWeatherWeb="/common/baseData/weatherWeb";
	public static String GetFunctionIntro="/special/web";
	
	public static String getCompleteUrl(String url){
		String httppre = getHttpPrefix(getServerType());
		StringBuilder sb = new StringBuilder(httppre);
		sb.append(url);
		return sb.toString();
	}
}
