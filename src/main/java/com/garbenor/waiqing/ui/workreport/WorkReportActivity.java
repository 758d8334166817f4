/*
 * Abstract list screen for work reports: it shows fetched reports, the user's own drafts and, when
 * WorkReportUtils.isNewAdd is true, a statistics header above them. onCreate picks the list event
 * code and runner from that mode and registers the HTTP parameter plugins. onCreateAdapter stacks
 * the header, drafts and main list as sections. refresh decides from the filter values whether the
 * header may show, and onOneRefreshEventEnd applies that after a successful load. onEventRunEnd
 * keeps the last summary for the unsubmitted screen and opens the data overlay only after an
 * explicit pushEvent of the data code.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleImageView;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.R;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.HideableAdapterWrapper;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.draft.DraftListActivityPlugin;
import com.garbenor.waiqing.utils.BundleBuilder;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements AddDraftHandlePlugin and registers itself in onCreate, so onHandleAddDraft is
 * consulted for each draft added.
 */
public abstract class WorkReportActivity<E extends ListItem> extends ListItemActivity<E> implements DraftListActivityPlugin.AddDraftHandlePlugin{

	/**
	 * Bundle key under which launchDetailActivity passes every loaded list item to the detail
	 * screen.
	 */
	public static final String KEYALLLISTITEM 			= "workreport_all_item";

	private WorkReportNotifyPlugin 	mNotifyPlugin;
	private String 					mUid;
	private String 					mDataCode;
	/**
	 * Set by pushEvent for the data code and cleared once the overlay is shown, so a data result
	 * only opens the overlay after an explicit push.
	 */
	private boolean 				mShowDataDialog;
	/**
	 * Overlay built lazily on the first showDataDialog call, then only hidden and shown again.
	 */
	private View					mShowDataView;
	private WorkReportFillActivity.DataAdapter mDataAdapter;
	
	private String 					mTempletId;
	private String					mGetEventCode;//获取日志的事件code
	private WorkReportActivity<E>.CountAdapter mCountAdapter;
	private WorkReport 				mWorkReport;
	/**
	 * Computed in refresh from the filter values and applied to the header only when a refresh
	 * event succeeds.
	 */
	private boolean 				mIsShowCountAdapter = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// mUid is read before super.onCreate, so it is already set while the base class runs its
		// setup.
		mUid = getIntent().getStringExtra("uid");
		super.onCreate(savedInstanceState);
		registerPlugin(this);
		String fid = WUtils.getFunId(this);
		FunctionConfiguration config = FunctionManager.getFunctionConfiguration(fid);
		mTempletId = getIntent().getStringExtra("templateId");
		// In this mode the list uses the function's list URL filtered only by templet_id.
		// Otherwise the "all" URL is used with both uid and templet_id as parameters.
		if (WorkReportUtils.isNewAdd(this)) {
			registerPlugin(new TabBtnPlugin<>());
			mGetEventCode = config.getUrlProvider().getList();
			registerPlugin(new SimpleHttpParamActivityPlugin("templet_id", mTempletId));
			registerPlugin(new NewAddWorkReportDetailActivityPlugin());
		}else{
			mGetEventCode = WorkReportUtils.getAllUrl(fid);
			registerPlugin(new SimpleHttpParamActivityPlugin("uid", mUid).addKeyValue("templet_id", mTempletId));
		}
		 
		// The refresh handler is bound to the function's add event code, tying a finished add to
		// the pull-to-refresh plugin.
		RefreshActivityEventHandler h = new RefreshActivityEventHandler(mPullToRefreshPlugin);
		registerActivityEventHandlerEx(config.getUrlProvider().getAdd(), h);

