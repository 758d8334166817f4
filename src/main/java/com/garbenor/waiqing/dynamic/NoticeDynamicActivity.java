/*
 * Shows a pull-to-refresh list of notice items, loaded through the "/dynamic/dynamic/list" request
 * and parsed into Dynamic objects. The adapter inserts timestamp rows wherever consecutive items
 * are far enough apart and gives those rows their own view type. Tapping a non-timestamp row opens
 * NoticeDynamicDetailActivity for that item. Each successful refresh clears the unread count kept
 * under NoticeDynamicManager.Id.
 */
package com.garbenor.waiqing.dynamic;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.XPullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeDynamicActivity extends PullToRefreshActivity{
    
	private DynamicAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setNoResultTextId(R.string.notice_dynamic_no_result);
		
		// The list runner is registered before the plugin that loads through the same event code.
		// mAdapter is assigned only in onCreateAdapter, so that method must already have run when
		// the plugin is built here.
		mEventManager.registerEventRunner("/dynamic/dynamic/list", 
				new SimpleGetListRunner("/dynamic/dynamic/list", Dynamic.class));
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
			.setLoadEventCode("/dynamic/dynamic/list"));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		ba.mTitleTextStringId = R.string.notice_dynamic;
		ba.mAddBackButton = true;
	}

	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new DynamicAdapter();
		return mAdapter;
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>(){

			@Override
			protected ListView onCreateListView() {
				ListView lv = super.onCreateListView();
				//添加顶部间隔
				View v = new View(NoticeDynamicActivity.this);
				// A blank 12dp header adds spacing above the first row.
				v.setMinimumHeight(SystemUtils.dipToPixel(NoticeDynamicActivity.this, 12));
				lv.addHeaderView(v);
				return lv;
			}
			
		};
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// Only a successful refresh marks the notice conversation as read, so a failed load keeps
		// the unread count.
		if(event.isSuccess()){
			RecentChatManager.getInstance().clearUnreadMessageCount(NoticeDynamicManager.Id);
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		super.onItemClick(parent, item, view);
		if(item instanceof Dynamic){
			Dynamic dynamic = (Dynamic)item;
			// Timestamp rows open nothing.
			if(!dynamic.isTime){
				SystemUtils.launchActivity(this, NoticeDynamicDetailActivity.class, 
						WUtils.buildDetailBundle(dynamic));
			}
		}
	}

	/**
	 * Routes both replaceAll and addAll through checkOrCreateTimeItem. This places a synthetic
	 * time row before any item whose time differs enough from the item before it.
	 */
	private static class DynamicAdapter extends SetBaseAdapter<Dynamic>{
		
		@Override
		public <T extends Dynamic> void replaceAll(Collection<T> collection) {
			List<Dynamic> list = new ArrayList<Dynamic>();
			// With no previous item, the first entry is compared with 0, so it gets a time row
			// unless its time is below 120.
			Dynamic parent = null;
			for(T dynamic : collection){
				Dynamic timeItem = checkOrCreateTimeItem(dynamic, parent);
				if(timeItem != null){
					list.add(timeItem);
				}
				list.add(dynamic);
				parent = dynamic;
			}
			super.replaceAll(list);
		}
		
		@Override
		public <T extends Dynamic> void addAll(Collection<T> collection) {
			List<Dynamic> list = new ArrayList<Dynamic>();
			// Appended pages continue from the last row already shown, which may be a time row.
			// That row carries the same time as the item after it, so the comparison comes out the
			// same.
			Dynamic parent = mListObject.isEmpty() ? null : mListObject.get(mListObject.size() - 1);
			for(T dynamic : collection){
				Dynamic timeItem = checkOrCreateTimeItem(dynamic, parent);
				if(timeItem != null){
					list.add(timeItem);
				}
				list.add(dynamic);
				parent = dynamic;
			}
			super.addAll(list);
		}
		
		protected Dynamic checkOrCreateTimeItem(Dynamic dynamic,Dynamic parent){
			long time2 = (parent==null ? 0 : parent.time);
			// The absolute difference makes the check work in either sort order. Example: times
			// 1000, 1050 and 1300 get rows before 1000 (gap 1000) and 1300 (gap 250), but not
			// before 1050 (gap 50).
			long dur = Math.abs(dynamic.time-time2);
			if(dur >= 120){
				return new Dynamic(dynamic.time);
			}
			return null;
		}
		
		@Override
		public int getItemViewType(int position) {
			if(mListObject.get(position).isTime){
				return 1;
			}
			return 0;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
		
		@SuppressWarnings("deprecation")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Dynamic dynamic = (Dynamic) getItem(position);
			View v = convertView;
			if(dynamic.isTime){
				if(convertView == null){
					FrameLayout fl = new FrameLayout(parent.getContext());
					v = fl;
					TextView tv = new TextView(parent.getContext());
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tv.setGravity(Gravity.CENTER);
					tv.setPadding(WUtils.dipToPixel(6), 0, WUtils.dipToPixel(6), 0);
					fl.addView(tv);
					FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) tv.getLayoutParams();
					lp.gravity = Gravity.CENTER;
					lp.width = FrameLayout.LayoutParams.WRAP_CONTENT;
					lp.height = FrameLayout.LayoutParams.WRAP_CONTENT;
					tv.setLayoutParams(lp);
				}
				// A reused or new frame holds the label as its only child, so index 0 is that
				// TextView.
				TextView tv = (TextView) ((FrameLayout)v).getChildAt(0);
				tv.setText(DateFormatUtils.formatBarsYMdHm(dynamic.time));
				tv.setTextColor(Color.WHITE);
				tv.setBackgroundResource(R.drawable.chat_time_bg);
			}else{
				v = buildConvertView(ViewHolder.class, convertView, parent.getContext(), R.layout.noticedynamic_adapter);
				ViewHolder h = (ViewHolder)v.getTag();
				h.mTextViewTitle.setText(dynamic.title);
				// An item without a picture shows the divider instead, so each row keeps a
				// separator either way.
				if(TextUtils.isEmpty(dynamic.pic)){
					h.mImageViewPic.setVisibility(View.GONE);
					h.mDivider.setVisibility(View.VISIBLE);
				}else{
					h.mImageViewPic.setVisibility(View.VISIBLE);
					h.mDivider.setVisibility(View.GONE);
					XApplication.setBitmap(h.mImageViewPic, dynamic.pic, 0);
				}
				// The inner size 14 is in sp. The surround size is converted to pixels because
				// NestedTextView passes it to Paint directly.
				h.mTextViewContent
				.setTextColorInner(Color.BLACK)
				.setTextColorSurround(parent.getContext().getResources().getColor(R.color.gray))
				.setTextSizeInner(14)
				.setTextSizeSurround(WUtils.dipToPixel(14))
				.setTextInner(WUtils.getString(R.string.notice_dynamic_detail))
				.setTextSurround(dynamic.describe)
				.setDrawableRightInner(parent.getContext().getResources().getDrawable(R.drawable.chat_notice_arrow));
			}
			return v;
		}
		
	}
	
	private static class ViewHolder{
		
		@ViewInject(idString="tvTitle")
		TextView mTextViewTitle;
		
		@ViewInject(idString="ivPic")
		ImageView mImageViewPic;
		
		@ViewInject(idString="divider")
		View mDivider;
		
		@ViewInject(idString="tvContent")
		NestedTextView mTextViewContent;
		
	}
	
	/**
	 * Dynamic objects reach the detail screen as a Serializable intent extra, which is read back
	 * under "data".
	 */
	static class Dynamic extends IDObject{
		
		private static final long serialVersionUID = 1L;

		/**
		 * Server items take their id from "dynamic_id", and the other fields are left to
		 * JsonParseUtils.parse.
		 */
		public Dynamic(JSONObject json) throws JSONException{
			super(json.getString("dynamic_id"));
			JsonParseUtils.parse(json,this);
		}
		
		/**
		 * Time rows get a fresh random id and carry only isTime and time.
		 */
		public Dynamic(long time){
			super(UUID.randomUUID().toString());
			isTime = true;
			this.time = time;
		}
		
		String describe;
		String share_url;
		String url;
		String pic;
		String title;
		
		boolean isTime;
		String share_status;
		long time;
		
		String share_type;
		
	}

	
}
