package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.animation.ValueAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;

/**
 * 第2版填写项的动画
 */
public class Version2AnimationUtils {
	
	private static final float NameSizeEmpty = 16;
	private static final float NameSizeContent = 14;
	
	/**
	 * 内容为空时名称为大字，有内容时名称缩小；内容在空与非空之间变化时以动画切换
	 */
	public static class NameContentEmptyAnimator{
		
		private HashMap<String, Boolean> mMapIdToEmpty = new HashMap<String, Boolean>();
		
		/**
		 * 绑定数据时调用：按当前内容设置名称大小，不播放动画
		 */
		public void checkPlayAnimation(CharSequence info,String id,TextView tvName){
			boolean empty = TextUtils.isEmpty(info);
			mMapIdToEmpty.put(id, empty);
			tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, empty ? NameSizeEmpty : NameSizeContent);
		}
		
		public PlayAnimTextWatcher createTextWatcher(){
			return new PlayAnimTextWatcher();
		}
		
		void onContentChanged(CharSequence info,String id,final TextView tvName){
			boolean empty = TextUtils.isEmpty(info);
			Boolean old = mMapIdToEmpty.put(id, empty);
			if(old != null && old != empty){
				ValueAnimator animator = ValueAnimator.ofFloat(empty ? NameSizeContent : NameSizeEmpty,
						empty ? NameSizeEmpty : NameSizeContent);
				animator.setDuration(200);
				animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, (Float)animation.getAnimatedValue());
					}
				});
				animator.start();
			}
		}
		
		public class PlayAnimTextWatcher implements TextWatcher{
			
			private String mId;
			private TextView mTextViewName;
			
			public void set(String id,TextView tvName){
				mId = id;
				mTextViewName = tvName;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if(mId != null){
					onContentChanged(s, mId, mTextViewName);
				}
			}
		}
	}
}
