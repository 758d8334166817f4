/*
 * Screen that lists a function's templates and returns the chosen one as a DataContext result. On
 * create it requests the list, adding any extra parameters passed under the interceptor's extra
 * key. It keeps its background hidden until the list arrives. With fewer than two templates it
 * returns at once. Tapping a row only marks it as selected; OK returns the selection, and close
 * finishes without setting a result.
 */
package com.garbenor.waiqing.function.template;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class TempletListActivity extends BaseActivity implements LinearListView.OnItemClickListener,View.OnClickListener{
	
	@ViewInject(idString = "ivClose")
	ImageView mImageViewClose;
	@ViewInject(idString = "llv")
	LinearListView mLinearListView;
	@ViewInject(idString = "btnOK")
	TextView mTextViewOk;
	
	TempletAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(0x99000000);
		
		FinalActivity.initInjectedView(this);
		mTextViewOk.setOnClickListener(this);
		mImageViewClose.setOnClickListener(this);
		
		// Hidden at first, so a function with zero or one template finishes without the list ever
		// showing.
		findViewById(R.id.viewActivityBg).setVisibility(View.GONE);
		
		FunctionConfiguration fc = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		String shortName = fc.getShortName();
		// The title falls back to the function's full name when it has no short name.
		if(TextUtils.isEmpty(shortName)){
			shortName = FunUtils.getFunName(fc.getFunId());
		}
		tvTitle.setText(getString(R.string.templet_select, shortName));
		mAdapter = new TempletAdapter();
		mLinearListView.setAdapter(mAdapter);
		mLinearListView.setOnItemClickListener(this);
		Bundle bundle = getIntent().getBundleExtra(TemplateSelectLaunchIntercepter.Extra_TemplateExtParams);
		HashMap<String, String> keys = new HttpMapValueBuilder()
		.put("type_id", fc.getTemplateId())
		.put("is_need_num", "1")
		.build();
		// Extra parameters are added after the defaults, so a passed "type_id" or "is_need_num"
		// replaces the default. Bundle.getString gives null for values that are not strings.
		if(bundle != null){
			for(String key : bundle.keySet()){
				keys.put(key, bundle.getString(key));
			}
		}
		pushEvent(URLUtils.GetTempletList, keys);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(URLUtils.GetTempletList)){
			if(event.isSuccess()){
				mAdapter.replaceAll(event.findReturnParam(List.class));
				if(mAdapter.getCount() < 2){
					// zero or one template: return it directly without showing the list
					setReturnData(mAdapter.getCount() > 0 ? (IdAndName) mAdapter.getItem(0) : null);
					finish();
				}else{
					// Two or more templates: the list is shown and the user must choose.
					findViewById(R.id.viewActivityBg).setVisibility(View.VISIBLE);
				}
			}
		}
	}

	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mHasTitle = false;
		ba.mActivityLayoutId = R.layout.templet_activity;
	}

	@Override
	public void onItemClick(LinearListView parent, View view, int position,
			long id) {
		// A click only marks the row; the result is returned by the OK button.
		mAdapter.setSelectItem((IdAndName) mAdapter.getItem(position));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Close never calls setResult, so the caller gets Android's default cancelled result and
		// the interceptor's plugin ignores it.
		if(id == R.id.ivClose){
			finish();
		}else if(id == R.id.btnOK){
			// OK with nothing selected also finishes without a result, the same as close.
			if(mAdapter.getSelectItem() != null){
				setReturnData(mAdapter.getSelectItem());
			}
			finish();
		}
	}
	
	private void setReturnData(IdAndName it){
		Intent intent = new Intent();
		if(it != null){
			intent.putExtra("result",new DataContext(it.id, it.name, it));
		}
		// RESULT_OK is set even when no item was given, so the caller can tell "no template" apart
		// from a cancel.
		setResult(RESULT_OK,intent);
	}
	
	static class ViewHolder{
		public TextView mTextView;
		public ImageView mImageView;
	}
	
	static class TempletAdapter extends SetBaseAdapter<IdAndName>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			// Rows are recycled, and the holder stored in the tag saves repeated view lookups.
			if(convertView == null){
				convertView = WUtils.inflate(parent.getContext(),R.layout.templet_list_item,null);
				vh = new ViewHolder();
				vh.mTextView = (TextView)convertView.findViewById(R.id.tvName);
				vh.mImageView = (ImageView)convertView.findViewById(R.id.ivChooseCheck);
				convertView.setTag(vh);
			}else{
				vh = (ViewHolder) convertView.getTag();
			}
			
			final IdAndName it = (IdAndName) getItem(position);
			vh.mTextView.setText(it.name);
			
			// Both branches set the icon, its selected state and the text colour, so a recycled
			// row never keeps the previous row's look.
			if(isSelected(it)){
				vh.mImageView.setSelected(true);
				vh.mImageView.setImageResource(R.drawable.gen2_icon_check);
				SystemUtils.setTextColorResId(vh.mTextView, R.color.blue);
			}else{
				vh.mImageView.setSelected(false);
				vh.mImageView.setImageResource(R.drawable.gen2_icon_uncheck);
				SystemUtils.setTextColorResId(vh.mTextView, R.color.black_btn);
			}
			return convertView;
		}
		
	}
}
