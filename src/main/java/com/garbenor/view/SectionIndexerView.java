package com.garbenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A vertical bar of section letters: touching a letter selects its section and shows the letter
 * in the prompt view while the finger is down.
 */
public class SectionIndexerView extends View{

	public interface OnSectionListener{
		public void onSectionSelected(SectionIndexerView view, int section);
	}
	
	private List<String> mSections = new ArrayList<String>();
	private TextView mTextViewPrompt;
	private OnSectionListener mOnSectionListener;
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mCurrentSection = -1;
	
	public SectionIndexerView(Context context) {
		this(context, null);
	}

	public SectionIndexerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mPaint.setColor(Color.GRAY);
		mPaint.setTextAlign(Paint.Align.CENTER);
		mPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
	}
	
	public void setTextViewPrompt(TextView tv){
		mTextViewPrompt = tv;
		if(tv != null){
			tv.setVisibility(View.GONE);
		}
	}
	
	public void setOnSectionListener(OnSectionListener listener){
		mOnSectionListener = listener;
	}
	
	public void setSections(List<String> sections){
		mSections.clear();
		if(sections != null){
			mSections.addAll(sections);
		}
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = mSections.size();
		if(count == 0){
			return;
		}
		float itemHeight = (float)getHeight() / count;
		float x = getWidth() / 2f;
		for(int i = 0; i < count; i++){
			canvas.drawText(mSections.get(i), x, itemHeight * i + (itemHeight + mPaint.getTextSize()) / 2, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = mSections.size();
		if(count == 0){
			return false;
		}
		switch(event.getAction()){
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_MOVE:
			int section = (int)(event.getY() / getHeight() * count);
			section = Math.max(0, Math.min(count - 1, section));
			if(section != mCurrentSection){
				mCurrentSection = section;
				if(mTextViewPrompt != null){
					mTextViewPrompt.setText(mSections.get(section));
					mTextViewPrompt.setVisibility(View.VISIBLE);
				}
				if(mOnSectionListener != null){
					mOnSectionListener.onSectionSelected(this, section);
				}
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mCurrentSection = -1;
			if(mTextViewPrompt != null){
				mTextViewPrompt.setVisibility(View.GONE);
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
