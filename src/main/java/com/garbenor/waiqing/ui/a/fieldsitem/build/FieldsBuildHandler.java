/*
 * Drives FieldsBuilder instances through building their fields. Two id graphs, before ids and
 * relation ids, tell builders which ids to place ahead of and after each id. loadCustomFields runs
 * a builder, either over its own pending items or over a list of custom fields, calling its top,
 * per-field and bottom hooks in that order. It skips a builder whose hash code is already
 * recorded. While a builder is loading it sits on a stack, so adapters added to a section during
 * the load go to the innermost builder.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import android.util.SparseIntArray;
import android.widget.BaseAdapter;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.apache.commons.collections4.map.MultiValueMap;

/**
 * @see {@link FieldsBuilder}
 */
public final class FieldsBuildHandler {

    /**
     * Maps each id to every relation id added for it, in insertion order; created on first use.
     */
    private MultiValueMap<String, String> mMapRelationIds;
    /**
     * Ids to build ahead of each key id; same layout as mMapRelationIds.
     */
    private MultiValueMap<String, String> mMapBeforeIds;
    
    /**
     * Stack of builders whose load is in progress; the last one is the innermost.
     */
    private List<FieldsBuilder> mBuildingListener = new ArrayList<FieldsBuilder>();
    /**
     * Hash codes of builders already loaded, each stored as both key and value.
     */
    private SparseIntArray mMapLoadedListener = new SparseIntArray();
    private FieldsBuilder mCustomFieldsListener;
    
    //可以设置为false，不让系统自己创建自定义字段
    private boolean mLoadCustomFields = true; 
    
    public void setLoadCustomFields(boolean loadCustomFields){
        mLoadCustomFields = loadCustomFields;
    }
    
    public void addRelationIds(String id,String relationId){
        if(mMapRelationIds == null){
            mMapRelationIds = new MultiValueMap<String, String>();
        }
        mMapRelationIds.put(id, relationId);
    }
    
    public void addBeforeId(String id,String beforeId){
        if(mMapBeforeIds == null){
            mMapBeforeIds = new MultiValueMap<String, String>();
        }
        mMapBeforeIds.put(id, beforeId);
    }
    
    public void setCustomFieldsListener(FieldsBuilder customFieldsListener){
        mCustomFieldsListener = customFieldsListener;
    }
    
    /**
     * True when the id is listed as a relation of some id, not when it has relations of its own.
     */
    public final boolean isRelationedId(String id){
        if(mMapRelationIds == null){
            return false;
        }
        return mMapRelationIds.containsValue(id);
    }
    
    /**
     * Never returns null: an unknown id or a missing map gives an empty immutable list.
     */
    public final Collection<String> getRelationIds(String id){
        if(mMapRelationIds == null){
            return Collections.emptyList();
        }else{
            Collection<String> col = mMapRelationIds.getCollection(id);
            if(col == null){
                return Collections.emptyList();
            }
            return col;
        }
    }
    
    public final Collection<String> getBeforeIds(String id){
        if(mMapBeforeIds == null){
            return Collections.emptyList();
        }else{
            Collection<String> col = mMapBeforeIds.getCollection(id);
            if(col == null){
                return Collections.emptyList();
            }
            return col;
        }
    }

    /**
     * During a load the adapter goes to the innermost loading builder and the passed listener is
     * ignored; otherwise it goes to the listener, if there is one.
     */
    public void addAdapterToSection(BaseAdapter adapter,FieldsBuilder listener){
        if(mBuildingListener.size() > 0){
            FieldsBuilder last = WUtils.getLastItem(mBuildingListener);
            last.addAdapterToSection(adapter);
        }else{
            if(listener != null){
                listener.addAdapterToSection(adapter);
            }
        }
    }
    
    /**
     * Does nothing when no default listener has been set.
     */
    public void loadCustomFields(List<CustomFields> listCf){
        if(mCustomFieldsListener != null){
            internalLoadCustomFields(listCf, mCustomFieldsListener);
        }       
    }
    
