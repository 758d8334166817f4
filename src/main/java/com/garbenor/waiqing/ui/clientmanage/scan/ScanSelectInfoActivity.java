/*
 * Lets the user pick which recognized scan lines to keep, then turns them into default field
 * values. The lines from the clientmanage_scan_data extra are sorted, shown in a pull-to-refresh
 * list with refresh disabled, and all preselected, and row taps toggle their selection. The
 * next-step title button parses the selected lines by label prefix into a map of Propertys and
 * starts ScanRecMatchActivity with request code 3001, passing both the lines and the map. When
 * that screen returns RESULT_OK, its default_values map becomes this activity's own result and the
 * activity finishes.
 */
package com.garbenor.waiqing.ui.clientmanage.scan;

import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.clientmanage.ScanImportActivityPlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class ScanSelectInfoActivity extends PullToRefreshTabButtonActivity {

	private List<String> mInfos;

	private ScanSelectAdapter mScanSelectAdapter;

	/**
	 * mInfos starts empty, but onCreate replaces it with the intent extra, which may be absent.
	 */
	public ScanSelectInfoActivity() {
		super();
		mInfos = new ArrayList<String>();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		View root = this.findViewById(R.id.xscreen_view);
		root.setBackgroundColor(0xffededed);
		mInfos = getIntent().getStringArrayListExtra("clientmanage_scan_data");
		if (!WUtils.isCollectionEmpty(mInfos)) {
			// Lines are sorted in natural String order, so the list does not follow the order of
			// the extra.
			Collections.sort(mInfos);
			// mScanSelectAdapter is assigned in onCreateAdapter, which must have run by this
			// point; otherwise this line fails on a null adapter.
			mScanSelectAdapter.replaceAll(mInfos);
			// Every line starts selected, so the user unticks the ones to drop.
			mScanSelectAdapter.addAllSelectItem(mInfos);
		}
		addTextButtonInTitleRight(R.string.next_step);
		registerPlugin(new ScanImportActivityPlugin(mTabButtonAdapter).setNameId(R.string.clientmanage_scan_vcard_redo));
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mAddBackButton = true;
		ba.mTitleTextStringId = R.string.clientmanage_scan_select_content;
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	public ScanSelectAdapter getScanSelectAdapter() {
		return mScanSelectAdapter;
	}

	// 获取名片信息，并进行确认
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// The cast requires getAllSelectItem to return an ArrayList, because putStringArrayList
		// below accepts only that type.
		ArrayList<String> results = (ArrayList<String>) mScanSelectAdapter
				.getAllSelectItem();
		if (!WUtils.isCollectionEmpty(results)) {
			Bundle bundle = new Bundle();
			bundle.putStringArrayList("clientmanage_scan_data", results);
			// The raw lines and the parsed map are sent together, so the next screen receives
			// both.
			HashMap<String, Propertys> defaultValues = matchFieldsItem(results);
			bundle.putSerializable("default_values",defaultValues);
			// 3001 must match the request code checked in onActivityResult.
			SystemUtils.launchActivityForResult(this,
					ScanRecMatchActivity.class, bundle,
					3001);
		}else{
			Toast.makeText(this, R.string.clientmanage_scan_select_content_not_null, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as the user backing out of the next screen, leaves this screen
		// open with its selections intact.
		if (requestCode == 3001
				&& resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			HashMap<String, Propertys> values = (HashMap<String, Propertys>) data
					.getSerializableExtra("default_values");
			Intent result = new Intent();
			Bundle bundle = new Bundle();
			// Only the default_values map is forwarded; any other extras in the returned intent
			// are dropped.
			bundle.putSerializable("default_values", values);
			result.putExtras(bundle);
			setResult(RESULT_OK, result);
			finish();
		}

	}

	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>() {
			@Override
			protected ListView onCreateListView() {
				ListView list = super.onCreateListView();

				// The tip view is added as a list header, so it sits above the first scanned line.
				// It is at least 50dp tall, with 12dp of padding on the left, top and bottom and
				// none on the right.
				TextView tvFooter = new TextView(ScanSelectInfoActivity.this);

				tvFooter.setTextSize(14);
				tvFooter.setMinHeight(WUtils.dipToPixel(50));
				tvFooter.setText(R.string.clientmanage_scan_select_remain_info_tip);
				SystemUtils.setTextColorResId(tvFooter, R.color.gray);
				tvFooter.setGravity(Gravity.CENTER_VERTICAL);
				tvFooter.setPadding(WUtils.dipToPixel(12),
						WUtils.dipToPixel(12), 0, WUtils.dipToPixel(12));
				tvFooter.setBackgroundColor(0xffededed);
				list.addHeaderView(tvFooter);

				return list;
			}
		};
	}

	@Override
	public ListAdapter onCreateAdapter() {
		// This supplies the list adapter and also sets mScanSelectAdapter, which onCreate and
		// onTitleRightButtonClicked depend on. Sorting is turned on, so the lines returned by
		// getAllSelectItem come back in sorted order.
		mScanSelectAdapter = new ScanSelectAdapter();
		mScanSelectAdapter.setMultiSelectMode();
		mScanSelectAdapter.getSelectable().setSort(true);
		return mScanSelectAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> listview, Object item, View view) {
		// Items that are not Strings are ignored.
		if (item instanceof String) {
			String info = (String) item;
			if (mScanSelectAdapter.isSelected(info)) {
				mScanSelectAdapter.removeSelectItem(info);
			} else {
				mScanSelectAdapter.addSelectItem(info);
			}
		}
	}

	
	/**
	 * 进行匹配
	 * @param datas
	 */
	private HashMap<String,Propertys> matchFieldsItem(List<String> datas){
		// Prefixes are checked in order, the first matching branch wins, and lines matching none
		// are dropped. The value is everything after the first ASCII colon, untrimmed: Mob:13800
		// gives index 3, then 4, and the value 13800, stored as cellphone under key
		// contact_json-cellphone. A line without an ASCII colon is skipped. Each key holds one
		// entry, so a later line of the same kind replaces an earlier one. Empty input gives an
		// empty map, never null.
		HashMap<String, Propertys> values = null;
		if(!WUtils.isCollectionEmpty(datas)){
			values = new HashMap<String, Propertys>();
			for(String data:datas){
				Propertys propertys = new Propertys();
				// Addresses go under the plain location key. The other kinds use contact_json-
				// keys that match sub-field ids whitelisted in SubScanFieldsItem.
				if(data.startsWith("Add:") || data.startsWith(WUtils.getString(R.string.clientmanage_scan_client_address))){
					int index =  data.indexOf(":");
					if(index>=0){
						index = index+1;
						String location_value = data.substring(index,data.length());
						propertys.put("location", location_value);
						values.put("location", propertys);
					}
				}else if(data.startsWith("Mob:") || data.startsWith(WUtils.getString(R.string.clientmanage_scan_client_mob))){
					int index =  data.indexOf(":");
					if(index>=0){
						index = index+1;
						String cellphone_value = data.substring(index,data.length());
						propertys.put("cellphone", cellphone_value);
						values.put("contact_json-cellphone", propertys);
					}
				}else if(data.startsWith("Tel:") || data.startsWith(WUtils.getString(R.string.clientmanage_scan_client_tel))){
					int index =  data.indexOf(":");
					if(index>=0){
						index = index+1;
						String cellphone_value = data.substring(index,data.length());
						propertys.put("telephone", cellphone_value);
						values.put("contact_json-telephone", propertys);
					}
				}else if(data.startsWith("E-mail:") || data.startsWith(WUtils.getString(R.string.clientmanage_scan_client_email_e)) || data.startsWith(WUtils.getString(R.string.clientmanage_scan_client_email))){
					int index =  data.indexOf(":");
					if(index>=0){
						index = index+1;
						String cellphone_value = data.substring(index,data.length());
						propertys.put("email", cellphone_value);
						values.put("contact_json-mail", propertys);
					}
				}else if(data.startsWith("QQ:") || data.startsWith("qq:")){
					int index =  data.indexOf(":");
					if(index>=0){
						index = index+1;
						String cellphone_value = data.substring(index,data.length());
						propertys.put("qq", cellphone_value);
						values.put("contact_json-qq", propertys);
					}
				}else if(data.startsWith("Wechat:") || data.startsWith(WUtils.getString(R.string.clientmanage_scan_client_wechat))){
					int index =  data.indexOf(":");
					if(index>=0){
						index = index+1;
						String cellphone_value = data.substring(index,data.length());
						propertys.put("weixin", cellphone_value);
						values.put("contact_json-weixin", propertys);
					}
				}
			}
		}else{
			values = new HashMap<String, Propertys>();
		}
		return values;
	}
	
	/**
	 * Shows each line with a check icon and blue text when selected, or an uncheck icon and
	 * black_btn text otherwise. Recycled rows reuse the ViewHolder stored in their tag.
	 */
	public static class ScanSelectAdapter extends SetBaseAdapter<String> {

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			ViewHolder holder = null;
			if (v == null) {
				v = SystemUtils
						.inflate(parent.getContext(),
								R.layout.clientmanage_scan_select_content_item);
				holder = new ViewHolder();
				holder.mTextView = (TextView) v.findViewById(R.id.tvName);
				holder.mImageView = (ImageView) v.findViewById(R.id.ivCheck);
				v.setTag(holder);
			} else {
				holder = (ViewHolder) v.getTag();
			}
			String item = (String) getItem(position);
			holder.mTextView.setText(item);
			if (isSelected(item)) {
				holder.mImageView.setSelected(true);
				holder.mImageView.setImageResource(R.drawable.gen2_icon_check);
				SystemUtils.setTextColorResId(holder.mTextView, R.color.blue);
			} else {
				holder.mImageView.setSelected(false);
				holder.mImageView
						.setImageResource(R.drawable.gen2_icon_uncheck);
				SystemUtils.setTextColorResId(holder.mTextView,
						R.color.black_btn);
			}
			return v;
		}
	}

	static class ViewHolder {

		public TextView mTextView;
		public ImageView mImageView;
	}
}
