/*
 * Renders string menu items as centred TextViews with a pressed-state background and a bottom
 * line, and colours the selected item blue. A MenuDisplayer registered for an exact label takes
 * over how that label's text is drawn. Items are added by string or string resource through the
 * SetBaseAdapter base.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.BottomLineDrawableWrapper;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;

public class TitleMenuAdapter extends SetBaseAdapter<String> {

	private HashMap<String, MenuDisplayer> mMapItemToDisplayer = new HashMap<String, MenuDisplayer>();
	
	@SuppressWarnings("deprecation")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The view and its background are built only when there is no recycled view; colour and
		// text are reapplied on every call, because a recycled view keeps what the last item set.
		if(convertView == null){
			TextView textView = new TextView(parent.getContext());
			textView.setMinimumHeight(WUtils.dipToPixel(45));
			textView.setGravity(Gravity.CENTER);
			SystemUtils.setTextColorResId(textView, R.color.normal_black);
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
			

			StateListDrawable sld = new StateListDrawable();
			sld.addState(new int[]{android.R.attr.state_pressed}, new ColorDrawable(Color.WHITE));
			// A StateListDrawable uses the first state that matches, so the pressed white must
			// come before this catch-all empty state set.
			sld.addState(new int[]{}, new ColorDrawable(0xfff2f4f5));
			
			WUtils.setViewBackground(textView, new BottomLineDrawableWrapper(sld).setPadding(WUtils.dipToPixel(12)));
			
			convertView = textView;
		}
		
		final TextView textView = (TextView)convertView;
		final String item = (String)getItem(position);
		
		if(isSelected(item)){
			SystemUtils.setTextColorResId(textView, R.color.blue);
		}else{
			SystemUtils.setTextColorResId(textView, R.color.normal_black);
		}
		
		// The lookup uses the exact label string, and registering the same label again replaces
		// its displayer.
		final MenuDisplayer md = mMapItemToDisplayer.get(item);
		if(md == null){
			textView.setText(item);
		}else{
			md.onDisplay(item, textView);
		}
		
		return convertView;
	}
	
	public void registerMenuDisplayer(int resId,MenuDisplayer md){
		registerMenuDisplayer(WUtils.getString(resId), md);
	}
	
	public void registerMenuDisplayer(String menu,MenuDisplayer md){
		mMapItemToDisplayer.put(menu, md);
	}
	
	public void addItem(int resId){
		addItem(WUtils.getString(resId));
	}
	
	public static interface MenuDisplayer{
		public void onDisplay(String item,TextView textView);
	}

}