    public void loadCustomFields(List<CustomFields> listCf,FieldsBuilder customFieldsListener){
        internalLoadCustomFields(listCf, customFieldsListener);
    }
    
    private void internalLoadCustomFields(List<CustomFields> listCf,FieldsBuilder customFieldsListener){
        int hashCode = customFieldsListener.hashCode();
        // SparseIntArray returns 0 for a missing key, so the first call for a hash records it and
        // proceeds, and a later call for the same nonzero hash is skipped.
        if(mMapLoadedListener.get(hashCode) == 0){
            mMapLoadedListener.put(hashCode, hashCode);
            mBuildingListener.add(customFieldsListener);
            // The finally block pops the builder even if building throws, so a failed load does
            // not keep receiving adapters.
            try {
                // When the list is empty, the builder builds its own pending items; otherwise the
                // list order decides.
                if(WUtils.isCollectionEmpty(listCf)){
                    customFieldsListener.buildFieldsItems(this);
                }else{
                    customFieldsListener.buildTopFieldsItems(this, listCf);
                    for(CustomFields customFields : listCf){
                        // For a used field the order is each before id, then the field itself,
                        // then each relation id. The id calls pass true, so the builder does not
                        // apply the field's alias to those items.
                        if(customFields.is_use){
                            Collection<String> col = getBeforeIds(customFields.name);
                            for(String id : col){
                                buildCustomFields(customFields,id,true,customFieldsListener);
                            }
                            buildCustomFields(customFields,customFields.name,false,customFieldsListener);
                            
                            col = getRelationIds(customFields.name);
                            for(String id : col){
                                buildCustomFields(customFields,id,true,customFieldsListener);
                            }
                        }else{
                            // An unused field is reported once under its own name; its before and
                            // relation ids are not visited.
                            customFieldsListener.onCustomFieldsUnuse(this,customFields, customFields.name);
                        }
                    }
                    customFieldsListener.buildBottomFieldsItems(listCf);
                }
            } finally{
                mBuildingListener.remove(customFieldsListener);
            }
        }
    }
    
    /**
     * System fields are sent under the given id, which may be a before or relation id. Non-system
     * fields always pass their own name and are dropped after setLoadCustomFields(false).
     */
    private void buildCustomFields(CustomFields customFields,String systemFieldsName,boolean buildByRelationId,FieldsBuilder customFieldsListener){
        if(customFields.is_system){
            customFieldsListener.onAddSystemFields(this, customFields, systemFieldsName,buildByRelationId);
        }else{
            if(mLoadCustomFields){
                customFieldsListener.onAddCustomFields(this, customFields, customFields.name);
            }
        }
    } 
    
    /**
     * Base for builders: apart from the three abstract methods, every hook has a no-op or null
     * default, so subclasses override only what they need.
     */
    public static abstract class FieldsBuilder {
        
        public void topWaitBuildFieldsItem(){
        }
        
        public void addWaitBuildFieldsItem(FieldsItem fieldsItem){
            
        }
        
        public void addWaitBuildFieldsItemBottom(FieldsItem fieldsItem){
            
        }
        public void onCustomFieldsUnuse(FieldsBuildHandler handler,CustomFields customFields,String systemFieldsName){
            
        }
        public void addAdapterToSection(BaseAdapter adapter){
            
        }
        
        public List<FieldsItem> getAllFieldsItem(){
            return null;
        }
        public abstract void onAddCustomFields(FieldsBuildHandler handler,CustomFields customFields,String systemFieldsName);
        
        public abstract void onAddSystemFields(FieldsBuildHandler handler,CustomFields customFields,String systemFieldsName,boolean buildByRelationId);
        
        public abstract InfoItemAdapter createInfoItemAdapter();
        
        public void buildFieldsItems(FieldsBuildHandler handler){
            
        }
        
        public void buildTopFieldsItems(FieldsBuildHandler handler,List<CustomFields> listCustomFields){
            
        }
        
        public void buildBottomFieldsItems(List<CustomFields> listCustomFields){
            
        }
    }
}
