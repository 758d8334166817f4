/*
 * Lists off-work subordinates inside a BaseLocusTabActivity tab with pull-to-refresh disabled and
 * no title bar. Data is not loaded here: stopLoadingProgressAnimate pulls this tab's list from the
 * parent activity by class name and replaces the adapter's contents, and
 * startLoadingProgressAnimate clears them. A row tap opens the subordinate's track; the phone icon
 * opens a contact dialog. The adapter comes from onCreateAdapter and the listener and tags set
 * while binding feed back into onClick.
 */
package com.garbenor.waiqing.ui.locus.yuangongfenbu;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.locus.LocusActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class OffWorkActivity extends PullToRefreshActivity 
implements LookSubordinatePlugin.LookSubordinateViewAnimateListener,View.OnClickListener{
	
	/**
	 * Rows cache a ViewHolder in the root view's tag; the click listener is copied into the holder
	 * on every bind, so rows reused after a listener change still use the current one.
	 */
	private static class OffWorkAdapter extends SetBaseAdapter<LookSubordinatePlugin.SubordinateLocation>{
		private View.OnClickListener listener;
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_realtimereview_adapter_offwork);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			holder.listener = listener;
			holder.update((LookSubordinatePlugin.SubordinateLocation) getItem(position));
			return convertView;
		}
		public static class ViewHolder extends SimpleViewHolder{
			private View.OnClickListener listener;
			/**
			 * Java runs these field initializers after super(root) returns, so findView can
			 * already search the root view passed to the constructor.
			 */
			RoundAngleImageView head = (RoundAngleImageView) findView(R.id.head);
			TextView name = (TextView) findView(R.id.name);
			TextView status = (TextView) findView(R.id.status);
			ImageView phoneicon = (ImageView) findView(R.id.icon);
			public ViewHolder(View root) {
				super(root);
			}
			public void update(LookSubordinatePlugin.SubordinateLocation l){
				XApplication.setBitmap(head, l.subordinate.getPicUrl(), R.drawable.avatar_user);
				// Builds the "dept-duty" suffix and skips any empty part. Department "A" with duty
				// "B" gives "A-B", one part alone gives no dash, and if both are empty the name
				// has no bracketed suffix.
				StringBuffer sb = new StringBuffer(TextUtils.isEmpty(l.subordinate.statu.dept_name)?"":l.subordinate.statu.dept_name);
				if (!TextUtils.isEmpty(l.subordinate.statu.duty_name)) {
					if(sb.length() > 0){
						sb.append("-");
					}
					sb.append(l.subordinate.statu.duty_name);
				}
				SpannableString text = new SpannableString(l.subordinate.getName()+(sb.length() > 0 ? " ("+sb.toString()+")" : ""));
				// Both spans start at the end of the name, so only the bracketed suffix is drawn
				// at 14dp in grey; with no suffix they cover zero characters.
				text.setSpan(new AbsoluteSizeSpan(14, true), l.subordinate.getName().length(), text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				text.setSpan(new ForegroundColorSpan(name.getResources().getColor(R.color.gray)), l.subordinate.getName().length(), 
						text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				name.setText(text);
				final int time = l.subordinate.statu.offduty_time;
				SpannableString ss = getOffWorkTime(time);
				status.setText(ss);
				phoneicon.setOnClickListener(listener);
				// The tag is the subordinate itself, which onClick expects as a LocationUserInfo,
				// and not the whole location record.
				phoneicon.setTag(l.subordinate);
				head.setOnClickListener(listener);
				head.setTag(l.subordinate);
			}
			/**
			 * Turns a duration in seconds into hour and minute text. Zero gives an empty duration,
			 * and any leftover minute part of 60 seconds or less is shown as 1 minute. For
			 * example, 5430 gives 1 hour plus 2030 seconds, which is 33 minutes, and 45 gives 1
			 * minute. Durations of 30 minutes or more are coloured red from a fixed offset to the
			 * end of the formatted string.
			 */
			protected SpannableString getOffWorkTime(int time){
				String hour = "";
				String minute = "";
				if(time == 0){
					hour = "";
				}else if(time < 3600){
					if(time > 60){
						minute = time/60 + WUtils.getString(R.string.fenzhong);
					}else{
						minute = "1"+WUtils.getString(R.string.fenzhong);
					}
				}else{
					hour = time/3600 + WUtils.getString(R.string.hour);
					int min = time%3600;
					if(min > 60){
						minute = min/60 + WUtils.getString(R.string.fenzhong);
					}else{
						minute = "1"+WUtils.getString(R.string.fenzhong);
					}
				}
				SpannableString ss = new SpannableString(WUtils.getString(R.string.locus_realtimereview_offworktime, hour+minute));
				if(time >= 30*60){
					ss.setSpan(new ForegroundColorSpan(status.getResources().getColor(R.color.red)), 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
				return ss;
			}
		}
	}
	private OffWorkAdapter adapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Refresh is turned off, and stopLoadingProgressAnimate is called straight away so the
		// list is filled from the parent tab as soon as the activity is created.
		disableRefresh();
		stopLoadingProgressAnimate();
		
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The header plugin gets this activity as its margin listener, and
		// stopLoadingProgressAnimate passes its calls on to the plugin.
		registerPlugin(new AutoChangeListViewHeaderViewPlugin().setMarginListener(this));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.pulltorefresh;
		mBaseAttribute.mHasTitle = false;
	}
	/**
	 * Keeps a reference to the adapter, because both loading callbacks below operate on it
	 * directly.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new OffWorkAdapter();
		adapter.listener = this;
		return adapter;
	}
	
	@Override
	public void startLoadingProgressAnimate() {
		adapter.clear();
	}
	
	/**
	 * Outside a BaseLocusTabActivity parent the adapter is left as it was and only the header
	 * plugins are notified. Inside one, the list stored under this class's name replaces the
	 * contents, and an empty result shows the no-result view with the off-work message.
	 */
	@Override
	public void stopLoadingProgressAnimate() {
		if(getParent() != null && getParent() instanceof BaseLocusTabActivity){
			BaseLocusTabActivity parent = (BaseLocusTabActivity) getParent();
			List<LookSubordinatePlugin.SubordinateLocation> temp = parent.getSubordinateLocation(getClass().getName());
			adapter.replaceAll(temp);
			if(adapter.getCount() <= 0){
				showNoResultView();
				setNoResultTextId(R.string.locus_realtimereview_nooffworkdata);
			}else{
				hideNoResultView();
			}
		}
		for(AutoChangeListViewHeaderViewPlugin p : getPlugins(AutoChangeListViewHeaderViewPlugin.class)){
			p.stopLoadingProgressAnimate();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object itemAtPosition,
			View view) {
		super.onItemClick(parent, itemAtPosition, view);
		LookSubordinatePlugin.SubordinateLocation l = (LookSubordinatePlugin.SubordinateLocation) itemAtPosition;
		SystemUtils.launchIDAndNameActivity(this,LocusActivity.class, l.subordinate.getId(), l.subordinate.getName());
	}
	
	/**
	 * Only the phone icon is handled here, and only when its tag is a LocationUserInfo; clicks on
	 * other views with this listener do nothing.
	 */
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.icon){
			Object tag = v.getTag();
			if(tag != null && tag instanceof LookSubordinatePlugin.LocationUserInfo){
				LookSubordinatePlugin.LocationUserInfo user = (LookSubordinatePlugin.LocationUserInfo) tag;
				WUtils.showClickContactDialog(this, user.getId(), user.phone);
			}
		}
	}

	
}
