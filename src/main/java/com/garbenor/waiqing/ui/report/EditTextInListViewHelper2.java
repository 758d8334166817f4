/*
 * Makes list-row TextViews behave as edit fields: a tap opens a dialog with an EditText. The
 * entered text is kept per item id in a map, so values survive when rows are recycled.
 * bindTextView replaces the row's TextWatcher, stored as a tag under R.id.tvInfo, with one bound
 * to the current item. It then shows the map's value, or the default the first time an id is seen.
 * The dialog writes back into the TextView only on the positive button. That fires the watcher,
 * which updates the map.
 */
package com.garbenor.waiqing.ui.report;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.garbenor.core.IDObject;
import com.garbenor.core.XApplication;
import com.garbenor.waiqing.ui.a.dialog.BaseDialog;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class EditTextInListViewHelper2 {

	HashMap<String, String> mMapIdToInfo = new HashMap<String, String>();
	
	/**
	 * Example: item "a" is bound with default "1", so the map stores "1". The user enters "3" and
	 * the map now holds "3". When the row is bound again with default "1", it shows "3".
	 */
	public void bindTextView(final TextView tvInfo,final IDObject IDObject,String defaultInfo,final String name,final String price){
		TextWatcher textWatcher = (TextWatcher) tvInfo.getTag(R.id.tvInfo);
		managerTextView(tvInfo,name,price);
		// Without removing the old watcher, a recycled view would also write edits under the id of
		// the item it showed before.
		if(textWatcher != null){
			tvInfo.removeTextChangedListener(textWatcher);
		}
		textWatcher = new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				mMapIdToInfo.put(IDObject.getId(), s.toString());
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {}
		};
		tvInfo.setTag(R.id.tvInfo, textWatcher);
		tvInfo.addTextChangedListener(textWatcher);
		// The map entry is written before setText. The setText call then fires the new watcher,
		// which writes the same value again.
		String info = mMapIdToInfo.get(IDObject.getId());
		if(info == null){
			mMapIdToInfo.put(IDObject.getId(), defaultInfo);
		}else{
			defaultInfo = info;
		}
		tvInfo.setText(defaultInfo);
	}
	
	/**
	 * Returns the live map, so changes made through it affect what rows show.
	 */
	public HashMap<String, String> getMapIdToInfo() {
		return mMapIdToInfo;
	}
	
	public String getInfo(String id){
		return mMapIdToInfo.get(id);
	}
	
	public void remove(String id){
		mMapIdToInfo.remove(id);
	}
	
	public boolean contains(String id){
		return mMapIdToInfo.containsKey(id);
	}
	
	public void put(String id,String info){
	    mMapIdToInfo.put(id, info);
	}
	
	/**
	 * Making the view unfocusable keeps it from taking input directly. Edits go only through the
	 * dialog opened by this click listener.
	 */
	public static void managerTextView(final TextView textView,final String name,final String price){
		textView.clearFocus();
		textView.setFocusable(false);
		textView.setFocusableInTouchMode(false);
		textView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showEditTextDialog(textView,name,price);
			}
		});
	}
	
	/**
	 * The dialog starts with the view's current text. Cancel or any button other than the positive
	 * one dismisses the dialog without changing anything.
	 */
	public static void showEditTextDialog(final TextView textView,String name,String price){
		final EditTextDialog textDialog = new EditTextDialog(getDialogContext(textView));
		textDialog.setText(textView.getText());
		textDialog.mTextViewName.setText(name);
		textDialog.mTextViewPrice.setText(price);
		textDialog.setOnClickListener( new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if(which == DialogInterface.BUTTON_POSITIVE){
					CharSequence charSequence = textDialog.getText();
					textView.setText(charSequence);
				}
				dialog.dismiss();
			}
		});
		textDialog.show();
	}
	
	/**
	 * Walks up getParent until it reaches the topmost activity, so the dialog is attached to the
	 * outermost activity. The cast throws ClassCastException when the view's context is not an
	 * Activity.
	 */
	static Context getDialogContext(View view){
		Activity activity = (Activity) view.getContext();
		do{
			Activity parent = activity.getParent();
			if(parent == null){
				break;
			}
			activity = parent;
		}while(true);
		return activity;
	}
	
	/**
	 * showEditTextDialog uses mEditText, mTextViewName and mTextViewPrice before show(). They must
	 * therefore be assigned by onSetContentView by the time the constructor returns.
	 */
	static class EditTextDialog extends BaseDialog{
		
		EditText mEditText;
		TextView mTextViewName;
		TextView mTextViewPrice;
		
		public EditTextDialog(Context context) {
			super(context);
		}

		@Override
		protected void onSetContentView() {
			setContentView(R.layout.order_dialog_edittext);
			mEditText = (EditText) findViewById(R.id.tvInfo);
			mEditText.setMinimumWidth(WUtils.dipToPixel(105));
			mTextViewName = (TextView) findViewById(R.id.tvName);
			mTextViewPrice = (TextView) findViewById(R.id.tvPrice);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// Selecting all makes the first keystroke replace the old value rather than append to
			// it.
			mEditText.selectAll();
			mEditText.requestFocus();
			// The keyboard is requested 200 ms after the dialog is created, not straight away.
			mEditText.postDelayed(new Runnable() {
                
                @Override
                public void run() {
                    InputMethodManager mgr = (InputMethodManager) 
                            XApplication.getApplication().getSystemService(Context.INPUT_METHOD_SERVICE);
                    mgr.showSoftInput(mEditText,0);
                }
            }, 200);
		}

		@Override
		protected View onCreateBtnOK() {
			return findViewById(R.id.btnOK);
		}

		@Override
		protected View onCreateBtnCancel() {
			return findViewById(R.id.btnCancel);
		}
		
		public CharSequence getText(){
			return mEditText.getText();
		}
		
		public void	setText(CharSequence text){
			mEditText.setText(text);
		}
	}
}
