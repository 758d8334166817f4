/*
 * Picks a work-report template and returns it as an IdAndName. If the incoming "datas" bundle
 * already names a template, or holds a draft with one, that template is returned at once and the
 * activity finishes. Otherwise, once the template list loads, only entries flagged can_use count:
 * none shows a dialog, exactly one is returned directly, and two or more reveal the list for the
 * user to choose.
 */
package com.garbenor.waiqing.ui.workreport;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.garbenor.core.Event;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.function.template.TempletListActivity2;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class WorkReportTempletListActivity extends TempletListActivity2{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Runs before super.onCreate so a known template is returned without waiting for the list.
		// The intent must carry a "datas" bundle.
		checkHadTempletInfo();
		
		super.onCreate(savedInstanceState);
		registerPlugin(new TempletListItemFilterPluginCanUse());
	}
	
	private void checkHadTempletInfo(){
		String templetId = null;
		String templetName = null;
		Bundle bundle = getIntent().getExtras().getBundle("datas");
		ListItem item = (ListItem)bundle.getSerializable("draft");
		// An explicit templateId takes precedence over the draft's template.
		if(!TextUtils.isEmpty(bundle.getString("templateId"))){
			templetId = bundle.getString("templateId");
			templetName = bundle.getString("templet_name");
			setReturnData(new IdAndName(templetId, templetName));
			finish();
		}else if(item != null){
			templetId = item.templet_id;
			templetName = item.templet_name;
			setReturnData(new IdAndName(templetId, templetName));
			finish();
		}
	}

	@Override
	public void onRefreshEventEnd(Event event) {
		dismissXProgressDialog();
		// Only a successful template-list load is handled here. Other events and failures just
		// dismiss the progress dialog.
		if(event.isEventCode(URLUtils.GetTempletList) && event.isSuccess()){
			List<IdAndName> canUseList = new ArrayList<IdAndName>();
			for(IdAndName idAndName : mAdapter.getAllItem()){
				if(idAndName.mPropertys.getBooleanValue("can_use")){
					canUseList.add(idAndName);
				}
			}
			if(canUseList.size() == 0){
				showYesNoDialog(R.string.ok, 0, WUtils.getString(R.string.no_templet_dialog_tip), new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Only the positive button closes the screen.
						if(which == DialogInterface.BUTTON_POSITIVE){
							finish();
						}
					}
				});
			}else if(canUseList.size() < 2){
				setReturnData(canUseList.get(0));
				finish();
			}else{
				// The list area is shown only when there is a real choice to make.
				findViewById(R.id.viewActivityBg).setVisibility(View.VISIBLE);
			}
		}
	}
}
