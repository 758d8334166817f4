/*
 * Provides the add-or-modify form for a client visit record. onCreate registers an add runner and
 * a local modify runner, then requests permissions. The reply to that request decides, and caches,
 * whether the save-draft button shows. onAddFieldsItem lays out the fields. It also registers a
 * submit plugin: after a successful save with a next visit time, that plugin schedules a reminder
 * alarm. Draft values drop all location keys, and offline adds copy the current position into the
 * visit_* keys. StarFieldsItem is a tap-to-toggle row whose one handler supplies its view, launch
 * action, empty check and separators.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.AlarmItem;
import com.garbenor.waiqing.AlarmItemManger;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.EmptyHideInfoItemUpdater;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.MultiLineEditFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.a.fieldsitem.time.ChooseTimeInfoItemLaunchProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.time.TimeValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.ui.a.plan.PlanDataContext;
import com.garbenor.waiqing.ui.a.plan.PlanUtils;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class ClientVisitFillActivity extends FillActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set after super.onCreate, so anything the base class reads during its own creation still
		// sees the previous value.
		mReadDraft = false;
		registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
		mEventManager.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitAdd,
				new SimpleAddRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitAdd,
						ClientVisit.class));
		// Modify uses ModifyRunner, which parses the reply back onto the record being edited
		// instead of making a new one.
		mEventManager
				.registerEventRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitModify,
						new ModifyRunner(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitModify));
		
		// The listener is registered before the push so onEventRunEnd receives the reply.
		addAndManageEventListener(WQEventCode.HTTP_GetAuth);
		pushEventNoProgress(WQEventCode.HTTP_GetAuth,WUtils.getFunId(this));
		
		// Until the permission reply arrives, the value cached from the last reply decides. With
		// nothing stored, the default "1" shows the button.
		if ("1".equals(WQSharedPreferenceDefine
				.getStringValue(Client_Draft_Key, "1"))) {
			getTabButtonAdapter().showItem(R.string.draft_save);
		} else {
			getTabButtonAdapter().hideItem(R.string.draft_save);
		}
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);

		if (isModify()) {
			baseAttribute.mTitleText = FunUtils.getFillTitle(getString(R.string.clientvisit_record), true);
		} else {
			baseAttribute.mTitleText = getString(R.string.add)
					+ getString(R.string.clientvisit_record);
		}
	}
	
	@Override
	public void onAddFieldsItem() {
		addWifiTipAdapter(mSectionAdapter);
		
		new ClientFieldsItem("name")
		.addToBuild(this);
		new SpLocationFieldsItem("location").setValuesDataContextCreator(new SimpleValuesDataContextCreator("visit_location"))
			.addToBuild(this);
		if(PlanUtils.isPlanFill(this)){
			// The remark appears only when filling from a plan, and it is read-only there.
			new SimpleFieldsItem("remark", R.string.visit_plan_remark).
				setSimpleValuesDataContextCreator().
				setCanFill(false).
				setInfoItemUpdater(new EmptyHideInfoItemUpdater(this)).addToBuild(this);
		}
		new PhotoFieldsItem("photo")
				.setSimplePhotoValuesDataContextCreator().setUIParam(new UIParam()
				.setAddPhotoText(false)
				.setPaddingBottom(0)).
				addToBuild(this);
		new MultiLineEditFieldsItem("summary", R.string.clientvisit_summary).
			setSimpleValuesDataContextCreator().
			setCanEmpty(true).
			addToBuild(this);
		new SimpleFieldsItem("next_visit_time",R.string.visit_plan_next_time).
			setLaunchProvider(new ChooseTimeInfoItemLaunchProvider(DateFormatUtils.getBarsYMdHm(),true).
					setMinTime(XApplication.getFixSystemTime()).
					setDefaultTime(DateUtils.getTimeNextDay(XApplication.getFixSystemTime()))).
			setValuesDataContextCreator(new TimeValuesDataContextCreator("next_visit_time")).
			addToBuild(this);
		registerPlugin(new SubmitListenerPlugin() {
			
			@Override
			public void onSubmitSuccess(Event event) {
				String time = getDataContextId("next_visit_time");
				if(!TextUtils.isEmpty(time)){
					// The stored time is in seconds. Unparsable or non-positive values schedule
					// nothing.
					long timeLong = SystemUtils.safeParseLong(time);
					if(timeLong > 0){
						JSONObject result = (JSONObject) event.getMapReturnParam("http_return_json");
						String plan_id = result.optString("plan_id");
						String cli_plan_id = result.optString("plan_cli_id");
						// No alarm is set unless the server reply carries a plan_id. The alarm id
						// combines plan_id and plan_cli_id.
						if(!TextUtils.isEmpty(plan_id)){
							String alarmId = ClientVisitUtils.getAlarmItemId(plan_id, cli_plan_id);
							timeLong *= 1000;
							// Seconds are turned into milliseconds, and the reminder fires 30
							// minutes earlier. For a time of 3600, timeLong becomes 3,600,000 and
							// the alarm is set for 1,800,000.
							String tableName = ClientVisitUtils.getAlarmItemTableName(WUtils.getFunId(ClientVisitFillActivity.this));
							// remind half an hour before the next visit
							AlarmItem item = ClientVisitUtils.buildAlarmItem(alarmId, timeLong - 30*60*1000, new PlanDataContext(
									getDataContextId("cli_id"), getDataContextShowString("cli_id"),cli_plan_id));
							// The extras keep the visit time itself in milliseconds, apart from
							// the earlier trigger time.
							item.mExtras.put("visit_time", String.valueOf(timeLong));
							AlarmItemManger.getInstance().addAlarm(tableName, item, null);
						}
					}
				}
			}
		});
		
			
		new StarFieldsItem("is_star", getString(R.string.clientvisit_set_import)).
			setValuesDataContextCreator(new ValuesDataContextCreator() {
				
				@Override
				public DataContext createDataContext(Propertys propertys) {
					// The raw is_star string serves as both id and display value; StarViewHandler
					// interprets it as a boolean.
					String value = propertys.getStringValue("is_star");
					return new DataContext(value, value);
				}
			}).
			addToBuild(this);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	protected boolean onCheckFillChange() {
		// The first plugin that reports a change ends the check with true; only when none does is
		// the base check used.
		List<CheckFillChangePlugin> listPlugin = getPlugins(FillActivity.CheckFillChangePlugin.class);
		for(CheckFillChangePlugin p : listPlugin){
			if(p.onCheckFillChange()){
				return true;
			}
		}
		return super.onCheckFillChange();
	}
	
	@Override
	public void loadFieldsDataEnd(FieldsItem fieldsItem) {
		super.loadFieldsDataEnd(fieldsItem);
		// Runs after the base has loaded each field, and calls removeIgoneDraftId for "summary".
		removeIgoneDraftId("summary");
	}

	/**
	 * Preference key holding the last use_draft value from the permission reply.
	 */
	private static final String Client_Draft_Key = "client_draft_key";
	
	@Override
	public void filterDraftValues(HashMap<String, String> values){
		// Strips every position key, so a saved draft does not carry a visit location; a null map
		// is ignored.
		if(values != null){
			values.remove("location");
			values.remove("visit_location");
			values.remove("visit_lat");
			values.remove("visit_lng");
			values.remove("lat");
			values.remove("lng");
		}
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}

	@Override
	protected void pushAddEvent() {
		pushEventSuccessFinish(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitAdd,
				R.string.toast_add_success,
				buildHttpValuesByFillProvider());
	}

	@Override
	protected void pushModifyEvent() {
		// Besides the form values, the intent's "data" extra goes with the event; ModifyRunner
		// looks up a ClientVisit param to parse the reply into.
		pushEventSuccessFinish(ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitModify,
				R.string.toast_modify_success,
				buildHttpValuesByFillProvider(),getIntent().getSerializableExtra("data"));
	}
	
	@Override
	protected void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Every online submit sends draft=0.
		values.put("draft", "0");
		// and carries the function's own params, as its list does (the terminal visit's fun_id)
		if(getFunctionConfiguration().getCommonHttpParamProvider() != null){
			getFunctionConfiguration().getCommonHttpParamProvider().onAddHttpParam(values);
		}
	}
	
	@Override
	public int getBizType() {
		return 2;
	}
	
	@Override
	public void onBuildOfflineHttpValues(HashMap<String, String> values) {
		super.onBuildOfflineHttpValues(values);
		// Only for new records, the current lat, lng and location are copied into the visit_*
		// keys; a missing source key puts null. A modify keeps its existing values.
		if(!isModify()){
			values.put("visit_lat", values.get("lat"));
			values.put("visit_lng", values.get("lng"));
			values.put("visit_location", values.get("location"));
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Only a successful reply updates the cached flag and the button; a failed reply leaves
		// the earlier state.
		if(event.getEventCode() == WQEventCode.HTTP_GetAuth){
			if(event.isSuccess()){
				JSONObject json = event.findReturnParam(JSONObject.class);
				String use_draft = json.optString("use_draft");
				WQSharedPreferenceDefine.setStringValue(Client_Draft_Key, use_draft);
				if ("1".equals(use_draft)) {
					getTabButtonAdapter().showItem(R.string.draft_save);
				} else {
					getTabButtonAdapter().hideItem(R.string.draft_save);
				}
			}
		}
	}
	
	/**
	 * Posts the form values, copies the submitted photo param into the reply JSON, and parses the
	 * result onto the existing ClientVisit, which becomes the event's return value.
	 */
	private static class ModifyRunner extends SimpleRunner{

		public ModifyRunner(String url) {
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			ClientVisit data = event.findParam(ClientVisit.class);
			HashMap<String, String> values = event.findParam(HashMap.class);
			RequestParams rp = new RequestParams(values);
			JSONObject json = doPost(event, mUrl, rp);
			json.put("photo", rp.getUrlParams("photo"));
			event.addReturnParam(JsonParseUtils.parseAll(json, data));
			event.setSuccess(true);
		}
		
	}
	
	private static class StarFieldsItem extends SimpleFieldsItem{
		
		/**
		 * One object fills four roles for the star row: its view, its tap action, its empty check
		 * and its separator layout.
		 */
		private class StarViewHandler extends ActivityPlugin<FillActivity> 
				implements FillItemViewProvider,InfoItemLaunchProvider, DataContextEmptyChecker,
						Version2SperatorProvider{
			
			@Override
			public View getView(int position, InfoItem infoItem, View convertView, ViewGroup parent,
					InfoItemAdapter infoItemAdapter) {
				// Inflates only when there is no recycled view; otherwise the name and check state
				// are rebound on the reused one.
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.clientvisit_adapter_fill_star);
				}
				ImageView iv = (ImageView)convertView.findViewById(R.id.ivCheck);
				TextView tvName = (TextView)convertView.findViewById(R.id.tvName);
				tvName.setText(infoItem.mName);
				
				// The check state comes from the info text; a null info becomes the string "null"
				// before conversion.
				iv.setSelected(WUtils.httpValueToBoolean(String.valueOf(infoItem.mInfo)));
				
				return convertView;
			}
			
			@Override
			public void onLaunch(InfoItemLaunchInfo infoItemLaunchInfo, InfoItem infoItem, View v,
					FillActivity activity) {
				DataContext oldDC = infoItemLaunchInfo.mFindResult;
				// A missing context counts as "0", so the first tap stores the true value; each
				// tap after that flips it.
				boolean oldBoolean = WUtils.httpValueToBoolean(oldDC == null ? "0" : oldDC.getId());
				String httpValue = WUtils.booleanToHttpValue(!oldBoolean);
				activity.setDataContextFromChoose(infoItem.getId(), new DataContext(httpValue, httpValue));
			}
			
			@Override
			public boolean onCheckEmpty(DataContext dc) {
				// When the row may be empty, the default checker decides. Otherwise it counts as
				// empty unless its value reads as true, so a required star must be checked.
				if(mActivity.isInfoItemCanEmpty(StarFieldsItem.this.getId())){
					return FillActivity.defaultEmptyChecker.onCheckEmpty(dc);
				}else{
					return dc == null ? true : !WUtils.httpValueToBoolean(dc.getId());
				}
			}
			
			/**
			 * Asks for a gray separator above and below the row, with no bottom line and no
			 * all-separator layout.
			 */
			@Override
			public boolean isTopGraySeperator() {
				return true;
			}

			@Override
			public BottomGraySeperatorType getBottomGraySeperator() {
				return BottomGraySeperatorType.Need;
			}

			@Override
			public boolean isBottomLine() {
				return false;
			}
			
			@Override
			public boolean isAllSeperator() {
				return false;
			}

		}
		
		/**
		 * One handler per item, shared as launch provider, id plugin and view provider.
		 */
		StarViewHandler mHandler = new StarViewHandler();
		
		public StarFieldsItem(String id, String name) {
			super(id, name);
		}
		
		@Override
		public void onBuildFillItem(FillActivity activity, InfoItemAdapter itemAdapter) {
			// The builder is set before super.onBuildFillItem so the base builds the row with this
			// handler and with empty allowed.
			setFillInfoBuilder(new FillInfoBuilder().canEmpty(true)
					.launchProvider(mHandler)
					.idPlugin(mHandler));
			super.onBuildFillItem(activity, itemAdapter);
		}
		
		@Override
		protected InfoItem buildFillInfoItem(ItemUIType itemUIType) {
			// Attaches the handler as view provider, so the row renders the custom star layout
			// instead of the default one.
			return super.buildFillInfoItem(itemUIType).viewProvider(mHandler);
		}
		
	}

}
