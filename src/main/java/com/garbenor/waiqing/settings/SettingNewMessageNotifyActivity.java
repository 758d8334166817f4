/*
 * Builds a settings list of on/off notification switches whose states live in IMConfigManager's
 * notify flags. onCreateAdapter joins spaced sections: three fixed message switches, rows that
 * FunctionMessageNotifyUIPlugin managers add through NotifyUIBuilder, and debug-only switches.
 * Each row's image reflects its stored flag. Tapping a row flips that flag, swaps the image,
 * pushes the URLUtils.Setting event handled by UpdateSettingRunner, and redraws the list. A row
 * built with an explicit default keeps it in mExtra, so the toggle reads the flag with the same
 * default used to draw it.
 */
package com.garbenor.waiqing.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMConfigManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.http.LoginRunner;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import eu.inmite.android.gridwichterle.core.GridWichterleSetActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SettingNewMessageNotifyActivity extends PullToRefreshTabButtonActivity{
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		findViewById(R.id.prlv).setBackgroundColor(getResources().getColor(R.color.bg_color_version2));
		// Must be registered before any toggle, since every click in onInfoItemClicked pushes this
		// event.
		mEventManager.registerEventRunner(URLUtils.Setting, new UpdateSettingRunner());
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.setting_new_message_notify;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		sa.addSection(new BlankAdapter(WUtils.dipToPixel(10)));
		InfoItemAdapter adapter = createInfoItemAdapter();
		// These rows use the two-argument builder, so a flag that was never stored shows as on
		// (default true).
		adapter.addItem(buildInfoItem(IMConfigManager.getInstance().getMessageNotifyKey(), 
				R.string.notify_new_message));
		adapter.addItem(buildInfoItem(IMConfigManager.getInstance().getMessageSoundNotifykey(), 
				R.string.notify_voice));
		adapter.addItem(buildInfoItem(IMConfigManager.getInstance().getMessageVibrateNotifyKey(),
				R.string.notify_vibrate));
		sa.addSection(adapter);
		
		sa.addSection(new BlankAdapter(WUtils.dipToPixel(10)));
		
		buildPluginItems(sa);
		
		// Debug rows pass default false, which is kept in the item's extra so toggling reads the
		// flag the same way.
		if(SystemUtils.isDebug()){
			sa.addSection(new BlankAdapter(WUtils.dipToPixel(10)));
			adapter = createInfoItemAdapter();
			adapter.addItem(buildInfoItem("show_tip","显示所有提示(正式包不会有)", false));
			adapter.addItem(buildInfoItem("no_location","定不到位(正式包不会有)", false));
			adapter.addItem(buildInfoItem("web_data","统计web流量(正式包不会有)", false));
			adapter.addItem(buildInfoItem("show_grid", "显示网格(正式包不会有)", false));
			adapter.addItem(buildInfoItem("mock_locus","模拟轨迹(正式包不会有)", false));
			adapter.addItem(buildInfoItem("force_http","强制Http(正式包不会有)", false));
			adapter.addItem(buildInfoItem("camera_preview","Wifi下拍照预览", false));
			adapter.addItem(buildInfoItem("background_push", "退到后台立即启动推送", false));
			sa.addSection(adapter);
		}
		return sa;
	}
	
	/**
	 * Each plugin fills a fresh builder, and builders with no items are dropped. The others
	 * without new_section are merged, in sort_key order, into one shared section. That section is
	 * added even when it ends up empty. Each new_section builder then gets its own spacer and
	 * section, also in sort_key order.
	 */
	protected void buildPluginItems(SectionAdapter sa){
		InfoItemAdapter adapter = createInfoItemAdapter();
		List<NotifyUIBuilder> list_common = new ArrayList<SettingNewMessageNotifyActivity.NotifyUIBuilder>();
		List<NotifyUIBuilder> list_secton = new ArrayList<SettingNewMessageNotifyActivity.NotifyUIBuilder>();
		for(FunctionMessageNotifyUIPlugin plugin : XApplication.getManagers(FunctionMessageNotifyUIPlugin.class)){
			NotifyUIBuilder builder = new NotifyUIBuilder();
			plugin.buildNotifyUIBuilder(builder);
			
			if(builder.items.size() > 0){
				if(builder.new_section){
					list_secton.add(builder);
				}else{
					list_common.add(builder);
				}
			}
		}
		// Collections.sort is stable: keys 3, 1, 1 become 1, 1, 3, and the two 1s keep the order
		// getManagers returned.
		Collections.sort(list_common);
		Collections.sort(list_secton);
		for(NotifyUIBuilder builder : list_common){
			adapter.addAll(builder.items);
		}
		sa.addSection(adapter);
		
		for(NotifyUIBuilder builder : list_secton){
			sa.addSection(new BlankAdapter(WUtils.dipToPixel(10)));
			adapter = createInfoItemAdapter();
			adapter.addAll(builder.items);
			sa.addSection(adapter);
		}
	}

	/**
	 * Only a long press on the debug "show_grid" row opens the grid settings screen. Every press
	 * still goes on to the parent handler.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof InfoItem){
			InfoItem item = (InfoItem)obj;
			if("show_grid".equals(item.getId())){
				SystemUtils.launchActivity(this, GridWichterleSetActivity.class);
			}
		}
		return super.onItemLongClick(parent, view, position, id);
	}

	protected InfoItemAdapter createInfoItemAdapter(){
		InfoItemAdapter adapter = new InfoItemAdapter();
		adapter.setDefaultViewProvider(new SettingViewProvider());
		return adapter;
	}
	
	public InfoItem buildInfoItem(String key,int msgId){
		return buildInfoItem(key, getString(msgId));
	}
	
	public InfoItem buildInfoItem(String key,String name){
		return InfoItem.build(key, name)
				.arrowResId(getSwitchResId(key));
	}
	
	/**
	 * The default is stored as the item's extra so onInfoItemClicked can read the flag with it
	 * later.
	 */
	public InfoItem buildInfoItem(String key,String name,boolean defvalue){
		return InfoItem.build(key, name)
				.extra(defvalue)
				.arrowResId(getSwitchResId(key,defvalue));
	}
	
	public int getSwitchResId(String key){
		return getSwitchResId(key,true);
	}
	
	/**
	 * With key "show_tip" and defvalue false, an unset flag gives false and so the switch-off
	 * image.
	 */
	public int getSwitchResId(String key,boolean defvalue){
		return getSwitchResId(IMConfigManager.getInstance().isNotify(key,defvalue));
	}
	
	public int getSwitchResId(boolean on){
		return on ? R.drawable.gen2_switch_on : R.drawable.gen2_switch_off;
	}
	
	/**
	 * When the row has no Boolean extra, the default is true, matching the two-argument
	 * buildInfoItem. Example: a debug row with extra false and nothing stored reads false, so on
	 * becomes true. That value is saved, and the row image turns to switch-on before the list
	 * redraws.
	 */
	@Override
	protected void onInfoItemClicked(InfoItem item, View v) {
		super.onInfoItemClicked(item, v);
		String key = item.getId();
		
		boolean defvalue = true;
		if(item.mExtra != null && item.mExtra instanceof Boolean){
			defvalue = (Boolean)item.mExtra;
		}
		boolean on = !IMConfigManager.getInstance().isNotify(key,defvalue);
		IMConfigManager.getInstance().setNotify(key, on);
		item.arrowResId(getSwitchResId(on));

		pushEventNoProgress(URLUtils.Setting);
		
		LoginRunner.deleteCache();
		
		invalidateViews();
	}


	/**
	 * Child-view clicks on InfoItem rows reach the same toggle path as ordinary item clicks.
	 */
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item, int position,
			View view) {
		super.onChildViewClicked(adapter, item, position, view);
		if(item instanceof InfoItemAdapter.InfoItem){
			onInfoItemClicked((InfoItemAdapter.InfoItem)item, view);
		}
	}

	/**
	 * Sends every notify extra from IMConfigManager as the request parameters. Success is set only
	 * if doPost returns, because an exception from it leaves onEventRun before setSuccess.
	 */
	private static class UpdateSettingRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params = new RequestParams(IMConfigManager.getInstance().getNotifyExtras());
			doPost(event, URLUtils.Setting, params);
			event.setSuccess(true);
		}
	}
	/**
	 * Reuses convertView when it is given. The image comes from mArrowResId at bind time, so
	 * changing arrowResId and calling invalidateViews is enough to show a new state.
	 */
	private static class SettingViewProvider implements FillItemViewProvider{

		@Override
		public View getView(int index, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.setting_msg_notify_item);
			}
			TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
			ImageView iv = (ImageView)convertView.findViewById(R.id.iv);
			tvName.setText(item.mName);
			iv.setImageResource(item.mArrowResId);
			return convertView;
		}
		
	}
	
	/**
	 * It is an inner class because addInfoItem calls the activity's buildInfoItem, which reads
	 * each flag's current state at the moment the row is added.
	 */
	public class NotifyUIBuilder implements Comparable<NotifyUIBuilder>{
		
		int sort_key;
		boolean new_section;
		List<InfoItem> items = new ArrayList<InfoItemAdapter.InfoItem>();
		
		public NotifyUIBuilder setSortKey(int sortKey){
			this.sort_key = sortKey;
			return this;
		}
		
		public NotifyUIBuilder addInfoItem(String key,int titleid){
			items.add(buildInfoItem(key, titleid));
			return this;
		}
		
		public NotifyUIBuilder addInfoItem(String key,String title){
			items.add(buildInfoItem(key, title));
			return this;
		}
		
		public NotifyUIBuilder addInfoItem(String key,String title,boolean defvalue){
			items.add(buildInfoItem(key, title, defvalue));
			return this;
		}
		
		public NotifyUIBuilder setNewSection(boolean newSection){
			this.new_section = newSection;
			return this;
		}
		
		@Override
		public int compareTo(NotifyUIBuilder another) {
			// Ascending by sort_key: with keys 5 and 2 this returns 3, so the builder with key 2
			// comes first.
			return sort_key - another.sort_key;
		}
	}
	
}
