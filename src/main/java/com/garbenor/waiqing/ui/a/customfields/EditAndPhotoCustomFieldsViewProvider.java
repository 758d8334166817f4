/*
 * Builds the list row for an item that pairs a text field with a photo grid, inflating it once and
 * rebinding it on reuse. On creation the photo adapter is wrapped, in fill mode, in an
 * EditAdapterWrapper that adds delete buttons, and then in a four-column GridAdapterWrapper. The
 * wrappers and the adapter are kept in an AdapterTag on the LinearListView, and the text watcher
 * in a ViewHolder on the row. Each bind then reloads photos, listeners, label and text from the
 * current item.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.adapter.wrapper.EditAdapterWrapper;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class EditAndPhotoCustomFieldsViewProvider extends PhotoViewProvider{

	public EditAndPhotoCustomFieldsViewProvider(PhotoViewProvider.PhotoAdapterCreator creator){
		super(creator);
	}

	@Override
	public View getView(int position, InfoItemAdapter.InfoItem item, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
	    ViewHolder vh = null;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_edit_and_photo);
			
			SystemUtils.setPaddingBottom(convertView, WUtils.dipToPixel(14));
			
			LinearListView llv = (LinearListView) convertView.findViewById(R.id.llv);
			vh = new ViewHolder();
			convertView.setTag(vh);
			
			PhotoAdapter pa;
			if(mPhotoAdapterCreator == null){
				pa = new PhotoAdapter();
			}else{
				pa = mPhotoAdapterCreator.onCreatePhotoAdapter();
			}
			// Max count, camera-add mode and text length are applied only when the row is first
			// inflated, so a reused row keeps those settings from the item it was created for.
			UIParam uiparam = (UIParam) item.mExtra;
			if (uiparam != null) {
				pa.setMaxCount(uiparam.mMaxCount);
			}
			pa.setIsCameraAdd(item.isFillItem());
			
			AdapterTag tag = new AdapterTag();
			BaseAdapter ba = pa;
			if(adapter.isFill()){
				final PhotoAdapter fpa = pa;
				ba = new EditAdapterWrapper(pa).setDelIcon(R.drawable.gen_pic_close)
					   .setRightMargin(WUtils.dipToPixel(4))
					   .setTopMargin(WUtils.dipToPixel(5))
					   .setEditCallback(new EditAdapterWrapper.EditCallback() {
						   @Override
						   public boolean isShowDelBtn(int index) {
							   // Delete icons appear only for indices below getRealCount.
							   return index<fpa.getRealCount();
						   }
					   });
				tag.mEditAdapterWrapper = (EditAdapterWrapper) ba;
			}
			ba = new GridAdapterWrapper(ba, 4);
			((GridAdapterWrapper)ba).setHorizontalSpace(SystemUtils.dipToPixel(XApplication.getApplication(), 12));
			((GridAdapterWrapper)ba).setVerticalSpace(SystemUtils.dipToPixel(XApplication.getApplication(), 12));
			tag.mGridAdapterWrapper = (GridAdapterWrapper) ba;
			tag.mPhotoAdapter = pa;
			llv.setAdapter(ba);
			llv.setTag(tag);
			
			EditText et = (EditText) convertView.findViewById(R.id.et);
	        // Without a UIParam, text is limited to 1000 characters.
	        if(uiparam != null){
	        	SystemUtils.addEditTextLengthFilter(et, uiparam.mTextLength);
	        }else{
	        	SystemUtils.addEditTextLengthFilter(et, 1000);
	        }
	        
			// A watcher is created only for fill items shown in a FillActivity, which is what lets
			// the bind below cast the context to FillActivity.
			if(item.isFillItem()){
				Context context = parent.getContext();
				if(context instanceof FillActivity){
					FillActivity act = (FillActivity) context;
					act.getEditTextInListViewHelper().manageEditText(et);
					act.registerEditTextForClickOutSideHideIMM(et);
					vh.mEditTextWatcher = new EditFieldsItemTextWatcher(item.getId(),
		                    (FillActivity) context);	
					
					if (item.mEditInputFilters != null) {
						et.setFilters(item.mEditInputFilters);
					}
				}
			}else{
				// Read-only rows get a single table background, an edit field sized to its
				// content, and input disabled.
				convertView.findViewById(R.id.viewContent).setBackgroundResource(R.drawable.gen_table_single);
				WUtils.setViewLayoutParamsHeight(et, ViewGroup.LayoutParams.WRAP_CONTENT);
				et.setEnabled(false);
			}
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		
		LinearListView llv = (LinearListView) convertView.findViewById(R.id.llv);
		AdapterTag tag = (AdapterTag) llv.getTag();
		PhotoAdapter pa = tag.mPhotoAdapter;
		// A null data context empties the grid, so a reused row shows no photos left from a
		// previous item.
		if(item.mDataContext == null){
			pa.clear();
		}else{
			pa.replaceAll(PhotoFieldsItem.getPhotos(item.mDataContext));
		}
		if(llv.isChangeOnPost()){
			llv.changeNow();
		}
		// Rows where the adapter already provides top space get no top padding; the others get
		// 15dp.
		if(adapter.hasTopSpace(position)){
        	WUtils.setPaddingTop(convertView, 0);
        }else{
        	WUtils.setPaddingTop(convertView, WUtils.dipToPixel(15));
        }
		  
		TextView tv = (TextView) convertView.findViewById(R.id.tv);
		EditText et = (EditText) convertView.findViewById(R.id.et);
		
		UIParam uiparam = (UIParam) item.mExtra;
		if (uiparam != null) {
			// When the adapter is disabled the grid click listener is set to null, clearing one
			// left from an earlier bind.
			if(tag.mEditAdapterWrapper != null){
				tag.mEditAdapterWrapper.setOnDelListener(uiparam.mOnDelListener);
			}
			tag.mGridAdapterWrapper.setOnGridItemClickListener(adapter.isEnable() ? uiparam.mOnGridItemClickListener : null);			
		}
		
		tv.setText(item.mName);
		SystemUtils.setTextColorResId(tv, item.isMustFit() ? R.color.must_fit_light
                : R.color.gray);
		
		if(item.isFillItem()){
			// The watcher is detached while setting text, so filling the field is not reported
			// as a user edit. It is rebuilt for the current item's id.
			if(vh.mEditTextWatcher != null){
				et.removeTextChangedListener(vh.mEditTextWatcher);
				vh.mEditTextWatcher = new EditFieldsItemTextWatcher(item.getId(),
						(FillActivity) parent.getContext());
			}
			if (uiparam != null) {
				tag.mPhotoAdapter.setAddPhotoResId(uiparam.mAddPhotoResId);
			}
			et.setText(item.mInfo);
			if(vh.mEditTextWatcher != null){
				et.addTextChangedListener(vh.mEditTextWatcher);
			}
		}else{
			// Read-only rows hide the field when the item has no text.
			et.setText(item.mInfo);
			if(TextUtils.isEmpty(item.mInfo)){
				et.setVisibility(View.GONE);
			}else{
				et.setVisibility(View.VISIBLE);
			}
		}
		
		return convertView;
	}

	/**
	 * Both report true for every item, since isBlank ignores its arguments.
	 */
	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItemAdapter.InfoItem item,
			int position) {
		return isBlank(adapter, item, position);
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItemAdapter.InfoItem item, int position) {
		return true;
	}

	/**
	 * Holds the row's text watcher so a rebind can detach it before setting text.
	 */
	private static class ViewHolder{
		TextWatcher mEditTextWatcher;
	}
	
	private static class AdapterTag{
		GridAdapterWrapper mGridAdapterWrapper;
		EditAdapterWrapper mEditAdapterWrapper;
		PhotoAdapter mPhotoAdapter;
	}

}
