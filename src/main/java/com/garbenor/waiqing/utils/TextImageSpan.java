/*
 * An image span that draws white text centred on a background drawable sized to fit that text. The
 * constructor lays out a throwaway TextView with the resource as background and keeps its measured
 * size and a copy of its paint. getDrawable stretches the image to that size. draw paints the
 * image through the parent class, then draws the text over it in the same spot.
 */
package com.garbenor.waiqing.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextPaint;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.garbenor.waiqing_core.R;

public class TextImageSpan extends OffsetImageSpan{
    
	private int mWidth;
	private int mHeight;
	private TextPaint mPaint;
	private String mText;

    public TextImageSpan(Context context, int resourceId, String text) {
        // The default text size is 10sp.
        this(context, resourceId, text, 10.0f);
    }

    public TextImageSpan(Context context,int resourceId,String text,float textSize){
        super(context, resourceId, ALIGN_BASELINE);

        TextView tv = new TextView(context);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
        tv.setText(text);
        tv.setGravity(Gravity.CENTER);
        tv.setTextColor(context.getResources().getColor(R.color.white));
        tv.setBackgroundResource(resourceId);
        // UNSPECIFIED specs let the view take its natural size: the text plus padding, or the
        // background's minimum size if larger.
        tv.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        
        mText = text;
        mPaint = new TextPaint();
        // Copying the measured view's paint makes the drawn text match the size used to compute
        // mWidth and mHeight.
        mPaint.set(tv.getPaint());
        mPaint.setColor(context.getResources().getColor(R.color.white));
        
        mWidth = tv.getMeasuredWidth();
        mHeight = tv.getMeasuredHeight();
        
    }
    
    public TextPaint getTextPaint(){
    	return mPaint;
    }
    
    @Override
    public Drawable getDrawable(){
        Drawable d = super.getDrawable();
        // Bounds are reset on every call, so the image always matches the measured text box.
        d.setBounds(0, 0, mWidth, mHeight);
        return d;
    }

    @Override
    public void draw(Canvas canvas, CharSequence text, int start, int end, float x, int top, int y, int bottom, Paint paint) {
        super.draw(canvas, text, start, end, x, top, y, bottom, paint);
        
        float tw = mPaint.measureText(mText);
        Paint.FontMetricsInt fontMetricsInt = mPaint.getFontMetricsInt();
        
        // Example: bottom 100, height 40 and descent 8 give a shift of 52. The inherited mYOffset
        // is then added.
        int shift = bottom - mHeight;
        if (this.getVerticalAlignment() == ALIGN_BASELINE) {
            shift -= fontMetricsInt.descent;
        }
        shift += mYOffset;
        
        // baseline that centers the text vertically inside the image
        int baseline = (mHeight + shift + shift - fontMetricsInt.bottom - fontMetricsInt.top) / 2;
        // The baseline equals shift + (mHeight - fm.bottom - fm.top) / 2. With shift 52, height
        // 40, top -30 and bottom 8 it is 83. The x offset (mWidth - tw) / 2 centres the text
        // across the image.
        canvas.drawText(mText, x + (mWidth - tw) / 2f, (float)baseline, mPaint);
    }
}
