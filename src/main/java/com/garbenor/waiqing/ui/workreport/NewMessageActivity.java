package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.AbsMessageActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;

/**
 * The latest reviews on the work reports of one type (the launch id: "1" daily, "2" weekly, "3"
 * monthly); a row opens its report.
 */
public class NewMessageActivity extends AbsMessageActivity<NewMessageActivity.ReviewMessage>{

	public static class ReviewMessage extends IDObject{

		private static final long serialVersionUID = 1L;

		public String avatar;
		public String uid;
		public String uname;
		public long time;
		public String content;
		public String report_id;
		public String report_uname;

		public ReviewMessage(String id) {
			super(id);
		}
	}

	private String mType;

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		mType = getIntent().getStringExtra("id");
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.latest_comments;
		mMessageCode = WorkReportURLs.WorkReportMsgGet;
		mGetListUrl = WorkReportURLs.WorkReportMsgGet;
		mModelClazz = ReviewMessage.class;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.no_result_find);
	}

	@Override
	protected HashMap<String, String> buildHttpValues() {
		HashMap<String, String> values = super.buildHttpValues();
		values.put("type", mType);
		return values;
	}

	private String getFunId(){
		return WorkReportUtils.httpTypeToFunId(mType);
	}

	@Override
	protected SetBaseAdapter<ReviewMessage> onCreateDataAdapter() {
		return new ReviewAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		if(obj instanceof ReviewMessage){
			FunUtils.launchDetailActivity(this, getFunId(), ((ReviewMessage)obj).report_id);
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Seen once loaded: the function's unread count goes.
		if(event.isSuccess()){
			WQApplication.clearFunctionUnread(getFunId());
		}
	}

	private class ReviewAdapter extends SetBaseAdapter<ReviewMessage>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsMessageActivity.ViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.comment_msg_item);
				holder = new AbsMessageActivity.ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (AbsMessageActivity.ViewHolder)convertView.getTag();
			}
			ReviewMessage item = (ReviewMessage)getItem(position);
			XApplication.setBitmap(holder.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
			holder.mTextViewName.setText(item.uname);
			holder.mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(item.time));
			holder.mTextViewContent.setText(item.content);
			holder.mTextViewCompany.setText(item.report_uname);
			return convertView;
		}
	}
}
