package com.garbenor.waiqing.im.ui.activity;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.InternalAddressBooksActivity;
import com.garbenor.waiqing_core.R;

/**
 * The user's group chats (and, with InternalAddressBooksActivity.ShowAllGroup, the organisation
 * groups); IMGroupActivityPlugin opens, quits and deletes them.
 */
public class IMGroupActivity extends PullToRefreshActivity{
	
	private IMGroupActivityPlugin mPlugin;
	
	public static class OrgGroupAdapter extends SetBaseAdapter<IMContact>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getNameView((IMContact) getItem(position), convertView, parent);
		}
	}
	
	public static class GroupAdapter extends SetBaseAdapter<IMGroup>{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return getNameView((IMContact) getItem(position), convertView, parent);
		}
	}
	
	static View getNameView(IMContact item,View convertView,ViewGroup parent){
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.baseuser_adapter);
		}
		convertView.findViewById(R.id.ivAvatar).setVisibility(View.GONE);
		String name = item.getName() == null ? VCardProvider.getInstance().getCacheName(item.getId()) : item.getName();
		((TextView) convertView.findViewById(R.id.tvName)).setText(name == null ? item.getId() : name);
		return convertView;
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = com.garbenor.library.R.string.groups;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		mPlugin = new IMGroupActivityPlugin();
		registerPlugin(mPlugin);
		super.onInitPullToRefreshPlugin();
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		SectionAdapter sa = new SectionAdapter();
		for(SetBaseAdapter<?> a : mPlugin.getAdapters()){
			if(InternalAddressBooksActivity.ShowAllGroup || a instanceof GroupAdapter){
				sa.addSection(a);
			}
		}
		return sa;
	}
}
