/*
 * Shows a promotion's supervision (inspection) records as a list and chooses, at creation, how
 * they are loaded through a PromotionInterface strategy. A plugin already attached to the activity
 * is used as is. Otherwise a serialized Promotion extra yields SimplePromotionInterface, which
 * pages "/sales/inspection" by promotion id, keeps read markers in the XDB "promotion" table and
 * loads local drafts. A bare "id" extra yields InspectionRecordIdPromotionInterface, which loads
 * one record from "/sale/inspection/info" and hides the add button. The adapter asks the strategy
 * for new-badge and edit visibility, and a photo tap opens the photo viewer.
 */
package com.garbenor.waiqing.ui.promotion.promotioninspection;

import android.content.Context;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.LaunchFillActivityBundlePlugin;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.adapter.ListItemPhotoAdapter;
import com.garbenor.waiqing.http.SimpleGetDetailExRunner;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.promotion.Promotion;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ExpandableTextView;

import it.sephiroth.android.library.widget.HListView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * 促销活动-督导记录
 *
 */
public class PromotionInspectionRecordActivity extends ListItemActivity<PromotionInspectionRecordActivity.InspectionRecord>{

	/**
	 * Set once in onCreate and used by the adapter and saveReadInfo, so it must be non-null before
	 * any row is bound.
	 */
	private PromotionInterface mPromotionInterface;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// The fallback chain checks an existing plugin first, then the "data" Promotion extra,
		// then the "id" string. With neither extra the activity finishes, and the return keeps the
		// title code from dereferencing a null strategy.
		mPromotionInterface = WUtils.getSinglePlugin(this, PromotionInterface.class);
		if(mPromotionInterface == null){
			Promotion promotion = (Promotion) getIntent().getSerializableExtra("data");
			if(promotion == null){
				String promotionId = getIntent().getStringExtra("id");
				if(TextUtils.isEmpty(promotionId)){
					finish();
					return;
				}else{
					mPromotionInterface = new InspectionRecordIdPromotionInterface(promotionId);
				}
			}else{
				mPromotionInterface = new SimplePromotionInterface(promotion);
			}
			// Only strategies built here are registered. This lets their plugin interfaces (HTTP
			// params, launch bundle, drafts, load code) join the activity's hooks.
			registerPlugin(mPromotionInterface);
		}
		mTextViewTitle.setText(mPromotionInterface.getPromotionName());
		String subTitle = mPromotionInterface.getSubTitle();
		if(!TextUtils.isEmpty(subTitle)){
			addSubTitle();
			mTextViewSubTitle.setText(subTitle);
		}
		
		// Hands "/sales/inspectionadd" results to an AddOrModifyActivityEventHandler bound to the
		// list adapter, so added or edited records reach the list.
		registerActivityEventHandlerEx("/sales/inspectionadd", new AddOrModifyActivityEventHandler(mSetAdapter, InspectionRecord.class));
		
