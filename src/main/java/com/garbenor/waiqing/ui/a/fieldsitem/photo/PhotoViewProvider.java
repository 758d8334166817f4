package com.garbenor.waiqing.ui.a.fieldsitem.photo;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.AdapterWrapper;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;
import com.linearlistview.LinearListView;

/**
 * A photo field: name and photo grid; photos can be added and removed when filling
 */
public class PhotoViewProvider implements InfoItemAdapter.FillItemViewProvider,
		InfoItemAdapter.SpacingChecker,InfoItemAdapter.BlankChecker{
	
	public interface PhotoAdapterCreator{
		public PhotoAdapter onCreatePhotoAdapter();
	}
	
	protected PhotoAdapterCreator mPhotoAdapterCreator;
	
	public PhotoViewProvider(PhotoAdapterCreator creator){
		mPhotoAdapterCreator = creator;
	}
	
	protected PhotoAdapter createPhotoAdapter(){
		return mPhotoAdapterCreator == null ? new PhotoAdapter() : mPhotoAdapterCreator.onCreatePhotoAdapter();
	}
	
	/**
	 * The photo adapter of the grid
	 */
	public static PhotoAdapter findPhotoAdapter(ListAdapter adapter){
		while(adapter != null){
			if(adapter instanceof PhotoAdapter){
				return (PhotoAdapter) adapter;
			}
			adapter = adapter instanceof AdapterWrapper ? ((AdapterWrapper)adapter).getWrappedAdapter() : null;
		}
		return null;
	}

	@Override
	public View getView(int position, InfoItem item, View convertView, ViewGroup parent, InfoItemAdapter adapter) {
		UIParam uiParam = (UIParam) item.mExtra;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_edit_and_photo);
			convertView.findViewById(R.id.et).setVisibility(View.GONE);
			LinearListView llv = (LinearListView) convertView.findViewById(R.id.llv);
			PhotoAdapter pa = createPhotoAdapter();
			pa.setIsCameraAdd(item.isFillItem());
			ListAdapter la = pa;
			EditAdapterWrapper eaw = null;
			if(adapter.isFill()){
				final PhotoAdapter fpa = pa;
				eaw = new EditAdapterWrapper(pa).setDelIcon(R.drawable.gen_pic_close)
						.setRightMargin(WUtils.dipToPixel(4))
						.setTopMargin(WUtils.dipToPixel(5))
						.setEditCallback(new EditAdapterWrapper.EditCallback() {
							@Override
							public boolean isShowDelBtn(int index) {
								return index < fpa.getRealCount();
							}
						});
				la = eaw;
			}
			GridAdapterWrapper gaw = new GridAdapterWrapper(la, 4);
			gaw.setHorizontalSpace(WUtils.dipToPixel(12));
			gaw.setVerticalSpace(WUtils.dipToPixel(12));
			llv.setAdapter(gaw);
			llv.setTag(new Object[]{pa, eaw, gaw});
		}
		LinearListView llv = (LinearListView) convertView.findViewById(R.id.llv);
		Object[] tag = (Object[]) llv.getTag();
		PhotoAdapter pa = (PhotoAdapter) tag[0];
		EditAdapterWrapper eaw = (EditAdapterWrapper) tag[1];
		GridAdapterWrapper gaw = (GridAdapterWrapper) tag[2];
		if(uiParam != null){
			pa.setMaxCount(uiParam.mMaxCount);
			pa.setAddPhotoResId(uiParam.mAddPhotoResId);
			if(eaw != null){
				eaw.setOnDelListener(uiParam.mOnDelListener);
			}
			gaw.setOnGridItemClickListener(adapter.isEnable() ? uiParam.mOnGridItemClickListener : null);
		}
		pa.replaceAll(PhotoFieldsItem.getPhotos(item.mDataContext));
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		tv.setText(item.mName);
		SystemUtils.setTextColorResId(tv, item.isMustFit() ? R.color.must_fit_light : R.color.gray);
		return convertView;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem item, int position) {
		return true;
	}

	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItem item, int position) {
		return isBlank(adapter, item, position);
	}
	
	@Override
	public boolean equals(Object o) {
		if(o == this){
			return true;
		}
		if(o == null || o.getClass() != getClass()){
			return false;
		}
		return mPhotoAdapterCreator == ((PhotoViewProvider)o).mPhotoAdapterCreator;
	}
	
	@Override
	public int hashCode() {
		return getClass().hashCode();
	}
}
