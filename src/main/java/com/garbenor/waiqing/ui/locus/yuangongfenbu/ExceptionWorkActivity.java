/*
 * Shows a list of subordinate location records taken from the parent tab activity, with
 * pull-to-refresh turned off. The list is emptied when loading starts and refilled from the parent
 * when loading stops, and a no-result message is shown when nothing is found. Each row shows an
 * avatar, the name with department and duty, and a status text. The row's phone icon sends taps to
 * this activity's onClick, which opens a contact dialog.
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
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class ExceptionWorkActivity extends PullToRefreshActivity implements LookSubordinatePlugin.LookSubordinateViewAnimateListener,View.OnClickListener{

	private ExceptionWorkAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		// Fills the list at once from data the parent already holds. This relies on the adapter
		// from onCreateAdapter existing by this point.
		stopLoadingProgressAnimate();
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();


		// This activity is the header plugin's margin listener.
		registerPlugin(new AutoChangeListViewHeaderViewPlugin().setMarginListener(this));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		baseAttribute.mActivityLayoutId = R.layout.pulltorefresh;
		mBaseAttribute.mHasTitle =false;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		adapter = new ExceptionWorkAdapter();
		// Every row's phone icon gets this activity as its click listener.
		adapter.listener = this;
		return adapter;
	}

	@Override
	public void startLoadingProgressAnimate() {

		// Called when loading begins. It empties the list so that old rows are not shown during
		// loading.
		adapter.clear();
		
	}

	@SuppressWarnings("unchecked")
	@Override
	public void stopLoadingProgressAnimate() {

		// Data is fetched only when the host is a BaseLocusTabActivity. The lookup key is this
		// class's fully qualified name.
		if(getParent() != null)
			if(getParent() instanceof BaseLocusTabActivity){

				List<LookSubordinatePlugin.SubordinateLocation> mWorkSubordinate = ((BaseLocusTabActivity)getParent())
				.getSubordinateLocation(getClass().getName());
				adapter.replaceAll(mWorkSubordinate);
				// Zero rows shows the no-exception message. Any rows hide it.
				if(adapter.getCount()<=0)

				{
					showNoResultView();
					setNoResultTextId(R.string.locus_realtimereview_noexcptiondata);

				}
				else
				{
					hideNoResultView();
				}
			}

		// The stop is always passed on to the header plugins, even when there is no tab activity
		// parent.
		for(AutoChangeListViewHeaderViewPlugin plugin:getPlugins(AutoChangeListViewHeaderViewPlugin.class))
		{
			plugin.stopLoadingProgressAnimate();
		}

	}

	@Override
	public void onClick(View v) {

		// Only views tagged with a LocationUserInfo react. Other taps do nothing.
		if(v.getTag()!=null)
			if(v.getTag() instanceof LookSubordinatePlugin.LocationUserInfo){

				LookSubordinatePlugin.LocationUserInfo locationUserInfo = (LookSubordinatePlugin.LocationUserInfo) v.getTag();
				WUtils.showClickContactDialog(ExceptionWorkActivity.this, locationUserInfo.getId(), locationUserInfo.phone);
			}
	}



	private static class ExceptionWorkAdapter
	extends SetBaseAdapter<LookSubordinatePlugin.SubordinateLocation> {

		private View.OnClickListener listener;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder holder = null;
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.locus_realtimereview_adapter_offwork);
				holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Set again on every bind so that recycled rows carry the adapter's listener.
			holder.listener = listener;

			holder.update((LookSubordinatePlugin.SubordinateLocation) getItem(position));

			return convertView;
		}

		public static class ViewHolder extends SimpleViewHolder {

			RoundAngleImageView head = (RoundAngleImageView) findView(R.id.head);
			TextView name = (TextView) findView(R.id.name);
			TextView status = (TextView) findView(R.id.status);
			ImageView phoneicon = (ImageView) findView(R.id.icon);

			public ViewHolder(View convertView) {
				super(convertView);
			}

			private View.OnClickListener listener;

			public void update(LookSubordinatePlugin.SubordinateLocation subor) {
				
				XApplication
				.setBitmap(head, subor.subordinate.getPicUrl(), R.drawable.avatar_user);

				// Builds the suffix from department and duty joined by "-". It is either one of
				// them alone, or empty when both are empty.
				StringBuffer deptDuty = new StringBuffer(TextUtils.isEmpty(subor.subordinate.statu.dept_name) ? ""
						: subor.subordinate.statu.dept_name);

				if (!TextUtils.isEmpty(subor.subordinate.statu.duty_name)) {
					if (deptDuty.length() > 0) {
						deptDuty.append("-");
					}

					deptDuty.append(subor.subordinate.statu.duty_name);
				}


				// Example: a 3-character name with department "Sales" and no duty gives "abc
				// (Sales)", 11 characters. Both spans then cover indexes 3 to 11, so only the
				// bracketed part is drawn at 14dp in gray. With no department or duty the text is
				// the bare name and the spans are empty.
				SpannableString str = new SpannableString(subor.subordinate.getName()
						+ (deptDuty.length() > 0 ? " (" + deptDuty.toString() + ")" : ""));
				str.setSpan(
						new AbsoluteSizeSpan(14, true),
						subor.subordinate.getName().length(), str.length(),
						Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				str.setSpan(
						new ForegroundColorSpan(name.getResources().getColor(
								R.color.gray)), subor.subordinate.getName()
								.length(), str.length(),
								Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

				name.setText(str);
				status.setText(subor.subordinate.statu.text);
				phoneicon.setOnClickListener(listener);
				// This tag is what onClick inspects when the icon is tapped.
				phoneicon.setTag(subor.subordinate);


			}
		}
	}


}
