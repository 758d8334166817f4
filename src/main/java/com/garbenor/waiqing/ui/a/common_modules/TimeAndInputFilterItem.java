/*
 * Time filter extended with a numeric field whose value travels as an HTTP parameter, "visit_num"
 * unless replaced by setHttpKeyVisitNum. The number is kept as the id of the current filter
 * DataContext: setInputText writes it, onAddHttpParam sends it and onBuildFilterData restores it
 * from a parameter map. FilterItemViewProvider stacks an input row under the time view and copies
 * the id into the "num" extra, which fills the field. Tapping the non-focusable field opens
 * InputDialog, and confirming it calls setInputText.
 */
package com.garbenor.waiqing.ui.a.common_modules;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.GradientDrawable;
import android.text.InputType;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.dialog.BaseDialog;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItemViewProviderVersion2;
import com.garbenor.waiqing.ui.a.filteritem.UpdateInfoItemFilterDataObserver;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.HashMap;

public class TimeAndInputFilterItem extends TimeFilterItem{

	/**
	 * The EditText is created by FilterItemViewProvider.getView, so it stays null until the filter
	 * view has first been built.
	 */
	EditText				mEditText;
	CharSequence			mInputHint = "";
	private String mHttpKeyVisitNum = "visit_num";
	
    public TimeAndInputFilterItem(String id, String name) {
        super(id, name);
    }

    public TimeAndInputFilterItem setHttpKeyVisitNum(String httpKeyVisitNum) {
		this.mHttpKeyVisitNum = httpKeyVisitNum;
		return this;
	}

	public TimeAndInputFilterItem setInputHint(CharSequence inputHint) {
		this.mInputHint = inputHint;
		return this;
	}
	
	@Override
    public void onAddHttpParam(HashMap<String, String> paramMap) {
        super.onAddHttpParam(paramMap);
        DataContext dc = getCurrentFilterData();
        if (dc != null) {
            // The same DataContext carries the time filter data, and its id is reused here for the
            // number.
            paramMap.put(mHttpKeyVisitNum, dc.getId());
        }
    }

    @Override
    public void onBuildFilterAdapter(FindStyle findStyle, InfoItemAdapter adapter) {
        // One provider instance serves as both the view provider and the updater, so the "num"
        // extra it stores is the one its getView reads back.
        FilterItemViewProvider provider = new FilterItemViewProvider(this);
        InfoItemAdapter.InfoItem infoItem = InfoItemAdapter.InfoItem.build(getId())
            .infoItemUpdater(provider)
            .viewProvider(provider);
        adapter.addItem(infoItem);
        addFilterDataObserver(new UpdateInfoItemFilterDataObserver(getId()));
    }
    
