/*
 * Shows one client contact in a detail screen and lets the user delete it, mark or unmark it as
 * the client's major contact, and add it to their address book. onCreate registers one runner per
 * server URL, and that same URL string is the event code used by pushEvent and onEventRunEnd. A
 * refresh fetches the detail by the intent's "id". The loaded item is kept in mDetail, whose flags
 * choose the tab button labels in onUpdateBaseItem. The clicks those labels select push events,
 * and onEventRunEnd patches mDetail from their results and calls updateBaseItem, which runs
 * onUpdateBaseItem again so labels follow the new state.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.loopj.android.http.RequestParams;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.common_modules.CompanyInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.MailInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.PhoneInfoItemChildViewClickHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.CustomFieldsBuilder;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.ui.updater.IconInfoItemUpdater;
import com.garbenor.waiqing.ui.a.fieldsitem.ui.updater.MailInfoItemUpdater;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.CenterDrawableWrapper;

import org.json.JSONObject;

public class ClientManageContactsDetailActivity extends DetailActivity{
	
	/**
	 * Detail record that SimpleGetDetailRunner is registered with. is_major drives the set/cancel
	 * major label, ismy drives the address-book label, and cli_id ties the contact to its client.
	 */
	static class ContactsDetail extends BaseItem{
		
		public ContactsDetail(String id) {
			super(id);
		}

		private static final long serialVersionUID = 1L;
		public int gender;
		public boolean ismy;
		public boolean is_major;
		public String cli_id;
		public String cellphone;
		public String email;
		public String qq;
		public String company;
		public String name;
		public String position;
		public String remark;
		public String weixin;
		public String telephone;
		public String fax;
	}
	
	/**
	 * Null until the first onUpdateBaseItem, so onTabButtonClicked ignores clicks before the
	 * detail has loaded.
	 */
	private ContactsDetail mDetail;
	/**
	 * Contact id from the launching intent, sent as the only parameter of every detail refresh.
	 */
	private String mId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the flag is already in place while the base class
		// initialises.
		setIsHideViewFirstLoad(true);
		super.onCreate(savedInstanceState);
		
		mId = getIntent().getStringExtra("id");
		
		// The buttons are added only when the function configuration allows "can_add_contact",
		// which counts as true when the key is absent.
		if(FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getValues().getBooleanValue("can_add_contact", true)){
			mTabButtonAdapter.addItem(R.string.delete, R.drawable.tab2_btn_del);
			mTabButtonAdapter.addItem(R.string.modify, R.drawable.tab_btn_edit);
			// Delete and modify are added but hidden at once, so only the two keyed buttons below
			// start out visible.
			mTabButtonAdapter.hideItem(R.string.delete);
			mTabButtonAdapter.hideItem(R.string.modify);
			
			// These two are given string keys so onUpdateBaseItem can relabel them by key, while
			// clicks on them are matched by their current label.
			mTabButtonAdapter.addItem("set_contact", R.string.clientmanage_client_set_contacts,R.drawable.tab_btn_contacts);
			mTabButtonAdapter.addItem("add_mail", R.string.clientmanage_client_add_mail_list,R.drawable.tab_btn_address);
			
		}
        mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageContactDetail,
                new SimpleGetDetailRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageContactDetail, ContactsDetail.class));
        
        mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactDel,new SimpleDeleteRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactDel));
        mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetMajor,new GetMajorRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetMajor));
        mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor,new SimpleIdRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor));
        mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor,new SimpleIdRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor));
        mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageGetContact,new SimpleIdRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageGetContact));
        // A ModifyClientAddressBooks event reloads the detail through the pull-to-refresh plugin.
        registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks, new RefreshActivityEventHandler(mPullToRefreshPlugin));
        // Listening for ClientManageModify lets onEventRunEnd pick up a changed company name for
        // this contact's client.
        addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify);
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.clientmanage_client_contacts_detail;
	}

    @Override
    public void onPullDownToRefresh() {
    	// The runner for this code was registered with ContactsDetail.class, the type
    	// onUpdateBaseItem casts the loaded item to.
    	pushEventRefresh(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageContactDetail, new Object[]{mId});
    }

    @Override
    public void onAddFieldsItem() {
        CustomFieldsBuilder fieldsBuilder = new CustomFieldsBuilder(this, mSectionAdapter);
        setUseCustomFields(fieldsBuilder);
        // Passes true so the cellphone row gets the call icon on this screen.
        buildDetailItems(fieldsBuilder, true);
    }

    @Override
    public ItemUIType onGetItemUIType() {
        return ItemUIType.DetailVersion2;
    }

    /**
     * Adds the rows in display order to any FieldsBuilder. callIcon only affects the cellphone
     * row, because the telephone row always gets the call icon.
     */
    public static void buildDetailItems(FieldsBuildHandler.FieldsBuilder fieldsBuilder, boolean callIcon) {
    	
    	new SimpleFieldsItem("name",R.string.user_info_name)
    	.setValuesDataContextCreator(new SimpleValuesDataContextCreator("name"){
    		@Override
    		public DataContext createDataContext(Propertys p) {
    			DataContext dc = super.createDataContext(p);
    			// Stores the is_major flag as the data context item, so
    			// ContactMajarInfoItemUpdater can show the main tag beside the name. For example,
    			// is_major true gives a row with the tag drawable.
    			dc.setItem(p.getBooleanValue("is_major"));
    			return dc;
    		}
    	})
    	.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemUpdater(new ContactMajarInfoItemUpdater()))
    	.addToBuild(fieldsBuilder);
    	
    	// The company row is built from both cli_id and company and uses the contacts drawable as
    	// its arrow.
    	new SimpleFieldsItem("cli_id", R.string.company).setValuesDataContextCreator(new TwoParamValuesDataContextCreator("cli_id", "company"))
    	.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemChildViewClickHandler(new CompanyInfoItemChildViewClickHandler()).arrowResId(R.drawable.tab_btn_contacts))
    	.addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("position", R.string.post).setSimpleValuesDataContextCreator().addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("cellphone",R.string.mobile)
    	.setSimpleValuesDataContextCreator()
    	.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
    					    .infoItemUpdater(callIcon?new IconInfoItemUpdater(R.drawable.tab2_btn_call):null)
    						.infoItemChildViewClickHandler(new PhoneInfoItemChildViewClickHandler()))
    	.addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("telephone",R.string.phone)
    	.setSimpleValuesDataContextCreator()
    	.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
    		.infoItemUpdater(new IconInfoItemUpdater(R.drawable.tab2_btn_call))
    	    .infoItemChildViewClickHandler(new PhoneInfoItemChildViewClickHandler()))
    	.addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("fax", R.string.fax).setSimpleValuesDataContextCreator().addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("qq", "QQ").setSimpleValuesDataContextCreator().addToBuild(fieldsBuilder);
    	
    	// The row key is "mail" but the value lives under "email", so the creator is given "email"
    	// explicitly.
    	new SimpleFieldsItem("mail",R.string.email)
    	.setValuesDataContextCreator(new SimpleValuesDataContextCreator("email"))
    	.setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
    		    .infoItemUpdater(new MailInfoItemUpdater())
    		    .infoItemChildViewClickHandler(new MailInfoItemChildViewClickHandler()))
    	.addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("weixin",R.string.weixin).setSimpleValuesDataContextCreator().addToBuild(fieldsBuilder);
    	
    	new SimpleFieldsItem("remark", R.string.remark).setSimpleValuesDataContextCreator().addToBuild(fieldsBuilder);
    }
    
	@Override
	protected void onUpdateBaseItem(BaseItem item) {
		super.onUpdateBaseItem(item);
		// Relabelling matters because clicks on these buttons are dispatched by label. With
		// is_major true the set_contact button reads "cancel", so a click runs
		// ClientManageCancelMajor.
		mDetail = (ContactsDetail)item;
		if(mDetail.is_major){
			mTabButtonAdapter.setTabButtonText("set_contact",R.string.clientmanage_client_cancel_contacts);
		}else{
			mTabButtonAdapter.setTabButtonText("set_contact",R.string.clientmanage_client_set_contacts);
		}
		if(mDetail.ismy){
			// Once ismy is set, the label matches no branch in onTabButtonClicked, so a click
			// falls through to the base class instead of adding the contact again.
			mTabButtonAdapter.setTabButtonText("add_mail",R.string.clientmanage_client_is_mail_list,R.drawable.tab_btn_address_d);
		}else{
			mTabButtonAdapter.setTabButtonText("add_mail",R.string.clientmanage_client_add_mail_list);
		}
	}

	@Override
	protected void onTabButtonClicked(TabButtonAdapter.TabButtonInfo info) {
		if(mDetail == null)
			return;
		// Delete and modify are matched by id, and the keyed buttons by their current label mName.
		if(info.getId().equals(getString(R.string.delete))){
			showYesNoDialog(R.string.ok, R.string.cancel, getString(R.string.clientmanage_client_delete_contacts,mDetail.name),new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					if(which == DialogInterface.BUTTON_POSITIVE){
						// Runs only on the positive button, and sends the contact id plus the
						// detail object.
						pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageContactsDetailActivity.this)).ClientManageContactDel, R.string.toast_delete_success, mDetail.getId(),mDetail);
					}
				}
			});
		}else if(info.getId().equals(getString(R.string.modify))){
			AddClientAddressBooksActivity.launch(this, mDetail);
		}else if(info.mName.equals(getString(R.string.clientmanage_client_set_contacts))){
			// Setting is two-step and first asks for the client's current major contact, so it
			// sends the client id cli_id, not the contact id.
			pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetMajor,mDetail.cli_id);
		}else if(info.mName.equals(getString(R.string.clientmanage_client_cancel_contacts))){
			// Cancelling needs no check and sends the contact id directly.
			pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor, mDetail.getId(),mDetail);
		}else if(info.mName.equals(getString(R.string.clientmanage_client_add_mail_list))){
			pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageGetContact, mDetail.getId());
		}else{
			super.onTabButtonClicked(info);
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageGetMajor)) {
			if (event.isSuccess()) {
				// GetMajorRunner returns the current major contact's id at index 0 and name at
				// index 1. An empty id means the client has none, so the set is pushed at once.
				// Otherwise the user must confirm replacing the named contact.
				String id = (String)event.getReturnParamAtIndex(0);
				String client = (String)event.getReturnParamAtIndex(1);
				if (TextUtils.isEmpty(id)) {
					pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageContactsDetailActivity.this)).ClientManageSetMajor,
							mDetail.getId(),mDetail);
				} else {
					showYesNoDialog(R.string.ok, R.string.cancel,
							getString(R.string.clientmanage_client_has_major_contacts, client),
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									if (which == DialogInterface.BUTTON_POSITIVE) {
										pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageContactsDetailActivity.this)).ClientManageSetMajor,
												mDetail.getId(),mDetail);
									}
								}
							});
				}
			}
		} else if (event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor)) {
			if(event.isSuccess()){
				// The flag is patched locally through update rather than by refetching. If
				// building or applying the JSON throws, the exception is only printed and mDetail
				// keeps its old flag.
				JSONObject object = new JSONObject();
				try {
					object.put("is_major", true);
					mDetail.update(object);
					updateBaseItem(mDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor)){
			if(event.isSuccess()){
				JSONObject object = new JSONObject();
				try {
					object.put("is_major", false);
					mDetail.update(object);
					updateBaseItem(mDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).MessageGetContact)){
			if(event.isSuccess()){
				// Marks the contact as in the address book, which switches add_mail to its "is in
				// mail list" label and drawable.
				mDetail.ismy = true;
				updateBaseItem(mDetail);
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify)){
            if(event.isSuccess()){
                // ClientManageModify carries the company name at parameter index 0 and the client
                // id at index 10. The shown company changes only when that client id matches this
                // contact's cli_id.
                String company = (String)event.getParamAtIndex(0);
                String cli_id = (String)event.getParamAtIndex(10);
                if(mDetail != null){
                    if(mDetail.cli_id.equals(cli_id)){
                        mDetail.company = company;
                        updateBaseItem(mDetail);
                    }
                }
            }
        }
	}
	
	/**
	 * Looks up a client's current major contact. It posts the client id as "id" and adds the
	 * response's "id" and "name" as return parameters in that order. JSONObject.getString throws
	 * when a key is absent, so the event then never reaches setSuccess(true).
	 */
	private static class GetMajorRunner extends SimpleRunner{

		public GetMajorRunner(String url) {
			super(url);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			String cli_id = (String)event.getParamAtIndex(0);
			RequestParams rp = new RequestParams();
			rp.add("id", cli_id);
			JSONObject jo = this.doPost(event, mUrl, rp);
			event.addReturnParam(jo.getString("id"));
			event.addReturnParam(jo.getString("name"));
			event.setSuccess(true);
		}
	}

    /**
     * Fills the name row with its text. A Boolean item of true adds the centred main tag drawable
     * and false clears the drawable. With no Boolean item, the arrow is set to resource 0 instead
     * and the drawable is left untouched.
     */
    private static class ContactMajarInfoItemUpdater implements InfoItemAdapter.InfoItemUpdater{

        @Override
        public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem infoItem, DataContext dataContext) {
            infoItem.info(dataContext.showString);

            Boolean is_major = dataContext.getItem(Boolean.class);
            if(is_major != null){
                infoItem.infoDrawable(is_major ? new CenterDrawableWrapper(null).
                        setWrappedDrawable(R.drawable.manage_tag_main) : null);
            }else{
                infoItem.arrowResId(0);
            }
            return true;
        }
    }
}
