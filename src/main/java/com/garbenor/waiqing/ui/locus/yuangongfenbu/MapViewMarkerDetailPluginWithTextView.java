/*
 * Shows the detail popup for one located user: name, department and phone in the title, fix time,
 * address with accuracy, a status line, and call and track buttons. onMarkerClicked toggles it for
 * one-user markers, while MapViewMarkerDetailPluginWithListView calls onLocationUserInfoClicked
 * directly for a user picked from a cluster grid. Once it is shown, each
 * MapViewWithMarkerFencePlugin is asked for the user's fence, and hiding also hides every list
 * plugin so cluster icons return to their default user. The call and look buttons read the user
 * from view tags set when the popup is shown.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.activity.UserDirectlyLeaderActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.ui.locus.LocusBusinessNamePlugin;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.LocationUserInfo;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

public class MapViewMarkerDetailPluginWithTextView extends MapViewMarkerDetailPlugin{
	private TextView locationtime;
	private TextView currentposition;
	private TextView tvinfo1;
	private TextView tvinfo2;
	private TextView call;
	private TextView look;
	private LinearLayout tvinfo;
	/**
	 * The inflated params of tvinfo1, kept so status "1" can restore them after status "2" swaps
	 * in full-width params.
	 */
	private ViewGroup.LayoutParams tvinfo1Params;

	@Override
	protected void onAttachActivity(XMapActivity act) {
		super.onAttachActivity(act);
	}
	
	protected void onAddSubViewInLinearLayout(LinearLayout linear){
		super.onAddSubViewInLinearLayout(linear);
		
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		
		lllp.topMargin = SystemUtils.dipToPixel(mActivity, 11);
		View v = LayoutInflater.from(mActivity).inflate(R.layout.locus_realtimereview_ampview_lookinfo, null);
		
		locationtime = (TextView) v.findViewById(R.id.locationtime);
		currentposition = (TextView) v.findViewById(R.id.currentposition);
		tvinfo = (LinearLayout) v.findViewById(R.id.tvinfo);
		tvinfo1 = (TextView) v.findViewById(R.id.tvinfo1);
		tvinfo1Params = tvinfo1.getLayoutParams();
		tvinfo2 = (TextView) v.findViewById(R.id.tvinfo2);
		call = (TextView) v.findViewById(R.id.call);
		look = (TextView) v.findViewById(R.id.look);
		// Both buttons go to onClick below, which tells them apart by identity.
		call.setOnClickListener(MapViewMarkerDetailPluginWithTextView.this);
		look.setOnClickListener(MapViewMarkerDetailPluginWithTextView.this);
		
		linear.addView(v,lllp);
		
	}

	@Override
	public void hideMarkerDetailPlugin() {
		super.hideMarkerDetailPlugin();
		
		// Also closes any cluster grid, whose hide restores a cluster icon changed by a grid pick.
		for(MapViewMarkerDetailPluginWithListView hp : mActivity.getPlugins(MapViewMarkerDetailPluginWithListView.class)){
			hp.hideMarkerDetailPlugin();
		}
	}

	@Override
	public boolean onMarkerClicked(final XMarker marker) {
		@SuppressWarnings("unchecked")
		final MarkerCluster<LookSubordinatePlugin.SubordinateLocation> markerCluster = (MarkerCluster<LookSubordinatePlugin.SubordinateLocation>) marker.getObject();
		if(markerCluster == null ){
			return false;
		}
		{
			// One-user markers toggle: a click while hidden opens the detail and returns true, and
			// a click while shown hides it and returns false, as do clusters of several users,
			// which the list plugin handles.
			if(markerCluster.includeUsers.size() == 1){//user marker
				if(bg.getVisibility() != View.VISIBLE){
					onLocationUserInfoClicked(marker, markerCluster.showUser,markerCluster.showUserPointLatLng);
					return true;
				}
				
				hideMarkerDetailPlugin();
			}
		}
		return false;
	}
	
	public void onLocationUserInfoClicked(final XMarker marker,final SubordinateLocation location,final XLatLng position){
			// Kept invisible while the texts are filled; the delayed task below shows and places
			// it.
			bg.setVisibility(View.INVISIBLE);

			// Department and phone are added only when non-empty, giving name, then "-" and the
			// department, then the phone in brackets.
			title.setText(location.subordinate.getName() +
					(TextUtils.isEmpty(location.subordinate.statu.dept_name) ? "" : "-" + location.subordinate.statu.dept_name) + 
					(TextUtils.isEmpty(location.subordinate.phone) ? "" : "(" + location.subordinate.phone + ")"));
			DateFormat sdf = DateFormatUtils.getDateFormat(mActivity.getString(R.string.locus_realtimereview_yearmonthday));
			// The time is multiplied by 1000L, treating it as seconds and giving the milliseconds
			// Date takes, computed as a long.
			locationtime.setText(sdf.format(new Date(location.subordinate.statu.time*1000L)));
			
			// Accuracy is cast to int, so 35.7 becomes 35, and anything under 1 adds no range
			// text.
			currentposition.setText((location.lr.location == null ? "" : location.lr.location) + this.getRange((int)location.lr.acc));
			
			// Status "1" shows the business line in light green, and status "2" shows statu.text
			// in red across the full width; any other status leaves these views as they were.
			if(location.subordinate.statu.status.equals("1")){
				this.tvinfo1.setTextColor(Color.rgb(139, 216, 141));//淡绿色
				this.tvinfo2.setTextColor(Color.rgb(139, 216, 141));//淡绿色
				// Restores the original params that an earlier status "2" user may have replaced.
				this.tvinfo1.setLayoutParams(tvinfo1Params);
				
				String type = location.subordinate.statu.biz_type;
				// A business type that is empty or "1" hides the business line.
				if(!TextUtils.isEmpty(type) && !"1".equals(type)){
					tvinfo.setVisibility(View.VISIBLE);
					tvinfo2.setVisibility(View.VISIBLE);
					
					String name = null;
					// Only the first plugin registered for the type is asked for a name; when it
					// gives none, or no plugin exists, the function name for the type is used, and
					// if that is empty too both texts are cleared.
					Iterator<LocusBusinessNamePlugin> itr = FunctionManager.getFunIdPlugins(
							type, LocusBusinessNamePlugin.class).iterator();
					if(itr.hasNext()){
						LocusBusinessNamePlugin plugin = itr.next();
						name = plugin.getBusinessName(type);
					}
					if(TextUtils.isEmpty(name)){
						name = FunUtils.getFunName(type);
					}
					
					if(TextUtils.isEmpty(name)){
						tvinfo1.setText(null);
						tvinfo2.setText(null);
					}else{
						tvinfo1.setText(name + ":");
						tvinfo2.setText(location.subordinate.statu.cli_name);
					}
				}else{
					tvinfo.setVisibility(View.GONE);
				}
				
			}else if(location.subordinate.statu.status.equals("2")){
				tvinfo.setVisibility(View.VISIBLE);
				this.tvinfo1.setTextColor(mActivity.getResources().getColor(R.color.red));
				LinearLayout.LayoutParams layoutp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutp.leftMargin = SystemUtils.dipToPixel(mActivity, 17);
				layoutp.rightMargin = layoutp.leftMargin;
				this.tvinfo2.setVisibility(View.GONE);
				this.tvinfo1.setLayoutParams(layoutp);
				this.tvinfo1.setText(location.subordinate.statu.text);
			}
			
			// After 100ms the popup is shown and placed at the given position offset by the first
			// marker icon's size, the buttons are tagged with this user, and the fence plugins are
			// told.
			bg.postDelayed(new Runnable() {
				@Override
				public void run() {
					bg.setVisibility(View.VISIBLE);
					List<XBitmapDescriptor> markerBitmaps = marker.getIcons();
					
					Point displayPoint = new Point(0,0);
					if(markerBitmaps.size() > 0){
						 displayPoint = new Point(markerBitmaps.get(0).getWidth(),markerBitmaps.get(0).getHeight());
					}
					setPosition(position, displayPoint);
					call.setTag(location.subordinate);
					look.setTag(location.subordinate);
					onSubMarkerClicked(location);
				}
			}, 100);
	}
	
	/**
	 * Asks every fence plugin to show this user's fence.
	 */
	private void onSubMarkerClicked(SubordinateLocation sl){
		for(MapViewWithMarkerFencePlugin plugin : (mActivity.getPlugins(MapViewWithMarkerFencePlugin.class))){
			plugin.showUserFence(sl);
		}
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// The call button builds a menu: the phone option always comes first, chat is added when
		// IM chat is on and the status is not "2", and contacting the direct leader when that list
		// is enabled; without a phone number nothing happens.
		if(call == v){
			LocationUserInfo user = (LocationUserInfo) v.getTag();
			String id = user.getId();
			String name = user.name;
			String phone = user.phone;
			
			Activity a = mActivity;
			
			if(TextUtils.isEmpty(phone)){
				return ;
			}
			List<Menu> listMenu = new ArrayList<Menu>();
			listMenu.add(new Menu(1, a.getString(R.string.common_phone_cellphone, phone)));
			if(!user.statu.status.equals("2") && GlobalSetting.UseIM_Chat){
				listMenu.add(new Menu(3, a.getString(R.string.internal_communication)));
			}
			if(GlobalSetting.HasDirectLeaderList){
				listMenu.add(new Menu(2, WUtils.getString(R.string.contact) + WUtils.getString(R.string.user_directly_leader_title)));
			}

			final String phone2 = phone;
			final Activity activity = a;
			final String uid = id;
			final String uname = name;
			OnMenuClickListener listener = new OnMenuClickListener() {
				@Override
				public void onMenuClicked(Dialog dialog, Menu menu) {
					// Menu ids: 1 calls the number, 2 opens the direct leader list, and 3 opens a
					// chat with the user's id and name.
					if(menu.getId() == 1){
						SystemUtils.callPhone(activity, phone2);
					}else if(menu.getId() == 2){
						UserDirectlyLeaderActivity.launch(activity, uid);
					}else if(menu.getId() == 3){
						ActivityType.launchChatActivity(activity, 1, uid, uname);
					}
				}
			};
			// With more than one option the user picks from a menu; with only the phone option the
			// listener runs at once, so the call starts with no menu.
			if(listMenu.size() > 1){
				MenuFactory.Builder b = new MenuFactory.Builder(a);
				for(Menu menu : listMenu){
					b.addMenu(menu);
				}
				b.setOnMenuClickListener(listener)
				.build();
			}else if(listMenu.size() > 0){
				listener.onMenuClicked(new Dialog(a), listMenu.get(0));
			}
		}else if(look == v){
			// Opens the locus screen for this user's id and name.
			LocationUserInfo info = (LocationUserInfo) v.getTag();
			SystemUtils.launchIDAndNameActivity(mActivity, LocusActivity.class,
					info.getId(), info.getName());
		}
	}

	/**
	 * Returns empty for a radius of 0 or below; otherwise fills the range string with the radius
	 * followed by the R.string.mi text.
	 */
	protected String getRange(int radius){
		if(radius <= 0){
			return "";
		}
		return WUtils.getString(R.string.locus_realtimereview_range, radius + WUtils.getString(R.string.mi));
	}


	@Override
	public void startLoadingProgressAnimate() {
		super.startLoadingProgressAnimate();
		// Also starts the loading animation on each fence plugin.
		for(MapViewWithMarkerFencePlugin fp : mActivity.getPlugins(MapViewWithMarkerFencePlugin.class)){
			fp.startLoadingProgressAnimate();
		}
	}
}
