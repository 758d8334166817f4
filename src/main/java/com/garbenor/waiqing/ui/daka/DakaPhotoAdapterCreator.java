/*
 * Supplies a photo adapter whose add-photo button uses an attendance-specific drawable in place of
 * the default.
 */
package com.garbenor.waiqing.ui.daka;

import com.garbenor.waiqing.adapter.PhotoAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;

public class DakaPhotoAdapterCreator implements PhotoViewProvider.PhotoAdapterCreator{

	@Override
	public PhotoAdapter onCreatePhotoAdapter() {
		PhotoAdapter photoAdapter = new PhotoAdapter();
		photoAdapter.setAddPhotoResId(R.drawable.default2_btn_photo_130);
		return photoAdapter;
	}

}
