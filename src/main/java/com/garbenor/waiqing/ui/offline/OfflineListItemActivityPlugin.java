/*
 * Adds offline-upload behaviour to a ListItemActivity: it loads locally saved upload data into the
 * list in the background, marks each row as uploading, ready or failed, deletes entries after a
 * confirmation, and uploads everything from a tab button. This plugin owns mOfflineUploadDatas, a
 * map from id to OfflineUploadData. A handle plugin reads the items and reacts to updates and
 * deletions, and it reaches back to this plugin for that map. The handle plugin is either the
 * activity's own OfflineUploadDataHandlePlugin or a SimpleOfflineUploadDataHandlePlugin registered
 * on demand. onPostCreate registers the event handlers and starts the first load. OfflineManager
 * events arrive in onHandleEventEnd, which routes them to the handle plugin or redraws the list.
 */
package com.garbenor.waiqing.ui.offline;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.LaunchFillActivityBundlePlugin;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.utils.TextImageSpan;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class OfflineListItemActivityPlugin extends ActivityPlugin<ListItemActivity<?>>
		implements ListItemActivity.DeleteDataPlugin,LaunchFillActivityBundlePlugin,
		TabButtonClickActivityPlugin,ListItemActivity.DraftUsePlugin,BaseActivity.ActivityEventHandler,
		View.OnClickListener,ListItemActivity.SetAdapterWrapPlugin{
	
	/**
	 * Default handler. For loading and for the shared map, it finds the first
	 * OfflineListItemActivityPlugin attached to the same activity.
	 */
	public static class SimpleOfflineUploadDataHandlePlugin<E> extends ActivityPlugin<ListItemActivity<E>> 
		implements OfflineUploadDataHandlePlugin<E>{
		
		public void loadOfflineUploadDatas(){
			Iterator<OfflineListItemActivityPlugin> iterator = 
					mActivity.getPlugins(OfflineListItemActivityPlugin.class).iterator();
			// If no OfflineListItemActivityPlugin is attached, nothing is loaded.
			if(iterator.hasNext()){
				iterator.next().loadOfflineUploadDatas();
			}
		}
		
		@Override
		public List<E> readOfflineUploadDatas(HashMap<String, String> params) {
			// Passes the parent function id, the item class, the activity's request values and the
			// shared map to OfflineManager.
			return OfflineManager.getInstance().readUploadDatas(
							mActivity.getParentFunId(), mActivity.getItemClass(),params,
							getOfflineUploadDatas());
		}
		
		@Override
		public void onOfflineUploadDataUpdated(OfflineUploadData oud) {
			// If the launching intent asks for a reload on add, the whole list is read again.
			// Otherwise the entry is stored and converted into one item, which is updated in place
			// or inserted at position 0.
			if(mActivity.getIntent().getBooleanExtra(
					OfflineManager.Extra_ListReloadWhenAdd, false)){
				loadOfflineUploadDatas();
			}else{
				getOfflineUploadDatas().put(oud.getId(), oud);
				Object obj = OfflineManager.getInstance().uploadDataToItem(mActivity.getParentFunId(), 
									oud, mActivity.getItemClass());
				// If the conversion gives null, the list stays as it was, but the map has already
				// recorded the entry.
				if(obj != null){
					mActivity.getSetAdapter().updateOrInsertItem(0, obj);
					onOfflineUploadDataChanged();
				}
			}
		}
		
		@SuppressWarnings("unchecked")
		@Override
		public void onOfflineUploadDataDeleted(String id) {
			// Only the adapter row is removed; the map entry for that id stays.
			mActivity.getSetAdapter().removeItemById(id);
			onOfflineUploadDataChanged();
		}
		
		@Override
		public void onOfflineUploadDataChanged() {
			// The all-upload tab is enabled only while the list has rows, so deleting the last row
			// disables it.
			mActivity.getTabButtonAdapter().setEnableItem(R.string.all_upload, 
					mActivity.getSetAdapter().getCount() > 0);
		}

		public HashMap<String, OfflineUploadData> getOfflineUploadDatas(){
			Iterator<OfflineListItemActivityPlugin> iterator = 
					mActivity.getPlugins(OfflineListItemActivityPlugin.class).iterator();
			if(iterator.hasNext()){
				return iterator.next().mOfflineUploadDatas;
			}
			// This fallback is a new empty map on every call, so anything put into it is not kept.
			return new HashMap<String, OfflineUploadData>();
	    }
	}
	
	/**
	 * Lets a list activity decide whether the delete button is always visible.
	 */
	public interface OfflineDeleteBtnShower{
		public boolean isOfflineDeleteBtnAlwaysShow();
	}
	
	public interface OfflineUploadDataHandlePlugin<E> extends ActivityBasePlugin{
		public void onOfflineUploadDataChanged();
		public void onOfflineUploadDataUpdated(OfflineUploadData oud);
		public void onOfflineUploadDataDeleted(String id);
		public List<E> readOfflineUploadDatas(HashMap<String, String> params);
	}
	
	public interface OfflineStatusTextViewProvider{
		public int getOfflineStatusTextViewId();
	}
	
	/**
	 * Set once, in onAttachActivity. When it is true, getView never hides the delete button.
	 */
	private boolean mIsOfflineDeleteBtnAlwaysShow;
	/**
	 * Entries are looked up by item id (see getOfflineUploadData and
	 * onHandleLaunchFillActivityBundle), so an item's id must equal the id of its upload data.
	 */
	private HashMap<String, OfflineUploadData> mOfflineUploadDatas = new HashMap<String, OfflineUploadData>();

	@Override
	protected void onAttachActivity(ListItemActivity<?> activity) {
		super.onAttachActivity(activity);
		if(mActivity instanceof OfflineDeleteBtnShower){
			mIsOfflineDeleteBtnAlwaysShow = 
					((OfflineDeleteBtnShower)mActivity).isOfflineDeleteBtnAlwaysShow();
		}
	}

	@Override
	protected void onPostCreate(android.os.Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		TabButtonAdapter tba = mActivity.getTabButtonAdapter();
		// The upload tab is added only if the activity has a tab adapter and the intent does not
		// set Extra_CanUpload to false; a missing extra counts as true.
		if(tba != null && 
				mActivity.getIntent().getBooleanExtra(OfflineManager.Extra_CanUpload, true)){
			tba.addItem(R.string.all_upload, R.drawable.tab_btn_upload);
		}
		mActivity.setNoResultTextId(R.string.offline_no_data);
		mActivity.disableRefresh();
		
		mActivity.registerActivityEventHandlerEx(OfflineManager.Event_Notify_OfflineUploadDataRemoved, this);
		mActivity.registerActivityEventHandlerEx(OfflineManager.Event_Notify_OfflineUploadDataUpdated, this);
		mActivity.registerActivityEventHandlerEx(OfflineManager.Event_Notify_OfflineUploadDataStatusChanged, this);
		// The add button is placed only when the add control is not showing and the title-right
		// slot is empty. onClick recognises the button by comparing the view with
		// getViewTitleRight.
		if(!mActivity.getAddHideable().isShow() 
				&& mActivity.getBaseScreen().getViewTitleRight() == null){
		    View v = mActivity.addTextButtonInTitleRight(R.string.add);
		    if(v != null){
		    	v.setOnClickListener(this);
		    }
		}
		loadOfflineUploadDatas();
		
		 // If a title is shown but its text is empty, it is filled with the function name, when
		 // that name is not empty.
		 if(mActivity.getBaseScreen().getBaseAttribute().mHasTitle){
	            TextView tv = mActivity.getBaseScreen().getTextViewTitle();
	            if(tv != null && TextUtils.isEmpty(tv.getText())){
	                String title = FunUtils.getFunName(mActivity);
	                if(!TextUtils.isEmpty(title)){
	                    tv.setText(title);
	                }
	            }
	        }
	}
	
	@Override
	public BaseAdapter onWrapSetAdapter(BaseAdapter base) {
		return new OfflineAdapterWrapper(base);
	}
	
	private class OfflineAdapterWrapper extends AdapterWrapper{

		public OfflineAdapterWrapper(ListAdapter base) {
			super(base);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused, so the error text and the delete button are hidden first.
			// updateOfflineStatus shows them again only for rows whose upload failed.
			convertView = super.getView(position, convertView, parent);
			
			BaseItem bi = (BaseItem) getItem(position);
			View viewDelete = convertView.findViewById(R.id.btnDelete);
			TextView tvError = (TextView)convertView.findViewById(R.id.tvError);
			// The status view id comes first from the wrapped adapter if it provides one, then
			// from the activity, and falls back to tvType.
			int tvStatusId = R.id.tvType;
			if(getWrappedAdapter() instanceof OfflineStatusTextViewProvider){
				tvStatusId = ((OfflineStatusTextViewProvider)
						getWrappedAdapter()).getOfflineStatusTextViewId();
			}else if(mActivity instanceof OfflineStatusTextViewProvider){
				tvStatusId = ((OfflineStatusTextViewProvider)
						mActivity).getOfflineStatusTextViewId();
			}
			TextView tvStatus = (TextView)convertView.findViewById(tvStatusId);
			if(tvError != null){
				tvError.setVisibility(View.GONE);
			}
			if(viewDelete != null && !mIsOfflineDeleteBtnAlwaysShow){
				viewDelete.setVisibility(View.GONE);
			}
			// A row without a status view gets no status icon, and its delete button is not wired
			// up.
			if(tvStatus != null){
				updateOfflineStatus(bi, tvStatus, tvError, viewDelete);
			}
			return convertView;
		}
		
		protected void updateOfflineStatus(BaseItem bi,
				TextView tvStatus,TextView tvError,View viewDelete){
	        // Rows with no upload data keep their status text unchanged.
	        OfflineUploadData oud = getOfflineUploadData(bi);
	        if(oud != null){
	            Context context = tvStatus.getContext();
	            SpannableStringBuilder sb = new SpannableStringBuilder();
	            int resId = generateOfflineStatusIcon(tvError,viewDelete,bi,oud);
	            if(resId != 0){
	                // Each "#" is a one-character placeholder that the span draws as an image. The
	                // result is the icon, a space, an optional error badge, then the existing
	                // status text.
	                sb.append("#");
					ImageSpan imageSpan = new ImageSpan(context, resId, ImageSpan.ALIGN_BASELINE);
					sb.setSpan(imageSpan, 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					
	                sb.append(" ");
	                // Without an error view, show the error text inline in the status
	                if(resId == R.drawable.off_tag_wrong && tvError == null ){
	                	int length = sb.length();
	                	sb.append("#");
	                	TextImageSpan textImageSpan = new TextImageSpan(context, R.drawable.tour_tag_bg, oud.mUploadError);
	                	sb.setSpan(textImageSpan, length, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	                }
	            }
	            sb.append(tvStatus.getText());
	            tvStatus.setText(sb);
	        }
	    }
		
		public OfflineUploadData getOfflineUploadData(BaseItem bi){
			Iterator<OfflineListItemActivityPlugin> iterator = 
					mActivity.getPlugins(OfflineListItemActivityPlugin.class).iterator();
			return iterator.hasNext()?iterator.next().getOfflineUploadData(bi):null;
		}
		
		protected final int generateOfflineStatusIcon(TextView tvError,View viewDelete,
				BaseItem bi,OfflineUploadData oud){
	        // Checked in this order: uploading first, then no error (ready to upload), and any
	        // error text last.
	        if(OfflineManager.getInstance().isDataUploading(mActivity.getParentFunId(), 
	        		oud.getId())){
	        	return R.drawable.off_tag_uploading;
	        }
	        if(TextUtils.isEmpty(oud.mUploadError)){
	            return R.drawable.off_tag_upload;
	        }
	        // The delete button is wired only for failed rows. Its tag holds the item, which
	        // onClick reads back.
	        if(viewDelete != null){
				viewDelete.setFocusable(false);
	        	viewDelete.setOnClickListener(OfflineListItemActivityPlugin.this);
	        	viewDelete.setTag(bi);
	        }
	    	return onHandleErrorText(tvError,viewDelete, bi, oud);
	    }
		
		/**
		 * Can be overridden. It shows the delete button and the error text and returns the
		 * failed-upload icon, which updateOfflineStatus uses to decide whether to draw the inline
		 * error badge.
		 */
		protected int onHandleErrorText(TextView tvError,View viewDelete,
				BaseItem bi,OfflineUploadData oud){
			if(viewDelete != null){
				viewDelete.setVisibility(View.VISIBLE);
			}
	        if(tvError != null){
	    		tvError.setVisibility(View.VISIBLE);
	    		tvError.setText(oud.mUploadError);
	        }
	        return R.drawable.off_tag_wrong;
		}
		
	}
	
	@Override
	public void onHandleLaunchFillActivityBundle(Bundle bundle) {
		// Looks up the item stored under "data" and, when it has upload data, passes that data's
		// sub-error to the fill activity under "error".
		BaseItem bi = (BaseItem) bundle.getSerializable("data");
		if(bi != null){
			OfflineUploadData oud = mOfflineUploadDatas.get(bi.getId());
			if(oud != null){
				bundle.putString("error", oud.mUploadSubError);
			}
		}
	}

	@Override
	public boolean onDeleteData(final IDObject obj) {
		// Returns true at once; the deletion itself runs only later, if the positive button is
		// pressed.
		mActivity.showYesNoDialog(R.string.dialog_delete_offline, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					deleteOfflineUploadData(obj);
				}
			}
		});
		return true;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnDelete){
			Object obj = v.getTag();
			if(obj != null && obj instanceof IDObject){
				onDeleteData((IDObject) obj);
			}
		}else if(v == mActivity.getBaseScreen().getViewTitleRight()){
			mActivity.launchFillActivityClass();
		}
	}

	protected void deleteOfflineUploadData(IDObject obj){
		// The list is not changed here; rows are removed only when a removed event reaches
		// onHandleEventEnd.
		OfflineManager.getInstance().deleteUploadData(mActivity.getParentFunId(), obj.getId(), this);
	}
	
	/**
	 * Shows a progress dialog and builds the request values on the calling thread, then reads the
	 * data on a background thread. The result is applied back on the main thread. If the read
	 * fails, only the dialog is dismissed and the list keeps its old rows.
	 */
	public final void loadOfflineUploadDatas(){
		mActivity.showXProgressDialog();
		final HashMap<String, String> params = mActivity.buildHttpValues();
		XApplication.runOnBackground(new Runnable() {
			
			@Override
			public void run() {
				try{
					final List<?> list = getHandlePlugin().readOfflineUploadDatas(params);
					XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mActivity.dismissXProgressDialog();
							onOfflineUploadDataLoaded(list);
						}
					});
				}catch(Exception e){
					e.printStackTrace();
					XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
						
						@Override
						public void run() {
							mActivity.dismissXProgressDialog();
						}
					});
				}
			}
		});
	}
	
	public OfflineUploadData getOfflineUploadData(Object obj){
    	// The argument is cast to IDObject, so any other type throws ClassCastException.
    	return mOfflineUploadDatas == null?null:
    		mOfflineUploadDatas.get(((IDObject)obj).getId());
    }
	
	protected void onOfflineUploadDataLoaded(List<?> list){
		// The whole list is replaced, and then the handle plugin updates the upload tab's enabled
		// state.
		mActivity.getSetAdapter().replaceAll(list);
		getHandlePlugin().onOfflineUploadDataChanged();
	}
	
	public void onOfflineUploadDataUpdated(OfflineUploadData oud){
		getHandlePlugin().onOfflineUploadDataUpdated(oud);
	}
	
	public void onOfflineUploadDateDeleted(String id){
		getHandlePlugin().onOfflineUploadDataDeleted(id);
	}
	
	/**
	 * Returns the first registered handle plugin. If there is none, it creates a default one and
	 * registers it, so later calls find that same instance.
	 */
	public OfflineUploadDataHandlePlugin getHandlePlugin(){
		Iterator<OfflineUploadDataHandlePlugin> iterator = 
				mActivity.getPlugins(OfflineUploadDataHandlePlugin.class).iterator();
		if(iterator.hasNext()){
			return iterator.next();
		}else{
			SimpleOfflineUploadDataHandlePlugin plugin = new SimpleOfflineUploadDataHandlePlugin();
			mActivity.registerPlugin(plugin);
			return plugin;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		// An updated event and a removed event go to the handle plugin. A status change stores the
		// new data and redraws the rows, so each status icon is worked out again.
		if(event.isEventCode(OfflineManager.Event_Notify_OfflineUploadDataUpdated)){
			onOfflineUploadDataUpdated(event.findParam(OfflineUploadData.class));
		}else if(event.isEventCode(OfflineManager.Event_Notify_OfflineUploadDataRemoved)){
			onOfflineUploadDateDeleted(event.findParam(String.class));
		}else if(event.isEventCode(
				OfflineManager.Event_Notify_OfflineUploadDataStatusChanged)){
			OfflineUploadData oud = event.findParam(OfflineUploadData.class);
			if(oud != null){
				mOfflineUploadDatas.put(oud.getId(), oud);
			}
			mActivity.getSetAdapter().notifyDataSetChanged();
		}
	}

	@Override
	public boolean onTabButtonClicked(TabButtonAdapter adapter, TabButtonAdapter.TabButtonInfo info) {
		// The upload tab is recognised by its icon resource, and the click is consumed only for
		// that tab.
		if(info.mIcon == R.drawable.tab_btn_upload){
			OfflineManager.getInstance().requestUploadData(mActivity.getParentFunId());
			return true;
		}
		return false;
	}

	@Override
	public boolean onCheckUseDraft() {
		// Lists that use this plugin do not use drafts.
		return false;
	}
}
