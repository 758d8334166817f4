/*
 * Shows one work report in detail as a sectioned list. The list holds a summary-data grid, date,
 * current plan, summary, photos, next plan, time info and comments. A runner registered under the
 * data URL plus "_detail" fetches the report, and each pull-down refresh pushes that event code
 * with the id and query map. When a refresh succeeds, onRefreshEventEnd fills the grid, stores the
 * report in mlistItem and passes the next report id and the item to the view-pager screen. The
 * time-info row, the title button and getTimeStart/getTimeEnd read mlistItem, and onUpdateBaseItem
 * stores the day fields that the next-plan label displayer reads.
 */
package com.garbenor.waiqing.ui.workreport;

import android.os.Bundle;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDProtocol;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.Comment;
import com.garbenor.waiqing.ui.a.comment.CommentEditSendHandler;
import com.garbenor.waiqing.ui.a.comment.CommentHandler;
import com.garbenor.waiqing.ui.a.comment.SimpleCommentEditActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.CommentFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.WrapAdapterFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.workreport.daily.Daily;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class WorkReportDetailActivity extends DetailActivity implements View.OnClickListener{
	private SimpleViewAdapter mTitleAdapter;
	private DataGroupAdapter mDataGroupAdapter;
	
	/**
	 * Holds the summary entries shown in a 3-column grid; setDataValue replaces all of its
	 * contents on each successful refresh.
	 */
	private WorkReportFillActivity.DataAdapter mDataAdapter;
	
	private String mUname;

	private String mId;
	
	/**
	 * Null until the first successful refresh; the time-info view and the time range helpers
	 * dereference it.
	 */
	private ListItem mlistItem;
	
	/**
	 * Event code built from the data URL plus "_detail"; the same code registers the runner and is
	 * pushed on refresh, so the two must match.
	 */
	private String mDetailCode;
	
	private String mTempletId;// 模板id
	
	private String queryUid;// 查询的用户id	
	private String time_end;// 结束时间
	private String time_start;// 开始时间
	private String mUid;//用户id

	/**
	 * Both values are in seconds and are multiplied by 1000 before use; 0 means not yet set, so
	 * the next-plan label keeps its default text.
	 */
	private long mTodayDate;
	private long mTomorrowDate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		//获取需要的变量参数
		mId = getDetailId();
		// These extras go unchanged into the detail query built in onPullDownToRefresh.
		queryUid = getIntent().getStringExtra("queryUid");
		time_end = getIntent().getStringExtra("time_end");
		time_start = getIntent().getStringExtra("time_start");
		getUname();
		
		super.onCreate(savedInstanceState);
		
		initDefaultTabButton();
		//添加标题右侧的 全部日志按钮
		setTitleRight();
		//新增汇报后刷新详情
		String funId = WUtils.getFunId(this);
		// Listens for the function's add URL event so that adding a report triggers a
		// pull-to-refresh of this detail.
		registerActivityEventHandlerEx(FunctionManager.getFunctionConfiguration(funId).getUrlProvider().getAdd(),
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
		
		String url = WorkReportUtils.getDataUrl(funId);
		mDetailCode = url +"_detail";
		// The runner parses the "data" subtree into the function's draft class and is keyed by
		// mDetailCode.
		new WorkReportDetailRunner(url,FunctionManager.getFunctionConfiguration(funId).getDraftClass())
				.setSubJsonKey("data")
				.setIdHttpKey("id")
				.register(mDetailCode);
		
		
		// Sent as "templet_id" with every refresh request.
		mTempletId = getIntent().getStringExtra("templet_id");
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		// Title is the user name and the function's short name joined by a space, e.g. mUname
		// "Alice" with short name "Daily" gives "Alice Daily".
		ba.mTitleText = buildTitle();
	}

	@Override
	public void onPullDownToRefresh() {
		super.onPullDownToRefresh();
		Object[] params;
		HttpMapValueBuilder hmapb =
				new HttpMapValueBuilder()
				.put("only_cur_plan", "0")
				.put("templet_id", mTempletId)
				.put("uid", queryUid)
				.put("time_start", time_start)
				.put("time_end", time_end);
		// Index 0 must hold the id string, because the runner reads index 0 as the id and looks up
		// the query map by its HashMap type. An empty id is still a String, so an empty "id"
		// parameter is sent.
		params = new Object[]{mId,hmapb.build()};
		pushEventRefresh(mDetailCode,params);
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	
	/**
	 * Each call adds one more title row as its own fields item.
	 */
	public void setPartTitle(String title){
		SimpleViewAdapter titleAdapter = new SimpleViewAdapter(R.layout.workreport_adapter_title){
			@Override
			protected void onViewCreated(View v) {
				super.onViewCreated(v);
				((TextView) v.findViewById(R.id.tvTitle)).setText(title);
			}
		};
		WrapAdapterFieldsItem summaryFieldsItem = new WrapAdapterFieldsItem("workReportTitle", titleAdapter);
		summaryFieldsItem.addToBuild(this);
	}
	
	@Override
	protected void onAddFieldsItem() {
		super.onAddFieldsItem();
		
		final String funId = WUtils.getFunId(this);
		
		mTitleAdapter = new SimpleViewAdapter(R.layout.workreport_adapter_title){
			@Override
			protected void onViewCreated(View v) {
				super.onViewCreated(v);
				((TextView) v.findViewById(R.id.tvTitle)).setText(R.string.work_report_summary);
			}
		};
		// The title and grid sections go straight into mSectionAdapter, and showData/hideData
		// toggle their visibility together.
		mSectionAdapter.addSection(mTitleAdapter);
		// Three columns, 15dp between rows and no top padding.
		GridAdapterWrapper daw = new GridAdapterWrapper(
				mDataAdapter = new WorkReportFillActivity.DataAdapter(this),3);
		daw.setVerticalSpace(WUtils.dipToPixel(15)).setTopPadding(0);
		mSectionAdapter.addSection(mDataGroupAdapter = new DataGroupAdapter(this,daw));
		
		setPartTitle("工作汇报");
		
		SimpleFieldsItem dateFieldsItem = new SimpleFieldsItem(WorkReportUtils.getDateKey(funId),R.string.date);
		dateFieldsItem.addToBuild(this);
		
		MultiLineEditFieldsItem curPlanFieldsItem = new MultiLineEditFieldsItem("cur_plan",WorkReportUtils.getCurPlanName(funId));
		curPlanFieldsItem.setSimpleValuesDataContextCreator().addToBuild(this);
		
		topWaitFieldsItem();
		
		SimpleFieldsItem summaryFieldsItem = new SimpleFieldsItem(WorkReportUtils.getSummaryKey(funId), WorkReportUtils.getSummaryName(funId));
		summaryFieldsItem.setSimpleValuesDataContextCreator().addToBuild(this);
		
		PhotoFieldsItem photoFieldsItem = new PhotoFieldsItem("pic");
		photoFieldsItem.setSimplePhotoValuesDataContextCreator().addToBuild(this);
		
		//下步工作
		MultiLineEditFieldsItem nextPlanFieldsItem = new MultiLineEditFieldsItem(
				WorkReportUtils.getNextPlanKey(funId),WorkReportUtils.getNextPlanName(funId));
		// Returns true to take over the label only when the tomorrow date is known and is not the
		// day after today; returning false leaves the default label. For example, a Friday report
		// planning for Monday gets a gray "[y-M-d(E) plan]" suffix after the name.
		nextPlanFieldsItem.setSimpleValuesDataContextCreator().setInfoItemDisplayer(new InfoItemAdapter.InfoItemDisplayer() {
			@Override
			public boolean displayInfo(TextView v, CharSequence value,InfoItemAdapter.InfoItem infoItem) {
				if(mTomorrowDate != 0 && !DateUtils.isDateDayEqual(
						mTomorrowDate * 1000,DateUtils.getTimeNextDay(mTodayDate * 1000))){
					String sfHead = WorkReportUtils.getNextPlanName(funId);
					SpannableStringBuilder string = new SpannableStringBuilder(sfHead);
					
					string.append(" ");
					
					StringBuilder buffer = new StringBuilder();
					buffer.append("[");
					buffer.append(DateFormatUtils.format(
							mTomorrowDate, DateFormatUtils.getDateFormat("y-M-d(E)")));
					buffer.append(" "+getString(R.string.plan));
					buffer.append("]");
					// Records the length before appending so the span covers exactly the bracketed
					// text. With a 9-character name plus the space, length is 10 and the span runs
					// from 10 to 10 plus the bracket length.
					int length = string.length();
					string.append(buffer);
		            ForegroundColorSpan c = new ForegroundColorSpan(
		            		WUtils.getColor(R.color.gray));
		            string.setSpan(c, length, length+buffer.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
					v.setText(string);
					return true;
				}
				return false;
			}
		}) ;
		nextPlanFieldsItem.addToBuild(this);

		// Reads mlistItem when the view is created, so it expects a successful refresh to have
		// stored the item first. The last-update line is hidden when it equals the first-update
		// time.
		SimpleViewAdapter timeInfoAdapter = new SimpleViewAdapter(R.layout.workreport_adapter_timeinfo){
			@Override
			protected void onViewCreated(View v) {
				super.onViewCreated(v);
				((TextView) v.findViewById(R.id.tvTitle)).setText(R.string.workreport_time_info);
				((TextView) v.findViewById(R.id.tvFirstUpdate)).setText(
						WUtils.getString(R.string.firstUpdate_info, mlistItem.firstupdate));
				TextView tvLastUpdate = (TextView) v.findViewById(R.id.tvLastUpdate);
				if(TextUtils.equals(mlistItem.firstupdate, mlistItem.lastupdate)){
					tvLastUpdate.setVisibility(View.GONE);
				}else{
					tvLastUpdate.setVisibility(View.VISIBLE);
					tvLastUpdate.setText(
							WUtils.getString(R.string.lastUpdate_info, mlistItem.lastupdate));
				}
			}
		};
		WrapAdapterFieldsItem timeInfoFieldsItem = new WrapAdapterFieldsItem("timeInfo", timeInfoAdapter);
		timeInfoFieldsItem.addToBuildBottom(this);
		
		// One provider adds "type" from the function id to the comment add, delete and list
		// requests alike.
		final SimpleHttpParamActivityPlugin httpParamProvider = new SimpleHttpParamActivityPlugin("type", WorkReportUtils.funIdToHttpType(funId));
		// Add requests send the report id as "reports_id"; delete requests send "data_id" and
		// "comm_id".
		CommentHandler ch = new CommentHandler(this,"/workreport/reviews/addcomm", "/workreport/reviews/del")
		.setAddDataIdKey("reports_id")
		.setDelDataIdKey("data_id")
		.setDelCommentIdKey("comm_id")
		.setAddParamProvider(httpParamProvider)
		.setDelParamProvider(httpParamProvider);
		SimpleCommentEditActivityPlugin commentActivityPlugin = new WorkReportCommentEditActivityPlugin(ch);
		registerPlugin(commentActivityPlugin);
		// Comments are listed for mId, which is sent as "reports_id".
		CommentFieldsItem commentFieldsItem = new CommentFieldsItem("comm_num",mId,"/workreport/reviews/list",ch,commentActivityPlugin);
		commentFieldsItem.setIdKey("reports_id")
		.setNeedTitleRightItem(false)
		.setListParamProvider(httpParamProvider)
		.setInfoItemViewProvider2()
		.addToBuildBottom(this);
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// The runner adds a Long, the item, a List and the raw JSONObject, and each is found here
		// by its type. The cast to ListItem requires the function's draft class to be a ListItem.
		if(event.isSuccess()){
			List<SummaData> listSummaData = event.findReturnParam(List.class);
			setDataValue(listSummaData);
			
			mlistItem = event.findReturnParam(ListItem.class);
			mUid = mlistItem.uid;
			
			Long nextId = event.findReturnParam(Long.class);
			// Auto-unboxed; 0 means the response had no preview_info or no next_id, so no next
			// event is sent.
			if(nextId != 0){
				AndroidEventManager.getInstance().runEvent(
						WorkReportDetailViewPagerActivity.KEYEVENTNEXTID, new Object[]{nextId});
			}
			
			AndroidEventManager.getInstance().runEvent(
					WorkReportDetailViewPagerActivity.ADDNEWITEM, new Object[]{mlistItem});
		}
	}
	
	@Override
	protected void onUpdateBaseItem(BaseItem bi) {
		super.onUpdateBaseItem(bi);
		
		// The status prefix is red for make-up reports and green for normal ones, followed by the
		// report time description.
		ListItem item = (ListItem) bi;
		InfoItemAdapter.InfoItem infoItem = findInfoItem(WorkReportUtils.getDateKey(WUtils.getFunId(this)));
		if(infoItem != null){
			if(item.is_make_up){
				SpannableStringBuilder string = WUtils.buildStatusShowString(WUtils.getString(R.string.is_make_up), R.color.red);
				string.append(item.getWorkreportTimeDesc());
				infoItem.info(string);
			}else{
				SpannableStringBuilder string = WUtils.buildStatusShowString(WUtils.getString(R.string.normal), R.color.green);
				string.append(item.getWorkreportTimeDesc());
				infoItem.info(string);
			}
			notifyInfoItemChanged(infoItem.getId());
		}
		
		// Only Daily items carry today and tomorrow dates. Storing them and then notifying the
		// next-plan row makes its displayer run again with the new values.
		if(bi instanceof Daily){
			Daily dailyItem = (Daily) bi;
			
			InfoItemAdapter.InfoItem nextItem = findInfoItem(WorkReportUtils.getNextPlanKey(WUtils.getFunId(this)));
			if(nextItem != null){
				mTodayDate = dailyItem.today_date;
				mTomorrowDate = dailyItem.tomorrow_date;
				notifyInfoItemChanged(nextItem.getId());
			}
		}
	}
	
	/**
	 * Opens all reports of mUid. mUid stays null until a refresh completes, while mUname comes
	 * from the intent.
	 */
	private void setTitleRight(){
		TextView tv = (TextView)addTextButtonInTitleRight(R.string.all_workreport);
	    tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("uid", mUid);
				bundle.putString("uname", mUname);
				bundle.putBoolean("hastitle", true);
				SystemUtils.launchActivity(WorkReportDetailActivity.this, WorkReportUserAllTabActivity.class, bundle);
			}
		}); 
	}
	
	/**
	 * Tries the "id" extra first, then the serialized "data" item's report_id, falling back to its
	 * getId when report_id is empty. It returns "" when neither is present.
	 */
	private String getDetailId(){
		String detailId = getIntent().getStringExtra("id");
		if(!TextUtils.isEmpty(detailId)){
			return detailId;
		}
		
		ListItem item = (ListItem) getIntent().getSerializableExtra("data");
		if(item != null){
			return TextUtils.isEmpty(item.report_id) ? item.getId() : item.report_id;
		}
		return "";
	}
	
	private static class WorkReportDetailRunner extends SimpleGetDetailRunner{
		
		public WorkReportDetailRunner(String url, Class<?> itemClass) {
			super(url, itemClass);
		}

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams params;
			JSONObject jsonResult;
			Object obj = event.getParamAtIndex(0);
			// A string id is added under mIdHttpKey on top of the query map; otherwise only the
			// map is sent.
			if(obj != null && obj instanceof String){
				String report_id = (String)obj;
				params = new RequestParams(event.findParam(HashMap.class));
				params.add(mIdHttpKey, report_id);
				jsonResult = doGet(event, mUrl, params);
			}else{
				params = new RequestParams(event.findParam(HashMap.class));
				jsonResult = doGet(event, mUrl, params);
			}
			JSONObject jsonObject = getItemJSONObject(jsonResult,params);
			// getJSONObject throws when "report_data" is missing, which fails the event.
			// optJSONObject accepts a missing "preview_info".
			JSONObject reportInfoObj = jsonObject.getJSONObject("report_data");
			
			JSONObject nextItemObj = jsonObject.optJSONObject("preview_info");
			// optLong yields 0 when "next_id" is absent, the same as having no preview_info.
			long nextId = nextItemObj == null ? 0 : nextItemObj.optLong("next_id");
			event.addReturnParam(nextId);
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, reportInfoObj));
			
			// Parsed into SummaData objects, which the activity reads back as the List return
			// parameter.
			event.addReturnParam(JsonParseUtils.parseArrays(jsonObject, "summa_data", SummaData.class));
			event.addReturnParam(jsonResult);
			event.setSuccess(true);
		}
	}
	
	protected void setDataValue(List<SummaData> data){
		mDataAdapter.replaceAll(data);
		// An empty list hides both the summary title and the grid.
		if(data.size() > 0){
			showData();
		}else{
			hideData();
		}
	}
	
	protected void showData(){
		mTitleAdapter.setIsShow(true);
		mDataGroupAdapter.setIsShow(true);
	}
	
	protected void hideData(){
		mTitleAdapter.setIsShow(false);
		mDataGroupAdapter.setIsShow(false);
	}
	
	private String buildTitle(){
		String funId = WUtils.getFunId(this);
		String funName = FunctionManager.getFunctionConfiguration(funId).getShortName();  //取得功能名称
		return String.format("%s %s",mUname,funName);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.llData:
			
			break;

		default:
			break;
		}
	}
	
	/**
	 * The serialized item's uname takes precedence over the "uname" extra.
	 */
	private void getUname(){
		ListItem item = (ListItem) getIntent().getSerializableExtra("data");
		if(item != null){
			mUname = item.uname;
		}else{
			mUname = getIntent().getStringExtra("uname");
		}
	}
	
	/**
	 * Converts the report time from seconds to milliseconds before calling the helpers. DateUtils
	 * results are divided by 1000 to get seconds, while the WUtils result is used as returned. Any
	 * other function id yields "".
	 */
	private String getTimeStart() {
		long time = mlistItem.getWorkreportTime();
		String funId = WUtils.getFunId(this);
		if ("35".equals(funId)) {// 每日
			return String.valueOf(WUtils.getDayZeroClockSecond(time * 1000));
		} else if ("36".equals(funId)) {// 每周
			return String.valueOf(DateUtils.getWeekFirstDay(time * 1000) / 1000);
		} else if ("37".equals(funId)) {// 每月
			return String.valueOf(DateUtils.getMonthFirstDay(time * 1000) / 1000);
		}
		return "";
	}

	private String getTimeEnd() {
		// Here the report time is converted to milliseconds once, up front.
		long time = mlistItem.getWorkreportTime() * 1000;
		String funId = WUtils.getFunId(this);
		if ("35".equals(funId)) {// 每日
			return String.valueOf(WUtils.getDayLastSecond(time));
		} else if ("36".equals(funId)) {// 每周
			return String.valueOf(DateUtils.getWeekLastDay(time) / 1000);
		} else if ("37".equals(funId)) {// 每月
			return String.valueOf(DateUtils.getMonthLastDay(time) / 1000);
		}
		return "";
	}
	
	/**
	 * Limits comment input to 300 characters and passes "0" to prepareComment when allTalkString
	 * is null.
	 */
	class WorkReportCommentEditActivityPlugin extends SimpleCommentEditActivityPlugin{

		public WorkReportCommentEditActivityPlugin(CommentEditSendHandler commentSendHandler) {
			super(commentSendHandler);
		}
		
		@Override
		public void startEditComment(IDProtocol execData,Comment commentAt) {
			//限制编辑字数最大为300
			mEdtTalk.setFilters(new InputFilter[]{new InputFilter.LengthFilter(300)});
			// The length filter is installed before delegating, so the limit already applies when
			// editing starts.
			super.startEditComment(execData, commentAt);
		}
		
		@Override
		protected void prepareComment(String idKey, String allTalkString) {
			super.prepareComment(idKey, allTalkString == null ? "0" : allTalkString);
		}
		
	}
	
}
