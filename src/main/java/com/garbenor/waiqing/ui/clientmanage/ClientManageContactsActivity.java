/*
 * Shows one client's contacts in a pull-to-refresh list, loaded by a list request keyed by the
 * intent's "id" extra, with a tab button that opens the add-contact screen. onCreate reads
 * mContactsAdapter after super.onCreate and hands it to the refresh plugin and the delete handler,
 * so onCreateAdapter must have run by then. onEventRunEnd patches the loaded items in place after
 * add, edit, set-major and cancel-major events finish, instead of reloading. Row taps open the
 * contact detail screen, and phone-icon taps open the contact dialog through onClick.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageContactsDetailActivity.ContactsDetail;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientManageContactsActivity extends PullToRefreshTabButtonActivity
	implements OnClickListener{
	/**
	 * Client id from the intent; it is the load parameter, is passed to the add screen, and is
	 * compared with cli_id of edited contacts.
	 */
	private String mId;
	private ContactsAdapter mContactsAdapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mId = getIntent().getStringExtra("id");
		
		setNoResultTextId(R.string.clientmanage_contacts_no_result);
		// Parses the list response into ContactsDetail items under the same event code the refresh
		// plugin loads with.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactList,
				new SimpleGetListRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactList,
						ContactsDetail.class));
	
		// Listening on these four codes is what routes their completions into onEventRunEnd.
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks);
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor);
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor);
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks);
		mTabButtonAdapter.addItem(R.string.clientmanage_client_add_contacts, 
				R.drawable.tab_btn_contacts, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						SystemUtils.launchIDAndNameActivity(ClientManageContactsActivity.this, 
								AddClientAddressBooksActivity.class, mId, getIntent().getStringExtra("name"));
					}
				});
		
		// Relies on mContactsAdapter already being set by onCreateAdapter; a null adapter here
		// would leave the plugin with nothing to fill.
		SimplePullToRefreshPlugin pulltorefresh = new SimplePullToRefreshPlugin(mPullToRefreshPlugin,mContactsAdapter);

		pulltorefresh.setLoadEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactList);
		pulltorefresh.setLoadEventParamProvider(new SimplePullToRefreshPlugin.IdLoadEventParamProvider(mId));
		registerPlugin(pulltorefresh);
		
		// A successful delete removes the item from this same adapter, so the list shrinks without
		// a reload.
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactDel, 
				new DeleteItemActivityEventHandler(mContactsAdapter));
	}
	
	/**
	 * Fields are bound to row views by id string through FinalActivity.initInjectedView in
	 * getView.
	 */
	private static class ViewHolder{
		@ViewInject(idString = "tvName")
		TextView mTextViewName;
		@ViewInject(idString = "tvPosition")
		TextView mTextViewPosition;
		@ViewInject(idString = "tvCellphone")
		TextView mTextViewCellphone;
		@ViewInject(idString = "ivMajor")
		ImageView mImageViewMajor;
		@ViewInject(idString = "ivPhone")
		ImageView mImageViewPhone;
	}
	
	private class ContactsAdapter extends SetBaseAdapter<ContactsDetail>{

		private Context context;
		
		public ContactsAdapter(Context context) {
			this.context = context;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// Only a fresh row is inflated and injected; a recycled row reuses the holder stored
			// in its tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(context, R.layout.clientmanage_adapter_contacts);
				viewHolder = new ViewHolder();
				FinalActivity.initInjectedView(viewHolder, convertView);
				convertView.setTag(viewHolder);
			}else{
				viewHolder = (ViewHolder) convertView.getTag();
			}
			
			ContactsDetail contactsDetail = (ContactsDetail) getItem(position);
			viewHolder.mTextViewName.setText(contactsDetail.name);
			viewHolder.mTextViewPosition.setText(contactsDetail.position);
			// Visibility is set in both branches because a recycled row still carries the previous
			// contact's state.
			if(contactsDetail.is_major){ 
				viewHolder.mImageViewMajor.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mImageViewMajor.setVisibility(View.GONE);
			}
			viewHolder.mTextViewCellphone.setText(contactsDetail.cellphone);
			viewHolder.mImageViewPhone.setOnClickListener(ClientManageContactsActivity.this);
			// The contact is stored on the icon so onClick can tell which row's phone was tapped.
			viewHolder.mImageViewPhone.setTag(contactsDetail);
			
			// A null or empty cellphone hides the icon, so the dialog is never offered without a
			// number.
			if(!TextUtils.isEmpty(contactsDetail.cellphone)){
				viewHolder.mImageViewPhone.setVisibility(View.VISIBLE);
			}else{
				viewHolder.mImageViewPhone.setVisibility(View.GONE);
			}
			return convertView;
		}	
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mContactsAdapter = new ContactsAdapter(this);
		return mContactsAdapter;
	}
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks)){
			if(event.isSuccess()){
				ClientAddressBooksActivity.Adb  adb   = event.findReturnParam(ClientAddressBooksActivity.Adb .class);
				// A newly added contact starts as not major and goes to position 0, the top of the
				// list.
				ContactsDetail contactsDetail = new ContactsDetail(adb.getId());
				contactsDetail.name = adb.getName();
				contactsDetail.position = adb.position;
				contactsDetail.cellphone = adb.cellphone;
				contactsDetail.is_major = false;
				mContactsAdapter.addItem(0,contactsDetail);
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks)){
			if(event.isSuccess()){
				ContactsDetail contactsDetail = event.findReturnParam(ContactsDetail.class);
				// If the edit moved the contact to another client, it is dropped from this list;
				// otherwise its name, position and cellphone are copied onto the existing item.
				if(!mId.equals(contactsDetail.cli_id))
				{
					mContactsAdapter.removeItemById(contactsDetail.getId());
				}else
				{
					ContactsDetail cd = mContactsAdapter.getItemById(contactsDetail.getId());
					cd.name = contactsDetail.name;
					cd.position = contactsDetail.position;
					cd.cellphone = contactsDetail.cellphone;
					mContactsAdapter.notifyDataSetChanged();
				}
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor)){
			if(event.isSuccess()){
				// The first event parameter is the contact id; every other loaded contact is
				// cleared, so at most one stays major. Example: A major, B not; setting B gives A
				// false, B true.
				String id = (String) event.getParamAtIndex(0);
				for(ContactsDetail cd:mContactsAdapter.getAllItem()){
					if(cd.getId().equals(id)){
						cd.is_major = true;
						continue;
					}
					cd.is_major = false;
				}
				mContactsAdapter.notifyDataSetChanged();
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor)){
			if(event.isSuccess()){
				// Cancelling touches only the named contact and leaves the others unchanged.
				String id = (String) event.getParamAtIndex(0);
				ContactsDetail cd = mContactsAdapter.getItemById(id);
				cd.is_major = false;
				mContactsAdapter.notifyDataSetChanged();
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		super.onItemClick(parent, view, position, id);
		Object o = parent.getItemAtPosition(position);
		// Only ContactsDetail items open the detail screen; any other item at that position is
		// ignored.
		if(o != null && o instanceof ContactsDetail){
			SystemUtils.launchIDActivity(this, ClientManageContactsDetailActivity.class, 
					((ContactsDetail)o).getId());
		}
	}

	@Override
	public void onClick(View v) {
		// The activity is the shared click listener for every row's phone icon, so only clicks on
		// ivPhone are handled, using the contact that getView put in the tag.
		if(v.getId() == R.id.ivPhone){
			ContactsDetail contactsDetail = (ContactsDetail) v.getTag();
			if(contactsDetail != null){
				WUtils.showClickContactDialog(this, 
						contactsDetail.getId(), contactsDetail.cellphone);
			}
		}
	}
	
}
