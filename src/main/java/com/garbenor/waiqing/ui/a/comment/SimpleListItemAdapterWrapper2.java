/*
 * Expands a wrapped list adapter so that each wrapped item becomes 1 + n + 1 rows: the item, then
 * its n loaded comments, then a closing separator. Comment counts come from the plugin's map of
 * comment info, keyed by item id. calculatePosInfo maps a flat position back to an item, a comment
 * offset or a separator, and getItemViewType, getItem and getView all branch on that result. The
 * row total is cached in mCount and cleared whenever the wrapped adapter reports a change. Head
 * rows stack the wrapped item view over a comment bar, comment rows are drawn by one shared
 * comment adapter, and separator rows hold an optional load-more control.
 */
package com.garbenor.waiqing.ui.a.comment;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.IDObject;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

@SuppressWarnings("unchecked")
public class SimpleListItemAdapterWrapper2<T extends IDObject&ListCommentPlugin.ListCommentItemBase> extends AdapterWrapper{
	private ListCommentPlugin<T> mListCommentPlugin;
	/**
	 * Created once by the plugin and reused for every item's comments; getView refills it before
	 * each comment row.
	 */
	private SetBaseAdapter<Comment> mCommentAdapter;
	
	/**
	 * Cached row total, where -1 means not yet computed, so getCount rebuilds it on its next call.
	 */
	private int mCount = -1;
	
	/**
	 * A single instance that calculatePosInfo overwrites and returns on every call, so a caller
	 * must read its fields before asking about another position.
	 */
	private PosInfo mPosInfo = new PosInfo();
	
