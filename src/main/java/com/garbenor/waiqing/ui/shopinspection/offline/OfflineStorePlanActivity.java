/*
 * Shows offline store-visit plans as one sectioned list: a sticky header over records still
 * waiting to upload, the pending records themselves, then a "today" header over today's plan rows.
 * The registered upload-data plugin reads pending offline records, moves those that belong to
 * today (a matching plan entry, or a stored "time" on today's date) into the today adapter on the
 * main thread, and returns the rest for the waiting section. Both adapters share RecordAdapter's
 * row rendering, which branches on status "1", "2" or "3" and, in offline mode, puts an
 * upload-state icon in front of the type text. mDayTimeMillSeconds fixes which day counts as
 * "today", and access to mTodayPlanRecords is synchronized in both the read and the delete paths.
 */
package com.garbenor.waiqing.ui.shopinspection.offline;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.adapter.StickyHeader;
import com.garbenor.common.CheckNoResultItemObserver;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.im.IMKernel;
import com.garbenor.im.ui.simpleimpl.OnChildViewClickListener;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.draft.DraftGroup;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineListItemActivityPlugin;
import com.garbenor.waiqing.ui.offline.OfflineManager;
import com.garbenor.waiqing.ui.offline.OfflineUploadData;
import com.garbenor.waiqing.ui.report.PatrolParams;
import com.garbenor.waiqing.ui.shopinspection.Record;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionFillActivity;
import com.garbenor.waiqing.ui.shopinspection.ShopInspectionUtils;
import com.garbenor.waiqing.ui.shopinspection.StoreBaseItem;
import com.garbenor.waiqing.ui.shopinspection.StoreSignActivity;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.TimeUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalActivity;

public class OfflineStorePlanActivity extends ListItemActivity<Record> implements OnChildViewClickListener{
	
	/**
	 * Assigned in onCreateAdapter; onCreate uses it only after super.onCreate returns, so the
	 * adapter must have been built by then.
	 */
	private RecordAdapter mTodayRecordAdapter;
	/**
	 * Header of the waiting-upload section, shown only while the pending set adapter has rows (see
	 * updateHeaderAdapter).
	 */
	private HideableAdapter mHistoryUploadHeaderAdapter;
	/**
	 * Today's plan records from the offline store, keyed by id; on delete they let a row go back
	 * to its plan entry instead of disappearing.
	 */
	private HashMap<String, Record> mTodayPlanRecords = new HashMap<String, Record>();
	
	/**
	 * Captured once at creation, so every same-day check and every zero-clock id in this screen
	 * uses the same day.
	 */
	private long mDayTimeMillSeconds;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so it already holds a value if the superclass builds adapters
		// or bundles during its own onCreate.
		mDayTimeMillSeconds = XApplication.getFixSystemTime();
		super.onCreate(savedInstanceState);
		
		addTextButtonInTitleRight(R.string.shopinspection_unplan);
		
		// Registers the today adapter with the empty checker so today's rows count together with
		// the pending set adapter.
		getAdapterEmptyChecker().addCheckAdapter(mTodayRecordAdapter);
		
		mTodayRecordAdapter.registerItemObserver(new CheckNoResultItemObserver(mPullToRefreshPlugin));
		
