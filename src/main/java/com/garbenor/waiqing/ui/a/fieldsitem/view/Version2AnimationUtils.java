package com.garbenor.waiqing.ui.a.fieldsitem.view;

import android.animation.ValueAnimator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.widget.TextView;

import java.util.HashMap;

/**
 * Animations of version 2 fill items
 */
public class Version2AnimationUtils {
	
	private static final float NameSizeEmpty = 16;
	private static final float NameSizeContent = 14;
	
	/**
	 * The name is large while the value is empty and small once there is one; a change between the two is animated
	 */
	public static class NameContentEmptyAnimator{
		
		private HashMap<String, Boolean> mMapIdToEmpty = new HashMap<String, Boolean>();
		
		/**
		 * Called when binding: sets the name size for the current value without animation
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
