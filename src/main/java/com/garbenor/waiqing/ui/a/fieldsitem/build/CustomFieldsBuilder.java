/*
 * Adds non-system custom fields to the current InfoItemAdapter section and leaves all other
 * building to BaseFieldsBuilder.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;

public class CustomFieldsBuilder extends BaseFieldsBuilder {

    /**
     * When true, a custom field added outside fill mode also has its value copied into the new
     * item.
     */
    private boolean mIsSetValueWhenAddCustomFields;
    
    public CustomFieldsBuilder(FieldsBaseActivity activity,
            SectionAdapter sectionAdapter) {
        super(activity, sectionAdapter);
    }
    
    public CustomFieldsBuilder setIsSetValueWhenAddCustomFields(boolean is){
        mIsSetValueWhenAddCustomFields = is;
        return this;
    }
    
    @Override
    public void onAddCustomFields(FieldsBuildHandler handler,
            CustomFields customFields, String systemFieldsName) {
       // In fill mode CustomFieldsManager adds the field itself, and the activity is cast to
       // FillActivity. Otherwise an item is created here and handed to the activity, and its value
       // is set only after the activity has received it.
       if(getActivity().isFill()){
           CustomFieldsManager.getInstance().addCustomFields((FillActivity)getActivity(), getWaitBuildInfoItemAdapter(), customFields, systemFieldsName);
       }else{
           FieldsItem fieldsItem = CustomFieldsManager.getInstance().createCustomFieldsItem(customFields, systemFieldsName);
           getActivity().onBuildFieldsItem(fieldsItem, getWaitBuildInfoItemAdapter());
           
           if(mIsSetValueWhenAddCustomFields){
               fieldsItem.updateFieldsItemValue(getActivity(), customFields);
           }
       }
    }
}
