/*
 * Removes the local user from a list of users, leaving departments alone, and changes the passed
 * collection in place.
 */
package com.garbenor.waiqing.addressbooks;

import com.garbenor.im.IMKernel;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;

import java.util.Collection;
import java.util.Iterator;

public class HideSelfFilterItemPlugin implements BaseUserMultiLevelActivity.FilterItemsPlugin<BaseUser>{

	@Override
	public Collection<BaseUser> onFilterItems(Collection<BaseUser> list) {
		Iterator<BaseUser> itr = list.iterator();
		while(itr.hasNext()){
			final BaseUser user = itr.next();
			if(!user.isDept() && IMKernel.isLocalUser(user.getId())){
				itr.remove();
				// Stops at the first match, so only one entry for the local user is removed.
				break;
			}
		}
		return list;
	}

}
