/*
 * Holds visit-collection settings parsed from JSON: summary text fields plus the list of
 * configured users, which getSetupUsers hands to the base setup screen.
 */
package com.garbenor.waiqing.ui.clientvisit;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

class ClientVisitSetup extends BaseUserSetupActivity.SetupInfo{
	public String collect_name;
	public String collect_time;
	public String collect_new;
	public String collect_star;

	/**
	 * The annotation tells the JSON parser which class to build for each list element.
	 */
	@JsonAnnotation(listItem = ClientVisitUserActivity.ClientVisitUser.class)
	public List<ClientVisitUserActivity.ClientVisitUser> set_user = new ArrayList<ClientVisitUserActivity.ClientVisitUser>();

	@Override
	public Collection<BaseUserLookActivity.BaseUserLook> getSetupUsers() {
		// Wrapping set_user in a new list gives callers the base-typed collection the override
		// requires.
		return new ArrayList<BaseUserLookActivity.BaseUserLook>(set_user);
	}
}
