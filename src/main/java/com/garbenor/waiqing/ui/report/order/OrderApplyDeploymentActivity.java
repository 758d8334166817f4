/*
 * Presents a dialog-styled form for applying to deliver one order and submits it as the
 * "/order/distribution/addApply" event. The order id arrives through the intent extras built by
 * buildBundle. It is stored in onCreate and added as order_id when the HTTP values are built. A
 * plugin refreshes the read-only time row every 500 ms from the moment initial values are set.
 * onEventRunEnd closes the screen only after a successful submit.
 */
package com.garbenor.waiqing.ui.report.order;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivityStyle;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogFillActivityStyle;
import com.garbenor.waiqing.ui.a.fieldsitem.dialog.DialogTitleViewProvider;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.shopinspection.NameIconInfoItemUpdater;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.drawable.TopLineDrawableWrapper;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;

public class OrderApplyDeploymentActivity extends FillActivity{
	
	private String mOrderId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The "id" extra is the one buildBundle writes. If the screen is launched without it,
		// mOrderId is null.
		mOrderId = getIntent().getStringExtra("id");
		// The same event code is pushed in pushAddEvent and matched in onEventRunEnd, so all three
		// strings must stay identical.
		mEventManager.registerEventRunner("/order/distribution/addApply", new SimpleRunner("/order/distribution/addApply"));
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mTitleTextStringId = R.string.report_apply_delivery_explain;
	}
	
	@Override
	protected void onAddFieldsItem() {
		new SimpleFieldsItem("title", R.string.report_apply_delivery_explain)
        	.setInfoItemBuilder(new FieldsItem.InfoItemBuilder().nameColorResId(R.color.blue))
        	.setCanEmpty(true)
        	.setInfoItemViewProvider(new DialogTitleViewProvider())
        	.addToBuild(this);
		
		// This row cannot be filled by the user. Its text comes only from the plugin registered
		// below, and ApplyDevelopmentTimeViewProvider draws it.
		new SimpleFieldsItem("apply_deployment_time", R.string.report_apply_delivery_time)
			.setCanFill(false)
			.setCanEmpty(true)
			.setInfoItemUpdater(new NameIconInfoItemUpdater(R.drawable.gen2_icon_time))
			.setInfoItemViewProvider(new ApplyDevelopmentTimeViewProvider())
			.setEmptyChangeByCustomFields(false)
			.addToBuild(this);
		// The plugin's item id must equal the row key above, or updateInfoItem finds no row to
		// refresh.
		registerPlugin(new OrderApplyDevelopmentTimeUpdatePlugin("apply_deployment_time"));
		
		
		new PhotoFieldsItem("pic")
	    	.setMaxCount(4)
	    	.setName(R.string.photo)
	    	.setCanEmpty(true)
	    	.addToBuild(this);
		
		new SimpleFieldsItem("remark", R.string.report_arrival_input_remark)
			.setCanEmpty(true)
			.setUseEdit()
			.addToBuild(this);
		
		topWaitFieldsItem();
	}
	@Override
	public String getWaterMaskType() {
		return WUtils.getString(R.string.report_tag_order)+WUtils.getString(R.string.report_apply_delivery);
	}
    
	/**
	 * "id" is read back in onCreate. "fun_id" is not read by this class.
	 */
	public static Bundle buildBundle(String order_id,String funId){
    	Bundle b = new Bundle();
    	b.putString("id", order_id);
    	b.putString("fun_id", funId);
    	return b;
    }
    @Override
    protected FillActivityStyle onCreateFillActivityStyle() {
		return new DialogFillActivityStyle(getString(R.string.ok));
	}
    
    @Override
    protected void pushAddEvent() {
        pushEvent("/order/distribution/addApply", buildHttpValuesByFillProvider());
    }
	@Override
    protected void onBuildHttpValues(HashMap<String, String> map) {
		super.onBuildHttpValues(map);
		// This runs after super, so the order id replaces any value the parent stored under the
		// same key.
		map.put("order_id", mOrderId);
	}
    
    @Override
    public void onEventRunEnd(Event event) {
    	super.onEventRunEnd(event);
    	if(event.isEventCode("/order/distribution/addApply")){
    		if(event.isSuccess()){
    			// Pushing is forbidden and the screen closed only on success. A failure keeps the
    			// form open so the user can submit again.
    			setIsForbidPushEvent(true);
    			mToastManager.show(WUtils.getString(R.string.report_apply_delivery)+WUtils.getString(R.string.success));
        		finish();
    		}else{
    			mToastManager.show(WUtils.getString(R.string.report_apply_delivery)+WUtils.getString(R.string.dialog_submit_fail));
    		}
    	}
	}
    @Override
    public boolean isModify() {
        return false;
    }
    /**
     * The plugin implements Runnable so it can post itself back to the activity. onInitValue
     * starts the refresh loop.
     */
    static class OrderApplyDevelopmentTimeUpdatePlugin extends ActivityPlugin<FieldsBaseActivity> implements Runnable
            ,FillActivity.InitValuePlugin{
		private String mItemId;
		private SimpleDateFormat mDateFormat;
	    public OrderApplyDevelopmentTimeUpdatePlugin(String itemId){
	        mItemId = itemId;
	    }
	    /**
	     * This setter is optional. When no format is set, updateTime falls back to
	     * DateFormatUtils.getBarsYMdHms on its first call.
	     */
	    public OrderApplyDevelopmentTimeUpdatePlugin setDateFormat(SimpleDateFormat dateFormat){
		mDateFormat = dateFormat;
		return this;
	}

        @Override
	protected void onAttachActivity(FieldsBaseActivity activity) {
		super.onAttachActivity(activity);

	}
	
		@Override
	public void onInitValue() {
			updateTime();	
		}

		// Refreshes the displayed time and weekday, then reschedules itself
		private void updateTime(){
			if(mDateFormat == null){
				mDateFormat = DateFormatUtils.getBarsYMdHms();
			}
			// The value is in milliseconds, as setTimeInMillis expects.
			long systemtime = XApplication.getFixSystemTime();
			
			Calendar c = Calendar.getInstance();
			c.setTimeInMillis(systemtime);
			// Calendar numbers weekdays 1 to 7 with Sunday as 1, so weeks[i - 1] needs at least
			// seven entries. For example, Wednesday is 4, which reads weeks[3].
			int i = c.get(Calendar.DAY_OF_WEEK);
			String[] weeks = XApplication.getApplication().getResources().getStringArray(R.array.weeks);
			StringBuilder sb = new StringBuilder();
			// The millisecond time is divided by 1000 before formatting. For example,
			// 1700000000123 becomes 1700000000.
			sb.append(DateFormatUtils.format(systemtime / 1000, DateFormatUtils.getHms()));
			// The result reads as the time, two spaces, then the weekday name.
			sb.append("  ");
			sb.append(weeks[i - 1]);
			
			InfoItemAdapter.updateInfoItem(mActivity.getInfoItemSectionAdapter(), mItemId, sb.toString());
			// Each pass posts itself again after 500 ms, so the displayed seconds lag by at most
			// half a second.
			mActivity.postDelayed(this, 500);
		}

    	@Override
		public void run() {
			updateTime();
		}
    }
    
	static class ApplyDevelopmentTimeViewProvider implements InfoItemAdapter.FillItemViewProvider{
        
        @Override
        public boolean equals(Object o) {
            // Any two instances of this provider compare equal because only their class is
            // checked.
            return WUtils.equalsCheckClass(this, o);
        }
        
        @Override
        public View getView(int position, InfoItemAdapter.InfoItem infoItem, View convertView,
                ViewGroup parent, InfoItemAdapter adapter) {
            // Inflation and the background happen only for a fresh view. ColorDrawable(0) is fully
            // transparent, so only the wrapper's top line shows.
            if(convertView == null){
                convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_dialog_name_info);
                WUtils.setViewBackground(convertView, new TopLineDrawableWrapper(new ColorDrawable(0)));
            }
            ImageView iv = (ImageView) convertView.findViewById(R.id.ivIcon);
            TextView tv = (TextView) convertView.findViewById(R.id.tvInfo);
            
            // The icon comes from NameIconInfoItemUpdater, and the text is the string the plugin
            // last wrote.
            iv.setImageResource(infoItem.mNameIcon);
            tv.setText(infoItem.mInfo);
            return convertView;
        }
    }
}
