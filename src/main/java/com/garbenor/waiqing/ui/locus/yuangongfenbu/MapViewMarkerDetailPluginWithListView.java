/*
 * Shows a popup grid listing every user grouped in a clicked cluster marker, and lets one of them
 * be picked to take over the cluster's icon. onAttachActivity works out how many columns fit and
 * how tall one row is, and onAddSubViewInLinearLayout adds the ListView that the grid adapter
 * fills. onMarkerClicked opens the grid for clusters of more than one user and stores the cluster
 * as the list's tag, which onGridItemClicked and hideMarkerDetailPlugin later read back. A grid
 * pick redraws the marker through the supplied MapViewMarkerCreater and hands the user to the
 * MapViewMarkerDetailPluginWithTextView plugins for the single-user detail.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.map.XBitmapDescriptor;
import com.garbenor.map.XBitmapDescriptorFactory;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XMarker;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.LocationInterface;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.map.XMapActivity;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.LookSubordinatePlugin.SubordinateLocation;
import com.garbenor.waiqing.ui.locus.yuangongfenbu.MarkerClusterManager.MarkerCluster;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class MapViewMarkerDetailPluginWithListView extends MapViewMarkerDetailPlugin implements GridAdapterWrapper.OnGridItemClickListener{
	@Override
	protected void onAttachActivity(XMapActivity act) {
		super.onAttachActivity(act);
		// Columns fit into the screen width after an 85dp allowance, one per 61dp; integer
		// division floors, so a 1080px screen at density 3 gives (1080-255)/183 = 4.
		columnNum = (WQApplication.getScreenWidth() - SystemUtils.dipToPixel(mActivity, 85))/ SystemUtils.dipToPixel(mActivity, 61) ;
		View view = LayoutInflater.from(act).inflate(R.layout.locus_realtimereview_ampview_userinfo, null);
		// Measured with no size limits so the row's natural height is known before any list
		// exists; that height plus 6dp becomes the row height used to size the list.
		view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		itemheight= view.getMeasuredHeight() + SystemUtils.dipToPixel(mActivity, 6);
	}
	protected void onAddSubViewInLinearLayout(LinearLayout linear){
		super.onAddSubViewInLinearLayout(linear);
		list = new ListView(mActivity);
		LinearLayout.LayoutParams lllp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
				ViewGroup.LayoutParams.WRAP_CONTENT);
		lllp.leftMargin = SystemUtils.dipToPixel(mActivity, 7);
		lllp.rightMargin = SystemUtils.dipToPixel(mActivity, 7);
		// Dividers, selector highlight and cache hint are all cleared so rows show no separators
		// or press colour; the list starts without an adapter, which onMarkerClicked attaches on
		// first use.
		list.setDividerHeight(0);
		list.setDivider(null);
		list.setSelector(new ColorDrawable(Color.argb(0, 0, 0, 0)));
		list.setCacheColorHint(Color.argb(0, 0, 0, 0));
		linear.addView(list,lllp);
	}
	public MapViewMarkerDetailPluginWithListView(MapViewMarkerCreater creater) {
		super();
		markerViewCreater = creater;
	}

	// restores the cluster marker icon to its default user when the detail is hidden
	@Override
	public void hideMarkerDetailPlugin() {
		super.hideMarkerDetailPlugin();
		// The tag is the cluster set by the last onMarkerClicked; showUserInMarker is non-null
		// only after a grid pick, so the icon is rebuilt only when a picked user replaced the
		// default one.
		if(list.getTag() != null){
			@SuppressWarnings("unchecked")
			MarkerCluster<LookSubordinatePlugin.SubordinateLocation> markerCluster = (MarkerCluster<SubordinateLocation>) list.getTag();
			if(markerCluster != null && markerCluster.marker != null && markerCluster.marker.isVisible()){
				if(markerCluster.showUserInMarker != null){
					markerCluster.showUserInMarker = null;
					
					if(markerCluster.showUser instanceof LookSubordinatePlugin.SubordinateLocation){
						String inmarkername = markerCluster.showUser.subordinate.getName();
						String inmarkerurl = markerCluster.showUser.subordinate.getPicUrl();
						markerCluster.marker.setIcon(XBitmapDescriptorFactory.fromView(markerViewCreater.createMarkerView(inmarkername, inmarkerurl,
								markerCluster.includeUsers.size(), markerCluster, markerCluster.showUser)));
				}
			}
				
			}
		}
		
	}

	/**
	 * Binds each entry to a row with the user's avatar and name, reusing recycled rows through the
	 * ViewHolder kept in the view's tag; items are cast to SubordinateLocation, so only those may
	 * be put in.
	 */
	private static class UserInfoAdapter extends SetBaseAdapter<LocationInterface>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_realtimereview_ampview_userinfo);
				vh = new ViewHolder(convertView);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			vh.update((LookSubordinatePlugin.SubordinateLocation)getItem(position));
			return convertView;
		}
		
		private static class ViewHolder extends SimpleViewHolder{

			TextView name;
			RoundAngleImageView head;
			
			public ViewHolder(View view) {
				super(view);
				
				name = (TextView) findView(R.id.name);
				head = (RoundAngleImageView) findView(R.id.head);
				
			}
			
			public void update(LookSubordinatePlugin.SubordinateLocation lr){
				XApplication.setBitmap(head,lr.subordinate.getPicUrl(), R.drawable.avatar_user);
				name.setText(lr.subordinate.getName());
			}
		}
		
	}
	
	/**
	 * Builds the marker icon views; set once in the constructor.
	 */
	private MapViewMarkerCreater markerViewCreater;
	
	ListView list;
	UserInfoAdapter adaper;
	private int columnNum;
	
	@Override
	public void onGridItemClicked(GridAdapterWrapper wrapper, View v,int position) {
		final LookSubordinatePlugin.SubordinateLocation sl = (LookSubordinatePlugin.SubordinateLocation)wrapper.getItem(position);
		
		@SuppressWarnings("unchecked")
		final MarkerClusterManager.MarkerCluster<LookSubordinatePlugin.SubordinateLocation> markerCluster = (MarkerCluster<SubordinateLocation>) list.getTag();
		// Calls the base hide directly rather than this class's override, so the icon is not reset
		// to the default user just before it is replaced with the picked one.
		super.hideMarkerDetailPlugin();
		// Recording the pick lets hideMarkerDetailPlugin later restore the cluster's default user.
		markerCluster.showUserInMarker = sl;
		if(markerCluster.marker != null){
			markerCluster.marker.setIcon(XBitmapDescriptorFactory.fromView(markerViewCreater.createMarkerView(sl.subordinate.getName(),sl.subordinate.getPicUrl(),
					markerCluster.includeUsers.size(),markerCluster,sl)));
			// Opens the single-user detail for the pick, anchored at the cluster's shown point
			// rather than at the user's own location.
			this.onSubMarkerClicked(markerCluster.marker,sl,markerCluster.showUserPointLatLng);
		}
	}
	
	/**
	 * Renders a cluster marker's icon view from the displayed user's name and picture URL, the
	 * cluster size, the cluster itself and the user to show.
	 */
	public interface MapViewMarkerCreater{
		public View createMarkerView(String name,String icon,int markerclusternum,
				MarkerCluster<LookSubordinatePlugin.SubordinateLocation> markerCluster,LookSubordinatePlugin.SubordinateLocation showuser);
	}
	private int itemheight;
	
	@Override
	public boolean onMarkerClicked(final XMarker marker) {
		@SuppressWarnings("unchecked")
		final MarkerCluster<LookSubordinatePlugin.SubordinateLocation> markerCluster = (MarkerCluster<LookSubordinatePlugin.SubordinateLocation>) marker.getObject();
		// Markers with no cluster object are left to other handlers.
		if(markerCluster == null) {
			return false;
		}
		
		// The grid opens only when the popup is hidden and the cluster has more than one user;
		// every other case returns false.
		if(bg.getVisibility() != View.VISIBLE){
			if(markerCluster.includeUsers.size() > 1){//team marker
				// Kept invisible while the content and height are set; the delayed task shows and
				// positions it.
				bg.setVisibility(View.INVISIBLE);
				if(adaper == null){
					adaper = new UserInfoAdapter();
					GridAdapterWrapper w = new GridAdapterWrapper(adaper, columnNum);
					w.setVerticalSpace(0);
					list.setAdapter(w);
					w.setOnGridItemClickListener(this);
				}
				
				String shwouser = WUtils.getString(R.string.locus_realtimereview_subordinate, markerCluster.includeUsers.size());
				title.setText(shwouser);
				
				int rowNum = 0;
				
				
				// Rows are the ceiling of users over columns, capped at three: 9 users in 4
				// columns gives 2 + 1 = 3, and 13 users gives 4, cut to 3, with the rest reached
				// by scrolling.
				rowNum = markerCluster.includeUsers.size() / columnNum + (markerCluster.includeUsers.size()%columnNum == 0 ? 0 : 1) ;
				
				if(rowNum > 3)//exceed 3 rows
					rowNum = 3;
				
				LinearLayout.LayoutParams layoutp = (LinearLayout.LayoutParams) list.getLayoutParams();
				list.setLayoutParams(layoutp);
				list.setTag(markerCluster);
				// The list's height is rows times the row height, e.g. 3 rows of 150px gives
				// 450px.
				layoutp.height = rowNum*itemheight;
				adaper.replaceAll(markerCluster.includeUsers);
				
				// After 100ms the popup is shown and placed at the cluster's shown point, offset
				// by the first icon's width and height, or by (0,0) when the marker has no icons.
				bg.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						bg.setVisibility(View.VISIBLE);
						List<XBitmapDescriptor> markerBitmaps = marker.getIcons();
						
						Point displayPoint = new Point(0,0);
						if(markerBitmaps.size() > 0){
							 displayPoint = new Point(markerBitmaps.get(0).getWidth(),markerBitmaps.get(0).getHeight());
						}
						setPosition(markerCluster.showUserPointLatLng, displayPoint);
					}
				},100);
				
				return true;
			}
		} 
		
		return false;
	}
	
	
	/**
	 * Forwards the pick to every registered text detail plugin.
	 */
	private void onSubMarkerClicked(XMarker marker,SubordinateLocation sl ,XLatLng latLng){
		for(MapViewMarkerDetailPluginWithTextView mdp : mActivity.getPlugins(MapViewMarkerDetailPluginWithTextView.class)){
			mdp.onLocationUserInfoClicked(marker, sl ,latLng);
		}
	}
}
