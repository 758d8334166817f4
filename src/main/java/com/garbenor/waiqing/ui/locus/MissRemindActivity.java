/*
 * Lists location-loss reminders stored in the local database, newest first, with swipe-to-delete
 * on each row and a title button that clears them all. getMissData reads and sorts the records on
 * a background thread, then hands them to the adapter on the UI thread. The list reloads when a
 * HandleRecentChat event arrives for the reminder conversation. Tapping a row opens LocusActivity
 * and remembers the row's id, and a later successful LocusTrack event marks that row read in
 * memory and in the database. Opening the screen also clears the reminder unread state in the
 * background.
 */
package com.garbenor.waiqing.ui.locus;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.XMessage;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.wrapper.SwipAdapterWrapper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.locus.MissRemindManager.MissRemind;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**定位异常提醒列表
 */
public class MissRemindActivity extends PullToRefreshActivity{
	
	/**
	 * mAdapter is set as a side effect inside onCreateAdapter. mList is replaced wholesale by each
	 * getMissData run, and the delete and clear handlers change it in place.
	 */
	private MissRemaindAdapter mAdapter;
	private List<MissRemind> mList;
	/**
	 * Id of the last row tapped; onEventRunEnd uses it to find which reminder to mark read once
	 * LocusTrack succeeds. It keeps its value until the next tap.
	 */
	private String mClickId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		disableRefresh();
		addTextButtonInTitleRight(R.string.clear_list);
		
		// Both subscriptions feed onEventRunEnd: the first reloads the list, the second marks the
		// tapped reminder read.
		addAndManageEventListener(EventCode.HandleRecentChat);
		addAndManageEventListener(URLUtils.LocusTrack);
		
		setNoResultText(WUtils.getString(R.string.locus_notice_no_location_tips));
		getMissData();
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				MissRemindManager.getInstance().clearUnread();
			}
		});
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.locus_notice_location_error;
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// The wrapped adapter is stored in mAdapter here. The delete button of the swipe layout
		// carries its MissRemind as the view tag, which the click handler reads back.
		return new SwipAdapterWrapper(mAdapter = new MissRemaindAdapter())
				.setSwipLayoutId(R.layout.swip_delete)
				.setSwipeLayoutUpdater(new SwipAdapterWrapper.DeleteSwipeLayoutCallback(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Object object = v.getTag();
						if(object!=null && object instanceof MissRemind){
							final MissRemind mr = (MissRemind)object;
							showYesNoDialog(R.string.dialog_delete_msg,new PositveButtonDialogClickListener(){
								@Override
								public void onPositiveButtonClicked(DialogInterface dialog) {
									// The row is removed from the database by id first, then from
									// mList, and the adapter is refilled from the whole list.
									XDB.getInstance().delete(XDB.getTableName(MissRemind.class), mr.getId());
									mList.remove(mr);
									mAdapter.replaceAll(mList);
								}
							});
						}
						
					}
				}));
	}
	
	public void getMissData() {
		XApplication.runOnBackground(new Runnable() {
			@Override
			public void run() {
				// The freshly read list replaces mList before sorting, so handlers on the UI
				// thread see the new list once replaceAll runs.
				mList = XDB.getInstance().readAll(MissRemind.class,true);
				Collections.sort(mList, new Comparator<MissRemind>() {
					@Override
					public int compare(MissRemind lhs, MissRemind rhs) {
						// Sorts descending by time using comparisons rather than subtraction, so
						// the long values need no narrowing to int; times 100 and 200 give 200
						// first.
						return rhs.time > lhs.time ? 1 : (rhs.time < lhs.time ? -1 : 0);
					}
		        });
				WQApplication.runOnUIThread(new Runnable() {
					
					@Override
					public void run() {
						mAdapter.replaceAll(mList);
						// An empty result shows the no-result view instead of an empty list.
						if(mList.size() <= 0){
							mPullToRefreshPlugin.showNoResultView();
						}
					}
				});
			}
		});
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		if (item instanceof MissRemind) {
			lauchHistoryActivity((MissRemind)item);
		}
	}
	
	private void lauchHistoryActivity(MissRemind missR){
		// Reminder time is in seconds and is multiplied by 1000 before it reaches LocusActivity.
		// For example, 1500000000 becomes 1500000000000.
		LocusActivity.launch(this, missR.uid, missR.name, missR.time*1000);
		mClickId = missR.getId();
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if (event.getEventCode() == EventCode.HandleRecentChat) {
			XMessage xm = event.findParam(XMessage.class);
			// Only messages addressed to the fixed reminder conversation id trigger a reload.
			// MissRemindManager posts exactly such messages when a notice is stored.
			if (xm != null && xm.getUserId().equals(MissRemindManager.MissRemindId)) {
				getMissData();
			}
		}else if(event.isEventCode(URLUtils.LocusTrack)){
			if(event.isSuccess()){
				// Looks up the row remembered at tap time. The null check means nothing changes if
				// no matching row is found, for example after it was deleted.
				MissRemind missRemind = mAdapter.getItemById(mClickId);
				if(missRemind != null){
					missRemind.read_status = true;
					mAdapter.notifyDataSetChanged();
					// The read flag is written back to the stored record so it survives the next
					// reload.
					XDB.getInstance().updateOrInsert(missRemind, true);
				}
			}
		}
	}
	
	private class MissRemaindAdapter extends SetBaseAdapter<MissRemind>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.locus_fence_warning_adapter);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			MissRemind mr = (MissRemind) getItem(position);
			ImageView ivtHead = (ImageView) holder.findView(R.id.ivAvatar);
			VCardProvider.getInstance().setAvatar(ivtHead, mr.uid);
			// Row text is "name(dept_name)" on the first line and "time,content" on the second. An
			// unread dot appears while read_status is false.
			holder.setText(R.id.tvName, mr.name+"("+mr.dept_name+")");
			holder.setText(R.id.tvInfo, getTimeShow(mr.time)+","+mr.content);
			if (mr.read_status) {
				holder.setVisible(R.id.ivUnread, View.GONE);
			}else{
				holder.setVisible(R.id.ivUnread, View.VISIBLE);
			}
			return convertView;
		}
		
		/**
		 * isToday and isYestoday receive milliseconds, while DateFormatUtils.format receives the
		 * raw seconds value. Today and yesterday show a label plus hour:minute, and older times
		 * show full date and time.
		 */
		private String getTimeShow(long time){
			long timeMS = time * 1000;
			if(DateUtils.isToday(timeMS))
				return WUtils.getString(R.string.today) + DateFormatUtils.format(time, DateFormatUtils.getHm());
			else if(DateUtils.isYestoday(timeMS))
				return WUtils.getString(R.string.yesterday) + DateFormatUtils.format(time, DateFormatUtils.getHm());
			else
				return DateFormatUtils.format(time, DateFormatUtils.getBarsYMdHm());
		}
	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		// Clearing is offered only when rows exist. It deletes every stored MissRemind, then
		// empties mList in place so the adapter receives an empty list.
		if (mList != null && mList.size()>0) {
			showYesNoDialog(R.string.clear_list_dialog_msg, new PositveButtonDialogClickListener() {
				@Override
				public void onPositiveButtonClicked(DialogInterface dialog) {
					XDB.getInstance().deleteAll(MissRemind.class,true);
					mList.clear();
					mAdapter.replaceAll(mList);
				}
			});
		}
	}

	
}
