/*
 * Shows a confirmation dialog before an approval form is submitted. The dialog has two lists: a
 * title list with the summary items passed in, and a detail list with one row per entry of a
 * grouped fields item. The dialog and both adapters are built once, on the first call, and reused.
 * Each later call refills both lists, resizes them and shows the dialog again. The dialog, the
 * host activity and the detail adapter are inherited fields, so the host must be attached before
 * the first call.
 */
package com.garbenor.waiqing.ui.approval.reimburse;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;

import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SubmitInfoDialogSubmitInterpter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter.InfoItemGroup;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Collection;
import java.util.List;

public class SubmitInfoDialogInfoItemGroupSubmitIntercepter extends SubmitInfoDialogSubmitInterpter{

	/**
	 * Id used to look up the grouped fields item in the host activity; each of its groups becomes
	 * one detail row.
	 */
	private String mGroupFieldsId;
	/**
	 * Label resource shared by every detail row. The adapter appends a 1-based index to it.
	 */
	private int mKeyResId = R.string.reimbursement_item_detail;
	
	private SubmitInfoAdapter mSubmitTitleAdapter;
	
	public SubmitInfoDialogInfoItemGroupSubmitIntercepter(String groupFieldsId) {
		mGroupFieldsId = groupFieldsId;
	}
	
	/**
	 * Returns this so the call can be chained after the constructor.
	 */
	public SubmitInfoDialogInfoItemGroupSubmitIntercepter setKeyResId(int keyResId) {
		mKeyResId = keyResId;
		return this;
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void showSubmitInfoDialog(Collection<InfoItem> items) {
		if(mSubmitInfoDialog == null){
			mSubmitInfoDialog = new Dialog(mActivity.getDialogContext(), R.style.dialog);
			mSubmitInfoDialog.setContentView(R.layout.approval_dialog_reimburse_submit);
			// This interceptor handles clicks on both the modify and submit buttons.
			mSubmitInfoDialog.findViewById(R.id.btnModify).setOnClickListener(this);
			mSubmitInfoDialog.findViewById(R.id.btnSubmit).setOnClickListener(this);
			
			ListView lvTitle = (ListView) mSubmitInfoDialog.findViewById(R.id.lvTitle);
			ListView lvInfo = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
			lvTitle.setDivider(null);
			lvInfo.setDivider(null);

			setSubmitDialogListViewHeight(lvTitle, 2);
			
			mSubmitTitleAdapter = new SubmitInfoAdapter();
			lvTitle.setAdapter(mSubmitTitleAdapter);
			
			mSubmitInfoAdapter = new ReimburseSubmitAdapter();
			lvInfo.setAdapter(mSubmitInfoAdapter);
		}
		// The view is looked up again here because the locals above exist only on the first call.
		ListView lvtitle = (ListView) mSubmitInfoDialog.findViewById(R.id.lvTitle);
		mSubmitTitleAdapter.replaceAll(items);
		// The title list height is passed a row count capped at 4; the list itself still holds
		// every item.
		setSubmitDialogListViewHeight(lvtitle, Math.min(4, mSubmitTitleAdapter.getCount()));
		
		// The detail adapter is cleared first so that rows from an earlier showing are not kept.
		mSubmitInfoAdapter.clear();
		FieldsItem fi = mActivity.getFieldsItem(mGroupFieldsId);
		// If the id does not resolve to a grouped fields item, the detail list stays empty.
		if(fi != null && fi instanceof InfoItemGroupFieldsItem){
			InfoItemGroupFieldsItem group = (InfoItemGroupFieldsItem)fi;
			List<InfoItemGroup> lsGroup = group.getInfoItemGroups();
			for(InfoItemGroup igroup : lsGroup){
				String info1 = mActivity.getDataContextShowString(igroup.buildSubId("type_id"));
				String info2 = mActivity.getDataContextShowString(igroup.buildSubId("cost"));
				// Each row joins the type text, two spaces and the formatted cost.
				InfoItem infoItem = InfoItem.build(mKeyResId).info(info1 + "  " + MoneyInfoItemDisplayer.formatCostShow(info2));
				mSubmitInfoAdapter.addItem(infoItem);
			}
		}
		ListView lvInfo = (ListView) mSubmitInfoDialog.findViewById(R.id.lv);
		// With 7 groups the height is passed 6, so the list scrolls.
		setSubmitDialogListViewHeight(lvInfo, Math.min(6, mSubmitInfoAdapter.getCount()));
		mSubmitInfoAdapter.notifyDataSetChanged();
		mSubmitInfoDialog.show();
	}
	
	private class ReimburseSubmitAdapter extends SubmitInfoAdapter{
		
		@Override
		public void onUpdateView(ViewHolder h, InfoItem item, int pos, View convertView) {
			super.onUpdateView(h, item, pos, convertView);
			// The label index comes from the position, not from the item. For example, the third
			// row shows the label followed by "3".
			h.mTextViewName.setText(WUtils.getString(mKeyResId) + (pos + 1));
			// Multi-line text lets a long type and cost pair wrap instead of being cut off.
			h.mTextViewValue.setSingleLine(false);
		}
	}
}
