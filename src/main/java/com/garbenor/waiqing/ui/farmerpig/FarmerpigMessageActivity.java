package com.garbenor.waiqing.ui.farmerpig;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.AbsMessageActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;

public class FarmerpigMessageActivity extends AbsMessageActivity<FarmerpigMessage>{

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.latest_comments;
		mMessageCode = FarmerpigURL.CommentMessageList;
		mGetListUrl = FarmerpigURL.CommentMessageList;
		mModelClazz = FarmerpigMessage.class;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.farmerpig_no_comment);
	}
	
	@Override
	protected SetBaseAdapter<FarmerpigMessage> onCreateDataAdapter() {
		return new DisscussionAdapter();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		super.onItemClick(parent, view, position, id);
		Object object = parent.getItemAtPosition(position);
		if(object != null && object instanceof FarmerpigMessage){
			FarmerpigMessage farmerpigMesssage = (FarmerpigMessage) object;
			FunUtils.launchDetailActivity(this, WUtils.getFunId(this), farmerpigMesssage.pig_id);
		}
	}
	
	class DisscussionAdapter extends SetBaseAdapter<FarmerpigMessage>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			AbsMessageActivity.ViewHolder holder = null;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.comment_msg_item);
				holder = new AbsMessageActivity.ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (AbsMessageActivity.ViewHolder) convertView.getTag();
			}
			FarmerpigMessage communicationMessage = (FarmerpigMessage) getItem(position);
			XApplication.setBitmap(holder.mImageViewAvatar, communicationMessage.avatar, R.drawable.avatar_user);
			holder.mTextViewName.setText(communicationMessage.uname);
			holder.mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(communicationMessage.time));
			holder.mTextViewContent.setText(communicationMessage.content);
			holder.mTextViewCompany.setText(communicationMessage.cli_name);
			return convertView;
		}
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			WQApplication.clearFunctionUnread(WUtils.getFunId(this));
		}
	}

}
