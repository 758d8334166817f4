/*
 * Variant of the modify config for reminder messages. Its delegate restyles the card orange with a
 * remind icon and the task-notify background. The content line depends on who sent the message,
 * and the label comes from getNotifyStringId formatted with both parties and the content prefix.
 */
package com.garbenor.waiqing.im.ui;

import com.garbenor.im.XMessage;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public abstract class NotifyMessagePluginConfig extends ModifyMessagePluginConfig{

	public NotifyMessagePluginConfig(int type,String modifyType) {
		super(type, modifyType);
	}
	
	public static class CommonNotifyUIDelegate extends CommonModifyUIDelegate{
		protected CommonNotifyUIDelegate(){
			
		}
		@Override
		public void onUpdateContent(ModifyViewLeftProvider provider,
				ModifyViewHolder holder, XMessage message) {
			// Replaces the base delegate styling completely, since super.onUpdateContent is not
			// called.
			SystemUtils.setTextColorResId(holder.mTextViewType, R.color.orange);
			holder.mContentView.setBackgroundResource(provider.getTaskNotifyBackgroundResId());
			holder.mTextViewType.setCompoundDrawablesWithIntrinsicBounds(R.drawable.chat_form_remind_icon, 0, 0, 0);
			onUpdateLook(holder,message);
		}
		
		public void onUpdateLook(ModifyViewHolder holder, XMessage message){
			boolean isFromSelf = message.isFromSelf();
			if(isFromSelf){
				// Own messages show the "look" string built from the config's content prefix;
				// messages from others show the fixed "fill" string.
				holder.mTextViewContent.setText(WUtils.getString(R.string.message_look, mConfig.getContentPrefix()));
			}else{
				holder.mTextViewContent.setText(R.string.message_fill);
			}
		}
	}
	
	@Override
	public CommonModifyUIDelegate onCreateModifyUIDelegate() {
		return new CommonNotifyUIDelegate();
	}

	@Override
	public String getContentSuffix(XMessage message) {
		// Argument order swaps with the sender. For own messages the "ni" string comes first and
		// the user name second; for others the user name comes first.
		if(message.isFromSelf()){
			return WUtils.getString(getNotifyStringId(),WUtils.getString(R.string.ni),message.getUserName(),
					getContentPrefix());
		}else{
			return WUtils.getString(getNotifyStringId(), message.getUserName(),
					WUtils.getString(R.string.ni),
					getContentPrefix());
		}
		
	}
	
	/**
	 * Overridable format id. Any replacement must accept three arguments in the order used above.
	 */
	public int getNotifyStringId(){
		return R.string.message_notify;
	}
}
