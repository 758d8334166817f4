/*
 * Shows the client-contact list on top of the base address-book screen, loading rows through a
 * list runner registered under the ClientAddressBooks code for this screen's funId, and calls
 * WUtils.hideView on the search bar. onCreate links the add, modify and delete event codes to
 * handlers that all update the one shared contact adapter in place. A tap on a row opens the
 * contact detail. A long press shows a popup whose single delete action pushes a delete event for
 * the contact stored in the popup's tag. The Adb model, its row adapter and an annotation-bound
 * view holder render each contact's name and a position-company line.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.common.pulltorefresh.SimpleAdapterEmptyChecker;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.addressbooks.BaseAddressBooksActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientAddressBooksActivity extends BaseAddressBooksActivity<ClientAddressBooksActivity.Adb>
		implements AdapterView.OnItemLongClickListener{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultText(getString(R.string.clientmanage_adb_no_result));
		WUtils.hideView(this, R.id.viewSearchBar);
		
		mPullToRefreshPlugin.setOnItemLongClickListener(this);
		
		// The empty checker is given the inner contact adapter, so the no-result state follows
		// that adapter's items.
		mPullToRefreshPlugin.setAdapterEmptyChecker(new SimpleAdapterEmptyChecker(mAdbAdapter));
		
		//事件
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientAddressBooks, createGetListRunner(this));
		// The delete runner posts to the same DeleteClientAddressBooks code it is registered
		// under, and pushEvent in onClick uses that code.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).DeleteClientAddressBooks, new SimpleDeleteRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).DeleteClientAddressBooks));
		
		// The add and modify codes are listened to here and also get AddOrModify handlers below,
		// which are built with the adapter and Adb.class.
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks);
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks);
		
		// Deletes made from this screen and deletes reported under ClientManageContactDel both
		// remove items from the same adapter.
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).DeleteClientAddressBooks,
				new DeleteItemActivityEventHandler(mAdbAdapter));
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactDel,
				new DeleteItemActivityEventHandler(mAdbAdapter));
		
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks, 
				new AddOrModifyActivityEventHandler<Adb>(mAdbAdapter,Adb.class));
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).AddClientAddressBooks, 
				new AddOrModifyActivityEventHandler<Adb>(mAdbAdapter,Adb.class));
	}
	
	/**
	 * This is package-private and static so the search screen builds the same runner; it parses
	 * Adb.class items from the ClientAddressBooks code for the funId of the given activity.
	 */
	static XHttpRunner createGetListRunner(Activity a){
		return new SimpleGetListRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(a)).ClientAddressBooks, Adb.class);
	}

	@Override
	public String getLoadEventCode() {
		// This returns the same code the list runner is registered under in onCreate, so list
		// loads go through that runner.
		return ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientAddressBooks;
	}

	@Override
	protected SetBaseAdapter<Adb> onCreateSetAdapter() {
		return new AdbAdapter();
	}
	
	@Override
	public void onClick(View v) {
		int id = v.getId();
		if(id == R.id.btnAdd){
			SystemUtils.launchIDActivity(this, AddClientAddressBooksActivity.class, "");
		}else if(id == R.id.btnSearch){
			SystemUtils.launchActivity(this, ClientAddressBooksSearchActivity.class);
		}else if(id == R.id.viewAdd){
			// viewAdd is the popup row relabelled as delete; the contact tagged in onItemLongClick
			// is read back, its id is pushed with the delete code, and then the popup is closed.
			Adb adb = (Adb) mPopupWindow.getContentView().getTag();
			pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).DeleteClientAddressBooks,adb.getId());
			mPopupWindow.dismiss();
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View v) {
		super.onItemClick(parent, item, v);
		if(item instanceof Adb){
			Adb adb = (Adb) item;
			SystemUtils.launchIDActivity(this, ClientManageContactsDetailActivity.class, adb.getId());
		}
	}
	
	/**
	 * The popup is created on the first long press and reused after that; its content view's tag
	 * holds the contact being acted on.
	 */
	private PopupWindow mPopupWindow;
	
	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The row may be null or may not be a contact, and only Adb rows get the popup.
		Object obj = parent.getItemAtPosition(position);
		if(obj != null && obj instanceof Adb){
			Adb adb = (Adb) obj;
			if(mPopupWindow == null){
				// The popup is built once at 100 by 52 dp, its label is changed to delete, and its
				// clicks go to onClick.
				mPopupWindow = WUtils.createPopupWindow(this, R.layout.common_popup, 
						SystemUtils.dipToPixel(this, 100), SystemUtils.dipToPixel(this, 52));
				TextView tvDelete = (TextView) mPopupWindow.getContentView().findViewById(R.id.tvAdd);
				tvDelete.setText(R.string.delete);
				mPopupWindow.getContentView().findViewById(R.id.viewAdd).setOnClickListener(this);
				
			}
			// The tag is set again on every long press, so the delete action always acts on the
			// contact pressed most recently.
			mPopupWindow.getContentView().setTag(adb);
			SystemUtils.showPopupWindowByListItem(mPopupWindow, getListView(), view);
			// Returning true consumes the long press, so the list does not also report a normal
			// click that would open the detail screen.
			return true;
		}
		// A long click on a row that is not a contact is reported as not consumed.
		return false;
	}

	/**
	 * 联系人
	 * */
	@JsonImplementation(idJsonKey = "id")
	public static class Adb extends BaseUser{
		private static final long serialVersionUID = 1L;
		
		/**
		 * The id goes to BaseUser, and the class annotation maps it from the JSON key id.
		 */
		public Adb(String id) {
			super(id);
		}
		
		public String position;
		public String company;
		public String cellphone;
	}
	
	/**
	 * This is package-private and static so the search screen can reuse the same row rendering.
	 */
	static class AdbAdapter extends BaseAddressBooksActivity.BaseAdbAdapter<Adb>{
		
		@Override
		protected View getAdbView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// New rows are inflated and bound to a holder once; recycled rows reuse the holder
			// kept in their tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adb_adapter_client);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			Adb adb = mListObject.get(position);
			holder.mTextViewName.setText(adb.getName());
			// With position Sales and company North the line reads Sales-North; with an empty
			// position it shows only North.
			if(TextUtils.isEmpty(adb.position)){
				holder.mTextViewInfo.setText(adb.company);
			}else{
				holder.mTextViewInfo.setText(adb.position+"-"+adb.company );
			}
			
			return convertView;
		}
		
	}
	
	/**
	 * FinalActivity.initInjectedView fills these fields from the tvName and tvInfo ids in the row
	 * layout.
	 */
	private static class ViewHolder{
		@ViewInject(idString="tvName")
		TextView mTextViewName;
		@ViewInject(idString="tvInfo")
		TextView mTextViewInfo;
	}
	
	

}
