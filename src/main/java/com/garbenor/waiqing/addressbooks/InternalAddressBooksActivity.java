package com.garbenor.waiqing.addressbooks;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.activity.UserDetailActivity;
import com.garbenor.waiqing.im.ui.activity.IMGroupActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Map;

/**
 * The colleagues of the user's address book (/message/colleaguelist), under rows for the
 * organisation, the group chats and the plugins' rows (notice bulletin ...).
 */
public class InternalAddressBooksActivity extends BaseAddressBooksActivity<BaseUser>{
	
	/**
	 * The group list also shows the organisation groups.
	 */
	public static boolean ShowAllGroup = true;
	
	/**
	 * A row above the people: icon and name.
	 */
	public static class Plugin extends IDObject{
		private static final long serialVersionUID = 1L;
		
		public int		mIconResId;
		public String	mName;
		
		public Plugin(int iconResId,String name){
			super(name);
			mIconResId = iconResId;
			mName = name;
		}
		
		public String getName(){
			return mName;
		}
	}
	
	public static class PluginAdapter extends SetBaseAdapter<Plugin>{
		
		public boolean mShowArrow;

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.baseuser_adapter);
			}
			Plugin p = (Plugin) getItem(position);
			ImageView iv = (ImageView) convertView.findViewById(R.id.ivAvatar);
			if(p.mIconResId == 0){
				iv.setVisibility(View.GONE);
			}else{
				iv.setVisibility(View.VISIBLE);
				iv.setImageResource(p.mIconResId);
			}
			((TextView) convertView.findViewById(R.id.tvName)).setText(p.mName);
			return convertView;
		}
	}
	
	private final Map<Plugin, AddressBookTopItemPlugin> mTopItemPlugins = new HashMap<Plugin, AddressBookTopItemPlugin>();
	private Plugin mPluginOrg;
	private Plugin mPluginGroup;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		mEventManager.registerEventRunner(URLUtils.InternalAddressBooks,
				new SimpleGetListRunner<BaseUser>(URLUtils.InternalAddressBooks, BaseUser.class));
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public String getLoadEventCode() {
		return URLUtils.InternalAddressBooks;
	}
	
	@Override
	protected void onAddSection(SectionAdapter adapter) {
		super.onAddSection(adapter);
		PluginAdapter pa = new PluginAdapter();
		pa.addItem(mPluginOrg = new Plugin(0, getString(R.string.org)));
		pa.addItem(mPluginGroup = new Plugin(0, getString(com.garbenor.library.R.string.groups)));
		for(AddressBookTopItemPlugin p : XApplication.getManagers(AddressBookTopItemPlugin.class)){
			Plugin item = p.onCreateAddressBookPluginItem(this);
			if(item != null){
				mTopItemPlugins.put(item, p);
				pa.addItem(item);
			}
		}
		adapter.addSection(pa);
	}

	@Override
	protected SetBaseAdapter<BaseUser> onCreateSetAdapter() {
		return new BaseAdbAdapter<BaseUser>(){
			@Override
			protected View getAdbView(int position, View convertView, ViewGroup parent) {
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.baseuser_adapter);
				}
				BaseUser user = (BaseUser) getItem(position);
				VCardProvider.getInstance().setAvatar((ImageView) convertView.findViewById(R.id.ivAvatar), user.getId());
				((TextView) convertView.findViewById(R.id.tvName)).setText(user.getName());
				return convertView;
			}
		};
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item == mPluginOrg){
			SystemUtils.launchActivity(this, OrgActivity.class);
		}else if(item == mPluginGroup){
			SystemUtils.launchActivity(this, IMGroupActivity.class);
		}else if(item instanceof Plugin){
			AddressBookTopItemPlugin p = mTopItemPlugins.get(item);
			if(p != null){
				p.onAddressBookPluginClicked(this, (Plugin) item);
			}
		}else if(item instanceof BaseUser){
			SystemUtils.launchIDActivity(this, UserDetailActivity.class, ((BaseUser) item).getId());
		}
	}
	
	@Override
	public void onClick(View v) {
		if(v == mBtnSearch){
			SystemUtils.launchActivity(this, OrgActivity.class);
		}else if(v == mBtnAdd){
			Bundle b = new Bundle();
			b.putString("title", getString(R.string.add_friend_from_org));
			SystemUtils.launchActivity(this, AddContactFromOrgActivity.class, b);
		}
	}
}
