/*
 * Supplies the read-only report detail screen with view providers that draw each field as text and
 * hide rows that have nothing to show. Default and multi-line fields show "name:   info".
 * Text-and-photo fields add a photo strip. Start/end time fields show a formatted range. The
 * amount provider shows payable, total and their difference, read from the item's DataContext.
 * Every provider inflates a row when the adapter passes a null view and reuses it otherwise. The
 * three text providers call adapter.hideItem or showItem on every bind, so visibility follows the
 * current data. createSquerPhotoAdapter builds a four-column photo grid with delete icons around
 * the caller's adapter or a rounded-square default.
 */
package com.garbenor.waiqing.ui.report;

import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.view.RoundAngleSquareImageView;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.adapter.DefaultInfoItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.NameColorProvider;
import com.garbenor.waiqing.adapter.InfoItemViewWrapperProvider;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.SimpleFillNameColorProvider;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.ui.a.customfields.EditAndPhotoCustomFieldsViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.list.ListTypeUtils;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider.PhotoAdapterCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.BottomGraySeperatorType;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2SperatorProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider.Version2TopItemProvider;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

/**
 * The list framework asks this object for one provider per field kind, plus a separator wrapper, a
 * background color and a name color provider; each call returns a fresh instance.
 */
public class ReportDetailGoodsFieldsItemUIType extends ItemUIType{

	public ReportDetailGoodsFieldsItemUIType(boolean isReport) {
		super(isReport);
	}

	@Override
	public FillItemViewProvider getDefaultItemViewProvider() {
		return new ReportDetailDefalutItemViewProvider();
	}
	
	@Override
	public FillItemViewProvider getBlankViewProvider(int position) {
		// The position is ignored, so every blank row gets the same kind of provider.
		return new BlankFieldsItem.BlankViewProviderVersion2();
	}

	@Override
	public InfoItemViewWrapperProvider getViewWrapperProvider() {
		return new Version2ViewWrapperProvider();
	}

	@Override
	public FillItemViewProvider getPhotoItemViewProvider(PhotoAdapterCreator creator) {
		// Photo fields and edit-and-photo fields share one provider, so both show the text line
		// followed by the photo strip.
		return new ReportDetailWordsAndPhotoCustomFieldsViewProviderVersion(creator);
	}

	@Override
	public FillItemViewProvider getEditAndPhotoItemViewProvider(PhotoAdapterCreator creator, boolean isPhoto) {
		// isPhoto is not used; the row shows photos whenever the item's DataContext holds any.
		return new ReportDetailWordsAndPhotoCustomFieldsViewProviderVersion(creator);
	}

	@Override
	public FillItemViewProvider getMultiLineEditItemViewProvider(boolean isPhoto) {
		// Multi-line edit fields are shown exactly like one-line fields, as a single "name:
		// info" text.
		return new ReportDetailDefalutItemViewProvider();
	}

	@Override
	public FillItemViewProvider getStartAndEndTimeItemViewProvider() {
		return new StartAndTimeFieldsViewProvider();
	}

	@Override
	public int getFormBackgroundColor() {
		return WUtils.getColor(R.color.bg_color_version2);
	}

	@Override
	public NameColorProvider getNameColorProvider() {
		// The two color resources are the choice the photo row makes through
		// getNameColor(infoItem.isMustFit()).
		return new SimpleFillNameColorProvider(R.color.must_fit_light,R.color.fill_name_normal);
	}
	
	/**
	 * Uses the creator's adapter when UIParam has one, otherwise a SquerPhotoAdapter. The returned
	 * tag holds the raw adapter, the edit wrapper and the grid wrapper so callers can reach each
	 * layer.
	 */
	public static PhotoViewProviderVersion2.AdapterTag createSquerPhotoAdapter(UIParam param,boolean canEditPhoto){
		PhotoViewProviderVersion2.AdapterTag tag = new PhotoViewProviderVersion2.AdapterTag();
		
		PhotoAdapter adapter;
		if(param.mPhotoAdapterCreator == null){
			adapter = new SquerPhotoAdapter();
		}else{
			adapter = param.mPhotoAdapterCreator.onCreatePhotoAdapter();
		}
		// canEditPhoto is handed to the adapter before it is wrapped, so the wrappers see the
		// final item set.
		adapter.setIsCameraAdd(canEditPhoto);
		
		tag.mEditAdapterWrapper = new EditAdapterWrapper(adapter)
		.setDelIcon(R.drawable.gen_pic_close)
		.setRightMargin(WUtils.dipToPixel(4))
		.setTopMargin(WUtils.dipToPixel(5));
		// The grid wraps the edit wrapper rather than the raw adapter, so each of the 4 cells per
		// row carries the delete icon and margins set above.
		GridAdapterWrapper gridAdapterWrapper = new GridAdapterWrapper(tag.mEditAdapterWrapper, 4);
		gridAdapterWrapper.setHorizontalSpace(WUtils.dipToPixel(7));
		gridAdapterWrapper.setVerticalSpace(WUtils.dipToPixel(6));
		gridAdapterWrapper.setPadding(0);
		
		tag.mPhotoAdapter = adapter;
		tag.mGridAdapterWrapper = gridAdapterWrapper;
		return tag;
	}
	
