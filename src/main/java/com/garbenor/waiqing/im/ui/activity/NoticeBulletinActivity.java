/*
 * Lists notice bulletins loaded through the "/message/noticelist" event, which a
 * SimpleGetListRunner turns into Bulletin objects. The adapter inserts synthetic time-header
 * items: each one is a Bulletin with isTime set, placed before any bulletin whose time is 120 or
 * more away from the one before it. A successful refresh clears the unread count for
 * NoticeBulletinManager.Id. Tapping a real bulletin opens its detail screen, and tapping a header
 * does nothing.
 */
package com.garbenor.waiqing.im.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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
import com.garbenor.waiqing.im.NoticeBulletinManager;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.UUID;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeBulletinActivity extends PullToRefreshActivity {

	private BulletinAdapter mAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setNoResultTextId(R.string.notice_bulletin_no_result);
		
		// The runner's event code and the plugin's load code are the same string; they must match
		// for loads to reach this runner.
		mEventManager.registerEventRunner("/message/noticelist", 
				new SimpleGetListRunner("/message/noticelist", Bulletin.class));
		
		// mAdapter must already be set by onCreateAdapter at this point, or the plugin receives
		// null.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mAdapter)
								.setLoadEventCode("/message/noticelist"));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId=R.layout.activity_simple_pulltorefresh;
		attribute.mTitleTextStringId=R.string.notice_bulletin;
		attribute.mAddBackButton=true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter=new BulletinAdapter();
		return mAdapter;
	}
	
	@Override
	protected PullToRefreshPlugin<BaseActivity> onCreatePullToRefreshPlugin() {
		return new XPullToRefreshPlugin<BaseActivity>(){
			@Override
			protected ListView onCreateListView() {
				ListView lv=super.onCreateListView();
				View view=new View(NoticeBulletinActivity.this);
				// A blank header view at least 12 dip tall adds space above the first row.
				view.setMinimumHeight(SystemUtils.dipToPixel(NoticeBulletinActivity.this, 12));
				lv.addHeaderView(view);
				return lv;
			}
		};
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		if(event.isSuccess()){
			// The unread count is cleared only when the load succeeds.
			RecentChatManager.getInstance().clearUnreadMessageCount(NoticeBulletinManager.Id);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, Object obj, View view) {
		super.onItemClick(parent, obj, view);
		if(obj instanceof Bulletin){
			Bulletin bulletin=(Bulletin) obj;
			if(!bulletin.isTime){
				SystemUtils.launchIDActivity(this, NoticeBulletinDetailActivity.class, bulletin.getId());
			}
		}
	}

	/**
	 * A Bulletin is either a parsed notice or a time header, and isTime tells them apart.
	 */
	static class Bulletin extends IDObject{

		private static final long serialVersionUID = 1L;
		
		public Bulletin(JSONObject jobj) throws JSONException{
			// getString throws JSONException when "id" or "abstract" is missing. The abstract is
			// copied by hand because `abstract` is a Java keyword and cannot be a field name.
			super(jobj.getString("id"));
			JsonParseUtils.parse(jobj, this);
			_abstract=jobj.getString("abstract");
		}
		
		public Bulletin(long time){
			// Each header gets a random UUID as its id and carries only a time.
			super(UUID.randomUUID().toString());
			isTime=true;
			this.time=time;
		}
		
		String title;
		String pic;
		String _abstract;
		long time;
		
		boolean isTime;
	}
	
	private static class BulletinAdapter extends SetBaseAdapter<Bulletin>{
		
		public BulletinAdapter(){
		}
		
		@Override
		public <T extends Bulletin> void replaceAll(Collection<T> collection) {
			// Example: bulletin times 1000, 1050, 1300. The first is compared with 0, a gap of
			// 1000, so a header is added. 1050 versus 1000 is a gap of 50, so no header. 1300
			// versus 1050 is a gap of 250, so a header is added. The result is H1000, 1000, 1050,
			// H1300, 1300.
			List<Bulletin> list=new ArrayList<Bulletin>();
			Bulletin p=null;
			for(Bulletin o:collection){
				Bulletin time=checkOrCreateTimeItem(o, p);
				if(time!=null){
					list.add(time);
				}
				list.add(o);
				p=o;
			}
			super.replaceAll(list);
		}
		
		@Override
		public <T extends Bulletin> void addAll(Collection<T> collection) {
			List<Bulletin> list=new ArrayList<Bulletin>();
			// p starts as the last item already in the list, so the first item of each appended
			// page is compared with it, or with 0 when the list is empty.
			Bulletin p=mListObject.isEmpty()?null:mListObject.get(mListObject.size()-1);
			for(Bulletin o:collection){
				Bulletin time=checkOrCreateTimeItem(o, p);
				if(time!=null){
					list.add(time);
				}
				list.add(o);
				p=o;
			}
			super.addAll(list);
		}
		
		protected Bulletin checkOrCreateTimeItem(Bulletin cur,Bulletin p){
			// Math.abs makes the check work whether the times rise or fall.
			long pvalue=p==null?0:p.time;
			long diff=Math.abs(cur.time-pvalue);
			// insert a time header when the gap reaches 120
			if(diff>=120){
				return new Bulletin(cur.time);
			}
			return null;
		}
		
		@Override
		public int getItemViewType(int position) {
			final Bulletin bulletin=mListObject.get(position);
			// Returns 1 for a header and 0 for a bulletin. The values must stay below
			// getViewTypeCount (2) so recycled views match their row type.
			return bulletin.isTime?1:0;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view=convertView;
			final Bulletin bulletin=(Bulletin) getItem(position);
			if(bulletin.isTime){
				if(view == null){
					// Headers are plain centred gray 13sp TextViews. View-type recycling
					// guarantees that a reused header view is such a TextView.
					TextView tv=new TextView(parent.getContext());
					view=tv;
					SystemUtils.setTextColorResId(tv, R.color.gray);
					tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
					tv.setGravity(Gravity.CENTER);
				}
				((TextView)view).setText(DateFormatUtils.formatBarsYMdHm(bulletin.time));
			}else{
				view=buildConvertView(ViewHolder.class, view, parent.getContext(), R.layout.notice_bulletin_adapter);
				ViewHolder vh=(ViewHolder) view.getTag();
				
				vh.mTextViewTitle.setText(bulletin.title);
				// Visibility is set in both branches because a recycled row may still hold the
				// previous row's state.
				if(TextUtils.isEmpty(bulletin.pic)){
					vh.mImageViewPic.setVisibility(View.GONE);
				}else{
					vh.mImageViewPic.setVisibility(View.VISIBLE);
					XApplication.setBitmap(vh.mImageViewPic, bulletin.pic,0);
				}
				if(TextUtils.isEmpty(bulletin._abstract)){
					vh.mTextViewContent.setVisibility(View.GONE);
				}else{
					vh.mTextViewContent.setVisibility(View.VISIBLE);
					vh.mTextViewContent.setText(bulletin._abstract);
				}
				// Rows show month and day, while headers show the full date and time.
				vh.mTextViewTime.setText(DateFormatUtils.formatMd(bulletin.time));
			}
			return view;
		}
		
		@Override
		public int getViewTypeCount() {
			return 2;
		}
	}
	
	private static class ViewHolder{
		@ViewInject(idString="ivPic")
		ImageView mImageViewPic;
		@ViewInject(idString="tvTitle")
		TextView mTextViewTitle;
		@ViewInject(idString="tvContent")
		TextView mTextViewContent;
		@ViewInject(idString="tvTime")
		TextView mTextViewTime;
	}
}
