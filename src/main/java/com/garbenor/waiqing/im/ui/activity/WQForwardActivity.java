/*
 * Extends the forward screen so its list starts with one entry for picking a recipient from the
 * address book, then a sticky recent-chat header, then the base class's own list. A non-empty
 * "title" extra replaces the screen title. Tapping the address-book entry opens
 * ForwardFromAdbActivity with this screen's extras. When that picker returns RESULT_OK, this
 * screen finishes as well, so the whole forward flow closes together.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.im.ui.simpleimpl.ForwardActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing_core.R;

public class WQForwardActivity extends ForwardActivity{
	
	private final static int RequestCode_AdbForward = 1000;

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
    	// A missing or empty title leaves the title set by the superclass unchanged.
    	String title = getIntent().getStringExtra("title");
    	if(!TextUtils.isEmpty(title)){
    		baseAttribute.mTitleText = title;
    	}
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sectionAdapter = new SectionAdapter();
		InternalAddressBooksActivity.PluginAdapter pluginAdapter = new InternalAddressBooksActivity.PluginAdapter();
		pluginAdapter.addItem(new InternalAddressBooksActivity.Plugin(0, getString(R.string.forward_choose_from_adb)));
		sectionAdapter.addSection(pluginAdapter);
		// The base call comes before mAdapter is read, and the adapter it returns is not used
		// here. Sections show in the order they are added: address-book entry, header, chat list.
		super.onCreateAdapter();
		sectionAdapter.addSection(new HeadAdapter());
		sectionAdapter.addSection(mAdapter);
		return sectionAdapter;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The superclass handles every click first. Only a Plugin item also opens the address-book
		// picker.
		super.onItemClick(parent, view, position, id);
		Object obj = parent.getItemAtPosition(position);
		if(obj!=null&&obj instanceof InternalAddressBooksActivity.Plugin){
			Intent intent = new Intent(this,ForwardFromAdbActivity.class);
			// Passes on every extra this screen was started with, so the picker gets the same
			// forward request.
			intent.putExtras(getIntent().getExtras());
			startActivityForResult(intent, RequestCode_AdbForward);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only this request with RESULT_OK closes the screen. A cancelled picker returns the user
		// to this list.
		if(requestCode == RequestCode_AdbForward && resultCode == RESULT_OK){
			finish();
		}
	}
	
	/**
	 * A fixed header row showing the recent-chat string, marked sticky so the list can pin it
	 * while scrolling.
	 */
	private static class HeadAdapter extends HideableAdapter implements StickyHeader{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The text is set only on inflation, because a recycled view already shows it.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_section);
				TextView tv = (TextView) convertView.findViewById(R.id.tvName);
				tv.setText(R.string.recentchat);
			}
			return convertView;
		}

		@Override
		public View getStickyHeaderView(View convertView, int headerPosition, int displayPosition, ViewGroup parent) {
			// The pinned copy is drawn by the same code as the in-list row, so both look the same.
			return getView(displayPosition, convertView, parent);
		}

		@Override
		public boolean isItemViewTypeSticky(int viewType) {
			return true;
		}
	}
}
