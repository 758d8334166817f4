package com.garbenor.im.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.messageviewprovider.CommonViewProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The messages of a chat, each drawn by the first provider that accepts it (the app's cards),
 * else as text (with the type's label for media).
 */
public class IMMessageAdapter extends SetBaseAdapter<XMessage>{
	
	private final Context mContext;
	private final List<CommonViewProvider<?>> mProviders = new ArrayList<CommonViewProvider<?>>();
	private final AvatarNameManager mAvatarNameManager = new AvatarNameManager();
	
	public IMMessageAdapter(Context context){
		mContext = context;
		addIMMessageViewProvider(new TextViewProvider());
	}
	
	public Context getContext(){
		return mContext;
	}
	
	public AvatarNameManager getAvatarNameManager(){
		return mAvatarNameManager;
	}
	
	/**
	 * Later providers are asked first.
	 */
	public void addIMMessageViewProvider(CommonViewProvider<?> provider){
		provider.setAdapter(this);
		mProviders.add(0, provider);
	}
	
	private CommonViewProvider<?> findProvider(XMessage m){
		for(CommonViewProvider<?> p : mProviders){
			if(p.acceptHandle(m)){
				return p;
			}
		}
		return null;
	}
	
	@Override
	public int getViewTypeCount() {
		return Math.max(1, mProviders.size() * 2);
	}
	
	@Override
	public int getItemViewType(int position) {
		XMessage m = (XMessage) getItem(position);
		int index = mProviders.indexOf(findProvider(m));
		return Math.max(0, (mProviders.size() - 1 - index) * 2 + (m.isFromSelf() ? 1 : 0));
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		XMessage m = (XMessage) getItem(position);
		return findProvider(m).getView(m, convertView, parent);
	}
	
	private static class TextViewProvider extends CommonViewProvider<TextHolder>{
		@Override
		public boolean acceptHandle(XMessage message) {
			return true;
		}

		@Override
		protected TextHolder onCreateViewHolder() {
			return new TextHolder();
		}
		
		@Override
		protected void onSetViewHolder(View view, TextHolder holder, XMessage message) {
			super.onSetViewHolder(view, holder, message);
			View v = SystemUtils.inflate(view.getContext(), R.layout.message_content_text);
			holder.mTextViewContent = (TextView) v.findViewById(R.id.tvContent);
			holder.mContentView.addView(v);
		}

		@Override
		protected void onUpdateView(TextHolder holder, XMessage message) {
			Context c = holder.mContentView.getContext();
			String text;
			switch(message.getType()){
			case XMessage.TYPE_PHOTO:
				text = "[" + c.getString(R.string.photo) + "]";
				break;
			case XMessage.TYPE_VOICE:
				text = "[" + c.getString(R.string.voice) + "]";
				break;
			case XMessage.TYPE_VIDEO:
				text = "[" + c.getString(R.string.video) + "]";
				break;
			case XMessage.TYPE_LOCATION:
				text = "[" + c.getString(R.string.location) + "]" + (message.getContent() == null ? "" : message.getContent());
				break;
			default:
				text = message.getContent();
			}
			holder.mTextViewContent.setText(text);
		}
	}
	
	private static class TextHolder extends CommonViewProvider.CommonViewHolder{
		TextView mTextViewContent;
	}
}
