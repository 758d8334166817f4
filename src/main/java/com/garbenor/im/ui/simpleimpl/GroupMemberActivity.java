package com.garbenor.im.ui.simpleimpl;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.im.extention.roster.IMContact;
import com.garbenor.im.extention.roster.IMGroup;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.library.R;
import com.garbenor.utils.SystemUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The members of a group chat (extra "id"), by their cards.
 */
public class GroupMemberActivity extends BaseActivity{
	
	protected String			mId;
	protected GroupMemberAdapter mAdapter;
	
	public static class MemberViewHolder{
		public ImageView	mImageViewAvatar;
		public TextView		mTextViewName;
		public TextView		mTextViewDetail;
	}
	
	public static class GroupMemberAdapter extends SetBaseAdapter<IMContact>{
		
		protected Context mContext;
		
		public GroupMemberAdapter(Context context){
			mContext = context;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			MemberViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(mContext, R.layout.xlibrary_adapter_imgroup_member);
				holder = new MemberViewHolder();
				holder.mImageViewAvatar = (ImageView) convertView.findViewById(R.id.ivAvatar);
				holder.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
				holder.mTextViewDetail = (TextView) convertView.findViewById(R.id.tvDetail);
				convertView.setTag(holder);
			}else{
				holder = (MemberViewHolder) convertView.getTag();
			}
			onUpdateView(holder, (IMContact) getItem(position), position);
			return convertView;
		}
		
		protected void onUpdateView(MemberViewHolder holder,IMContact data,int pos){
			if(holder.mImageViewAvatar != null){
				VCardProvider.getInstance().setAvatar(holder.mImageViewAvatar, data.getId());
			}
			String name = data.getName() != null ? data.getName() : VCardProvider.getInstance().getCacheName(data.getId());
			holder.mTextViewName.setText(name == null ? data.getId() : name);
		}
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.xlibrary_activity_groupmember;
		ba.mTitleTextStringId = R.string.group_member;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		mAdapter = onCreateMemberAdapter();
		((ListView) findViewById(R.id.lv)).setAdapter(mAdapter);
		List<IMContact> members = new ArrayList<IMContact>();
		IMGroup group = RosterServicePlugin.getInterface().getGroup(mId);
		if(group != null){
			for(String uid : group.getMemberIds()){
				members.add(new IMContact(uid, null));
			}
		}
		mAdapter.replaceAll(members);
	}
	
	protected GroupMemberAdapter onCreateMemberAdapter(){
		return new GroupMemberAdapter(this);
	}
}
