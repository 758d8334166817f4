/*
 * Shows one client's payment page: a client header, a two-tab switch for orders still owing money
 * and past payment records, a one-line summary and the item list, all filled from a single
 * "/payment/client/info" request. onAddHttpParam sends a "type" of "1" or "2", and
 * GetTwoListRunner uses that same value to parse the returned list as PaymentOrder or
 * PaymentRecord items. Switching tabs, picking a time range or coming back after a payment was
 * added each call startRefresh. When that request succeeds, onRefreshEventEnd reads the raw JSON
 * the runner attached and fills the header and summary. It also hides the tabs when report setting
 * "1" is off, and in that case onAddHttpParam always asks for records.
 */
package com.garbenor.waiqing.ui.report.payment;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.SimplePullToRefreshPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.PullToRefreshTabButtonActivity;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.HttpParamActivityPluginLoadEventParamProvider;
import com.garbenor.waiqing.ui.a.common_modules.CommonModulesPlugin;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.Tab2UIProvider;
import com.garbenor.waiqing.ui.a.tab.TabChangePlugin;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportSetting;
import com.garbenor.waiqing.ui.report.ReportSettingGetActivityPlugin;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class PaymentClientRecordActivity extends PullToRefreshTabButtonActivity implements View.OnClickListener,
		TabChangePlugin, TimeMenuActivityPlugin.OnChooseTimeListener, HttpParamActivityPlugin{

	/**
	 * Boolean intent extra; when true and at least two tabs exist, the page opens on the records
	 * tab instead of the orders tab.
	 */
	public static final String EXTRA_DEFAULT_RIGHT_TAB = "extra_default_right_tab";
	
	/**
	 * Final list section, holding either PaymentOrder or PaymentRecord items depending on the
	 * current type; created here because onCreate hands it to the pull-to-refresh plugin.
	 */
	private TwoItemAdapter mTwoItemAdapter = new TwoItemAdapter();
	private HeaderAdapter mHeaderAdapter;
	private SimpleTabAdapter mTabAdapter;
	private PaymentClientListActivity.PaymentClientSummaryAdapter mSummaryAdapter;
	private SectionAdapter mSectionAdapter;
	private String mId;
	private String mCliName;
	
	ImageView mImageViewClientBtn;
	TextView mTextViewName;
	TextView mTextViewLocation;
	LinearLayout mLinearLayoutHeader;
	View mBlueMask;
	
	/**
	 * Supplies the selected range index read by getCurrentPeriod and reports picks through
	 * onTimeChoosed.
	 */
	private TimeMenuActivityPlugin mChooseTimePlugin = new TimeMenuActivityPlugin(this);
	/**
	 * Unix seconds as decimal strings; getCurrentPeriod parses them with Long.valueOf and
	 * multiplies by 1000 before comparing days.
	 */
	private String mStartTime = "0";
	private String mEndTime = "0";
	
	/**
	 * Request type: "1" lists orders, "2" lists payment records; the runner parses the response
	 * with this same value.
	 */
	private String mType = "1";
	private String mUnpaiedSummaryStr;
	private String mRecordSummaryStr;
	/**
	 * Set when a "/payment/record/add" event succeeds, so the list reloads on the next onResume
	 * rather than while another screen is in front.
	 */
	private boolean mNeedsRefresh = false;
	/**
	 * Makes changeIndicatorColor run only on the first onTabChanged call.
	 */
	private boolean mFirstInit = true;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The client id is required: it goes into every request and into the detail and fill
		// screens launched from here.
		mId = getIntent().getStringExtra("cli_id");
		setNoResultTextId(R.string.report_payment_no_result);
		setIsHideViewFirstLoad(true);
		
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0xff4589d1);
		mBlueMask = findViewById(R.id.blueMask);
		// Stays invisible until the first successful load makes it visible in onRefreshEventEnd.
		mBlueMask.setVisibility(View.INVISIBLE);
		mTextViewTitle.setTextColor(getResources().getColor(R.color.white));
		mRelativeLayoutTitle.setBackgroundColor(getResources().getColor(R.color.plan_blue));
		
		// The runner is registered before the refresh plugin names "/payment/client/info" as its
		// load event, so each pull or startRefresh runs GetTwoListRunner.
		mEventManager.registerEventRunner("/payment/client/info",
				new GetTwoListRunner("/payment/client/info", PaymentOrder.class)
						.setAnotherClass(PaymentRecord.class));
		addAndManageEventListener("/payment/record/add");
		
		// The param provider wraps this activity, so request params come from onAddHttpParam
		// below.
		registerPlugin(new SimplePullToRefreshPlugin(mPullToRefreshPlugin, mTwoItemAdapter)
				.setLoadEventCode("/payment/client/info")
				.setLoadEventParamProvider(new HttpParamActivityPluginLoadEventParamProvider(this)));
		registerPlugin(new ReportSettingGetActivityPlugin());
		// Registers this activity as its own plugin, which is how its tab-change and HTTP-param
		// callbacks are wired in.
		registerPlugin(this);
		
		
		// The time-choice button gets no listener here; the time plugin registered at the end of
		// onCreate is what handles picking a range.
		mTabButtonAdapter.addItem(R.string.choose_time, R.drawable.tab_btn_history);
		// Opens the payment fill screen for this client with no order id; mCliName is still null
		// if no load has succeeded yet.
		mTabButtonAdapter.addItem(R.string.report_payment_add_payment, R.drawable.tab_btn_plus, new View.OnClickListener() {
			
			@Override
			public void onClick(View btn) {
				Bundle bundle = new Bundle();
				bundle.putString("cli_id", mId);
				bundle.putString("cli_name", mCliName);
				bundle.putBoolean("can_modify", false);
				FunUtils.launchFillActivity(PaymentClientRecordActivity.this, CommonModulesPlugin.FunId_ReportPayment, bundle);
			}
		});
		
		// mTabAdapter is assigned only in onCreateAdapter, so that method must have run by this
		// point.
		mTabAdapter.initTab();
		if(getIntent().getBooleanExtra(EXTRA_DEFAULT_RIGHT_TAB, false) && mTabAdapter.getTabCount() > 1){
			mTabAdapter.changeTab(1);
		}
		// Added last, after the tabs are initialised.
		registerPlugin(PaymentUtils.addChooseTimes(mChooseTimePlugin));
	}

	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = true;
		ba.mTitleTextStringId = R.string.report_payment_client_record_title;
		ba.mActivityLayoutId = R.layout.payment_activity_blue_refresh;
		ba.mAddBackButton = true;
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mSectionAdapter = new SectionAdapter();
		// Section order is header, tabs, summary, then the list, so the list always follows the
		// three fixed rows.
		mSectionAdapter.addSection(mHeaderAdapter = new HeaderAdapter(this, this));
		SimpleTabAdapter tadpter = new SimpleTabAdapter(this, R.layout.common_tab2_container)
				.setTabUIProvider(new Tab2UIProvider()
				.setTabTextColor(getResources().getColorStateList(R.color.payment_tab_text))
				.setIsMatchParent(true));
		tadpter.hideView(R.id.viewSeperator);
		tadpter.setContainerViewHeight(WUtils.dipToPixel(50));
		tadpter.addTab(R.string.report_payment_client_record_tab_1);
		tadpter.addTab(R.string.report_payment_client_record_tab_2);
		mSectionAdapter.addSection(tadpter);
		mTabAdapter = tadpter;
		// Shares the summary row type from the client list screen; replace() later swaps in the
		// text built in onRefreshEventEnd.
		mSectionAdapter.addSection(mSummaryAdapter = new PaymentClientListActivity.PaymentClientSummaryAdapter(this));
		mSectionAdapter.addSection(mTwoItemAdapter);
		return mSectionAdapter;
	}

	@Override
	public void onClick(View v) {
		// Only the client avatar in the header is wired to this listener; it opens the client
		// detail screen.
		if(v.getId() == R.id.ivClient){
			FunUtils.launchDetailActivity(this, "9", mId);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, Object item, View view) {
		super.onItemClick(adapterView, item, view);
		// Dispatch is by item class, because the list holds orders or records depending on the
		// tab.
		if(item instanceof PaymentOrder){
			//订单
			FunUtils.launchDetailActivity(this, "12", ((PaymentOrder)item).getId());
		}else if(item instanceof PaymentRecord){
			PaymentRecord record = (PaymentRecord) item;
			FunUtils.launchDetailActivity(this, CommonModulesPlugin.FunId_ReportPayment, record.getId());
		}
	}

	@Override
	public void onTabChanged(SimpleTabAdapter sta) {
		// The indicator is restyled once, on the first tab callback, because its views are reused
		// afterwards.
		if(mFirstInit){
			changeIndicatorColor(sta);
			mFirstInit = false;
		}
		// Tabs are matched by title string; the orders tab hides both action buttons, and the
		// records tab shows them because they only act on records.
		if(getString(R.string.report_payment_client_record_tab_1).equals(sta.getCurrentTabId())){
			mType = "1";
			mTabButtonAdapter.hideItem(getString(R.string.choose_time));
			mTabButtonAdapter.hideItem(getString(R.string.report_payment_add_payment));
		}else{
			mTabButtonAdapter.showItem(getString(R.string.choose_time));
			mTabButtonAdapter.showItem(getString(R.string.report_payment_add_payment));
			mType = "2";
		}
		startRefresh();
	}
	
	/**
	 * Gives both the normal and the sticky indicator a 3dp height and fills them with one shared
	 * solid plan_blue drawable.
	 */
	private void changeIndicatorColor(SimpleTabAdapter sta){
		int indicatorHeight = WUtils.dipToPixel(3);
		ImageView ivIndicator = (ImageView) sta.getIndicatorView();
		ivIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
		ImageView ivStickyIndicator = (ImageView) sta.getStickyIndicatorView();
		ivStickyIndicator.setScaleType(ImageView.ScaleType.FIT_XY);
		WUtils.setViewLayoutParamsHeight(ivIndicator, indicatorHeight);
		WUtils.setViewLayoutParamsHeight(ivStickyIndicator, indicatorHeight);
		
		// The bounds are only a starting size; FIT_XY scaling stretches the colour across the
		// indicator's full width.
		ColorDrawable cd = new ColorDrawable(getResources().getColor(R.color.plan_blue));
		cd.setBounds(0, 0, indicatorHeight, indicatorHeight);
		ivIndicator.setImageDrawable(cd);
		ivStickyIndicator.setImageDrawable(cd);
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		// Only the client info load updates the header and summary; other refresh events are left
		// to the superclass.
		if(event.isEventCode("/payment/client/info")){
			if(event.isSuccess()){
				// The mask is shown only after a successful load, so a failed first load leaves it
				// hidden.
				mBlueMask.setVisibility(View.VISIBLE);
				JSONObject json = event.findReturnParam(JSONObject.class);
				mCliName = WUtils.safeGetString(json, "cli_name");
				String location = WUtils.safeGetString(json, "location");
				String unPaiedNum = WUtils.safeGetString(json, "need_pay_num");
				String unPaiedMoney = WUtils.safeGetString(json, "need_pay_money");
				String paiedMoney = WUtils.safeGetString(json, "pay_money");
				mTwoItemAdapter.setCliIdAndName(mId, mCliName);
				// On the orders tab a non-empty need_pay_money gives "count unpaid, amount" text;
				// if it is empty or missing the code falls back to the period-and-paid-amount text
				// used on the records tab.
				if(mTabAdapter.getCurrentTabId().equals(getString(R.string.report_payment_client_record_tab_1))){
					if(!TextUtils.isEmpty(unPaiedMoney)){//有数据
						mUnpaiedSummaryStr = WUtils.getString(R.string.report_payment_client_record_summary_1, unPaiedNum, PaymentUtils.getFormatedMoney(unPaiedMoney));
						mSummaryAdapter.replace(mUnpaiedSummaryStr);
					}else{
						mRecordSummaryStr = WUtils.getString(R.string.report_payment_client_record_summary_2, getCurrentPeriod(), PaymentUtils.getFormatedMoney(paiedMoney));
						mSummaryAdapter.replace(mRecordSummaryStr);
					}
				}else{
					mRecordSummaryStr = WUtils.getString(R.string.report_payment_client_record_summary_2, getCurrentPeriod(), PaymentUtils.getFormatedMoney(paiedMoney));
					mSummaryAdapter.replace(mRecordSummaryStr);
				}
				// With report setting "1" off the tab strip is hidden and both buttons are shown;
				// onAddHttpParam also forces type "2", so only records appear.
				if(!ReportSetting.isSettingOn(this, "1")){
					mTabAdapter.setIsShow(false);
					mTabAdapter.hideView(R.id.viewContainer);
					mTabAdapter.hideView(R.id.ivIndicator);
					mTabButtonAdapter.showItem(getString(R.string.choose_time));
					mTabButtonAdapter.showItem(getString(R.string.report_payment_add_payment));
				}
				
				// The header gets the name and location from the same response, after the list and
				// summary are set.
				mHeaderAdapter.replace(mCliName, location);
			}
		}
	}

	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// A payment saved anywhere in the app fires this event; only its success marks the list
		// for reload.
		if(event.isEventCode("/payment/record/add")){
			if(event.isSuccess()){
				mNeedsRefresh = true;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The flag is cleared after the reload starts, so each successful add triggers one
		// refresh.
		if(mNeedsRefresh){
			startRefresh();
			mNeedsRefresh = false;
		}
	}
	
	/**
	 * Single fixed header row: the view is inflated once in the constructor and returned for every
	 * getView call, whatever convertView is passed.
	 */
	private static class HeaderAdapter extends HideableAdapter{
		
		@ViewInject(idString = "ivClient")
		ImageView mImageView;
		@ViewInject(idString = "tvName")
		TextView mTextViewName;
		@ViewInject(idString = "tvLocation")
		TextView mTextViewLocation;
		
		View mConvertView;
		
		/**
		 * Fields are bound by id string through view injection before the click listener is
		 * attached; the injected fields are used right away, so injection has to come first.
		 */
		public HeaderAdapter(Context context, android.view.View.OnClickListener clientClickListener){
			mConvertView = SystemUtils.inflate(context, R.layout.payment_head_client_record);
			FinalActivity.initInjectedView(this, mConvertView);
			mImageView.setOnClickListener(clientClickListener);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		public void replace(String cliName, String location){
			mTextViewName.setText(cliName);
			mTextViewLocation.setText(location);
		}
		
	}

	/**
	 * Turns the time plugin's selected index into a label with a trailing ", ": 1 today, 2
	 * yesterday, 3 this week, 4 this month, 5 this quarter, 6 custom range; any other index gives
	 * an empty string.
	 */
	private String getCurrentPeriod(){
		String period = "";
		switch(mChooseTimePlugin.getSelectIndex()){
		case 1:
			period = WUtils.getString(R.string.today) + ", ";
			break;
		case 2:
			period = WUtils.getString(R.string.yesterday) + ", ";
			break;
		case 3:
			period = WUtils.getString(R.string.this_week) + ", ";
			break;
		// Custom range: if start and end fall on the same day, only one formatted date is shown;
		// otherwise "start~end, " is returned. The defaults "0" and "0" count as the same day.
		case 6:
			//一天， 显示一个时间
			if(DateUtils.isDateDayEqual(Long.valueOf(mStartTime) * 1000,
					Long.valueOf(mEndTime) * 1000)){
				period = DateFormatUtils.formatBarsYMd(Long.valueOf(mStartTime))+", ";
				return period;
			}
			period = DateFormatUtils.formatBarsYMd(Long.valueOf(mStartTime)) + "~"
					+ DateFormatUtils.formatBarsYMd(Long.valueOf(mEndTime)) + ", ";
			break;
		case 4:
			period = WUtils.getString(R.string.this_month) + ", ";
			break;
		case 5:
			period = WUtils.getString(R.string.this_quarter) + ", ";
			break;
		}
		return period;
	}
	

	@Override
	public void onTimeChoosed(long startTime, long endTime) {
		// Stores the range as strings and reloads; getCurrentPeriod reads these values for the
		// summary text.
		mStartTime = String.valueOf(startTime);
		mEndTime = String.valueOf(endTime);
		startRefresh();
	}

	
	@Override
	public void onAddHttpParam(HashMap<String, String> params) {
		params.put("cli_id", mId);
		params.put("is_need_all", "0");
		// Overwrites mType itself, so a later tab change back to orders is needed to restore "1"
		// once the setting is on again.
		if(!ReportSetting.isSettingOn(this, "1")){
			mType = "2";
		}
		params.put("type", mType);
	}

	//订单或回款记录列表
	private static class TwoItemAdapter extends SetBaseAdapter<Object>{

		/**
		 * View type ids returned by getItemViewType; getViewTypeCount returns 3, so ids 0 to 2 are
		 * allowed.
		 */
		private static final int TYPE_ORDER = 1;
		private static final int TYPE_RECORD = 2;
		
		private String mCliId;
		private String mCliName;
		
		public void setCliIdAndName(String cliId, String cliName){
			mCliId = cliId;
			mCliName = cliName;
		}
		
		@Override
		public int getItemViewType(int position) {
			Object obj = mListObject.get(position);
			// Exact class match: a subclass of either item type falls through to the superclass
			// view type.
			if(obj.getClass() == PaymentOrder.class){
				return TYPE_ORDER;
			}
			if(obj.getClass() == PaymentRecord.class){
				return TYPE_RECORD;
			}
			return super.getItemViewType(position);
		}

		/**
		 * Picks the row builder by exact item class; any other class gets null, so the list should
		 * hold only these two types.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Object item = mListObject.get(position);
			if (item.getClass() == PaymentOrder.class) {
				return getOrderView(position, convertView, parent, mListObject);
			}
			if (item.getClass() == PaymentRecord.class) {
				return getRecordView(position, convertView, parent, mListObject);
			}
			return null;
		}

		/**
		 * Builds an order row, reusing convertView only when its tag is an OrderViewHolder, since
		 * record rows carry a different holder.
		 */
		public View getOrderView(int position, View convertView, final ViewGroup parent, List<Object> mlist){
			final OrderViewHolder holder;
			if (convertView != null && convertView.getTag() instanceof OrderViewHolder) {
				holder = (OrderViewHolder) convertView.getTag();
			} else {
				Context context = parent.getContext();
				convertView = SystemUtils.inflate(context, R.layout.payment_adapter_client_order);
				holder = new OrderViewHolder(convertView);
				convertView.setTag(holder);
			}
			final PaymentOrder po = (PaymentOrder) mlist.get(position);
			holder.mTextViewOrderNum.setText(addEndArrow(po.code));
			holder.mTextViewOrderMoney.setText(WUtils.getString(R.string.report_payment_order_money_prefix, po.money));
			try {
				// A time that does not parse leaves this line with the text from a recycled row,
				// while the rest of the row still fills in.
				holder.mTextViewContactDate.setText(po.user_name + ", " + PaymentUtils.simpleFormatDate(po.time, "yyyy-MM-dd HH:mm"));
			} catch (NumberFormatException e) {
				e.printStackTrace();
			}
			holder.mTextViewUnpaiedMoney.setText(WUtils.getString(R.string.report_payment_unpaied_order_money_prefix, po.need_pay_money, po.pay_money));
			// The add button opens the payment fill screen linked to this order, using the client
			// id and name set in the last successful load.
			holder.mTextViewAdd.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View btnv) {
					Bundle bundle = new Bundle();
					bundle.putString("cli_id", mCliId);
					bundle.putString("cli_name", mCliName);
					bundle.putString("order_id", po.getId());
					bundle.putBoolean("can_modify", false);
					FunUtils.launchFillActivity((Activity) parent.getContext(), CommonModulesPlugin.FunId_ReportPayment, bundle);
				}
			});
			return convertView;
		}
		
		/**
		 * Appends " #" and puts an arrow image over the final "#": for "A01" the text becomes "A01
		 * #" and the span covers index 4 to 5.
		 */
		private SpannableStringBuilder addEndArrow(String str){
			SpannableStringBuilder sb = new SpannableStringBuilder();
			String txt = str + " #";
			sb.append(txt);
			sb.setSpan(new ImageSpan(XApplication.getApplication(), R.drawable.gen_arrow, ImageSpan.ALIGN_BASELINE),
					txt.length() - 1, txt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
			
			return sb;
		}
		
		private static class OrderViewHolder{
			
			@ViewInject(idString = "tvOrderNum")
			TextView mTextViewOrderNum;
			@ViewInject(idString = "tvAdd")
			TextView mTextViewAdd;
			@ViewInject(idString = "tvOrderMoney")
			TextView mTextViewOrderMoney;
			@ViewInject(idString = "tvContactDate")
			TextView mTextViewContactDate;
			@ViewInject(idString = "tvUnpaiedMoney")
			TextView mTextViewUnpaiedMoney;
			
			public OrderViewHolder(View convertView){
				FinalActivity.initInjectedView(this, convertView);
			}
			
		}
		
		@SuppressWarnings("deprecation")
		public View getRecordView(final int position, View convertView, ViewGroup parent, List<Object> mlist){
			final RecordViewHolder holder;
			if(convertView != null && convertView.getTag() instanceof RecordViewHolder){
				holder = (RecordViewHolder) convertView.getTag();
			}else{
				Context context = parent.getContext();
				convertView = SystemUtils.inflate(context, R.layout.payment_adapter_record);
				holder = new RecordViewHolder(convertView);
				convertView.setTag(holder);
			}
			PaymentRecordListActivity.IRecord record = (PaymentRecordListActivity.IRecord) mlist.get(position);
			// Default is the full connecting line; the branches below switch to the margin line on
			// the first row and wherever a divider is shown.
			holder.fullLine(true);
			if(position > 0){
				long curDate = 0;
				long preDate = 0;
				try {
					// Dates are Unix seconds and become milliseconds here; if parsing fails, the
					// value stays 0 and the comparison below still runs.
					curDate = Long.valueOf(record.getDate()) * 1000;
					preDate = Long.valueOf(((PaymentRecord)mlist.get(position - 1)).getDate()) * 1000;
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				// Example: previous record in March and this one in April of the same year, so the
				// divider shows this year and month 4, and the line is switched to the margin one.
				if(DateUtils.isInSameYear(preDate, curDate)){
					if(DateUtils.isInSameMonth(preDate, curDate)){
						holder.tvDateDivider.setVisibility(View.GONE);
					}else{
						holder.tvDateDivider.setVisibility(View.VISIBLE);
						holder.tvDateDivider.setText(formatDate(curDate));
						holder.fullLine(false);
					}
				}else{
					holder.tvDateDivider.setVisibility(View.VISIBLE);
					holder.tvDateDivider.setText(formatDate(curDate));
					holder.fullLine(false);
				}
			}else{
				// The first row never gets a divider but still uses the margin line.
				holder.tvDateDivider.setVisibility(View.GONE);
				holder.fullLine(false);
			}
			if(record.getDate() != null){
				try {
					long date = Long.valueOf(record.getDate());
					// Today's records show the word "today"; other records show month-day from the
					// same seconds value.
					if(DateUtils.isToday(date * 1000)){
						holder.tvDate.setText(R.string.today);
					}else{
						holder.tvDate.setText(PaymentUtils.simpleFormatDate(String.valueOf(date), "MM-dd"));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			holder.tvUser.setText(record.getName());
			holder.tvMoney.setText(PaymentUtils.getFormatedMoney(record.getMoney()));
			// Status "1" is the plain confirmed look, "2" adds a pink "not confirmed" tag and red
			// amount, and "3" adds an unbordered "confirm failed" tag in black.
			if("1".equals(record.getStatus())){
				holder.tvConfirm.setVisibility(View.GONE);
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_money_blue));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_blue);
			}else if("2".equals(record.getStatus())){
				holder.tvConfirm.setVisibility(View.VISIBLE);
				holder.tvConfirm.setBackgroundResource(R.drawable.tag_pinkborder);
				holder.tvConfirm.setText(R.string.report_payment_not_confirm);
				holder.tvConfirm.setTextColor(WUtils.getColor(R.color.payment_orange_red));
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_orange_red));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_pink);
			}else if("3".equals(record.getStatus())){
				holder.tvConfirm.setVisibility(View.VISIBLE);
				holder.tvConfirm.setBackgroundDrawable(null);
				holder.tvConfirm.setText(R.string.report_payment_confirm_failed);
				holder.tvConfirm.setTextColor(WUtils.getColor(R.color.normal_black));
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_money_blue));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_blue);
			}else { //其他状态按状态1显示
				holder.tvConfirm.setVisibility(View.GONE);
				holder.tvMoney.setTextColor(WUtils.getColor(R.color.payment_money_blue));
				holder.ivPoint.setImageResource(R.drawable.gen_timeline_blue);
			}
			holder.tvDescription.setText(record.getDescription());
			return convertView;
		}
		
		/**
		 * Calendar months count from 0, so one is added: a March timestamp gives month index 2 and
		 * the label shows 3.
		 */
		private static String formatDate(long date){
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(date);
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			return WUtils.getString(R.string.report_payment_record_list_date, year, month+1);
		}
		
		public class RecordViewHolder{
			@ViewInject(idString="tvDateDivider")
			TextView tvDateDivider;
			@ViewInject(idString="tvDate")
			TextView tvDate;
			@ViewInject(idString="tvUser")
			TextView tvUser;
			@ViewInject(idString="ivPoint")
			ImageView ivPoint;
			@ViewInject(idString="ivLine")
			ImageView ivLine;
			@ViewInject(idString="ivLineMargin")
			ImageView ivLineMargin;
			@ViewInject(idString="tvConfirm")
			TextView tvConfirm;
			@ViewInject(idString="tvMoney")
			TextView tvMoney;
			@ViewInject(idString="tvDescription")
			TextView tvDescription;
			
			public RecordViewHolder(View convertView){
				FinalActivity.initInjectedView(this, convertView);
			}
			
			/**
			 * Toggles between two line images: the full line, or the margin variant used beside
			 * dividers and on the first row.
			 */
			public void fullLine(boolean full){
				if(full){
					ivLine.setVisibility(View.VISIBLE);
					ivLineMargin.setVisibility(View.GONE);
				}else{
					ivLine.setVisibility(View.GONE);
					ivLineMargin.setVisibility(View.VISIBLE);
				}
			}
		}
		
		@Override
		public int getViewTypeCount() {
			// Three view types: the two item types above plus the superclass default for any other
			// class.
			return 3;
		}

	}
	
	/**
	 * List runner whose item class depends on the request's "type" param: "1" parses into the main
	 * item class, "2" into the class set by setAnotherClass.
	 */
	private static class GetTwoListRunner extends SimpleGetListRunner{
		
		private Class<?> mAnotherItemClass;
		/**
		 * Kept here, not in the superclass, because onHandleReturnParam below reads this key when
		 * parsing either class.
		 */
		private String mJsonListKey = "list";
		
		public GetTwoListRunner(String code, Class<?> itemClass) {
			super(code, itemClass);
		}
		
		public GetTwoListRunner setAnotherClass(Class<?> anotherItemClass){
			mAnotherItemClass = anotherItemClass;
			return this;
		}
		
		@Override
		public GetTwoListRunner jsonListKey(String jsonListKey) {
			mJsonListKey = jsonListKey;
			return this;
		}
		
		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject json)
				throws Exception {
			// Reads the HashMap built from onAddHttpParam; if "type" is missing or is neither "1"
			// nor "2", no list is added to the event.
			HashMap<String, String> params = event.findParam(HashMap.class);
			if(params.containsKey("type")){
				if("1".equals(params.get("type"))){
					event.addReturnParam(JsonParseUtils.parseArrays(json, mJsonListKey, mItemClass));
				}else if ("2".equals(params.get("type"))){
					event.addReturnParam(JsonParseUtils.parseArrays(json, mJsonListKey,
							mAnotherItemClass));
				}
			}
			// After the list, the extended items, a paging param when "hasmore" is present, and
			// the raw JSON are added; onRefreshEventEnd reads that JSON for the header and
			// summary.
			handleExtendItems(event, json);
			if (json.has("hasmore")) {
				event.addReturnParam(new HttpPageParam(json));
			}
			event.addReturnParam(json);
			handleEventReturnParamProvider(json, event);
			return true;
		}
		
	}
	
}
