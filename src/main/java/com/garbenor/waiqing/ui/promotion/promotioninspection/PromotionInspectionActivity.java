/*
 * Lists promotions for inspection by loading "/sales/promotion" with is_inspection=1. Each row
 * shows a status icon before the name, the time range, the person in charge and the inspection
 * count. A "new" marker appears when the row's max_id is newer than the ReadInfo stored for it.
 * The row's add button opens PromotionInspectionFillActivity, and tapping the row opens the
 * inspection records. Events from those screens update the list: an added inspection raises
 * check_num, and an inspection event clears the read cache so the markers are redrawn.
 */
package com.garbenor.waiqing.ui.promotion.promotioninspection;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.DynamicDrawableSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.Event;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.promotion.Promotion;
import com.garbenor.waiqing.ui.promotion.promotioninspection.PromotionInspectionRecordActivity.InspectionRecord;
import com.garbenor.waiqing.ui.promotion.promotionmanage.PromotionManageActivity;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class PromotionInspectionActivity extends ListItemActivity<Promotion> {

	protected static class PromotionInspectionAdapter extends SimpleItemAdapter<Promotion> implements OnClickListener{
		
		
		/**
		 * Loads each row's ReadInfo off the UI thread and toggles the new marker. The lookup uses
		 * the "promotion" store and the promotion id. When nothing is stored, a fresh ReadInfo is
		 * returned, so onUpdateView never receives null.
		 */
		AdapterViewValueLoader<PromotionViewHolder, Promotion, ReadInfo> mReadInfoLoader
			= new AdapterViewValueLoader<PromotionViewHolder, Promotion, ReadInfo>() {

			@Override
			protected ReadInfo doInBackground(Promotion t) {
				String id = "promotion";
				ReadInfo readInfo = (ReadInfo) XDB.getInstance().readById(id, t.getId(), true);
				if(readInfo == null){
					readInfo = new ReadInfo(t.getId());
				}
				return readInfo;
			}

			@Override
			public void onUpdateView(PromotionViewHolder tag, Promotion t,
					ReadInfo d) {
				// The promotion counts as read when its max_id is not newer than the stored read
				// id; the marker is then hidden through onUpdateEmpty, and otherwise shown.
				if (ReadInfo.hasRead(t.max_id, d.getReadedId())) {
					onUpdateEmpty(tag, t);
				}else{
					tag.mImageViewHasNew.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onUpdateEmpty(PromotionViewHolder tag, Promotion t) {
				tag.mImageViewHasNew.setVisibility(View.GONE);
			}
			
		};
		@Override
		public View getView(int pos, View convertView, ViewGroup parent) {
			// Views and the holder are created only for a new row. The adapter itself is the click
			// listener, so it is attached once here; the tag on the add button is reset on every
			// bind so a recycled row points at its current promotion.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.promotion_adapter_inspection);
				PromotionViewHolder holder = new PromotionViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				convertView.setTag(holder);
				
				holder.mTextViewAdd.setOnClickListener(this);
			}
			PromotionViewHolder holder = (PromotionViewHolder) convertView.getTag();
			Promotion promotion = (Promotion) getItem(pos);
			holder.mTextViewAdd.setTag(promotion);
			Context context = parent.getContext();
			SpannableStringBuilder builder = new SpannableStringBuilder();
			// "#" is a one-character placeholder that the status image span covers, from 0 to 1.
			// The text then continues with a space and the name, so a row reads as the icon, a
			// space and the name.
			builder.append("#");
			OffsetImageSpan span = new OffsetImageSpan(context, 
					PromotionManageActivity.getStatusDrawable(promotion.status),
					DynamicDrawableSpan.ALIGN_BASELINE);
			// Moves the icon down by 1dp relative to the baseline.
			span.setYOffset(SystemUtils.dipToPixel(context, 1));
			builder.setSpan(span, 0, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			builder.append(" ").append(promotion.name);
			holder.mTextViewName.setText(builder);
			holder.mTextViewTime.setText(promotion.getShowTime());
			holder.mTextViewChargePerson.setText(context.getString(R.string.promotion_chargeperson_s,promotion.charge_uname));
			
			// Binding is asynchronous; the marker is set when the loader delivers the ReadInfo.
			mReadInfoLoader.bindView(holder, promotion);
			
			holder.mTextViewTimes.setText(context.getString(R.string.promotion_inspectiontimes_s, promotion.check_num));
			
			return convertView;
		}
		
		@Override
		public void onClick(View v) {
			// Passes the promotion's id and name as the "id" and "name" extras that
			// PromotionInspectionFillActivity reads in onCreate.
			if(v.getId() == R.id.tvAdd){
				Promotion promotion = (Promotion) v.getTag();
				Bundle bundle = new Bundle();
				bundle.putString("id", promotion.getId());
				bundle.putString("name", promotion.name);
				SystemUtils.launchActivity(mActivity, PromotionInspectionFillActivity.class, bundle);
			}
		}
	}
	
	private static class PromotionViewHolder{
		
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvTimes")
		public TextView mTextViewTimes;
		@ViewInject(idString="tvChargePerson")
		public TextView mTextViewChargePerson;
		@ViewInject(idString="tvTime")
		public TextView mTextViewTime;
		@ViewInject(idString="tvAdd")
		public TextView mTextViewAdd;
		
		@ViewInject(idString="ivHasNew")
		public ImageView mImageViewHasNew;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The event code matches onGetLoadEventCode, so list loads go through this runner.
		mEventManager.registerEventRunner("/sales/promotion",
				new SimpleGetListRunner("/sales/promotion", Promotion.class));
		// These events come from the fill and record screens; onEventRunEnd handles both.
		addAndManageEventListener("/sales/inspectionadd");
		addAndManageEventListener("/sales/inspection");
	}
	
	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Extra request flag sent with every list load, on top of the base values.
		values.put("is_inspection","1");
	}
	
	@Override
	protected String getAddText() {
		return null;
	}
	
	@Override
	public String onGetLoadEventCode() {
		return "/sales/promotion";
	}
	
	@Override
	protected SetBaseAdapter<Promotion> onCreateSetAdapter() {
		return new PromotionInspectionAdapter();
	}
	
	@Override
	protected void launchDetailActivity(Promotion item) {
		Intent intent = new Intent(this, PromotionInspectionRecordActivity.class);
		// Hands the whole Promotion to the record screen as the "data" extra.
		intent.putExtra("data", item);
		startActivity(intent);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			// A successful refresh clears this function's sub-unread badge.
			WQApplication.clearFunctionSubUnread(WUtils.getFunId(this));
		}
	}
	
	@SuppressWarnings({ "unchecked" })
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode("/sales/inspectionadd")){
			if(event.isSuccess()){
				InspectionRecord record = event.findReturnParam(InspectionRecord.class);
				// The returned record is matched by promotion_id; if the promotion is not in the
				// loaded list, nothing changes.
				Promotion promotion = mSetAdapter.getItemById(record.promotion_id);
				if (promotion!=null) {
					promotion.check_num++;
					mSetAdapter.notifyDataSetChanged();
				}
			}
		}else if("/sales/inspection".equals(event.getStringCode())){
			if(event.isSuccess()){
				// Posted to run later: clearing the cache makes the next bind read ReadInfo from
				// the database again, and the views are then invalidated to redraw the markers.
				post(new Runnable() {
					
					@Override
					public void run() {
						((PromotionInspectionAdapter)mSetAdapter).mReadInfoLoader.clearCache();
						invalidateViews();
					}
				});
			}
		}
	}
}
