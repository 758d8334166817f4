/*
 * Shows the time menu as a drop-down ListView under a TextView. Tapping the text toggles the list
 * and its up or down arrow, and tapping a row passes the label to the plugin's chooseTime and
 * closes the list. Once passed to setTimeMenuShower, it becomes the plugin's title listener, so
 * the chosen label is written into the TextView.
 */
package com.garbenor.waiqing.ui.a.menu;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

public class TimeMenuListViewShower implements TimeMenuShower,View.OnClickListener,AdapterView.OnItemClickListener,TimeMenuActivityPlugin.OnTitleUpdateListener{
	
	private TextView mTextView;
	private ListView mListView;
	private SetBaseAdapter<String> mAdapter;
	private TimeMenuActivityPlugin mTimeMenuActivityPlugin;

	public TimeMenuListViewShower(TextView textView, ListView listView,SetBaseAdapter<String> adapter){
		mTextView = textView;
		mListView = listView;
		// Rows may be tapped only after the plugin has attached this object, because onItemClick
		// uses the plugin reference set during attachment.
		mListView.setAdapter(adapter);
		mListView.setOnItemClickListener(this);
		mTextView.setOnClickListener(this);
		mAdapter = adapter;
	}
	
	@Override
	public void onShowTimeMenu() {
		mListView.setVisibility(View.VISIBLE);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_up, 0);
	}

	@Override
	public void onAttachTimeMenuActivityPlugin(TimeMenuActivityPlugin plugin) {
		mTimeMenuActivityPlugin = plugin;
		// This replaces any title listener set before, so the plugin stops writing into the
		// activity's title view.
		plugin.setOnTitleUpdateListener(this);
		hide();
		List<String> list = plugin.getItems();
		mAdapter.replaceAll(list);
		// Shows the first label until a selection calls onUpdateTitle again.
		onUpdateTitle(plugin, WUtils.getItem(0, list));
	}
	
	@Override
	public void onClick(View v) {
		if(v == mTextView){
			if(mListView.getVisibility() == View.VISIBLE){
				hide();
			}else{
				onShowTimeMenu();
			}
		}
	}
	
	private void hide(){
		mListView.setVisibility(View.GONE);
		mTextView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_btn_sort_down, 0);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Object obj = parent.getItemAtPosition(position);
		// Rows that are not Strings are ignored; the choice is made before the list is hidden.
		if(obj != null && obj instanceof String){
			String item = (String)obj;
			mTimeMenuActivityPlugin.chooseTime(item);
			hide();
		}
	}

	@Override
	public void onUpdateTitle(TimeMenuActivityPlugin plugin,
			String chooseMenuItem) {
		mTextView.setText(chooseMenuItem);
	}

}
