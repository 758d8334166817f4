/*
 * Adds a history-purchase root level to a multi-level goods chooser: the root is a Goods of type
 * "1" built from the group id, and its children come from the "/report/mer/history" request for
 * the client id given to the constructor. Returned goods get cli_price copied from price, are
 * sorted newest first, and get a marker Goods with is_time set before each new calendar day.
 * HeadTimeViewAdapterWraper draws those markers as date header rows and hands every other row to
 * the wrapped adapter. Choosing or removing a child of this root shows a tip dialog once but never
 * blocks the action.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.Listener;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class GoodsHistoricalPurchasePlugin extends ActivityPlugin<BaseUserMultiLevelActivity> 
		implements BaseUserMultiLevelActivity.RootLevelItemPlugin<Goods>,ChooseActivityPlugin.ChooseIntercepterPlugin<Goods>{

	/**
	 * Group id of the root item created most recently; onInterceptAddItem compares parents against
	 * it to recognise children of this root.
	 */
	private String mGroupId;
	private String cli_id;
	
	public GoodsHistoricalPurchasePlugin(String cli_id) {
		this.cli_id = cli_id;
	}
	
	@Override
	protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
		super.onAttachActivity(activity);
		// Registered on attach so the request in requestRootLevelItemChilds has a runner, with
		// results parsed as Goods.
		AndroidEventManager.getInstance().registerEventRunner("/report/mer/history", 
				new SimpleGetListRunner("/report/mer/history",Goods.class));
	}

	@Override
	public Goods createRootLevelItem(String groupId) {
		mGroupId = groupId;
		Goods goods = new Goods(groupId);
		goods.isType = "1";
		return goods;
	}

	@Override
	public CharSequence getRootLevelItemName() {
		return WUtils.getString(R.string.goods_history_purchase);
	}

	@Override
	public void requestRootLevelItemChilds(final Listener<List<Goods>> callback) {
		mActivity.pushEvent("/report/mer/history", 
				new HttpMapValueBuilder().put("cli_id", cli_id)
				.put("data_type", 1)
				.put("sort", 1).build()).addEventListener(new EventManager.OnEventListener() {
					
					@Override
					public void onEventRunEnd(Event event) {
						// A missing or empty result still calls back, with an empty list, so the
						// level always gets an answer.
						List<Goods> listGoods = (List<Goods>) event.findReturnParam(List.class);
						if(!WUtils.isCollectionEmpty(listGoods)){
							for(Goods goods : listGoods){
								goods.cli_price = goods.price;
							}
							List<Goods> sortList = sortHistoryGoods(listGoods);
							callback.onListenCallback(sortList);
						}else{
							callback.onListenCallback(new ArrayList<Goods>());
						}
					}
				});
	}
	
	/**
	 * Sorts the given list in place, newest first, then builds a new list with a header before
	 * each day. For example, items at D 18:00, D 09:00 and D-1 12:00 become [header D, 18:00,
	 * 09:00, header D-1, 12:00].
	 */
	public List<Goods> sortHistoryGoods(List<Goods> listGoods){
		Collections.sort(listGoods, new Comparator<Goods>() {
			@Override
			public int compare(Goods lhs, Goods rhs) {
				// Swapping the arguments to Long.compare makes larger times, that is newer ones,
				// come first.
				return Long.compare(rhs.time, lhs.time);
			}
		});
		Goods beforeGoods = null;
		List<Goods> newListGoods = new ArrayList<Goods>();
		for(Goods childGoods : listGoods){
			// The first item always gets a header, since there is no earlier day to compare with.
			if(beforeGoods == null){
				Goods timeGoods = new Goods("");
				timeGoods.is_time = true;
				timeGoods.time = childGoods.time;
				newListGoods.add(timeGoods);
				newListGoods.add(childGoods);
			}else{
				// time is multiplied by 1000 before the day comparison, so it is treated as
				// seconds.
				if(DateUtils.isDateDayEqual(childGoods.time * 1000, beforeGoods.time * 1000)){
					newListGoods.add(childGoods);
				}else{
					Goods timeGoods = new Goods("");
					timeGoods.is_time = true;
					timeGoods.time = childGoods.time;
					newListGoods.add(timeGoods);
					newListGoods.add(childGoods);
				}
			}
			// Comparing each item only with the one before it works because the list is sorted,
			// which keeps items of the same day next to each other.
			beforeGoods = childGoods;
		}
		return newListGoods;
	}
	
	@Override
	public BaseAdapter onWrapLevelAdapter(BaseUserAdapter adapter) {
		return new HeadTimeViewAdapterWraper(adapter);
	}
	
	@Override
	public boolean onInterceptIsChooseItem(Goods item) {
		return false;
	}
	
	@Override
	public boolean onInterceptAddItem(Goods item) {
		// Applies only to items chosen by click whose parent is this root; the "GoodsHisorical"
		// tip key keeps the dialog to one showing, and returning false lets the add go ahead.
		if(mActivity.isChooseFromClick() && item.mParent != null 
				&& item.mParent.getId().equals(mGroupId)){
			if(TipItem.read("GoodsHisorical") == null){
				mActivity.showYesNoDialog(R.string.ok, 0, R.string.goods_history_purchase_choose_dialog_tip, null);
				TipItem.save("GoodsHisorical");
			}
		}
		return false;
	}
	
	@Override
	public boolean onInterceptRemoveItem(Goods item) {
		return onInterceptAddItem(item);
	}
	
	public static class HeadTimeViewAdapterWraper extends AdapterWrapper{

		public HeadTimeViewAdapterWraper(ListAdapter adapter) {
			super(adapter);
		}
		
		@Override
		public int getViewTypeCount() {
			// Adds one view type for headers; getItemViewType gives headers the index
			// super.getViewTypeCount(), which is the new last slot.
			return super.getViewTypeCount() + 1;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Goods goods = (Goods) getItem(position);
			if(goods.is_time){
				if(convertView == null){
					// The separate header view type keeps recycled header views apart from item
					// views, so a reused convertView here is the TextView made below.
					convertView = createTimeView(parent.getContext());
				}
				TextView viewTime = (TextView) convertView;
				// Header text is the month and day of the time, followed by the stock label.
				String timeStr = DateFormatUtils.formatMd(goods.time) + "  " + WUtils.getString(R.string.goods_stock);
				viewTime.setText(timeStr);
				// Clears any click listener so tapping a header row does nothing.
				convertView.setOnClickListener(null);
			}else{
				convertView = super.getView(position, convertView, parent);
			}
			return convertView;
		}
		
		@Override
		public int getItemViewType(int position) {
			Goods goods = (Goods) getItem(position);
			if(goods.is_time){
				return super.getViewTypeCount();
			}else{
				return super.getItemViewType(position - 1);
			}
		}
		
		private TextView createTimeView(Context context){
			TextView viewTime = new TextView(context);
			viewTime.setMinimumHeight(SystemUtils.dipToPixel(context, 15));
			viewTime.setPadding(WUtils.dipToPixel(10), WUtils.dipToPixel(5), 0, WUtils.dipToPixel(5));
			viewTime.setBackgroundColor(0xfff5f5f5);
			viewTime.setTextSize(12);
			SystemUtils.setTextColorResId(viewTime, R.color.gray);
			return viewTime;
		}
	}

}
