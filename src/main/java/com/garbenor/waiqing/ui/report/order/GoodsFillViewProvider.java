/*
 * Binds an editable row for an ordered goods item. The row shows the name, the unit price (with a
 * progress bar while refreshing), the subtotal, a count field with plus and minus buttons, and a
 * remove icon. Typed and button-driven count changes both end up in the item's mInfo and are
 * reported to the listener given at construction. Each bind stores the current InfoItem and view
 * holder in view tags, so this single object can serve as the click listener for every row. Colors
 * flag data problems: blue for a changed unit price or an inconsistent subtotal, red for a count
 * equal to "error_num".
 */
package com.garbenor.waiqing.ui.report.order;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.fieldsitem.group.ChildFieldsItemLaunchClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.NumberViewProvider;
import com.garbenor.waiqing.ui.report.goods.GoodsCountHelper;
import com.garbenor.waiqing.ui.report.goods.GoodsCountInputTextWatcher;
import com.garbenor.waiqing.utils.WUtils;

public class GoodsFillViewProvider implements InfoItemAdapter.FillItemViewProvider,View.OnClickListener,
	Version2ViewWrapperProvider.Version2SperatorProvider,Version2ViewWrapperProvider.Version2TopItemProvider{
	
	/**
	 * Upper bound for typed counts and for the plus button; the minus button stops at 0.
	 */
	private int mMaxCount = 99999;
	private NumberViewProvider.OnCountChangeListener mListener;
	
	public GoodsFillViewProvider(NumberViewProvider.OnCountChangeListener l) {
		mListener = l;
	}
	
	@SuppressLint("ViewTag")
	@Override
	public View getView(int position, InfoItemAdapter.InfoItem infoItem, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {		
		// One-time setup for a new row. Remove and unit-price taps are wired only when the row
		// lives in a FillActivity.
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), 
					R.layout.order_goods_view_provider);
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			EditText etCount = (EditText) holder.findView(R.id.tvNumber);
			GoodsCountHelper.setInputType(etCount);
			Context context = parent.getContext();
			if(context instanceof FillActivity){
				FillActivity activity = (FillActivity) context;
				holder.findView(R.id.ivRemove).setOnClickListener(this);
				holder.findView(R.id.tvSinglePrice).setOnClickListener(
						new ChildFieldsItemLaunchClickListener(activity));
				activity.getEditTextInListViewHelper().manageEditText(etCount);
				activity.registerEditTextForClickOutSideHideIMM(etCount);
			}
		}
		SimpleViewHolder holder = SimpleViewHolder.get(convertView);
		InfoItemAdapter.setInfoItemInfo(infoItem, (TextView) holder.findView(R.id.tvName),
				infoItem.mNameDisplayer, infoItem.mName);
		// The current count, used below to check the subtotal.
		double dNum = WUtils.safeParseDouble(String.valueOf(infoItem.mInfo));
		
		TextView tvSinglePrice = (TextView) holder.findView(R.id.tvSinglePrice);
		tvSinglePrice.setTextColor(WUtils.getColor(R.color.gray));
		// The unit-price label comes from the sibling InfoItem whose id is in the "sin_price"
		// extra, or from a default string.
		InfoItemAdapter.InfoItem sinPriceItem = adapter.findInfoItemById((String) infoItem.getExtraValue("sin_price"));
		CharSequence cs = "";
		if(sinPriceItem == null){
			cs = WUtils.getString(R.string.report_order_single_price);
		}else{
			cs = sinPriceItem.mName;
		}
		double dSinData = 0;
		// While refreshing, only the label and progress bar show. dSinData stays 0, so the
		// subtotal check below is skipped.
		if(infoItem.mIsRefresh){
			tvSinglePrice.setText(cs);
			holder.show(R.id.pbPrice);
		}else{
			holder.hide(R.id.pbPrice);
			StringBuilder stringBuilder = new StringBuilder(cs);
			if(infoItem.mDataContext != null){
				DataContext sin_price = (DataContext) infoItem.mDataContext.getValue("sin_price");
				if(sin_price != null){
					String sSinPrice = WUtils.formatPrice(sin_price.id);
					// "old_sin_price" keeps the first formatted unit price seen and is stored in
					// the data context, so later binds compare against it.
					String sOldPrice = (String) infoItem.mDataContext.getValue("old_sin_price");
					if(TextUtils.isEmpty(sOldPrice)){
						infoItem.mDataContext.setValue("old_sin_price", sSinPrice);
					}else{
						// highlight a unit price that changed since it was first shown
						if(!TextUtils.equals(sOldPrice, sSinPrice)){
							tvSinglePrice.setTextColor(WUtils.getColor(R.color.blue));
						}
					}
					dSinData = WUtils.safeParseDouble(sin_price.id);
					stringBuilder.append(":");
					stringBuilder.append("¥").append(sSinPrice);
				}
			}
			tvSinglePrice.setText(stringBuilder);
		}
		// Set on every bind so that a recycled row's tag always refers to the current item's field
		// id.
		tvSinglePrice.setTag(infoItem.getExtraValue("sin_price"));

		InfoItemAdapter.InfoItem priceItem = adapter.findInfoItemById((String) infoItem.getExtraValue("price"));
		CharSequence name = "";
		if(priceItem == null){
			name = WUtils.getString(R.string.report_order_subtotal);
		}else{
			name = priceItem.mName;
		}
		StringBuilder stringBuilder = new StringBuilder(name);
		TextView tvPrice = (TextView) holder.findView(R.id.tvPrice);
		tvPrice.setTextColor(WUtils.getColor(R.color.gray));
		if(infoItem.mDataContext != null){
			DataContext priceDataContext = (DataContext) infoItem.mDataContext.getValue("price");
			if(priceDataContext != null){
				String sPrice = WUtils.formatPrice(priceDataContext.getId());
				stringBuilder.append(":");
				stringBuilder.append("¥").append(sPrice);
				// Example: count 3 and unit price 2.5 give 7.5. If the stored subtotal formats to
				// anything else, it turns blue. The check is skipped when the unit price is 0 or
				// missing.
				if(dSinData > 0){
					// highlight a subtotal that differs from count * unit price
					String sPrice2 = WUtils.formatPrice(dNum * dSinData);
					if(!sPrice2.equals(sPrice)){
						tvPrice.setTextColor(WUtils.getColor(R.color.blue));
					}
				}
			}
		}
		tvPrice.setText(stringBuilder);
		
		View ivRemove = holder.findView(R.id.ivRemove);
		ivRemove.setTag(infoItem);
		EditText editText = (EditText) holder.findView(R.id.tvNumber);
		// The previous bind's watcher is removed before setText, otherwise filling in this item's
		// count would write into the old item's mInfo and fire the listener. The new watcher is
		// added only after the text is set, so binding itself triggers no count change.
		TextWatcher textWatcher = (TextWatcher) editText.getTag(R.id.tvInfo);
		if(textWatcher != null){
			editText.removeTextChangedListener(textWatcher);
		}
		if(infoItem.mDataContext != null){
			// With the default of -1, a count is red only when it equals the stored "error_num".
			double dError = infoItem.mDataContext.getDoubleValue("error_num", -1);
			if(dError == WUtils.safeParseDouble(infoItem.mInfo.toString())){
				editText.setTextColor(WUtils.getColor(R.color.red_light));
			}else{
				editText.setTextColor(WUtils.getColor(R.color.normal_black));
			}
		}
		setEditTextSaveSelection(editText, infoItem.mInfo);
		MyTextWatcher myTextWatcher = new MyTextWatcher(editText, mMaxCount, infoItem);
		editText.setTag(R.id.tvInfo,myTextWatcher);
		editText.addTextChangedListener(myTextWatcher);
		View btnPlus = holder.findView(R.id.btnPlus);
		View btnMinus = holder.findView(R.id.btnMinus);
		btnPlus.setOnClickListener(this);
		btnMinus.setOnClickListener(this);
		// Default tag is the InfoItem and the R.id.tvInfo tag is the holder; onClick reads both
		// back.
		btnMinus.setTag(infoItem);
		btnMinus.setTag(R.id.tvInfo, holder);
		btnPlus.setTag(infoItem);
		btnPlus.setTag(R.id.tvInfo,holder);
		return convertView;
	}
	
	/**
	 * Sets the text but keeps the cursor where it was. A cursor at 0, or at or past the new end,
	 * moves to the end: a cursor at 3 in "120" goes to 2 when the text becomes "12".
	 */
	private void setEditTextSaveSelection(EditText editText,CharSequence s){
		int i = editText.getSelectionEnd();
		editText.setText(s);
		if( i >= editText.length() || i == 0){
			editText.setSelection(editText.length());
		}else{
			editText.setSelection(i);
		}	
	}
	
	@Override
	public void onClick(View v) {
		if(v.getId() == R.id.btnPlus){
			InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) v.getTag();			
			SimpleViewHolder holder = (SimpleViewHolder) v.getTag(R.id.tvInfo);
			// Setting the text fires the row's current watcher, which stores the value again and
			// notifies the listener.
			infoItem.mInfo = GoodsCountHelper.add(String.valueOf(infoItem.mInfo), mMaxCount);
			setEditTextSaveSelection((EditText) holder.findView(R.id.tvNumber), infoItem.mInfo);
		}else if(v.getId() == R.id.btnMinus){
			InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) v.getTag();			
			SimpleViewHolder holder = (SimpleViewHolder) v.getTag(R.id.tvInfo);
			infoItem.mInfo = GoodsCountHelper.reduce(String.valueOf(infoItem.mInfo),0);
			setEditTextSaveSelection((EditText)holder.findView(R.id.tvNumber), infoItem.mInfo);
		}else if(v.getId() == R.id.ivRemove){
			InfoItemAdapter.InfoItem infoItem = (InfoItemAdapter.InfoItem) v.getTag();
			// Removal deletes the whole group parsed from the item's id through the "add_mer"
			// group field, which must exist in the hosting FillActivity.
			InfoItemGroupFieldsItem fieldsItem = (InfoItemGroupFieldsItem) 
					((FillActivity)v.getContext()).getFieldsItem("add_mer");
			fieldsItem.requestDelete(InfoItemGroupAdapter.InfoItemGroup.parseGroupId(infoItem.getId()));
		}
	}
	
	@Override
	public boolean hasTopGraySeperator() {
		return false;
	}	
	
	@Override
	public boolean isAllSeperator() {
		return false;
	}	
	
	@Override
	public boolean isTopGraySeperator() {
		return false;
	}
	
	@Override
	public boolean isBottomLine() {
		return false;
	}
	
	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		return null;
	}
	
	/**
	 * Watcher bound to one InfoItem. After the base class's max-limit handling, it copies the text
	 * into the item and notifies the listener.
	 */
	class MyTextWatcher extends GoodsCountInputTextWatcher{		
		
		TextView mTextView;
		InfoItemAdapter.InfoItem mMenu;

		public MyTextWatcher(TextView tv,int maxInt,InfoItemAdapter.InfoItem menu) {
			super(maxInt);
			mTextView = tv;
			mMenu = menu;
		}

		@Override
		public void afterTextChanged(Editable s) {
			super.afterTextChanged(s);
			String sInfo = s.toString();
			if(TextUtils.isEmpty(sInfo)){
				sInfo = String.valueOf(0);
				// An emptied field becomes "0"; this replace re-enters the method once with "0",
				// so the item never holds an empty count.
				s.replace(0, s.length(), sInfo);
			}			
			mMenu.mInfo = sInfo;
			
			// Any edit clears the red error color set during binding.
			mTextView.setTextColor(WUtils.getColor(R.color.normal_black));
			if(mListener != null){
				mListener.onCountChange(mMenu);
			}
		}
	}
}
