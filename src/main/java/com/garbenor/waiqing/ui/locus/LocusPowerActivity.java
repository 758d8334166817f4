/*
 * Shows one person's table of rows for a single day, fetched from the LocusPowerList endpoint with
 * the person's id and that day's start as request parameters. The launch bundle carries the id,
 * display name and time, and the name and formatted day make up the title. GetRunner posts the
 * request, parses a "title" array into column headers and a "list" array of string arrays into
 * rows, and measures each row's pixel height in advance. onGetEventSuccess hands the headers to
 * PowerAdapter before the base table handles the event, and the adapter then draws headers, cells,
 * column widths and row heights from that shared data.
 */
package com.garbenor.waiqing.ui.locus;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.table.TableBaseActivity;
import com.garbenor.waiqing.ui.a.table.TableSetAdapter;
import com.garbenor.waiqing.utils.ChooseYMDateBar;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class LocusPowerActivity extends TableBaseActivity{
		
	/**
	 * Keys here must match the ones read back: "id" becomes the uid request parameter, "name" goes
	 * into the title, and "time" is read by getTime, which falls back to the current time when it
	 * is absent.
	 */
	static Bundle buildLaunchBundle(String uid,String name,long time){
		Bundle bundle = new Bundle();
		bundle.putString("id", uid);
		bundle.putString("name", name);
		bundle.putLong("time", time);
		return bundle;
	}
	
	/**
	 * Kept so onGetEventSuccess can refill its column titles; the same instance is passed to the
	 * base table in onCreate.
	 */
	private PowerAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The runner and the table setup share the URLUtils.LocusPowerList key, which is also the
		// URL GetRunner posts to.
		mEventManager.registerEventRunner(URLUtils.LocusPowerList, new GetRunner());
		setSimpleInfo(URLUtils.LocusPowerList, mAdapter = new PowerAdapter(), null);
		
		// Adds uid and day to the request parameters; day is the launch time cut to the start of
		// its day, so every request asks for the same single day.
		registerPlugin(new SimpleHttpParamActivityPlugin("uid", getIntent().getStringExtra("id")).addKeyValue("day", String.valueOf(getTime())));
		
		if(!GlobalSetting.CheckSecuritySoftware){
			findViewById(R.id.viewTip).setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.locus_power_activity;
		ba.mTitleText = getIntent().getStringExtra("name") + getString(R.string.locus_power) + 
				"(" + DateFormatUtils.format(getTime(), DateFormatUtils.getBarsYMd()) + ")";
	}
	
	/**
	 * Normalises the launch "time" extra, or the fixed system time when it is absent, to the start
	 * of its day; the title and the day request parameter both use this value, so they always
	 * agree.
	 */
	public long getTime(){
		return WUtils.getDayZeroClockSecond(getIntent().getLongExtra("time", XApplication.getFixSystemTime()));
	}
	
	@Override
	protected void onGetEventSuccess(Event evt) {
		// Index 1 is the header list that GetRunner adds second. Titles are replaced before super
		// runs, so the column count is current when the base class handles the rows. On failure
		// the old titles stay.
		if(evt.isSuccess()){
			mAdapter.mTitles.clear();
			mAdapter.mTitles.addAll((List<String>)evt.getReturnParamAtIndex(1));
		}
		super.onGetEventSuccess(evt);
	}

	/**
	 * Returning null supplies no date picker bar; the day is fixed by the launch time.
	 */
	@Override
	protected ChooseYMDateBar onCreateChooseDateBar() {
		return null;
	}
	
	/**
	 * Row -1 and column -1 are header positions: row -1 shows the titles, and column -1 gets no
	 * text and zero width.
	 */
	private static class PowerAdapter extends TableSetAdapter<PowerItem>{
		
		private List<String> mTitles = new ArrayList<String>();

		@Override
		public int getColumnCount() {
			return mTitles.size();
		}

		/**
		 * Padding and the 14sp size are set on every call, reused views included, and they match
		 * what GetRunner measured with, so the row heights fit. Titles and row values are both
		 * read by column position.
		 */
		@Override
		public View getView(int wPosition, int dPosition, View view, ViewGroup parent) {
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
			}
			updateCommonUI(view, wPosition, dPosition);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			int padding = WUtils.dipToPixel(6);
			tv.setPadding(padding, padding, padding, padding);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
			if(wPosition == -1){
				SystemUtils.setTextColorResId(tv, R.color.normal_black);
				if(dPosition >= 0){
					tv.setText(WUtils.getItem(dPosition, mTitles));
				}
			}else{
				PowerItem item = (PowerItem) getItem(wPosition);
				if(dPosition >= 0){
					tv.setText(WUtils.getItem(dPosition, item.items));
				}
			}
			return view;
		}

		/**
		 * The location column gets 140dp, the width GetRunner used when measuring its text; other
		 * columns take the base width. Column -1 returns 0, so the row-header column takes no
		 * space.
		 */
		@Override
		public int getWidth(int dPosition) {
			if(dPosition == -1){
				return 0;
			}else{
				String text_header = WUtils.getItem(dPosition, mTitles);
				if(!TextUtils.isEmpty(text_header)){
					if(text_header.equals(WUtils.getString(R.string.location))){
						return WUtils.dipToPixel(140);
					}
				}
			}
			return super.getWidth(dPosition);
		}

		/**
		 * Data rows use the height measured in GetRunner; the header row (-1) keeps the base
		 * height.
		 */
		@Override
		public int getHeight(int wPosition) {
			if(wPosition >= 0){
				PowerItem item = (PowerItem) getItem(wPosition);
				return item.height;
			}
			return super.getHeight(wPosition);
		}
	}
	
	/**
	 * One table row: its cell texts in column order and its precomputed height in pixels. items
	 * starts as an empty list rather than null.
	 */
	private static class PowerItem{
		List<String> items = Collections.emptyList();
		int height;
	}
	
	private static class GetRunner extends XHttpRunner{
		@Override
		public void onEventRun(Event event) throws Exception {
			JSONObject joReturn = doPost(event, URLUtils.LocusPowerList, 
					new RequestParams(event.findParam(HashMap.class)));
			List<PowerItem> listItems = new ArrayList<LocusPowerActivity.PowerItem>();
			List<String> listHeader = JsonParseUtils.parseArrays(joReturn, "title", String.class);
			if(joReturn.has("list")){
				JSONArray jaList = joReturn.getJSONArray("list");
				int size = jaList.length();
				// A throwaway cell's text view at the same 14sp lays each text out as the real cells do,
				// in the width inside getView's 6dp padding, so the measured heights match what is drawn.
				View virtualView = SystemUtils.inflate(XApplication.getApplication(), R.layout.common_adapter_table_item);
				TextView tv = (TextView) virtualView.findViewById(R.id.tv);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				tv.setPadding(0, 0, 0, 0);
				for(int i=0;i<size;i++){
					PowerItem item = new PowerItem();
					item.items = JsonParseUtils.parseArrays(jaList.getJSONArray(i), String.class);
					int index = 0;
					for(String ss : item.items){
						int width;
						// A cell in the location column is measured at 140dp, matching getWidth,
						// and any other cell at 85dp. Subtracting 12dp leaves the text width
						// inside 6dp of padding on each side.
						if(WUtils.getString(R.string.location).equals(WUtils.getItem(index, listHeader))){
							width = WUtils.dipToPixel(140);
						}else{
							width = WUtils.dipToPixel(85);
						}
						tv.setText(ss);
						tv.measure(View.MeasureSpec.makeMeasureSpec(width - WUtils.dipToPixel(12), View.MeasureSpec.EXACTLY),
								View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
						// A row is as tall as its tallest cell.
						if(tv.getMeasuredHeight() > item.height){
							item.height = tv.getMeasuredHeight();
						}
						index++;
					}
					// Adds back the 12dp of vertical padding, then applies a 50dp floor. At
					// density 1, a tallest text of 40px gives 52px, while 20px gives 32px, which
					// is raised to 50px.
					item.height += WUtils.dipToPixel(12);//padding
					if(item.height < WUtils.dipToPixel(50)){
						item.height = WUtils.dipToPixel(50);
					}
					listItems.add(item);
				}
			}
			event.addReturnParam(listItems);
			event.addReturnParam(listHeader);
			event.setSuccess(true);
		}
	}
}
