/*
 * Attaches comment threads to each row of a pull-to-refresh list. It wraps the list's item adapter
 * and keeps a CommentInfo for each item id in a map. Clicks on the count, load-more, comment,
 * reply and delete views become events pushed on the activity. Each of the three event codes set
 * through the build methods gets a runner that posts to the server and parses the reply.
 * onHandleEventEnd then updates the map, the item's total count and the adapter. The build methods
 * work before or after the plugin is attached, and attaching adds a
 * SimpleCommentEditActivityPlugin only when no comment-edit plugin is registered yet.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleBaseRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * T must be both an IDObject and a ListCommentItemBase, because list items and view tags are cast
 * to both types by id lookup and count updates.
 */
public class ListCommentPlugin<T extends IDObject&ListCommentPlugin.ListCommentItemBase> extends ActivityPlugin<PullToRefreshActivity>
		implements ActivityBasePlugin,View.OnClickListener,BaseActivity.ActivityEventHandler,OnItemClickPlugin,CommentEditSendHandler{

	/**
	 * addTotalCommCount receives +1 after a successful add and -1 after a successful delete, so
	 * the count stays in step without a reload.
	 */
	public interface ListCommentItemBase {
		public int getTotalCommCount();
		public void addTotalCommCount(int d);
	}
	
	/**
	 * When no creator is set, createCommentAdapter falls back to a plain CommentAdapter.
	 */
	public static interface CommentAdapterCreator{
		public SetBaseAdapter<Comment> onCreateCommentAdapter(ListCommentPlugin<?> plugin);
	}
	
	/**
	 * Handed in through wrapListItemAdapter and kept in mCommentAdapterCallback.
	 */
	public interface CommentAdapterCallback<T>{
		public boolean isShowComment(T t);
	}

	/**
	 * These stay null until the matching build method runs, and onAttachActivity registers
	 * handlers only for codes that are non-empty.
	 */
	protected String mAddCommEventCode;
	protected String mCommListEventCode;
	protected String mDelEventCode;
	
	protected SetBaseAdapter<T> mItemAdapter;
	protected CommentAdapterCreator mCommentAdapterCreator;
	protected AndroidEventManager mEventManager = AndroidEventManager.getInstance();

	/**
	 * Entries are created lazily by a count click or by any add, list or delete result for that
	 * item. clearCommentInfo drops all of them.
	 */
	protected HashMap<String, CommentInfo> mMapItemIdToCommentInfo = new HashMap<String, CommentInfo>();
	
	protected CommentAdapterCallback<T> mCommentAdapterCallback;
	
	/**
	 * These name the keys of the delete request map, and the delete result reads the item id back
	 * with the current mIdHttpKey.
	 */
	protected String mIdHttpKey = "data_id";
	protected String mCommentIdHttpKey = "id";
	
	public ListCommentPlugin<T> setCommentAdapterCreator(CommentAdapterCreator creator){
		mCommentAdapterCreator = creator;
		return this;
	}
	
	/**
	 * Registers a CommentRunner with the global event manager. The activity handler is added here
	 * only if already attached; otherwise onAttachActivity adds it.
	 */
	public ListCommentPlugin<T> buildAddCommEvent(String eventCode){
		mAddCommEventCode = eventCode;
		mEventManager.registerEventRunner(eventCode, new CommentRunner(eventCode));
		if(mActivity != null){
			mActivity.registerActivityEventHandler(mAddCommEventCode, this);
		}
		return this;
	}
	
	public ListCommentPlugin<T> buildGetCommEvent(String eventCode){
		mCommListEventCode = eventCode;
		mEventManager.registerEventRunner(eventCode, new GetCommentRunner(eventCode));
		if(mActivity != null){
			mActivity.registerActivityEventHandler(mCommListEventCode, this);
		}
		return this;
	}
	
	public ListCommentPlugin<T> buildDelCommEvent(String eventCode){
		mDelEventCode = eventCode;
		mEventManager.registerEventRunner(eventCode, new CommentDelRunner(eventCode));
		if(mActivity != null){
			mActivity.registerActivityEventHandler(mDelEventCode, this);
		}
		return this;
	}
	
	@SuppressWarnings("unchecked")
	public BaseAdapter wrapListItemAdapter(SetBaseAdapter<T>itemAdapter,CommentAdapterCallback<T> callback){
		mCommentAdapterCallback = callback;
		mItemAdapter = itemAdapter;
		return new SimpleListItemAdapterWrapper2<T>(itemAdapter, this);
	}
	
	public ListCommentPlugin<T> setIdHttpKey(String idHttpKey){
		mIdHttpKey = idHttpKey;
		return this;
	}
	
	public ListCommentPlugin<T> setCommentIdHttpKey(String idHttpKey){
		mCommentIdHttpKey = idHttpKey;
		return this;
	}
	
	@Override
	public void onAttachActivity(PullToRefreshActivity activity) {
		super.onAttachActivity(activity);
		// Ensures some edit plugin exists, so the comment and reply clicks have a target and its
		// sends come back to onSendComment.
		if(activity.getPlugins(CommentEditActivityPlugin.class).isEmpty()){
			activity.registerPlugin(new SimpleCommentEditActivityPlugin(this));
		}
		if(!TextUtils.isEmpty(mAddCommEventCode)){
			mActivity.registerActivityEventHandler(mAddCommEventCode, this);
		}
		if(!TextUtils.isEmpty(mCommListEventCode)){
			mActivity.registerActivityEventHandler(mCommListEventCode, this);
		}
		if(!TextUtils.isEmpty(mDelEventCode)){
			mActivity.registerActivityEventHandler(mDelEventCode, this);
		}
	}
	
	public SetBaseAdapter<Comment> createCommentAdapter(){
		if(mCommentAdapterCreator == null){
			return new CommentAdapter(this);
		}
		return mCommentAdapterCreator.onCreateCommentAdapter(this);
	}

	public PullToRefreshActivity getActivity(){
		return mActivity;
	}
	
	/**
	 * Collapses and forgets every loaded thread, so the next count click fetches the first page
	 * again.
	 */
	public void clearCommentInfo(){
		mMapItemIdToCommentInfo.clear();
		mItemAdapter.notifyDataSetChanged();
	}
	
	/**
	 * httpPageParam is the last page info returned and is null until the first fetch. A load-more
	 * click passes it back as the paging cursor.
	 */
	public static class CommentInfo{
		public List<Comment> comments = new ArrayList<Comment>();
		public boolean show_comment;
		public HttpPageParam httpPageParam;
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.tvCommentNum){
			IDObject o = (IDObject) v.getTag();
			CommentInfo ci = mMapItemIdToCommentInfo.get(o.getId());
			if(ci == null){
				ci = new CommentInfo();
				mMapItemIdToCommentInfo.put(o.getId(), ci);
			}
			// Toggles the thread. Expanding needs a count above zero, and if nothing is loaded yet
			// it only fetches. Example: an item with a count of 3 and no comments pushes a list
			// event with no page param, and show_comment becomes true when the result arrives.
			if(ci.show_comment){
				ci.show_comment = false;
			}else{
				if(((ListCommentItemBase)o).getTotalCommCount() > 0){
					if(ci.comments.size() == 0){
						mActivity.pushEvent(mCommListEventCode, o.getId(),null);
					}else{
						ci.show_comment = true;
					}
				}
			}
			mItemAdapter.notifyDataSetChanged();
		}else if(v.getId() == R.id.viewLoadMore){
			IDObject o = (IDObject)v.getTag();
			CommentInfo ci = mMapItemIdToCommentInfo.get(o.getId());
			// A missing CommentInfo sends a null page param, which the result handler treats as a
			// first page and so replaces the list.
			mActivity.pushEvent(mCommListEventCode, o.getId(),ci != null?ci.httpPageParam:null);
		}else if(v.getId() == R.id.tvComment){
			IDObject o = (IDObject)v.getTag();
			// The loop with break uses only the first registered edit plugin.
			for(CommentEditActivityPlugin plugin:mActivity.getPlugins(CommentEditActivityPlugin.class)){
				plugin.startEditComment(o, null);
				break;
			}
			setSelection(v);
		}else if(v.getId() == R.id.tvDelete){
			final Comment comment = (Comment) v.getTag();
			if(comment != null){
				// The delete runs only when the confirmation dialog's positive button is pressed.
				mActivity.showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
					
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							onDeleteComment(comment.reports_id,comment.getId(),comment.mPropertys);
						}
					}
				});
			}
		}else if(v.getId() == R.id.tvReply){
			final Comment comment = (Comment) v.getTag();
			if(comment != null){
				for(CommentEditActivityPlugin plugin:mActivity.getPlugins(CommentEditActivityPlugin.class)){
					// The reply is aimed at the parent item through reports_id, with the
					// replied-to comment passed along.
					plugin.startEditComment(new IDObject(comment.reports_id), comment);
					setSelection(v);
					break;
				}
			}
		}
	}

	@Override
	public void onDeleteComment(String id,String commId,final Propertys property) {
		HashMap<String, Object> values = new HashMap<String, Object>();
		values.put(mIdHttpKey, id);
		values.put(mCommentIdHttpKey, commId);
		mActivity.pushEvent(mDelEventCode, commId,values);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onSendComment(String id,String reply_id,CommentEditActivityPlugin plugin) {
		// The field map is built by the edit plugin, and the item id is the first event param;
		// CommentRunner adds it under "id".
		HashMap<String, String> values = plugin.buildEditCommentValues();
		mActivity.pushEvent(mAddCommEventCode, id,values);
	}

	private void setSelection(View v){
		// getPositionForView returns -1 when the view is not a list row, and then no scroll
		// happens.
		final int pos = mActivity.getListView().getPositionForView(v);
		if(pos != -1){
			mActivity.post(new Runnable() {
				
				@Override
				public void run() {
					mActivity.setSelection(pos);
				}
			});
		}
	}
	
	@Override
	public boolean onItemClicked(AdapterView<?> adapterview, Object obj, View view) {
		// Returns true for Comment rows and false for other rows.
		if(obj instanceof Comment){
			return true;
		}
		return false;
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isEventCode(mAddCommEventCode)){
			if(event.isSuccess()){
				for(CommentEditActivityPlugin plugin:mActivity.getPlugins(CommentEditActivityPlugin.class)){
					plugin.resetEditComment();
					break;
				}
				// Success first resets the editor and then tags the new comment with its item id,
				// because the server reply is parsed without it.
				String id = (String) event.getParamAtIndex(0);
				Comment c = (Comment) event.getReturnParamAtIndex(0);
				c.reports_id = id;
				for(IDObject o:mItemAdapter.getAllItem()){
					if(id.equals(o.getId())){
						ListCommentItemBase item = (ListCommentItemBase)o;
						item.addTotalCommCount(1);
						CommentInfo ci = mMapItemIdToCommentInfo.get(id);
						if(ci == null){
							ci = new CommentInfo();
							mMapItemIdToCommentInfo.put(id, ci);
						}
						if(ci.httpPageParam != null){
							// append only when every earlier comment is already loaded
							if(ci.comments.size() == item.getTotalCommCount() - 1){
								ci.comments.add(c);
							}else{
								ci.httpPageParam.setHasMore(true);
							}
						}
						mItemAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}else if(event.isEventCode(mCommListEventCode)){
			if(event.isSuccess()){
				String id = (String) event.getParamAtIndex(0);
				List<Comment> list = (List<Comment>)event.findReturnParam(List.class);
				CommentInfo ci = mMapItemIdToCommentInfo.get(id);
				if(ci == null){
					ci = new CommentInfo();
					mMapItemIdToCommentInfo.put(id, ci);
				}
				// Only load-more pushes a page param, so its absence means a first-page fetch
				// whose result replaces the list instead of being added to it.
				if(event.findParam(HttpPageParam.class) == null){
					ci.comments.clear();
				}
				for(Comment c:list){
					c.reports_id = id;
				}
				ci.comments.addAll(list);
				ci.show_comment = true;
				// The reply's page param is kept for the next load-more click.
				ci.httpPageParam = event.findReturnParam(HttpPageParam.class);
				
				mItemAdapter.notifyDataSetChanged();
			}
		}else if(event.isEventCode(mDelEventCode)){
			if(event.isSuccess()){
				String commId = (String) event.getParamAtIndex(0);
				// The item id is not an event param, so it is read back from the request map sent
				// by onDeleteComment.
				HashMap<String, Object> http_params = (HashMap<String, Object>)event.findParam(HashMap.class);
				String item_id = (String) http_params.get(mIdHttpKey);
				for(IDObject o:mItemAdapter.getAllItem()){
					if(item_id.equals(o.getId())){
						ListCommentItemBase item = (ListCommentItemBase)o;
						item.addTotalCommCount(-1);
						CommentInfo ci = mMapItemIdToCommentInfo.get(item_id);
						if(ci == null){
							ci = new CommentInfo();
							mMapItemIdToCommentInfo.put(item_id, ci);
						}
						// The loaded list is pruned only while it is shown. Breaking right after
						// remove keeps the for-each from going on over a changed list.
						if(ci.show_comment){
							for(Comment c:ci.comments){
								if(c.getId().equals(commId)){
									ci.comments.remove(c);
									mItemAdapter.notifyDataSetChanged();
									break;
								}
							}
						}
						break;
					}
				}
			}
		}
	}

	/**
	 * Posts the edit fields plus the item id under "id". It returns the reply parsed as a Comment,
	 * which onHandleEventEnd reads as return param 0.
	 */
	public static class CommentRunner extends SimpleBaseRunner{

		public CommentRunner(String eventCode) {
			super(eventCode);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams http_params = new RequestParams(event.findParam(HashMap.class));
			http_params.add("id", id);
			JSONObject jsonObject = doPost(event, mUrl, http_params);
			event.addReturnParam(JsonParseUtils.buildObject(Comment.class, jsonObject));
			event.setSuccess(true);
		}
	}
	
	public static class CommentDelRunner extends SimpleBaseRunner{

		public CommentDelRunner(String eventCode) {
			super(eventCode);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams http_params = new RequestParams(event.findParam(HashMap.class));
			
			// With the default mCommentIdHttpKey of "id", the map already carries the comment id,
			// so the event's id is added only when that key is empty.
			if(TextUtils.isEmpty(http_params.getUrlParams("id"))){
				http_params.add("id", id);
			}
			doPost(event, mUrl, http_params);
			event.setSuccess(true);
		}
	}
	
	/**
	 * Returns the parsed "list" array and a HttpPageParam from the same reply. onHandleEventEnd
	 * finds both by type.
	 */
	public static class GetCommentRunner extends SimpleBaseRunner{

		public GetCommentRunner(String eventCode) {
			super(eventCode);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			String id = (String) event.getParamAtIndex(0);
			RequestParams http_params = new RequestParams(event.findParam(HashMap.class));
			http_params.add("id", id);
			addOffset(http_params, event);
			JSONObject jsonObject = doPost(event, mUrl, http_params);
			event.addReturnParam(JsonParseUtils.parseArrays(jsonObject, "list", Comment.class));
			event.addReturnParam(new HttpPageParam(jsonObject));
			event.setSuccess(true);
		}
	}

	/**
	 * Shows one prebuilt load-more view for every position, with its progress bar hidden.
	 * mViewLoadMore is the view whose id the onClick load-more branch matches.
	 */
	public static class ShowMoreCommentAdapter extends HideableAdapter{

		public View mConvertView;
		public View mViewLoadMore;
		
		public ShowMoreCommentAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.comment_more);
			((TextView)mConvertView.findViewById(R.id.tv)).setText(R.string.bottom_load_loadmore);
			mViewLoadMore = mConvertView.findViewById(R.id.viewLoadMore);
			mConvertView.findViewById(R.id.pb).setVisibility(View.GONE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
}
