package com.garbenor.waiqing.ui.a.fieldsitem;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.util.Collection;

/**
 * Before submitting, a dialog lists the fill items marked as submit info ({@link FillActivity.FillInfoBuilder#isSubmitInfoDialogItems});
 * confirmed, the submit goes on
 */
public class SubmitInfoDialogSubmitInterpter extends ActivityPlugin<FillActivity> implements FillActivity.SubmitIntercepter,View.OnClickListener{
	
	protected Dialog mSubmitInfoDialog;
	protected SubmitInfoAdapter mSubmitInfoAdapter;

	@Override
	public boolean onInterceptSubmit() {
		showSubmitInfoDialog(mActivity.getSubmitInfoDialogItems());
		return true;
	}
	
	public void showSubmitInfoDialog(Collection<InfoItem> items){
		if(mSubmitInfoDialog == null){
			mSubmitInfoDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mSubmitInfoDialog.setContentView(R.layout.dialog_submit_info);
			mSubmitInfoDialog.findViewById(R.id.btnModify).setOnClickListener(this);
			mSubmitInfoDialog.findViewById(R.id.btnSubmit).setOnClickListener(this);
			ListView lv = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
			lv.setDivider(null);
			mSubmitInfoAdapter = new SubmitInfoAdapter();
			lv.setAdapter(mSubmitInfoAdapter);
		}
		mSubmitInfoAdapter.replaceAll(items);
		setSubmitDialogListViewHeight((ListView) mSubmitInfoDialog.findViewById(R.id.lv), 
				Math.min(6, mSubmitInfoAdapter.getCount()));
		mSubmitInfoDialog.show();
	}
	
	/**
	 * The ListView is count rows high
	 */
	protected void setSubmitDialogListViewHeight(ListView lv,int count){
		WUtils.setViewLayoutParamsHeight(lv, WUtils.dipToPixel(40) * count);
	}

	@Override
	public void onClick(View v) {
		mSubmitInfoDialog.dismiss();
		if(v.getId() == R.id.btnSubmit){
			mActivity.continueSubmit(this);
		}
	}
	
	public static class ViewHolder{
		public TextView mTextViewName;
		public TextView mTextViewValue;
	}
	
	public static class SubmitInfoAdapter extends SetBaseAdapter<InfoItem>{

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder h;
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.adapter_submit_info);
				h = new ViewHolder();
				h.mTextViewName = (TextView) convertView.findViewById(R.id.tvName);
				h.mTextViewValue = (TextView) convertView.findViewById(R.id.tvValue);
				convertView.setTag(h);
			}else{
				h = (ViewHolder) convertView.getTag();
			}
			onUpdateView(h, (InfoItem)getItem(position), position, convertView);
			return convertView;
		}
		
		public void onUpdateView(ViewHolder h,InfoItem item,int pos,View convertView){
			h.mTextViewName.setText(item.mName);
			h.mTextViewValue.setText(item.mInfo);
		}
	}
}
