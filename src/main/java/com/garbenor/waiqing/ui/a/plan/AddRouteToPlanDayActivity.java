/*
 * Lets the user pick the days on which an existing route is added to the plan. On start it
 * requests the route's cycle info by route_id. When that returns, the week days go into the week
 * bar, and the chosen and excluded days go into the calendar plugin. That plugin then takes the
 * user's selections, including weekday taps forwarded from the week bar. Submit merges the launch
 * input values with the plugins' values and posts them to /Patrol/AddToPlan.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.os.Bundle;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleIdRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.activity.choose.ChooseCalendarMultiTimeActivityPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.CalendarMonthWeekView;
import com.garbenor.waiqing.view.CalendarWeekView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class AddRouteToPlanDayActivity extends FillActivity implements CalendarWeekView.OnSelectedChangeListener{

	private CalendarWeekView mCalendarWeekView;
	private ChooseCalendarMultiTimeActivityPlugin mMultiTimeActivityPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getEndlessAdapter().setUseLoadMore(false);
		((CalendarMonthWeekView)findViewById(R.id.mv)).setMinTime(XApplication.getFixSystemTime());
		// Week selection is turned on because onChecked forwards weekday taps to this plugin.
		registerPlugin(new ChooseCalendarMultiTimeActivityPlugin().setCanSelectWeek(true));
		registerPlugin(new HasPlanCalendarViewActivityPlugin((CalendarMonthWeekView)findViewById(R.id.mv)));
		
		getFillSubmitButtonInterface().setText(R.string.sure);
		// The cycle-info request sends the route id under route_id instead of the runner's default
		// id key.
		mEventManager.registerEventRunner("/patrol/Patrol/CycleInfo", new SimpleIdRunner("/patrol/Patrol/CycleInfo").setIdHttpKey("route_id"));
		mEventManager.registerEventRunner("/Patrol/AddToPlan", new SimpleRunner("/Patrol/AddToPlan"));
		
		mCalendarWeekView = (CalendarWeekView) findViewById(R.id.weekView);
		mCalendarWeekView.setOnSelectedChangeListener(this);
		
		((TextView)findViewById(R.id.tvTip)).setText(buildTipSpan(
				WUtils.getString(R.string.plan_choose_add_route_tip)));
		
		// Pushed only after the runners and plugins exist, since onEventRunEnd fills the week bar
		// and the calendar plugin from the answer.
		pushEvent("/patrol/Patrol/CycleInfo", ActivityValueTransfer.getInputHttpValue(this, "route_id"));
	}
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mAddBackButton = true;
		baseAttribute.mActivityLayoutId = R.layout.plan_activity_addroutetoplan;
		baseAttribute.mTitleTextStringId = R.string.plan_choose_date;
	}

	@Override
	protected void onAddFieldsItem() {
		new RouteNameFieldsItem("name").setCanFill(false).addToBuild(this);
		// A null bundle lets ChoosePlanPeopleFields pick its own picker and bundle by plan type.
		new ChoosePlanPeopleFields("uid", null)
		.setName(R.string.plan_excutor)
		.setValuesDataContextCreator(new RoutePeopleValueDataContextCreator())
		.addToBuild(this);
	}
	
	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.FillVersion2;
	}
	
	/**
	 * Leaving without submitting asks for no confirmation.
	 */
	@Override
	protected boolean onCheckShowSureCancelFillDialog() {
		return false;
	}
	
	private SpannableStringBuilder buildTipSpan(String tip){
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		// One placeholder character, covered by the image span, so the info icon sits before the
		// tip text; the icon is shifted by 2 dp.
		ssb.append("#");
		ssb.setSpan(new OffsetImageSpan(XApplication.getApplication(),
				R.drawable.approval_icon_info, ImageSpan.ALIGN_BASELINE)
				.setYOffset(SystemUtils.dipToPixel(XApplication.getApplication(), 2)),
				0, ssb.length(), SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
		ssb.append(" " + tip);
		return ssb;
	}

	@Override
	protected void submit() {
		HashMap<String, String> values = new HashMap<String, String>();
		values.putAll(ActivityValueTransfer.getInputHttpMapValue(this));
		// The values added by the registered plugins join the launch input values in one map.
		WUtils.buildHttpValuesByPlugin(this, values);
		pushEventSuccessFinish("/Patrol/AddToPlan", R.string.sumbit_success,values);
	}

	@Override
	public void onChecked(View view, int position, boolean checked) {
		// The plugin is looked up on the first tap and cached for later taps.
		if(mMultiTimeActivityPlugin == null){
			mMultiTimeActivityPlugin = WUtils.getSinglePlugin(this, ChooseCalendarMultiTimeActivityPlugin.class);
		}
		mMultiTimeActivityPlugin.onWeekClicked(view, position);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if("/patrol/Patrol/CycleInfo".equals(event.getStringCode())){
			JSONObject jobj = event.findReturnParam(JSONObject.class);
			// A missing body leaves the calendar untouched.
			if(jobj == null){
				return;
			}
			// Each list stays null when its key is absent or unparseable, and that null is what
			// reaches addAll and set.
			Collection<Integer> weeks = null;
			if(jobj.has("week")){
				List<String> list = JsonParseUtils.parseStringArray(jobj, "week");
				if(list != null){
					weeks = new ArrayList<Integer>();
					for(String week:list){
						weeks.add(Integer.valueOf(week));
					}
				}
			}
			Collection<Long> chooseDays = null;
			if(jobj.has("choose_day")){
				List<String> list = JsonParseUtils.parseStringArray(jobj, "choose_day");
				if(list != null){
					chooseDays = new ArrayList<Long>();
					for(String day:list){
						// The server sends days in seconds; multiplying by 1000 gives
						// milliseconds, so 86400 becomes 86400000.
						chooseDays.add(Long.valueOf(day) * 1000);
					}
				}
			}
			Collection<Long> unneedDays = null;
			if(jobj.has("unneed_day")){
				List<String> list = JsonParseUtils.parseStringArray(jobj, "unneed_day");
				if(list != null){
					unneedDays = new ArrayList<Long>();
					for(String day:list){
						unneedDays.add(Long.valueOf(day) * 1000);
					}
				}
			}
			mCalendarWeekView.addAll(weeks);
			ChooseCalendarMultiTimeActivityPlugin singlePlugin = WUtils.getSinglePlugin(this, ChooseCalendarMultiTimeActivityPlugin.class);
			// The null check covers a lookup that finds no single plugin.
			if(singlePlugin != null){
				singlePlugin.set(chooseDays, null, unneedDays);
			}
		}
	}
}
