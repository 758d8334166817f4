package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.locate.LocateReply;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.model.BaseUser;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * Locates the subordinates of one page (type "1" on duty, "2" online) once the map has loaded and on
 * every startLook: it sends the locate request (WQEventCode.HTTP_SendLocateRequst, filtered by the
 * SearchSubordinateHttpParamsListener plugins), then asks for the results
 * (WQEventCode.HTTP_GetLocateResult) every few seconds until every user has answered, the time is
 * up or the user stops it. Each user found goes to the LookSubordinateLocationListener plugins; the
 * ones that never answer go with their last known location when the look ends.
 */
public class LookSubordinatePlugin extends ActivityPlugin<BaseActivity> implements BaseActivity.ActivityEventHandler,
		XMapActivity.OnMapLoadedPlugin{

	public interface LookSubordinateLocationListener{
		public void locatedSubordinate(SubordinateLocation subordinateLocation);
	}

	public interface SearchSubordinateHttpParamsListener{
		public void addHttpParams(RequestParams requestParams);
	}

	public interface LookSubordinateViewAnimateListener{
		public void startLoadingProgressAnimate();
		public void stopLoadingProgressAnimate();
	}

	public interface LookSubordinateProgressChangeListener{
		/** 0 to 100 */
		public void progressChange(int progress);
	}

	/**
	 * A user's state: status "1" on duty / online, "2" off duty / offline, "3" no task, "-1"
	 * exception; type "1" has a last location; and the last location itself. time is in seconds.
	 */
	public static class Status implements Serializable{

		private static final long serialVersionUID = 1L;

		public String uid;
		public String status;
		public String type;
		public String text;
		public String dept_name;
		public String duty_name;
		public String biz_type;
		public String cli_name;
		/** second */
		public int offduty_time;
		/** second */
		public long time;
		public double lat;
		public double lng;
		public float acc;
		public String location;
		public int location_type;

		public boolean showTimeAgo(){
			return time > 0;
		}

		/**
		 * Seconds since the last location.
		 */
		public int getTimeAgo(){
			long ago = XApplication.getFixSystemTime() / 1000 - time;
			return ago > 0 ? (int)ago : 0;
		}
	}

	public static class LocationUserInfo extends BaseUser{

		private static final long serialVersionUID = 1L;

		public String phone;
		public Status statu = new Status();

		public LocationUserInfo(String id) {
			super(id);
		}

		public String getPicUrl(){
			return avatar;
		}
	}

	/**
	 * A user with the location found for him; lr is null when he has none.
	 */
	public static class SubordinateLocation implements LocationInterface{

		private static final long serialVersionUID = 1L;

		public LocationUserInfo subordinate;
		public LocateReply lr;

		public SubordinateLocation(LocationUserInfo subordinate, LocateReply lr) {
			this.subordinate = subordinate;
			this.lr = lr;
		}

		@Override
		public double getLat() {
			return lr == null ? 0 : lr.lat;
		}

		@Override
		public double getLng() {
			return lr == null ? 0 : lr.lng;
		}

		@Override
		public String getLocation() {
			return lr == null ? null : lr.location;
		}
	}

	private static final long RESULT_INTERVAL = 3000;
	private static final long LOOK_TIMEOUT = 60000;

	private String mType;
	/** the users asked for and not answered yet, by id */
	private LinkedHashMap<String, LocationUserInfo> mWaitUsers = new LinkedHashMap<String, LocationUserInfo>();
	private int mTotal;
	private boolean mLooking;
	private long mLookStartTime;
	/** a result request has been sent and not answered yet */
	private boolean mResultPending;
	/** result answers still to come that belong to an earlier look */
	private int mStaleResults;

	private Handler mHandler = new Handler(Looper.getMainLooper());

	private Runnable mGetResultRunnable = new Runnable() {
		@Override
		public void run() {
			requestResult();
		}
	};

	public LookSubordinatePlugin setTypeHttpParam(String type){
		mType = type;
		return this;
	}

	@Override
	protected void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		activity.registerActivityEventHandler(WQEventCode.HTTP_SendLocateRequst, this);
		activity.registerActivityEventHandler(WQEventCode.HTTP_GetLocateResult, this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		mLooking = false;
		mHandler.removeCallbacks(mGetResultRunnable);
	}

	@Override
	public void onMapLoaded() {
		startLook();
	}

	public void startLook(){
		mHandler.removeCallbacks(mGetResultRunnable);
		if(mResultPending){
			mResultPending = false;
			mStaleResults++;
		}
		mWaitUsers.clear();
		mTotal = 0;
		mLooking = true;
		mLookStartTime = System.currentTimeMillis();
		for(LookSubordinateViewAnimateListener l : mActivity.getPlugins(LookSubordinateViewAnimateListener.class)){
			l.startLoadingProgressAnimate();
		}
		notifyProgress(0);
		mActivity.pushEventNoProgress(WQEventCode.HTTP_SendLocateRequst, buildParams());
	}

	/**
	 * Ends the look: the users that have not answered are shown with their last location.
	 */
	public void onStopLookSubordinate(){
		if(!mLooking){
			return;
		}
		mLooking = false;
		mHandler.removeCallbacks(mGetResultRunnable);
		for(LocationUserInfo user : new ArrayList<LocationUserInfo>(mWaitUsers.values())){
			notifyLocated(user);
		}
		mWaitUsers.clear();
		notifyProgress(100);
		for(LookSubordinateViewAnimateListener l : mActivity.getPlugins(LookSubordinateViewAnimateListener.class)){
			l.stopLoadingProgressAnimate();
		}
	}

	private RequestParams buildParams(){
		RequestParams params = new RequestParams();
		if(!TextUtils.isEmpty(mType)){
			params.put("type", mType);
		}
		for(SearchSubordinateHttpParamsListener l : mActivity.getPlugins(SearchSubordinateHttpParamsListener.class)){
			l.addHttpParams(params);
		}
		return params;
	}

	private void requestResult(){
		if(!mLooking){
			return;
		}
		if(mWaitUsers.isEmpty() || System.currentTimeMillis() - mLookStartTime > LOOK_TIMEOUT){
			onStopLookSubordinate();
			return;
		}
		RequestParams params = buildParams();
		StringBuilder ids = new StringBuilder();
		for(String id : mWaitUsers.keySet()){
			if(ids.length() > 0){
				ids.append(",");
			}
			ids.append(id);
		}
		params.put("uid_str", ids.toString());
		mResultPending = true;
		mActivity.pushEventNoProgress(WQEventCode.HTTP_GetLocateResult, params);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isEventCode(WQEventCode.HTTP_GetLocateResult)){
			if(mStaleResults > 0){
				mStaleResults--;
				return;
			}
			mResultPending = false;
		}
		if(!mLooking){
			return;
		}
		if(event.isEventCode(WQEventCode.HTTP_SendLocateRequst)){
			if(!event.isSuccess()){
				onStopLookSubordinate();
				return;
			}
			HashMap<String, List<LocationUserInfo>> map = event.findReturnParam(HashMap.class);
			List<LocationUserInfo> list = map.get("list");
			List<LocationUserInfo> errList = map.get("err_list");
			if(list != null){
				for(LocationUserInfo user : list){
					mWaitUsers.put(user.getId(), user);
				}
			}
			mTotal = mWaitUsers.size() + (errList == null ? 0 : errList.size());
			// Users that can't be located now are shown at once with their last location.
			if(errList != null){
				for(LocationUserInfo user : errList){
					notifyLocated(user);
				}
			}
			notifyProgressByCount();
			mHandler.postDelayed(mGetResultRunnable, RESULT_INTERVAL);
		}else if(event.isEventCode(WQEventCode.HTTP_GetLocateResult)){
			if(event.isSuccess()){
				List<Status> list = event.findReturnParam(List.class);
				for(Status status : list){
					LocationUserInfo user = mWaitUsers.remove(status.uid);
					if(user != null){
						user.statu = status;
						notifyLocated(user);
					}
				}
				notifyProgressByCount();
			}
			if(mWaitUsers.isEmpty()){
				onStopLookSubordinate();
			}else{
				mHandler.postDelayed(mGetResultRunnable, RESULT_INTERVAL);
			}
		}
	}

	private void notifyLocated(LocationUserInfo user){
		if(user.statu == null){
			user.statu = new Status();
		}
		Status s = user.statu;
		LocateReply lr = null;
		if(s.lat != 0 || s.lng != 0){
			lr = new LocateReply(user.getId(), s.lat, s.lng, s.location, s.location_type, s.acc);
		}
		SubordinateLocation sl = new SubordinateLocation(user, lr);
		for(LookSubordinateLocationListener l : mActivity.getPlugins(LookSubordinateLocationListener.class)){
			l.locatedSubordinate(sl);
		}
	}

	private void notifyProgressByCount(){
		if(mTotal > 0){
			notifyProgress((mTotal - mWaitUsers.size()) * 100 / mTotal);
		}
	}

	private void notifyProgress(int progress){
		for(LookSubordinateProgressChangeListener l : mActivity.getPlugins(LookSubordinateProgressChangeListener.class)){
			l.progressChange(progress);
		}
	}
}
