package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2ViewWrapperProvider;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;
import com.linearlistview.LinearListView;

/**
 * Version 2 photo field
 */
public class PhotoViewProviderVersion2 extends PhotoViewProvider implements Version2ViewWrapperProvider.Version2SperatorProvider{
	
	/**
	 * The adapters of the photo grid
	 */
	public static class AdapterTag{
		public GridAdapterWrapper mGridAdapterWrapper;
		public EditAdapterWrapper mEditAdapterWrapper;
		public PhotoAdapter mPhotoAdapter;
	}

	public PhotoViewProviderVersion2(PhotoAdapterCreator creator) {
		super(creator);
	}
	
	protected AdapterTag createAdapter(UIParam uiParam,boolean isFillItem){
		AdapterTag tag = new AdapterTag();
		PhotoAdapter pa = uiParam != null && uiParam.mPhotoAdapterCreator != null 
				? uiParam.mPhotoAdapterCreator.onCreatePhotoAdapter() : createPhotoAdapter();
		pa.setIsCameraAdd(isFillItem);
		ListAdapter la = pa;
		if(isFillItem){
			final PhotoAdapter fpa = pa;
			tag.mEditAdapterWrapper = new EditAdapterWrapper(pa).setDelIcon(R.drawable.gen_pic_close)
					.setRightMargin(WUtils.dipToPixel(4))
					.setTopMargin(WUtils.dipToPixel(5))
					.setEditCallback(new EditAdapterWrapper.EditCallback() {
						@Override
						public boolean isShowDelBtn(int index) {
							return index < fpa.getRealCount();
						}
					});
			la = tag.mEditAdapterWrapper;
		}
		GridAdapterWrapper gaw = new GridAdapterWrapper(la, 4);
		gaw.setHorizontalSpace(WUtils.dipToPixel(7));
		gaw.setVerticalSpace(WUtils.dipToPixel(6));
		gaw.setPadding(0);
		tag.mGridAdapterWrapper = gaw;
		tag.mPhotoAdapter = pa;
		return tag;
	}
	
	protected void updateAdapterTag(AdapterTag tag,UIParam uiParam,InfoItemAdapter adapter,InfoItem item){
		if(uiParam != null){
			tag.mPhotoAdapter.setMaxCount(uiParam.mMaxCount);
			if(tag.mEditAdapterWrapper != null){
				tag.mEditAdapterWrapper.setOnDelListener(uiParam.mOnDelListener);
			}
			tag.mGridAdapterWrapper.setOnGridItemClickListener(adapter.isEnable() ? uiParam.mOnGridItemClickListener : null);
		}
		tag.mPhotoAdapter.replaceAll(PhotoFieldsItem.getPhotos(item.mDataContext));
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		UIParam uiParam = (UIParam) item.mExtra;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_photo);
			LinearListView llv = (LinearListView) convertView.findViewById(R.id.llvPhoto);
			AdapterTag tag = createAdapter(uiParam, item.isFillItem());
			llv.setAdapter(tag.mGridAdapterWrapper);
			llv.setTag(tag);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
		tvName.setText(item.mName);
		tvName.setTextColor(adapter.getNameColorProvider().getNameColor(item.isMustFit()));
		LinearListView llv = (LinearListView) convertView.findViewById(R.id.llvPhoto);
		AdapterTag tag = (AdapterTag) llv.getTag();
		if(item.isFillItem() && uiParam != null){
			tag.mPhotoAdapter.setAddPhotoResId(uiParam.mAddPhotoResId);
		}
		updateAdapterTag(tag, uiParam, adapter, item);
		llv.changeNow();
		if(!item.isFillItem()){
			if(tag.mPhotoAdapter.getRealCount() <= 0){
				adapter.hideItem(item);
			}else{
				adapter.showItem(item);
			}
		}
		return convertView;
	}

	@Override
	public boolean isBottomLine() {
		return false;
	}

	@Override
	public boolean isTopGraySeperator() {
		return true;
	}

	@Override
	public boolean isAllSeperator() {
		return false;
	}

	@Override
	public Version2ViewWrapperProvider.BottomGraySeperatorType getBottomGraySeperator() {
		return Version2ViewWrapperProvider.BottomGraySeperatorType.UnKnow;
	}
}
