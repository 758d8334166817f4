/*
 * Draws a tinted overlay with a rectangular hole cut around a chosen view, and passes single taps
 * inside that hole to the sibling views stacked beneath it. setHollowView must run before any tap
 * is handled, because it builds the hole rectangle that both the background drawable and the tap
 * test read. Every touch goes to a gesture detector first and then through normal dispatch.
 */
package com.garbenor.waiqing.ui.tip;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.garbenor.core.Listener;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class TipHollowLayout extends LinearLayout{

    Rect mClipRect;
    GestureDetector mGd;
    Listener<Void> mHollowClickListener;
    
    public TipHollowLayout(Context context) {
        super(context);
        init();
    }  

    public TipHollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }
    
    private void init(){
        // Renders this view in a software layer, so the software canvas applies the background's
        // DIFFERENCE clip.
        ViewCompat.setLayerType(this, ViewCompat.LAYER_TYPE_SOFTWARE, null);
        mGd = new GestureDetector(getContext(),new GestureDetector.SimpleOnGestureListener(){
            public boolean onSingleTapUp(MotionEvent e) {
                // Tap coordinates are local to this layout and are tested against the hole
                // rectangle built by setHollowView.
                if(mClipRect.contains((int)e.getX(), (int)e.getY())){
                    // forward the tap through the hollow area to the views underneath
                    MotionEvent down = MotionEvent.obtain(e);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    if(mHollowClickListener != null){
                        // The listener runs before the tap is forwarded, and it gets a null
                        // argument.
                        mHollowClickListener.onListenCallback(null);
                    }
                    // Siblings with a lower index are drawn below this layout. The loop walks them
                    // from the nearest one down to index 0, giving each a copied DOWN event and
                    // then the original UP event. Example: at index 3, children 2, 1 and 0 each
                    // receive the pair.
                    ViewGroup vg = (ViewGroup) getParent();
                    int index = vg.indexOfChild(TipHollowLayout.this);
                    while(index > 0){
                        View view = vg.getChildAt(--index);
                        view.dispatchTouchEvent(down);
                        view.dispatchTouchEvent(e);
                    }
                    down.recycle();
                }
                // Returning false leaves the tap unconsumed by the detector; dispatchTouchEvent
                // ignores the detector's result anyway.
                return false;
            }
        });
        // Being clickable lets this layout consume the whole gesture, so views beneath get taps
        // only through the forwarding above.
        setClickable(true);
    }
    
    public void SetHollowClickListener(Listener<Void> listener){
        mHollowClickListener = listener;
    }
    
    public Rect setHollowView(View hollowView){
        final Rect clip = new Rect();
        View content = ((Activity)hollowView.getContext()).findViewById(android.R.id.content);
        View parent = content;
        // The content view's global top plus its top padding becomes the vertical origin for the
        // hole.
        parent.getGlobalVisibleRect(clip);
        int top = clip.top + content.getPaddingTop();
        hollowView.getGlobalVisibleRect(clip);
        // Moves the hole into content-relative coordinates, keeping its size and left edge.
        // Example: content at global top 75 with no padding and a hollow view at (20,300,220,400)
        // give (20,225,220,325).
        clip.offsetTo(clip.left, clip.top - top);
        mClipRect = clip;
        final int color = getResources().getColor(R.color.tip_bg);
        final Paint p = new Paint();
        p.setStyle(Paint.Style.FILL);
        p.setColor(color);
        WUtils.setViewBackground(this, new Drawable() {
            
            @Override
            public void setColorFilter(ColorFilter cf) {
            }
            
            @Override
            public void setAlpha(int alpha) {
            }
            
            @Override
            public int getOpacity() {
                return 0;
            }
            
            @Override
            public void draw(Canvas canvas) {
                canvas.save();
                // Clipping to the bounds and then subtracting the hole makes the fill cover
                // everything except the hollow view's rectangle.
                canvas.clipRect(getBounds());
                canvas.clipRect(clip, Region.Op.DIFFERENCE);
                canvas.drawRect(getBounds(), p);
                canvas.restore();
            }
        });
        return clip;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event feeds the gesture detector first, and normal dispatch continues whatever the
        // detector returns.
        mGd.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

}