    public EditText onCreateInputView(Context context){
		final EditText et = new EditText(context);
		et.setMinHeight(SystemUtils.dipToPixel(context, 20));
		int padding = SystemUtils.dipToPixel(context, 8);
		et.setPadding(padding, padding, padding, padding);
		et.setGravity(Gravity.CENTER);
		et.setTextSize(13);
		et.setHint(mInputHint);
		et.setHintTextColor(WUtils.getColor(R.color.light_gray_for_hint));
		et.setTextColor(WUtils.getColor(R.color.normal_black));
		et.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Made non-focusable, so a tap raises the click listener and opens the dialog instead of
		// typing in place.
		et.clearFocus();
		et.setFocusable(false);
		et.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				InputDialog dlg = new InputDialog(v.getContext());
				dlg.setTitle(mInputHint);
				dlg.setCanceledOnTouchOutside(true);
				dlg.show();
				// The dialog opens with the field's current text; only the positive button applies
				// the new value, and any button dismisses it.
				dlg.setInfo(et.getText());
				dlg.setOnClickListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if(which == DialogInterface.BUTTON_POSITIVE){
							TimeAndInputFilterItem.this.setInputText(((InputDialog)dialog).getInfo());
						}
						dialog.dismiss();
					}
				});
			}
		});
		GradientDrawable gd = new GradientDrawable();
		gd.setShape(GradientDrawable.RECTANGLE);
		gd.setCornerRadius(WUtils.dipToPixel(2));
		gd.setColor(0xccd9d9d9);
		WUtils.setViewBackground(et, gd);
		return et;
	}
	
    /**
     * Relies on mEditText already existing, which holds because it is only reached from that
     * field's own dialog. The value is trimmed, so " 12 " is stored as "12", and a new DataContext
     * is made when no filter data is set yet.
     */
    public void setInputText(CharSequence cs){
    	String num = cs.toString().trim();
    	mEditText.setText(num);
    	DataContext dc = getCurrentFilterData();
		if(dc == null){
			dc = new DataContext(num);
		}else{
			dc.id = num;
		}
		setCurrentFilterData(dc);
    }
    
    @Override
    protected DataContext onBuildFilterData(HashMap<String, String> paramMap) {
    	DataContext dc = super.onBuildFilterData(paramMap);
    	// An empty or absent value leaves the DataContext from the time filter untouched;
    	// {"visit_num":"3"} sets its id to "3".
    	String num = paramMap.get(mHttpKeyVisitNum);
		if(!TextUtils.isEmpty(num)){
    		if(dc == null){
    			dc = new DataContext(num);
    		}else{
    			dc.id = num;
    		}
    	}
    	return dc;
    }

    @Override
    protected void onAttachFindActivity(BaseActivity activity) {
        super.onAttachFindActivity(activity);
    }
    
    private class FilterItemViewProvider extends TimeFilterItemViewProviderVersion2 {

        public FilterItemViewProvider(TimeAndInputFilterItem item) {
            super(item);
        }

        @Override
        public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent,
                            InfoItemAdapter adapter) {
            // The row is a vertical LinearLayout: child 0 is the time view from the parent
            // provider and child 1 is the input row. Both are built once, and a recycled row only
            // has its time view rebound.
            if(convertView == null){
            	LinearLayout llBase = new LinearLayout(parent.getContext());
            	convertView = llBase;
            	llBase.setOrientation(LinearLayout.VERTICAL);
            }
            LinearLayout llBase = (LinearLayout)convertView;
            View child = llBase.getChildAt(0);
            if(child == null){
            	child = super.getView(position, item, child, parent, adapter);
            	llBase.addView(child, 0);
            	
            	EditText et = onCreateInputView(parent.getContext());
            	LinearLayout llInput = new LinearLayout(parent.getContext());
            	llInput.setOrientation(LinearLayout.HORIZONTAL);
            	llInput.setGravity(Gravity.CENTER_VERTICAL);
            	llInput.setMinimumHeight(WUtils.dipToPixel(26));
            	// The input row takes the adapter's LeftRightSpace on its left, top and right,
            	// with no bottom padding.
            	int leftRightSpace = adapter.getUIStyleProvider().getUIInfoInt("LeftRightSpace");
            	llInput.setPadding(leftRightSpace, leftRightSpace, leftRightSpace, 0);
            	llInput.addView(et,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.WRAP_CONTENT));
            	llBase.addView(llInput);
            	mEditText = et;
            }else{
            	super.getView(position, item, child, parent, adapter);
            }
            if(mEditText != null){
            	// The field is refreshed from the "num" extra on each bind, and is cleared when
            	// that extra is empty.
            	String num = (String) item.getExtraValue("num");
            	if(!TextUtils.isEmpty(num)){
            		mEditText.setText(num);
            	}else{
            		mEditText.setText("");
            	}
            }
            return convertView;
        }

        @Override
        public boolean onUpdateInfoItem(InfoItemAdapter.InfoItem info, DataContext dataContext) {
        	// Copies the DataContext id into "num" before the parent update runs, so the next
        	// getView shows it.
        	info.setExtra("num", dataContext.getId());
        	return super.onUpdateInfoItem(info, dataContext);
        }
        
    }
    
    private class InputDialog extends BaseDialog{

    	/**
    	 * Field initializers run right after super(context) returns, so the dialog layout must
    	 * already be set at that point for these lookups.
    	 */
    	TextView mTvTitle = (TextView) findViewById(R.id.tvTitle);
    	TextView mTvInfo = (TextView) findViewById(R.id.tvInfo);
    	
		public InputDialog(Context context) {
			super(context);
			mTvInfo.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The keyboard is forced open and the window resizes; cancel hides the keyboard again
			// before closing.
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
					| WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			findViewById(R.id.btnPlus).setOnClickListener(this);
			findViewById(R.id.btnMinus).setOnClickListener(this);
		}
    	
    	public void setInfo(CharSequence info){
    		mTvInfo.setText(info);
    	}
    	
    	public CharSequence getInfo(){
    		return mTvInfo.getText();
    	}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.btnPlus){
				mTvInfo.setText(add(mTvInfo.getText().toString(), Integer.MAX_VALUE));
			}else if(id == R.id.btnMinus){
				mTvInfo.setText(reduce(mTvInfo.getText().toString(), 0));
			}else{
				super.onClick(v);
			}
		}
		
		/**
		 * Steps by one with BigDecimal: empty gives "1" and "4" gives "5"; a non-numeric string
		 * makes BigDecimal throw NumberFormatException.
		 */
		public String add(String add,int max){
			if(TextUtils.isEmpty(add)){
				return "1";
			}else{
				return new BigDecimal(add).add(new BigDecimal("1")).toString();
			}
		}
		
		/**
		 * Steps down by one but never below min: empty gives "0", "5" gives "4", and "0" gives -1,
		 * which is clamped back to "0".
		 */
		public String reduce(String reduce,int min){
			if(TextUtils.isEmpty(reduce)){
				return "0";
			}else{
				BigDecimal bd = new BigDecimal(reduce).subtract(new BigDecimal("1"));
				if(bd.floatValue() < min){
					return String.valueOf(min);
				}else{
					return bd.toString();
				}
			}
		}

		@Override
		public void setTitle(CharSequence title) {
			mTvTitle.setText(title);
		}
		
		@Override
		protected void onSetContentView() {
			setContentView(R.layout.filter_input_num);
		}

		@Override
		public void cancel() {
			((InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE))
			.hideSoftInputFromWindow(mTvInfo.getWindowToken(),0);
			super.cancel();
		}

		@Override
		protected View onCreateBtnOK() {
			return findViewById(R.id.btnOK);
		}

		/**
		 * There is no cancel button; the dialog is closed by touching outside it or through OK.
		 */
		@Override
		protected View onCreateBtnCancel() {
			return null;
		}
    	
    	
    }
}
