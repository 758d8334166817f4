package com.garbenor.waiqing.activity.fun;

import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing_core.R;

/**
 * The look of a fill screen: its layout, its fields' style and its submit button, by default a
 * "submit" text button at the title's right.
 */
public class FillActivityStyle{
	
	private String mBackText;
	
	/**
	 * The text of the screen's back button.
	 */
	public void setBackText(String text){
		mBackText = text;
	}
	
	public int getActivityLayoutId(){
		return R.layout.activity_linearlistview;
	}
	
	public ItemUIType getItemUIType(){
		return ItemUIType.FillVersion2;
	}
	
	public void onFillActivityCreate(FillActivity activity){
		View back = activity.getBaseScreen().getButtonBack();
		if(mBackText != null && back instanceof TextView){
			((TextView)back).setText(mBackText);
		}
	}
	
	public void onFillActivityFinish(FillActivity activity){
	}
	
	public FillSubmitButtonCreator createFillSubmitButtonCreator(){
		return new FillSubmitButtonCreator() {
			@Override
			public FillSubmitButtonInterface onCreateSubmitButton(final FillActivity activity) {
				final View btn = activity.addTextButtonInTitleRight(R.string.submit);
				btn.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						activity.requestSubmit();
					}
				});
				return new FillSubmitButtonInterface() {
					@Override
					public void setIsShow(boolean show) {
						btn.setVisibility(show ? View.VISIBLE : View.GONE);
					}

					@Override
					public void setText(int textId) {
						if(btn instanceof TextView){
							((TextView)btn).setText(textId);
						}
					}

					@Override
					public void setEnabled(boolean enabled) {
						btn.setEnabled(enabled);
					}
				};
			}
		};
	}
}
