/*
 * Shows the goods linked to one farmer, whose id and name arrive as the "id" and "name" intent
 * extras. onCreateAdapter builds a GoodsAdapter and wires a SimplePullToRefreshPlugin that loads
 * /factory/dealer/merlist with farmer_id set to that id. After the first successful refresh, the
 * listener copies farmer_name and mer_num from the response JSON into the header of the
 * ClientWorkListActivityPlugin. The title-bar search button opens GoodsSearchActivity scoped by
 * the same farmer_id. Tapping a goods row, here or in the search screen, opens GoodsDetailActivity
 * with the item's id.
 */
package com.garbenor.waiqing.ui.clientterminal;

import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.goods.GoodsDetailActivity;
import com.garbenor.waiqing.utils.WUtils;

import org.json.JSONObject;

public class TerminalGoodsListActivity extends PullToRefreshActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The empty-list text is derived from the title view.
		setNoResultText(WUtils.buildNoResultTextByTitle(mTextViewTitle));
		addImageButtonInTitleRight(R.drawable.nav2_btn_search).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// The id goes in as an HTTP map value under farmer_id, the same key the list
				// request below uses for this farmer.
				ActivityValueTransfer.addHttpMapValue(bundle, "farmer_id", getIntent().getStringExtra("id"));
				SystemUtils.launchActivity(TerminalGoodsListActivity.this,
						GoodsSearchActivity.class,
						bundle);
			}});
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute_) {
		super.onInitAttribute(baseAttribute_);

		baseAttribute_.mTitleTextStringId = R.string.terminal_goods_list;
		baseAttribute_.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		
		// Auth checking is turned off for this plugin, which is built from the current function id
		// and the farmer's id and name. It is kept in a final local so the refresh listener below
		// can update its header.
		final ClientWorkListActivityPlugin ap = new ClientWorkListActivityPlugin(WUtils.getFunId(this),
				getIntent().getStringExtra("id"), 
				getIntent().getStringExtra("name")).setCheckAuth(false);
		registerPlugin(ap);
		// Of the four callbacks, only onOneRefreshEventEnd does any work.
		getPullToRefreshPlugin().addPullToRefreshStatusListener(new PullToRefreshPlugin.PullToRefeshStatusListener(){

			@Override
			public void onRefreshEventEnd(Event event) {
			}

			@Override
			public void onPullUpLoadEventEnd(Event event) {
			}

			@Override
			public void onOneRefreshEventEnd(Event event) {
				if(event.isSuccess()){
					// optString returns an empty string when farmer_name or mer_num is missing. In
					// that case the header shows an empty name, or the count label followed by ":
					// " and nothing.
					JSONObject jobj = (JSONObject) event.getMapReturnParam("http_return_json");
					ap.setClientName(jobj.optString("farmer_name"));
					ap.getBusinessInfoTextView().setText(TerminalGoodsListActivity.this.getString(R.string.terminal_goods_count) 
							+ ": "
							+ jobj.optString("mer_num"));
				}
			}

			@Override
			public void onBottomLoadEventEnd(Event event) {
			}});
	}

	@Override
	public ListAdapter onCreateAdapter() {
		GoodsAdapter adapter = new GoodsAdapter();
		// Registers a list runner keyed by the same string the plugin below uses as its load event
		// code, with IdAndName as the item class.
		new SimpleGetListRunner("/factory/dealer/merlist", IdAndName.class).register();
		registerPlugin(new SimplePullToRefreshPlugin(this.mPullToRefreshPlugin, adapter)
			.setLoadEventCode("/factory/dealer/merlist")
			.setLoadEventParamProvider(
					new SimplePullToRefreshPlugin.IdLoadEventParamProvider(this.getIntent().getStringExtra("id"))
							.setIdHttpKey("farmer_id")
			)
		);
		return adapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View drawView) {
		super.onItemClick(parent, item, drawView);
		if(item instanceof IdAndName){
			SystemUtils.launchIDActivity(this, 
					GoodsDetailActivity.class, 
					((IdAndName)item).getId());
		}
	}

	/**
	 * GoodsSearchActivity also uses this adapter. Each row is built in code rather than inflated
	 * from a layout.
	 */
	static class GoodsAdapter extends SetBaseAdapter<IdAndName>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Views are built only when there is no recycled row. A recycled convertView already
			// carries the ivPic and tvName ids that the holder looks up below.
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				convertView = ll;
				ll.setOrientation(LinearLayout.HORIZONTAL);
				ll.setBackgroundResource(R.drawable.selector_list_item_bg);
				ll.setPadding(WUtils.dipToPixel(15), WUtils.dipToPixel(10), WUtils.dipToPixel(9), WUtils.dipToPixel(10));
				ll.setMinimumHeight(WUtils.dipToPixel(80));
				
				RoundAngleImageView iv = new RoundAngleImageView(parent.getContext());
				iv.setRoundAngle(WUtils.dipToPixel(5));
				iv.setId(R.id.ivPic);
				ll.addView(iv, new LinearLayout.LayoutParams(WUtils.dipToPixel(60), WUtils.dipToPixel(60)));
				
				TextView tvName = new TextView(parent.getContext());
				tvName.setId(R.id.tvName);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
				tvName.setTextColor(WUtils.getColor(R.color.normal_black));
				tvName.setLineSpacing(1, WUtils.safeParseFloat(parent.getResources().getString(R.dimen.multiline_spacingmultiplier)));
				// Width 0 with weight 1 gives the name all the space between the 60dp image and
				// the arrow, so a long name wraps instead of pushing the arrow off the row.
				LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
				llp.gravity = Gravity.CENTER_VERTICAL;
				llp.leftMargin = WUtils.dipToPixel(8);
				llp.rightMargin = WUtils.dipToPixel(18);
				ll.addView(tvName, llp);
				
				ImageView ivArrow = new ImageView(parent.getContext());
				ivArrow.setImageResource(R.drawable.gen2_arrow_gray);
				llp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				llp.gravity = Gravity.CENTER_VERTICAL;
				ll.addView(ivArrow, llp);
			}
			IdAndName item = (IdAndName) getItem(position);
			// The holder is fetched from the row view every time, so binding runs for both new and
			// recycled rows.
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			holder.setText(R.id.tvName, item.name);
			// The item's "pic" property is the image source, and the default product avatar is
			// used as the fallback.
			holder.setImage(R.id.ivPic, 
					item.mPropertys.getStringValue("pic"), 
					R.drawable.default2_avatar_product_120);
			return convertView;
		}
		
	}
}
