/*
 * Builder that does nothing: the custom and system field callbacks are empty,
 * createInfoItemAdapter returns null, and every other hook keeps the base class's no-op or null
 * default.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler.FieldsBuilder;

public class EmptyFieldsBuilder extends FieldsBuilder{

    @Override
    public void onAddCustomFields(FieldsBuildHandler handler,
            CustomFields customFields, String id) {
    }

    @Override
    public void onAddSystemFields(FieldsBuildHandler handler,
            CustomFields customFields, String id,boolean buildByRelationId) {
    }

    @Override
    public InfoItemAdapter createInfoItemAdapter() {
        return null;
    }

}
