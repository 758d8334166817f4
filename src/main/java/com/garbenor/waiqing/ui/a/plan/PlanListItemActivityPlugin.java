/*
 * Adds plan-draft handling to a list screen. Deleting a draft that carries a plan_cli_id asks for
 * confirmation and then removes the draft through a PlanDraftHandler. The resulting delete event,
 * like the add event that saving fires, updates the screen's draft adapter. When a draft is
 * reopened, its stored client fields are turned into a plan fill launch bundle.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.utils.WUtils;

public class PlanListItemActivityPlugin extends ActivityPlugin<ListItemActivity<?>>
implements ListItemActivity.DeleteDataPlugin,BaseActivity.ActivityEventHandler,ListItemActivity.LaunchDraftFillActivityBundlePlugin{

	@Override
	protected void onAttachActivity(ListItemActivity<?> activity) {
		super.onAttachActivity(activity);
		
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_AddPlanDraft, this);
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_DeletePlanDraft, this);
	}

	@Override
	public boolean onDeleteData(IDObject data) {
		if(data instanceof BaseItem){
			final BaseItem bi = (BaseItem) data;
			if(bi.isDraft()){
				final String plan_cli_id = bi.mPropertys.getStringValue("plan_cli_id");
				if(!TextUtils.isEmpty(plan_cli_id)){
					// The draft is removed only after the positive button is pressed. The list row
					// is removed later by the delete event, not here.
					WUtils.showDeleteDraftDialog((BaseActivity)mActivity, new PositveButtonDialogClickListener() {
						
						@Override
						public void onPositiveButtonClicked(DialogInterface interface1) {
							String funId = WUtils.getFunId(mActivity);
							PlanDraftHandler handler = new PlanDraftHandler(PlanDraftHandler.getSimpleTableName(funId),
									plan_cli_id);
							// Passes the item id as the cache id, so the delete event can name the
							// row to remove.
							handler.deleteDraft((Class) FunctionManager.getFunctionConfiguration(funId).getDraftClass(), 
									bi.getId());
						}
					});
					return true;
				}
			}
		}
		return false;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// For an add, parameter 0 is the saved draft item, which is inserted or updated at
		// position 0. For a delete, the event's parameters are the cache id followed by the
		// plan-client id, and the adapter removes the item by that id.
		if(event.getEventCode() == WQEventCode.Notify_AddPlanDraft){
			((ListItemActivity) mActivity).getDraftAdapter().updateOrInsertItem(0, event.getParamAtIndex(0));
		}else if(event.getEventCode() == WQEventCode.Notify_DeletePlanDraft){
			((ListItemActivity) mActivity).getDraftAdapter().removeItemById(event.findParam(String.class));
		}
	}

	@Override
	public void onHandleLaunchDraftFillActivityBundle(Bundle outBundle) {
		// Does nothing unless the bundle holds a draft that has a non-empty plan-client id.
		BaseItem item = (BaseItem) outBundle.getSerializable("draft");
        if(item != null){
        	String plan_cli_id = item.mPropertys.getStringValue("plan_cli_id");
        	if(!TextUtils.isEmpty(plan_cli_id)){
            	
            	// Rebuilds the context from the draft's saved properties, remark included, so the
            	// relaunched fill screen stays tied to the same plan client.
            	PlanUtils.buildLaunchPlanWorkFillBundle(outBundle, 
            			WUtils.getFunId(mActivity),
            			new PlanDataContext(item.mPropertys.getStringValue("cli_id"), 
            					item.mPropertys.getStringValue("name"),
            					plan_cli_id).setRemark(item.mPropertys.getStringValue("remark")));
            	
            }
        }
	}
}
