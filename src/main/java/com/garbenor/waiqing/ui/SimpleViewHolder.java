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
 * 缓存convertView内的子View，存放在convertView的tag中
 */
public class SimpleViewHolder {
	
	private View mConvertView;
	private SparseArray<View> mViews = new SparseArray<View>();
	
	/**
	 * 取convertView上的ViewHolder，没有则创建并放入tag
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
	 * 内容为空时隐藏TextView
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
	 * 显示用户头像
	 */
	public SimpleViewHolder setUserAvatar(int id,String uid){
		PicUrlObject cache = VCardProvider.getInstance().getCache(uid);
		return setImage(id, cache == null ? null : cache.getPicUrl(), R.drawable.avatar_user);
	}
}
