/*
 * One-to-one chat that treats the peer id "support" as a feedback conversation. For that peer it
 * shows a fixed avatar, and the first time it inserts one default reply, tracked by the "feedback"
 * TipItem. Each resume clears the "feedback_msg" tip and fires Notify_Feedback. The input panel is
 * cut to 100 dp and holds only the first two public send plugins. Any other peer gets a "more"
 * title button that opens SingleChatInfoActivity.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.im.ui.simpleimpl.SingleChatActivity;
import com.garbenor.im.vcard.SimpleVCardAvatarLoader;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class WQSingleChatActivity extends SingleChatActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if("support".equals(mId)){
			// The loader, registered under key 1, swaps in a fixed drawable only for the "support"
			// account and uses normal vCard loading for every other account.
			mMessageAdapter.getAvatarNameManager().addAvatarLoader(1, new SimpleVCardAvatarLoader(){
				@Override
				public void onUpdateView(ImageView imageView, final String account, PicUrlObject old) {
					if("support".equals(account)){
						XApplication.setBitmap(imageView, null, R.drawable.default_ptr_rotate);
					}else{
						super.onUpdateView(imageView, account, old);
					}
				}
			});
			
			XApplication.runOnBackground(new Runnable() {
				
				@Override
				public void run() {
					if(TipItem.read("feedback") == null){// 用户第一次进入意见反馈功能，收到默认回复消息
						// Builds the reply as an incoming, already-read message from "support",
						// stamped with the app's corrected time.
						XMessage xm = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), 1);
						xm.setFromSelf(false);
						xm.setContent(getString(R.string.message_feedback_first));
						xm.setSendTime(XApplication.getFixSystemTime());
						xm.setFromType(1);
				    	xm.setUserId("support");
				    	xm.setReaded(true);
				    	// The three events run in order: the message is shown as received, saved
				    	// to the database, then recorded in the recent-chat list.
				    	mEventManager.runEvent(EventCode.IM_ReceiveMessage, xm);
						mEventManager.runEvent(EventCode.DB_SaveMessage, xm);
						mEventManager.runEvent(EventCode.HandleRecentChat, xm);
						// The marker is saved after the events, so later visits find it and skip
						// the default reply.
						TipItem.save("feedback");
					}
				}
			});
			
		}else{
			addImageButtonInTitleRight(R.drawable.nav_btn_more);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		if("support".equals(mId)){
			new AsyncTask<Void, Void, Void>(){

				@Override
				protected Void doInBackground(Void... params) {
					TipItem.delete("feedback_msg");
					// Runs in doInBackground, after the tip is deleted, so listeners see the
					// cleared state.
					AndroidEventManager.getInstance().runEvent(WQEventCode.Notify_Feedback, new Object[0]);
					return null;
				}
				
			}.execute();
		}
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		SystemUtils.launchIDAndNameActivity(this, SingleChatInfoActivity.class, mId, mName);
	}
	
	@Override
	protected void onInitEditViewSendPlugin() {
		if("support".equals(mId)){
			View cv = mEditView.findViewById(R.id.viewMoreSet);
			int h = SystemUtils.dipToPixel(this, 100);
			// The more panel is set to 100 dp and then kept visible without animation.
			WUtils.setViewLayoutParamsHeight(cv, h);
			mEditView.hidePullUpView(cv, false);
			// Only the first two public send plugins are added, in list order.
			mEditView.addSendPlugin(IMGlobalSetting.publicSendPlugins.get(0));
			mEditView.addSendPlugin(IMGlobalSetting.publicSendPlugins.get(1));
		}else{
			super.onInitEditViewSendPlugin();
		}
	}

}
