package com.garbenor.waiqing.ui.locus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

/**电子围栏提醒列表: staff who left their fence while on duty, newest first from the server.
 */
public class FenceWarningActivity extends PullToRefreshActivity{

	public static class OffDutyRecord extends IDObject{

		private static final long serialVersionUID = 1L;

		public String uid;
		public String uname;
		public String dept_name;
		/** second */
		public long leave_ts;

		public OffDutyRecord(String id) {
			super(id);
		}
	}

	private FenceWarningAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addTextButtonInTitleRight(R.string.clear_list);
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyList,
				new SimpleGetListRunner(URLUtils.LocusOffDutyList, OffDutyRecord.class));
		mEventManager.registerEventRunner(URLUtils.LocusOffDutyClear, new SimpleRunner(URLUtils.LocusOffDutyClear));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
				.setLoadEventCode(URLUtils.LocusOffDutyList));
		setNoResultTextId(R.string.no_result_find);
		// Opening the list counts as having seen every warning.
		LocusManager.getInstance().clearUnread();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.fence_warning;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		return mAdapter = new FenceWarningAdapter();
	}

	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess() && event.isEventCode(URLUtils.LocusOffDutyList)){
			// The recent-chat entry shows the newest warning.
			List<?> list = event.findReturnParam(List.class);
			if(list != null && list.size() > 0){
				LocusManager.getInstance().freshNotice((OffDutyRecord)list.get(0));
			}
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if(item instanceof OffDutyRecord){
			OffDutyRecord r = (OffDutyRecord)item;
			// leave_ts is in seconds and LocusActivity takes milliseconds.
			LocusActivity.launch(this, r.uid, r.uname, r.leave_ts * 1000);
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		if(mAdapter.getCount() > 0){
			showYesNoDialog(R.string.clear_list_dialog_msg, new PositveButtonDialogClickListener() {
				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					pushEvent(URLUtils.LocusOffDutyClear, new HashMap<String, String>());
				}
			});
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.LocusOffDutyClear) && event.isSuccess()){
			mAdapter.clear();
			mAdapter.notifyDataSetChanged();
			checkNoResult();
		}
	}

	private static class FenceWarningAdapter extends SetBaseAdapter<OffDutyRecord>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			OffDutyRecord r = (OffDutyRecord)getItem(position);
			ImageView ivHead = (ImageView) holder.findView(R.id.ivAvatar);
			VCardProvider.getInstance().setAvatar(ivHead, r.uid);
			holder.setText(R.id.tvName, r.dept_name == null ? r.uname : r.uname + "(" + r.dept_name + ")");
			holder.setText(R.id.tvInfo, getTimeShow(r.leave_ts) + WUtils.getString(R.string.locus_realtimereview_offwork));
			holder.setVisible(R.id.ivUnread, View.GONE);
			return convertView;
		}

		private String getTimeShow(long time){
			long timeMS = time * 1000;
			if(DateUtils.isToday(timeMS))
				return WUtils.getString(R.string.today) + DateFormatUtils.format(time, DateFormatUtils.getHm());
			else if(DateUtils.isYestoday(timeMS))
				return WUtils.getString(R.string.yesterday) + DateFormatUtils.format(time, DateFormatUtils.getHm());
			else
				return DateFormatUtils.format(time, DateFormatUtils.getBarsYMdHm());
		}
	}
}
