/*
 * Builds and submits the order confirmation form. It shows the customer name, the amount payable,
 * the discount, the paid total, the merchandise groups, the bound goods, the warehouse, the
 * receipt info, the express number, the remark and the approval. The discount and paid-total
 * fields are kept consistent: each one's id plugin rewrites the other as payable minus itself, and
 * the idTags "change_total" and "change_discount" stop the two handlers from bouncing back and
 * forth. When price editing is allowed, a rate button beside the total opens a dialog that sets
 * the total to a percent of the payable amount and records that percent under "deposite_rate".
 * Submitting pushes the add or modify event registered in onCreate. Pressing back returns the form
 * values, minus the price fields, to the calling screen.
 */
package com.garbenor.waiqing.ui.report.order;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.IDObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.map.XLocationManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.ModifyIdProviderHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.MaxNumTextWatcher;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.BlankFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.SaveOtherInfoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.SimpleValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.group.InfoItemGroupFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.a.fieldsitem.view.ViewProviderWrapper;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsFillActivityPlugin;
import com.garbenor.waiqing.ui.approval.ApprovalFieldsItem;
import com.garbenor.waiqing.ui.clientmanage.ClientFieldsItem;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.Report;
import com.garbenor.waiqing.ui.report.ReportAddRunner;
import com.garbenor.waiqing.ui.report.ReportInfoItemGroupCreator;
import com.garbenor.waiqing.ui.report.ReportModifyRunner;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;

public class OrderConfirmActivity extends FillActivity{

    /**
     * Row provider for the editable total. It wraps the default row view in a horizontal
     * container, with the wrapped view at index 0 taking the spare width and a rate button at
     * index 1. The button's tag carries the item's current rate so the dialog can prefill it.
     */
    private static class TotalPriceViewProvider extends ViewProviderWrapper implements View.OnClickListener{
        
        /**
         * Id of the field whose value is the base amount for the percent ("amount_payable" as
         * built below).
         */
        private String mCopyWithPriceId;
        /**
         * Id of the field that receives the computed amount and the stored rate.
         */
        private String mTotalPriceId;
        /**
         * The dialog currently open, or null. It is cleared by the cancel listener, so at most one
         * rate dialog is held at a time.
         */
        private Dialog mDialog;
        
        public TotalPriceViewProvider(InfoItemAdapter.FillItemViewProvider baseProvider,String copyWithPriceId,String totalPriceId) {
            super(baseProvider);
            mCopyWithPriceId = copyWithPriceId;
            mTotalPriceId = totalPriceId;
        }
        
        @SuppressWarnings("deprecation")
		@Override
        public View getView(int position, InfoItemAdapter.InfoItem item, View convertView, ViewGroup parent,InfoItemAdapter adapter) {
            // A new container starts with only the rate button. The wrapped row is inserted in
            // front of it just below, which is what keeps the button at index 1.
            if(convertView == null){
                LinearLayout ll = new LinearLayout(parent.getContext());
                convertView = ll;
                
                ll.setOrientation(LinearLayout.HORIZONTAL);
                ll.setBackgroundColor(Color.WHITE);
                TextView tvRate = new TextView(parent.getContext());
                tvRate.setTextColor(WUtils.getColor(R.color.white));
                tvRate.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                tvRate.setGravity(Gravity.CENTER);
                tvRate.setOnClickListener(this);
                tvRate.setPadding(WUtils.dipToPixel(10), 0, WUtils.dipToPixel(10), 0);
                
                GradientDrawable gd = new GradientDrawable();
                gd.setCornerRadius(WUtils.dipToPixel(4));
                gd.setColor(0xffbf5600);
                gd.setShape(GradientDrawable.RECTANGLE);
                gd.setSize(WUtils.dipToPixel(70),WUtils.dipToPixel(30));
                WUtils.setViewBackground(tvRate, gd);
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                		ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                lp.rightMargin = WUtils.dipToPixel(15);
                lp.gravity = Gravity.CENTER_VERTICAL;
                ll.addView(tvRate,lp);
                
            }
            LinearLayout ll = (LinearLayout) convertView;
            // Fewer than two children means the wrapped row was never added, so the base provider
            // is asked to create one (null convertView). Otherwise its existing view at index 0 is
            // handed back for reuse.
            if(ll.getChildCount() < 2){
            	LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        0, ViewGroup.LayoutParams.WRAP_CONTENT,1);
            	ll.addView(super.getView(position, item, null, ll, adapter),0,lp);
            }else{
            	super.getView(position, item, ll.getChildAt(0), ll, adapter);
            }
        	
