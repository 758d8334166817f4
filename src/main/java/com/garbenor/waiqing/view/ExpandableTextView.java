/*
 * A FrameLayout that shows text cut to a set number of lines, with a gray "expand all" label
 * overlaid at the bottom right, and switches to the full text with a "collapse" label when tapped.
 * setText stores the text and calls setTextInternal, which measures lines with StaticLayout. If
 * the view has no width yet, a flag makes onMeasure post a retry. Collapsed text is trimmed so the
 * label and an ellipsis fit on the last line. Expanded text gets a transparent ImageSpan sized to
 * the label, so the label covers no text. Clicks go to an outer listener when one is set;
 * otherwise they toggle the state and animate the height.
 */
package com.garbenor.waiqing.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ui.ViewExpandAnimator;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class ExpandableTextView extends FrameLayout implements View.OnClickListener{

	private TextView mTextView;
	private TextView mBtnExpand;
	/**
	 * True means the trimmed form is shown or pending, so new text starts collapsed.
	 */
	private boolean mCollapsed = true;
	private CharSequence mText;
	private int mMaxCollapsedLines = 3;
	/**
	 * Scratch rectangle reused by every getTextBounds call below.
	 */
	private Rect bounds;
	/**
	 * In this mode the label disappears on expand, and onClick's visibility check then stops the
	 * user from collapsing again.
	 */
	private boolean mExpandHideBtnMode;
	/**
	 * Stored by the overridden setOnClickListener; when non-null it receives every click instead
	 * of the expand toggle.
	 */
	private OnClickListener mOnClickListener;
	
	public ExpandableTextView(Context context) {
		super(context);
		bounds = new Rect();
		init(context,null);
	}
	
	public ExpandableTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		bounds = new Rect();
		init(context,attrs);
	}
	
	private void init(Context context,AttributeSet attrs){
		// The inner TextView gets the same attrs, so XML text attributes apply to it.
		mTextView = new TextView(getContext(),attrs);
		try{
			// The multiplier is parsed from a dimen resource read as a string; any exception falls
			// back to 1.2.
			mTextView.setLineSpacing(1.0f,WUtils.safeParseFloat(getResources().getString(R.dimen.multiline_spacingmultiplier)));
		}catch (Exception e) {
			mTextView.setLineSpacing(1.0f, 1.2f);
		}
		addView(mTextView,new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mBtnExpand = new TextView(getContext());
		mBtnExpand.setVisibility(View.GONE);
		// The label uses the inner text's pixel size so it matches the line it sits on.
		mBtnExpand.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTextView.getTextSize());
		SystemUtils.setTextColorResId(mBtnExpand, R.color.gray);
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.gravity = Gravity.RIGHT|Gravity.BOTTOM;
		lp.bottomMargin = SystemUtils.dipToPixel(getContext(), 4);
		lp.rightMargin = SystemUtils.dipToPixel(getContext(), 4);
		addView(mBtnExpand,lp);
		// The super call is needed because the override of setOnClickListener only stores the
		// listener.
		super.setOnClickListener(this);
		mTextView.setOnClickListener(this);
	}
	
	@Override
	public void setOnClickListener(OnClickListener l) {
		mOnClickListener = l;
	}
	
	public void setExpandHideBtnMode(boolean expandHideBtnMode) {
		mExpandHideBtnMode = expandHideBtnMode;
	}
	
	public TextView getTextView() {
		return mTextView;
	}
	
	public void setMaxCollapsedLines(int maxCollapsedLines) {
		mMaxCollapsedLines = maxCollapsedLines;
	}
	
	/**
	 * Set when text arrives before the view has a width; onMeasure consumes and clears it.
	 */
	private boolean mSetTextAfterMeasure;
	
	private void setTextAfterMeasure(CharSequence text){
		mText = text;
		mCollapsed = true;
		setTextInternal();
	}
	
	public void setText(CharSequence text) {
		setText(text,true);
	}
	
	/**
	 * Passing false shows the full text at once; the text is also kept as the inner view's tag.
	 */
	public void setText(CharSequence text,boolean retsetCollapsed){
		mText = text;
		mCollapsed = retsetCollapsed;
		mTextView.setTag(mText);
		setTextInternal();
	}
	
	private void setTextInternal() {
		if(mCollapsed){
			mBtnExpand.setText(R.string.view_expand_all);
			if(TextUtils.isEmpty(mText)){
				mTextView.setText(mText);
				hideBtnExpand();
			}else{
				// Without a width, line breaking can't be computed, so trimming waits for
				// onMeasure.
				if(getMeasuredWidth() == 0){
					mSetTextAfterMeasure = true;
				}else{
					// Content width of the inner TextView, excluding its padding.
					final int viewwidth = mTextView.getMeasuredWidth()-mTextView.getPaddingLeft()-mTextView.getPaddingRight();
					final TextPaint textPaint = mTextView.getPaint();
					final String textString = mText.toString();
					StaticLayout wholeLayout = createStaticLayout(textString,textPaint,viewwidth);
					if (wholeLayout.getLineCount() > mMaxCollapsedLines) {
						mBtnExpand.setVisibility(View.VISIBLE);
						
						// Character range of the last line allowed in collapsed form.
						int start = wholeLayout.getLineStart(mMaxCollapsedLines-1);
	        			int end = wholeLayout.getLineEnd(mMaxCollapsedLines-1);
	        			measureExpandBtn();
	        			// room left on the last visible line for the text, the button and the ellipsis
	        			textPaint.getTextBounds("...", 0, 3, bounds);
	        			// Room reserved for the label plus twice the "..." width; e.g. 600px wide,
	        			// 80px label, 20px ellipsis leaves 480px.
	        			final int maxWidth = (viewwidth-mBtnExpand.getMeasuredWidth())-bounds.width()*2;
	        			// Shrinks the line one char at a time until its slice fits maxWidth; if
	        			// none fits, end stops at start.
	        			for(;end > start;--end){
	        				textPaint.getTextBounds(textString, start, end, bounds);
	        				if(maxWidth>=bounds.width()){
	        					break;
	        				}
	        			}
	        			CharSequence firstline = mText.subSequence(0, end);
	        			
	        			final String hidetext = firstline.toString();
	        			// The cut text is laid out again because removing chars can rewrap it, and
	        			// the new last line is trimmed against the same maxWidth.
	        			wholeLayout = createStaticLayout(firstline, textPaint, viewwidth);
	        			start = wholeLayout.getLineStart(wholeLayout.getLineCount()-1);
	        			end = wholeLayout.getLineEnd(wholeLayout.getLineCount()-1);
	        			for(;end > start;--end){
	        				textPaint.getTextBounds(hidetext, start, end, bounds);
	        				if(maxWidth>=bounds.width()){
	        					break;
	        				}
	        			}
	        			CharSequence tellLine = firstline.subSequence(0, end);
	        			// If the cut text is a SpannableStringBuilder, the ellipsis is appended to
	        			// it so its spans survive; concatenation would give a plain String.
	        			if(tellLine instanceof SpannableStringBuilder){
	        				((SpannableStringBuilder)tellLine).append("...");
	        				mTextView.setText(tellLine);
	        			}else{
	        				mTextView.setText(tellLine+"...");
	        			}
					}else{
						hideBtnExpand();
						mTextView.setText(mText);
					}
				}
			}
		}else{
			if(mExpandHideBtnMode){
				mBtnExpand.setVisibility(View.GONE);
			}
			setExpandText();
		}
	}
	
	/**
	 * Line count is computed with spacing multiplier 1.0, extra 0 and font padding included.
	 */
	private StaticLayout createStaticLayout(CharSequence text,TextPaint textPaint,int viewwidth){
		return new StaticLayout(text, textPaint, viewwidth, Layout.Alignment.ALIGN_NORMAL, 1.0f, 1.0f, true);
	}
	
	/**
	 * True only while collapsed with the label shown, meaning the text was trimmed.
	 */
	public boolean canExpand(){
		if(mCollapsed){
			return mBtnExpand.getVisibility() == View.VISIBLE;
		}
		return false;
	}
	
	protected void hideBtnExpand(){
		mBtnExpand.setVisibility(View.GONE);
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The retry is posted so it runs after this measure pass, when widths are known; it also
		// forces the collapsed state.
		if(mSetTextAfterMeasure){
			mSetTextAfterMeasure = false;
			post(new Runnable() {
				@Override
				public void run() {
					setTextAfterMeasure(mText);
				}
			});
		}
	}
	
	@Override
	public void onClick(View v) {
		if(mOnClickListener!=null){
			mOnClickListener.onClick(this);
			return;
		}
		
		// Toggles only while the label is visible, so untrimmed text ignores taps.
		if(mBtnExpand.getVisibility() == View.VISIBLE){
			mCollapsed = !mCollapsed;
			if(mCollapsed){
				setText(mText);
				// Both branches animate the height for 200 ms and restore wrap_content when the
				// animation ends.
				new ViewExpandAnimator(this)
					.setToMeasureHeight(getMeasuredWidth())
					.setWrapContentOnAnimEnd()
					.setDuration(200)
					.start();
			}else{
				setExpandText();
				new ViewExpandAnimator(this)
					.setToMeasureHeight(getMeasuredWidth())
					.setWrapContentOnAnimEnd()
					.setDuration(200)
					.start();
			}
		}
	}
	
	protected void setExpandText(){
		mBtnExpand.setText(R.string.view_collapse);
		measureExpandBtn();
		SpannableStringBuilder builder = new SpannableStringBuilder();
		if(!TextUtils.isEmpty(mText)){
			builder.append(mText);
		}
		// A placeholder "#" is drawn as a transparent drawable 4dp wider and 5dp shorter than the
		// label, reserving room for the overlaid label.
		int start = builder.length();
		builder.append("#");
		ColorDrawable drawable = new ColorDrawable(Color.TRANSPARENT);
		drawable.setBounds(0, 0, mBtnExpand.getMeasuredWidth()+SystemUtils.dipToPixel(getContext(), 4),
				mBtnExpand.getMeasuredHeight()-SystemUtils.dipToPixel(getContext(), 5));
		ImageSpan span = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
		builder.setSpan(span, start, builder.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
		mTextView.setText(builder);
	}
	
	/**
	 * UNSPECIFIED specs give the label's natural size, which is read right after this call.
	 */
	private void measureExpandBtn(){
		mBtnExpand.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
	}
}
