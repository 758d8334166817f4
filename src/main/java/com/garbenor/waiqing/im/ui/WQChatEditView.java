/*
 * Chat input bar that attaches a send-button handler over btnSend and btnAdd. It lays out the
 * "more" plugin pager as four-column grids sized from the screen width.
 */
package com.garbenor.waiqing.im.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.AdapterView;
import android.widget.GridView;

import com.garbenor.core.XApplication;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.im.ui.XChatEditView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class WQChatEditView extends XChatEditView{

	public WQChatEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	public WQChatEditView(Context context){
		super(context);
		init();
	}
	
	/**
	 * Both constructors call this after super, so findViewById relies on the send and add buttons
	 * existing once the superclass constructor returns.
	 */
	private void init(){
		registerSendBtnShowHandler(new SimpleSendBtnShowHandler(findViewById(R.id.btnSend), 
				findViewById(R.id.btnAdd)));
	}
	
	@Override
	protected MorePagerAdapter onCreateMorePagerAdapter(List<SendPlugin> list) {
		return new WQMorePagerAdapter(list, this);
	}


	private static class WQMorePagerAdapter extends MorePagerAdapter {

		public WQMorePagerAdapter(List<SendPlugin> list,
				AdapterView.OnItemClickListener onitemclicklistener) {
			super(list, onitemclicklistener);
		}
		
		@Override
		public GridView onCreateGridView(Context context) {
			GridView gridView = new GridView(context);
			int spacing = SystemUtils.dipToPixel(context, 12);
			int itemWidth = SystemUtils.dipToPixel(context, 60);
			gridView.setColumnWidth(itemWidth);
			gridView.setNumColumns(4);
			gridView.setVerticalSpacing(spacing);
			gridView.setCacheColorHint(Color.TRANSPARENT);
    		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
    		// Spacing stretches between columns while column width stays fixed at 60dp.
    		gridView.setStretchMode(GridView.STRETCH_SPACING);
    		// Splits the leftover width into five equal gaps, two of which become side padding.
    		// For example, a 1080px screen at density 3 gives itemWidth 180, 1080 − 720 = 360 and
    		// 360 / 5 = 72px per side. Integer division drops any remainder.
    		int padding = (XApplication.getScreenWidth() - 4*itemWidth) / 5;
    		gridView.setPadding(padding, spacing, padding, 0);
			return gridView;
		}
		
	}
}
