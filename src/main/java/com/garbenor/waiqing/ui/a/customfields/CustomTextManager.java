/*
 * Expands placeholders in display text, such as {name} or {fun:id}, into server-supplied wording
 * from a language pack, with built-in string resources as fallback. A singleton registers itself
 * as an application manager and as the runner of the pack-fetch event. After an HTTP login it
 * compares the server's version with the stored one and fetches only on change, retrying on each
 * activity resume until a fetch succeeds. A fetched pack is kept in memory and written to the
 * local database, and a later lookup reads it back lazily. Releasing the user clears all pack
 * state so the next user starts over.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.app.Activity;
import android.text.TextUtils;
import android.util.SparseArray;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityResumeListener;
import com.garbenor.core.module.HttpLoginListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.core.module.UserReleaseListener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DBStringVersion;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.Iterator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

public class CustomTextManager implements EventManager.OnEventListener,
		HttpLoginListener,ActivityResumeListener,UserInitialListener,UserReleaseListener{
	
	/**
	 * Lets a caller map a variable name to another before lookup; formatVariable then searches the
	 * pack and the defaults with the returned name.
	 */
	public static interface VariableIntercepter{
		public abstract String onInterceptVariable(String key);
	}
	
	/**
	 * Passing false registers, for the same event code, a runner that returns an empty
	 * LanguagePack and success without any request, so onEventRunEnd marks the fetch done and
	 * every variable falls back to its default. Passing true changes nothing.
	 */
	public CustomTextManager setGetLanguagePackFromServer(boolean get){
		if(!get){
			AndroidEventManager.getInstance().registerEventRunner(getLanguagePackEventCode(), new XHttpRunner() {
				
				@Override
				public void onEventRun(Event event) throws Exception {
					event.addReturnParam(new LanguagePack());
					event.setSuccess(true);
				}
			});
		}
		return this;
	}
	
	public static CustomTextManager getInstance(){
		return instance;
	}
	
	private static CustomTextManager instance = new CustomTextManager();
	private static final String LanguagePackID = "LanguagePack";
	/**
	 * Static cache of strings that held no placeholders, keyed by hashCode. Soft references let
	 * memory pressure drop entries, and every access is synchronized because SparseArray is not
	 * thread-safe.
	 */
	private static SparseArray<SoftReference<String>> mapIdToString = new SparseArray<SoftReference<String>>();
	private LanguagePack lgpack;
	/**
	 * Set once a database read was attempted for the current user, so formatVariable does not
	 * reread on every call when no pack is stored.
	 */
	private volatile boolean packReaded;
	/**
	 * True once a fetch succeeded or the login reported the stored version as current; while
	 * false, onActivityResume retries the fetch.
	 */
	private volatile boolean getGetLanguagePackSuccess = false;
	private volatile boolean userLoginSuccess = false;
	private HashMap<String, VariableIntercepter> mMapVarToIntercepter;
	// matches placeholders such as {name} or {fun:id}
	private static Pattern patternFunName = Pattern.compile("\\{\\w+(:\\w+)*\\}");
	private HashMap<String, Integer> mMapVarToDefaultStringId = new HashMap<String, Integer>();
	
	private CustomTextManager(){
		AndroidEventManager.getInstance().registerEventRunner(getLanguagePackEventCode(), new getLanguagePack());
		XApplication.addManager(this);
		
		addVarDefaultStringId("yuangong", R.string.var_employee);
		addVarDefaultStringId("bumen", R.string.var_depart);
		addVarDefaultStringId("jingying", R.string.var_jingying);
		addVarDefaultStringId("dianping", R.string.var_comments);
		addVarDefaultStringId("appname", R.string.app_name);
		addVarDefaultStringId("company", R.string.company);
		addVarDefaultStringId("shangban", R.string.var_shangban);
		addVarDefaultStringId("xiaban", R.string.var_xiaban);
		addVarDefaultStringId("daka", R.string.var_daka);
		addVarDefaultStringId("kaoqin", R.string.var_kaoqin);
	}
	
	private static String getLanguagePackEventCode(){
		return "/index/getLanguagePack";
	}
	
	public void addVarDefaultStringId(String var,int stringId){
		mMapVarToDefaultStringId.put(var, stringId);
	}
	
	public void registerVarIntercepter(String var,VariableIntercepter intercepter){
		if(mMapVarToIntercepter == null){
			mMapVarToIntercepter = new HashMap<String, CustomTextManager.VariableIntercepter>();
		}
		mMapVarToIntercepter.put(var, intercepter);
	}
	
	public void unregisterVarIntercepter(String var){
		if(mMapVarToIntercepter != null){
			mMapVarToIntercepter.remove(var);
		}
	}
	
	@Override
	public void onUserInitial(String userId, boolean hasLogined) {
	}

	/**
	 * Clears every flag and the in-memory pack, so the next login compares versions again and the
	 * next lookup rereads the database.
	 */
	@Override
	public void onUserRelease(String userId) {
		userLoginSuccess = false;
		getGetLanguagePackSuccess = false;
		lgpack = null;
		packReaded = false;
	}
	
	/**
	 * Input with no placeholders is returned unchanged and cached, so the regex scan is skipped
	 * next time. Otherwise each match is replaced: {fun:12} becomes FunUtils.getFunName("12",
	 * current part id), any other {x} becomes formatVariable("x"), and the text between matches is
	 * copied. Expanded results are not cached; they depend on the current activity and pack.
	 */
	public String formatCustomText(String string){
		int id = string.hashCode();
		SoftReference<String> softstring;
		synchronized (mapIdToString) {
			softstring = mapIdToString.get(id);
		}
		String sString = null;
		if(softstring != null){
			sString = softstring.get();
		}
		// Two strings may share a hash code (再次 and 出差 do): only the string itself is taken.
		if(sString != null && sString.equals(string)){
			return sString;
		}else{
			StringBuffer buf = null;
			String value;
			Matcher matcher = patternFunName.matcher(string);
			int region = 0;
			while(matcher.find()){
				if(buf == null){
					buf = new StringBuffer();
				}
				buf.append(string.subSequence(region, matcher.start()));
				CharSequence repl = null;
				value = matcher.group();
				value = value.substring(1, value.length() - 1);
				if(value.startsWith("fun")){
					repl = FunUtils.getFunName(getFunId(value), getPartId());
				}else{
					repl = formatVariable(value);
				}
				buf.append(repl);
				region = matcher.end();
			}
			// buf is null only when no placeholder matched, so reaching the cache below means the
			// string is plain text.
			if(buf != null){
				buf.append(string.subSequence(region, string.length()));
				return buf.toString();
			}
			synchronized (mapIdToString) {
				mapIdToString.put(id, new SoftReference<String>(string));
				return string;
			}
		}
	}
	
	/**
	 * Takes everything after the first colon, so "fun:a:b" gives "a:b". A bare "fun" uses the
	 * current activity's function id, or null when no activity is current.
	 */
	private String getFunId(String fun){
		int pos = fun.indexOf(":");
		if(pos >= 0){
			return fun.substring(pos + 1, fun.length());
		}else{
			Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
			if(activity != null){
				return WUtils.getFunId(activity);
			}
		}
		return null;
	}
	
	private String getPartId(){
		Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
		if(activity != null){
			return WUtils.getPartId(activity);
		}
		return null;
	}
	
	/**
	 * Resolves in order: the stored pack is read lazily, an intercepter may rename the variable,
	 * the pack is searched by the current activity's function and part ids, then the default
	 * string resource, and last the name itself. With no pack, "appname" yields the
	 * R.string.app_name text and an unknown "xyz" yields "xyz".
	 */
	public String formatVariable(String variable){
		if(lgpack == null && !packReaded){
			readLanguagePack();
		}
		if(mMapVarToIntercepter != null){
			VariableIntercepter intercept = mMapVarToIntercepter.get(variable);
			if(intercept != null){
				variable = intercept.onInterceptVariable(variable);
			}
		}
		if(lgpack != null){
			String actfunId = "";
			String actpartId = "";
			Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
			if(activity != null){
				actfunId = WUtils.getFunId(activity);
				actpartId = WUtils.getPartId(activity);
			}
			String value = lgpack.getValue(variable, actfunId, actpartId);
			if(!TextUtils.isEmpty(value)){
				return value;
			}
		}
		Integer defaultVar = mMapVarToDefaultStringId.get(variable);
		if(defaultVar != null){
			return WUtils.getString(defaultVar);
		}
		return variable;
	}

	@Override
	public void onEventRunEnd(Event event) {
		if(event.isSuccess()){
			getGetLanguagePackSuccess = true;
			lgpack = event.findReturnParam(LanguagePack.class);
			asySaveLanguagePack(lgpack);
		}
	}
	
	/**
	 * The pack is stored under the fixed LanguagePackID, the same id readLanguagePack reads back.
	 */
	private void asySaveLanguagePack(final LanguagePack lgpack){
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				XDB.getInstance().updateOrInsert(lgpack, true);
			}
		});
	}
	
	/**
	 * Reads only after the user is initialized; otherwise packReaded stays false and the next
	 * lookup tries again. If no pack is stored, the saved version code is deleted in the
	 * background, so the stored version no longer marks the missing pack as current at the next
	 * login.
	 */
	private void readLanguagePack(){
		if(IMKernel.getInstance().isUserInitial() && lgpack == null){
			packReaded = true;
			lgpack = XDB.getInstance().readById(LanguagePackID, LanguagePack.class, true);
			if(lgpack == null){
				XApplication.runOnBackground(new Runnable() {
					
					@Override
					public void run() {
						DBStringVersion.deleteVersionCode(LanguagePackID);
					}
				});
			}
		}
	}

	@Override
	public void onActivityResume(BaseActivity activity) {
		// Retries on every resume until a fetch succeeds, but only after a login; the running
		// check keeps the same event from being pushed twice.
		if(!getGetLanguagePackSuccess && userLoginSuccess){
			if(!AndroidEventManager.getInstance().isEventRunning(getLanguagePackEventCode())){
				AndroidEventManager.getInstance().pushEventEx(getLanguagePackEventCode(), CustomTextManager.this);
			}
		}
	}
	
	@Override
	public void onHttpLogined(Event event, JSONObject jobjData) {
		userLoginSuccess = true;
		if (!getGetLanguagePackSuccess) {
			String lversion = WUtils.safeGetString(jobjData, "language_ver");
			String oldversion = DBStringVersion.readVersionCode(LanguagePackID);
			if(!TextUtils.equals(lversion, oldversion)){
				if (!AndroidEventManager.getInstance().isEventRunning(getLanguagePackEventCode())) {
					AndroidEventManager.getInstance().pushEventEx(getLanguagePackEventCode(),
							this);
				}
			}else{
				getGetLanguagePackSuccess = true;
			}
		}
	}
	
	/**
	 * The version is saved only after the pack is parsed. Success is set only when "language_pack"
	 * is present, so a reply without it leaves the event failed.
	 */
	private static class getLanguagePack extends XHttpRunner{

		/**
		 * Expects language_pack shaped as {var: {"default": ..., "all": ..., "fun_12": {"part_0":
		 * text}}}; parseAll fills the default and all fields, and each fun_ entry becomes a map of
		 * part id to text.
		 */
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject jobj = doPost(event, getLanguagePackEventCode(), null);
			LanguagePack pack = new LanguagePack();
			if(jobj.has("language_pack")){
				JSONObject jlg = jobj.getJSONObject("language_pack");
				for (Iterator iterator = jlg.keys(); iterator.hasNext();) {
					language lg = new language();
					String var = iterator.next().toString();
					JSONObject jvar = jlg.getJSONObject(var);
					JsonParseUtils.parseAll(jvar, lg);
					for (Iterator iterFunId = jvar.keys(); iterFunId.hasNext();) {
						String funId = iterFunId.next().toString();
						// "default" and "all" are filled by parseAll, not as function entries.
						// Keys such as "fun_12" and "part_0" are stored as "12" and "0".
						if(funId.equals("default") || funId.equals("all")){
							continue;
						}
						JSONObject jvalues = jvar.getJSONObject(funId);
						Iterator partId = jvalues.keys();
						HashMap<String,String> mapPartIdToValue = new HashMap<String, String>();
						while (partId.hasNext()) {
							String pid = partId.next().toString();
							String pvalue = jvalues.getString(pid);
							mapPartIdToValue.put(pid.replace("part_", ""), pvalue);
						}
						lg.putFunidWithValue(funId.replace("fun_", ""), mapPartIdToValue);
					}
					pack.putValueWithlanguage(var, lg);
				}
				event.addReturnParam(pack);
				event.setSuccess(true);
				if(jobj.has("language_ver")){
					DBStringVersion.saveVersionCode(LanguagePackID, WUtils.safeGetString(jobj, "language_ver"));
				}
			}
		}
		
	}
	
	/**
	 * One database object with a fixed id; getValue returns "" for an unknown variable, which
	 * formatVariable treats as absent.
	 */
	private static class LanguagePack extends IDObject{
		private static final long serialVersionUID = 1L;
		
		private HashMap<String, language> variantToLanguage = new HashMap<String, language>();
		
		public LanguagePack() {
			super(CustomTextManager.LanguagePackID);
		}
		
		public void putValueWithlanguage(String vartiant,language value){
			variantToLanguage.put(vartiant, value);
		}
		
		public String getValue(String variant,String funId,String partId){
			if(!variantToLanguage.containsKey(variant)){
				return "";
			}
			language lg = variantToLanguage.get(variant);
			return lg.getValue(funId, partId);
		}
		
	}
	
	/**
	 * Text for one variable: per-function maps of part id to text, plus a shared all value and a
	 * defaultValue read from the JSON key "default".
	 */
	private static class language implements  Serializable{
		private static final long serialVersionUID = 1L;
		
		private String all;
		@JsonAnnotation(jsonKey = "default")
		private String defaultValue;
		private HashMap<String, HashMap<String, String>> funidToLanguage = new HashMap<String, HashMap<String,String>>();
		
		public void putFunidWithValue(String funId,HashMap<String, String> value){
			funidToLanguage.put(funId, value);
		}
		
		/**
		 * An empty funId or a function with no entry gives defaultValue. Otherwise only the part
		 * "0" entry is read, falling back to all and then defaultValue: with {"12": {"0": "A"}},
		 * funId "12" gives "A"; with an empty "0" entry and all "B" it gives "B".
		 */
		public String getValue(String funId,String partId){
			if(TextUtils.isEmpty(funId)){
				return defaultValue;
			}
			HashMap<String, String> mapPartIdToValue = funidToLanguage.get(funId);
			String valuewithoutpart;
			if(mapPartIdToValue == null){
				return defaultValue;
			}else{
				valuewithoutpart = mapPartIdToValue.get("0");
				if(TextUtils.isEmpty(valuewithoutpart)){
					if(TextUtils.isEmpty(all)){
						return defaultValue;
					}
					return all;
				}
				return valuewithoutpart;
			}
		}
		
	}

}