		setNoResultTextId(R.string.promotion_inspection_no_result);
	}

	@Override
	protected SetBaseAdapter<InspectionRecord> onCreateSetAdapter() {
		return new PromotionInspectionAdapter();
	}

	/**
	 * Drafts are shown with the same adapter type, which tells them apart through item.isDraft().
	 */
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		return onCreateSetAdapter();
	}

	/**
	 * After a successful refresh, the first record of the returned list is stored as the read
	 * marker. An empty list stores nothing.
	 */
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			List<InspectionRecord> list = event.findReturnParam(List.class);
			if(list.size() > 0){
				InspectionRecord record = list.get(0);
				saveReadInfo(record);
			}
		}
	}

	/**
	 * A successful add counts as read only when WUtils.containHttpValue reports no "id" in the
	 * event. The user's own new record then does not appear as new.
	 */
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/sales/inspectionadd")){
			if(event.isSuccess()){
				if(!WUtils.containHttpValue(event, "id")){
					saveReadInfo(event.findReturnParam(InspectionRecord.class));
				}
			}
		}
	}
	
	protected void saveReadInfo(InspectionRecord record){
		mPromotionInterface.saveReadInfo(record);
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/sales/inspection";
	}
	
	private class PromotionInspectionAdapter extends SimpleItemAdapter<InspectionRecord> implements it.sephiroth.android.library.widget.AdapterView.OnItemClickListener{
		
		/**
		 * The span is set before " " and the value are appended, and SPAN_EXCLUSIVE_EXCLUSIVE
		 * keeps it from growing. For "Remark:" and "ok" the result is "Remark: ok", with only the
		 * first 7 characters in normal_black.
		 */
		public SpannableStringBuilder buildTextShowString(String title,String value){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(title);
			int len = builder.length();
			builder.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.normal_black)), 0, len, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ").append(value);
			return builder;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PromotionViewHolder holder = null;
			// Listeners are attached only when a row is inflated, because recycled rows keep them.
			// Per-item data travels through view tags set further down.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.promotion_adapter_inspectionrecord);
				holder = new PromotionViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
				
				mActivity.setEditClickListener(holder.mTextViewModifySummary);
				holder.mHListViewSumPhotos.setOnItemClickListener(this);
			}else{
				holder = (PromotionViewHolder) convertView.getTag();
			}
			
			InspectionRecord item = (InspectionRecord) getItem(position);
			boolean isDraft = item.isDraft();
			// Drafts and records the strategy reports as read never show the new badge.
			if(isDraft || mPromotionInterface.hasRead(item)){
				holder.mImageViewIsNew.setVisibility(View.GONE);
			}else{
				holder.mImageViewIsNew.setVisibility(View.VISIBLE);
			}
			
			if(isDraft){
				// Draft rows put the draft prefix before the client name. When no client is
				// chosen, the "no client chosen" string is used instead.
				SpannableStringBuilder builder = WUtils.buildDraftShowString();
				if(!TextUtils.isEmpty(item.cli_name)){
					builder.append(item.cli_name);
				}else{
					builder.append(WUtils.getString(R.string.no_choose_client));
				}
				holder.mTextViewName.setText(builder);
			}else{
				holder.mTextViewName.setText(item.cli_name);
			}
			
			Context context = parent.getContext();
			// Each optional text block is hidden when its field is empty. Otherwise it is shown as
			// a coloured label followed by the value.
			if(TextUtils.isEmpty(item.sale_info)){
				holder.mTextViewSalesSituation.setVisibility(View.GONE);
			}else{
				holder.mTextViewSalesSituation.setVisibility(View.VISIBLE);
				holder.mTextViewSalesSituation.setText(buildTextShowString(context.getString(R.string.promotion_salesituation)+":", item.sale_info));
				
			}
			
			if(TextUtils.isEmpty(item.largess_info)){
				holder.mTextViewGiftSituation.setVisibility(View.GONE);
			}else{
				holder.mTextViewGiftSituation.setVisibility(View.VISIBLE);
				holder.mTextViewGiftSituation.setText(buildTextShowString(context.getString(R.string.promotion_giftsituation)+":", item.largess_info));
				
			}

			if (TextUtils.isEmpty(item.remark)) {
				holder.mTextViewSalesSummary.setVisibility(View.GONE);
			} else {
				holder.mTextViewSalesSummary.setVisibility(View.VISIBLE);
				holder.mTextViewSalesSummary.setText(buildTextShowString(context.getString(R.string.remark) + ":", item.remark));

			}
			
			
			// The strip holds all three picture lists joined in a fixed order: activity, shelf
			// row, end socket. A new adapter is built on every bind. The item is stored as the
			// list's tag for onItemClick.
			if(item.activity_pic.size() > 0 || item.shelf_row_pic.size() > 0 || item.end_socket_pic.size() > 0){
				holder.mHListViewSumPhotos.setVisibility(View.VISIBLE);
				ListItemPhotoAdapter adapter = new ListItemPhotoAdapter();
				adapter.addAll(item.activity_pic);
				adapter.addAll(item.shelf_row_pic);
				adapter.addAll(item.end_socket_pic);
				holder.mHListViewSumPhotos.setAdapter(adapter);
				holder.mHListViewSumPhotos.setTag(item);
			}else{
				holder.mHListViewSumPhotos.setVisibility(View.GONE);
			}
			holder.mTextViewCreate.setText(parent.getContext().getString(R.string.promotion_create_s,item.uname,DateFormatUtils.format(item.time, DateFormatUtils.getBarsMdHm())));
			
			// Drafts can always be edited. Other records depend on canModify. The item goes into
			// the tag, where the shared edit click listener reads it.
			if(!isDraft && !mPromotionInterface.canModify(item)){
				holder.mTextViewModifySummary.setVisibility(View.GONE);
			}else{
				holder.mTextViewModifySummary.setVisibility(View.VISIBLE);
				holder.mTextViewModifySummary.setTag(item);
			}
			return convertView;
		}

		@Override
		public void onItemClick(
				it.sephiroth.android.library.widget.AdapterView<?> parent,
				View view, int position, long id) {
			// The record comes from the strip's tag set in getView. The tapped photo string and
			// all three lists go to the viewer, so it can open at that photo.
			InspectionRecord item = (InspectionRecord) parent.getTag();
			if(item != null){
				String photo = (String) parent.getItemAtPosition(position);
				PromotionInspectionLookPhotosActivity.launch(mActivity,
						item.activity_pic,
						item.shelf_row_pic,
						item.end_socket_pic,photo);
			}
		}
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, Object item, View view) {
		
	}

	/**
	 * Returns null here. Drafts come only from a strategy that implements LoadDraftActivityPlugin.
	 */
	@Override
	protected Collection<? extends BaseItem> onLoadDraft() {
		return null;
	}
	
	private static class PromotionViewHolder{
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		
		@ViewInject(idString="ivIsNew")
		public ImageView mImageViewIsNew;
		
		@ViewInject(idString="tvSalesSummary")
		public ExpandableTextView mTextViewSalesSummary;
		//销售情况
		@ViewInject(idString="tvSalesSituation")
		public ExpandableTextView mTextViewSalesSituation;

		//赠送情况
		@ViewInject(idString="tvGiftSituation")
		public ExpandableTextView mTextViewGiftSituation;

		//相片
		@ViewInject(idString="sumPhotos")
		public HListView mHListViewSumPhotos;
		
		//创建时间
		@ViewInject(idString="tvCreate")
		public TextView mTextViewCreate;
		
		//修改摘要
		@ViewInject(idString="tvModifySummary")
		public TextView mTextViewModifySummary;
	}
	
	/**
	 * Strategy that supplies title, subtitle, read tracking and edit rights, so the activity and
	 * adapter never check which launch mode is active.
	 */
	private interface PromotionInterface extends ActivityBasePlugin{
		public String getPromotionName();
		public String getSubTitle();
		public void saveReadInfo(InspectionRecord record);
		public boolean hasRead(InspectionRecord record);
		public boolean canModify(InspectionRecord record);
	}
	
	/**
	 * Handles the per-promotion list mode. mReadInfo is read from XDB once in the constructor.
	 * saveReadInfo writes to the database without updating mReadInfo, so hasRead keeps using the
	 * loaded value.
	 */
	private static class SimplePromotionInterface implements PromotionInterface
						,LoadDraftActivityPlugin,HttpParamActivityPlugin,LaunchFillActivityBundlePlugin{
		Promotion mPromotion;

		ReadInfo mReadInfo;
		
		public SimplePromotionInterface(Promotion promotion){
			mPromotion = promotion;
			// The list runner is registered on the shared event manager at construction, before
			// the activity asks for "/sales/inspection".
			PromotionInspectionRecordActivity.mEventManager.registerEventRunner("/sales/inspection", 
					new SimpleGetListRunner("/sales/inspection", InspectionRecord.class));
			mReadInfo = (ReadInfo) XDB.getInstance().readById("promotion", mPromotion.getId(), true);
		}
		
		@Override
		public String getPromotionName() {
			return mPromotion.name;
		}

		@Override
		public String getSubTitle() {
			return mPromotion.getShowTime();
		}

		@Override
		public void saveReadInfo(InspectionRecord record) {
			// Stores the record id, parsed with SystemUtils.safeParseLong, under the promotion id.
			// That value is what hasRead later compares against.
			XDB.getInstance().updateOrInsert("promotion", 
					new ReadInfo(mPromotion.getId(), SystemUtils.safeParseLong(record.getId())));
		}

		@Override
		public boolean hasRead(InspectionRecord record) {
			// Without a stored marker, every record counts as unread and shows the new badge.
			return mReadInfo != null ? mReadInfo.hasRead(SystemUtils.safeParseLong(record.getId())) : false;
		}

		@Override
		public boolean canModify(InspectionRecord record) {
			return record.is_edit;
		}

		@Override
		public Collection<? extends BaseItem> onLoadDraft() {
			// Draft ids start with the promotion id and a dash, and the LIKE pattern matches them.
			// For promotion "12" the pattern is "12-%".
			String start = mPromotion.getId() + "-";
			return DraftManager.draftToItems(InspectionRecord.class, 
					XDB.getInstance().readAllIdLike(DraftManager.getTableName(InspectionRecord.class), start + "%",true));
		}

		@Override
		public void onAddHttpParam(HashMap<String, String> param) {
			// Every list request is scoped to this promotion by the "promotion_id" parameter.
			param.put("promotion_id", mPromotion.getId());
		}

		@Override
		public void onHandleLaunchFillActivityBundle(Bundle bundle) {
			bundle.putString("id", mPromotion.getId());
			bundle.putString("name", mPromotion.name);
		}
	}
	
	/**
	 * Handles the single-record mode opened by record id. Read tracking is a no-op and the add
	 * button is hidden after creation.
	 */
	private static class InspectionRecordIdPromotionInterface extends ActivityPlugin<ListItemActivity<?>> 
				implements PromotionInterface,GetLoadEventCodeActivityPlugin,HttpParamActivityPlugin
				,LaunchFillActivityBundlePlugin{
		private String mId;
		
		public InspectionRecordIdPromotionInterface(String id) {
			mId = id;
			// Registers a detail runner for "/sale/inspection/info", which onGetLoadEventCode
			// returns in place of the activity's list code.
			PromotionInspectionRecordActivity.mEventManager.registerEventRunner("/sale/inspection/info", 
					new SimpleGetDetailExRunner("/sale/inspection/info", InspectionRecord.class));
		}

		@Override
		public String onGetLoadEventCode() {
			return "/sale/inspection/info";
		}

		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			mActivity.getAddHideable().setIsShow(false);
		}

		@Override
		public String getPromotionName() {
			return WUtils.getString(R.string.promotion_inspection_detail);
		}

		@Override
		public String getSubTitle() {
			return null;
		}

		@Override
		public void saveReadInfo(InspectionRecord record) {
		}

		@Override
		public boolean hasRead(InspectionRecord record) {
			// Always true, so no record shows the new badge in this mode.
			return true;
		}

		@Override
		public boolean canModify(InspectionRecord record) {
			// Editing also needs a non-empty promotion_id, because the launch bundle takes the
			// promotion id from the record.
			return record.is_edit && !TextUtils.isEmpty(record.promotion_id);
		}

		@Override
		public void onAddHttpParam(HashMap<String, String> param) {
			param.put("id", mId);
		}

		@Override
		public void onHandleLaunchFillActivityBundle(Bundle bundle) {
			// The bundle's "data" record supplies the promotion id and name. Without a record, the
			// bundle gets no id or name.
			InspectionRecord record = (InspectionRecord) bundle.getSerializable("data");
			if(record != null){
				bundle.putString("id", record.promotion_id);
				bundle.putString("name", record.name);
			}
		}
	}
	
	/**
	 * One supervision record, also used as a draft item. The picture lists start empty, so a
	 * record with no photos still has lists for getView to check with size().
	 */
	public static class InspectionRecord extends BaseItem{
		public InspectionRecord(String id) {
			super(id);
		}
		
		private static final long serialVersionUID = 1L;
		public String uid;
		public String uname;
		/**
		 * Passed to DateFormatUtils.format with the month-day-hour-minute pattern for the creation
		 * line.
		 */
		public long time;
		public String cli_id;
		public String cli_name;
		public String name;
		public String promotion_id;
		public boolean is_edit;
		
		@JsonAnnotation(listItem=String.class)
		public List<String> activity_pic = new ArrayList<String>();
		@JsonAnnotation(listItem=String.class)
		public List<String> shelf_row_pic = new ArrayList<String>();
		@JsonAnnotation(listItem=String.class)
		public List<String> end_socket_pic = new ArrayList<String>();

		public String largess_info;
		public String sale_info;
		public String remark;
		
	}
}
