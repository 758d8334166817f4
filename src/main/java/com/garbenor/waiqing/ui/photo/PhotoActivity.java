/*
 * List screen for photo reports. It binds the add, delete, edit and list event codes to a runner
 * that loads Photo items from /photo/list. Server items and drafts are drawn by TakePhotoAdapter,
 * and PhotoTypeSetter adds the type line to each row.
 */
package com.garbenor.waiqing.ui.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.ReportPhotoActivity;
import com.garbenor.waiqing.ui.report.compete.CompeteReportAdapter;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

public class PhotoActivity extends ReportPhotoActivity<Photo>{

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		registerPlugin(new SimpleListActivityPlugin());
		// The draft upload button is added only when the intent lacks a "patrol" extra.
		if(!getIntent().hasExtra("patrol")){
			addDraftUploadBtn();
		}
	}

	@Override
	protected void initReportActivity() {
		initEventAndRunner("/photo/add", "/photo/del", "/photo/edit", "/photo/list", 
				new SimpleGetListRunner<Photo>("/photo/list", Photo.class));
	}

	@Override
	public Class<Photo> getItemClass() {
		return Photo.class;
	}

	@Override
	protected SetBaseAdapter<Photo> onCreateSetAdapter() {
		return new TakePhotoAdapter().setTypeSetter(new PhotoTypeSetter());
	}
	
	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		// The draft adapter matches the main adapter, except that untyped entries get the
		// no_choose_type label.
		return new TakePhotoAdapter().setTypeSetter(new PhotoTypeSetter())
				.setTypeNoChoose(getString(R.string.no_choose_type));
	}
	
	@Override
	public boolean isListCustomFields() {
		return true;
	}

	private class TakePhotoAdapter extends CompeteReportAdapter<Photo>{

		@Override
		protected void onUpdateView(Photo item, ViewHolder holder,
				View convertView) {
			super.onUpdateView(item, holder, convertView);
			holder.mImageViewAvatar.setVisibility(View.VISIBLE);
			String bAvatar = null;
			// Drafts show the current user's avatar and server items show the item's avatar, with
			// avatar_user as the fallback image.
			if(item.isDraft())
				bAvatar = WUtils.getSelfAvatar();
			else
				bAvatar = item.avatar;
			XApplication.setBitmap(holder.mImageViewAvatar, bAvatar, 
					R.drawable.avatar_user);
			
			// An empty uname falls back to the current user's name.
			if(!TextUtils.isEmpty(item.uname))
				holder.mTextViewClientName.setText(item.uname);
			else
				holder.mTextViewClientName.setText(WUtils.getSelfName());
			
			StringBuffer sb = new StringBuffer();
			sb.append(DateFormatUtils.formatBarsYMdHm(item.time));
			holder.mTextViewUser.setText(sb.toString());
			
			// The remark row shows the customer name, labelled with the custom alias of cli_id or
			// else the customer string. It is hidden when there is no name.
			if(TextUtils.isEmpty(item.name)){
				holder.mTextViewRemark.setVisibility(View.GONE);
			}else{
				holder.mTextViewRemark.setVisibility(View.VISIBLE);
				holder.mTextViewRemark.setText(getCustomFieldsAlias(item, "cli_id", 
						getString(R.string.customer)) + ": " + item.name
				);
			}
			CommonUtils.setLocation(holder.mTextViewLocation, item.location);
		}

		@Override
		protected void onUpdateDraftView(Photo item, ViewHolder holder) {
			if(item.isDraft()){
				holder.mTextViewDraft.setVisibility(View.VISIBLE);
				holder.mTextViewDraft.setText("[" + WUtils.getString(R.string.draft) + "]");
			}else{
				holder.mTextViewDraft.setVisibility(View.GONE);
			}
		}
		
	}
	
	
	private class PhotoTypeSetter implements CompeteReportAdapter.TypeSetter<Photo>{

		@Override
		public void onSetType(Photo item, CompeteReportAdapter.ViewHolder holder, View convertView) {
			// The type row uses the photo_type_id alias and is hidden when the item has no type
			// name.
			if(!TextUtils.isEmpty(item.photo_type_name)){
				holder.mTextViewBrand.setVisibility(View.VISIBLE);
				holder.mTextViewBrand.setText(getCustomFieldsAlias(item, "photo_type_id", WUtils.getString(R.string.type)) + ": " +
						item.photo_type_name);
			}else
				holder.mTextViewBrand.setVisibility(View.GONE);
		}
		
	}
}
