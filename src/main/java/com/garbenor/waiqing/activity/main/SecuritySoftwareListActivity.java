/*
 * Lists installed security apps so the user can open an auto-start guide for each. A tip heads the
 * list and another ends it. The middle section holds an optional MIUI item, added when
 * WUtils.isXiaoMi() is true and canAutoStartCheckXiaoMi() is false, then one item per package from
 * UploadLocationRunner.getInstallSecuritySoftwares. Tapping the MIUI item calls
 * WUtils.launchXiaoMiAutoStart. Any other item opens SecurityGuideActivity with its package name.
 */
package com.garbenor.waiqing.activity.main;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleTextViewAdapter;
import com.garbenor.waiqing.locate.UploadLocationRunner;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class SecuritySoftwareListActivity extends PullToRefreshTabButtonActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mTitleTextStringId = R.string.home_common_security_list;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter adapter = new SectionAdapter();
		
		SimpleTextViewAdapter stringAdapter = new SimpleTextViewAdapter(this);
		stringAdapter.getTextView().setText(R.string.home_common_security_tip);
		stringAdapter.setPadding(12, 12, 12, 20);
		adapter.addSection(stringAdapter);
		
		List<PackageInfo> packages = UploadLocationRunner.getInstallSecuritySoftwares();
		SoftAdapter softAdapter = new SoftAdapter();
		if(WUtils.isXiaoMi()&&!WUtils.canAutoStartCheckXiaoMi()){
			// The id "MIUI" is the marker onInfoItemClicked checks to route this item differently
			// from package items.
			InfoItemAdapter.InfoItem miuiItem = InfoItemAdapter.InfoItem.build("MIUI", getString(R.string.home_common_miui_security));
			miuiItem.info(getString(R.string.home_common_auto_start_guide)).infoColorResId(R.color.gray).showArrow(true)
			.nameIcon(R.drawable.icon_miui);
			softAdapter.addItem(miuiItem);
		}
		PackageManager pm = getPackageManager();
		for(PackageInfo pi : packages){
			// Each item's id is the package name, and its name is the app label loaded through
			// PackageManager.
			InfoItemAdapter.InfoItem item = InfoItemAdapter.InfoItem.build(pi.packageName, String.valueOf(pi.applicationInfo.loadLabel(pm)));
			item.info(getString(R.string.home_common_auto_start_guide)).infoColorResId(R.color.gray).showArrow(true);
			// Adding the item before choosing its icon is fine, because the adapter holds this
			// same object and getView reads mNameIcon when the row is drawn. Packages not listed
			// below get no icon set.
			softAdapter.addItem(item);
			if(pi.packageName.equals("com.lbe.security")){
				item.nameIcon(R.drawable.icon_lbe);
			}else if(pi.packageName.equals("com.qihoo360.mobilesafe")){
				item.nameIcon(R.drawable.icon_360);
			}else if(pi.packageName.equals("com.cleanmaster.mguard_cn")){
				item.nameIcon(R.drawable.icon_liebao);
			}else if(pi.packageName.equals("com.tencent.qqpimsecure")){
				item.nameIcon(R.drawable.icon_tx);
			}else if(pi.packageName.equals("com.huawei.systemmanager")){
				item.nameIcon(R.drawable.icon_emui);
			}else if(pi.packageName.equals("com.ijinshan.mguard")){
				item.nameIcon(R.drawable.icon_jinshan);
			}
		}
		
		
		
		adapter.addSection(softAdapter);
		SimpleTextViewAdapter tip_adapter = new SimpleTextViewAdapter(this);
		TextView tip = tip_adapter.getTextView();
		tip.setText(R.string.home_common_security_no_tip);
		SystemUtils.setTextColorResId(tip, R.color.gray);
		tip_adapter.setPadding(12, 14, 12, 0);
		adapter.addSection(tip_adapter);
		return adapter;
        
	}

	@Override
	protected void onInfoItemClicked(InfoItemAdapter.InfoItem infoItem, View view) {
		super.onInfoItemClicked(infoItem, view);
		Bundle b = new Bundle();
		// Comparing from the literal side avoids a NullPointerException when the id is null.
		if("MIUI".equals(infoItem.getId())){
			WUtils.launchXiaoMiAutoStart(this);
		}else {
			// SecurityGuideActivity sends this value as its "packet" parameter.
			b.putString("pkg", infoItem.getId());
			SystemUtils.launchActivity(this, SecurityGuideActivity.class,b);
		}
	}


	/**
	 * No holder is kept: the views are looked up again on every getView call.
	 */
	private static class SoftAdapter extends SetBaseAdapter<InfoItemAdapter.InfoItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.main_adapter_security_soft);
			}
			InfoItemAdapter.InfoItem item = (InfoItemAdapter.InfoItem) getItem(position);
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			View viewBg = convertView.findViewById(R.id.viewBg);
			tvName.setCompoundDrawablesWithIntrinsicBounds(item.mNameIcon, 0, 0, 0);
			tvName.setText(item.mName);
			// Given the row count and this row's position, one of the top, middle, bottom or
			// single selectors is chosen, so a row's background depends on where it sits in the
			// group.
			WUtils.setBackground(viewBg, getCount(), position, R.drawable.selector_gen_table_top
					    , R.drawable.selector_gen_table_middle, R.drawable.selector_gen_table_bottom, R.drawable.selector_gen_table_single);
			
			return convertView;
		}
		
	}
}
