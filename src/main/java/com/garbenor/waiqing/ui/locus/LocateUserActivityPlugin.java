/*
 * Adds a "locate this user" action to an XMapActivity and shows the result on its map. Clicking
 * the tab button shows a progress bar, disables the button, pushes a real-time locate request for
 * the user given by LocateUserInterface, and starts a LocateTask timeout. Results arrive either as
 * the request's JSON reply or as IM notices of type locatestart, locatefail or locatereply, and
 * each path checks that the uid still matches the interface's current user. A success replaces the
 * single marker, centres the camera and opens a detail view through LocusUIActivityPlugin; a
 * failure or timeout ends the task, restores the button and shows a dialog.
 */
package com.garbenor.waiqing.ui.locus;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.im.IMNotice;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XCameraUpdateFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMarker;
import com.garbenor.map.XMarkerOptions;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.locate.LocateReply;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.map.XMapActivity.OnMarkerClickPlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.LeftLineDrawableWrapper;
import com.garbenor.waiqing_core.R;

import org.json.JSONObject;

public class LocateUserActivityPlugin extends ActivityPlugin<XMapActivity> 
	implements ActivityEventHandler,MapUIActivityPlugin,OnMarkerClickPlugin,OnClickListener{
	
	/**
	 * Non-null only while a request is outstanding; the tab click checks it to block a second
	 * request, and IM notices are ignored while it is null.
	 */
	private LocateTask mLocateTask;
	/**
	 * Created lazily by the first setLocatingUI call and afterwards only toggled between visible
	 * and gone.
	 */
	private View mLocatingView;
	
	/**
	 * The one marker for the located user, replaced on each success; its object is the LocateReply
	 * it was built from, which the click and select code read back.
	 */
	private XMarker mTaLocationMarker;
	
	/**
	 * Read at every check rather than cached, so if the target user changes mid-request, replies
	 * and timeouts for the old id are dropped.
	 */
	private LocateUserInterface mInterface;
	
	public LocateUserActivityPlugin(LocateUserInterface locateUserInterface){
		mInterface = locateUserInterface;
	}
	
	@Override
	protected void onAttachActivity(XMapActivity activity) {
		super.onAttachActivity(activity);
		
		// Registers the runner under the event's own code with "uid" as its id HTTP key; the id
		// pushed by startLocate is the request's parameter.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.LocusRealTimeLocate, 
				new SimpleIdRunner(URLUtils.LocusRealTimeLocate).setIdHttpKey("uid"));
		
		TabButtonAdapter adapter = activity.getTabButtonAdapter();
		if(adapter != null){
			adapter.addItem(new TabButtonInfo(WUtils.getString(R.string.locus_ta_location),
					R.drawable.tab_btn_target)
				.setClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicks are ignored while a request is pending.
						if(mLocateTask == null){
							setLocatingUI();
							startLocate();
						}
					}
				}));
		}
		
		// The IM notice and locate events are the ones onHandleEventEnd acts on.
		activity.registerActivityEventHandlerEx(WQEventCode.IM_MessageNotice, this);
		activity.registerActivityEventHandlerEx(URLUtils.LocusTrack, this);
		activity.registerActivityEventHandlerEx(URLUtils.LocusRealTimeLocate, this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removes the pending timeout callback so it cannot fire after the activity is destroyed.
		clearLocateTask();
	}

	private void startLocate(){
		// The user id is the event parameter that onHandleEventEnd reads back with findParam to
		// match the reply; creating the LocateTask starts the 30 second timeout.
		mActivity.pushEventNoProgress(URLUtils.LocusRealTimeLocate, mInterface.getUserId_2());
		mLocateTask = new LocateTask(mInterface.getUserId_2(), mInterface.getUserName());
	}
	
	@Override
	public boolean onMarkerClicked(XMarker marker) {
		Object obj = marker.getObject();
		// Only the marker whose object is a LocateReply, the one set by setTaLocationMarker, is
		// selected; returning false reports the click as not consumed.
		if(obj != null && obj instanceof LocateReply){
			selectTaLocationMarker();
		}
		return false;
	}
	
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isEventCode(URLUtils.LocusRealTimeLocate)){
			if(event.isSuccess()){
				// The uid pushed by startLocate; replies for a user other than the current target
				// are dropped.
				String uid = event.findParam(String.class);
				
				if(TextUtils.equals(mInterface.getUserId_2(), uid)){
					JSONObject json = event.findReturnParam(JSONObject.class);
					
					// A positive error_code ends the request only when error_text is non-empty;
					// for example, code 3 with an empty text leaves the task running until the
					// timeout reports it.
					int errorCode = WUtils.safeGetInt(json, "error_code");
					if(errorCode > 0){
						String errorText = WUtils.safeGetString(json, "error_text");
						if(!TextUtils.isEmpty(errorText)){
							clearLocateTask();
							setLocateEndUI();
							
							showGetTaLocationFailByLocateInfoDialog(errorText);
						}
					}else if(json.has("lat")){
						try {
							json.put("uid", uid);
							locateSuccess(new LocateReply(json));
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}else if(event.getEventCode() == WQEventCode.IM_MessageNotice){
			IMNotice notice = event.findParam(IMNotice.class);
			// The target has acknowledged the request; setHasStartLocate restarts the timeout at
			// 40 seconds and switches the timeout message.
			if("locatestart".equals(notice.mType)){
				if(mLocateTask != null){
					String uid = notice.mFromId;
					if(TextUtils.equals(mInterface.getUserId_2(), uid)){
						mLocateTask.setHasStartLocate();
						
						ToastManager.getInstance(mActivity).show(R.string.locus_ta_start_locating);
					}
				}
			}else if("locatefail".equals(notice.mType)){
				if(mLocateTask != null){
					String uid = notice.mFromId;
					if(TextUtils.equals(mInterface.getUserId_2(), uid)){
						clearLocateTask();
						setLocateEndUI();
						
						// The text depends on whether an earlier location is already on the map;
						// with no marker, subtype "1" picks the no-locate message and any other
						// subtype picks the target-failed one.
						if(mTaLocationMarker == null){
							if("1".equals(notice.mSubType)){
								showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_no_locate));
							}else{
								showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location_by_ta_fail));
							}
						}else{
							showGetTaLocationFailByLocateInfoDialog(
									WUtils.getString(R.string.locus_can_not_get_ta_location_newly, mInterface.getUserName()));
						}
					}
				}
			}else if("locatereply".equals(notice.mType)){
				if(mLocateTask != null){
					try{
						// The notice content is the reply JSON; if it fails to parse, the
						// exception is swallowed and the timeout reports instead.
						LocateReply reply = new LocateReply(new JSONObject(notice.mContent));
						if(TextUtils.equals(mInterface.getUserId_2(), reply.getId())){
							locateSuccess(reply);
						}
					}catch(Exception e){
					}
				}
			}
		}
	}
	
	protected void locateSuccess(LocateReply reply){
		// Clearing the task first removes the timeout so it cannot show a failure after this
		// success.
		clearLocateTask();
		setLocateEndUI();
		
		setTaLocationMarker(reply);
		selectTaLocationMarker();
	}
	
	protected void showGetTaLocationFailByLocateInfoDialog(String text){
		mActivity.showYesNoDialog(mActivity.getString(R.string.ok), null, 
				text, 0, mActivity.getString(R.string.locus_get_ta_location_fail), null);
	}
	
	/**
	 * Does nothing when no task is pending; setting the field to null lets the tab click start a
	 * new request.
	 */
	protected void clearLocateTask(){
		if(mLocateTask != null){
			mLocateTask.clear();
			mLocateTask = null;
		}
	}

	@Override
	public void clearSelectStatus() {
		if(mTaLocationMarker != null){
			LocateReply tr = (LocateReply) mTaLocationMarker.getObject();
			mTaLocationMarker.setIcon(XBitmapDescriptorFactory.fromView(buildDotMarkerView(tr)));
		}
	}
	
	public void setTaLocationMarker(LocateReply reply){
		if(mTaLocationMarker != null){
			mTaLocationMarker.remove();
		}
		
		// The camera keeps its current zoom and moves to the new point, and the accuracy circle
		// uses reply.acc as its radius.
		mTaLocationMarker = mActivity.getMap().addMarker
				(new XMarkerOptions().position(new XLatLng(reply.lat, reply.lng))
						.icon(XBitmapDescriptorFactory
								.fromView(buildDotMarkerView(reply))));
		mTaLocationMarker.setObject(reply);
		mActivity.getMap().moveCamera(XCameraUpdateFactory.newLatLngZoom(new XLatLng(reply.lat,reply.lng), mActivity.getMap().getCameraPosition().getZoom()));
		
		getLocusUIActivityPlugin().setDetailCircle(new XLatLng(reply.lat, reply.lng), reply.acc);
	}
	
	private View buildDotMarkerView(LocateReply reply){
		ImageView iv = new ImageView(mActivity);
		// Mock locations get a distinct icon.
		if(reply.isMock()){
			iv.setImageResource(R.drawable.track_map_his_false);
		}else{
			iv.setImageResource(R.drawable.track_map_dot);
		}
		return iv;
	}
	
	protected void selectTaLocationMarker(){
		if(mTaLocationMarker != null){
			
			final LocateReply lr = (LocateReply) mTaLocationMarker.getObject();
			
			// The selected icon stacks a pin image above the dot, using the mock variants of both
			// when the reply is mock.
			LinearLayout ll = new LinearLayout(mActivity);
			ll.setOrientation(LinearLayout.VERTICAL);
			ll.setGravity(Gravity.CENTER_HORIZONTAL);
			
			ImageView iv = new ImageView(mActivity);
			boolean isMock = lr.isMock();
			iv.setImageResource(isMock ? R.drawable.track_map_his_false 
					: R.drawable.track_map_his);
			ll.addView(iv);
			ImageView ivDot = new ImageView(mActivity);
			ivDot.setImageResource(isMock ? R.drawable.track_map_dot_false 
					: R.drawable.track_map_dot);
			ll.addView(ivDot);
			mTaLocationMarker.setIcon(XBitmapDescriptorFactory
					.fromView(ll));
			
			View view = SystemUtils.inflate(mActivity, R.layout.locus_line_detail);
			TextView tvTime = (TextView) view.findViewById(R.id.tvTime);
			TextView tvGo = (TextView) view.findViewById(R.id.tvGo);
			View ivArrow = view.findViewById(R.id.ivArrow);
			// The route button is hidden for mock locations; otherwise it plans a route from the
			// user's own location to the reply's point.
			if(lr.isMock()){
				tvGo.setVisibility(View.GONE);
			}else{
				tvGo.setVisibility(View.VISIBLE);
				WUtils.setViewBackground(tvGo,new LeftLineDrawableWrapper(new ColorDrawable(Color.TRANSPARENT)).setPadding(WUtils.dipToPixel(4)));
				tvGo.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						WUtils.requestRoutePlanning((BaseActivity)mActivity, 
								mActivity.getMyLocation(),
								new XLatLng(lr.lat, lr.lng), lr.location);
					}
				});
			}
			
			view.findViewById(R.id.ivDetailClose).setOnClickListener(this);
			tvTime.setText(getLocationDesc(lr.location, lr.acc));
			
			// A freshly built layout has a measured height of 0, so it is measured unconstrained
			// here to pass a real icon height to setDetailView.
			if(ll.getMeasuredHeight() == 0){
				ll.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			}
			
			getLocusUIActivityPlugin().setDetailView(view, new XLatLng(lr.lat, lr.lng),ll.getMeasuredHeight(),this);
			
			getLocusUIActivityPlugin().animateShowDetailView(ivArrow.getPaddingLeft());
			getLocusUIActivityPlugin().setDetailCircle(new XLatLng(lr.lat, lr.lng), lr.acc);
		}
	}
	
	private LocusUIActivityPlugin getLocusUIActivityPlugin(){
		return LocusUIActivityPlugin.get(mActivity);
	}
	
	protected SpannableStringBuilder getLocationDesc(String address,float acc){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// Builds the address followed by a gray range text; an empty address becomes the "unknown"
		// string. For acc 35.7, "35" is passed to the locus_range format, and acc 0 adds no range.
		if(TextUtils.isEmpty(address)){
			ssb.append(WUtils.getString(R.string.unknow));
		}else{
			ssb.append(XLocationManager.modificationLocationDescNearby(address));
		}
		if(acc != 0){
			int start = ssb.length();
			ssb.append(WUtils.getString(R.string.locus_range, String.valueOf((int)acc)));
			ssb.setSpan(new ForegroundColorSpan(mActivity.getResources().getColor(R.color.gray)), 
					start,ssb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return ssb;
	}

	@Override
	public void onClick(View v) {
		// The close button clears the detail view and reverts the marker to its dot icon.
		if(v.getId() == R.id.ivDetailClose){
			getLocusUIActivityPlugin().clearDetailView();
			if(mTaLocationMarker != null){
				LocateReply tr = (LocateReply) mTaLocationMarker.getObject();
				mTaLocationMarker.setIcon(XBitmapDescriptorFactory
						.fromView(buildDotMarkerView(tr)));
			}
		}
	}
	
	public void setLocatingUI(){
		if(mLocatingView == null){
			LinearLayout ll = new LinearLayout(mActivity);
			ll.setOrientation(LinearLayout.HORIZONTAL);
			ll.setBackgroundResource(R.drawable.track_btn_locating_bg);
			ll.setGravity(Gravity.CENTER);
			
			ProgressBar pb = new ProgressBar(mActivity);
			pb.setIndeterminate(true);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WUtils.dipToPixel(13), WUtils.dipToPixel(13));
			lp.rightMargin = WUtils.dipToPixel(2);
			ll.addView(pb,lp);
			
			TextView tv = new TextView(mActivity);
			tv.setGravity(Gravity.CENTER);
			tv.setText(R.string.locus_locating_bar);
			SystemUtils.setTextColorResId(tv, R.color.normal_black);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
			ll.addView(tv);
			
			// The bar sits 10dp above whatever bottom space is left below the map view.
			int bottomSpace = WUtils.getViewBottomSpace(mActivity, mActivity.getMapView());
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			flp.gravity = Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL;
			flp.bottomMargin = bottomSpace + WUtils.dipToPixel(10);
			mActivity.addContentView(ll,flp);
			mLocatingView = ll;
		}else{
			mLocatingView.setVisibility(View.VISIBLE);
		}
		
		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(adapter != null){
			// The tab button is found by its title string id; setLocateEndUI enables it again.
			adapter.setEnableItem(R.string.locus_ta_location, false);
		}
	}
	
	public void setLocateEndUI(){
		if(mLocatingView != null){
			mLocatingView.setVisibility(View.GONE);
		}
		
		TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
		if(adapter != null){
			adapter.setEnableItem(R.string.locus_ta_location, true);
		}
	}
	
	/**
	 * Reports a failure if no location arrives before the timeout.
	 */
	private class LocateTask implements Runnable{
		
		String mUserId;
		String mUserName;
		/**
		 * Set by a locatestart notice; it selects which timeout message run shows.
		 */
		boolean mHasStartLocate;
		
		public LocateTask(String userId,String name){
			mUserId = userId;
			mUserName = name;
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			// Without an acknowledgement, the timeout fires 30 seconds after the request.
			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 30 * 1000);
		}
		
		public void setHasStartLocate(){
			mHasStartLocate = true;
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
			// After an acknowledgement, the window restarts at 40 seconds from the time of the
			// notice.
			XApplication.getApplication().getMainThreadHandler().postDelayed(this, 40 * 1000);
		}
		
		public void clear(){
			XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
		}

		@Override
		public void run() {
			// The timeout always ends the request, but the failure is shown only if the target user
			// is still the one requested. The failure text depends on whether the target
			// acknowledged and whether a marker already exists.
			clearLocateTask();
			setLocateEndUI();
			if(mInterface.getUserId_2().equals(mUserId)){
				if(mTaLocationMarker == null){
					if(mHasStartLocate){
						showGetTaLocationFailByLocateInfoDialog(WUtils.getString(R.string.locus_can_not_get_ta_location, mUserName));
					}else{
						showGetTaLocationFailByLocateInfoDialog(
								WUtils.getString(R.string.locus_can_not_get_ta_location_by_ta_not_exist, mUserName));
					}
				}else{
					showGetTaLocationFailByLocateInfoDialog(
							WUtils.getString(R.string.locus_can_not_get_ta_location_newly, mInterface.getUserName()));
				}
			}
		}
	}
	
	public interface LocateUserInterface{
		
		/**
		 * The target user's id, compared with the uid of every reply and notice.
		 */
		String getUserId_2();
		
		String getUserName();
		
	}
}
