/*
 * Ties the fill screen to one plan client. On attach, it builds a draft handler for the
 * plan_cli_id intent extra; if a draft exists, it puts the draft in the intent as "draft" so the
 * screen can prefill it. The same handler is returned for draft saving. The plan-client id, client
 * id and client name are added to each HTTP request.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.draft.DraftHandlerCreateActivityPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class PlanFillActivityPlugin 
extends ActivityPlugin<FillActivity>
implements DraftHandlerCreateActivityPlugin,
HttpParamActivityPlugin{
	
	private PlanDraftHandler mDraftHandler;
	
	@Override
	protected void onAttachActivity(FillActivity activity) {
		super.onAttachActivity(activity);
		
		final String plan_cli_id = mActivity.getIntent().getStringExtra("plan_cli_id");
		mDraftHandler = new PlanDraftHandler(PlanDraftHandler.getSimpleTableName(WUtils.getFunId(activity)),plan_cli_id);
		// Reads synchronously during attach. The draft class comes from the function
		// configuration; readDraft returns null when that class is null or no row exists.
		BaseItem item = (BaseItem) mDraftHandler.readDraft(FunctionManager.getFunctionConfiguration(WUtils.getFunId(activity)).getDraftClass());
		if(item != null){
			activity.getIntent().putExtra("draft", item);
		}
	}

	@Override
	public DraftHandler onCreateDraftHandler() {
		return mDraftHandler;
	}

	@Override
	public void onAddHttpParam(HashMap<String, String> mapParam) {
		mapParam.put("plan_cli_id", mActivity.getIntent().getStringExtra("plan_cli_id"));
		mapParam.put("cli_id", mActivity.getIntent().getStringExtra("cli_id"));
		// The client name is sent under the key "name", not "cli_name".
		mapParam.put("name", mActivity.getIntent().getStringExtra("cli_name"));
	}

}
