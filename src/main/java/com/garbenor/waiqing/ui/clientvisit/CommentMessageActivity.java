/*
 * Shows the list of comment messages for the client-visit function. onInitAttribute sets the
 * request code, list URL and model class that the base list activity works with.
 * DisscussionAdapter renders each CommentMessage row. Tapping a row opens the detail screen of
 * that comment's visit, and a successful refresh clears the function's unread state.
 */
package com.garbenor.waiqing.ui.clientvisit;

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

public class CommentMessageActivity extends AbsMessageActivity<CommentMessage>{

	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.clientvisit_comment_no_result);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		
		ba.mTitleTextStringId = R.string.latest_comments;
		
		// The message code and the list URL are both set to the same VisitMsgGet value, taken from
		// the URL provider for the current function id.
		mMessageCode = ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).VisitMsgGet;
		mGetListUrl = ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).VisitMsgGet;
		mModelClazz = CommentMessage.class;
	}

	@Override
	protected SetBaseAdapter<CommentMessage> onCreateDataAdapter() {
		return new DisscussionAdapter();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		// The item at the tapped position may be null or some other type; in either case nothing
		// is launched.
		if(obj!=null && obj instanceof CommentMessage){
			CommentMessage cm = (CommentMessage)obj;
			FunUtils.launchDetailActivity(this, WUtils.getFunId(this), cm.visit_id);
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Unread state is cleared only when the refresh succeeds, so a failed load leaves it as it
		// was.
		if(event.isSuccess()){
			WQApplication.clearFunctionUnread(WUtils.getFunId(this));
		}
	}



	class DisscussionAdapter extends SetBaseAdapter<CommentMessage>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewholder = null;
			// A new row is inflated, its views are injected into a fresh ViewHolder, and the
			// holder is stored as the tag. A recycled row reuses the holder from its tag, so views
			// are looked up once per row view.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.comment_msg_item);
				viewholder = new ViewHolder();
				FinalActivity.initInjectedView(viewholder, convertView);
				convertView.setTag(viewholder);
			}else{
				viewholder = (ViewHolder)convertView.getTag();
			}
			
			CommentMessage item = (CommentMessage)getItem(position);
			// avatar_user is the fallback image passed in case the avatar cannot be shown.
			XApplication.setBitmap(viewholder.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
			viewholder.mTextViewName.setText(item.uname);
			viewholder.mTextViewTime.setText(DateFormatUtils.formatBarsYMdHm(item.time));
			viewholder.mTextViewContent.setText(item.content);
			viewholder.mTextViewCompany.setText(item.cli_name);
			
			return convertView;
		}
		
	}

}
