/*
 * Test-only hooks driven by IM config flags: it applies "no_location", "mock_locus", "force_http"
 * and "background_push" once at user initialisation and again whenever one of them changes. While
 * "mock_locus" is on, LocusTrack requests are answered from a saved or generated track instead of
 * the live result. Real LocusTrack results are captured through onHandleHttpResult into a map
 * keyed by Event. The LocusActivity plugin takes them back out when the event ends, lets a tap
 * save the latest successful one to XDB, and lets a long press pick which track to serve. The
 * chosen id is kept under "model_select_locus", which the interceptor reads on every request. It
 * also adds three menu entries that open the traffic statistic screens.
 */
package com.garbenor.waiqing.test;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.HttpInterceptHandler;
import com.garbenor.core.http.HttpResultHandler;
import com.garbenor.core.http.XHttpProviderParams;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.ActivityCreateListener;
import com.garbenor.core.module.UserInitialListener;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMDataStatistic;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.DBStringVersion;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.im.ui.MessageMenu;
import com.garbenor.waiqing.im.ui.MessageMenuPlugin;
import com.garbenor.waiqing.push.XPushManager;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TestManager implements UserInitialListener,
									IMConfigManager.ConfigObserver,HttpInterceptHandler,
									HttpResultHandler, MessageMenuPlugin{

	/**
	 * One instance is kept so that the same object is added and later removed when "mock_locus"
	 * toggles.
	 */
	private LocusActivityManager mLocusActivityManager = new LocusActivityManager();
	/**
	 * Filled by onHandleHttpResult and drained by LocusActivityPlugin.onHandleEventEnd, which
	 * removes each entry whether or not the event succeeded.
	 */
	private HashMap<Event, LocusInfo> mMapEventToJsonObject = new HashMap<Event, LocusInfo>();
	
	/**
	 * Registers for config changes before any flag is read, so later edits reach onConfigChanged.
	 */
	public TestManager(){
		IMConfigManager.getInstance().registerConfigObserver(this);
		
		XApplication.addManager(IMDataStatistic.getInstance());
	}
	
	/**
	 * Reads each flag with a default of false; it only switches features on, leaving ForceHttp and
	 * the push delay at their prior values when a flag is off.
	 */
	@Override
	public void onUserInitial(String id, boolean bFirstLogin) {
		XLocationManager.TestNoLocation = IMConfigManager.getInstance().isNotify("no_location", false);
		if(IMConfigManager.getInstance().isNotify("mock_locus", false)){
			XApplication.addManager(mLocusActivityManager);
		}
		if(IMConfigManager.getInstance().isNotify("force_http", false)){
			XHttpProviderParams.ForceHttp = true;
		}
		if(IMConfigManager.getInstance().isNotify("background_push", false)){
			XPushManager.setStartPushDelayTime(1000);
		}
	}

	/**
	 * Applies a single changed flag, turning features both on and off, unlike onUserInitial.
	 */
	@Override
	public void onConfigChanged(String name, String newValue) {
		if("no_location".equals(name)){
			XLocationManager.TestNoLocation = IMConfigManager.toBoolean(newValue);
		}else if("mock_locus".equals(name)){
			if(IMConfigManager.toBoolean(newValue)){
				XApplication.addManager(mLocusActivityManager);
			}else{
				XApplication.removeManager(mLocusActivityManager);
			}
		}else if("force_http".equals(name)){
			XHttpProviderParams.ForceHttp = IMConfigManager.toBoolean(newValue);
		}else if("background_push".equals(name)){
			if(IMConfigManager.toBoolean(newValue)){
				XPushManager.setStartPushDelayTime(1000);
			}else{
				// 3*60*1000 = 180000 ms, so with the flag off, push start waits three minutes
				// instead of one second.
				XPushManager.setStartPushDelayTime(3*60*1000);
			}
		}
	}

	/**
	 * Appends three entries, each launching one traffic statistics activity from the activity that
	 * built the menu.
	 */
	@Override
	public void onCreateMenu(final BaseActivity activity, List<MessageMenu> listMenu) {
		listMenu.add(new MessageMenu(R.string.traffic_im, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(activity, IMDataStatisticActivity.class);
			}
		}));
		listMenu.add(new MessageMenu(R.string.traffic_java, 0, new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(activity, JavaTrafficActivity.class);
			}
		}));
		listMenu.add(new MessageMenu(R.string.traffic_web, 0, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				SystemUtils.launchActivity(activity, WebTrafficActivity.class);
			}
		}));
		
	}

	/**
	 * Only LocusTrack events with "mock_locus" on get a non-null result: a stored track's JSON, or
	 * for id "0" a generated sample; every other case returns null.
	 */
	@Override
	public JSONObject onInterceptHandleHttp(XHttpRunner runner, Event event,
			String url, RequestParams params) throws Exception {
		if(event.isEventCode(URLUtils.LocusTrack)){
			if(IMConfigManager.getInstance().isNotify("mock_locus", false)){
				LocusInfo simuLocusInfo = getCurrentSimuLocusInfo();
				if(simuLocusInfo == null){
					return null;
				}
				if("0".equals(simuLocusInfo.getId())){
					// id "0" falls through to a generated sample track for the current day
				}else{
					return simuLocusInfo.mPropertys.getJSONObject();
				}
			}else{
				return null;
			}
			
			// Sample track starting at midnight of the current day (seconds), advanced per item.
			// Trace: items 0 to 3 add an hour each, item 4 adds 1 h, item 5 adds 30 min, items 6
			// to 9 add an hour each, so the last item ends 9.5 h after midnight.
			long st = WUtils.getDayZeroClockSecond(XApplication.getFixSystemTime());
			JSONArray j_a = new JSONArray();
			for(int i = 0;i < 10;++i){
				JSONObject j_item = new JSONObject();
				j_item.put("id", i);
				j_item.put("need_loc", true);
				j_item.put("time", st);
				j_item.put("location_type", Constant.LocationType_GPS);
				// Items 4 and 5 are stays ("status" "2") with no coordinates; the later put of
				// "duration" replaces the initial 0 with the stay length.
				if(i == 4){
					j_item.put("status", "2");
					j_item.put("duration", 0);
					st += 60*60;
					j_item.put("last_time", st);
					j_item.put("duration", 60*60);
				}else if(i == 5){
					j_item.put("status", "2");
					j_item.put("duration", 0);
					// The half-hour stay is marked as not needing a location, unlike every other
					// item.
					j_item.put("need_loc", false);
					st += 30*60;
					j_item.put("last_time", st);
					j_item.put("duration", 30*60);
				}else{
					j_item.put("status", "1");
					// Coordinates step by a tenth of a degree, e.g. i = 6 gives about lat 30.6 and
					// lng 103.6.
					float flt = i/10f;
					j_item.put("lat", 30f + flt);
					j_item.put("lng", 103f + flt);
					j_item.put("acc", 100);
					j_item.put("location", "成都");
					j_item.put("duration", 0);
					st += 60*60;
					j_item.put("last_time", st);
				}
				j_a.put(j_item);
			}
			// Wraps the list with fixed status fields and a placeholder phone number.
			JSONObject j = new JSONObject();
			j.put("list", j_a);
			j.put("loc_status", 1);
			j.put("locstatus", 1);
			j.put("o_status", 2);
			j.put("phone", "11111");
			j.put("today_is_end", false);
			return j;
		}
		return null;
	}

	/**
	 * Records every LocusTrack result, success or not, under its Event so the plugin can match it
	 * when the event ends.
	 */
	@Override
	public void onHandleHttpResult(Event event, String url, RequestParams params, String result, JSONObject json) {
		if(event.isEventCode(URLUtils.LocusTrack)){
			mMapEventToJsonObject.put(event, new LocusInfo(buildCacheId(event), json));
		}
	}
	
	/**
	 * Derives a stable id from the event code and its non-null parameters. Nulls are skipped, so
	 * parameters (a, null) and (a) produce the same id. With no parameters the result is "code-"
	 * plus the code's hashCode.
	 */
	private String buildCacheId(Event event){
		Object[] values = event.getParams();
		int id = event.getStringCode().hashCode();
		if(values != null){
			for(Object obj : event.getParams()){
				if(obj != null){
					// Multiplying by 29 and adding mixes the parameter order into the id; int
					// overflow simply wraps.
					id = id * 29 + obj.hashCode();
				}
			}
		}
		return event.getStringCode() + "-" + String.valueOf(id);
	}
	
	private String getCurrentSimuLocusInfoId(){
		return DBStringVersion.readVersionCode("model_select_locus");
	}
	
	/**
	 * Ids "0" and "-1" are built-in entries created in memory and never read from XDB; any other
	 * id is looked up and may come back null.
	 */
	private LocusInfo getCurrentSimuLocusInfo(){
		String id = getCurrentSimuLocusInfoId();
		if("0".equals(id) || "-1".equals(id)){
			return new LocusInfo(id,null);
		}else{
			return XDB.getInstance().readById(id, LocusInfo.class, false);
		}
	}
	
	/**
	 * Saved track record. mPropertys holds the captured LocusTrack JSON, and the other fields
	 * label it in the picker list.
	 */
	private static class LocusInfo extends IDObject{
		
		private static final long serialVersionUID = 1L;
		
		private Propertys mPropertys;
		
		private String mComName,mUserName;
		private long mTime;
		
		public LocusInfo(String id,JSONObject json) {
			super(id);
			mPropertys = new Propertys(json);
		}
		
		public String getShowName(){
			if("0".equals(getId())){
				return "假1";
			}else if("-1".equals(getId())){
				return "原始";
			}else{
				// mTime is divided by 1000 before formatting, so it is expected in milliseconds.
				return mComName + ":" + mUserName + "-" + DateFormatUtils.format(mTime / 1000, DateFormatUtils.getBarsYMd());
			}
		}
		
		/**
		 * The two built-in ids can never be deleted from the picker.
		 */
		public boolean canDelete(){
			return !"0".equals(getId()) && !"-1".equals(getId());
		}
	}
	
	/**
	 * Registered as an application manager only while "mock_locus" is on; it attaches a plugin to
	 * each LocusActivity created meanwhile.
	 */
	private class LocusActivityManager implements ActivityCreateListener{

		@Override
		public void onActivityCreate(BaseActivity activity) {
			if(activity instanceof LocusActivity){
				activity.registerPlugin(new LocusActivityPlugin());
			}
		}
		
		/**
		 * Adds a floating label under the LocusActivity title bar: a tap saves the last successful
		 * track, and a long press opens the track picker.
		 */
		private class LocusActivityPlugin extends ActivityPlugin<LocusActivity>
											implements BaseActivity.ActivityEventHandler, AdapterView.OnItemClickListener{

			private TextView mTextViewPop;
			
			private LocusInfo mCurLocusInfo;
			private Dialog mDialog;
			
			@Override
			protected void onPostCreate(Bundle savedInstanceState) {
				super.onPostCreate(savedInstanceState);
				// Subscribes to LocusTrack events so onHandleEventEnd can claim the captured
				// result.
				mActivity.registerActivityEventHandlerEx(URLUtils.LocusTrack, this);
				
				TextView tvPop = new TextView(mActivity);
				mTextViewPop = tvPop;
				tvPop.setTextColor(WUtils.getColor(R.color.white));
				tvPop.setBackgroundColor(0x99000000);
				int padding = WUtils.dipToPixel(5);
				tvPop.setPadding(padding, padding, padding, padding);
				tvPop.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				updatePopText(getCurrentSimuLocusInfo());
				tvPop.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Nothing is saved until a LocusTrack event has ended successfully. The
						// record is stamped with user, day and company name, then upserted under
						// its cache id, so re-saving the same request overwrites it.
						if(mCurLocusInfo != null){
							mCurLocusInfo.mUserName = mActivity.getUserName();
							mCurLocusInfo.mTime = mActivity.getDayTime();
							mCurLocusInfo.mComName = WQSharedPreferenceDefine.getStringValue("com_name", "");
							XDB.getInstance().updateOrInsert(mCurLocusInfo, false);
						}
					}
				});
				tvPop.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) {
						// The XDB read runs off the UI thread; the dialog is built on the UI
						// thread once the rows and current id are ready.
						WQApplication.runOnBackground(new Runnable() {
							
							@Override
							public void run() {
								final List<LocusInfo> ls = XDB.getInstance().readAll(LocusInfo.class, false);
								final String id = getCurrentSimuLocusInfoId();
								
								WQApplication.runOnUIThread(new Runnable() {
									
									@Override
									public void run() {
										Dialog dialog = new Dialog(mActivity,R.style.dialog);
										
										ListView lv = new ListView(mActivity);
										WUtils.initListView(lv);
										lv.setBackgroundResource(R.drawable.gen_dialog_bg);
										LocusInfoAdapter adapter = new LocusInfoAdapter(id);
										adapter.replaceAll(ls);
										// Built-in entries are inserted at positions 0 and 1 ahead
										// of the saved tracks.
										adapter.addItem(0, new LocusInfo("-1", null));
										adapter.addItem(1, new LocusInfo("0", null));
										lv.setOnItemClickListener(LocusActivityPlugin.this);
										lv.setAdapter(adapter);
										
										dialog.setContentView(lv,new FrameLayout.LayoutParams(WQApplication.getScreenWidth() - WUtils.dipToPixel(100), LayoutParams.WRAP_CONTENT));
										dialog.show();
										// Kept so onItemClick can dismiss the dialog after a
										// choice.
										mDialog = dialog;
									}
								});
							}
						});
						// Returning true consumes the long press, so the plain click
						// handler does not run afterwards.
						return true;
					}
				});
				FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.gravity = Gravity.TOP;
				lp.leftMargin = WUtils.dipToPixel(5);
				lp.topMargin = mActivity.getResources().getDimensionPixelSize(R.dimen.title_height);
				mActivity.addContentView(tvPop, lp);
			}
			
			/**
			 * A null record, such as an id missing from XDB, shows only the base label.
			 */
			private void updatePopText(LocusInfo info){
				if(info == null){
					mTextViewPop.setText("存到模拟轨迹");
				}else{
					mTextViewPop.setText("存到模拟轨迹\n" + info.getShowName());
				}
			}

			/**
			 * Removes the captured result even on failure, so stale entries do not pile up, but
			 * keeps it as the save candidate only on success.
			 */
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				LocusInfo info = mMapEventToJsonObject.remove(event);
				if(event.isSuccess()){
					mCurLocusInfo = info;
				}
			}
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Object obj = parent.getItemAtPosition(position);
				if(obj != null && obj instanceof LocusInfo){
					LocusInfo info = (LocusInfo) obj;
					
					if(mDialog != null){
						mDialog.cancel();
						mDialog = null;
					}
					// The selection is stored before requestTrack, so the interceptor already sees
					// the new id when the track is fetched again.
					DBStringVersion.saveVersionCode("model_select_locus", info.getId());
					mActivity.requestTrack();
					updatePopText(info);
				}
			}
			
			/**
			 * One adapter instance is the click listener for the delete icon of every row; the
			 * row's record travels in the icon's tag.
			 */
			private class LocusInfoAdapter extends SetBaseAdapter<LocusInfo> implements View.OnClickListener{

				/**
				 * Fixed when the dialog opens; the matching row gets a suffix marking it as
				 * current.
				 */
				private String mSelectId;
				
				public LocusInfoAdapter(String selectId){
					super();
					mSelectId = selectId;
				}
				
				@Override
				public android.view.View getView(int position, android.view.View convertView, android.view.ViewGroup parent) {
					// Rows are built once and reused. Later calls only rebind text, icon
					// visibility and tag.
					if(convertView == null){
						LinearLayout ll = new LinearLayout(parent.getContext());
						convertView = ll;
						ll.setGravity(Gravity.CENTER_VERTICAL);
						ll.setOrientation(LinearLayout.HORIZONTAL);
						ll.setBackgroundResource(R.drawable.selector_list_item_bg);
						
						TextView tv = new TextView(parent.getContext());
						tv.setId(R.id.tv);
						tv.setTextColor(Color.BLACK);
						tv.setMinimumHeight(WUtils.dipToPixel(40));
						tv.setGravity(Gravity.CENTER);
						tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
						ll.addView(tv, new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
						
						ImageView iv = new ImageView(mActivity);
						iv.setId(R.id.iv);
						iv.setImageResource(R.drawable.gen_icon_del);
						int pd = WUtils.dipToPixel(5);
						iv.setPadding(pd, pd, pd, pd);
						ll.addView(iv);
						iv.setOnClickListener(this);
					}
					
					TextView tv = (TextView) convertView.findViewById(R.id.tv);
					ImageView iv = (ImageView) convertView.findViewById(R.id.iv);
					
					LocusInfo info = (LocusInfo) getItem(position);
					StringBuffer sb = new StringBuffer(info.getShowName());
					// INVISIBLE rather than GONE keeps the label width the same on rows without a
					// delete icon.
					iv.setVisibility(info.canDelete() ? View.VISIBLE : View.INVISIBLE);
					if(TextUtils.equals(info.getId(), mSelectId)){
						sb.append("(");
						sb.append("当前");
						sb.append(")");
					}
					tv.setText(sb);
					iv.setTag(info);
					
					return convertView;
				}

				@Override
				public void onClick(View v) {
					int id = v.getId();
					if(id == R.id.iv){
						LocusInfo info = (LocusInfo) v.getTag();
						// Built-in entries are also guarded here, though their icon is hidden.
						if("-1".equals(info.getId()) || "0".equals(info.getId())){
							return;
						}
						// Deletes the record from XDB and from the adapter. A deleted current
						// selection leaves "model_select_locus" pointing at an id that no longer
						// exists.
						XDB.getInstance().delete(info.getId(), info.getClass(), false);
						removeItem(info);
					}
				}
			}
		}
	}
}