	public SimpleListItemAdapterWrapper2(ListAdapter adapter,ListCommentPlugin<T> listCommentPlugin) {
		super(adapter);
		mListCommentPlugin = listCommentPlugin;
		mCommentAdapter = listCommentPlugin.createCommentAdapter();
	}
	/**
	 * A change in the wrapped adapter can alter comment counts, so the cached total is dropped
	 * before the event is passed on to this adapter's own observers.
	 */
	private DataSetObserver mDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mCount = -1;
			notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			mCount = -1;
			notifyDataSetInvalidated();
		}
	};
	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		// The caller's observer stays on this wrapper, while the internal observer is hooked to
		// the wrapped adapter so that its changes flow through mDataSetObserver.
		superRegisterDataSetObserver(observer);
		getWrappedAdapter().registerDataSetObserver(mDataSetObserver);
	}
	
	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		superUnregisterDataSetObserver(observer);
		getWrappedAdapter().unregisterDataSetObserver(mDataSetObserver);
	}

	@Override
	public int getCount() {
		// Example: two items with 2 and 0 visible comments give (1+2+1)+(1+0+1)=6 rows. An item
		// whose comment info is missing or hidden still takes a head row and a separator row.
		if(mCount == -1){
			int result = 0;
			int count = super.getCount();
			for(int i = 0;i < count;i++){
				// Unchecked cast, so every wrapped item must be a T or this throws
				// ClassCastException.
				T item = (T) super.getItem(i);
				ListCommentPlugin.CommentInfo commentInfo = getCommentInfo(item);
				result += 1;
				result += getCommentsCount(commentInfo);
				result += 1;
			}
			mCount = result;
		}
		return mCount;
	}
	
	/**
	 * Types 0 to super count - 1 belong to the wrapped adapter, and the two slots added in
	 * getViewTypeCount go to comment rows (count - 2) and separators (count - 1). This keeps
	 * recycled views of each kind apart, so getView can cast convertView safely.
	 */
	@Override
	public int getItemViewType(int position) {
		PosInfo posInfo = calculatePosInfo(position);
		if(posInfo.isHead){
			return super.getItemViewType(posInfo.itemIndex);
		}else{
			if(isSperator(posInfo)){
				return getViewTypeCount() - 1;
			}
			return getViewTypeCount() - 2;
		}
	}

	private int getCommentsCount(ListCommentPlugin.CommentInfo commentInfo) {
		// Must apply the same show_comment test as calculatePosInfo, or getCount and the position
		// mapping would disagree.
		return commentInfo != null && commentInfo.show_comment ? commentInfo.comments.size() : 0;
	}
	
	@Override
	public int getViewTypeCount() {
		return super.getViewTypeCount() + 2;
	}

	@Override
	public Object getItem(int position) {
		PosInfo posInfo = calculatePosInfo(position);
		if(posInfo.isHead){
			return posInfo.item;
		}else{
			// Separator rows, and comment rows of an item with no comment list, have no data item
			// and yield null.
			if(isSperator(posInfo) || WUtils.isCollectionEmpty(posInfo.comments)){
				return null;
			}else{
				return posInfo.comments.get(posInfo.commentOffset);
			}
		}
	}
	
	/**
	 * Protected so subclasses can change which rows count as separators, and getItemViewType,
	 * getItem and getView all consult it.
	 */
	protected boolean isSperator(PosInfo posInfo){
		return posInfo.isSeperator;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PosInfo posInfo = calculatePosInfo(position);
		if(posInfo.isHead){
			return updateHeadView(posInfo.itemIndex, convertView, parent);
		}else{
			if(isSperator(posInfo)){
				// Built once per separator view: child 0 is the load-more block, child 1 a divider
				// line and child 2 a gray gap 10 dip high. The code below relies on child 0 being
				// the load-more block.
				if(convertView == null){
					LinearLayout ll = new LinearLayout(parent.getContext());
					convertView = ll;
					ll.setOrientation(LinearLayout.VERTICAL);
					View v = SystemUtils.inflate(parent.getContext(), R.layout.comment_more);
					((TextView)v.findViewById(R.id.tv)).setText(R.string.bottom_load_loadmore);
					View viewLoadMore = v.findViewById(R.id.viewLoadMore);
					v.findViewById(R.id.pb).setVisibility(View.GONE);
					viewLoadMore.setOnClickListener(mListCommentPlugin);
					ll.addView(v);
					ll.addView(SystemUtils.inflate(parent.getContext(), R.layout.gen_list_line),new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
					ll.addView(SystemUtils.inflate(parent.getContext(), R.layout.seperator_list_gray),new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(10)));
				}
				LinearLayout ll = (LinearLayout) convertView;
				// Only the load-more block is hidden when no more pages exist, while the line and
				// the gap stay. The tag gives the plugin's click handler the owning item.
				if(posInfo.bLoadMore){
					ll.getChildAt(0).setVisibility(View.VISIBLE);
					convertView.findViewById(R.id.viewLoadMore).setTag(posInfo.item);
				}else{
					ll.getChildAt(0).setVisibility(View.GONE);
				}
				
			}else{
				// The shared comment adapter is refilled with this item's list first, so that
				// commentOffset indexes the right comments.
				mCommentAdapter.replaceAll(posInfo.comments);
				convertView = mCommentAdapter.getView(posInfo.commentOffset, convertView, parent);
			}
		}
		return convertView;
	}
	
	
	/**
	 * A head row is a vertical LinearLayout whose child 0 is the wrapped adapter's view and whose
	 * child 1 is the comment bar, which keeps its ViewHolder in its tag.
	 */
	protected View updateHeadView(int position,View convertView,ViewGroup parent){
		ViewHolder vh;
		if(convertView == null){
			LinearLayout ll = new LinearLayout(parent.getContext());
			convertView = ll;
			ll.setOrientation(LinearLayout.VERTICAL);
			View v = SystemUtils.inflate(parent.getContext(), R.layout.list_comment);
			vh = new ViewHolder();
			FinalActivity.initInjectedView(vh, v);
			vh.mTextViewCommentNum.setOnClickListener(mListCommentPlugin);
			vh.mTextViewComment.setOnClickListener(mListCommentPlugin);
			v.setTag(vh);
			ll.addView(v, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			vh = null;
		}
		LinearLayout ll = (LinearLayout) convertView;
		// A fresh layout holds only the comment bar, so the wrapped view is inserted at index 0
		// and the bar moves to index 1. A recycled layout already has both, and its child 0 is
		// handed back to the wrapped adapter to be rebound.
		if(ll.getChildCount() <= 1){
			ll.addView(super.getView(position, null, ll),0,new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		}else{
			super.getView(position, ll.getChildAt(0), ll);
		}
		
		View viewComment = ll.getChildAt(1);
		// On a recycled view the holder is recovered from the comment bar's tag.
		if(vh == null){
			vh= (ViewHolder) viewComment.getTag();
		}
		T idObj = (T) super.getItem(position);
		ListCommentPlugin.CommentAdapterCallback<T> callback = mListCommentPlugin.mCommentAdapterCallback;
		// With no callback, every item shows its comment bar. Both text views carry the item, so
		// the plugin's click listener knows which item was tapped.
		if(callback == null || callback.isShowComment(idObj)){
			viewComment.setVisibility(View.VISIBLE);
			vh.mTextViewCommentNum.setTag(idObj);
			vh.mTextViewComment.setTag(idObj);
			ListCommentPlugin.ListCommentItemBase itemBase = idObj;
			// Zero comments gives the gray no-result style without the down arrow; otherwise the
			// count is shown in blue with the arrow.
			if(itemBase.getTotalCommCount() == 0){
				vh.mTextViewCommentNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.report_icon_comment_d, 0, 0, 0);
				vh.mTextViewCommentNum.setText(R.string.dianping_no_result);
				SystemUtils.setTextColorResId(vh.mTextViewCommentNum, R.color.gray);
			}else{
				vh.mTextViewCommentNum.setCompoundDrawablesWithIntrinsicBounds(R.drawable.report_icon_comment, 0, R.drawable.tour_note_down, 0);
				vh.mTextViewCommentNum.setText(WUtils.getString(R.string.dianping_look_num, itemBase.getTotalCommCount()));
				SystemUtils.setTextColorResId(vh.mTextViewCommentNum, R.color.blue);
			}
		}else{
			viewComment.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	
	/**
	 * Linear scan over the wrapped items, so each call costs time in proportion to the item count.
	 * Each item occupies [currentPos, currentPos + n + 2): index 0 is the head, the last slot is
	 * the separator, and the rest are comments with commentOffset = index - 1. Example: item 0
	 * with 2 comments takes rows 0-3. For position 5 with item 1 having no comments, endPos = 4 +
	 * 0 + 2 = 6 and index = 1, and since 5 == endPos - 1 the row is a separator.
	 */
	protected PosInfo calculatePosInfo(int position){
		PosInfo tempPosInfo = mPosInfo;
		// The flags are reset first because the shared instance still holds the previous call's
		// values.
		tempPosInfo.bLoadMore = false;
		tempPosInfo.isHead = false;
		tempPosInfo.isSeperator = false;
		int currentPos = 0;
		int itemCount = super.getCount();
		for(int i = 0;i < itemCount;i++){
			T item = (T) super.getItem(i);
			ListCommentPlugin.CommentInfo commentInfo = getCommentInfo(item);
			boolean bLoadMore = false;
			int endPos = 1;
			int commentsCount = 0;
			if(commentInfo != null && commentInfo.show_comment){
				commentsCount = commentInfo.comments.size();
				// Load-more is offered only when comments are shown and the page parameter reports
				// more pages.
				if(commentInfo.httpPageParam != null && commentInfo.httpPageParam.hasMore()){
					bLoadMore = true;
				}
			}
			endPos += commentsCount;
			endPos += (currentPos + 1);	//添加内容
			if(position < endPos){
				int index = position - currentPos;
				tempPosInfo.item = item;
				tempPosInfo.itemIndex = i;
				tempPosInfo.commentOffset = index - 1;
				if(index == 0){
					tempPosInfo.comments = null;
					tempPosInfo.isHead = true;
				}else{
					if(commentInfo == null){
						tempPosInfo.comments = null;
					}else{
						tempPosInfo.comments = commentInfo.comments;
					}
					
					if(position == endPos - 1){
						tempPosInfo.isSeperator = true;
						if(bLoadMore){
							tempPosInfo.bLoadMore = true;
						}
					}
				}
				return tempPosInfo;
			}else{
				currentPos += commentsCount + 1 + 1;	//添加内容
			}
		}
		// For a position past the last row, no item or comments are set and every flag stays
		// false.
		tempPosInfo.item = null;
		tempPosInfo.comments = null;
		tempPosInfo.commentOffset = 0;
		return tempPosInfo;
	}
	
	/**
	 * Returns null when the plugin has no entry for the item's id, and then the item contributes
	 * only its head and separator rows.
	 */
	protected ListCommentPlugin.CommentInfo getCommentInfo(T item){
		return mListCommentPlugin.mMapItemIdToCommentInfo.get(item.getId());
	}
	
	private static class ViewHolder{
		@ViewInject(idString="tvCommentNum")
		public TextView mTextViewCommentNum;
		@ViewInject(idString="tvComment")
		public TextView mTextViewComment;
	}
	
	

	/**
	 * Result of calculatePosInfo. comments is null on head rows, and bLoadMore is set only on
	 * separator rows.
	 */
	private static class PosInfo{
		boolean isHead;
		int itemIndex;
		int commentOffset;
		Object item;
		List<Comment> comments;
		boolean bLoadMore;
		boolean isSeperator;
	}
}
