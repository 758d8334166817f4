package com.garbenor.waiqing.ui;

import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing_core.R;

/**
 * Caches the child views of a convertView, kept in the convertView's tag
 */
public class SimpleViewHolder {
	
	private View mConvertView;
	private SparseArray<View> mViews = new SparseArray<View>();
	
	/**
	 * The convertView's holder; created and put in the tag when missing
	 */
	public static SimpleViewHolder get(View convertView){
		Object tag = convertView.getTag();
		if(tag instanceof SimpleViewHolder){
			return (SimpleViewHolder)tag;
		}
		SimpleViewHolder holder = new SimpleViewHolder(convertView);
		if(tag == null){
			convertView.setTag(holder);
		}
		return holder;
	}

	public SimpleViewHolder(View convertView){
		mConvertView = convertView;
	}
	
	public View getConvertView(){
		return mConvertView;
	}
	
	@SuppressWarnings("unchecked")
	public <T extends View> T findView(int id){
		View v = mViews.get(id);
		if(v == null){
			v = mConvertView.findViewById(id);
			if(v != null){
				mViews.put(id, v);
			}
		}
		return (T)v;
	}
	
	public SimpleViewHolder setText(int id,CharSequence text){
		TextView tv = findView(id);
		tv.setText(text);
		return this;
	}
	
	public SimpleViewHolder setText(int id,int textResId){
		TextView tv = findView(id);
		tv.setText(textResId);
		return this;
	}
	
	/**
	 * The text is the format string resource filled with the arguments.
	 */
	public SimpleViewHolder setText(int id,int formatResId,Object... formatArgs){
		TextView tv = findView(id);
		tv.setText(tv.getContext().getString(formatResId, formatArgs));
		return this;
	}
	
	/**
	 * Hides the TextView when the text is empty
	 */
	public SimpleViewHolder setTextEmptyGone(int id,CharSequence text){
		TextView tv = findView(id);
		if(text == null || text.length() == 0){
			tv.setVisibility(View.GONE);
		}else{
			tv.setVisibility(View.VISIBLE);
			tv.setText(text);
		}
		return this;
	}
	
	public SimpleViewHolder setVisible(int id,int visibility){
		View v = findView(id);
		v.setVisibility(visibility);
		return this;
	}
	
	public SimpleViewHolder show(int id){
		return setVisible(id, View.VISIBLE);
	}
	
	public SimpleViewHolder hide(int id){
		return setVisible(id, View.GONE);
	}
	
	public SimpleViewHolder setImageResId(int id,int resId){
		ImageView iv = findView(id);
		iv.setImageResource(resId);
		return this;
	}
	
	public SimpleViewHolder setImage(int id,String url,int defaultResId){
		ImageView iv = findView(id);
		XApplication.setBitmap(iv, url, defaultResId);
		return this;
	}
	
	/**
	 * Shows the user's avatar
	 */
	public SimpleViewHolder setUserAvatar(int id,String uid){
		PicUrlObject cache = VCardProvider.getInstance().getCache(uid);
		return setImage(id, cache == null ? null : cache.getPicUrl(), R.drawable.avatar_user);
	}
}
