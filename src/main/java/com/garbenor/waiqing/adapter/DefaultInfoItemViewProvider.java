/*
 * Builds and binds InfoItem rows from the adapter_infoitem layout for an InfoItemAdapter. A
 * ViewHolder is stored in each row's tag so recycled rows are reused. Each bind resets padding,
 * visibility, listeners and hints that an earlier item may have set. An item that is in edit mode
 * swaps its info TextView for an EditText. The provider keeps track of the one item currently
 * being edited, and a global focus listener ends that edit when focus moves to another EditText.
 * It reports no blanks or spacing.
 */
package com.garbenor.waiqing.adapter;

import android.content.Context;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter.BlankChecker;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.SpacingChecker;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.ArrayList;
import java.util.List;

public class DefaultInfoItemViewProvider implements FillItemViewProvider,
			BlankChecker, SpacingChecker, ViewTreeObserver.OnGlobalFocusChangeListener{
	
	public static class ViewHolder extends SimpleViewHolder{
		public View mViewBackground;
		public TextView mTextViewName;
		public TextView mTextViewInfo;
		public EditText mEditTextInfo;
		public View mViewRefresh;
		public ImageView mViewArrow;
		public ImageView mImageViewCheck;
		public View mViewDel;
		
		/**
		 * Sets itself as the row's tag, which getView reads back when a row is recycled.
		 */
		public ViewHolder(View convertView) {
			super(convertView);
			convertView.setTag(this);
			mViewBackground = findView(R.id.viewBg);
			mTextViewName = (TextView)findView(R.id.tvName);
			mTextViewInfo = (TextView)findView(R.id.tvInfo);
			mEditTextInfo = (EditText)findView(R.id.etInfo);
			mViewRefresh = findView(R.id.pb);
			mViewArrow = (ImageView)findView(R.id.ivArrow);
			mImageViewCheck = (ImageView)findView(R.id.ivCheck);
			mViewDel = findView(R.id.viewDel);
		}
		
	}
	
	/**
	 * Called once for each newly inflated row, never for recycled rows.
	 */
	public interface ViewIniter{
		public void onInitView(ViewHolder holder);
	}
	
	/**
	 * The focus listener is added only once, on the view tree of the first EditText put into edit
	 * mode.
	 */
	private boolean mGlobalFocusListenerAdded;
	/**
	 * This EditText and mEditingInfoItem are the row and item in edit mode; they are cleared when
	 * that item is rebound as not editing.
	 */
	private EditText mEditingEditText;
	private InfoItem mEditingInfoItem;
	
	protected boolean mIsCheckTopSpace = true;	
	protected List<ViewIniter> mViewIniters;
	
	public DefaultInfoItemViewProvider setIsCheckTopSpace(boolean checkSpac){
		mIsCheckTopSpace = checkSpac;
		return this;
	}
	
	public DefaultInfoItemViewProvider addViewIniter(ViewIniter initer){
		if(mViewIniters == null){
			mViewIniters = new ArrayList<ViewIniter>();
		}
		mViewIniters.add(initer);
		return this;
	}
	
	@Override
	public View getView(int position, InfoItem infoItem, View convertView,
			ViewGroup parent, InfoItemAdapter adapter) {
		ViewHolder holder;
		View v;
		if(convertView == null){
			holder = new ViewHolder(SystemUtils.inflate(parent.getContext(), R.layout.adapter_infoitem));
			v = holder.getConvertView();
			// Delete clicks go to the adapter; updateView puts the item in the delete view's tag.
			holder.mViewDel.setOnClickListener(adapter);
			if(mViewIniters != null){
				for(ViewIniter initer : mViewIniters){
					initer.onInitView(holder);
				}
			}
		}else{
			v = convertView;
			holder = (ViewHolder)v.getTag();
		}
		
		// A row that follows a blank row gets 14dp top padding unless the adapter reports top
		// space for it; every other row gets 0, which also undoes padding left by recycling.
		if(mIsCheckTopSpace){
			if(adapter.isBlank(position - 1)){
				if(adapter.hasTopSpace(position)){
					WUtils.setPaddingTop(holder.getConvertView(), 0);
				}else{
					WUtils.setPaddingTop(holder.getConvertView(), WUtils.dipToPixel(14));
				}
			}else{
				WUtils.setPaddingTop(holder.getConvertView(), 0);
			}
		}
		updateView(adapter, holder, infoItem);
		holder.mViewBackground.setFocusable(!adapter.isEnable());
		// Runs after updateView because updateView decides whether the arrow is visible. The
		// background is enabled only when the arrow shows and the adapter is enabled.
		boolean enableBg = holder.mViewArrow.getVisibility() == View.VISIBLE;
		enableBg &= adapter.isEnable();
		adapter.setBackground(holder.mViewBackground, position, enableBg);
		return v;
	}
	
	public void updateView(InfoItemAdapter adapter,ViewHolder holder, InfoItem item){
		final Context context = holder.getConvertView().getContext();
		// The item goes in the check image's tag so the adapter's click handler can find it.
		holder.mImageViewCheck.setTag(item);
		holder.mTextViewName.setText(item.mName);
		SystemUtils.setTextColorResId(holder.mTextViewName, item.mNameColorResId);
		SystemUtils.setTextColorResId(holder.mTextViewInfo, item.mInfoColorResId);
		if(item.mMaxLines == 1){
			holder.mTextViewInfo.setSingleLine();
			holder.mTextViewInfo.setEllipsize(TextUtils.TruncateAt.END);
		}else{
			holder.mTextViewInfo.setSingleLine(false);
		}
		// A zero mArrowResId means the standard arrow. Any other value shows that image in the
		// check view instead, and its clicks go to the adapter.
		if(item.mArrowResId == 0){
			holder.mViewArrow.setVisibility(item.mShowArrow ? View.VISIBLE : View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}else{
			holder.mViewArrow.setVisibility(View.GONE);
			if(item.mShowArrow){
				holder.mImageViewCheck.setVisibility(View.VISIBLE);
				holder.mImageViewCheck.setImageResource(item.mArrowResId);
				holder.mImageViewCheck.setOnClickListener(adapter);
			}else{
				holder.mImageViewCheck.setVisibility(View.GONE);
				holder.mImageViewCheck.setOnClickListener(null);
				holder.mImageViewCheck.setClickable(false);
			}
		}
		// Resets the info views to their plain state before the refresh and edit branches change
		// them.
		holder.mTextViewInfo.setVisibility(View.VISIBLE);
		holder.mEditTextInfo.setVisibility(View.GONE);
		holder.mTextViewInfo.setHint(null);
		// The refreshing state overrides the arrow and check choices made above and leaves 20dp on
		// the right for the progress view.
		if(item.mIsRefresh){
			holder.mViewRefresh.setVisibility(View.VISIBLE);
			holder.mTextViewInfo.setText(item.mRefreshInfo);
			WUtils.setPaddingRight(holder.mTextViewInfo, SystemUtils.dipToPixel(context, 20));
			holder.mViewArrow.setVisibility(View.GONE);
			holder.mImageViewCheck.setVisibility(View.GONE);
		}else{
			holder.mViewRefresh.setVisibility(View.GONE);
			// Edit mode needs both mUseEdit and mShowArrow.
			if(item.mUseEdit && item.mShowArrow){
				holder.mViewArrow.setVisibility(View.GONE);
				setUseEditUI(holder.mEditTextInfo, holder.mTextViewInfo, item);
			}else{
				InfoItemAdapter.setInfoItemInfo(item, holder.mTextViewInfo);
			}
			WUtils.setPaddingRight(holder.mTextViewInfo, 0);
		}
		if(item.mIsShowDel){
			holder.mViewDel.setTag(item);
			holder.mViewDel.setVisibility(View.VISIBLE);
		}else{
			holder.mViewDel.setVisibility(View.GONE);
		}
		// A disabled adapter turns off check clicks whatever the item asks for.
		if(adapter.isEnable() == false){
			holder.mImageViewCheck.setOnClickListener(null);
			holder.mImageViewCheck.setClickable(false);
		}
		if(item.mIsOnLongClick)
			holder.mTextViewInfo.setBackgroundResource(R.color.info_item_longclick_comment);
		else
			holder.mTextViewInfo.setBackgroundResource(0);
	}
	
	protected void setUseEditUI(EditText et, TextView tv, InfoItem infoItem){
		final Context context = et.getContext();
		setUseEditUI(et, tv, infoItem, context.getString(R.string.info_item_hint));
	}
	
	protected void setUseEditUI(EditText et, TextView tv, InfoItem infoItem,
			CharSequence hint){
		// When an item leaves edit mode, tracking is cleared only if it is the one being tracked.
		// The hint appears only while its info is empty.
		if(infoItem.mIsEditing){
			setEditingStatus(et, tv, infoItem);
		}else{
			if(infoItem == mEditingInfoItem){
				mEditingEditText = null;
				mEditingInfoItem = null;
			}
			et.setVisibility(View.GONE);
			tv.setVisibility(View.VISIBLE);
			InfoItemAdapter.setInfoItemInfo(infoItem, tv);
			if(TextUtils.isEmpty(infoItem.mInfo))
				tv.setHint(hint);
			else
				tv.setHint(null);
		}
	}
	
	protected InfoItem getEditingInfoItem(){
		return mEditingInfoItem;
	}
	
	@SuppressWarnings("unchecked")
	protected void setEditingStatus(final EditText et,
			TextView tv, InfoItem infoItem){
		tv.setVisibility(View.GONE);
		et.setVisibility(View.VISIBLE);
		et.setInputType(infoItem.mEditInputType);
		// The EditText's tag holds the watchers added on its last bind. They are removed before
		// setText so the new text does not fire another item's watchers.
		List<TextWatcher> listTextWatcher = (List<TextWatcher>) et.getTag();
		if(listTextWatcher != null){
			for(TextWatcher watcher : listTextWatcher){
				et.removeTextChangedListener(watcher);
			}
		}
		et.setText(infoItem.mInfo);
		// An empty filter array clears filters left by a previous item.
		if(infoItem.mEditInputFilters == null){
			et.setFilters(new InputFilter[0]);
		}else{
			et.setFilters(infoItem.mEditInputFilters);
		}
		if(listTextWatcher == null){
			listTextWatcher = new ArrayList<TextWatcher>();
			et.setTag(listTextWatcher);
		}
		// The item's own watchers are attached only after setText, so loading the text does not
		// fire them.
		listTextWatcher.clear();
		if(infoItem.mEditTextWatchers != null){
			listTextWatcher.addAll(infoItem.mEditTextWatchers);
		}
		for(TextWatcher watcher : listTextWatcher){
			et.addTextChangedListener(watcher);
		}
		et.requestFocus();
		if(mGlobalFocusListenerAdded == false){
			mGlobalFocusListenerAdded = true;
			et.getViewTreeObserver().addOnGlobalFocusChangeListener(this);
		}
		mEditingEditText = et;
		mEditingInfoItem = infoItem;
		InputMethodManager imm = (InputMethodManager) et.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(et, 0);
		// Posted so it runs after the current pass: the cursor is toggled off and on, then placed
		// at the end of the text.
		et.post(new Runnable() {
			
			@Override
			public void run() {
				et.setCursorVisible(false);
				et.setCursorVisible(true);
				et.setSelection(et.getText().length());
			}
		});
	}
	
	@Override
	public void onGlobalFocusChanged(View oldFocus, View newFocus) {
		// Edit mode ends only when focus moves from the tracked EditText to another EditText. The
		// row is not rebound here.
		if(mEditingInfoItem != null && oldFocus == mEditingEditText){
			if(newFocus instanceof EditText){
				mEditingInfoItem.mIsEditing = false;
			}
		}
	}

	@Override
	public boolean hasSpacing(InfoItemAdapter adapter, InfoItem infoItem, int position) {
		return false;
	}

	@Override
	public boolean isBlank(InfoItemAdapter adapter, InfoItem infoItem, int position) {
		return false;
	}
	
	
}
