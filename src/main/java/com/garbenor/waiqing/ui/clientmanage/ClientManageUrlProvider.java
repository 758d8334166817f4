/*
 * Holds the server paths used by the client-management screens: the core list, detail, add, edit
 * and delete calls plus many auxiliary lookups such as attributes, contacts, remarks, nearby
 * search, staff rankings, the message address book and auditing. The five UrlProvider getters
 * return the matching fields, so generic function code can reach the core calls without knowing
 * this class. The class is abstract, so these values are only reachable through a subclass
 * instance. The fields are public and non-final, so any caller or subclass may reassign a path,
 * and each getter returns whatever its field holds at call time.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.waiqing.function.UrlProvider;

public abstract class ClientManageUrlProvider implements UrlProvider{
	
	public String ClientManageList = "/clientele/list";
	public String ClientManageGetType = "/client/clienteleAttr/gettype";
	public String ClientManageGetLevel = "/client/clienteleAttr/level";
	public String ClientManageClientType = "/clientele/classify";
	public String ClientManagePassage = "/clientele/passage";
	public String ClientManageFrom = "/clientele/source";
	public String ClientManageSuperior = "/client/clienteleAttr/superior";
	public String ClientManageProgress = "/clientele/progress";
	public String ClientManageGetArea = "/client/clienteleAttr/getarea";
	public String ClientManageDetail = "/clientele/detail";
	public String ClientManageRemark = "/clientele/remark";
	public String ClientManageGetContact = "/clientele/getlistcontact";
	public String ClientManageUpsertRemark = "/clientele/upsertremark";
	public String ClientManageDelRemark = "/clientele/delremark";
	public String ClientManageContactList = "/clientele/contactlist";
	public String ClientManageSetMajor = "/clientele/setmajor";
	public String ClientManageAdd = "/client/clientele/add";
	public String ClientManageModify = "/clientele/edit";
	public String ClientManageDel = "/clientele/del";
	public String ClientManageGetMajor = "/clientele/majorcontact";
	public String ClientManageCancelMajor = "/clientele/cancelmajor";
	public String ClientManageContactDel = "/clientele/contactdel";
	public String ClientManageSearch = "/clientele/search";
	public String ClientList = "/clientele/clilist";
	public String ClientNearby = "/clientele/selectnear";
	public String GetNearbyClient = "/clientele/nearby";
	public String ClientAddressBooks = "/message/contactlist";
	public String MessageContactDetail = "/client/clienteleContact/contactdetail";
	public String MessageGetContact = "/client/clienteleContact/getcontact";
	public String AddClientAddressBooks = "/message/contactadd";
	public String ModifyClientAddressBooks = "/message/contactedit";
	public String DeleteClientAddressBooks = "/message/contactdel";
	public String ClientDistribute = "/client/clientele/distribution";
	public String ClientManageSetPhoto = "/client/clientele/setphoto";
	public String ClientManageEditLocation = "/client/clientele/editlocation";
	public String ClientManageStaffFollowRank = "/client/staff/follow";
	public String ClientManageStaffDevelop = "/client/staff/develop";
	public String ClientManageClientSales = "/client/clientele/sales";
	public String ClientManageCliStat = "/web/chart/cliBusiness";
	public String ClientManageAnalysis = "/web/tab/clianalyzee";
	public String ClientManageStaffDevelopRank = "/client/staff/developrank";
	public String ClientManageStaffSalesRank = "/client/staff/salesrank";
	public String ClientManageNoSales = "/client/clientele/nosales";
	
	/**
	 * These four paths are grouped apart from the rest and all sit under /client/clientele,
	 * covering the auth, check, setting and verify calls.
	 */
	public String ClientManageAuth = "/client/clientele/auth";
	public String ClientManageCheck = "/client/clientele/check";
	public String ClientManageSetting = "/client/clientele/setting";
	public String ClientManageVerify = "/client/clientele/verify";

	@Override
	public String getList() {
		return ClientManageList;
	}

	@Override
	public String getDetail() {
		return ClientManageDetail;
	}

	@Override
	public String getAdd() {
		return ClientManageAdd;
	}

	@Override
	public String getEdit() {
		// The only getter whose field name differs from its method name, so edit requests go to
		// the "modify" path.
		return ClientManageModify;
	}

	@Override
	public String getDelete() {
		return ClientManageDel;
	}
	
}
