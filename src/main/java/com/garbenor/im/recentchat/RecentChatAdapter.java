package com.garbenor.im.recentchat;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.AvatarNameManager;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

/**
 * The recent chats: avatar (by the loader of the chat's activity type), name, last content,
 * time and unread count. Clicks of a row's inner views go to the child-view listener with the
 * view's tag as item.
 */
public class RecentChatAdapter extends SetBaseAdapter<RecentChat> implements View.OnClickListener{
	
	protected Context				mContext;
	protected AvatarNameManager		mAvatarManager = new AvatarNameManager();
	private RecentChat				mSelectItem;
	private OnChildViewClickListener mOnChildViewClickListener;
	
	public RecentChatAdapter(Context context){
		mContext = context;
	}
	
	public void setOnChildViewClickListener(OnChildViewClickListener listener){
		mOnChildViewClickListener = listener;
	}
	
	public void setSelectItem(RecentChat item){
		mSelectItem = item;
		notifyDataSetChanged();
	}
	
	public boolean isSelected(RecentChat item){
		return item != null && item.equals(mSelectItem);
	}
	
	protected RcViewHolder onCreateViewHolder(){
		return new RcViewHolder();
	}
	
	protected void onSetViewHolder(RcViewHolder holder,View convertView){
		holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
		holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
		holder.mTextViewContent = (TextView) convertView.findViewById(R.id.tvContent);
		holder.mTextViewTime = (TextView) convertView.findViewById(R.id.tvTime);
		holder.mTextViewUnread = (TextView) convertView.findViewById(R.id.tvNumber);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		RcViewHolder holder;
		if(convertView == null){
			convertView = SystemUtils.inflate(mContext, R.layout.xlibrary_adapter_recentchat);
			holder = onCreateViewHolder();
			onSetViewHolder(holder, convertView);
			convertView.setTag(holder);
		}else{
			holder = (RcViewHolder) convertView.getTag();
		}
		onUpdateView(holder, (RecentChat) getItem(position), position);
		return convertView;
	}
	
	protected void onUpdateView(RcViewHolder holder,RecentChat chat,int position){
		if(holder.mImageViewAvatar != null){
			mAvatarManager.setAvatar(holder.mImageViewAvatar, chat.getActivityType() == 0 ? ActivityType.SingleChat : chat.getActivityType(), chat.getId());
		}
		holder.mTextViewName.setText(chat.getName() == null ? chat.getId() : chat.getName());
		if(holder.mTextViewContent != null){
			holder.mTextViewContent.setText(chat.getContent());
		}
		if(holder.mTextViewTime != null){
			holder.mTextViewTime.setText(chat.getTime() == 0 ? "" : DateUtils.formatSameDayTime(chat.getTime(), System.currentTimeMillis(),
					java.text.DateFormat.SHORT, java.text.DateFormat.SHORT));
		}
		if(holder.mTextViewUnread != null){
			int n = chat.getUnreadCount();
			holder.mTextViewUnread.setVisibility(n > 0 ? View.VISIBLE : View.GONE);
			holder.mTextViewUnread.setText(String.valueOf(n));
		}
	}

	@Override
	public void onClick(View v) {
		if(mOnChildViewClickListener != null){
			mOnChildViewClickListener.onChildViewClicked(this, v.getTag(), v.getId(), v);
		}
	}
}