		registerPlugin(new StorePlanOfflineUploadDataHandler());
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		// Section order: waiting-upload header, pending set adapter, today header, today adapter.
		SectionAdapter saAdapter = new SectionAdapter();
		saAdapter.addSection(mHistoryUploadHeaderAdapter = new HeaderAdapter(R.string.offline_storeplan_wait_upload));
		saAdapter.addSection(onCreateSetAdapter());
		saAdapter.addSection(new HeaderAdapter(R.string.today));
		mTodayRecordAdapter = new OfflineTodayRecordAdapter(IMKernel.getLocalUser());
		mTodayRecordAdapter.setActivity(this);
		mTodayRecordAdapter.setOnChildViewClickListener(this);
		saAdapter.addSection(mTodayRecordAdapter);
		return saAdapter;
	}

	@Override
	protected void onLaunchOfflineModifyActivity(Record item) {
		// Records already uploaded are not reopened for offline editing; only records that are
		// still pending reach the superclass.
		if(!OfflineManager.getInstance().isRecordUploaded(item.getId())){
			super.onLaunchOfflineModifyActivity(item);
		}
	}
	
	@Override
	protected SetBaseAdapter<Record> onCreateSetAdapter() {
		mSetAdapter = new RecordAdapter(IMKernel.getLocalUser());
		return mSetAdapter;
	}
	
	protected void updateHeaderAdapter() {
		// Hides the waiting-upload header when the pending set has no rows.
		mHistoryUploadHeaderAdapter.setIsShow(mSetAdapter.getCount() > 0);
	}
	
	@Override
	protected void onInitLaunchFillActivityBundle(Bundle bundle) {
		super.onInitLaunchFillActivityBundle(bundle);
		
		// The "data" record is absent when the title-right button launches with an empty bundle;
		// the bundle then keeps only what the superclass put in.
		Record record = (Record) bundle.getSerializable("data");
		if(record != null) {
			// An empty plan_type counts as an unplanned visit: plan time is the captured day and
			// plan type is "1". Otherwise the id is parsed as the plan time and plan_type is used
			// as is, e.g. plan_type "2" with id "100" gives time 100 and type 2.
			boolean isOtherPlan = TextUtils.isEmpty(record.plan_type);
			long planTime;
			if(isOtherPlan) {
				planTime = mDayTimeMillSeconds;
			}else {
				planTime = SystemUtils.safeParseLong(record.getId());
			}
			String planType;
			if(isOtherPlan) {
				planType = "1";
			}else {
				planType = record.plan_type;
			}
			bundle = ShopInspectionUtils.buildFillBundle(bundle, record.getId(), planTime, 
					record.cli_id, IMKernel.getLocalUser());
			ShopInspectionUtils.buildFillPlanType(bundle, SystemUtils.safeParseInt(planType));
		}
	}
	
	@Override
	public void onChildViewClicked(BaseAdapter adapter, Object item,
			int id, View viewClick) {
		// Only the register button is handled; it opens sign-in with store-plan params keyed by
		// the zero-clock seconds of the captured day.
		if(id == R.id.btRegister){
			Record record = (Record)item;
			SystemUtils.launchActivity(this, StoreSignActivity.class, 
					StoreSignActivity.buildLaunchBudle(StoreSignActivity.TAG_SIGN_IN, record, 
							PatrolParams.createStorePlanParams(record.getId(),
									WUtils.getDayZeroClockSecond(mDayTimeMillSeconds),
											record.cli_id, record.cli_name), true));
		}
	}
	
	@Override
	protected String getAddText() {
		return null;
	}

	@Override
	public String onGetLoadEventCode() {
		return null;
	}
	
	@Override
	protected Class<?> getFillActivityClass(Bundle bundle) {
		return ShopInspectionFillActivity.class;
	}
	
	@Override
	protected void onTitleRightButtonClicked(View v) {
		super.onTitleRightButtonClicked(v);
		
		// The bundle has no "data" record, so onInitLaunchFillActivityBundle adds no plan fields
		// before buildFillPlanOutBundle prepares it for an out-of-plan fill.
		Bundle bundle = new Bundle();
		onInitLaunchFillActivityBundle(bundle);
		SystemUtils.launchActivity(this, getFillActivityClass(bundle), 
				ShopInspectionUtils.buildFillPlanOutBundle(bundle));
	}
	
	/**
	 * "1" shows uncomplete in orange and "2" completed in green. Any other value, including null
	 * (equals is called on the literal), shows the lost state in blue.
	 */
	public static void setStatus(TextView tv,String status) {
		if("1".equals(status)){
			tv.setText(R.string.uncomplete);
			SystemUtils.setTextColorResId(tv, R.color.orange);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_un, 0, 0, 0);
		}else if("2".equals(status)){
			tv.setText(R.string.completed);
			SystemUtils.setTextColorResId(tv, R.color.green);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_finish, 0, 0, 0);
		}else{
			tv.setText(R.string.store_plan_lost_states);
			SystemUtils.setTextColorResId(tv, R.color.blue);
			tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_miss, 0, 0, 0);
		}
	}
	
	/**
	 * Builds two texts. The time line reads "arrival ~ leave", with unregistered ends in light red
	 * and a duration only when both times are set. The info line lists each non-zero counter and
	 * then the draft count in red.
	 */
	public static void setStoreItemPublicValue(StoreViewHolder holder,StoreBaseItem storeItem,
			long time,HashMap<String, DraftGroup> mapIdToDraft) {
		Context context = holder.mTextViewInfo.getContext();
		SpannableStringBuilder ssb = new SpannableStringBuilder();
		if(storeItem.arrive_shop_time != 0){
			ssb.append(DateFormatUtils.format(storeItem.arrive_shop_time, DateFormatUtils.getHm()));
			ssb.append(" ").append(context.getString(R.string.shopinspection_arrive_store));
		}else{
			SpannableStringBuilder ssbDt = new SpannableStringBuilder(context.getString(R.string.store_plan_arrival_no_register));
	        ssbDt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_light)), 0, ssbDt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(ssbDt);
		}
		ssb.append(" ~ ");
		if(storeItem.leave_shop_time != 0){
			ssb.append(DateFormatUtils.format(storeItem.leave_shop_time, DateFormatUtils.getHm()));
			ssb.append(" ").append(context.getString(R.string.shopinspection_leave_store));
		}else{
			SpannableStringBuilder ssbDt = new SpannableStringBuilder(context.getString(R.string.store_plan_leave_no_register));
	        ssbDt.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red_light)), 0, ssbDt.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			ssb.append(ssbDt);
		}
		if(storeItem.arrive_shop_time != 0 && storeItem.leave_shop_time != 0){
			ssb.append("(").append(TimeUtils.getTimeQuantum(storeItem.arrive_shop_time, storeItem.leave_shop_time)).append(")");
		}
		holder.mTextViewTime.setText(ssb);
		
		ssb = new SpannableStringBuilder();
		// Each non-zero counter adds "label, "; a zero counter is left out, so the info line can
		// end up empty.
		if(storeItem.order_num != 0){
			ssb.append(context.getString(R.string.store_plan_order, storeItem.order_num)).append(", ");
		}
		if(storeItem.storage_num != 0){
			ssb.append(context.getString(R.string.store_plan_storage, storeItem.storage_num)).append(", ");
		}
		if(storeItem.daysale_num != 0){
			ssb.append(context.getString(R.string.store_plan_daysale, storeItem.daysale_num)).append(", ");
		}
		if(storeItem.return_num != 0){
			ssb.append(context.getString(R.string.store_plan_return, storeItem.return_num)).append(", ");
		}
		if(storeItem.arrival_num != 0){
			ssb.append(context.getString(R.string.store_plan_arrival, storeItem.arrival_num)).append(", ");
		}
		if(storeItem.date_num != 0){
			ssb.append(context.getString(R.string.store_plan_date, storeItem.date_num)).append(", ");
		}
		if(storeItem.exhibit_num != 0){
			ssb.append(context.getString(R.string.report_display_chenlie_tab)+storeItem.exhibit_num).append(", ");
		}
		if(storeItem.compete_num != 0){
			ssb.append(context.getString(R.string.store_plan_compete, storeItem.compete_num)).append(", ");
		}
		if(storeItem.photo_num != 0){
			ssb.append(context.getString(R.string.photo)+storeItem.photo_num).append(", ");
		}
		if(storeItem.summa_num != 0){
			ssb.append(context.getString(R.string.store_plan_summa, storeItem.summa_num)).append(", ");
		}
		if(mapIdToDraft != null){
			// Drafts are looked up by getDraftId, i.e. the item id followed by the day value.
			DraftGroup dg = mapIdToDraft.get(getDraftId(storeItem, time));
			if(dg != null){
				int size = dg.getDraftCount();
				if(size > 0){
					int length = ssb.length();
					ssb.append(context.getString(R.string.draft)).append(String.valueOf(size)).append(", ");
					// The span ends at length - 2 so the red colour stops before the trailing ",
					// ".
					ssb.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.red)), length, ssb.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
		}
		// Every entry ends with ", ", so a non-empty builder is at least 2 long; subSequence drops
		// the last separator. An empty builder hides the view.
		if(ssb.length() > 1){
			holder.mTextViewInfo.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setText(ssb.subSequence(0,ssb.length() - 2));
		}else{
			holder.mTextViewInfo.setText("");
			holder.mTextViewInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Plain string concatenation with no separator: id "12" and time 345 give "12345", which fits
	 * the "%"+time suffix pattern that setDayTime reads.
	 */
	public static String getDraftId(StoreBaseItem storeItem,long time) {
		return storeItem.getId()+time;
	}
	
	/**
	 * Single-row header whose TextView is built and labelled only when there is no convertView; a
	 * recycled view is returned unchanged.
	 */
	private static class HeaderAdapter extends HideableAdapter implements StickyHeader{
		
		private int mResId;
		
		public HeaderAdapter(int resId) {
			mResId = resId;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Context context = parent.getContext();
			if(convertView == null){
				TextView tv = new TextView(context);
				convertView = tv;
				tv.setText(mResId);
				tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
				tv.setMinHeight(SystemUtils.dipToPixel(context, 30));
				SystemUtils.setTextColorResId(tv, R.color.gray);
				tv.setGravity(Gravity.CENTER_VERTICAL);
				tv.setBackgroundResource(R.drawable.gen_list_withe);
				tv.setPadding(SystemUtils.dipToPixel(context, 7), 0, 0, 0);
			}
			return convertView;
		}
		@Override
		public boolean isItemViewTypeSticky(int viewType) {
			// Every view type is sticky, so this header pins while its section scrolls.
			return true;
		}
		@Override
		public View getStickyHeaderView(View convertView, int firstVisibleItem,
				int viewType, ViewGroup parent) {
			// viewType is passed as the position; getView ignores the position, so any value
			// produces the same header.
			return getView(viewType, convertView, parent);
		}
	}
	
	/**
	 * Renders plan records, forwards register-button clicks to mListener, and adds offline upload
	 * icons and error views through the activity's offline plugin.
	 */
	static class RecordAdapter extends SimpleItemAdapter<Record> implements View.OnClickListener{
		
		/**
		 * Owner of the listed records; the register button is shown only when this is the local
		 * user.
		 */
		private String mUid;
		private OnChildViewClickListener mListener;
		private long mDayTime;
		
		/**
		 * Null until setDayTime runs; setStoreItemPublicValue skips the draft count while it is
		 * null.
		 */
		public HashMap<String, DraftGroup> mMapIdToDraft;
		
		public RecordAdapter(String uid) {
			mUid = uid;
		}
		
		public void setOnChildViewClickListener(OnChildViewClickListener l){
			mListener = l;
		}
		
		/**
		 * Loads every store draft whose id ends with the given time and redraws, so the draft
		 * counts match that day.
		 */
		public void setDayTime(long time) {
			mDayTime = time;
			mMapIdToDraft = XDB.getInstance().readAllToMapIdLike("store_draft", "%"+time,true);
			notifyDataSetChanged();
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			StoreViewHolder holder;
			// Rows are inflated once and their StoreViewHolder is kept in the tag; recycled rows
			// reuse it.
			Record item = (Record) getItem(position);
			if (convertView == null) {
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.storeplan_adapter_store);
				holder = new StoreViewHolder(convertView);
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
			} else {
				holder = (StoreViewHolder) convertView.getTag();
			}
			onUpdateView(holder, item, convertView, parent);
			return convertView;
		}
		
		public void onUpdateView(StoreViewHolder holder,Record item,
				View convertView,  ViewGroup parent) {
			// Resets every field a previous bind may have changed, because recycled rows can
			// switch between statuses.
			holder.mTextViewTime.setText(null);
			holder.mTextViewInfo.setText(null);
			holder.mTextViewInfo.setMaxLines(Integer.MAX_VALUE);
			holder.mTextViewTime.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setVisibility(View.VISIBLE);
			holder.mButtonRegister.setVisibility(View.GONE);
			SystemUtils.setTextColorResId(holder.mTextViewInfo, R.color.gray);
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// A "#" placeholder carries an ImageSpan icon. A record with a lost time gets the
			// return icon; otherwise plan_type "2" gets the unplanned icon; other rows get no
			// icon.
			if (item.last_lost_time != 0L) {
				ssb.append("#");
				ssb.setSpan(
						new ImageSpan(parent.getContext(),
								R.drawable.tour_return, ImageSpan.ALIGN_BASELINE),
						0, ssb.length(),
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(" ");
			}else if("2".equals(item.plan_type)){
				ssb.append("#");
				ssb.setSpan(
						new ImageSpan(parent.getContext(),
								R.drawable.tour_unplanned, ImageSpan.ALIGN_BASELINE),
						0, ssb.length(),
						SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(" ");
			}
			if (!TextUtils.isEmpty(item.cli_name)) {
				ssb.append(item.cli_name);
			}
			holder.mTextViewType.setText(ssb);
			setStatus(holder.mTextViewStatus, item.status);
			holder.mTextViewStatus.setVisibility(View.VISIBLE);
			// Pending rows hide time and info. For the local user the register button replaces the
			// status text and carries the record in its tag for onClick.
			if("1".equals(item.status)){
				holder.mTextViewTime.setVisibility(View.GONE);
				holder.mTextViewInfo.setVisibility(View.GONE);
				if(IMKernel.isLocalUser(mUid)){
					holder.mButtonRegister.setVisibility(View.VISIBLE);
					holder.mButtonRegister.setOnClickListener(this);
					holder.mButtonRegister.setTag(item);
					holder.mTextViewStatus.setVisibility(View.GONE);
				}else{
					holder.mButtonRegister.setVisibility(View.GONE);
				}
			}else if("2".equals(item.status)){
				setStoreItemPublicValue(holder, item, mDayTime, mMapIdToDraft);
				if(isOfflineMode()){
					setOfflineStatus(item, holder.mTextViewType, convertView);
					holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.mTextViewStatus.setText(null);
				}
			}else if("3".equals(item.status)){
				holder.mTextViewTime.setVisibility(View.GONE);
				if(!TextUtils.isEmpty(item.lost_remark)){
					holder.mTextViewInfo.setMaxLines(2);
					holder.mTextViewInfo.setText(XApplication.getApplication()
							.getString(R.string.store_plan_lost_remark, item.lost_remark));
				}
				if(isOfflineMode()){
					setOfflineStatus(item, holder.mTextViewType, convertView);
					holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.mTextViewStatus.setText(null);
				}
			}else{
				if(isOfflineMode()){
					setOfflineStatus(item, holder.mTextViewType, convertView);
					holder.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
					holder.mTextViewStatus.setText(null);
				}
			}
		}
		
		/**
		 * Returns false before an activity is attached, so rows bound early get no offline
		 * decoration.
		 */
		public boolean isOfflineMode() {
			if(mActivity == null){
				return false;
			}
			return WUtils.isOfflineMode(mActivity);
		}
		
		protected void setOfflineStatus(Record item,TextView tvType,View v) {
			// Draft lists skip upload decoration entirely.
			if(isDraft()){
				return;
			}
			View btnDelete = v.findViewById(R.id.btnDelete);
			TextView tvError = (TextView) v.findViewById(R.id.tvError);
			TextView tvStatus = (TextView) v.findViewById(R.id.tvType);
			// Decoration needs both the type view and the delete button; the error view is
			// optional. The delete button is hidden first and is shown again only for failed
			// uploads.
			if(tvStatus != null && btnDelete != null){
				btnDelete.setVisibility(View.GONE);
				if(tvError != null){
					tvError.setVisibility(View.GONE);
				}
				updateOfflineStatus(item, tvStatus, tvError, btnDelete);
			}
		}

		protected void updateOfflineStatus(BaseItem item,TextView tvStatus,
				TextView tvError,View btnDelete) {
			// Without upload data for the item the text stays as it is; otherwise the state icon
			// goes in front of the existing type text.
			OfflineUploadData uploadData = getOfflineUploadData(item);
			if(uploadData != null){
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				int resId = generateOfflineStatusIcon(tvError, btnDelete, item, uploadData);
				if(resId != 0){
					ssb.append("#");
					ssb.setSpan(new ImageSpan(tvStatus.getContext(), resId, ImageSpan.ALIGN_BASELINE), 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
					ssb.append(" ");
				}
				ssb.append(tvStatus.getText());
				tvStatus.setText(ssb);
			}
		}
		
		@SuppressWarnings({ "unchecked", "rawtypes" })
		public OfflineUploadData getOfflineUploadData(BaseItem item) {
			// Only the first registered OfflineListItemActivityPlugin is asked; with none
			// registered the result is null.
			Iterator<?> it = mActivity.getPlugins(OfflineListItemActivityPlugin.class).iterator();
			if(it.hasNext()){
				return ((OfflineListItemActivityPlugin)it.next()).getOfflineUploadData(item);
			}
			return null;
		}
		
		protected final int generateOfflineStatusIcon(TextView tvError,View btnDelete,BaseItem item,OfflineUploadData uploadData) {
			int resId = 0;
			OfflineManager offlineManager = OfflineManager.getInstance();
			// Icon choice: uploading while an upload is in progress, upload when there is no
			// error, and otherwise the error path, which also wires the delete button.
			if(offlineManager.isDataUploading(mActivity.getParentFunId(),uploadData.getId())){
				resId = R.drawable.off_tag_uploading;
			}else{
				if(TextUtils.isEmpty(uploadData.mUploadError)){
					resId = R.drawable.off_tag_upload;
				}else{
					if(btnDelete != null){
						// A focusable child would take focus from the list row; turning focus off
						// keeps the row clickable while the button handles deletes with the item
						// in its tag.
						btnDelete.setFocusable(false);
						mActivity.setDeleteClickListener(btnDelete);
						btnDelete.setTag(item);
					}
					resId = onHandleErrorText(tvError,btnDelete, item, uploadData);
				}
			}
			return resId;
		}
		
		protected int onHandleErrorText(TextView tvError,View btnDelete,
				BaseItem item,OfflineUploadData uploadData) {
			if(btnDelete != null){
				btnDelete.setVisibility(View.VISIBLE);
			}
			if(tvError != null){
				tvError.setVisibility(View.VISIBLE);
				tvError.setText(uploadData.mUploadError);
			}
			return R.drawable.off_tag_wrong;
		}
		
		@Override
		public void onClick(View v) {
			// Only register-button clicks are forwarded, with the record taken from the button
			// tag.
			if(v.getId() == R.id.btRegister){
				if(mListener != null){
					mListener.onChildViewClicked(RecordAdapter.this, v.getTag(), v.getId(), v);
				}
			}
		}
		
		@Override
		public <T extends Record> void replaceAll(Collection<T> list) {
			// Replaces the contents in one step; a null collection leaves the adapter empty.
			mListObject.clear();
			if(list != null) {
				mListObject.addAll(list);
			}
			notifyDataSetChanged();
		}
	}
	
	private static class StoreViewHolder extends SimpleViewHolder {
		/**
		 * Views looked up by id in the storeplan row layout.
		 */
		public TextView mTextViewType,mTextViewTime,mTextViewInfo,mTextViewStatus;
	    public View mButtonRegister;

		
		public StoreViewHolder(View v) {
			super(v);
			mTextViewType = (TextView) findView(R.id.tvType);
			mTextViewTime = (TextView) findView(R.id.tvTime);
			mTextViewInfo = (TextView) findView(R.id.tvInfo);
			mTextViewStatus = (TextView) findView(R.id.tvStatus);
			mButtonRegister = findView(R.id.btRegister);
		}
	}
	
	/**
	 * Today's rows; adds an uploaded marker for records the offline manager reports as uploaded.
	 */
	private static class OfflineTodayRecordAdapter extends RecordAdapter{

		public OfflineTodayRecordAdapter(String uid) {
			super(uid);
		}

		@Override
		public void onUpdateView(StoreViewHolder holder,Record item,
				View convertView,  ViewGroup parent) {
			super.onUpdateView(holder, item, convertView, parent);
			
			// Pending rows hide delete and error views that a recycled row may still show from an
			// earlier failed upload.
			if("1".equals(item.status)){
				View btnDelete = convertView.findViewById(R.id.btnDelete);
				View tvError = convertView.findViewById(R.id.tvError);
				btnDelete.setVisibility(View.GONE);
				tvError.setVisibility(View.GONE);
			}
			
			// Uploaded records show the uploaded icon before the client name, replacing any icon
			// the base bind set, and lose the register button. Focusability is set in both
			// branches because rows are recycled.
			if(OfflineManager.getInstance().isRecordUploaded(item.getId())){
				SpannableStringBuilder ssb = new SpannableStringBuilder();
				ssb.append("#");
				ssb.setSpan(new ImageSpan(parent.getContext(),R.drawable.off_tag_uploaded, ImageSpan.ALIGN_BASELINE), 0, ssb.length(), SpannableStringBuilder.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(" ").append(item.cli_name);
				holder.mTextViewType.setText(ssb);
				holder.mButtonRegister.setVisibility(View.GONE);
				
				holder.mTextViewType.setFocusable(true);
			}else{
				holder.mTextViewType.setFocusable(false);
			}
		}
		
	}
	
	/**
	 * Splits pending offline records between the today adapter and the returned waiting list, and
	 * keeps both adapters, the header and the all-upload tab in step with upload changes.
	 */
	private class StorePlanOfflineUploadDataHandler extends OfflineListItemActivityPlugin.SimpleOfflineUploadDataHandlePlugin<Record>{

		@Override
		public List<Record> readOfflineUploadDatas(HashMap<String, String> mapUids) {
			// Starts from all pending records, then reads today's plan entries, whose id is the
			// zero-clock seconds of the captured day.
			List<Record> listData = super.readOfflineUploadDatas(mapUids);
			//联网和离线创建两个不同地方的计划的今天计划是一个，所以只显示成一个item
			RequestParams params = new RequestParams();
			params.add("id", String.valueOf(WUtils.getDayZeroClockSecond(mDayTimeMillSeconds)));
			List<Record> listToday = OfflineManager.getInstance().readDatas(Record.class, params);
			List<Record> listTemp = new ArrayList<Record>();
			synchronized (mTodayPlanRecords) {
				mTodayPlanRecords.clear();
				if(listToday != null){
					for(Record r : listToday){
						// indexOf uses Record equality; when a pending copy exists it replaces the
						// plan entry, so each plan shows up only once.
						int index = listData.indexOf(r);
						if(index >= 0){
							listTemp.add(listData.remove(index));
						}else{
							listTemp.add(r);
						}
						mTodayPlanRecords.put(r.getId(), r);
					}
				}
				// Remaining pending records whose "time" (seconds, multiplied by 1000) is on the
				// captured day move to the front of today's list and leave the waiting list.
				Iterator<Record> it = listData.iterator();
				while (it.hasNext()) {
					Record r = it.next();
					OfflineUploadData uploadData = getOfflineUploadDatas().get(r.getId());
					long time = SystemUtils.safeParseLong(uploadData.mHttpValues.get("time")) * 1000;
					if(DateUtils.isDateDayEqual(time, mDayTimeMillSeconds)){
						listTemp.add(0,r);
						it.remove();
					}
				}
			}
			final List<Record> listTempAdapter = listTemp;
			// The today adapter is replaced on the main thread; the records left in listData
			// become the waiting-upload section.
			XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
				
				@Override
				public void run() {
					mTodayRecordAdapter.replaceAll(listTempAdapter);
				}
			});
			return listData;
		}

		@Override
		public void onOfflineUploadDataChanged() {
			// Keeps the header visibility and the all-upload tab's enabled state in line with the
			// cached upload data.
			updateHeaderAdapter();
			getTabButtonAdapter().setEnableItem(R.string.all_upload, getOfflineUploadDatas().size() > 0);
		}

		@Override
		public void onOfflineUploadDataUpdated(OfflineUploadData uploadData) {
			// Caches the new upload data, then converts it to a record. A same-day record goes to
			// the top of today's list. Otherwise an existing today row is updated, and only when
			// none matches is it put into the pending set.
			getOfflineUploadDatas().put(uploadData.getId(), uploadData);
			Record r = OfflineManager.getInstance().uploadDataToItem(getParentFunId(), uploadData, getItemClass());
			if(r != null){
				long time = SystemUtils.safeParseLong(uploadData.mHttpValues.get("time")) * 1000;
				if(DateUtils.isDateDayEqual(time, mDayTimeMillSeconds)){
					mTodayRecordAdapter.updateOrInsertItem(0,r);
					onOfflineUploadDataChanged();
				}else{
					if( !mTodayRecordAdapter.updateItem(r) ){
						mSetAdapter.updateOrInsertItem(0,r);
						onOfflineUploadDataChanged();
					}
				}
			}
		}

		@Override
		public void onOfflineUploadDataDeleted(String id) {
			// The pending set is checked first. If the id isn't there, the cached upload data is
			// dropped and today's row either goes back to its stored plan entry or is removed.
			Record r = mSetAdapter.removeItemById(id);
			if(r == null){
				getOfflineUploadDatas().remove(id);
				synchronized (mTodayPlanRecords) {
					if(mTodayPlanRecords.containsKey(id)){
						mTodayRecordAdapter.updateItem(mTodayPlanRecords.get(id));
					}else{
						mTodayRecordAdapter.removeItemById(id);
					}
				}
			}
			onOfflineUploadDataChanged();
		}
	}
}
