/*
 * Shows a month check-in summary as a table built from the /attendance/monthstat result: each cell
 * takes its user from mItems by column and its head label from mHeads by row. onCreate registers
 * the list runner for that code. On success, onGetEventSuccess refills mHeads before the base
 * class fills the items; onEventRunEnd empties the table for error id 80004. Tapping a head cell
 * sorts the users by that row on a background MyAsyncTask, and tapping a user cell opens that
 * user's month detail. A tip overlay appears after the first successful load and is dismissed for
 * good on the next touch.
 */
package com.garbenor.waiqing.ui.daka;

import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garbenor.core.Event;
import com.garbenor.core.NameObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQUserSharedPreferenceDefine;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.table.TableBaseActivity;
import com.garbenor.waiqing.ui.a.table.TableSetAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.DotDrawable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class CheckInRecordMonthSummaryActivity extends TableBaseActivity{
	
	/**
	 * Tip overlay; null when the preference flag for this class is already set, and set back to
	 * null once dismissed, so every use checks for null first.
	 */
	private View mViewTip;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setSimpleInfo("/attendance/monthstat", new TableAdapter(), getString(R.string.daka_month_summary_no_resutl));
		
		mChooseDateBar.setIsLimit(true);
		// Each list entry of the response is parsed into a UserItem; onEventRunEnd matches the
		// same code string.
		mEventManager.registerEventRunner("/attendance/monthstat", new SimpleGetListRunner("/attendance/monthstat", UserItem.class));
		
		// The boolean keyed by the class name records that the tip was dismissed once; while it is
		// unset, the tip is built and added here but stays hidden until data arrives.
		if(WQUserSharedPreferenceDefine.getBoolValue(getClass().getName(), false) == false){
			mViewTip = SystemUtils.inflate(this, R.layout.daka_monthsummary_sort_tip);
			TextView tvTip = (TextView)mViewTip.findViewById(R.id.tvTip);
			// One 6dp white dot drawable is shared by the three ImageSpans, and each span replaces
			// a '#' placeholder, so the three tip lines read as bullets.
			DotDrawable d = new MyDotDrawable();
			d.setBounds(0, 0, SystemUtils.dipToPixel(this, 6), SystemUtils.dipToPixel(this, 6));
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append("#").setSpan(new ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append("  ").append(getString(R.string.daka_sort_tip)).append("\n");
			
			// The start offset is read before appending '#', so the span covers exactly the one
			// new character.
			int start = ssb.length();
			ssb.append("#").setSpan(new ImageSpan(d), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append("  ").append(getString(R.string.daka_sort_tip2)).append("\n");
			
			start = ssb.length();
			ssb.append("#").setSpan(new ImageSpan(d), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append("  ").append(getString(R.string.daka_sort_tip3));
			
			tvTip.setText(ssb);
			FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			fp.gravity = Gravity.TOP;
			fp.leftMargin = SystemUtils.dipToPixel(this, 32);
			fp.rightMargin = SystemUtils.dipToPixel(this, 32);
			fp.topMargin = SystemUtils.dipToPixel(this, 4);
			// Kept hidden so it does not cover an empty screen before the first result.
			mViewTip.setVisibility(View.GONE);
			addContentView(mViewTip, fp);
		}
		
		registerPlugin(new CheckInRecordFindActivityPlugin(mTabButtonAdapter));
	}
	
	//让tip前的点垂直居中
	private static class MyDotDrawable extends DotDrawable{
		public MyDotDrawable() {
			super(Color.WHITE);
		}
		
		/**
		 * The canvas is shifted up by 14dp around the base draw; save and restore keep the shift
		 * from affecting text drawn after the span.
		 */
		@Override
		public void draw(Canvas canvas) {
			canvas.save();
			canvas.translate(0f, -SystemUtils.dipToPixel(XApplication.getApplication(), 14));
			super.draw(canvas);
			canvas.restore();
		}
	}

	
	@Override
	public void onEventRunEnd(Event evt) {
		// Only failures of the monthstat event are handled; the cast and getErrorId sit inside the
		// try, so a failure exception of another type is caught and printed instead of crashing.
		super.onEventRunEnd(evt);
		if("/attendance/monthstat".equals(evt.getStringCode())){
			if(evt.isSuccess() == false){
				try {
					XHttpException e = (XHttpException)evt.getFailException();
					// For error id 80004, heads and items are cleared and the table is hidden
					// behind the fail view with the no_auth_check_work text.
					if (e.getErrorId() == 80004) {
						((TableAdapter) mAdapter).mHeads.clear();
						mAdapter.clear();
						mTableView.setVisibility(View.GONE);
						getBaseScreen().showFailView();
						getBaseScreen().setFailText(WUtils.getString(R.string.no_auth_check_work));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	protected void onGetEventSuccess(Event event) {
		// Heads are replaced before super fills the items, because the column count and the row
		// labels both come from mHeads.
		TableAdapter a = (TableAdapter)mAdapter;
		a.mHeads.clear();
		JSONObject jsonObject = event.findReturnParam(JSONObject.class);
		a.mHeads.addAll(JsonParseUtils.parseStringArray(jsonObject, "head"));
		super.onGetEventSuccess(event);
		
		// The tip is shown only once a successful load has filled the table.
		if(mViewTip != null){
			mViewTip.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On the first touch-down while the tip is visible, the flag is stored so the tip never
		// returns, and the view is hidden and released; the event is still passed on, so the same
		// touch also reaches the table.
		if(ev.getAction() == MotionEvent.ACTION_DOWN){
			if(mViewTip != null && mViewTip.getVisibility() == View.VISIBLE){
				WQUserSharedPreferenceDefine.setBoolValue(getClass().getName(), true);
				mViewTip.setVisibility(View.GONE);
				mViewTip = null;
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * One user; data holds one string per head in mHeads order, either a count or a duration text
	 * containing the hour or minute strings.
	 */
	private static class UserItem{
		String uid;
		String uname;
		@JsonAnnotation(listItem=String.class)
		List<String> data = new ArrayList<String>(); 
	}
	
	private class TableAdapter extends TableSetAdapter<UserItem> implements View.OnClickListener{
		
		private List<String> mHeads = new ArrayList<String>();
		/**
		 * Head label to cell colours. It is filled first from the plugins of the current function
		 * id and then from the five fixed labels, so a fixed label overwrites a plugin entry with
		 * the same name.
		 */
		private HashMap<String, DakaTableColorInfo> mMapHeadToColorId = new HashMap<String, DakaTableColorInfo>();
		
		public TableAdapter() {
			List<DakaRelationFunctionPlugin> list = FunctionManager.getFunIdPlugins(WUtils.getFunId
			(CheckInRecordMonthSummaryActivity.this), DakaRelationFunctionPlugin.class);
			for(DakaRelationFunctionPlugin plugin : list){
				DakaTableColorInfo info = plugin.getTableColorInfo();
				if(info != null){
					mMapHeadToColorId.put(FunUtils.getFunName(plugin.getFunId()), info);
				}
			}
			mMapHeadToColorId.put(getString(R.string.daka_not_checkin), 
					new DakaTableColorInfo(R.color.daka_not_checkin, 0xffffefe5));
			mMapHeadToColorId.put(getString(R.string.daka_late), 
					new DakaTableColorInfo(R.color.daka_late, 0xfff8ebf5));
			mMapHeadToColorId.put(getString(R.string.daka_leave_early), 
					new DakaTableColorInfo(R.color.daka_late, 0xfff8ebf5));
			mMapHeadToColorId.put(getString(R.string.daka_time_error), 
					new DakaTableColorInfo(R.color.daka_time_error, 0xfffcedea));
			mMapHeadToColorId.put(getString(R.string.daka_loc_error), 
					new DakaTableColorInfo(R.color.daka_time_error, 0xfffcedea));
		}
		
		@Override
		public void replaceAll(Collection<UserItem> collection) {
			// New data clears the sorted row and resets the direction, so no sort arrow points at
			// a stale row.
			mSortColumn = -1;		
			mAsc = true;
			super.replaceAll(collection);
		}

		@Override
		public int getColumnCount() {
			return mHeads.size();
		}

		@Override
		public View getView(int column, int row, View convertView,
				ViewGroup parent) {
			// The click listener is attached only when the view is inflated; recycled views keep
			// it, and the tags set below carry the new position.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.common_adapter_table_item);
				convertView.setOnClickListener(this);
			}
			updateCommonUI(convertView, column, row);
			
			TextView tvColumn = (TextView)convertView.findViewById(R.id.tv);
			SystemUtils.setTextColorResId(tvColumn, R.color.gray);
			tvColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
			
			convertView.setTag(R.id.tv, column);
			convertView.setTag(R.id.viewBottomLine, row);
			// Corner cell (-1,-1) shows the chosen year-month; getChooseTime is divided by 1000
			// before formatting.
			if (column == -1 && row == -1) {
				tvColumn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
				String strTime = DateFormatUtils.format(
						mChooseDateBar.getChooseTime() / 1000,
						DateFormatUtils.getYM());
				tvColumn.setText(strTime);
			}else if(row == -1){
				UserItem userItem = mItems.get(column);
				convertView.setTag(userItem);
				SystemUtils.setTextColorResId(tvColumn, R.color.normal_black);
				tvColumn.setText(userItem.uname);
			}else if (column == -1) {
				String strHead = mHeads.get(row);
				// The sorted head gets a second line with an up arrow for ascending or a down
				// arrow for descending, lowered 2dp by OffsetImageSpan.
				if (mSortColumn == row) {
					SystemUtils.setTextColorResId(tvColumn, R.color.normal_black);
					SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder(
							strHead);
					spannableStringBuilder.append("\n");
					int start = spannableStringBuilder.length();
					spannableStringBuilder.append("#");
					OffsetImageSpan maskImageSpan = new OffsetImageSpan(
							parent.getContext(),
							mAsc ? R.drawable.nav_btn_sort_up
									: R.drawable.nav_btn_sort_down, 0)
							.setYOffset(SystemUtils.dipToPixel(parent.getContext(), 2));
					spannableStringBuilder.setSpan(maskImageSpan, start,
							spannableStringBuilder.length(),
							Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					tvColumn.setText(spannableStringBuilder);
				}else{
					tvColumn.setText(strHead);
				}
				
			}else{
				UserItem userItem = mItems.get(column);
				convertView.setTag(userItem);
				String time = userItem.data.get(row);
				// Values without the hour or minute strings are counts. For example, "3" is
				// coloured by its head, while "0" stays gray and shows as 0.
				if (!time.contains(WUtils.getString(R.string.hour_shi))
						&& !time.contains(WUtils.getString(R.string.fen))) {
					int count = SystemUtils.safeParseInt(userItem.data.get(row));
					if (count > 0) {
						setTextColorAndBackgroundColor(convertView, row, tvColumn);
					}
					tvColumn.setText(String.valueOf(count));
				} else {
					tvColumn.setText(String.valueOf(time));
					try {
						// indexOf > 0 needs some text before the unit, so "2" followed by the hour
						// string is tinted blue, but a value that starts with the unit keeps the
						// gray default.
						if (time.indexOf(WUtils.getString(R.string.hour_shi)) > 0) {
							SystemUtils.setTextColorResId(tvColumn, R.color.daka_askleave);
							convertView.setBackgroundColor(0xffe4f5fd);
						} else if (time.indexOf(WUtils.getString(R.string.fen)) > 0) {
							SystemUtils.setTextColorResId(tvColumn, R.color.daka_askleave);
							convertView.setBackgroundColor(0xffe4f5fd);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			return convertView;
		}
		
		/**
		 * Looks up the colours by head label; a head missing from the map falls back to the
		 * not-checked-in colours.
		 */
		private void setTextColorAndBackgroundColor(View convertView, int row, TextView tvColumn){
			String key = mHeads.get(row);
			DakaTableColorInfo cfg = mMapHeadToColorId.get(key);
			if(cfg == null){
				SystemUtils.setTextColorResId(tvColumn, R.color.daka_not_checkin);
				convertView.setBackgroundColor(0xffffefe5);
			}else{
				SystemUtils.setTextColorResId(tvColumn, cfg.tvColorId);
				convertView.setBackgroundColor(cfg.bgColor);
			}
		}

		@Override
		public int getWidth(int column) {
			// Only the head column (-1) keeps the base width; every data column is fixed at 65dp.
			if(column == -1){
				return super.getWidth(column);
			}
			return SystemUtils.dipToPixel(XApplication.getApplication(), 65);
		}

		@Override
		public void onClick(View v) {
			int column = (Integer) v.getTag(R.id.tv);
			final int row = (Integer) v.getTag(R.id.viewBottomLine);
			// Head cells only: tapping the sorted row again flips its direction, and tapping a new
			// row sorts it descending first; the corner cell (row -1) does nothing.
			if (column == -1) {
				if(row >= 0){
					if (mSortColumn == row) {
						mAsc = !mAsc;
					} else {
						mSortColumn = row;
						mAsc = false;
					}
					showXProgressDialog();
					// The task sorts its own copy. onPostExecute applies the result only if the
					// sorted row and direction still match, so a late result from an earlier tap
					// is dropped.
					new MyAsyncTask(mSortColumn, mItems, mAsc){
						@Override
						protected void onPostExecute(Void result) {
							dismissXProgressDialog();
							if(columnIndex == mSortColumn && mAsc == asc){
								mItems.clear();
								mItems.addAll(items);
								notifyDataSetChanged();
							}
						}
					}.execute();
				}
			}else{
				// A user cell opens the detail screen with every user as a NameObject, this user's
				// index as the page, and the tapped head row, or 0 when the user's name cell was
				// tapped.
				UserItem userItem = (UserItem)v.getTag();
				Bundle bundle = new Bundle();
				bundle.putLong("time", mChooseDateBar.getChooseTime()/1000);
				ArrayList<NameObject> users = new ArrayList<NameObject>();
				for(UserItem u : mItems){
					users.add(new NameObject(u.uid, u.uname));
				}
				bundle.putSerializable("users", users);
				bundle.putInt("page", mItems.indexOf(userItem));
				if (row >= 0) {
					bundle.putInt("column", row);
				}else{
					bundle.putInt("column", 0);
				}
				SystemUtils.launchActivity(CheckInRecordMonthSummaryActivity.this, CheckInRecordUserMonthDetailTabActivity.class, bundle);
			}
		}
	}
	
	private static class MyAsyncTask extends AsyncTask<Void, Void, Void>{
		
		/**
		 * A private copy, so the background sort never touches the adapter's list while it is on
		 * screen.
		 */
		final List<UserItem> items = new ArrayList<CheckInRecordMonthSummaryActivity.UserItem>();
		
		final int columnIndex;
		final boolean asc;
		
		public MyAsyncTask(int columnIndex, List<UserItem> items, boolean asc) {
			this.columnIndex = columnIndex;
			this.items.addAll(items);
			this.asc = asc;
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Both comparators strip the hour string before parsing, so "12" followed by the hour
			// string compares as 12. Ascending returns first minus second: values 3 and 10 give
			// -7, which puts 3 first.
			if(asc){
				//升序
				Collections.sort(items, new Comparator<UserItem>() {

					@Override
					public int compare(UserItem arg0, UserItem arg1) {
						String info2 = arg1.data.get(columnIndex);
						String info1 = arg0.data.get(columnIndex);
						if (arg1.data.get(columnIndex).contains(
								WUtils.getString(R.string.hour))) {
							info2 = info2.replace(WUtils.getString(R.string.hour), "");
						}
						if (arg0.data.get(columnIndex).contains(
								WUtils.getString(R.string.hour))) {
							info1 = info1.replace(WUtils.getString(R.string.hour), "");
						}
						return SystemUtils.safeParseInt(info1) - SystemUtils.safeParseInt(info2);
					}
				});
			}else{
				//降序
				Collections.sort(items, new Comparator<UserItem>() {
					@Override
					public int compare(UserItem arg0, UserItem arg1) {
						String info2 = arg1.data.get(columnIndex);
						String info1 = arg0.data.get(columnIndex);
						if (arg1.data.get(columnIndex).contains(WUtils.getString(R.string.hour))) {
							info2 = info2.replace(WUtils.getString(R.string.hour), "");
						}
						if (arg0.data.get(columnIndex).contains(WUtils.getString(R.string.hour))) {
							info1 = info1.replace(WUtils.getString(R.string.hour), "");
						}
						return SystemUtils.safeParseInt(info2) - SystemUtils.safeParseInt(info1);
					}
				});
			}

			return null;
		}
	}
}
