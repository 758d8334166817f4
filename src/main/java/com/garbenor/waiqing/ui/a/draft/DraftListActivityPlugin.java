/*
 * Keeps a draft list adapter in step with draft add and delete notifications on a pull-to-refresh
 * screen, and claims the deletion of simple drafts from the list. Once attached, the activity
 * routes Notify_AddDraft and Notify_DeleteDraft events to onHandleEventEnd. There, an added item
 * is first offered to each AddDraftHandlePlugin on the activity and is inserted at the top only if
 * none of them takes it.
 */
package com.garbenor.waiqing.ui.a.draft;

import android.content.DialogInterface;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;

public class DraftListActivityPlugin extends ActivityPlugin<PullToRefreshActivity> implements BaseActivity.ActivityEventHandler,ListItemActivity.DeleteDataPlugin{

	private SetBaseAdapter mDraftAdapter;
	
	public DraftListActivityPlugin(SetBaseAdapter adapter){
		mDraftAdapter = adapter;
	}
	
	@Override
	protected void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		// Both registrations are needed for onHandleEventEnd to receive these codes from this
		// activity.
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_AddDraft, this);
		activity.registerActivityEventHandlerEx(WQEventCode.Notify_DeleteDraft, this);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		int eventCode = event.getEventCode();
		if(mDraftAdapter != null){
			if(eventCode == WQEventCode.Notify_AddDraft){
				Object item = event.getParamAtIndex(0);
				if(item != null){
					// The first plugin that returns true has handled the item, and the default
					// insert is skipped.
					Collection<AddDraftHandlePlugin> listHandlePlugin = mActivity.getPlugins(AddDraftHandlePlugin.class);
					for(AddDraftHandlePlugin plugin:listHandlePlugin){
						if(plugin.onHandleAddDraft(mDraftAdapter, item)){
							return;
						}
					}
					
					// When the adapter's generic item type resolves, only items of that type are
					// inserted, so a draft of another class stays out of this list. When it
					// resolves to null, every non-null item is accepted.
					Class<?> itemClass = SystemUtils.getSingleGenericClass(mDraftAdapter.getClass(), SetBaseAdapter.class);
					boolean bAdd = false;
					if(itemClass != null){
						bAdd = itemClass.isInstance(item);
					}else{
						bAdd = true;
					}
					if(bAdd){
						mDraftAdapter.updateOrInsertItem(0, item);	
					}
				}
			}else if(eventCode == WQEventCode.Notify_DeleteDraft){
				// The draft id is the first String parameter found on the event.
				String draftId = event.findParam(String.class);
				mDraftAdapter.removeItemById(draftId);
			}
		}
	}

	@Override
	public boolean onDeleteData(final IDObject data) {
		if(data instanceof BaseItem){
			final BaseItem item = (BaseItem)data;
			// Only drafts whose "draft_simple" property is exactly "1" are claimed here. Returning
			// false for any other item leaves its deletion to other handling.
			if(item.isDraft() && "1".equals(item.mPropertys.getStringValue("draft_simple"))){
				WUtils.showDeleteDraftDialog(mActivity, new DialogInterface.OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The delete runs through the current function's draft handler and only on
						// the positive button, so cancelling leaves the draft in place.
						if(which == DialogInterface.BUTTON_POSITIVE){
							FunctionManager.getFunctionConfiguration(WUtils.getFunId(mActivity))
								.createDraftHandler().deleteDraft(item.getClass(), item.getId());
						}
					}
				});
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Lets an activity plugin take over the insertion of an added draft; returning true stops the
	 * default insert.
	 */
	public interface AddDraftHandlePlugin extends ActivityBasePlugin{
		public boolean onHandleAddDraft(SetBaseAdapter adapter,Object objAdd);
	}
}