		// No list runner is registered when the chosen code is empty. This mode uses
		// WorkReportRunner because its response may nest the list together with a summary_info
		// object.
		if (!TextUtils.isEmpty(mGetEventCode)) {
			if (WorkReportUtils.isNewAdd(this)) {
				mEventManager.registerEventRunner(mGetEventCode,
						new WorkReportRunner(mGetEventCode, getItemClass()));
			}else{
				mEventManager.registerEventRunner(mGetEventCode,
						new SimpleGetListRunner(mGetEventCode, getItemClass()));
			}

		}
		// The data runner is registered in both modes; its results are consumed in onEventRunEnd.
		mDataCode = WorkReportUtils.getDataUrl(fid);
		mEventManager.registerEventRunner(mDataCode, new GetReportDataRunner(mDataCode));
		
		registerPlugin(mNotifyPlugin = new WorkReportNotifyPlugin());
		setDraftHandler(new WorkReportDraftTempletHandler(WUtils.getFunId(this), mTempletId));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		// Hosted inside a parent activity, the screen drops its own title bar.
		if (getParent() != null) {
			//去掉top_layout界面
			attribute.mHasTitle = false;
		}
	}
	
	@Override
	protected String getAddText() {
		return WorkReportUtils.getFillText(WUtils.getFunId(this));
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// Draft and main-list adapters get the same gray separator wrapping with a gray top edge,
		// and the content views are left untouched.
		registerPlugin(new DraftAdapterWrapPlugin() {
			@Override
			public BaseAdapter onWrapDraftAdapter(BaseAdapter adapter) {
				return new GraySeperatorAdapterWrapper(adapter).setHandleContentView(false).setTopGray(true);
			}
		});

		registerPlugin(new SetAdapterWrapPlugin() {
			@Override
			public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
				return new GraySeperatorAdapterWrapper(adapter).setHandleContentView(false).setTopGray(true);
			}
		});

	}

	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		boolean isNew = WorkReportUtils.isNewAdd(this);
		// Opens the find screen of the function's find style, passing the mode flag and template
		// id so the search keeps the same scope.
		FunctionManager.getFunctionConfiguration(WUtils.getFunId(this))
			.getFindStyle()
			.getFindActivityShower(this)
			.showFindActivity(
					new BundleBuilder().putBoolean("find_use_custom", true).
					putBoolean("new_add", isNew).putString("templateId", mTempletId).build());
	}

	/**
	 * Section order is the statistics header (only in isNewAdd mode, hidden until data arrives),
	 * then drafts, then the main list. Wrap plugins are applied in the order getPlugins returns
	 * them. The draft section is wrapped in a hideable adapter registered with the empty checker
	 * and kept in mDraftHideable.
	 */
	@Override
	public ListAdapter onCreateAdapter() {
		final SectionAdapter sectionAdapter = new SectionAdapter();
		if (WorkReportUtils.isNewAdd(this)) {		
			mCountAdapter = new CountAdapter(this);
			if (mCountAdapter != null) {
				sectionAdapter.addSection(mCountAdapter);
				mCountAdapter.setIsShow(false);
			}
		}
		if (getFunctionConfiguration().hasDraft()) {
			mDraftAdapter = onCreateDraftAdapter();
			if (mDraftAdapter != null) {
				BaseAdapter adapter = mDraftAdapter;
				for (DraftAdapterWrapPlugin plugin : getPlugins(DraftAdapterWrapPlugin.class)) {
					adapter = plugin.onWrapDraftAdapter(adapter);
				}
				HideableAdapterWrapper hideableAdapter = new HideableAdapterWrapper(adapter);
				mAdapterEmptyChecker.addCheckAdapter(hideableAdapter);
				mDraftHideable = hideableAdapter;
				sectionAdapter.addSection(hideableAdapter);
			}
		}
		BaseAdapter adapter = mSetAdapter = onCreateSetAdapter();
		for (SetAdapterWrapPlugin plugin : getPlugins(SetAdapterWrapPlugin.class)) {
			adapter = plugin.onWrapSetAdapter(adapter);
		}
		sectionAdapter.addSection(adapter);
		return sectionAdapter;
	}
	
	@Override
	protected SetBaseAdapter<E> onCreateSetAdapter() {
		return new WorkReportDetailAdapter();
	}
	
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		// Drafts only exist when viewing one's own reports; null skips the whole draft section in
		// onCreateAdapter.
		return isSelf() ? onCreateSetAdapter() : null;
	}

	public boolean isSelf(){
		String uid=getIntent().getStringExtra("uid");
		// A missing uid extra is treated as the local user.
		return TextUtils.isEmpty(uid) || IMKernel.isLocalUser(uid);
	}

	@Override
	public String onGetLoadEventCode() {
		return mGetEventCode;
	}
	/**
	 * The header shows only under the default filter: empty summary, a date range that exactly
	 * matches the current month's first and last day in seconds, is_make_up "0", and at most three
	 * filter entries. For example, choosing last month makes timeStart differ, so the header stays
	 * hidden.
	 */
	@Override
	public void refresh(HashMap<String,DataContext> hashMapContext) {
		
		String dateKey = WorkReportUtils.getDateKey(WUtils.getFunId(this));
		String summary = hashMapContext.get("summary").showString;
		long timeStart = hashMapContext.get(dateKey).getStartTime();
		long timeEnd = hashMapContext.get(dateKey).getEndTime();
		String isMakeUp = hashMapContext.get("is_make_up").getId();
		//过滤条件为默认(总结内容为空、非补写、日志时间为本月)时才显示统计栏
		if(TextUtils.isEmpty(summary) && 
				timeStart == (DateUtils.getMonthFirstDay(XApplication.getFixSystemTime()))/1000 && 
				timeEnd == (DateUtils.getMonthLastDay(XApplication.getFixSystemTime()))/1000 &&
				TextUtils.equals(isMakeUp, "0") &&
				hashMapContext.size() <= 3){

			mIsShowCountAdapter = true;

		}else{
			mIsShowCountAdapter = false;
		}
		
		super.refresh(hashMapContext);
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
	}
	
	@Override
	public void onOneRefreshEventEnd(Event event) {
		super.onOneRefreshEventEnd(event);
		// On success the header visibility is applied, and the unread marks are cleared for this
		// function and for the id from WUtils.getFunIdSub1.
		if (event.isSuccess()) {
			if (mCountAdapter != null) {
				mCountAdapter.setIsShow(mIsShowCountAdapter);
			}
			String fid = WUtils.getFunId(this);
			WQApplication.clearFunctionSubUnread(fid);
			WQApplication.clearFunctionUnread(WUtils.getFunIdSub1(fid));
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterview, Object obj, View view) {
		// Report rows that are neither drafts nor have time_create are unsubmitted placeholders;
		// clicks on them are ignored. Other objects go straight to the base handler.
		if(obj instanceof ListItem){
			if(((ListItem)obj).isDraft() || !TextUtils.isEmpty(((ListItem)obj).time_create)){
				super.onItemClick(adapterview, obj, view);
			}
		}else{
			super.onItemClick(adapterview, obj, view);
		}
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
	}

	/**
	 * The bundle carries the full list for browsing, the id (report_id when present, else getId),
	 * the time range from the HTTP plugins, and the item itself only outside isNewAdd mode.
	 * Afterwards the item is marked read and its row updated, even if no detail class was
	 * returned.
	 */
	@Override
	protected void launchDetailActivity(E item) {
		Bundle bundle = new Bundle();
		if (mSetAdapter != null) {
			bundle.putSerializable(KEYALLLISTITEM, (ArrayList)mSetAdapter.getAllItem());
		}
		bundle.putString("uname", item.uname);
		bundle.putString("uid", item.uid);
		String id = TextUtils.isEmpty(item.report_id) ? item.getId() : item.report_id;
		bundle.putString("current_id", id);
		bundle.putString("id", id);
		HashMap<String, String> map = WUtils.buildHttpValuesByPlugin(this);
		if (!map.isEmpty()) {
			bundle.putString("time_start", map.get("time_start"));
			bundle.putString("time_end", map.get("time_end"));
		}
		if(!WorkReportUtils.isNewAdd(this)){
			bundle.putSerializable("data", item);
		}
		bundle.putString("templet_id", mTempletId);
		Class<?> detailClass = getDetailActivityClass(bundle);
		if(detailClass != null){
			SystemUtils.launchActivity(this, detailClass, bundle);
		}
		if (item.is_unread) {
			item.is_unread = false;
		}
		mSetAdapter.updateItem(item);
	}

	/**
	 * The first call builds a full-screen FrameLayout holding the single view of a group adapter
	 * over a three-column grid and adds it over the content. Tapping the backdrop hides it, and
	 * later calls only make it visible. Both paths then replace the grid data with the list.
	 */
	protected void showDataDialog(List<SummaData> list){
		if(mShowDataView == null){
			FrameLayout fl = new FrameLayout(this);
			mDataAdapter = new WorkReportFillActivity.DataAdapter(this);
			GridAdapterWrapper adapter = new GridAdapterWrapper(mDataAdapter, 3);
			final DataGroupAdapter dataGroupAdapter = new DataGroupAdapter(this, adapter);
			FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER);
			flp.leftMargin = flp.rightMargin = WUtils.dipToPixel(20);
			fl.addView(dataGroupAdapter.getView(0, null, fl), flp);
			mShowDataView = fl;
			fl.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mShowDataView.setVisibility(View.GONE);
				}
			});
			fl.setBackgroundColor(0x99000000);
			addContentView(mShowDataView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		}else{
			mShowDataView.setVisibility(View.VISIBLE);
		}
		mDataAdapter.replaceAll(list);
	}

	/**
	 * The remind button carries its ListItem as its tag (set in getView). The unfinished area
	 * opens the unsubmitted screen for the last summary's time range and does nothing until a
	 * summary has arrived.
	 */
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.tvRemind:
			ListItem i = (ListItem) v.getTag();
			try {
				onNotifyClicked((E)i);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		case R.id.viewUnFinish:
			if (mWorkReport == null) {
				break;
			}
			Bundle bundle = new Bundle();
			bundle.putString("time_start", mWorkReport.time_start);
			bundle.putString("time_end", mWorkReport.time_end);
			SystemUtils.launchActivity(this, WorkReportUnSubmitTabActivity.class,bundle);
			break;

		default:
			break;
		}
	}
	
	/**
	 * Passes the item's identity and template to the notify plugin; value is parsed with
	 * Long.valueOf.
	 */
	protected void onNotifyClicked(E i) throws JSONException{
		if (mNotifyPlugin != null) {
			mNotifyPlugin.handleClick(i.uid,i.uname,i.report_type,
					i.templet_id, i.templet_name, Long.valueOf(i.value));
		}
		
	}

	public String getType() {
		return WorkReportUtils.funIdToHttpType(WUtils.getFunId(this));
	}

	@Override
	protected String onBuildNoResultText() {
		return getString(R.string.no_result_prefix) + getFunctionName();
	}

	/**
	 * Starts from the plugin-built HTTP values and adds the date. data_id is sent only for
	 * non-draft items, and only_cur_plan is always "0".
	 */
	protected HashMap<String, String> buildDataValues(String date, ListItem item){
		HashMap<String, String> values = WUtils.buildHttpValuesByPlugin(this);
		values.put("date", date);
		if(!item.isDraft()){
			values.put("data_id", item.getId());
		}
		values.put("only_cur_plan", "0");
		return values;
	}

	@Override
	public Event pushEvent(String eventCode, Object... params) {
		//主动请求数据时,返回后弹出数据框
		if(eventCode.equals(mDataCode)){
			mShowDataDialog = true;
		}
		return super.pushEvent(eventCode, params);
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A data result opens the overlay once, only when pushEvent requested it. A successful
		// list result stores its WorkReport summary, fills the header and shows it.
		if(event.isEventCode(mDataCode)){
			if(event.isSuccess() && mShowDataDialog){
				mShowDataDialog = false;
				showDataDialog(event.findReturnParam(ReportData.class).datas);
			}
		}else if(event.isEventCode(mGetEventCode) && event.isSuccess()){
			mWorkReport = event.findReturnParam(WorkReport.class);
			if(mWorkReport != null){
				mCountAdapter.setValue(mWorkReport);
				mCountAdapter.setIsShow(true);
			}
		}
	}
	
	/**
	 * Two row types: 1 for an unsubmitted placeholder (not draft mode, no time_create, not
	 * finished) and 0 for a written report or draft. getViewTypeCount returns 2 so recycled views
	 * stay with their own layout.
	 */
	public class WorkReportDetailAdapter extends SimpleItemAdapter<E> {

		public List<ListItem.WorkReportCustom> diy_show_list = new ArrayList<ListItem.WorkReportCustom>();

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			E itemInfo = (E)getItem(position);
			if(!isDraft() && TextUtils.isEmpty(itemInfo.time_create) && !itemInfo.is_finish){
				return 1;
			}else{
				return 0;
			}
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			E info = (E)getItem(position);
			// Must match the getItemViewType test; if they diverged, a recycled placeholder view
			// would reach the cast of its tag to WorkReportViewHolder.
			if(TextUtils.isEmpty(info.time_create) && !isDraft() && !info.is_finish){
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.workreport_adapter_detailnofinish);
				}
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				RoundAngleImageView ivAvatar = (RoundAngleImageView)convertView.findViewById(R.id.ivAvatar);
				TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
				TextView tvDept = (TextView)convertView.findViewById(R.id.tvDept);
				TextView tvStatus = (TextView)convertView.findViewById(R.id.tvStatus);
				TextView tvRemind = (TextView)convertView.findViewById(R.id.tvRemind);
				TextView tvTime 	= (TextView) convertView.findViewById(R.id.tvTime);
				// The remind click is routed to the activity's onClick, which reads the item back
				// from the tag.
				tvRemind.setOnClickListener(WorkReportActivity.this);
				tvRemind.setTag(info);
				// WorkReportUtils.setRemind adjusts the remind button from the item's uid and
				// type.
				WorkReportUtils.setRemind(tvRemind,info.uid,info.type);

				holder.setVisible(R.id.tvLevel, info.is_leave ? View.VISIBLE : View.GONE);
				holder.setVisible(R.id.tvOffline, info.is_vacation ? View.VISIBLE : View.GONE);


				WQApplication.setThumbBitmap(ivAvatar, info.avatar,
						R.drawable.avatar_user);
				tvName.setText(info.uname);
				if (!TextUtils.isEmpty(info.dept_name)) {
					tvDept.setText(info.dept_name);
				} else {
					tvDept.setText("");
				}
				onUpdateViewNoFinish(info, tvTime, convertView);
			}else{
				WorkReportViewHolder h;
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.workreport_adapter_detail);
					h = new WorkReportViewHolder();
					// initInjectedView binds the @ViewInject fields by their id names. The holder
					// is stored as the tag so recycled views skip the lookups.
					FinalActivity.initInjectedView(h, convertView);
					h.mImageViewHasNew.setVisibility(View.GONE);
					convertView.setTag(h);

				}else{
					h = (WorkReportViewHolder) convertView.getTag();
				}
				onUpdateViewWR(info,h,convertView);
			}
			return convertView;
		}
		
		/**
		 * colorString must be a form Color.parseColor accepts, such as "#57A5E3"; stateRId and
		 * bgRId are resources.
		 */
		protected void setStatusLabel(WorkReportViewHolder h,int stateRId,String colorString,int bgRId){

			h.mTextViewStatus.setTextColor(Color.parseColor(colorString));
			h.mTextViewStatus.setText(stateRId);
			h.mTextViewStatus.setBackgroundResource(bgRId);
		}

		/**
		 * Draft rows show their save time and a custom area with the formatted date plus the
		 * current summary when non-empty. Other rows show each diy_show_list entry with non-empty
		 * data, and the area is hidden only when that list is empty. The unread badge never shows
		 * in draft mode.
		 */
		protected void onUpdateViewWR(E item, WorkReportViewHolder h, View convertView) {
			h.mTextViewName.setText(item.uname);
			WQApplication.setThumbBitmap(h.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
			h.mTextViewTime.setText(item.time_create);

			if (!TextUtils.isEmpty(item.dept_name)) {
				h.mTextViewDept.setText(item.dept_name);
			} else {
				h.mTextViewDept.setText("");
			}
			h.mTvNotRead.setVisibility(!isDraft() && item.is_unread ? View.VISIBLE : View.GONE);
			if(isDraft()){
				String saveTime = DateFormatUtils.format(item.getSaveTime(), DateFormatUtils.getBarsYMdHms());
				setStatusLabel(h, R.string.draft, "#57A5E3", R.drawable.status_bg_draft);
				h.mTextViewTime.setText(saveTime);
			}else if(item.is_make_up){
				setStatusLabel(h, R.string.is_make_up, "#DD6A00", R.drawable.status_bg_make_up);
			}else{
				setStatusLabel(h, R.string.normal, "#008666", R.drawable.status_bg_normal);
			}
			if(isDraft()){
				LinearLayout ll = h.mLayoutCustom;
				ll.setVisibility(View.VISIBLE);
				ll.removeAllViews();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				ListItem.WorkReportCustom data = new ListItem.WorkReportCustom();
				data.data = WorkReportUtils.formatDate(item);
				ll.addView(getCustomView(ll, null, data), lp);
				String cur = item.getCurSummary();
				if(!TextUtils.isEmpty(cur)){
					data = new ListItem.WorkReportCustom();
					data.data = cur;
					ll.addView(getCustomView(ll, null, data), lp);
				}
			}else{
				LinearLayout ll = h.mLayoutCustom;
				ll.setVisibility(item.diy_show_list.size() > 0 ? View.VISIBLE : View.GONE);
				ll.removeAllViews();
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT);
				for(ListItem.WorkReportCustom data : item.diy_show_list){
					if (!TextUtils.isEmpty(data.data)) {
						ll.addView(getCustomView(ll, null, data), lp);
					}
				}
			}
		}

		/**
		 * Subclass hook for placeholder rows; by default it shows date_text in the time view.
		 */
		protected void onUpdateViewNoFinish(E item, TextView tvTime, View convertView) {
			tvTime.setText(item.date_text);
		}

		/**
		 * Inflates a row when none is given. Empty data shows the no_fill string, and
		 * WUtils.setTextEmptyGone hides the title area when the title is empty.
		 */
		public View getCustomView(View parent, View convertView, ListItem.WorkReportCustom item) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(),R.layout.workreport_list_custom);
			}
			SimpleViewHolder h = SimpleViewHolder.get(convertView);
			String text = TextUtils.isEmpty(item.data) ? WUtils.getString(R.string.no_fill)
					: item.data;
			View viewTitle = h.findView(R.id.layoutTitle);
			TextView tvTitle = h.findView(R.id.tvTitle);
			WUtils.setTextEmptyGone(tvTitle, item.title, viewTitle);
			h.setText(R.id.tvText, text);
			return convertView;
		}

	}

	/**
	 * Header adapter that inflates one view in its constructor and returns that same view for
	 * every position, ignoring convertView. Its unfinished area routes clicks to the activity's
	 * onClick.
	 */
	private class CountAdapter extends HideableAdapter{
		View mConvertView;

		public CountAdapter(Context context) {
			mConvertView = SystemUtils.inflate(context, R.layout.workreport_adapter_statistic);
			View view = mConvertView.findViewById(R.id.viewUnFinish);
			view.setOnClickListener(WorkReportActivity.this);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}

		/**
		 * The counts arrive as strings and are set as-is.
		 */
		public void setValue(WorkReport data) {
			TextView tvName = (TextView)mConvertView.findViewById(R.id.tvCollectName);
			tvName.setText(data.summary_title);
			TextView tvTime = (TextView)mConvertView.findViewById(R.id.tvTime);
			tvTime.setText(data.date_title);
			TextView tvFinish = (TextView)mConvertView.findViewById(R.id.tvFinished);
			tvFinish.setText(data.is_submit_num);
			TextView tvUnFinish = (TextView)mConvertView.findViewById(R.id.tvUnFinished);
			tvUnFinish.setText(data.no_submit_num);
		}

	}

	
	/**
	 * Summary parsed by WorkReportRunner from summary_info. Its time_start and time_end are
	 * forwarded to the unsubmitted screen.
	 */
	static class WorkReport implements Serializable{

		private static final long serialVersionUID = 1L;
		public String time_start;
		public String time_end;
		public String date_title;
		public String summary_title;
		public String is_submit_num;
		public String no_submit_num;
	}
	  /**
	   * Views are bound by FinalActivity.initInjectedView using each idString.
	   */
	  public static class WorkReportViewHolder {
		/** 头像 */
		@ViewInject(idString = "ivAvatar")
		public ImageView mImageViewAvatar;
		/** 新消息标识 */
		@ViewInject(idString = "ivHasNew")
		public ImageView mImageViewHasNew;

		/** 日志人的姓名 */
		@ViewInject(idString = "tvName")
		public TextView mTextViewName;

		/** 日志的类型 */
		@ViewInject(idString = "tvStatus")
		public TextView mTextViewStatus;

		/** 部门 */
		@ViewInject(idString = "tvDept")
		public TextView mTextViewDept;

		/** 自定义控件 */
		@ViewInject(idString = "llCustom")
		public LinearLayout mLayoutCustom;

		/** 时间 */
		@ViewInject(idString = "tvTime")
		public TextView mTextViewTime;
		
		/** 未读状态 */
		@ViewInject(idString = "workreport_adapter_detail_tv_not_read")
		public TextView mTvNotRead;
	}

	@Override
	protected void onInitLaunchFillActivityBundle(Bundle bundle) {
		super.onInitLaunchFillActivityBundle(bundle);
		// Extra flags passed to the fill activity on top of the base bundle.
		bundle.putBoolean("default_0", true);
		bundle.putBoolean("check_use", true);
	}

	@Override
	public boolean onHandleAddDraft(SetBaseAdapter adapter, Object item) {
		if(item instanceof ListItem){
			return !TextUtils.equals(((ListItem)item).templet_id, WUtils.getTemplateId(this));
		}
		return false;
	}
	
	@Override
	public void startActivityForResult(Intent intent, int requestCode) {
		super.startActivityForResult(intent, requestCode);
	}

	/**
	 * Accepts two response shapes. If "list" is an array, it is parsed directly. If it is an
	 * object, its inner "list" is parsed and its summary_info becomes a WorkReport; a failed
	 * summary parse is only logged, so the list is still returned.
	 */
	private static class WorkReportRunner extends SimpleGetListRunner{

		public WorkReportRunner(String key, Class<?> clazz) {
			super(key, clazz);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			super.onEventRun(event);
		}

		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jsonObject)
				throws Exception {
			if (jsonObject.get("list") instanceof JSONArray) {
				ArrayList<?> list = JsonParseUtils.parseArrays(jsonObject, "list", mItemClass);
				event.addReturnParam(list);
			}else if(jsonObject.get("list") instanceof JSONObject){
				JSONObject jsonListObj = jsonObject.getJSONObject("list");
				ArrayList<?> list = JsonParseUtils.parseArrays(jsonListObj, "list", mItemClass);
				event.addReturnParam(list);
				try {
					WorkReport data = JsonParseUtils.buildObject(WorkReport.class, 
							jsonListObj.getJSONObject("summary_info"));
					event.addReturnParam(data);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// After either shape, the same return parameters are added: extended items, a
			// HttpPageParam when "hasmore" exists, the raw JSON and provider results. The method
			// always returns true.
			handleExtendItems(event, jsonObject);
			if (jsonObject.has("hasmore")) {
				event.addReturnParam(new HttpPageParam(jsonObject));
			}
			event.addReturnParam(jsonObject);
			handleEventReturnParamProvider(jsonObject, event);
			return true;
		}

	}
}
