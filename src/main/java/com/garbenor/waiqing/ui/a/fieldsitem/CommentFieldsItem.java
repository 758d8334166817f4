/*
 * Adds a comment section to a detail screen: a top separator, a sticky header row with the comment
 * count and a publish button, and a paged comment list that becomes its own section of the
 * activity's list. The count is read from the current BaseItem's properties, using this fields
 * item's id as the key. That item reaches mItem through an UpdateUIActivityPlugin, so counts read
 * as 0 until the first UI update. Comment add and delete events from the CommentHandler change the
 * stored count, the list adapter and the header row, and the optional title button too. The header
 * provider and the title-button flag are read inside onBuildDetailItems, so the setters must run
 * before it.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.anim.XSwingBottomInAnimationAdapter;
import com.garbenor.common.pulltorefresh.ListLoader;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.IDObject;
import com.garbenor.core.Listener;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.DetailActivity.UpdateUIActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.CommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.CommentEditSendHandler;
import com.garbenor.waiqing.ui.a.comment.CommentHandler;
import com.garbenor.waiqing.ui.a.comment.CommentHandler.CommentListener;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.view.DividerViewProviderVersion2.Version2SeperatorViewProvider;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.BottomLineDrawableWrapper;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CommentFieldsItem extends FieldsItem{
	
	/**
	 * Sent as a list request parameter under mIdKey, and passed to the delete and reply listeners.
	 */
	private String mItemId;
	private String mListUrl;
	private CommentHandler mSendHandler;
	private HttpParamActivityPlugin mListParamProvider;
	private CommentEditActivityPlugin mEditPlugin;
	private InfoItemAdapter.FillItemViewProvider mFillItemViewProvider;
	/**
	 * Defaults to true, so the title-bar count button is added unless it is turned off.
	 */
	private boolean mNeedTitleRightItem = true;
	private CommentAdapter mCommentAdapter;
	/**
	 * Set to "id" during onBuildDetailItems if it is still empty then.
	 */
	private String mIdKey;
	/**
	 * The latest item from a UI update; null until the first update, and count changes are skipped
	 * while it is null.
	 */
	private BaseItem mItem;
	
	/**
	 * nid becomes this item's id, which is the comment-count property key and the id used for
	 * scrolling and row refreshes.
	 */
	public CommentFieldsItem(String nid, String iid, String listUrl, CommentHandler handler, 
			CommentEditActivityPlugin editPlugin) {
		super(nid);
		mItemId = iid;
		mListUrl = listUrl;
		mSendHandler = handler;
		mEditPlugin = editPlugin;
	}
	
	public CommentFieldsItem setListParamProvider(HttpParamActivityPlugin listParamProvider){
		mListParamProvider = listParamProvider;
		return this;
	}
	
	public CommentFieldsItem setIdKey(String idKey){
		mIdKey = idKey;
		return this;
	}
	
	public CommentFieldsItem setNeedTitleRightItem(boolean needTitleRightItem){
		mNeedTitleRightItem = needTitleRightItem;
		return this;
	}
	
	/**
	 * Chooses the header variant with the dianping divider layout and no bottom-line background.
	 */
	public CommentFieldsItem setInfoItemViewProvider2(){
		setFillItemViewProvider(new DianPinHeadViewProvider2());
		return this;
	}
	
	public CommentFieldsItem setFillItemViewProvider(FillItemViewProvider provider){
		mFillItemViewProvider = provider;
		return this;
	}

	/**
	 * Comment sections add nothing to fill forms.
	 */
	@Override
	protected void onBuildFillItem(final FillActivity fillActivity, InfoItemAdapter adapter) {
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void onBuildDetailItems(final DetailActivity activity, final List<InfoItem> outList) {
		// Registered before anything reads mItem, so each UI update refreshes the item that later
		// count reads use.
		activity.registerPlugin(new UpdateUIActivityPlugin<BaseItem>() {
			@Override
			public void onUpdateUI(BaseItem item) {
				mItem = item;
			}
		});
		// The "_top" suffix keeps the separator's id apart from the header row's id, getId().
		outList.add(InfoItem.build(getId()+"_top").viewProvider(new Version2SeperatorViewProvider()));
		// Set before the super call so the chosen header provider is in place when
		// super.onBuildDetailItems runs.
		if(mFillItemViewProvider != null){
			setInfoItemViewProvider(mFillItemViewProvider);
		}else{
			setInfoItemViewProvider(new DianPinHeadViewProvider());			
		}
		super.onBuildDetailItems(activity, outList);
		
		// The list runner is registered under a derived key that the ListLoader below uses, for
		// example "c/list" becomes "c/list_cfi".
		String url = mListUrl + "_cfi";
		new SimpleGetListRunner(mListUrl, Comment.class).register(url);
		mCommentAdapter = new CommentAdapter();
		// Adapter chain: CommentAdapter inside XEndlessAdapter for paging, inside the animation
		// adapter; only the outermost is added as the section.
		final XEndlessAdapter endlessAdapter = new XEndlessAdapter(activity, mCommentAdapter);
		final XSwingBottomInAnimationAdapter swingBottomInAnimationAdapter = 
				new XSwingBottomInAnimationAdapter(endlessAdapter);
		swingBottomInAnimationAdapter.setAbsListView(activity.getListView());
		endlessAdapter.setAnimatableAdapter(swingBottomInAnimationAdapter);
		endlessAdapter.setHasMore(true);
		activity.addAdapterToSection(swingBottomInAnimationAdapter);
		if(TextUtils.isEmpty(mIdKey)){
			mIdKey = "id";
		}
		// The creator runs on each request, so mItemId and the provider are read at that time; the
		// provider runs after the id is put and may add or replace entries.
		new ListLoader(url, activity, endlessAdapter, mCommentAdapter).setParamsCreator(new Creator<Object, Void>() {
			@Override
			public Object createObject(Void v) {
				HashMap<String, String> param = new HttpMapValueBuilder().build();
				param.put(mIdKey, mItemId);
				if(mListParamProvider != null){
					mListParamProvider.onAddHttpParam(param);
				}
				return param;
			}
		}).setWrapPullToRefresh(activity.getPullToRefreshPlugin(), true);
		// With the title button, both comment events also refresh the button text through
		// updateCount.
		if(mNeedTitleRightItem){
			final TextView tv = (TextView) activity.addTextButtonInTitleRight(R.string.dianping);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.gen2_state_chat, 0, 0, 0);
			tv.setTextColor(0xff818ca0);
			tv.setBackgroundResource(0);
			// Shows 0 here if no UI update has delivered an item yet.
			updateCount(tv);
			activity.registerPlugin(new UpdateUIActivityPlugin<BaseItem>() {
				@Override
				public void onUpdateUI(BaseItem item) {
					updateCount(tv);
				}
			});
			tv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Positions of 0 or below are not scrolled to.
					int pos = activity.getPositionInListView(getId());
					if(pos > 0){
						activity.getPullToRefreshPlugin().smoothSetSelection(pos);
					}
				}
			});
			// Count changes are plain ±1 with no lower bound, for example 3 becomes 2 on a delete;
			// with mItem null the whole event is ignored, adapter change included.
			mSendHandler.setCommentListener(new CommentListener() {
				@Override
				public void onCommentDeleted(String itemId, String commentId) {
					if (mItem != null) {
						String propName = getCommentCountKey();
						int count = mItem.mPropertys.getIntValue(propName);
						mItem.mPropertys.put(propName, count - 1);
						mCommentAdapter.removeItemById(commentId);
						// Refreshes the header row so its label shows the new count.
						activity.notifyInfoItemChanged(getId());
						updateCount(tv);
					}
				}
				@Override
				public void onCommentAdded(String itemId, Comment comment) {
					if (mItem != null) {
						String propName = getCommentCountKey();
						int count = mItem.mPropertys.getIntValue(propName);
						mItem.mPropertys.put(propName, count + 1);
						mCommentAdapter.addItem(0, comment);
						activity.notifyInfoItemChanged(getId());
						updateCount(tv);
					}
				}
			});
		}else{
			// Same handling as above, without a title button to update.
			mSendHandler.setCommentListener(new CommentListener() {
				@Override
				public void onCommentDeleted(String itemId, String commentId) {
					if (mItem != null) {
						String propName = getCommentCountKey();
						int count = mItem.mPropertys.getIntValue(propName);
						mItem.mPropertys.put(propName, count - 1);
						mCommentAdapter.removeItemById(commentId);
						activity.notifyInfoItemChanged(getId());
					}
				}
				
				@Override
				public void onCommentAdded(String itemId, Comment comment) {
					if (mItem != null) {
						String propName = getCommentCountKey();
						int count = mItem.mPropertys.getIntValue(propName);
						mItem.mPropertys.put(propName, count + 1);
						mCommentAdapter.addItem(0, comment);
						activity.notifyInfoItemChanged(getId());
					}
				}
			});
		}
		// mSendHandler doubles as the delete handler; reply opens the edit plugin for this item.
		mCommentAdapter.setListener(new CommentAdapter.DeleteListenerImpl(mItemId, mSendHandler),
										new CommentAdapter.ReplyListenerImpl(mItemId, mEditPlugin));
	}
	
	/**
	 * Sticky header using the fields_version2_divider layout on a bottom-line background.
	 */
	private class DianPinHeadViewProvider implements FillItemViewProvider,InfoItemSticky{
		@Override
		public View getView(int position, InfoItem infoItem, View convertView, ViewGroup parent,
				InfoItemAdapter adapter) {
			// Inflation and click wiring happen only for new views; recycled views keep their
			// listener, and the count text is reset on every bind.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_divider);
				WUtils.setViewBackground(convertView, new BottomLineDrawableWrapper(new ColorDrawable(
											WUtils.getColor(R.color.statistic_bg))));
				SimpleViewHolder vh = SimpleViewHolder.get(convertView);
				TextView tv = (TextView)vh.findView(R.id.tvCollapse);
				tv.setText(R.string.dianping_publish);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Uses the first CommentEditActivityPlugin registered on the hosting
						// BaseActivity; if there is none, the click does nothing.
						Iterator<CommentEditActivityPlugin> it = ((BaseActivity)v.getContext())
																	.getPlugins(CommentEditActivityPlugin.class)
																	.iterator();
						if(it.hasNext()){
							it.next().startEditComment(mItem, null);
						}
					}
				});
			}
			// Label is the dianping string, " (", the count, the tiao string and ")", for example
			// count 5 gives dianping + " (5" + tiao + ")".
			int count = getCommentCount();
			TextView tv = (TextView) SimpleViewHolder.get(convertView).findView(R.id.tvName);
			tv.setText(new StringBuilder(WUtils.getString(R.string.dianping))
									.append(" (")
									.append(count)
									.append(WUtils.getString(R.string.tiao))
									.append(")")
									.toString());
			return convertView;
		}
		@Override
		public boolean isSticky() {
			return true;
		}
	}
	
	/**
	 * Title text puts the count first, then tiao, then dianping, for example count 3 gives "3" +
	 * tiao + dianping.
	 */
	private void updateCount(TextView tv){
		tv.setText(new StringBuilder(String.valueOf(getCommentCount()))
				.append(WUtils.getString(R.string.tiao))
				.append(WUtils.getString(R.string.dianping))
				.toString());
	}
	
	/**
	 * Returns 0 when no item has been delivered yet.
	 */
	private int getCommentCount(){
		return mItem != null ? mItem.mPropertys.getIntValue(getCommentCountKey()) : 0;
	}
	
	private String getCommentCountKey(){
		return getId();
	}
	
	/**
	 * Same behaviour as DianPinHeadViewProvider, but with the fields_dianping_divider layout and
	 * no background wrapper.
	 */
	private class DianPinHeadViewProvider2 implements FillItemViewProvider,InfoItemSticky{
		@Override
		public View getView(int position, InfoItem infoItem, View convertView, ViewGroup parent,
				InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_dianping_divider);
				SimpleViewHolder vh = SimpleViewHolder.get(convertView);
				TextView tv = (TextView)vh.findView(R.id.tvCollapse);
				tv.setText(R.string.dianping_publish);
				SystemUtils.setTextColorResId(tv, R.color.blue);
				tv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Iterator<CommentEditActivityPlugin> it = ((BaseActivity)v.getContext())
																	.getPlugins(CommentEditActivityPlugin.class)
																	.iterator();
						if(it.hasNext()){
							it.next().startEditComment(mItem, null);
						}
					}
				});
			}
			int count = getCommentCount();
			TextView tv = (TextView) SimpleViewHolder.get(convertView).findView(R.id.tvName);
			tv.setText(new StringBuilder(WUtils.getString(R.string.dianping))
									.append(" (")
									.append(count)
									.append(WUtils.getString(R.string.tiao))
									.append(")")
									.toString());
			return convertView;
		}
		@Override
		public boolean isSticky() {
			return true;
		}
	}
	
	/**
	 * Renders comments; the delete and reply buttons read their comment from the view tag that
	 * getView sets on each bind.
	 */
	public static class CommentAdapter extends SetBaseAdapter<Comment>{
		
		private Listener<Comment> mDeleteListener;
		private Listener<Comment> mReplyListener;

		public CommentAdapter setListener(Listener<Comment> deleteListener, Listener<Comment> replyListener){
			mDeleteListener = deleteListener;
			mReplyListener = replyListener;
			return this;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(),
						R.layout.fields_comment);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				// Delete asks for confirmation with a yes/no dialog before calling the listener;
				// with no delete listener, nothing happens.
				holder.findView(R.id.tvDelete).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						final Comment c = (Comment) v.getTag();
						if (mDeleteListener != null) {
							((BaseActivity) v.getContext()).showYesNoDialog(R.string.dialog_delete_msg, new PositveButtonDialogClickListener() {
								@Override
								public void onPositiveButtonClicked(DialogInterface dialog) {
									mDeleteListener.onListenCallback(c);
								}
							});
						}
					}
				});
				holder.findView(R.id.tvReply).setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Comment c = (Comment) v.getTag();
						if (mReplyListener != null) {
							mReplyListener.onListenCallback(c);
						}
					}
				});
				// Made copyable once per inflated view; recycled views keep it.
				TextView tvContent = (TextView) holder.findView(R.id.tvContent);
				CopyHelper.setCopyable(tvContent);
			}
			
			Comment c = (Comment) getItem(position);
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			holder.setImage(R.id.ivAvatar, c.avatar,
					R.drawable.avatar_user);
			holder.setText(R.id.tvName, c.uname);
			// A positive time is formatted; otherwise the raw firstupdate text is shown.
			if(c.time > 0){
				holder.setText(R.id.tvTime, DateFormatUtils.format(c.time, DateFormatUtils.getBarsYMdHm()));
			}else{
				holder.setText(R.id.tvTime, c.firstupdate);				
			}
			holder.setText(R.id.tvContent, c.content);
			// Comments from the local user show only delete, others show only reply; the tag is
			// set only on the visible button.
			if (IMKernel.isLocalUser(c.uid)) {
				holder.setVisible(R.id.tvDelete, View.VISIBLE);
				holder.setVisible(R.id.tvReply, View.GONE);
				holder.findView(R.id.tvDelete).setTag(c);
			} else {
				holder.setVisible(R.id.tvDelete, View.GONE);
				holder.setVisible(R.id.tvReply, View.VISIBLE);
				holder.findView(R.id.tvReply).setTag(c);
			}
			return convertView;
		}
		
		/**
		 * Forwards a confirmed delete to the handler with the item id, the comment id and the
		 * comment's properties.
		 */
		public static class DeleteListenerImpl implements Listener<Comment>{
			
			private String mItemId;
			private CommentEditSendHandler mEditHandler;
			
			public DeleteListenerImpl(String iid, CommentEditSendHandler handler){
				mItemId = iid;
				mEditHandler = handler;
			}

			@Override
			public void onListenCallback(Comment c) {
				mEditHandler.onDeleteComment(mItemId, c.getId(),c.mPropertys);
			}
		}
		
		/**
		 * Opens the comment editor for the item, wrapped in an IDObject, with the comment being
		 * replied to.
		 */
		public static class ReplyListenerImpl implements Listener<Comment>{
			
			private String mItemId;
			private CommentEditActivityPlugin mEditPlugin;
			
			public ReplyListenerImpl(String iid, CommentEditActivityPlugin editPlugin){
				mItemId = iid;
				mEditPlugin = editPlugin;
			}

			@Override
			public void onListenCallback(Comment c) {
				mEditPlugin.startEditComment(new IDObject(mItemId), c);
			}
		}
	}
}