            TextView tv = (TextView) ll.getChildAt(1);
            // The tag is reset first so a recycled row never keeps a previous item's rate.
            tv.setTag(null);
            
            SpannableStringBuilder ssb = new SpannableStringBuilder();
            if(item.mDataContext != null){
            	try {
            		// A missing or non-Integer value, including a failed cast, leaves the button
            		// showing only the icon and label. For example, a rate of 80 gives the text
            		// "80 [icon] " plus the label, with tag 80.
            		Integer rate = (Integer) item.mDataContext.getValue("deposite_rate");
            		int i = rate == null ? 0 : rate;
            		if(i > 0){
            			ssb.append(String.valueOf(i));
            			tv.setTag(i);
            		}
				} catch (Exception e) {
				}
            }
            ssb.append(" ");
            // "#" is a one-character placeholder that the image span below covers, drawing the
            // discount icon in its place.
            ssb.append("#");
            ssb.setSpan(new OffsetImageSpan(parent.getContext(), R.drawable.gen2_icon_discount,1)
            .setYOffset(WUtils.dipToPixel(2)), ssb.length() - 1, ssb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ssb.append(" ");
            ssb.append(WUtils.getString(R.string.report_order_rebate));
            tv.setText(ssb);
            
            
            return convertView;
        }

        @Override
        public void onClick(View v) {
            // Any dialog still open from an earlier tap is cancelled before a new one is built.
            if(mDialog != null){
                mDialog.cancel();
            }
            
            // The row's context must be a FillActivity; the cast throws for any other context.
            final FillActivity activity = (FillActivity) v.getContext();
            Dialog dialog = new Dialog(activity.getDialogContext(),R.style.dialog);
            
            FrameLayout fl = new FrameLayout(activity);
            
            LinearLayout llContent = new LinearLayout(activity);
            llContent.setOrientation(LinearLayout.VERTICAL);
            llContent.setBackgroundResource(R.drawable.gen_dialog_bg);
            llContent.setPadding(WUtils.dipToPixel(20), WUtils.dipToPixel(24), WUtils.dipToPixel(20), WUtils.dipToPixel(20));
            llContent.setGravity(Gravity.CENTER_HORIZONTAL);
            fl.addView(llContent);
            
            TextView tvTitle = new TextView(activity);
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            tvTitle.setTextColor(WUtils.getColor(R.color.normal_black));
            tvTitle.setText(R.string.report_order_fill_rebate);
            llContent.addView(tvTitle,new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            
            LinearLayout llInput = new LinearLayout(activity);
            llInput.setOrientation(LinearLayout.HORIZONTAL);
            llInput.setBackgroundResource(R.drawable.gen2_search_bg);
            final EditText et = new EditText(activity);
            et.setId(R.id.et);
            et.setTextColor(WUtils.getColor(R.color.normal_black));
            et.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            et.setInputType(InputType.TYPE_CLASS_NUMBER);
            // The watcher is given 100 as its maximum, matching the percent range checked again on
            // Calculate.
            et.addTextChangedListener(new MaxNumTextWatcher(BigDecimal.valueOf(100)));
            et.setBackgroundResource(0);
            et.setPadding(WUtils.dipToPixel(15), 0, 0, 0);
            llInput.addView(et,new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            
            View line = WUtils.inflate(activity, R.layout.gen_vertical_line, null);
            llInput.addView(line,new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT));
            
            TextView tvPercent = new TextView(activity);
            tvPercent.setText("%");
            tvPercent.setGravity(Gravity.CENTER);
            tvPercent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tvPercent.setTextColor(WUtils.getColor(R.color.normal_black));
            llInput.addView(tvPercent,new LinearLayout.LayoutParams(WUtils.dipToPixel(45),LinearLayout.LayoutParams.MATCH_PARENT));
            
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            lp.leftMargin = lp.rightMargin = WUtils.dipToPixel(48);
            lp.topMargin = WUtils.dipToPixel(25);
            llContent.addView(llInput,lp);
            
            TextView tvCalculate = new TextView(activity);
            tvCalculate.setTextColor(WUtils.getColorStateList(R.color.selector_white_blue));
            tvCalculate.setBackgroundResource(R.drawable.selector_btn2_h60_blue);
            tvCalculate.setText(R.string.calculate);
            tvCalculate.setGravity(Gravity.CENTER);
            lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, WUtils.dipToPixel(45));
            lp.topMargin = WUtils.dipToPixel(24);
            lp.leftMargin = lp.rightMargin = WUtils.dipToPixel(15);
            llContent.addView(tvCalculate,lp);
            
            dialog.setContentView(fl);
            
            // Prefills the input with the rate stored on the button by getView, when there is one.
            Object obj = v.getTag();
            if(obj != null && obj instanceof Integer){
            	et.setText(obj+"");
            }
            
            tvCalculate.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String percentText = SystemUtils.getTrimText(et);
                    // Text that is not a number makes valueOf throw, and that exception is
                    // ignored, so only a parsed value outside 0..100 shows the toast and stops
                    // here.
                    try {
						int i = Integer.valueOf(percentText);
						if(i < 0 || i > 100){
							 ToastManager.getInstance().show(R.string.report_order_fill_rebate_limit);
							 return;
						}
					} catch (Exception e) {
					}
                    
                    // An empty input counts as 100%, so the total becomes the full payable amount.
                    if(TextUtils.isEmpty(percentText)){
						percentText = "100";
					}
                    activity.getDataContext("");
                    DataContext dc = activity.getDataContext(mTotalPriceId);
                    if(dc != null){
                        // Worked example: payable "200.00" and percent "80" give 200.00 × (80 /
                        // 100) = 160.0000. Dividing by 100 always terminates, so BigDecimal.divide
                        // without a scale cannot throw here. The digits are then passed to
                        // WUtils.checkNumberDecimalDigit with a limit of 2 before use.
                        String copyWithPriceStr = activity.getDataContextId(mCopyWithPriceId);
                        BigDecimal copyWithPriceBigDecimal = OrderUtils.createBigDecimal(copyWithPriceStr); 
                        BigDecimal multiplyBigDecimal = new BigDecimal(percentText);
                        BigDecimal totalPriceBigDecimal = copyWithPriceBigDecimal.multiply(
                                multiplyBigDecimal.divide(new BigDecimal(100)));
                        SpannableStringBuilder ssb = new SpannableStringBuilder(totalPriceBigDecimal.toEngineeringString());
                        WUtils.checkNumberDecimalDigit(ssb, 2);
                        dc.id = ssb.toString();
                        dc.showString = ssb.toString();
                        // Stores the percent on the context. The total's http provider sends it as
                        // "discount_ratio", and getView shows it on the button.
                        dc.setValue("deposite_rate", WUtils.safeParseInteger(percentText));
                        try {
                            // "from_rate" tells the total_price id plugin that this update comes
                            // from the dialog, so it keeps "deposite_rate" instead of removing it.
                            // The finally block clears the tag even if the update throws.
                            activity.setIdTag("from_rate", true);
                            activity.setDataContextUpdateUI(mTotalPriceId, dc);
                        }finally{
                            activity.setIdTag("from_rate", null);
                        }
                    }
                    // Cancelling runs the cancel listener, which resets mDialog to null.
                    mDialog.cancel();
                }
                
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    mDialog = null;
                }
            });
            dialog.show();
            // mDialog is assigned only after show().
            mDialog = dialog;
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getFillActivityStyle().setBackText(getString(R.string.prev_step));
        
        super.onCreate(savedInstanceState);
        
        // Turns off draft reading for this screen after the base setup.
        mReadDraft = false;
        
        // These runners handle the event paths pushed by pushAddEvent and pushModifyEvent. The
        // warehouse runner fetches the list as SelectStorehouseActivity.Warehouse items.
        mEventManager.registerEventRunner("/reportups/orderadd", new ReportAddRunner("/reportups/orderadd"));
        mEventManager.registerEventRunner("/reportedit/ordercfyedit", new ReportModifyRunner("/reportedit/ordercfyedit"));
        
        mEventManager.registerEventRunner("/report/warehouse", 
        		new SimpleGetListRunner<>("/report/warehouse",
        				SelectStorehouseActivity.Warehouse.class));
        
        registerPlugin(new OrderPrintPlugin());

        // The id-provider parameter plugin is registered only when editing an existing order.
        if(isModify()){
            registerPlugin(new ModifyIdProviderHttpParamActivityPlugin());
        }
        
        registerPlugin(new OrderExceptionPlugin());
        
        // Runs only after a new order is submitted successfully. It records the customer id in the
        // local "reported_order_client" table on a background thread and deletes the draft keyed
        // by the id of the "data" extra. That extra must be a BaseItem; if it is absent, getId()
        // is called on null.
        registerPlugin(new SubmitListenerPlugin() {
            @Override
            public void onSubmitSuccess(Event evt) {
                if(!isModify()){
                    final String cliId = getDataContextId("cli_id");
                    if(!TextUtils.isEmpty(cliId)){
                        WQApplication.runOnBackground(new Runnable() {
                            
                            @Override
                            public void run() {
                                XDB.getInstance().updateOrInsert("reported_order_client", 
                                        new IDObject(cliId));
                            }
                        });
                    }
                    
                    getDraftHandler().deleteDraft((Class) getDraftClass(), 
							((BaseItem) getIntent().getSerializableExtra("data")).getId());
                }
            }
        });
        
        //requestLocationPermission
        requestLoacation();
    }
    
    /**
     * Checks or requests the location permission, then asks XLocationManager for a location fix.
     */
    private void requestLoacation(){
    	PermissionManager.getInstance().checkAndRequestLocation(this);
    	XLocationManager.requestGetLocation(this, -1, false);
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
    	super.onInitAttribute(baseAttribute);
    	// The title is formatted with the function configuration's short name.
    	baseAttribute.mTitleText = getString(R.string.report_confirm_title,
    			getFunctionConfiguration().getShortName());
    }
    
    @Override
    protected void onAddFieldsItem() {
        super.onAddFieldsItem();
        
        setUseCustomFields();

        // The group creator supplies the client name key here and the amount and sub-data keys
        // used further down.
        final ReportInfoItemGroupCreator groupCreator = getFunctionConfiguration()
                .getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
        
        new ClientFieldsItem("name")
        .setValuesDataContextCreatorNameKey(groupCreator.getClientNameKey())
        .setCanFill(false)
        .addToBuild(this);
        new BlankFieldsItem().addToBuild(this);
        
        // One watcher is shared by the discount and total edit fields. Its maximum is set to the
        // payable amount when that field's context is created, so both inputs are limited by the
        // same value.
        final MaxNumTextWatcher noMoreThanPayMoneyMaxNumTextWatcher = new MaxNumTextWatcher(null);
        new SimpleFieldsItem("amount_payable",R.string.report_order_copewith_money)
        .setValuesDataContextCreator(new SimpleValuesDataContextCreator("amount_payable"){
            @Override
            public DataContext createDataContext(Propertys p) {
                DataContext dc = super.createDataContext(p);
                noMoreThanPayMoneyMaxNumTextWatcher.setMaxNum(createBigDecimal(dc.getId()));
                return dc;
            }
            
        })
        .setInfoItemBuilder(FieldsItem.buildEditPriceBuilder())
        .setCanFill(false)
        .addToBuild(this);
        
        
        // Discount row, which starts at "0" and may be left empty. It is editable only when the
        // "price_can_edit" extra is true.
        new SimpleFieldsItem("discount_price",R.string.report_order_discount_money)
        .setSimpleValuesDataContextCreator()
        .addValuesDataContextSetter(new FieldsItem.DataContextSetter() {
            @Override
            public void onSetDataContext(DataContext dc, Propertys p) {
                // The discount is derived from loaded properties. With discount_ratio > 0, paid =
                // payable × ratio / 100; otherwise paid is total_price. The discount is payable
                // minus paid, floored at "0". For example, payable 200 with ratio 90 gives paid
                // 180 and discount 20. Payable 200 with ratio 0 and total 250 gives -50, which is
                // stored as "0".
                BigDecimal copeWithMoneyBigDecimal = createBigDecimal(p.getStringValue("amount_payable"));
                // The payable field is also refreshed from the same properties before the discount
                // is worked out.
                setDataContextUpdateUI("amount_payable", new DataContext(copeWithMoneyBigDecimal.toString(),
                        copeWithMoneyBigDecimal.toString()));
                
                BigDecimal totalPriceBigDecimal = createBigDecimal(p.getStringValue("total_price"));
                int discountRatio = p.getIntValue("discount_ratio");
                BigDecimal calDiscountPriceBigDecimal;
                if(discountRatio > 0){
                    calDiscountPriceBigDecimal = copeWithMoneyBigDecimal.multiply(new BigDecimal(discountRatio).divide(new BigDecimal(100)));
                }else{
                    calDiscountPriceBigDecimal = totalPriceBigDecimal;
                }
                
                BigDecimal result = copeWithMoneyBigDecimal.subtract(calDiscountPriceBigDecimal);
                if(result.compareTo(new BigDecimal(0)) > 0){
                	String resultStr = result.toEngineeringString();
                	dc.id = dc.showString = resultStr;
                }else{
                	dc.showString = "0";
                	dc.id = "0";
                }
                
            }
        })
        .setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
        .infoItemDisplayer(new MoneyInfoItemDisplayer())
        .editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
        .addEditTextWatcher(noMoreThanPayMoneyMaxNumTextWatcher))
        .setDataContext(new DataContext("0", "0"))
        .setCanFill(getIntent().getBooleanExtra("price_can_edit", false))
        .setCanEmpty(true)
        .addToBuild(this);
        
        // When the discount changes, the total becomes payable minus discount; for example,
        // payable 200 and discount 30 give 170. The step is skipped while "change_total" is set,
        // because the total's own handler caused this change.
        registerIdPlugin("discount_price", new SetDataContextIdPlugin(){
            @Override
            public void onHandleFindResult(String id, DataContext dc) {
                if(getIdTag("change_total") == null){
                    String copeWithMoneyStr = getDataContextId("amount_payable");
                    BigDecimal copeWithMoneyBigDecimal = createBigDecimal(copeWithMoneyStr); 
                    
                    String discountPriceStr = dc.id;
                    BigDecimal discountPriceBigDecimal = createBigDecimal(discountPriceStr);
                    
                    BigDecimal result = copeWithMoneyBigDecimal.subtract(discountPriceBigDecimal);
                    String totalPriceStr = getDataContextId("total_price");
                    BigDecimal totalPriceBigDecimal = createBigDecimal(totalPriceStr);
                    // BigDecimal.equals also compares scale, so 170 and 170.00 count as different
                    // and the total is still rewritten.
                    if(!result.equals(totalPriceBigDecimal)){
                        // "change_discount" stops the total_price plugin from recomputing the
                        // discount while this update runs; finally always clears it.
                        setIdTag("change_discount", true);
                        try {
                            setDataContextUpdateUI("total_price", new DataContext(result.toString(), result.toString()));
                        }finally{
                            setIdTag("change_discount", null);
                        }
                    }
                }
            }
        });
        
        boolean canFillTotalPrice = getIntent().getBooleanExtra("price_can_edit",false);
        FieldsItem fi = new SimpleFieldsItem("total_price",R.string.report_order_paid_money)
        .setValuesDataContextCreator(new OrderPriceValuesDataContextCreator("total_price"))        
        .setInfoItemBuilder(new FieldsItem.InfoItemBuilder()
        .infoItemDisplayer(new MoneyInfoItemDisplayer())
        .editInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL)
        .addEditTextWatcher(noMoreThanPayMoneyMaxNumTextWatcher))
        .setCanFill(canFillTotalPrice);
        // The rate button, and sending the rate as "discount_ratio", are added only when the total
        // is editable.
        if(canFillTotalPrice){
            fi.setInfoItemViewProvider(new TotalPriceViewProvider(getItemUIType().getDefaultItemViewProvider(),
            		"amount_payable","total_price"))
            .setHttpProvider(new SimpleFillDataContextHttpValueProvider("total_price"){
            	@Override
            	public void onBuildFillHttpValue(String id, DataContext dc, Propertys p) {
            		super.onBuildFillHttpValue(id, dc, p);
            		// The rate set through the dialog is sent under "discount_ratio" alongside the
            		// normal total value.
            		p.put("discount_ratio", (Object) dc.getValue("deposite_rate"));
            	}
            });
        }
        fi.addToBuild(this);
        
        registerIdPlugin("total_price", new SetDataContextIdPlugin(){
            @Override
            public void onHandleFindResult(String id, DataContext dc) {
                // Unless the change came from the rate dialog, and unless the new context carried
                // "discount_ratio" (removed by this same check), any stale "deposite_rate" is
                // dropped. The row is then refreshed so the button loses its number.
                if(getIdTag("from_rate") == null && dc.removeValue("discount_ratio") == null){
                    if(dc.removeValue("deposite_rate") != null){
                        notifyInfoItemChanged(id, dc);
                    }
                }
                
                // Mirror of the discount plugin: discount = payable minus total, guarded by
                // "change_total" so the discount handler does not write back into the total.
                if(getIdTag("change_discount") == null){
                    //change discount price
                    String copeWithMoneyStr = getDataContextId("amount_payable");
                    BigDecimal copeWithMoneyBigDecimal = createBigDecimal(copeWithMoneyStr); 
                    
                    String totalPriceStr = dc.id;
                    BigDecimal totalPriceBigDecimal = createBigDecimal(totalPriceStr);
                    
                    BigDecimal result = copeWithMoneyBigDecimal.subtract(totalPriceBigDecimal);
                    String discountPriceStr = getDataContextId("discount_price");
                    BigDecimal discountPriceBigDecimal = createBigDecimal(discountPriceStr);
                    if(!result.equals(discountPriceBigDecimal)){
                        String resultStr = result.toString();
                        setIdTag("change_total", true);
                        try {
                            setDataContextUpdateUI("discount_price", new DataContext(resultStr, resultStr));
                        }finally{
                            setIdTag("change_total", null);
                        }
                    }
                }
            }
        });
        
        // Merchandise group with no add button. Its list comes from the "data" property as Order
        // objects.
        final InfoItemGroupFieldsItem merGroupItem = new InfoItemGroupFieldsItem("add_mer");
        merGroupItem.setAddBtn(false)
        .setInfoItemGroupBuildListener(new InfoItemGroupFieldsItem.InfoItemGroupBuildListener() {
            
            @Override
            public void onAddInfoItemGroup(InfoItemGroupFieldsItem.InfoItemGroupBuilder builder) {
                
            }

            @Override
            public InfoItemGroupAdapter.InfoItemGroup onInitModifyInfoItemGroup(InfoItemGroupFieldsItem.SubDataProtocol subData) {
                final Report report = (Report) subData;
                InfoItemGroupAdapter.InfoItemGroup group = new InfoItemGroupAdapter.InfoItemGroup(report.mer_id);
                group.mTag = report;
                new SaveOtherInfoFieldsItem(group.buildSubId(groupCreator.getAmountHttpKeyName()))
                .setDataContext(report.mPropertys, true)
                .addToBuild(group);
                
                return group;
            }
        });
        merGroupItem
                .setValuesDataContextCreator(new ListValuesDataContextCreator("data",Order.class))
                .setEmptyView(true);
        merGroupItem.addToBuild(this);
        // After the initial values are set, a posted runnable fills each group's custom sub-fields
        // from the properties of that group's Report. Only fields marked for custom use, and that
        // exist in the group, are updated.
        registerPlugin(new InitValuePlugin() {
            @Override
            public void onInitValue() {
                post(new Runnable() {
                    @Override
                    public void run() {
                        for(InfoItemGroupAdapter.InfoItemGroup itemGroup : merGroupItem.getInfoItemGroups()){
                            Report r = (Report) itemGroup.mTag;
                            for(CustomFields cf : getSubCustomFields()){
                                if(cf.isCustomUse()){
                                    FieldsItem fi = getFieldsItem(itemGroup.buildSubId(cf.name));
                                    if(fi != null){
                                        fi.updateFieldsItemValue(OrderConfirmActivity.this, r.mPropertys);
                                    }
                                }
                            }
                        }
                    }
                });
                
            }
        });
        
        new BindGoodsFieldsItem("bind_name",R.string.report_order_bind_name)
        .setEmptyView(true)
        .addToBuild(this);
        
        topWaitFieldsItem();
        
        new SimpleFieldsItem("war_id",R.string.report_order_storehouse)
        .setFillInfoBuilder(new FillInfoBuilder()
        .idPlugin(new WarActivityPlugin("war_id"))
        .httpProvider(new TwoParamFillDataContextHttpValueProvider("war_id","war_name"))
        .launchProvider(new LaunchActivityInfoItemLaunchProvider(SelectStorehouseActivity.class))
        .canEmpty(true))
        .setValuesDataContextCreator(new TwoParamValuesDataContextCreator("war_id", "war_name"))
        .addToBuild(this);
        
        // Receipt info and express number are added only when the screen is not in offline mode.
        if(!isOfflineMode()){
	        new SimpleFieldsItem("consignee_info",R.string.report_order_receipt_info)
	        .setFillInfoBuilder(new FillInfoBuilder()
	        .httpProvider(new ConsigneeFillActivity.ConsigneeFillFindResultToHttpValueProvider())
	        .canEmpty(true)
	        .launchClass(ConsigneeFillActivity.class))
	        .setValuesDataContextCreator(new ConsigneeDataContextCreator())
	        .addToBuild(this);
	        
	        new SimpleFieldsItem("express_num",R.string.report_order_receipt_express_num)
	        .setSimpleValuesDataContextCreator()
	        .setUseEdit()
	        .addToBuild(this);
        }
        
        new SimpleFieldsItem("remark",R.string.report_order_remark)
        .setSimpleValuesDataContextCreator()
        .setUseEdit()
        .addToBuild(this);
        
        new ApprovalFieldsItem("approve_id")
        .addToBuild(this);
        
        OrderExceptionPlugin.buildErrorInfoFieldsItem(this);
    }
    
    /**
     * Shared parsing of money strings, delegated to OrderUtils.createBigDecimal.
     */
    private BigDecimal createBigDecimal(String str){
        return OrderUtils.createBigDecimal(str);
    }
    
    @Override
    public void onXBackPressed() {
        Intent it = new Intent();
        ReportInfoItemGroupCreator creator = getFunctionConfiguration()
                .getInterfaceHelper().getInterface(ReportInfoItemGroupCreator.class);
        
        setSubmitSaveMode(true);
        setIsBuildOfflineCustomFields(false);
        HashMap<String, String> kv = buildTransferValues();
        kv.remove(creator.getSubDataskey());
        kv.remove("total_price");
        kv.remove("discount_price");
        kv.remove("amount_payable");
        
        it.putExtra("result", kv);
        setResult(RESULT_OK, it);
        super.onXBackPressed();
    }

    @SuppressWarnings("unchecked")
    public HashMap<String, String> buildTransferValues(){
        HashMap<String, String> kv = buildOfflineHttpValues();
        
        Collection<ApprovalFieldsFillActivityPlugin> cs = getIdPlugins("approve_id",
                ApprovalFieldsFillActivityPlugin.class);
        if(cs != null && cs.size() > 0){
            ApprovalFieldsFillActivityPlugin plugin = cs.iterator().next();
            Propertys p = plugin.buildProcessListPropertys();
            if(p != null){
                HashMap<String, String> kv_approve = p.toMap();
                kv.putAll(kv_approve);
            }
        }
        
        return kv;
    }
    
    @Override
    public boolean isModify() {
        // Edit mode comes only from the "is_modify" intent extra, which defaults to false.
        return getIntent().getBooleanExtra("is_modify", false);
    }
    
    @Override
    protected void onBuildHttpValues(HashMap<String, String> hashMap) {
        super.onBuildHttpValues(hashMap);
        
        // New orders get data_type "1" unless a value was already put in by the base class or a
        // provider.
        if(!isModify()){
            if(!hashMap.containsKey("data_type")){
                hashMap.put("data_type", "1");
            }
        }
    }

    @Override
    public ItemUIType onGetItemUIType() {
        return ItemUIType.FillVersion2;
    }

    @Override
    protected void pushAddEvent() {
        pushEvent("/reportups/orderadd", buildHttpValuesByFillProvider());
    }

    @Override
    protected void pushModifyEvent() {
        // The modify event also carries the modify data or draft and the "patrol" extra, in
        // addition to the http values.
        pushEvent("/reportedit/ordercfyedit", buildHttpValuesByFillProvider(),
                getModifyDataOrDraft(), getIntent().getSerializableExtra("patrol"));
    }
    
    @Override
    protected boolean onCheckShowSureCancelFillDialog() {
        return false;
    }
    
}
