/*
 * Forwards every FieldsBuilder call to a wrapped builder, which can be swapped at any time. Ids
 * passed to onAddCustomFields, onAddSystemFields and onCustomFieldsUnuse go through onModifyId
 * first, so a subclass can rename them; all other calls pass their arguments unchanged.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler.FieldsBuilder;

import java.util.List;

public class FieldsBuilderWrapper extends FieldsBuilder{

    /**
     * Target of every call; it must be non-null before any hook runs.
     */
    private FieldsBuilder mWrapper;

    public FieldsBuilderWrapper(FieldsBuilder setWrapper) {
        mWrapper = setWrapper;
    }

    /**
     * Replacing the target redirects all later calls; any pending state stays with the old
     * builder.
     */
    public void setCustomFieldsListenerWrapper(FieldsBuilder setWrapper) {
        mWrapper = setWrapper;
    }
    
    @Override
    public void onAddCustomFields(FieldsBuildHandler handler,
          CustomFields customFields, String id) {
        mWrapper.onAddCustomFields(handler, customFields,onModifyId(id));
    }

    @Override
    public void onAddSystemFields(FieldsBuildHandler handler,
            CustomFields customFields, String id,boolean buildByRelationId) {
        mWrapper.onAddSystemFields(handler, customFields,onModifyId(id),buildByRelationId);
    }

    @Override
    public InfoItemAdapter createInfoItemAdapter() {
        return mWrapper.createInfoItemAdapter();
    }

    @Override
    public void addAdapterToSection(BaseAdapter adapter) {
        mWrapper.addAdapterToSection(adapter);
    }

    @Override
    public void buildTopFieldsItems(FieldsBuildHandler handler,
            List<CustomFields> listCustomFields) {
        mWrapper.buildTopFieldsItems(handler, listCustomFields);
    }

    @Override
    public void topWaitBuildFieldsItem() {
        mWrapper.topWaitBuildFieldsItem();
    }

    @Override
    public void buildBottomFieldsItems(List<CustomFields> listCustomFields) {
        mWrapper.buildBottomFieldsItems(listCustomFields);
    }

    @Override
    public void onCustomFieldsUnuse(FieldsBuildHandler handler,
            CustomFields customFields, String id) {
        mWrapper.onCustomFieldsUnuse(handler, customFields, onModifyId(id));
    }

    @Override
    public void buildFieldsItems(FieldsBuildHandler handler) {
        mWrapper.buildFieldsItems(handler);
    }

    @Override
    public List<FieldsItem> getAllFieldsItem() {
        return mWrapper.getAllFieldsItem();
    }

    @Override
    public void addWaitBuildFieldsItem(FieldsItem fieldsItem) {
        mWrapper.addWaitBuildFieldsItem(fieldsItem);
    }

    @Override
    public void addWaitBuildFieldsItemBottom(FieldsItem fieldsItem) {
        mWrapper.addWaitBuildFieldsItemBottom(fieldsItem);
    }


    /**
     * 获取wrapper
     * @return
     */
    public FieldsBuilder getWrapperListener(){
        return mWrapper;
    }
    
    /**
     * Returns the id unchanged by default. FieldsBuildHandler looks up before and relation ids
     * with the original names, so only the wrapped builder sees a renamed id.
     */
    public String onModifyId(String id){
        return id;
    }
}
