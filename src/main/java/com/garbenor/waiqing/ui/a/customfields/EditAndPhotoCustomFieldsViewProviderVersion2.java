/*
 * Renders one form row that pairs a text field with a horizontal photo list, in either an editable
 * fill form or a read-only view. getView builds the row once per recycled view, choosing between
 * two edit layouts by the voice flag and whether the item is a fill item, and caches the child
 * views in a ViewHolder stored as the view's tag. On every bind it refreshes the name, photo
 * adapter and text for the current item. In fill mode it swaps text watchers around setText. In
 * read-only mode it hides rows that have neither text nor photos.
 */
package com.garbenor.waiqing.ui.a.customfields;

import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.EditText;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.multiline.EditFieldsItemTextWatcher;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoViewProviderVersion2;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.UIParam;
import com.garbenor.waiqing.ui.a.fieldsitem.view.Version2AnimationUtils;
import com.garbenor.waiqing.ui.a.voice.VoiceRecogInfoItemUIListener;
import com.garbenor.waiqing.ui.a.voice.VoiceRecogSimpleClickListener;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class EditAndPhotoCustomFieldsViewProviderVersion2 extends PhotoViewProviderVersion2{

	/**
	 * Set through setUseVoiceRecognition before rows are built; read only when a view is first
	 * inflated, so changing it later does not alter existing rows.
	 */
	private boolean mUseVoiceRecognition;
	/**
	 * One animator shared by every row this provider draws; it colours or animates the name label
	 * depending on whether the content is empty.
	 */
	private Version2AnimationUtils.NameContentEmptyAnimator mNameAnimator = new Version2AnimationUtils.NameContentEmptyAnimator();
	
	public EditAndPhotoCustomFieldsViewProviderVersion2() {
		super(null);
	}

    public EditAndPhotoCustomFieldsViewProviderVersion2(PhotoViewProvider.PhotoAdapterCreator creator) {
        super(creator);
    }
    
    public EditAndPhotoCustomFieldsViewProviderVersion2 setUseVoiceRecognition(boolean use){
    	mUseVoiceRecognition = use;
    	return this;
    }
    
    @Override
    public boolean equals(Object o) {
    	// Providers are equal only when the parent's test passes and both carry the same voice
    	// flag, since the flag changes which edit layout gets inflated.
    	return super.equals(o) && mUseVoiceRecognition == ((EditAndPhotoCustomFieldsViewProviderVersion2)o).mUseVoiceRecognition;
    }
    
	@Override
	public View getView(final int position,InfoItemAdapter.InfoItem info, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
		ViewHolder vh;
		if(convertView == null){
			convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_edit_and_photo);
			boolean isFillItem = info.isFillItem();
			ViewStub ViewStubEt = (ViewStub)convertView.findViewById(R.id.vsEt);
			// The voice layout is used only for fill items with the flag set; otherwise the plain
			// edit layout is inflated and tvRecog is absent, leaving mTextViewVoiceRecog null.
			if(isFillItem && mUseVoiceRecognition){
				ViewStubEt.setLayoutResource(R.layout.fields_version2_edit_and_photo_edit_and_voicerecog);
			}else{
				ViewStubEt.setLayoutResource(R.layout.fields_version2_edit_and_photo_edit);
			}
			View view = ViewStubEt.inflate();
			
			vh = new ViewHolder();
			vh.mTextViewVoiceRecog = (TextView)view.findViewById(R.id.tvRecog);
			convertView.setTag(vh);
			
			vh.mTextViewName = (TextView)convertView.findViewById(R.id.tvName);
			WUtils.setTextViewBold(vh.mTextViewName);

			LinearListView llvPhoto = (LinearListView)convertView.findViewById(R.id.llvPhoto);
			vh.mListView = llvPhoto;
			// The photo adapter is created once per inflated row and kept as the list's tag; later
			// binds reuse it through updateAdapterTag.
			AdapterTag at = createAdapter((UIParam) info.mExtra, isFillItem);
			llvPhoto.setAdapter(at.mGridAdapterWrapper);
			llvPhoto.setTag(at);
			
			EditText et = (EditText)convertView.findViewById(R.id.et);
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			vh.mEditText = et;
			vh.mTextView = tv;
			// Caps typed input at 1000 characters.
			SystemUtils.addEditTextLengthFilter(et, 1000);
			if(isFillItem){
				tv.setVisibility(View.GONE);
				et.setVisibility(View.VISIBLE);
				
				Context context = parent.getContext();
				// Watchers and focus handling are wired only when hosted by FillActivity; in any
				// other context mEditTextWatcher stays null and no save watcher is attached later.
				if(context instanceof FillActivity){
					FillActivity fa = (FillActivity)context;
					vh.mEditTextWatcher = new EditFieldsItemTextWatcher(info.getId(), fa);
					
					if(vh.mTextViewVoiceRecog != null){
						// Lifts any height cap so the field can grow with recognised speech.
						et.setMaxHeight(Integer.MAX_VALUE);
					    vh.mTextViewVoiceRecog.setOnClickListener(new VoiceRecogSimpleClickListener(fa));
						fa.registerEditTextForClickOutSideHideIMM(vh.mTextViewVoiceRecog);
					}
					
					fa.getEditTextInListViewHelper().manageEditText(et);
					
				    fa.registerEditTextForClickOutSideHideIMM(et);
				    if(info.mEditInputFilters != null){
				    	et.setFilters(info.mEditInputFilters);
				    }
				}
			}else{
				tv.setVisibility(View.VISIBLE);
				et.setVisibility(View.GONE);
			}
		}else{
			vh = (ViewHolder)convertView.getTag();
		}
		UIParam uiParam = (UIParam)info.mExtra;
		TextView tvName = vh.mTextViewName;
		tvName.setText(info.mName);
		tvName.setTextColor(adapter.getNameColorProvider().getNameColor(info.isMustFit()));
		
		LinearListView llvPhoto = vh.mListView;
		AdapterTag at = (AdapterTag)llvPhoto.getTag();
		// Re-points the reused adapter at this item's photos, then changeNow redraws the list
		// immediately.
		updateAdapterTag(at,uiParam,adapter,info);
		llvPhoto.changeNow();
		
		boolean isFillItem = info.isFillItem();
		if(isFillItem){
			at.mPhotoAdapter.setAddPhotoResId(uiParam.mAddPhotoResId);
			
			EditText et = vh.mEditText;
			if(vh.mTextViewVoiceRecog != null){
				vh.mTextViewVoiceRecog.setTag(new VoiceRecogSimpleClickListener.ViewTag(info, et));
				// The voice button is disabled while recognition is running for this item, so a
				// second session cannot start on it.
				boolean voiceRecoging = VoiceRecogInfoItemUIListener.isVoiceRecoging(info);
				WUtils.setViewEnable(vh.mTextViewVoiceRecog,!voiceRecoging);
			}
			// Both watchers are detached before setText so writing the bound value does not fire
			// them with the previous item's id.
			if(vh.mEditTextWatcher != null){
				et.removeTextChangedListener(vh.mEditTextWatcher);
			}
			if(vh.mPlayAnimTextWatcher != null){
				et.removeTextChangedListener(vh.mPlayAnimTextWatcher);
			}
			et.setText(info.mInfo);
			mNameAnimator.checkPlayAnimation(info.mInfo, info.getId(), tvName);
			if(vh.mPlayAnimTextWatcher == null){
				vh.mPlayAnimTextWatcher = mNameAnimator.createTextWatcher();
			}
			// The animation watcher is reused across binds and only retargeted to the current id
			// and name label.
			vh.mPlayAnimTextWatcher.set(info.getId(), tvName);
			et.addTextChangedListener(vh.mPlayAnimTextWatcher);
			if(vh.mEditTextWatcher != null){
				// A fresh save watcher is built for the current item id, so edits on a recycled
				// row are stored against the item now shown.
				vh.mEditTextWatcher = new EditFieldsItemTextWatcher(info.getId(), (FillActivity)parent.getContext());
				et.addTextChangedListener(vh.mEditTextWatcher);
			}
		}else{
			vh.mTextView.setText(info.mInfo);
			View viewLine = convertView.findViewById(R.id.viewLine);
			int iSize = at.mPhotoAdapter.getRealCount();
			// Read-only rows vanish when there is no text and no photos. For example, text "abc"
			// with 0 photos stays visible but hides the divider, while 2 photos show it.
			if(TextUtils.isEmpty(info.mInfo) && iSize <= 0){
				adapter.hideItem(info);
			}else{
				adapter.showItem(info);
				if(iSize <= 0){
					viewLine.setVisibility(View.GONE);
				}else{
					viewLine.setVisibility(View.VISIBLE);
				}
			}
		}
		return convertView;
	}
	
	@Override
	public boolean isBottomLine() {
		return true;
	}
	
	private static class ViewHolder{
		TextView mTextViewName;
		LinearListView mListView;
		TextView mTextView;
		EditText mEditText;
		TextView mTextViewVoiceRecog;
		TextWatcher mEditTextWatcher;
		Version2AnimationUtils.NameContentEmptyAnimator.PlayAnimTextWatcher mPlayAnimTextWatcher;
	}
}
