/*
 * Adds a "common goods" root level to the multilevel goods picker. It registers the list runner
 * when attached to the activity. It creates the root as a group-type Goods and loads that root's
 * children for the client given at construction. It copies each child's price into its customer
 * price and puts a hint header above the level list.
 */
package com.garbenor.waiqing.ui.report.goods;

import android.annotation.SuppressLint;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.Listener;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.wrapper.HeadViewAdapterWrapper;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class GoodsCommonPlugin extends ActivityPlugin<BaseUserMultiLevelActivity> implements BaseUserMultiLevelActivity.RootLevelItemPlugin<Goods>{

	/**
	 * The client id is sent as the "cli_id" parameter of every child request.
	 */
	private String cli_id;

	public GoodsCommonPlugin(String cli_id){
		this.cli_id = cli_id;
	}
	
	@Override
	protected void onAttachActivity(BaseUserMultiLevelActivity activity) {
		super.onAttachActivity(activity);
		// The runner is registered on the shared event manager at attach time, so
		// requestRootLevelItemChilds only works after this plugin is attached.
		AndroidEventManager.getInstance().registerEventRunner("/report/mer/commonList",
				new SimpleGetListRunner("/report/mer/commonList", Goods.class));
	}
	
	@Override
	public Goods createRootLevelItem(String id) {
		Goods goods = new Goods(id);
		// Setting isType to "1" makes isDept() return true, so the root is a group node.
		goods.isType = "1";
		return goods;
	}

	@Override
	public CharSequence getRootLevelItemName() {
		return WUtils.getString(R.string.goods_common_goods);
	}

	@Override
	public void requestRootLevelItemChilds(final Listener<List<Goods>> callback) {
		mActivity.pushEvent("/report/mer/commonList",  
					new HttpMapValueBuilder()
						.put("cli_id", cli_id).build())
					.addEventListener(new EventManager.OnEventListener(){
						@SuppressWarnings("unchecked")
						@Override
						public void onEventRunEnd(Event event) {
							List<Goods> list = event.findReturnParam(List.class);
							// Copying price into cli_price makes getGoodsPrice() return that price
							// for these items.
							for(Goods g:list){
								g.cli_price = g.price;
							}
							callback.onListenCallback(list);
						}
					});
	}

	@Override
	public BaseAdapter onWrapLevelAdapter(BaseUserAdapter base) {
		// Wraps the level adapter so a hint text view sits above its rows.
		return new HeadTextViewAdapterWraper(base);
	}
	
	static class HeadTextViewAdapterWraper extends HeadViewAdapterWrapper{
		public HeadTextViewAdapterWraper(ListAdapter adapter) {
			super(adapter);
		}

		@SuppressLint("ResourceAsColor")
		@Override
		public View getTopView(View rootview, ViewGroup parent) {
			// The header has a 15dp minimum height, 10dp left padding, 5dp top and bottom padding,
			// and 12-size gray hint text.
			TextView tv = new TextView(parent.getContext());
			tv.setMinimumHeight(SystemUtils.dipToPixel(parent.getContext(), 15));
			tv.setPadding(WUtils.dipToPixel(10), WUtils.dipToPixel(5), 0, WUtils.dipToPixel(5));
			tv.setBackgroundColor(-657931);
			tv.setTextSize(12);
			SystemUtils.setTextColorResId(tv, R.color.gray);
			tv.setText(R.string.goods_common_goods_tips);
			return tv;
		}
	}

}
