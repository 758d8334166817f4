/*
 * A fill form that records a promotion summary: total sales and sales cost as money fields, sales
 * situation and gift situation as text, a summary text and photos. All of it is posted to
 * "/sales/promotionsumma" together with the promotion id. onCreate registers that runner and works
 * out mId. onBuildHttpValues adds mId to every request built from the fields. onAddFieldsItem keys
 * each field by a string resource id, and onSetDraftOrModifyData uses those same ids to put saved
 * values back into the fields. Add and modify post to the same code and differ only in the toast
 * text. Modify mode depends only on whether a "data" extra is present.
 */
package com.garbenor.waiqing.ui.promotion.promotionmanage;

import android.os.Bundle;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.http.SimpleAddRunner;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.SimpleFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.PhotoFieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.view.MoneyInfoItemDisplayer;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.promotion.Promotion;

import java.io.Serializable;
import java.util.HashMap;

public class PromotionManageFillSummaryActivity extends FillActivity{
    
    private String mId;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // pushAddEvent and pushModifyEvent both push this code, so this one runner serves both add
        // and modify.
        mEventManager.registerEventRunner("/sales/promotionsumma", 
                new SimpleAddRunner("/sales/promotionsumma", Promotion.PromotionSummary.class).useParamSetValue(true));
        
        // When a saved summary exists, because this is a modify or a restored draft, its id is
        // used. Otherwise the id comes from the launching intent's "id" extra, which stays null if
        // the caller did not set it.
        Promotion.PromotionSummary data = (Promotion.PromotionSummary) getModifyDataOrDraft();
        if(data != null){
            mId = data.getId();
        }else{
            mId = getIntent().getStringExtra("id");
        }
    }
    
    @Override
    protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
        super.onInitAttribute(baseAttribute);
        // The title follows isModify, so it reflects only whether the "data" extra exists, not
        // whether a draft was restored.
        if(isModify()){
            baseAttribute.mTitleTextStringId = R.string.promotion_fillsummary_modify;
        }else{
            baseAttribute.mTitleTextStringId = R.string.promotion_fillsummary;
        }
    }
    
    @Override
    public boolean isModify() {
        return getIntent().hasExtra("data");
    }
    
    @Override
    protected void onBuildHttpValues(HashMap<String, String> map) {
        super.onBuildHttpValues(map);
        // This runs after the superclass has filled the field values, so it replaces any "id"
        // entry those values already held.
        map.put("id", mId);
    }

    @Override
    public String getOfflineDataId() {
        // Returns the same id that is sent with the request, so offline data is identified by the
        // promotion id.
        return mId;
    }
    
    @Override
    protected void pushAddEvent() {
        pushEventSuccessFinish("/sales/promotionsumma", R.string.toast_add_success, 
                buildHttpValuesByFillProvider());
    }
    
    @Override
    protected void pushModifyEvent() {
        pushEventSuccessFinish("/sales/promotionsumma", R.string.toast_modify_success, 
                buildHttpValuesByFillProvider());
    }

    @Override
    public void onAddFieldsItem() {
        addWifiTipAdapter(mSectionAdapter);
        InfoItemAdapter infoAdapter = new InfoItemAdapter();
        infoAdapter.setForFill();
        // The resource id passed as the second argument is the key onSetDraftOrModifyData uses to
        // find this field. "sale_price" is the http key its value is sent under. The displayer
        // shows the value as money.
        new SimpleFieldsItem(getString(R.string.promotion_totalsales), R.string.promotion_totalsales)
            .setFillInfoBuilder(new FillInfoBuilder().httpProvider(new SimpleFillDataContextHttpValueProvider("sale_price")))
            .setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemDisplayer(new MoneyInfoItemDisplayer()))
            .setUseEdit(2)
            .buildFillItem(this, infoAdapter);
        
        new SimpleFieldsItem(getString(R.string.promotion_salescost), R.string.promotion_salescost)
            .setFillInfoBuilder(new FillInfoBuilder().httpProvider(new SimpleFillDataContextHttpValueProvider("promotion_price")))
            .setInfoItemBuilder(new FieldsItem.InfoItemBuilder().infoItemDisplayer(new MoneyInfoItemDisplayer()))
            .setUseEdit(2)
            .buildFillItem(this, infoAdapter);
        mSectionAdapter.addSection(infoAdapter);
        
        InfoItemAdapter infoAdapter2 = new InfoItemAdapter();
        infoAdapter2.setForFill();
        new SimpleFieldsItem(getString(R.string.promotion_salesituation), R.string.promotion_salesituation)
            .setFillInfoBuilder(new FillInfoBuilder().httpProvider(new SimpleFillDataContextHttpValueProvider("sale_info")))
            .setUseEdit()
            .buildFillItem(this, infoAdapter2);
        
        // This is the only field in the form marked canEmpty, so the gift situation may be left
        // blank.
        new SimpleFieldsItem(getString(R.string.promotion_giftsituation), R.string.promotion_giftsituation)
        .setFillInfoBuilder(new FillInfoBuilder().httpProvider(new SimpleFillDataContextHttpValueProvider("largess_info")).canEmpty(true))
        .setUseEdit()
        .buildFillItem(this, infoAdapter2);
        mSectionAdapter.addSection(infoAdapter2);
        
        InfoItemAdapter infoAdapter3 = new InfoItemAdapter();
        infoAdapter3.setForFill();
        new SimpleFieldsItem(getString(R.string.promotion_summary), R.string.promotion_summary)
        .setFillInfoBuilder(new FillInfoBuilder().httpProvider(new SimpleFillDataContextHttpValueProvider("summary")))
        .setUseEdit()
        .buildFillItem(this, infoAdapter3);
        mSectionAdapter.addSection(infoAdapter3);

        // The photo item is built into infoAdapter3 after that adapter was added as a section, so
        // it still lands in the summary's section. Its values are sent under "summary_pics".
        new PhotoFieldsItem("summary_pics").setSimplePhotoValuesDataContextCreator()
                .setUIParam(true)
                .buildFillItem(this, infoAdapter3);
    }
    
    @Override
    protected void onSetDraftOrModifyData(Serializable data) {
        super.onSetDraftOrModifyData(data);
        
        // The cast relies on the draft or modify data being the class that getDraftClass returns.
        // Each DataContext carries the stored value in both of its arguments. Photos are not set
        // here.
        Promotion.PromotionSummary summary = (Promotion.PromotionSummary) data;
        setDataContextUpdateUI(R.string.promotion_totalsales, 
                new DataContext(summary.sale_price, summary.sale_price));
        setDataContextUpdateUI(R.string.promotion_salescost, 
                new DataContext(summary.promotion_price, summary.promotion_price));
        setDataContextUpdateUI(R.string.promotion_salesituation, 
                new DataContext(summary.sale_info, summary.sale_info));
        setDataContextUpdateUI(R.string.promotion_giftsituation, 
                new DataContext(summary.largess_info, summary.largess_info));
        setDataContextUpdateUI(R.string.promotion_summary, 
                new DataContext(summary.summary, summary.summary));
    }

    @Override
    public Class<?> getDraftClass() {
        return Promotion.PromotionSummary.class;
    }
}
