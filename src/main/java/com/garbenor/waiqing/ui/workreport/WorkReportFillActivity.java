/*
 * Base screen for filling in a work report against a template. It builds a form of sections: a
 * grid of summary figures, a submit title, the current plan, date fields added by subclasses,
 * photos, summary text and next plan. It fetches report figures from a data URL for the function,
 * and it submits to the function's add URL for both add and modify. onCreate must run first,
 * because it resolves the add URL, the date and the template id and name, and registers the runner
 * that pushDataEvent depends on. Each data request is kept in mGetDataEvent; when that event ends,
 * onEventRunEnd fills the grid, shows or hides the plan parts and shows any check message.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.Event;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.im.IMKernel;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.SimpleViewAdapter;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.draft.DraftHandler;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.WrapAdapterFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

@SuppressWarnings("unchecked")
public abstract class WorkReportFillActivity extends FillActivity implements View.OnClickListener{

	/**
	 * Add endpoint taken from the function configuration; it is the event code for add, for modify
	 * and for their error handling.
	 */
	private String mAddUrl;
	
	/**
	 * Holds the summary figures shown as grid cells.
	 */
	private DataAdapter mDataAdapter;
	/**
	 * Wraps the three-column grid and carries its visibility and refresh state.
	 */
	private DataGroupAdapter mDataGroupAdapter;
	
	protected String mDataCode;
	/**
	 * Most recent data request; onEventRunEnd acts only on an event equal to this one, so an
	 * earlier request that ends after a newer push is ignored.
	 */
	private Event mGetDataEvent;
	
	protected CurPlanAdapter mCurPlanAdapter;
	protected FieldsItem mNextPlanFields;
	
	//输入的日期（毫秒），未传入时取当天零点
	protected long mTodayDate;
	
	protected String mTempletId;
	protected String mTempletName;
	
	private SimpleViewAdapter mTitleAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Resize the layout for the keyboard and keep the keyboard hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				|WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		final String funId = WUtils.getFunId(this);
		final FunctionConfiguration config = FunctionManager.getFunctionConfiguration(funId);
		
		mAddUrl = config.getUrlProvider().getAdd();
		// Gives events pushed under mAddUrl a runner to execute them.
		new SimpleAddRunner(mAddUrl, null).register();
		
		mReadDraft = false;
		// The time extra is in seconds, so 86400 becomes 86400000 ms; when the extra is missing
		// getInputDate returns 0 and the fallback is today's zero clock from the corrected system
		// time, also in seconds.
		mTodayDate = getInputDate()*1000L;
		if(mTodayDate == 0){
			mTodayDate = WUtils.getDayZeroClockSecond(XApplication.getFixSystemTime())*1000L;
		}
		
		registerPlugin(new InputHttpValueActivityPlugin());
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
		
		// Intercepts the submit and asks for confirmation; only the positive button calls
		// requestSubmit with this intercepter, and any other button leaves the form unsubmitted.
		registerPlugin(new SubmitPreIntercepter() {
			@Override
			public boolean onPreInterceptSubmit() {
				final SubmitPreIntercepter sp = this;
				showYesNoDialog(R.string.workreport_continue_submit,
						R.string.workreport_not_submit, R.string.daily_dialog_submit, 
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									requestSubmit(sp);
								}
							}
				});
				return true;
			}
		});
		
		// Event code and URL both come from funId; pushDataEvent pushes under mDataCode, which
		// this registration maps to the runner below.
		mDataCode = WorkReportUtils.getDataUrlCode(funId);
		String dataUrl = WorkReportUtils.getDataUrl(funId);
		mEventManager.registerEventRunner(mDataCode, new GetWorkReportDataRunner(dataUrl));
		
		mIsEditTextClickOutSideHideWhenClick = true;
	
		mTempletId = WUtils.getTemplateId(this); 
		// A name from a draft takes precedence over the name passed in the intent.
		mTempletName = getTempletName();
	}
	
	@Override
	protected void onInitValue() {
		super.onInitValue();
		// The default title stays when no template name is known.
		if(!TextUtils.isEmpty(mTempletName)){
			mTextViewTitle.setText(FunUtils.getFillTitleAddModify2(mTempletName, isModify()));
		}
	}

	@Override
	public DraftHandler onCreateDraftHandler() {
		// Drafts are keyed by both the function id and the template id.
		return new WorkReportDraftTempletHandler(WUtils.getFunId(this), mTempletId);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}

	@Override
	public void onAddFieldsItem() {
		// Sections appear on screen in the order they are added here.
		this.addWifiTipAdapter(mSectionAdapter);
		
		// This title is shown and hidden together with the grid by showData and hideData.
		mTitleAdapter = new SimpleViewAdapter(R.layout.workreport_adapter_title){
			
			@Override
			protected void onViewCreated(View view) {
				super.onViewCreated(view);
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText(R.string.work_report_summary);
			}
		};
		mSectionAdapter.addSection(mTitleAdapter);
		DataAdapter adapter = mDataAdapter = new DataAdapter(this);
		GridAdapterWrapper wrapper = new GridAdapterWrapper(adapter, 3);
		wrapper.setVerticalSpace(WUtils.dipToPixel(15)).setTopPadding(0);
		mDataGroupAdapter = new DataGroupAdapter(this, wrapper);
		mSectionAdapter.addSection(mDataGroupAdapter);
		
		//提交信息
		setPartTitle(WUtils.getString(R.string.work_report_submit));
		
		String funId = WUtils.getFunId(this);
		
		mCurPlanAdapter = new CurPlanAdapter(this,WorkReportUtils.getCurPlanName(funId));
		// Starts hidden; setUpDetailAdapter reveals it when the report data carries next data.
		mCurPlanAdapter.setIsShow(false);
		
		// The abstract date fields are added between creating the plan adapter and building it, so
		// subclass date fields appear above cur_plan.
		onAddDateFieldsItem();
		
		getCustomFieldsHandler().addRelationIds(WorkReportUtils.getDateKey(funId), "cur_plan");
		
		new WrapAdapterFieldsItem("cur_plan", mCurPlanAdapter).addToBuild(this);
		
		new PhotoFieldsItem("pic")
			.setSimplePhotoValuesDataContextCreator()
			.setUIParam(new UIParam().setAddPhotoText(true)
					.setPaddingBottom(0))
			.addToBuild(this);
		
		// The summary text is limited to 3000 characters.
		new MultiLineEditFieldsItem(WorkReportUtils.getSummaryKey(funId), WorkReportUtils.getSummaryName(funId))
			.editInputFilter(WUtils.buildLengthInputFilter(3000))
			.setSimpleValuesDataContextCreator()
			.addToBuild(this);
		
		// The next plan may be left empty and starts hidden; it is shown only when the report data
		// has is_next_data set.
		mNextPlanFields = new MultiLineEditFieldsItem(WorkReportUtils.getNextPlanKey(funId), WorkReportUtils.getNextPlanName(funId))
				.setSimpleValuesDataContextCreator()
				.setInfoItemDisplayer(onCreateNextPlanInfoItemDisplayer())
				.setCanEmpty(true).addToBuild(this);
		mNextPlanFields.setIsShow(false);
	}
	
	@Override
	public void onClick(View v) {
		Object obj = v.getTag();
		if(obj != null && obj instanceof SummaData){
			SummaData data = (SummaData) obj;
			String key = data.val;
			if(TextUtils.equals(key, "total_order")
				|| TextUtils.equals(key, "total_amount")
				|| TextUtils.equals(key, "visit_client")
				|| TextUtils.equals(key, "add_client") 
				|| TextUtils.equals(key, "actual_shop")
				|| TextUtils.equals(key, "outside_plan_shop")){
			}
		}
	}

	private String getTempletName() {
		// A serialized draft in the intent supplies the template name; otherwise the plain
		// template_name extra is used.
		ListItem draft = (ListItem) getIntent().getSerializableExtra("draft");
		if(draft == null){
			return getIntent().getStringExtra("template_name");
		}else{
			return draft.templet_name;
		}
	}

	/**
	 * Appends a title section at the current end of mSectionAdapter, so where it appears depends
	 * on when it is called.
	 */
	public void setPartTitle(String title) {
		SimpleViewAdapter adapter = new SimpleViewAdapter(R.layout.workreport_adapter_title) {
			
			@Override
			protected void onViewCreated(View view) {
				super.onViewCreated(view);
				TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
				tvTitle.setText(title);
			}
		};
		mSectionAdapter.addSection(adapter);
	}
	
	public abstract void onAddDateFieldsItem();
	
	/**
	 * Returns null unless a subclass supplies a displayer for the next plan field.
	 */
	public InfoItemAdapter.InfoItemDisplayer onCreateNextPlanInfoItemDisplayer(){
		return null;
	}
	
	static class GetWorkReportDataRunner extends GetReportDataRunner{

		public GetWorkReportDataRunner(String url){
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			Object obj = event.getParamAtIndex(0);
			JSONObject jobj = null;
			RequestParams httpParams = null;
			// A String first parameter is added under mIdHttpKey; in both branches the HashMap
			// parameter of the event forms the base request parameters.
			if(obj != null && obj instanceof String){
				String time = (String) obj;
				httpParams = new RequestParams(event.findParam(HashMap.class));
				httpParams.add(mIdHttpKey, time);
				jobj = doGet(event, mUrl, httpParams);
			}else{
				httpParams = new RequestParams(event.findParam(HashMap.class));
				jobj = doGet(event, mUrl, httpParams);
			}
			
			// getJSONObject throws when "data" is missing, so the event never reaches setSuccess;
			// on success the return params are the parsed item, then the extended items, then the
			// raw JSON.
			JSONObject jo = getItemJSONObject(jobj, httpParams).getJSONObject("data");
			event.addReturnParam(JsonParseUtils.buildObject(mItemClass, jo));
			handleExtendItems(event, jobj);
			event.addReturnParam(jobj);
			event.setSuccess(true);
		}
	}
	
	public String getAddUrl(){
		return mAddUrl;
	}

	@Override
	protected void pushAddEvent() {
		// Add and modify share mAddUrl; only the success toast differs.
		pushEventSuccessFinish(mAddUrl, R.string.toast_add_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		pushEventSuccessFinish(mAddUrl, R.string.toast_modify_success, buildHttpValuesByFillProvider());
	}

	@Override
	protected void onHandleXHttpException(Event event, XHttpException e) {
		// Errors from add or modify appear as a plain dialog, and an empty message shows nothing;
		// other events use the default handling.
		if(event.isEventCode(mAddUrl)){
			if(!TextUtils.isEmpty(e.getMessage())){
				showYesNoDialog(getString(R.string.ok), null, e.getMessage(), 0, null, null);
			}
		}else{
			super.onHandleXHttpException(event, e);
		}
	}
	

	public String getNextPlanHttpKey() {
		return WorkReportUtils.getNextPlanKey(WUtils.getFunId(this));
	}
	
	public String getDateHttpKey() {
		return WorkReportUtils.getDateKey(WUtils.getFunId(this));
	}
	
	public boolean hasInputDate(){
		// getInputDate returns 0 when the time extra is absent, so this is false then.
		return getInputDate() > 0;
	}
	
	public long getInputDate(){
		return getIntent().getLongExtra("time",0);
	}

	/**
	 * Read-only row that shows the current plan text under a bold title; its visibility follows
	 * the text it holds.
	 */
	public class CurPlanAdapter extends HideableAdapter{
		
		private TextView mTextView;
		private String mText;
		private CharSequence mTitle;
		
		public CurPlanAdapter(Context ctx,CharSequence title){
			mTitle = title;
		}
		
		public void setText(String text){
			// With setUpDetailAdapter calling setIsShow(true) before setText, an empty cur_plan
			// still ends with the row hidden.
			setIsShow(!TextUtils.isEmpty(text));
			mText = text;
			// mTextView is the last bound row, so new text shows at once without waiting for a
			// rebind.
			if(mTextView != null){
				mTextView.setText(text);
			}
		}
		
		public String getText(){
			return mText;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			if(convertView == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_edit_and_photo);
				// Done only on a fresh inflate; a recycled view already has these parts hidden.
				view.findViewById(R.id.llvPhoto).setVisibility(View.GONE);
				view.findViewById(R.id.viewLine).setVisibility(View.GONE);
				WUtils.setTextViewBold((TextView) view.findViewById(R.id.tvName));
			}else{
				view = convertView;
			}
			((TextView)view.findViewById(R.id.tvName)).setText(mTitle);
			TextView tv = (TextView) view.findViewById(R.id.tv);
			tv.setText(mText);
			mTextView = tv;
			return view;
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
	
	protected void setDataValue(List<SummaData> list){
		mDataAdapter.replaceAll(list);
		// An empty list hides both the section title and the grid.
		if(list.size() > 0){
			showData();
		}else{
			hideData();
		}
	}
	
	public static class DataAdapter extends SetBaseAdapter<SummaData>{

		View.OnClickListener mListener;
		
		public DataAdapter(View.OnClickListener listener){
			mListener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.workreport_adapter_data_det);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(view);
			LinearLayout llData = (LinearLayout) holder.findView(R.id.llData);
			llData.setOnClickListener(mListener);
			// The tag is cleared before binding and set again at the end, so clicks on a recycled
			// cell carry the current item.
			llData.setTag(null);
			TextView tvNum = (TextView) holder.findView(R.id.tvNum);
			TextView tvName = (TextView) holder.findView(R.id.tvName);
			final SummaData sd = (SummaData) getItem(position);
			String num = sd.num;
			if(TextUtils.isEmpty(num)){
				// A missing count is shown as 0.
				num = "0";
			}
			tvNum.setText(num);
			tvName.setText(sd.name);
			llData.setTag(sd);
			return view;
		}
	}
	
	protected HashMap<String,String> buildDataValues(){
		// Values come from the registered plugins, with the template id and name added on top.
		HashMap<String, String> paramMap = WUtils.buildHttpValuesByPlugin(this);
		
		paramMap.put("templet_id", mTempletId);
		paramMap.put("templet_name", mTempletName);
		
		return paramMap;
	}

	protected void pushDataEvent() {
		pushDataEvent(buildDataValues());
	}
	
	protected void pushDataEvent(HashMap<String, String> paramMap){
		// Kept so onEventRunEnd can recognise this request; the grid shows as refreshing until
		// then.
		mGetDataEvent = pushEventNoProgress(mDataCode,paramMap);
		mDataGroupAdapter.setIsRefresh(true);
	}
	
	protected void setUpDetailAdapter(ReportData rd) {
		if(rd.is_next_data){
			mCurPlanAdapter.setIsShow(true);
			mNextPlanFields.setIsShow(true);
			mCurPlanAdapter.setText(rd.cur_plan);
		}else{
			mCurPlanAdapter.setIsShow(false);
			mNextPlanFields.setIsShow(false);
		}
	}
	
	protected void showDialogWithReportData(ReportData rd) {
		// No dialog appears when check_data is absent, when the check passed, or when there is no
		// message.
		if(rd.check_data != null && !rd.check_data.is_check_data){
			if(!TextUtils.isEmpty(rd.check_data.msg)){
				showYesNoDialog(getString(R.string.ok), null, rd.check_data.msg, 0, null, null);
			}
		}
	}

	@Override
	protected boolean onCheckDraftEnable() {
		// Opening from a draft forces drafts on, whatever the default check says.
		if(getIntent().hasExtra("draft")){
			return true;
		}else
			return super.onCheckDraftEnable();
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> mapValues) {
		super.onBuildHttpValues(mapValues);
		// Runs after the superclass so that the template keys overwrite any same-named values.
		buildCommonHttpValues(mapValues);
	}

	protected void buildCommonHttpValues(HashMap<String, String> paramMap) {
		paramMap.put("templet_id", mTempletId);
		paramMap.put("templet_name", mTempletName);
	}

	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> paramMap) {
		super.onBuildOfflineHttpValues(paramMap);
		paramMap.put("templet_id", mTempletId);
		paramMap.put("templet_name", mTempletName);
		
		// Adds the local user's name and avatar from the vCard; a department is added only when
		// the vCard object is a BaseUser.
		PicUrlObject pUrl = VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
		if(pUrl != null){
			paramMap.put("uname", pUrl.getName());
			paramMap.put("avatar",pUrl.getPicUrl());
			if(pUrl instanceof BaseUser){
				paramMap.put("dept_name", ((BaseUser)pUrl).dept_name);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.equals(mGetDataEvent)){
			// Refreshing is cleared whether or not the request succeeded; the fields are updated
			// only on success.
			mDataGroupAdapter.setIsRefresh(false);
			if(event.isSuccess()){
				ReportData rd = event.findReturnParam(ReportData.class);
				setDataValue(rd.datas);
				setUpDetailAdapter(rd);
				showDialogWithReportData(rd);
			}
		}
	}
	
	public class DateChangeHandler implements FillActivity.SetDataContextIdPlugin{

		@Override
		public void onHandleFindResult(String id, DataContext dataContext) {
			// The id and data context are not used; the request rebuilds its values from the
			// plugins, so it picks up the newly chosen date.
			pushDataEvent();
		}
		
	}

}
