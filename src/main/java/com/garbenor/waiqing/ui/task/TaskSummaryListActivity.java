/*
 * Shows the list of summaries submitted for one task and opens a summary's detail when a row is
 * tapped. The task id comes from the launching intent's "id" extra. It is sent as "task_id" on
 * every paged request to TaskURLs.TaskSummaryList, which serves as both the request path and the
 * event code. Each successful refresh also writes the finished count into a label.
 * TaskSummaryAdapter turns each TaskSummary into a row with avatar, name, time, reply count,
 * summary text and photos.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.dialog.ShowXHttpExceptionDialogActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.list.ListTypeUtils;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class TaskSummaryListActivity extends PullToRefreshActivity{

	/**
	 * Task id from the intent; used for loading and passed on to the detail screen as "taskid".
	 */
	private String mId;
	/**
	 * Receives the finished-count text after each successful refresh.
	 */
	private TextView mTextView;
	private TaskSummaryAdapter mItemAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");

		setNoResultTextId(R.string.task_summary_no_result);
		findViewById(R.id.xscreen_view).setBackgroundColor(WUtils.getColor(R.color.bg_color_version2));
		
		// The runner and the pull-to-refresh plugin use the same event code, so that loads started
		// by the plugin reach this runner and its list parsing into TaskSummary.
		mEventManager.registerEventRunner(TaskURLs.TaskSummaryList, new SimpleGetListRunner(
				TaskURLs.TaskSummaryList, TaskSummary.class));
		registerPlugin(new ShowXHttpExceptionDialogActivityPlugin(TaskURLs.TaskSummaryList));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mItemAdapter)
		.setLoadEventCode(TaskURLs.TaskSummaryList)
		.setLoadEventParamProvider(new SimplePullToRefreshPlugin.IdLoadEventParamProvider(mId)
		.setIdHttpKey("task_id")));
		
		// Hosted inside a parent activity, the count goes to the label of the second child of the
		// parent's viewTab bar. Standalone, a detached TextView takes the text, so
		// onOneRefreshEventEnd needs no null check and nothing visible changes.
		if(getParent() == null){
			mTextView = new TextView(this);
		}else{
			mTextView = (TextView) ((LinearLayout)getParent().findViewById(R.id.viewTab)).getChildAt(1)
					.findViewById(R.id.tv);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mItemAdapter = new TaskSummaryAdapter();
		return mItemAdapter;
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			JSONObject jo = event.findReturnParam(JSONObject.class);
			// optInt gives 0 when "finish_num" is missing, so the label then shows a count of zero
			// rather than failing.
			mTextView.setText(getString(R.string.task_summary_num,jo.optInt("finish_num")));
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		// Other item types, if any, are ignored; only summaries open the detail screen.
		if(item instanceof TaskSummary){
			TaskSummary data = (TaskSummary) item;
			SystemUtils.launchActivity(this, TaskSummaryDetailActivity.class,
					new BundleBuilder().putString("uname", data.uname).putString("taskid", mId).putString("summaid", data.getId()).build());
		}
	}
	
	/**
	 * Rows are bound from the adapter's TaskSummary items.
	 */
	protected class TaskSummaryAdapter extends SetBaseAdapter<TaskSummary>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// One-time setup for a new row: the summary is cut to two lines with an end ellipsis
			// and made copyable. Recycled rows keep these settings.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.task_adapter_tasksummaryleader);
				TextView tvSummary = (TextView) SimpleViewHolder.get(convertView).findView(R.id.tvSummary);
				tvSummary.setMaxLines(2);
				tvSummary.setEllipsize(TextUtils.TruncateAt.END);
				CopyHelper.setCopyable(tvSummary);
			}
			
			TaskSummary data = (TaskSummary) getItem(position);
			SimpleViewHolder svh = SimpleViewHolder.get(convertView);
			svh.setImage(R.id.ivAvatar, data.avatar, R.drawable.avatar_user);
			svh.setText(R.id.tvName, data.uname);
			SpannableStringBuilder ssb = new SpannableStringBuilder(
					DateFormatUtils.formatBarsYMdHm(data.time));
			ssb.append(",  ");
			// startIndex marks where the reply count begins, so only that part gets the color. For
			// example, the formatted time plus ",  " is measured, and the span covers from that
			// length to the end of the appended count text.
			int startIndex = ssb.length();
			ssb.append(WUtils.getString(R.string.comment_reply_num, data.comm_num));
			ssb.setSpan(new ForegroundColorSpan(0xff8E92A2), startIndex, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			svh.setText(R.id.tvInfo, ssb);
			// A summary that is empty hides its view instead of leaving a blank gap.
			svh.setTextEmptyGone(R.id.tvSummary, data.summarize);
			CustomFields summaField = CustomFieldsManager.findCustomFieldsByName(data.ext_field, "pics");
			// Photos show unless the item's custom fields contain "pics" with is_use false. No
			// "pics" field at all counts as enabled.
			if(summaField == null ? true : summaField.is_use){
				ListTypeUtils.updateListPhotoUI((LinearListView) svh.findView(R.id.llvPhotos), data.pics);
			}else{
				svh.hide(R.id.llvPhotos);
			}
			return convertView;
		}
		
	}
	
	public static class TaskSummary extends BaseItem{	
		private static final long serialVersionUID = 1L;
		
		/**
		 * Author id; canEdit compares it with the local user.
		 */
		String uid;
		String uname;
		String avatar;
		int comm_num;
		long time;
		String summarize;
		
		@JsonAnnotation(listItem = String.class)
		List<String> pics = new ArrayList<String>();
		
		public TaskSummary(String id) {
			super(id);
		}

		@Override
		public boolean canEdit() {
			return IMKernel.isLocalUser(uid);
		}
		
	}
}
