/*
 * Configures a client-management function whose screens and server calls use farmer paths, and
 * lets it rewrite a custom-text variable. The constructor sets the URL provider, notice type,
 * variable key and short name, and registers a default string for the "jingxiaoshang" key with
 * CustomTextManager. onLoad adds this object to ClientVariableIntercepter under its fun id, and
 * onUnLoad removes it. While it is registered, onInterceptVariable looks at the activity on top
 * and returns the "jingxiaoshang" key when that screen belongs to this function, or to a function
 * whose client function is this one.
 */
package com.garbenor.waiqing.ui.farmer;

import android.app.Activity;
import android.text.TextUtils;

import com.garbenor.core.ActivityLaunchManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.customfields.CustomTextManager;
import com.garbenor.waiqing.ui.clientmanage.ClientManageFunctionConfiguration;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUrlProvider;
import com.garbenor.waiqing.ui.clientmanage.ClientVariableIntercepter;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientNeedable;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.utils.WUtils;

public class FarmerFunctionConfiguration extends ClientManageFunctionConfiguration implements CustomTextManager.VariableIntercepter{

	public FarmerFunctionConfiguration(String funId) {
		super(funId);
		
		setExtendFunId("", "49");
		setUrlProvider(new FarmerUrlProvider());
		setIsSaveDbByFunId(true);
		setNoticeAddType("farmer_add");
		setVariable("jingxiaoshang");
		setShortNameId(R.string.farmer);
		
		// Gives the variable key a default string resource in the shared CustomTextManager
		// singleton. The key here must match the one passed to setVariable and the one returned by
		// onInterceptVariable.
		CustomTextManager.getInstance().addVarDefaultStringId("jingxiaoshang", R.string.var_farmer);
	}
	
	@Override
	protected void onLoad() {
		super.onLoad();
		
		// Calls super first, then registers under getFunId(). onUnLoad removes by the same key, so
		// the fun id must not change between load and unload.
		ClientVariableIntercepter.getInstance().addInterceptFunctionConfiguration(getFunId(), this);
	}
	
	@Override
	public void onUnLoad() {
		super.onUnLoad();
		
		ClientVariableIntercepter.getInstance().removeInterceptFunctionConfiguration(getFunId());
	}
	
	@Override
	public String onInterceptVariable(String var) {
		Activity activity = ActivityLaunchManager.getInstance().getCurrentActivity();
		// With no current activity there is no screen to match, so the variable passes through
		// unchanged.
		if(activity == null){
			return var;
		}
		String funId = WUtils.getFunId(activity);
		// An empty fun id on the current activity also falls through to returning var.
		if(!TextUtils.isEmpty(funId)){
			if(TextUtils.equals(getFunId(), funId)){
				return "jingxiaoshang";
			}else{
				// Otherwise the screen may belong to another function that names a client
				// function. For example, FarmerpigFunctionConfiguration is ClientNeedable and its
				// getClientFunId() returns "9". On its screens the key is returned only if this
				// configuration was built with fun id "9".
				FunctionConfiguration functionConfiguration = FunctionManager.getFunctionConfiguration(funId);
				if(functionConfiguration instanceof ClientNeedable){
					String clientFunId = ((ClientNeedable) functionConfiguration).getClientFunId();
					if(TextUtils.equals(getFunId(), clientFunId)){
						return "jingxiaoshang";
					}
				}
				
			}
		}
		
		return var;
	}
	
	@Override
	public boolean onOverrideUrlLoading(Activity activity, String url) {
		// No URL is handled here; returning false leaves loading to the caller's default path.
		return false;
	}
	
	/**
	 * Overwrites the inherited path fields with farmer endpoints. Every path starts with /farmer/
	 * except the two /web/ chart and tab pages below.
	 */
	private static class FarmerUrlProvider extends ClientManageUrlProvider{
		
		public FarmerUrlProvider() {
			ClientManageList = "/farmer/clientele/list";
			ClientManageGetType = "/farmer/clienteleAttr/gettype";
			ClientManageGetLevel = "/farmer/clienteleAttr/level";
			ClientManageClientType = "/farmer/clienteleAttr/classify";
			ClientManagePassage = "/farmer/clienteleAttr/passage";
			ClientManageFrom = "/farmer/clienteleAttr/source";
			ClientManageSuperior = "/farmer/clienteleAttr/superior";
			ClientManageProgress = "/farmer/clienteleAttr/progress";
			ClientManageGetArea = "/farmer/clienteleAttr/getarea";
			ClientManageDetail = "/farmer/clientele/detail";
			ClientManageRemark = "/farmer/clientele/remark";
			ClientManageGetContact = "/farmer/clienteleContact/getlistcontact";
			ClientManageUpsertRemark = "/farmer/clientele/upsertremark";
			ClientManageDelRemark = "/farmer/clientele/delremark";
			ClientManageContactList = "/farmer/clienteleContact/contactlist";
			ClientManageSetMajor = "/farmer/clienteleContact/setmajor";
			
			ClientManageAdd = "/farmer/clientele/add";
			ClientManageModify = "/farmer/clientele/edit";
			ClientManageDel = "/farmer/clientele/del";
			ClientManageGetMajor = "/farmer/clienteleContact/majorcontact";
			ClientManageCancelMajor = "/farmer/clienteleContact/cancelmajor";
			ClientManageContactDel = "/farmer/clienteleContact/contactdel";
			ClientManageSearch = "/farmer/choose/search";
			ClientList = "/farmer/choose/clilist";
			
			ClientNearby = "/farmer/choose/selectnear";
			GetNearbyClient = "/farmer/clientele/nearby";
			
			MessageContactDetail = "/farmer/clienteleContact/contactdetail";
			MessageGetContact = "/farmer/clienteleContact/getcontact";
			// 客户通讯录
			ClientAddressBooks = "/farmer/phonebook/contactlist";
			AddClientAddressBooks = "/farmer/clienteleContact/contactadd";
			ModifyClientAddressBooks = "/farmer/clienteleContact/contactedit";
			DeleteClientAddressBooks = "/farmer/phonebook/contactdel";
			// 分配
			ClientDistribute = "/farmer/clientele/distribution";
			// 全局设置
			ClientManageSetPhoto = "/farmer/clientele/setphoto";
			ClientManageEditLocation = "/farmer/clientele/editlocation";
			
			// 分析
			ClientManageStaffFollowRank = "/farmer/staff/follow";
			ClientManageStaffDevelop = "/farmer/staff/develop";
			ClientManageClientSales = "/farmer/clientele/sales";
			
			ClientManageCliStat = "/web/chart/agencyBusiness";
			ClientManageAnalysis = "/web/tab/clianalyzee";
			ClientManageStaffDevelopRank = "/farmer/staff/developrank";
			ClientManageStaffSalesRank = "/farmer/staff/salesrank";
			ClientManageNoSales = "/farmer/clientele/nosales";
			
			ClientManageAuth = "/farmer/clientele/auth";
			ClientManageCheck = "/farmer/clientele/check";
			ClientManageSetting = "/farmer/clientele/setting";
			ClientManageVerify = "/farmer/clientele/verify";
		}
	}

	@Override
	protected String getClientPicsWaterFunId() {
		// Returns the constant "201" whatever fun id this configuration was built with.
		return "201";
	}

	@Override
	public String getVerifyMessageBodyType() {
		return "farmerverifylink";
	}

	/**
	 * Both this hook and onLocusActivityCreated below are empty, so this function adds no report
	 * setting items and does nothing when the locus screen is created.
	 */
	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		
	}

	@Override
	public void onLocusActivityCreated(BaseActivity activity) {
		
	}
}
