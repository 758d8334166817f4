/*
 * Adds a form field to a FillActivity for picking task workers, who may be users or departments.
 * onBuildFillItem creates the worker grid and registers a private plugin under this field's id.
 * The plugin handles grid taps, deletions and chooser results, and fills the form when modifying
 * or resuming a draft. It also checks for emptiness and writes the chosen ids into the request.
 * The adapter's contents and the activity's data context for this field are kept in step by
 * pushing a rebuilt context after each change.
 */
package com.garbenor.waiqing.ui.task;

import android.os.Bundle;
import android.view.View;
import android.widget.BaseAdapter;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkerFieldsItem extends FieldsItem {

	public WorkerFieldsItem(String id) {
		super(id);
	}
	
	/**
	 * Single source of the chosen workers; every plugin callback reads or replaces it.
	 */
	private TaskFillActivity.WorkersAdapter mWorkersAdapter;
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
		// setIsAdd(true) turns on the adapter's add mode; the grid-tap handler treats the last two
		// positions as control cells.
		GridAdapterWrapper wrapAdapter = new GridAdapterWrapper(mWorkersAdapter = new TaskFillActivity.WorkersAdapter(), 5);
		mWorkersAdapter.setIsAdd(true);
		FillActivityPlugin fap = new FillActivityPlugin();
		activity.registerIdPlugin(getId(), fap);
		// Registering launch info under this field id is what gives launchWorkerChoose a request
		// code, so this must happen before any chooser launch.
		activity.addInfoItemLaunchInfo(getId(), null);
		mWorkersAdapter.setOnChildViewClickListener(fap);
		wrapAdapter.setOnGridItemClickListener(fap);
		
		// A blank spacer is added before the worker group section.
		new BlankFieldsItem().buildFillItem(activity, adapter);
		activity.addAdapterToSection(new WorkerGroupAdapter(activity, wrapAdapter,true, getName()));
	}
	
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
		implements OnChildViewClickListener,GridAdapterWrapper.OnGridItemClickListener,FillActivity.FillDataContextHttpValueProvider,
			DataContextEmptyChecker,FillActivity.SetDataContextIdPlugin,FillActivity.SetModifyOrDraftDataPlugin{

		@Override
		public void onChildViewClicked(BaseAdapter adapter, Object item, int id,
				View view) {
			if(item != null && item instanceof BaseUser){
				BaseUser user = (BaseUser) item;
				if(id == R.id.ivDel){
					mWorkersAdapter.removeItem(user);
					// The data context is rebuilt from the remaining workers, so the form's stored
					// value matches the grid after a removal.
					mActivity.setDataContextUpdateUI(WorkerFieldsItem.this.getId(), buildDataContext(mWorkersAdapter.getAllItem()));
				}
			}
		}

		@Override
		public void onBuildFillHttpValue(String id, DataContext dc,
				Propertys p) {
			// User ids and department ids are gathered separately, each followed by a comma that
			// is cut off afterwards. For example, users u1, u2 and department d1 give uid "u1,u2"
			// and dept_id "d1"; an empty group sends "".
			StringBuffer sbUsers = new StringBuffer();
			StringBuffer sbDepts = new StringBuffer();
			for(BaseUser user : mWorkersAdapter.getAllItem()){
				if(user.isDept()){
					sbDepts.append(user.getId());
					sbDepts.append(",");
				}else{
					sbUsers.append(user.getId());
					sbUsers.append(",");
				}
			}
			p.put("uid", sbUsers.length() > 0 ? 
					sbUsers.substring(0, sbUsers.length() - 1) : "");
			p.put("dept_id", sbDepts.length() > 0 ? 
					sbDepts.substring(0, sbDepts.length() - 1) : "");
		}

		@Override
		public boolean onCheckEmpty(DataContext dc) {
			// Only real entries count, not control cells, so a grid showing just its controls
			// counts as empty.
			return mWorkersAdapter.getRealCount() <= 0;
		}

		@Override
		public void onSetModifyOrDraftData(BaseItem item) {
			// Assumes the item being modified or resumed is a TaskDetail; its taskUsers become the
			// initial selection.
			TaskDetailActivity.TaskDetail taskDetail = (TaskDetailActivity.TaskDetail) item;
			mActivity.setDataContextUpdateUI(WorkerFieldsItem.this.getId(), buildDataContext(taskDetail.taskUsers));
		}

		@Override
		public void onHandleFindResult(String id, DataContext fieldDataContext) {
			// The chooser's result replaces the whole selection rather than adding to it.
			mWorkersAdapter.replaceAll(fieldDataContext.getItems(BaseUser.class));
		}

		@Override
		public void onGridItemClicked(GridAdapterWrapper adapter,
				View clickView, int position) {
			// If getCount() is 5, position 3 always opens the chooser. Position 4 opens it too
			// while no real entry exists, and otherwise toggles edit mode for deleting.
			if(position == mWorkersAdapter.getCount() - 2){
				launchWorkerChoose();
			}else if(position == mWorkersAdapter.getCount() - 1){
				if(mWorkersAdapter.getRealCount() == 0){
					launchWorkerChoose();
				}else{
					mWorkersAdapter.setIsEdit(!mWorkersAdapter.mIsEdit);
				}
			}
		}
		
		protected void launchWorkerChoose(){
			Bundle b = WUtils.buildChooseBundle(true);
			b.putString("title", mActivity.getString(R.string.select) + WorkerFieldsItem.this.getName());
			// The current selection is passed so the chooser can start from it.
			b.putSerializable("data", mActivity.getDataContext(WorkerFieldsItem.this.getId()));
			b.putBoolean("add_cancel", true);
			b.putBoolean("hide_self", true);
			ActivityValueTransfer.addPluginClassName(b, InputHttpValueActivityPlugin.class);
			ActivityValueTransfer.addHttpMapValue(b, "auth_type", 2);
			b.putBoolean("departselect", true);
			// The result returns through the request code registered for this field, which leads
			// to onHandleFindResult.
			SystemUtils.launchActivityForResult(mActivity, OrgActivity.class,b, 
					mActivity.getInfoItemLaunchInfoRequestCode(WorkerFieldsItem.this.getId()));
		}

		public DataContext buildDataContext(List<BaseUser> list) {
			DataContext dc = WUtils.buildIdAndNameFindResult(list);
			// The list is copied, so later changes to the adapter's list do not alter the stored
			// context.
			dc.setItem(new ArrayList<BaseUser>(list));
			return dc;
		}
	}
}
