/*
 * Builds combined text-and-photo custom field items. For fill forms, the item creates one
 * PicTextCustomFieldsHandler and uses it both as the photo delete listener and as the fill
 * handler. It sends photos under the "pic" key and shows an edit-and-photo row. Saved values are
 * read from a JSON object holding "text" and "pic". The creator doubles as the empty checker for
 * the resulting data.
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

import org.json.JSONObject;

public class PicTextCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator,DataContextEmptyChecker{

    @Override
    public FieldsItem onCreateCustomFieldsItem(CustomFields customFields, String id) {
    	return new PicTextCustomFieldsItem(id).setCustomFieldsEmptyChecker(this);
    }

	@Override
	public boolean onCheckEmpty(DataContext dc) {
		// Empty only when the display text is blank and there are no photos.
		return TextUtils.isEmpty(dc.showString) && PhotoFieldsItem.isEmpty(dc);
	}

	private static class PicTextCustomFieldsItem extends PhotoFieldsItem{

		public PicTextCustomFieldsItem(String id) {
			super(id);
		}

		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter infoItemAdapter) {
			PicTextCustomFieldsHandler handler = new PicTextCustomFieldsHandler(getCustomFields());
			// Using "pic" keeps the key the same one PicTextFillDataEmptyChecker and
			// PicTextPhotoProvider read back.
			setHttpKey("pic").setUIParam(buildUIParam().setOnDelListener(handler)).setPhotoFillItemHandler(handler)
					.setInfoItemViewProvider(activity.getItemUIType().getEditAndPhotoItemViewProvider(null,true));
			super.onBuildFillItem(activity, infoItemAdapter);
		}
		@Override
		protected DataContext onCreateCustomFieldsDataContext(CustomFields customFields,
				String itemValue,ItemUIType itemUIType) {
			if(!TextUtils.isEmpty(itemValue)){
				JSONObject jo = WUtils.safeToJsonObject(itemValue);
				// At least two keys are needed. {"text":"a"} alone returns null, while
				// {"text":"a","pic":[...]} produces a context whose id and display text are "a",
				// with the photos added.
				if(jo.length() > 1){
					String text = WUtils.safeGetString(jo, "text");
					DataContext dc = new DataContext(text, text);
					PhotoFieldsItem.buildFindResult(dc, JsonParseUtils.parseArrays(jo, "pic", String.class));
					return dc;
				}
			}
			return null;
		}
		@Override
		protected void onBuildInfoItem(BaseActivity activity,
				ItemUIType itemUIType, List<InfoItemAdapter.InfoItem> list) {
			UIParam up = buildUIParam();
			if(itemUIType.isDetail()){
				up.setOnGridItemClickListener(new DetailPhotoClickListener());
			}
			list.add(InfoItemAdapter.InfoItem.build(getId(), getName()).extra(up).viewProvider(
					itemUIType.getEditAndPhotoItemViewProvider(null)));
		}
		public UIParam buildUIParam(){
			// Compact layout: no add-photo text or tip and zero bottom and top padding, since the
			// photos sit under the text field.
			return new UIParam().setAddPhotoText(false).setAddTip(false).setPaddingBottom(0).setPhotoTextPaddingTop(0);
		}
	}
}
