/*
 * Shows the list of promotions fetched through "/sales/promotion" with is_inspection set to "0",
 * and on each row shows either the promotion's filled summary, a locally saved summary draft, or a
 * prompt to fill one in. onCreate registers the list runner and the add/modify handler, subscribes
 * to summary results and draft add/delete notifications, and reads all PromotionSummary drafts
 * from XDB on a background task into mMapIdToDraft. Until that read posts its result the map is
 * null, so rows render as if no draft exists and draft notifications are dropped. The adapter's
 * getView decides what each row shows and stores the promotion or summary in the button tags that
 * onClick reads to open the edit screens.
 */
package com.garbenor.waiqing.ui.promotion.promotionmanage;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.a.draft.Draft;
import com.garbenor.waiqing.ui.a.draft.DraftManager;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.promotion.Promotion;
import com.garbenor.waiqing.ui.promotion.Promotion.PromotionSummary;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ExpandableTextView;

import it.sephiroth.android.library.widget.HListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PromotionManageActivity extends ListItemActivity<Promotion>{
	
	/**
	 * Drafts keyed by draft id, which getView looks up with promotion.getId(); null until the
	 * background read finishes.
	 */
	private Map<String, PromotionSummary> mMapIdToDraft;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner("/sales/promotion", new SimpleGetListRunner<Promotion>("/sales/promotion", Promotion.class));
		// Results of "/sales/promotionadd", the code PromotionManageFillActivity pushes, go to an
		// AddOrModifyActivityEventHandler bound to mSetAdapter, so the list can reflect a saved
		// promotion without a reload.
		registerActivityEventHandlerEx("/sales/promotionadd", new AddOrModifyActivityEventHandler<Promotion>(mSetAdapter, Promotion.class));
		
		addAndManageEventListener("/sales/promotionsumma");
		addAndManageEventListener(WQEventCode.Notify_AddDraft);
		addAndManageEventListener(WQEventCode.Notify_DeleteDraft);
		
		// 取得所有Promotion Summary 草稿列表
		new AsyncTask<Void, Void, Map<String, PromotionSummary>>(){

			@Override
			protected Map<String, PromotionSummary> doInBackground(Void... params) {
				// Runs off the main thread; the map is built here and only handed to the UI in
				// onPostExecute.
				List<Draft> draftList = XDB.getInstance().readAll(DraftManager.getTableName(PromotionSummary.class), true);
				Map<String, PromotionSummary> map = new HashMap<String, PromotionSummary>();
				for(Draft draft : draftList){
					// If two drafts share an id, the later one read replaces the earlier.
					map.put(draft.getId(), draft.toItem(PromotionSummary.class));
				}
				return map;
			}
			
			@Override
			protected void onPostExecute(Map<String, PromotionSummary> result){
				// Runs on the main thread, so the adapter never sees a half-built map; the refresh
				// lets visible rows pick up their drafts.
				mMapIdToDraft = result;
				mSetAdapter.notifyDataSetChanged();
			}
		}.execute();
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> params) {
		super.onBuildHttpValues(params);
		// Added after the base parameters, so every list request carries is_inspection=0.
		params.put("is_inspection", "0");
	}
	
	@Override
	protected SetBaseAdapter<Promotion> onCreateSetAdapter() {
		return new PromotionManageAdapter();
	}

	@Override
	public void onEventRunEnd(Event event) {
		// A newly saved draft replaces any draft with the same id; if the initial read has not
		// finished yet the map is null and the notification is ignored.
		if(event.getEventCode() == WQEventCode.Notify_AddDraft){
			PromotionSummary summary = event.findParam(PromotionSummary.class);
			if(summary != null && mMapIdToDraft != null){
				mMapIdToDraft.put(summary.getId(), summary);
				mSetAdapter.notifyDataSetChanged();
			}
		}else if(event.getEventCode() == WQEventCode.Notify_DeleteDraft){
			// The delete notification carries only the draft id as a String parameter.
			String id = event.findParam(String.class);
			if(mMapIdToDraft != null){
				mMapIdToDraft.remove(id);
				mSetAdapter.notifyDataSetChanged();
			}
		}else{
			// Every other event goes to the base class first, so the normal list loading still
			// happens.
			super.onEventRunEnd(event);
			if(event.isEventCode("/sales/promotionsumma") && event.isSuccess()){
				// The summary is attached to the first promotion with the same id and the loop
				// stops there; getView then reads it from promotion.mSummary.
				PromotionSummary summary = event.findReturnParam(PromotionSummary.class);
				for(Promotion promotion : mSetAdapter.getAllItem()){
					if(promotion.getId().equals(summary.getId())){
						promotion.mSummary = summary;
						mSetAdapter.notifyDataSetChanged();
						break;
					}
				}
			}
		}
	}

	/**
	 * Status 1, 2 and 3 map to the start, in-progress and end tag drawables; any other status
	 * returns 0. Status 3 is also what the rest of this class treats as ended.
	 */
	public static int getStatusDrawable(int status){
		switch(status){
			case 1:
				return R.drawable.promotion_tag_start;
			case 2:
				return R.drawable.promotion_tag_progress;
			case 3:
				return R.drawable.promotion_tag_end;
		}
		return 0;
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/sales/promotion";
	}
	
	protected class PromotionManageAdapter extends SimpleItemAdapter<Promotion> implements View.OnClickListener{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			PromotionViewHolder holder = null;
			// New rows inflate the layout, bind the holder fields by their idString names and
			// attach this adapter as the click listener once; recycled rows reuse the holder kept
			// in the tag.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.promotion_adapter_manager);
				
				holder = new PromotionViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				
				holder.mTextViewModifyPromotion.setOnClickListener(this);
				holder.mTextViewModifySummary.setOnClickListener(this);
				holder.mTextViewFillSummary.setOnClickListener(this);
				
				convertView.setTag(holder);
			}else{
				holder = (PromotionViewHolder)convertView.getTag();
			}
			
			Promotion promotion = (Promotion)getItem(position);
			Context context = parent.getContext();
			
			// The "#" is only a placeholder character: the image span covers index 0 to 1 and
			// draws the status tag shifted 1dp, then a space and the name follow, e.g. status 2
			// and name "Spring" shows the in-progress tag then " Spring".
			SpannableStringBuilder spannable = new SpannableStringBuilder();
			spannable.append("#");
			spannable.setSpan(new OffsetImageSpan(context, getStatusDrawable(promotion.status),
					DynamicDrawableSpan.ALIGN_BASELINE).setYOffset(SystemUtils.dipToPixel(context, 1)),
					0, spannable.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			spannable.append(" ");
			spannable.append(promotion.name);
			
			holder.mTextViewName.setText(spannable);
			
			holder.mTextViewTime.setText(promotion.getShowTime());
			holder.mTextViewBudget.setText(context.getString(R.string.promotion_budget_s, promotion.budget));
			WUtils.updatePhotosHListView(holder.mHListViewProPhotos, promotion.pics);
			holder.mTextViewChargePerson.setText(context.getString(R.string.promotion_chargeperson_s, promotion.charge_uname));
			holder.mTextViewCreatePerson.setText(context.getString(R.string.promotion_createperson, promotion.uname));

			// 执行人与创建人相同，并且促销进程不是已结束的情况下，才能看到“修改促销实况”，即“编辑”按钮
			if(IMKernel.isLocalUser(promotion.uid) && promotion.promotion_edit && promotion.status != 3){
				holder.mTextViewModifyPromotion.setVisibility(View.VISIBLE);
				holder.mTextViewModifyPromotion.setTag(promotion);
			}else{
				holder.mTextViewModifyPromotion.setVisibility(View.GONE);
			}
			
			// promotion.mSummary is dereferenced below without a null check, so every listed
			// promotion must carry a summary object.
			PromotionSummary summary = promotion.mSummary;
			PromotionSummary draft = null;
			if(mMapIdToDraft != null){
				draft = mMapIdToDraft.get(promotion.getId());
			}
			
			// 已填写时显示实效，否则有草稿时显示草稿，都没有则显示“填写实效”
			if(summary.has_fill || draft != null){
				if(summary.has_fill){
					draft = summary;
				}
	
				// The explanation collapses to 2 lines when the summary block is shown and to 6
				// lines otherwise.
				holder.mTextViewInfo.setMaxCollapsedLines(2);
				
				holder.mViewFillSummary.setVisibility(View.VISIBLE);
				holder.mTextViewFillSummary.setVisibility(View.GONE);
				holder.mViewSummary.setVisibility(View.VISIBLE);
				
				if(draft.has_fill){
					holder.mTextViewSummaryName.setText(R.string.promotion_summary);
				}else{
					SpannableStringBuilder ssb = WUtils.buildDraftShowString();
					ssb.append(parent.getContext().getString(R.string.promotion_summary));
					holder.mTextViewSummaryName.setText(ssb);
				}
				// Amounts are prefixed with the ¥ sign.
				holder.mTextViewTotalSales.setText("\u00a5" + draft.getSale_price());
				holder.mTextViewSalesCost.setText("\u00a5" + draft.getPromotion_price());
				// Each text section is hidden when empty and shown again otherwise, so a recycled
				// row never keeps a previous row's text or visibility.
				if(TextUtils.isEmpty(draft.sale_info)){
					holder.mTextViewSalesSituation.setVisibility(View.GONE);
				}else{
					holder.mTextViewSalesSituation.setVisibility(View.VISIBLE);
					holder.mTextViewSalesSituation.setText(buildTextShowString(context.getString(R.string.promotion_salesituation) + ":", draft.sale_info));
				}
				if(TextUtils.isEmpty(draft.largess_info)){
					holder.mTextViewGiftSituation.setVisibility(View.GONE);
				}else{
					holder.mTextViewGiftSituation.setVisibility(View.VISIBLE);
					holder.mTextViewGiftSituation.setText(buildTextShowString(context.getString(R.string.promotion_giftsituation) + ":", draft.largess_info));
				}
				if(TextUtils.isEmpty(draft.summary)){
					holder.mTextViewSalesSummary.setVisibility(View.GONE);
				}else{
					holder.mTextViewSalesSummary.setVisibility(View.VISIBLE);
					holder.mTextViewSalesSummary.setText(buildTextShowString(context.getString(R.string.promotion_summary) + ":", draft.summary));
				}
				WUtils.updatePhotosHListView(holder.mHListViewSumPhotos, draft.summary_pics);
				
				// The edit button appears for an editable summary when the local user is the
				// charge person, or always for a draft; its tag carries the shown summary so
				// onClick can tell a filled summary from a draft by has_fill.
				if((draft.summary_edit && IMKernel.isLocalUser(promotion.charge_uid)) || draft.isDraft()){
					holder.mTextViewModifySummary.setVisibility(View.VISIBLE);
					holder.mTextViewModifySummary.setTag(draft);
				}else{
					holder.mTextViewModifySummary.setVisibility(View.GONE);
				}
			}else{
				holder.mTextViewInfo.setMaxCollapsedLines(6);
				
				// 执行人与填写实效人（负责人）是同一人的情况下，显示填写实效，否则不显示
				if(IMKernel.isLocalUser(promotion.charge_uid)){
					holder.mViewFillSummary.setVisibility(View.VISIBLE);
					holder.mTextViewFillSummary.setVisibility(View.VISIBLE);
					
					// 促销进程已结束时显示为蓝色，否则置灰色
					if(promotion.status == 3){
						SystemUtils.setTextColorResId(holder.mTextViewFillSummary, R.color.blue);
						holder.mTextViewFillSummary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.promotion_icon_edit, 0, 0, 0);
					}else{
						SystemUtils.setTextColorResId(holder.mTextViewFillSummary, R.color.gray);
						holder.mTextViewFillSummary.setCompoundDrawablesWithIntrinsicBounds(R.drawable.promotion_icon_edit_d, 0, 0, 0);
					}
				}else{
					holder.mViewFillSummary.setVisibility(View.GONE);
					holder.mTextViewFillSummary.setVisibility(View.GONE);
				}
				
				// Set even when the prompt is hidden, so the tag always points at this row's
				// promotion.
				holder.mTextViewFillSummary.setTag(promotion);
				holder.mViewSummary.setVisibility(View.GONE);
			}
			holder.mTextViewInfo.setText(promotion.explain);
			
			return convertView;
		}
		
		/**
		 * Only the label is colored normal_black; the space and the info after it keep the view's
		 * own color, e.g. a black "Summary:" followed by plain " text".
		 */
		public SpannableStringBuilder buildTextShowString(String name, String info){
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			ssb.append(name);
			int length = ssb.length();
			ssb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.normal_black)), 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			ssb.append(" ");
			ssb.append(info);
			
			return ssb;
		}
		
		@Override
		public void onClick(View v) {
			// Clicks are routed by view id. Filling a summary sends only the promotion id and is
			// allowed only once status is 3.
			if(v.getId() == R.id.tvFillSummary){
				Promotion promotion = (Promotion)v.getTag();
				if(promotion.status == 3){
					SystemUtils.launchIDActivity(mActivity, PromotionManageFillSummaryActivity.class, promotion.getId());
				}else{
					mActivity.showYesNoDialog(R.string.ok, 0 , R.string.promotion_not_finish, null);
				}
			}else if(v.getId() == R.id.tvModifyPromotion){
				Promotion promotion = (Promotion)v.getTag();
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", promotion);
				SystemUtils.launchActivity(mActivity, PromotionManageFillActivity.class, bundle);
			}else if(v.getId() == R.id.tvModifySummary){
				PromotionSummary draft = (PromotionSummary)v.getTag();
				Bundle bundle = new Bundle();
				// A filled summary is passed under "data" and a draft under "draft", so the
				// summary screen receives each under its own key.
				if(draft.has_fill){
					bundle.putSerializable("data", draft);
				}else{
					bundle.putSerializable("draft", draft);
				}
				SystemUtils.launchActivity(mActivity, PromotionManageFillSummaryActivity.class, bundle);
			}
		}
	}
	
	/**
	 * Fields are bound by FinalActivity.initInjectedView through their idString values, so each
	 * value must match an id in promotion_adapter_manager.
	 */
	private static class PromotionViewHolder{
		
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvTime")
		public TextView mTextViewTime;
		@ViewInject(idString="tvBudget")
		public TextView mTextViewBudget;
		@ViewInject(idString="tvInfo")
		public ExpandableTextView mTextViewInfo;
		@ViewInject(idString="proPhotos")
		public HListView mHListViewProPhotos;
		@ViewInject(idString="sumPhotos")
		public HListView mHListViewSumPhotos;
		@ViewInject(idString="tvChargePerson")
		public TextView mTextViewChargePerson;
		@ViewInject(idString="tvCreatePerson")
		public TextView mTextViewCreatePerson;
		
		@ViewInject(idString="tvModifyPromotion")
		public TextView mTextViewModifyPromotion;
		
		@ViewInject(idString="viewFillSummary")
		public View mViewFillSummary;
		@ViewInject(idString="tvFillSummary")
		public TextView mTextViewFillSummary;
		
		@ViewInject(idString="viewSummary")
		public View mViewSummary;
		@ViewInject(idString="tvSummaryName")
		public TextView mTextViewSummaryName;
		@ViewInject(idString="tvModifySummary")
		public TextView mTextViewModifySummary;
		@ViewInject(idString="tvTotalSales")
		public TextView mTextViewTotalSales;
		@ViewInject(idString="tvSalesCost")
		public TextView mTextViewSalesCost;
		@ViewInject(idString="tvSalesSituation")
		public ExpandableTextView mTextViewSalesSituation;
		@ViewInject(idString="tvGiftSituation")
		public ExpandableTextView mTextViewGiftSituation;
		@ViewInject(idString="tvSalesSummary")
		public ExpandableTextView mTextViewSalesSummary;
	}
}
