/*
 * Runs on a tabbed view-pager activity group and keeps the floating search-tip bar plus a filter
 * of selected users and departments. A selection comes back through onActivityResult under this
 * plugin's request code, is stored in selectusers, and reload then jumps to the first page and
 * reloads its RefreshLookSubordinatePlugin instances. Each tab registers a handler keyed by
 * activity id. onPageSelected picks that handler to lay out the tip and to handle tip clicks.
 * addHttpParams turns the selection into comma-separated id strings. onAttachActivity must run
 * first because it looks up the views the other methods use.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.nineoldandroids.view.ViewHelper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.TitleTabViewPagerActivityGroup;
import com.garbenor.waiqing.activity.XViewPagerActivityGroup;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class LocusTabFloatViewTipPlugin extends ActivityPlugin<TitleTabViewPagerActivityGroup> implements View.OnClickListener,
		BaseLocusTabActivity.BaseLocusTabPageListener {

	/**
	 * Request code that the caller starts the picker with (getRequestCode) and that
	 * onActivityResult matches.
	 */
	private final int selectSubordinateCode = 101010;
	
	private BaseSubordinateLocationDataManager manager;
	
	protected LinearLayout searchtip;
	protected TextView subtip1;
	protected TextView subtip2;
	protected View divider;
	/**
	 * Null means no filter. The clear action on subtip2 sets it back to null.
	 */
	protected ArrayList<BaseUser> selectusers;
	
	/**
	 * Set on each page selection. Until the first one it is null and no handler is found.
	 */
	private Integer currentActivityID;
	
	private HashMap<Integer,ChiledTabFloatViewTipHandler> chiledTabFloatViewTipHandler;
	
	/**
	 * Default query keys. setHttpParamsKey can replace them for endpoints that expect other names.
	 */
	private String HttpParamsUidKey = "uid_str";
	private String HttpParamsDepartmentKey = "dept_str";
	
	public LocusTabFloatViewTipPlugin(BaseSubordinateLocationDataManager manager){
		this.manager = manager;
		chiledTabFloatViewTipHandler = new HashMap<Integer,LocusTabFloatViewTipPlugin.ChiledTabFloatViewTipHandler>();
	}
	
	public void registerChiledTabFloatViewTipHandler(int activityID,ChiledTabFloatViewTipHandler handler){
		chiledTabFloatViewTipHandler.put(activityID, handler);
		// Gives the handler a back-reference so it can clear the selection and call reload.
		handler.setLocusTabFloatViewTipPlugin(this);
	}
	
	public LocusTabFloatViewTipPlugin setHttpParamsKey(String uid,String dept){
		this.HttpParamsUidKey = uid;
		this.HttpParamsDepartmentKey = dept;
		return this;
	}
	@Override
	public void onAttachActivity(TitleTabViewPagerActivityGroup activity) {
		super.onAttachActivity(activity);
		mActivity = activity;
		searchtip = (LinearLayout) mActivity.findViewById(R.id.searchtip);
		ViewHelper.setAlpha(searchtip, 0.92f);
		subtip1 = (TextView)mActivity.findViewById(R.id.subtip1);
		divider = mActivity.findViewById(R.id.divider);
		subtip2 = (TextView)mActivity.findViewById(R.id.subtip2);
		subtip1.setOnClickListener(this);
		subtip2.setOnClickListener(this);
		// The bar starts hidden; tab handlers decide when to show it.
		searchtip.setVisibility(View.GONE);
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == selectSubordinateCode && resultCode == Activity.RESULT_OK){
			DataContext context = (DataContext) data.getSerializableExtra("result"); 
			// Copies the picked items into a new list owned by this plugin.
			selectusers = new ArrayList<BaseUser>(context.getItems(BaseUser.class));
			try {
				reload();
			} catch (Exception e) {
				e.printStackTrace();
			} 
		}
	}
	
	protected void reload() throws Exception{   
		// switch back to the first page, then reload its plugins
		Field field = XViewPagerActivityGroup.class.getDeclaredField("mViewPager");
	    field.setAccessible(true);
	    ViewPager mViewPager = (ViewPager)field.get(mActivity);
	    mViewPager.setCurrentItem(0);
	    Method getActivityMethod = XViewPagerActivityGroup.class.getDeclaredMethod("getActivity", new Class[]{int.class});
	    getActivityMethod.setAccessible(true);
	    BaseActivity activity = (BaseActivity) getActivityMethod.invoke(mActivity, 0);
		// Only plugins on page 0 are reloaded, since the pager was just moved there.
		Collection<RefreshLookSubordinatePlugin> plugins = activity.getPlugins(RefreshLookSubordinatePlugin.class);
		for(RefreshLookSubordinatePlugin plugin : plugins){
			plugin.reload();
		}
	}

	@Override
	public void onClick(View v) {
		ChiledTabFloatViewTipHandler temp = getCurrentActivityFloatViewTipHandler();
		if(temp != null){
			temp.handleViewClick(mActivity, v);
		}
	}
	
	public boolean hasselectedusers(){
		// Still true for an empty list, because only null counts as no selection.
		return selectusers != null;
	}	

	public static abstract class ChiledTabFloatViewTipHandler {
		
		protected LocusTabFloatViewTipPlugin locusTabFloatViewTip;
		
		protected void setLocusTabFloatViewTipPlugin(LocusTabFloatViewTipPlugin locusTabFloatViewTip){
			this.locusTabFloatViewTip = locusTabFloatViewTip;
		}
		
		public abstract void handleFloatTipWhenPageSelected(Integer activityID,
				boolean hasselectedusers, LinearLayout searchtip,
				TextView subtip1, View divider, TextView subtip2);

		protected void handleViewClick(Activity activity, View view) {
			// Only subtip2 has a default action: it drops the filter and reloads. Subclasses may
			// override to handle subtip1.
			if(view.getId() == R.id.subtip2){
				locusTabFloatViewTip.selectusers = null;
				try {
					locusTabFloatViewTip.reload();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	@Override
	public void onPageSelected(Integer activityID, int position) {
		currentActivityID = activityID;
		ChiledTabFloatViewTipHandler temp = getCurrentActivityFloatViewTipHandler();
		if(temp != null){
			temp.handleFloatTipWhenPageSelected(activityID, hasselectedusers(),
					searchtip, subtip1,divider,subtip2);
		}				
	}
	
	protected ChiledTabFloatViewTipHandler getCurrentActivityFloatViewTipHandler(){
		return chiledTabFloatViewTipHandler.get(currentActivityID);
	}


	@Override
	public void onPageDataChanged(Integer activityID, int position) {
		
	}

	public int getNumberOfActivity(int activityID) {
		// Returns 0 without a manager. Otherwise it is the size of the location list for that tab.
		return manager != null ? manager.getSubordinateLocation(activityID).size() : 0;
	}

	public List<LookSubordinatePlugin.SubordinateLocation> getDataOfActivity(int activityID) {
		
		return manager != null ? manager.getSubordinateLocation(activityID) : null;
	}

	public void checkNeedHide() {
		searchtip.setVisibility(View.GONE);
		
	}

	public void addHttpParams(RequestParams params) {
		// Example: department 5 and users 7 and 9 give uid_str "7,9" and dept_str "5". Both keys
		// are always put, so a selection with no departments sends an empty dept string. A null or
		// empty selection adds nothing.
		if(selectusers != null && selectusers.size() > 0){
			StringBuffer deptstring = new StringBuffer();
			StringBuffer uidstring = new StringBuffer();
			for(BaseUser temp : selectusers){
				if(temp.isDept()){
					if(deptstring.length() > 0){
						deptstring.append(",");
					}
					deptstring.append(temp.getId());
				}else{
					if(uidstring.length() > 0){
						uidstring.append(",");
					}
					uidstring.append(temp.getId());
				}
			}
			params.put(HttpParamsUidKey, uidstring.toString());
			params.put(HttpParamsDepartmentKey, deptstring.toString());
		}
		
	}

	public ArrayList<BaseUser> getSelectusers() {
		return selectusers;
	}
	
	public int topMargin(){
		if(searchtip != null && searchtip.getVisibility() == View.VISIBLE){
			// Height is 0 before the first layout pass, so the bar is measured with unconstrained
			// specs to get its natural height.
			if(searchtip.getHeight() == 0){
				searchtip.measure(View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
								View.MeasureSpec.UNSPECIFIED));
				return searchtip.getMeasuredHeight();
			}else{
				return searchtip.getHeight();
			}
			
		}
		// A hidden or unattached bar takes no space, so content needs no top offset.
		return 0;
	}

	public int getRequestCode() {
		return selectSubordinateCode;
	}
	 
}
