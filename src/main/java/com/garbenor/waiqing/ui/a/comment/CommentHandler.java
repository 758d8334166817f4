/*
 * Sends add and delete comment requests as activity events and reports their successful results to
 * a CommentListener. The constructor registers this object for both event codes and registers a
 * runner for each; the add runner parses its reply into a Comment. onSendComment and
 * onDeleteComment build a parameter map under configurable keys, let optional providers add more
 * entries, and push the event. onHandleEventEnd reads the same keys back from the map returned
 * with the event under http_return_map_param to find which item and comment were affected.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamPropertysProvider;

import java.util.HashMap;

public class CommentHandler implements CommentEditSendHandler,BaseActivity.ActivityEventHandler{

	/**
	 * These keys are written into each request and read back from the returned map, so changing
	 * one while a request is pending breaks the lookup of its result.
	 */
	private String mAddDataIdKey = "id";
	private String mDelDataIdKey = "id";
	private String mDelCommentIdKey = "comm_id";
	
	private BaseActivity mActivity;
	private String mAddEventCode;
	private String mDelEventCode;
	
	private HttpParamActivityPlugin mAddParamProvider;
	private HttpParamActivityPlugin mDelParamProvider;
	private HttpParamPropertysProvider mDelParamProvider2;
	
	private CommentListener mCommentListener;
	
	public CommentHandler(BaseActivity activity,String addEventCode,String delEventCode){
		mActivity = activity;
		mAddEventCode = addEventCode;
		mDelEventCode = delEventCode;
		activity.registerActivityEventHandler(addEventCode, this);
		activity.registerActivityEventHandler(delEventCode, this);
		new SimpleAddRunner(addEventCode, Comment.class).register();
		new SimpleRunner(delEventCode).register();
	}
	
	public CommentHandler setAddParamProvider(HttpParamActivityPlugin addParamProvider) {
		mAddParamProvider = addParamProvider;
		return this;
	}

	public CommentHandler setDelParamProvider(HttpParamActivityPlugin delParamProvider) {
		mDelParamProvider = delParamProvider;
		return this;
	}
	
	public CommentHandler setDelParamProvider2(HttpParamPropertysProvider delParamProvider2){
		mDelParamProvider2 = delParamProvider2;
		return this;
	}
	
	public CommentHandler setCommentListener(CommentListener commentListener) {
		mCommentListener = commentListener;
		return this;
	}
	
	public CommentHandler setAddDataIdKey(String addDataIdKey) {
		mAddDataIdKey = addDataIdKey;
		return this;
	}

	public CommentHandler setDelDataIdKey(String delDataIdKey) {
		mDelDataIdKey = delDataIdKey;
		return this;
	}

	public CommentHandler setDelCommentIdKey(String delCommentIdKey) {
		mDelCommentIdKey = delCommentIdKey;
		return this;
	}

	@Override
	public void onDeleteComment(String id, String commentId,Propertys propertys) {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put(mDelDataIdKey, id);
		map.put(mDelCommentIdKey, commentId);
		// Providers run after the ids are put, so they may add or overwrite entries; the second
		// one also receives the comment's properties.
		if(mDelParamProvider != null){
			mDelParamProvider.onAddHttpParam(map);
		}
		if(mDelParamProvider2 != null){
			mDelParamProvider2.onAddHttpParam(map, propertys);
		}
		mActivity.pushEvent(mDelEventCode, map);
	}
	
	@Override
	public void onSendComment(String id, String content,CommentEditActivityPlugin plugin) {
		// The edit plugin supplies the base values, and the item id is put afterwards, so it
		// replaces any entry with the same key.
		HashMap<String, String> map = plugin.buildEditCommentValues();
		map.put(mAddDataIdKey, id);
		if(mAddParamProvider != null){
			mAddParamProvider.onAddHttpParam(map);
		}
		mActivity.pushEvent(mAddEventCode, map);
	}

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(event.isEventCode(mAddEventCode)){
			if(event.isSuccess()){
				// Only the first registered edit plugin is reset, then the loop stops.
				for (CommentEditActivityPlugin plugin : mActivity.getPlugins(CommentEditActivityPlugin.class)) {
					plugin.resetEditComment();
					break;
				}
				HashMap<?, ?> map = (HashMap<?, ?>) event.getMapReturnParam("http_return_map_param");
				String id = (String) map.get(mAddDataIdKey);
				// The comment is marked with the item id; for example, a request sent with id 42
				// yields a Comment whose reports_id is 42.
				Comment comment = event.findReturnParam(Comment.class);
				comment.reports_id = id;
				if(mCommentListener != null){
					mCommentListener.onCommentAdded(id, comment);
				}
			}
		}else if(event.isEventCode(mDelEventCode)){
			if(event.isSuccess()){
				HashMap<?, ?> map = (HashMap<?, ?>) event.getMapReturnParam("http_return_map_param");
				
				String commentId = (String) map.get(mDelCommentIdKey);
				String id = (String) map.get(mDelDataIdKey);
				
				if(mCommentListener != null){
					mCommentListener.onCommentDeleted(id, commentId);
				}
			}
		}
	}

	public interface CommentListener {

		public abstract void onCommentAdded(String dataId, Comment comment);

		public abstract void onCommentDeleted(String dataId, String commentId);

	}
}
