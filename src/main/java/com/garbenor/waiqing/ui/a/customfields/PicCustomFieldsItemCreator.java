/*
 * Builds photo-only custom field items. The creator makes a PhotoFieldsItem subclass and also acts
 * as its empty checker. The item sets its HTTP key from the custom field name before the parent
 * builds the fill row. It parses saved values as a JSON array of photo strings. For display rows
 * it adds a single InfoItem with a photo view provider, and detail screens also get a photo click
 * listener.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.DetailPhotoClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

public class PicCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator,DataContextEmptyChecker{

    @Override
    public FieldsItem onCreateCustomFieldsItem(CustomFields customFields, String id) {
    	return new PicCustomFieldsItem(id).setCustomFieldsEmptyChecker(this);
    }

	@Override
	public boolean onCheckEmpty(DataContext dc) {
		// A value counts as empty exactly when the photo field's own check says it holds no
		// photos.
		return PhotoFieldsItem.isEmpty(dc);
	}

	private static class PicCustomFieldsItem extends PhotoFieldsItem{

		public PicCustomFieldsItem(String id) {
			super(id);
		}

		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter infoItemAdapter) {
			// The key and UI options have to be in place before super.onBuildFillItem, because the
			// parent builds the row from them.
			setHttpKey(getCustomFields().name).setUIParam(buildUIParam());
			super.onBuildFillItem(activity, infoItemAdapter);
		}
		@Override
		protected DataContext onCreateCustomFieldsDataContext(CustomFields customFields,
				String itemValue,ItemUIType itemUIType) {
			// The saved value is read as a JSON array of strings, e.g. a two-element array gives a
			// result with two photos; an empty value gives null.
			if(!TextUtils.isEmpty(itemValue)){
				return PhotoFieldsItem.buildFindResult(JsonParseUtils.parseArrays(
						WUtils.safeToJsonArray(itemValue), String.class));
			}
			return null;
		}
		@Override
		protected void onBuildInfoItem(BaseActivity activity,
				ItemUIType itemUIType, List<InfoItemAdapter.InfoItem> list) {
			UIParam up = buildUIParam();
			if(itemUIType.isDetail()){
				// Only detail screens make the photos clickable; other display modes show them
				// without a click listener.
				up.setOnGridItemClickListener(new DetailPhotoClickListener());
			}
			list.add(InfoItemAdapter.InfoItem.build(getId(), getName()).extra(up).viewProvider(itemUIType.getPhotoItemViewProvider(null)));
		}
		public UIParam buildUIParam(){
			// Photo rows show the add-photo text without the add tip, with 12 dp of top padding
			// above the photo text.
			return new UIParam().setAddPhotoText(true).setAddTip(false).setPhotoTextPaddingTop(WUtils.dipToPixel(12));
		}
	}
}
