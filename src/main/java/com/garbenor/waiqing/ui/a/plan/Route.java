/*
 * Models a patrol route keyed in JSON by route_id. It can be edited only by the local user who
 * created it, and editing does not use the in-place edit mode.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonImplementation;
import com.garbenor.waiqing.activity.fun.BaseItem;

@JsonImplementation(idJsonKey="route_id")
public class Route extends BaseItem{

	private static final long serialVersionUID = 1L;
	
	public String uid;
	public int cli_num;
	public String create_uid;
	public boolean is_leader ;
	public String user_name ;
	public boolean is_have_join ;
	public String route_name;
	
	public Route(String id) {
		super(id);
	}
	
	@Override
	public boolean canEdit() {
		// RouteDetailActivity shows delete and edit only when this is true.
		return IMKernel.isLocalUser(create_uid);
	}
	
	@Override
	public boolean useEditMode() {
		return false;
	}
}
