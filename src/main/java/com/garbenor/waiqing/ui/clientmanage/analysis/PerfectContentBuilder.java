/*
 * Configures a client list whose adapter, item-click behaviour and header text are chosen at setup
 * time. Calling setRankInfo, setListInfo or setSaleInfo picks a mode by storing a creator class
 * name in mUrlValues, and the last of these calls wins. The listener class name is stored the same
 * way. When onAttachActivity runs, both names are turned back into objects by reflection, so
 * createAdapter and item clicks depend on that call having succeeded. After a refresh, the list
 * count key or, failing that, the total price key fills the right header.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.Event;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.clientmanage.SimpleClientAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.lang.reflect.Constructor;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PerfectContentBuilder extends BaseContentBuilder{

	private static final long serialVersionUID = 1L;
	
	/**
	 * Implementations are created reflectively through a no-argument constructor in
	 * onAttachActivity. A class passed to setItemClickListenerClass therefore needs one.
	 */
	public static interface ItemClickListener{
		void onItemClick(Activity activity , BaseContentBuilder builder, IdAndName idAndName);
	}
	
	/**
	 * Both fields are filled only in onAttachActivity. They stay null until then, or if reflection
	 * fails. createAdapter calls mAdapterCreator directly, so it needs a successful attach first.
	 */
	private Creator<SetBaseAdapter<?>, PerfectContentBuilder> mAdapterCreator;
	private ItemClickListener mItemClickListener;
	
	/**
	 * Rank mode keeps the keys in mUrlValues, and RankAdapterCreator reads them back when it
	 * builds the adapter.
	 */
	public PerfectContentBuilder setRankInfo(
			String countKey , String nameKey , String headerLeft){
		mUrlValues.put("ac_cls_name", RankAdapterCreator.class.getName());
		mUrlValues.put("count_key", countKey);
		mUrlValues.put("name_key", nameKey);
		setHeaderLeft(headerLeft);
		setHeaderRightDrawable(String.valueOf(R.drawable.gen_btn_sorting_down));
		return this;
	}
	
	public PerfectContentBuilder setListInfo(String list_count_key , HashMap<String, String> HashMap){
		mUrlValues.put("ac_cls_name", ListAdapterCreator.class.getName());
		mUrlValues.put("list_count_key", list_count_key);
        // A missing time_str becomes "", and no ": " separator is added. For example, "T" and a
        // range give "T" with the formatted range right after it.
        String time_str = HashMap.get("time_str") == null ? "" : HashMap.get("time_str");
        String time_start= HashMap.get("time_start");
        String time_end =HashMap.get("time_end");
        // Both bounds must be present because Long.valueOf throws on empty or non-numeric text.
        // Without them, the left header is left unchanged.
        if(!TextUtils.isEmpty(time_start) && !TextUtils.isEmpty(time_end)){
            setHeaderLeft(time_str + ClientManageUtils.getCommonAnalysisDate(Long.valueOf(time_start), Long.valueOf(time_end)));
        }
		setHeaderRightColor(String.valueOf(R.color.orange));
		return this;
	}
	
	/**
	 * Sale mode sets total_price_key, which onRefreshEventEnd uses only when list_count_key is
	 * empty.
	 */
	public PerfectContentBuilder setSaleInfo(String total_price_key , HashMap<String, String> HashMap){
		mUrlValues.put("ac_cls_name", PriceAdapterCreator.class.getName());
		mUrlValues.put("total_price_key", total_price_key);
        String time_str = HashMap.get("time_str") == null ? "" : HashMap.get("time_str");
        String time_start= HashMap.get("time_start");
        String time_end =HashMap.get("time_end");
        if(!TextUtils.isEmpty(time_start) && !TextUtils.isEmpty(time_end)){
            setHeaderLeft(time_str + ClientManageUtils.getCommonAnalysisDate(Long.valueOf(time_start), Long.valueOf(time_end)));
        }
		setHeaderRightColor(String.valueOf(R.color.orange));
		return this;
	}
	
	/**
	 * The three creators are public static classes with implicit no-argument constructors, so
	 * onAttachActivity can instantiate the one named in ac_cls_name.
	 */
	public static class RankAdapterCreator implements Creator<SetBaseAdapter<?>, PerfectContentBuilder>{

		@Override
		public SetBaseAdapter<?> createObject(PerfectContentBuilder byData) {
			ClientAnalyzeeRankAdapter adapter = new ClientAnalyzeeRankAdapter();
			String countKey = byData.mUrlValues.get("count_key");
			// Each key overrides the adapter's default only when non-empty. A rank without
			// count_key or name_key keeps whatever ClientAnalyzeeRankAdapter uses by default.
			if(!TextUtils.isEmpty(countKey)){
				adapter.setCountKey(countKey);
			}
			String nameKey = byData.mUrlValues.get("name_key");
			if(!TextUtils.isEmpty(nameKey)){
				adapter.setNameKey(nameKey);
			}
			// Reads the flag written by setRankIsMoney. If that was never called, the adapter's
			// own default applies.
			String isMoneyStr = byData.mUrlValues.get("rank_is_money");
			if(!TextUtils.isEmpty(isMoneyStr)){
				adapter.setIsMoney(WUtils.httpValueToBoolean(isMoneyStr));
			}
			return adapter;
		}
		
	}
	public static class ListAdapterCreator implements Creator<SetBaseAdapter<?>, PerfectContentBuilder>{

		@Override
		public SetBaseAdapter<?> createObject(PerfectContentBuilder byData) {
			return new SimpleClientAdapter<IdAndName>();
		}
		
	}
	public static class PriceAdapterCreator implements Creator<SetBaseAdapter<?>, PerfectContentBuilder>{

		@Override
		public SetBaseAdapter<?> createObject(PerfectContentBuilder byData) {
			return new ClientAnalyzeeSaleAdapter();
		}
		
	}
	
	/**
	 * Stored as a string, because mUrlValues holds only strings. RankAdapterCreator converts it
	 * back with httpValueToBoolean.
	 */
	public PerfectContentBuilder setRankIsMoney(boolean isMoney){
		mUrlValues.put("rank_is_money", WUtils.booleanToHttpValue(isMoney));
		return this;
	}
	/**
	 * Only the class name is kept. The listener object is built in onAttachActivity, and
	 * getDeclaredConstructor with setAccessible lets a private no-argument constructor work too.
	 */
	public PerfectContentBuilder setItemClickListenerClass(Class<? extends ItemClickListener> cls){
		mUrlValues.put("ic_cls_name", cls.getName());
		return this;
	}
	
	/**
	 * Nothing changes when values has no title. Otherwise time_str, when present, is placed
	 * directly before it with no separator.
	 */
	public PerfectContentBuilder setTitleByValues(HashMap<String , String> values){
		String title = values.get("title");
		if(!TextUtils.isEmpty(title)){
			String time_str = values.get("time_str");
			if(TextUtils.isEmpty(time_str)){
				setTitle(title);
			}else{
				setTitle(time_str + title);
			}
		}
		return this;
	}
	
	public PerfectContentBuilder addValue(String key , String value){
		mUrlValues.put(key, value);
		return this;
	}

	@Override
	public Class<?> getItemClass() {
		return NameAndCountImpl.class;
	}

	@Override
	public SetBaseAdapter<?> createAdapter() {
		// This throws NullPointerException if onAttachActivity has not run or could not create the
		// creator.
		return mAdapterCreator.createObject(this);
	}

	@Override
	public void onItemClickCallback(Activity activity, Object item) {
		// With no listener, clicks do nothing. The cast fits the declared NameAndCountImpl items,
		// which extend IdAndName.
		if(mItemClickListener != null){
			mItemClickListener.onItemClick(activity, this, (IdAndName)item);
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		if(event.isSuccess()){
			// Unlike the other builders, the JSON is taken from the map return parameter
			// "http_return_json" rather than by type.
			JSONObject json = (JSONObject) event.getMapReturnParam("http_return_json");
			String list_count_key = mUrlValues.get("list_count_key");
			// list_count_key takes priority. For example, in sale mode only total_price_key is
			// set, so the header becomes "¥" plus the formatted amount.
			if(!TextUtils.isEmpty(list_count_key)){
				try {
					String count = json.getString(list_count_key);
					mUrlValues.put("header_right_str", WUtils.getString(R.string.clientmanage_staff_develop_sum, count));
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				String total_price_key = mUrlValues.get("total_price_key");
				if(!TextUtils.isEmpty(total_price_key)){
					try {
						String count = json.getString(total_price_key);
						mUrlValues.put("header_right_str", "¥"+ClientManageUtils.getFormatedMoney(count));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	
	public Bundle build(){
		return ClientAnalyzeeListActivity.buildLaunchBundle(this);
	}
	
	@SuppressWarnings("unchecked")
    @Override
	public void onAttachActivity(BaseActivity activity) {
		super.onAttachActivity(activity);
		
		try {
			// If ac_cls_name was never set, Class.forName gets null and throws. That is caught
			// here, and mAdapterCreator stays null.
			Class<? extends Creator<SetBaseAdapter<?>, PerfectContentBuilder>> acClass = (Class<? extends Creator<SetBaseAdapter<?>, PerfectContentBuilder>>) Class.forName(mUrlValues.get("ac_cls_name"));
			Constructor<?> atConstructor = acClass.getDeclaredConstructor();
			atConstructor.setAccessible(true);
			mAdapterCreator = (Creator<SetBaseAdapter<?>, PerfectContentBuilder>) atConstructor.newInstance(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This uses a separate try, so a missing or broken listener class does not stop the
		// adapter creator from being set above. Without ic_cls_name the listener stays null and
		// clicks are ignored.
		try {
			Class<? extends ItemClickListener> icClass = (Class<? extends ItemClickListener>) Class.forName(mUrlValues.get("ic_cls_name"));
			Constructor<?> iconstructor = icClass.getDeclaredConstructor();
			iconstructor.setAccessible(true);
			mItemClickListener = (ItemClickListener) iconstructor.newInstance(); 
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * getCount always returns null. Only the id and name inherited from IdAndName carry data for
	 * these rows.
	 */
	static class NameAndCountImpl extends IdAndName implements NameAndCount{

		private static final long serialVersionUID = 1L;

		@Override
		public String getCount() {
			return null;
		}
		
	}
	
	

}