	public static class ReportDetailDefalutItemViewProvider extends DefaultInfoItemViewProvider
	{
		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent, InfoItemAdapter adapter) {
			// There is no view holder; tvName is looked up again on every bind.
			if(view == null){
				view = WUtils.inflate(parent.getContext(),
						R.layout.goods_detail_default_version,null);
			}
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			// An empty or null info hides the whole row. The inflated view is still returned so
			// the adapter has something to recycle.
			if(TextUtils.isEmpty(infoItem.mInfo)){
				adapter.hideItem(infoItem);
			}else{
				adapter.showItem(infoItem);
				// Only items whose "customfields_type" extra is "tel" get phone-number links.
				if(TextUtils.equals((String) infoItem.getExtra("customfields_type"), "tel")){
					tvName.setAutoLinkMask(Linkify.PHONE_NUMBERS);
				}else{
					// The mask is reset explicitly because a recycled view may still carry the tel
					// mask from an earlier item.
					tvName.setAutoLinkMask(0);
				}
				StringBuilder sb = new StringBuilder();
				sb.append(TextUtils.isEmpty(infoItem.mName) ? "" : infoItem.mName);
				// A colon is added only when the name has neither an ASCII nor a full-width colon.
				// For example, "Price" with info "12" gives "Price:   12", while "Price：" gives
				// "Price：   12". A null name becomes "null", which has no colon, so the text is ":
				// 12".
				if(!String.valueOf(infoItem.mName).contains(":") && !String.valueOf(infoItem.mName).contains("：")){
					sb.append(":");
				}
				sb.append("   ");
				sb.append(infoItem.mInfo);
				tvName.setText(sb.toString());
			}

			return view;
		}
		
	}
	
	/**
	 * Shows the field name and text together in tvName, with the item's photos in a LinearListView
	 * below, and hides the row only when both are empty.
	 */
	static class ReportDetailWordsAndPhotoCustomFieldsViewProviderVersion
	extends EditAndPhotoCustomFieldsViewProviderVersion2{
		
		public ReportDetailWordsAndPhotoCustomFieldsViewProviderVersion(PhotoAdapterCreator param) {
			super(param);
		}
		
		@Override
		public View getView(int position, InfoItem infoItem, View view, ViewGroup parent, InfoItemAdapter adapter) {
			ViewHolder vh;
			// The holder is created once per inflated view and stored as its tag, so recycled
			// views skip findViewById.
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.goods_detail_photo_and_edit);
				TextView tvName = (TextView) view.findViewById(R.id.tvName);
				
				vh = new ViewHolder();
				vh.mTextViewName = tvName;
				vh.mListView = (LinearListView) view.findViewById(R.id.llvPhoto);
				
				view.setTag(vh);
			}else{
				vh = (ViewHolder) view.getTag();
			}
			
			TextView tvname = vh.mTextViewName;
			tvname.setText(infoItem.mName);
			// The text set above is replaced further down, but this name color stays on the row.
			tvname.setTextColor(adapter.getNameColorProvider().getNameColor(infoItem.isMustFit()));
			LinearListView photolist = vh.mListView;
			
			// Runs on every bind, so the item is marked not fillable whenever it is displayed
			// here.
			infoItem.setCanFill(false);
			
			TextView tvReportInfo = vh.mTextViewName;
			StringBuilder sb = new StringBuilder();
			// Unlike the default provider, an empty name adds no colon or spacing, and two spaces
			// are used instead of three. For example, name "Note" with empty info gives "Note:  ".
			if (!TextUtils.isEmpty(infoItem.mName)) {
				sb.append(infoItem.mName);
				// A colon is added only when the name has none of its own.
				if (!infoItem.mName.toString().contains(":")
						&& !infoItem.mName.toString().contains("：")) {
					sb.append(":");
				}
				sb.append("  ");
			}
			sb.append(TextUtils.isEmpty(infoItem.mInfo) ? "" : infoItem.mInfo);
			
			tvReportInfo.setText(sb.toString());
			
			// Photo paths come from the item's DataContext, not from mInfo, so a row with no text
			// but one photo is still shown.
			List<String> lsPaths = PhotoFieldsItem.getPhotos(infoItem.mDataContext);
			int  photoNum = lsPaths.size();
			if(TextUtils.isEmpty(infoItem.mInfo) && photoNum <= 0){
				adapter.hideItem(infoItem);
			} else {
				// Visibility is set on both branches because a recycled view may have been showing
				// another item's photos.
				if (photoNum > 0) {
					photolist.setVisibility(View.VISIBLE);
					ListTypeUtils.updateListPhotoUI(photolist, lsPaths);
				} else {
					photolist.setVisibility(View.GONE);
				}
				adapter.showItem(infoItem);
			}
			return view;
		}
		
		@Override
		public BottomGraySeperatorType getBottomGraySeperator() {
			// Together with the two overrides below, this row draws no separators or bottom line
			// of its own.
			return BottomGraySeperatorType.NoNeed; 
		}
		
		private static class ViewHolder{
			TextView mTextViewName;
			LinearListView mListView;
		}
		
		@Override public boolean isBottomLine() {return false;}
		@Override public boolean isTopGraySeperator() {return false;}
	}

	static class StartAndTimeFieldsViewProvider implements FillItemViewProvider{
		
		@Override
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(view == null){
				view = WUtils.inflate(parent.getContext(),
						R.layout.goods_detail_default_version,null);
			}
			
			TextView tvName = (TextView) view.findViewById(R.id.tvName);
			DataContext dataContext = infoItem.mDataContext;
			// A start and end of 0 are both treated as unset, and with no DataContext the row is
			// hidden as well.
			if(dataContext == null){
				adapter.hideItem(infoItem);
			}else if (dataContext.getStartTime() == 0 && dataContext.getEndTime() == 0) {
				adapter.hideItem(infoItem);
			}else{
				adapter.showItem(infoItem);
				StringBuilder sb = new StringBuilder();
				sb.append(TextUtils.isEmpty(infoItem.mName) ? "" : infoItem.mName);
				if(!String.valueOf(infoItem.mName).contains(":") && !String.valueOf(infoItem.mName).contains("：")){
					sb.append(":");
				}
				sb.append("   ");
				// With only an end time, the text is the formatted end followed by
				// R.string.zhiqian. With only a start, it is the start followed by
				// R.string.zhihou. With both, it is "start goods_detail_to end". Every time uses
				// DateFormatUtils.getBarsYMdHm().
				if (dataContext.getStartTime() == 0) {
					sb.append(DateFormatUtils.format(dataContext.getEndTime(), DateFormatUtils.getBarsYMdHm()));
					sb.append(WUtils.getString(R.string.zhiqian));
				}else if (dataContext.getEndTime() == 0) {
					sb.append(DateFormatUtils.format(dataContext.getStartTime(), DateFormatUtils.getBarsYMdHm()));
					sb.append(WUtils.getString(R.string.zhihou));
				}else {
					sb.append(DateFormatUtils.format(dataContext.getStartTime(), DateFormatUtils.getBarsYMdHm()));
					sb.append(" ");
					sb.append(WUtils.getString(R.string.goods_detail_to));
					sb.append(" ");
					sb.append(DateFormatUtils.format(dataContext.getEndTime(), DateFormatUtils.getBarsYMdHm()));
				}
				tvName.setText(sb.toString());
			}
			
			return view;
		}
	}
	
	/**
	 * 金额应付
	 */
	public static class AmountPabableViewProvider implements FillItemViewProvider, Version2SperatorProvider , Version2TopItemProvider{
		
		/**
		 * This row has no top gray separator and no bottom line, but asks for a gray separator
		 * below it (Need).
		 */
		@Override
		public boolean isTopGraySeperator() {
			return false;
		}
		
		@Override
		public boolean isBottomLine() {
			return false;
		}
		
		@Override
		public BottomGraySeperatorType getBottomGraySeperator() {
			return BottomGraySeperatorType.Need;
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
		public View getView(int position, InfoItem infoItem, View view,
				ViewGroup parent, InfoItemAdapter adapter) {
			
			ViewHolder vh = null;
			if(view == null){
				view = SystemUtils.inflate(parent.getContext(), R.layout.goods_detail_amountpayable_viewprovider);
				vh = new ViewHolder();
				// initInjectedView fills the holder's fields from the idString of each @ViewInject
				// annotation.
				FinalActivity.initInjectedView(vh, view);
				view.setTag(vh);
			}else{
				vh = (ViewHolder) view.getTag();
			}
			DataContext dc = infoItem.mDataContext;
			// Without a DataContext the view is returned as inflated or as last bound, and
			// hideItem is not called.
			if (dc != null) {
				String amountpayablenName = (String) dc.getValue("amount_payable_name");
				String discountpriceName = (String) dc.getValue("discount_price_name");
				String totalpriecName_string = (String) dc.getValue("total_price_name");
				String amountpayable_string = (String) dc.getValue("amount_payable");
				String totalpriecString = (String) dc.getValue("total_price");
				String discountratio = (String) dc.getValue("discount_ratio");// 扣点
				// Empty or null amounts count as "0". A non-numeric string makes the BigDecimal
				// constructor throw NumberFormatException.
				BigDecimal amountPayable = new BigDecimal(TextUtils.isEmpty(amountpayable_string) ? "0": amountpayable_string);
				BigDecimal totalPricec = new BigDecimal(TextUtils.isEmpty(totalpriecString) ? "0" : totalpriecString);
				// The third figure is payable minus total. For example, payable "100.00" and total
				// "85.50" give 14.50, and BigDecimal.toString keeps the input scale.
				BigDecimal favourablePrice = amountPayable.subtract(totalPricec);
				// Each label falls back to a string resource when the DataContext name is empty,
				// and is printed as "label:  ¥amount".
				vh.mTextViewPrice.setText((TextUtils.isEmpty(amountpayablenName) ? WUtils.getString(R.string.goods_need_pay) : amountpayablenName)+":  ¥"+amountPayable.toString());
				vh.mTextViewTotalPrice.setText((TextUtils.isEmpty(totalpriecName_string) ? WUtils.getString(R.string.goods_real_pay) : totalpriecName_string)+":  ¥"+totalPricec.toString());
				vh.mTextViewFavourablePrice.setText((TextUtils.isEmpty(discountpriceName) ? WUtils.getString(R.string.goods_favourable_pay) : discountpriceName)+":  ¥"+favourablePrice.toString());
				// The ratio line appears only when discount_ratio is non-empty and
				// safeParseInteger gives a value above 0. The raw text then gets "%" appended, so
				// "15" becomes "15%" as the format argument.
				if (!TextUtils.isEmpty(discountratio) && WUtils.safeParseInteger(discountratio) > 0) {
					vh.mTvRatio.setVisibility(View.VISIBLE);
					vh.mTvRatio.setText(WUtils.getString(R.string.goods_discount_ratio, discountratio+"%"));
				} else {
					vh.mTvRatio.setVisibility(View.GONE);
				}
			}
			return view;
		}
		
		/**
		 * The fields stay public so injection can assign them by their idString.
		 */
		private class ViewHolder{
			@ViewInject(idString = "tvPay")
			public TextView mTextViewPrice;
			@ViewInject(idString = "tvRealPay")
			public TextView mTextViewTotalPrice;
			@ViewInject(idString = "tvFavourablePay")
			public TextView mTextViewFavourablePrice;
			@ViewInject(idString = "tvRatio")
			public TextView mTvRatio;//扣点
		}
	}

	/**
	 * Draws each photo path in a square image view with rounded corners, plus one trailing add
	 * tile.
	 */
	private static class SquerPhotoAdapter extends PhotoAdapter{
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_photo);
			}
			RoundAngleSquareImageView riv = (RoundAngleSquareImageView) convertView.findViewById(R.id.ivPic);
			// The corner radius is reapplied on every bind, including on recycled views.
			riv.setRoundAngle(WUtils.dipToPixel(8));
			// A position equal to the base count lies past the last path, so that cell shows
			// mAddPhotoResId instead of a photo.
			if (position == super.getCount()) {
				XApplication.setBitmap(riv, null,mAddPhotoResId);
			}else{
				String path = (String) getItem(position);
				// Paths starting with "http" load as remote thumbnails with default_add_photo as
				// placeholder. Other paths load from a file, and the same drawable is shown when
				// setBitmapFromFile returns false.
				if (path.startsWith("http")) {
					WQApplication.setThumbBitmap(riv, path,
							R.drawable.default_add_photo);
				} else if(!XApplication.setBitmapFromFile(riv, path)){
					riv.setImageResource(R.drawable.default_add_photo);
				}
			}
			return convertView;
		}
		
	}
}
