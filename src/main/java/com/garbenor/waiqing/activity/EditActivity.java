/*
 * Lets the user edit a text in a full activity and returns it as the result. The field is
 * prefilled from a DataContext extra. After creation it gets an emoji filter, an optional length
 * limit and any changes from EditTextModifierPlugin instances. finish hides the keyboard and
 * always sets RESULT_OK with a new DataContext holding the trimmed input in both fields, so
 * leaving by back press also returns the text instead of cancelling. launchForResult passes the
 * title under "id" and the initial data under "data".
 */
package com.garbenor.waiqing.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.garbenor.common.EmojiInputFilter;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.baseui.WQScreen;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class EditActivity extends BaseActivity implements WQScreen.OfflineKeepTitle{
	
	/**
	 * Integer extra; 0 or absent means no length limit.
	 */
	public static final String Extra_LengthLimit = "lengthlimit";
	
	protected EditText				mEditText;
	private TabButtonAdapter	mTabAdapter;
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleText = WUtils.getInputTitle(this);
		baseAttribute.mActivityLayoutId = R.layout.activity_edit;
	}



	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mEditText = (EditText)findViewById(R.id.et);
		mIsEditTextClickOutSideSwallowTouch = false;
		registerEditTextForClickOutSideHideIMM(mEditText);
		
		// When the extra is absent the field stays empty.
		DataContext se = (DataContext)getIntent().getSerializableExtra("data");
		if(se != null){
			mEditText.setText(se.showString);
		}
		
		WUtils.setSoftInputVisibleAndResize(this);
	}
	
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// The cursor is placed at the end of any prefilled text.
		mEditText.setSelection(mEditText.getText().length());
		SystemUtils.addEditTextInputFilter(mEditText, new EmojiInputFilter());
		// A positive limit, for example 20, adds a length filter capping the field at 20
		// characters.
		final int lengthLimit = getIntent().getIntExtra(Extra_LengthLimit, 0);
		if(lengthLimit > 0){
			SystemUtils.addEditTextLengthFilter(mEditText, lengthLimit);
		}
		// Plugins run after the built-in filters, so they see the field already filtered, and the
		// subclass hook runs last.
		for(EditTextModifierPlugin plugin : getPlugins(EditTextModifierPlugin.class)){
			plugin.onModifierEditText(mEditText);
		}
		onAfterEditTextModifier();
	}

	// Hook for subclasses, called after the plugins have modified the edit text
	protected void onAfterEditTextModifier(){
		
	}
	
	public static void launchForResult(Activity activity,
			String title,DataContext se,int requestCode){
		Intent intent = new Intent(activity, EditActivity.class);
		intent.putExtra("id", title);
		intent.putExtra("data", se);
		activity.startActivityForResult(intent, requestCode);
	}
	
	/**
	 * Created once on first use. Its list is registered too, so a touch on its buttons is not
	 * outside the edit text: the keyboard stays and the touch goes through.
	 */
	public TabButtonAdapter getTabButtonAdapter(){
		if(mTabAdapter == null){
			mTabAdapter = WUtils.initBottomTabUI(EditActivity.this);
			registerEditTextForClickOutSideHideIMM(mTabAdapter.getListView());
		}
		return mTabAdapter;
	}
	
	@Override
	public void onBackPressed() {
		// Back goes straight to finish, which sets the result, rather than to the default back
		// handling.
		finish();
	}
	
	@Override
	public void finish() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		im.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
		
		Intent intent = new Intent();
		// The same trimmed string is used for both DataContext arguments.
		final String input = SystemUtils.getTrimText(mEditText);
		intent.putExtra("result", new DataContext(input, input));
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
	
	public interface EditTextModifierPlugin extends ActivityBasePlugin{
		
		/**
		 * Called once for each registered plugin, in onPostCreate.
		 */
		void onModifierEditText(EditText editText);
	}
}
