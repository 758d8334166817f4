/*
 * Base activity for a multi-choice setup screen where both users and departments can be picked.
 * When the execute event succeeds at the root level and nothing is chosen yet, the previously
 * saved users in the response are linked to chains of department parents and preselected.
 * buildHttp turns the current choice into two comma-joined id lists, and a successful finish
 * reports RESULT_OK to the caller. Subclasses supply the node type through buildUser and the
 * response shape through SetupInfo.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing_core.R;

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class BaseUserSetupActivity extends BaseUserMultiLevelActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
        super.onInitAttribute(ba);
		// The title comes from a string resource, with the function name from FunUtils.getFunName
		// as its format argument.
		ba.mTitleText = getString(R.string.user_setup_people, getTitleFunName());
        ba.mAddBackButton = true;
    }
    
    public String getTitleFunName(){
    	return FunUtils.getFunName(this);
    }
    
    @Override
    protected void onSuccessFinishEventEnd(Event event) {
    	// The result is set before delegating, so it is already in place for whatever the
    	// superclass finish handling does.
    	setResult(RESULT_OK);
    	super.onSuccessFinishEventEnd(event);
    }
    
    @Override
    public void onEventRunEnd(Event event) {
    	if(event.isEventCode(getExcuteEventCode()) && event.isSuccess()) {
    		disableRefresh();
    		// Parameter 0 of the event is the parent department id that was loaded.
    		String parentdeptid = (String) event.getParamAtIndex(0);
    		// Preselection runs only on the root level with an empty choice, so reloading the root
    		// does not add the saved users again.
    		if(isRootLevel(parentdeptid) && getChooseItemCount() <= 0) {
    			SetupInfo setupInfo = event.findReturnParam(SetupInfo.class);
    			if (setupInfo != null) {
    				// The first joined entry's dept_id becomes finalId, which is where each parent
    				// chain below stops.
    				List<BaseUserLookActivity.BaseUserLook> listJoin = event.findReturnParam(List.class);
    				String finalId = null;
    				if(listJoin.size() > 0)
    					finalId = listJoin.get(0).dept_id;
    				
    				BaseUserLookActivity.BaseUserLook bc;
    				// When me_dept is present, a department node built from it becomes the parent
    				// of every joined entry.
    				if(setupInfo != null && setupInfo.me_dept != null
    						&& (bc = buildUser(setupInfo.me_dept.id, setupInfo.me_dept.name, true)) != null) {
    					for(BaseUserLookActivity.BaseUserLook bcjpi :listJoin)
    						bcjpi.mParent = bc;
    				}
    				BaseUserLookActivity.BaseUserLook childBC;
    				BaseUserLookActivity.BaseUserLook parentBC;
    				// Each saved user's parents list becomes a chain of department nodes. The
    				// user's own id is skipped, and the walk stops after finalId. For example,
    				// parents [d3, d2, d1] with finalId d2 give user→d3→d2.
    				for(BaseUserLookActivity.BaseUserLook bc2 : setupInfo.getSetupUsers()) {
    					childBC = bc2;
    					for(String parent : bc2.parents) {
    						if(TextUtils.equals(parent, bc2.getId()))
    							continue;
    						parentBC = buildUser(parent, "", true);
    						childBC.mParent = parentBC;
    						childBC = parentBC;
    						if(parent.equals(finalId))
    							break;
    					}
    				}
    				
    				// The users are added only after their chains are linked, so each chosen item
    				// already carries its mParent.
    				addAllChoose(setupInfo.getSetupUsers());
    			}
    		}
    	}
    	super.onEventRunEnd(event);
    }
	
	/**
	 * Chosen users go to uids and chosen departments to dept, each comma-joined with the trailing
	 * comma cut off, or "" when there are none. For example, users a and b with department d give
	 * uids "a,b" and dept "d".
	 */
	protected HashMap<String,String> buildHttp(){
		HashMap<String,String> param = new HashMap<String, String>();
		
		StringBuffer buffer = new StringBuffer();
		StringBuffer departBuffer = new StringBuffer();
		
        for(BaseUser item : getChooseItems()){
        	
            if(item.isDept()){
            	departBuffer.append(item.getId());
            	departBuffer.append(",");
            }else{
	        	buffer.append(item.getId());
	        	buffer.append(",");
        	}
        }
        
        String uids = "";
		String dept = "";
		
		if(buffer.length() > 0){
			uids = buffer.substring(0, buffer.length()-1);
		}
		
		if(departBuffer.length() > 0){
			dept = departBuffer.substring(0, departBuffer.length()-1);
		}
		
		param.put("uids", uids);
		param.put("dept", dept);
		
		return param;
	}
	
	@Override
	public boolean isMultiChoose() {
		return true;
	}
	
	@Override
	public boolean isDepartSelectable() {
		return true;
	}
	
	/**
	 * This is the response model read from the execute event. me_dept is the department node that
	 * the joined entries hang under.
	 */
	public static abstract class SetupInfo{
		@JsonAnnotation(listItem=IdAndName.class)
		public IdAndName me_dept; //有时返回 会为NULL
		
		public abstract Collection<BaseUserLookActivity.BaseUserLook> getSetupUsers();
	}

	/**
	 * Creates the subclass's node; isDept is true for the department parents built while linking
	 * chains.
	 */
	public abstract BaseUserLookActivity.BaseUserLook buildUser(String id, String name, boolean isDept);
}
