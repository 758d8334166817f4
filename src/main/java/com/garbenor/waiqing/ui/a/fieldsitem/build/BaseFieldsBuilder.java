/*
 * Collects pending fields items in three groups (top, middle and bottom) and builds them into
 * InfoItemAdapter sections of a shared SectionAdapter, handing each built item to the activity
 * through onBuildFieldsItem. A FieldsBuildHandler drives the order: top items first, then middle
 * items or custom fields, each with its before ids built ahead of it and its relation ids after
 * it, then bottom items. A map of built ids keeps an item from being built twice in one pass. A
 * second map pairs parent and child items, so a pair reaches the activity only once both halves
 * have been seen. Adapters are chained through setPrevAdapter in the order they are created or
 * added.
 */
package com.garbenor.waiqing.ui.a.fieldsitem.build;

import android.widget.BaseAdapter;

import com.garbenor.adapter.SectionAdapter;
import com.garbenor.waiqing.activity.fun.FieldsBaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapterCreator;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.customfields.CustomFieldsManager;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.fieldsitem.build.FieldsBuildHandler.FieldsBuilder;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class BaseFieldsBuilder extends FieldsBuilder{

    private FieldsBaseActivity mActivity;
    /**
     * Receives every InfoItemAdapter this builder opens, plus any adapter passed to
     * addAdapterToSection, in call order.
     */
    private SectionAdapter mSectionAdapter;
    /**
     * Most recent adapter in the section chain; each new InfoItemAdapter is linked to it and then
     * takes its place.
     */
    private BaseAdapter mPrevAdapter;
    
    /**
     * When set, supplies new adapters instead of the defaults taken from the activity's
     * ItemUIType.
     */
    private InfoItemAdapterCreator mInfoItemAdapterCreator;
    
    /**
     * Middle items in insertion order; mWaitBuildMapIdToFieldsItem indexes the same items by id
     * and is always cleared together with this list.
     */
    private List<FieldsItem> mWaitBuildFieldsItems = new ArrayList<FieldsItem>();
    private HashMap<String, FieldsItem> mWaitBuildMapIdToFieldsItem = new HashMap<String, FieldsItem>();
    /**
     * Filled by topWaitBuildFieldsItem, then built and emptied by buildTopFieldsItems.
     */
    private List<FieldsItem> mWaitBuildTopFieldsItems = new ArrayList<FieldsItem>();
    /**
     * Built by buildBottomFieldsItems, which empties it afterwards.
     */
    private List<FieldsItem> mWaitBuildBottomFieldsItems = new ArrayList<FieldsItem>();
    
    /**
     * Maps the id of the first-seen half of a parent/child pair to whether that half is used
     * (true) or unused (false). The second half reads this to decide how the pair is built.
     * Created on first use.
     */
    private HashMap<String, Boolean> mMapUseFieldsIds;
    /**
     * Ids already built during the current build, in their own turn or as a before or relation
     * item. Reset to null at the start of buildFieldsItems.
     */
    private HashMap<String, String> mMapBuildedIds;
    /**
     * Adapter that buildFieldsItem currently adds items to; null until checkNeedNewInfoItemAdapter
     * creates one.
     */
    private InfoItemAdapter mWaitBuildInfoItemAdapter;
    
    /**
     * When true, the next item built opens a new InfoItemAdapter section. It is set after an
     * external adapter or a cleared batch, so later items land after them.
     */
    private boolean mNeedNewInfoItemAdapter = true;
    
    public BaseFieldsBuilder(FieldsBaseActivity activity,SectionAdapter sectionAdapter){
        mActivity = activity;
        mSectionAdapter = sectionAdapter;
    }
    
    public BaseFieldsBuilder setInfoItemAdapterCreator(InfoItemAdapterCreator creator){
        mInfoItemAdapterCreator = creator;
        return this;
    }
    
    /**
     * Makes the adapter the previous one, so the next InfoItemAdapter created chains after it. A
     * null adapter adds nothing to the section but still clears the previous link and forces a new
     * InfoItemAdapter.
     */
    public void addAdapterToSection(BaseAdapter adapter){
        if(adapter != null){
            mSectionAdapter.addSection(adapter);
        }
        mPrevAdapter = adapter;
        mNeedNewInfoItemAdapter = true;
    }
    
    /**
     * Builds top items, then each middle item in insertion order, then bottom items, and finally
     * drops the pending middle items.
     */
    public void buildFieldsItems(FieldsBuildHandler handler){
        mMapBuildedIds = null;
        
        buildTopFieldsItems(handler, null);
        for(FieldsItem fieldsItem : mWaitBuildFieldsItems){
            // Skips an item that was already built in this pass, for example as the before or
            // relation id of a top item or of an earlier middle item.
            if(mMapBuildedIds == null || (mMapBuildedIds!=null && !mMapBuildedIds.containsKey(fieldsItem.getId()))){
                Collection<String> beforList = handler.getBeforeIds(fieldsItem.getId());
                for(String id : beforList){
                    // Each before id is marked built whether or not it names a pending item, so a
                    // later middle item with that id is skipped. Ids missing from the map are only
                    // marked.
                    FieldsItem beforItem = mMapBuildedIds != null && mMapBuildedIds.containsKey(id) ? null : mWaitBuildMapIdToFieldsItem.get(id);
                    addRelationBuildedId(id);
                    if(beforItem != null){
                        buildFieldsItem(beforItem);
                    }
                }
                // Marked before it is built, so a before or relation id that names it later is not
                // built again.
                addRelationBuildedId(fieldsItem.getId());
                buildFieldsItem(fieldsItem);
                Collection<String> colRelatioId = handler.getRelationIds(fieldsItem.getId());
                for(String id : colRelatioId){
                    FieldsItem relationFieldsItem = mMapBuildedIds != null && mMapBuildedIds.containsKey(id) ? null : mWaitBuildMapIdToFieldsItem.get(id);
                    addRelationBuildedId(id);
                    if(relationFieldsItem != null){
                        buildFieldsItem(relationFieldsItem);
                    }
                }
            }
        }
        // Bottom items are built last and then dropped, so a later call builds only items added
        // since.
        buildBottomFieldsItems(null);
        clearWaitBuildFieldsItem();
    }
    
    @Override
    public List<FieldsItem> getAllFieldsItem() {
        List<FieldsItem> listFieldsItems = new ArrayList<FieldsItem>();
        listFieldsItems.addAll(mWaitBuildTopFieldsItems);    //头部
        listFieldsItems.addAll(mWaitBuildFieldsItems);   //中间
        listFieldsItems.addAll(mWaitBuildBottomFieldsItems);   //底部
        return listFieldsItems;
    }
    
    /**
     * A repeated id replaces the earlier item in place and keeps its position. For example, adding
     * A and B and then a new A leaves [new A, B].
     */
    public void addWaitBuildFieldsItem(FieldsItem fieldsItem){
        FieldsItem prev = mWaitBuildMapIdToFieldsItem.put(fieldsItem.getId(), fieldsItem);
        if(prev == null){
            mWaitBuildFieldsItems.add(fieldsItem);
        }else{
            int index = mWaitBuildFieldsItems.indexOf(prev);
            mWaitBuildFieldsItems.set(index, fieldsItem);
        }
    }
    
    public void addWaitBuildFieldsItemBottom(FieldsItem fieldsItem){
        super.addWaitBuildFieldsItemBottom(fieldsItem);
        mWaitBuildBottomFieldsItems.add(fieldsItem);
    }
    
    /**
     * Moves every pending middle item into the top group and clears the middle list, its id map
     * and the current adapter. Items added afterwards form a new middle group that is built after
     * the top ones.
     */
    public void topWaitBuildFieldsItem(){
        super.topWaitBuildFieldsItem();
        mWaitBuildTopFieldsItems.addAll(mWaitBuildFieldsItems);
        clearWaitBuildFieldsItem();
    }
    
    private void clearWaitBuildFieldsItem(){
        mWaitBuildFieldsItems.clear();
        mWaitBuildMapIdToFieldsItem.clear();
        
        //重新加载ItemAdapter
        mWaitBuildInfoItemAdapter = null;
        // Forces the next built item into a fresh InfoItemAdapter section.
        mNeedNewInfoItemAdapter = true;
    }
    
    @Override
    public void onCustomFieldsUnuse(FieldsBuildHandler handler,
            CustomFields customFields, String id) {
        // Only a FillActivity reacts to an unused field, and only for pending items that have a
        // parent or child link.
        if(mActivity instanceof FillActivity){
            FillActivity activity = (FillActivity) mActivity;
            FieldsItem fieldsItem = mWaitBuildMapIdToFieldsItem.get(id);
            if(fieldsItem != null){
                // The item is a parent. If its child has not been seen yet, the parent is recorded
                // as unused. If the child was recorded as used, the parent is built showing only
                // its child fields. If both are unused, nothing is built.
                if(fieldsItem.getChildFieldsItem() != null){
                    Boolean hasBuilded = getChildParentFieldsUse(fieldsItem.getChildFieldsItem());
                    if(hasBuilded == null){
                        addChildParentFieldsUse(fieldsItem, false);
                    }else{
                        if(hasBuilded){
                            fieldsItem.setJustUseChildFields(true).buildChildFieldsItem(activity);
                            checkNeedNewInfoItemAdapter();
                            activityBuildFieldsItem(fieldsItem);
                        }
                    }
                }else if(fieldsItem.getParentFieldsItem()!= null){
                    Boolean hasBuilded = getChildParentFieldsUse(fieldsItem.getParentFieldsItem());
                    if(hasBuilded == null){
                        addChildParentFieldsUse(fieldsItem, false);
                    }else{
                        if(hasBuilded){
                            checkNeedNewInfoItemAdapter();
                            activityBuildFieldsItem(fieldsItem.getParentFieldsItem());
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public void onAddSystemFields(FieldsBuildHandler handler,
            CustomFields customFields, String sid,boolean buildByRelation) {
        // Looks the id up among pending middle items only; top, bottom or unknown ids are ignored.
        // The custom settings are applied before building, so the item is shown with them.
        FieldsItem fieldsItem = mWaitBuildMapIdToFieldsItem.get(sid);
        if(fieldsItem != null){
            changeFieldsItem(fieldsItem, customFields, buildByRelation);
            buildFieldsItem(fieldsItem);
        }
    }
    
    @Override
    public void buildTopFieldsItems(FieldsBuildHandler handler,
            List<CustomFields> listCustomFields) {
        super.buildTopFieldsItems(handler, listCustomFields);
        for(FieldsItem fieldsItem : mWaitBuildTopFieldsItems){
            //防止重复创建
            if(mMapBuildedIds == null || (mMapBuildedIds!=null && !mMapBuildedIds.containsKey(fieldsItem.getId()))){
                // An unused custom field drops the top item, and a used one applies its settings
                // first. An item with no matching custom field is built unchanged.
                CustomFields customFields = CustomFieldsManager.findCustomFieldsByName(listCustomFields, fieldsItem.getId());
                if(customFields != null){
                    if(!customFields.is_use){
                        continue;
                    }else{
                        changeFieldsItem(fieldsItem, customFields, false);
                    }
                }
                // Before and relation ids are looked up among pending middle items and marked
                // built, so the middle pass skips them.
                Collection<String> beforList = handler.getBeforeIds(fieldsItem.getId());
                for(String id : beforList){
                    addRelationBuildedId(id);
                    FieldsItem beforItem = mWaitBuildMapIdToFieldsItem.get(id);
                    if(beforItem != null){
                        buildFieldsItem(beforItem);
                    }
                }
                
                buildFieldsItem(fieldsItem);
                
                Collection<String> colRelatioId = handler.getRelationIds(fieldsItem.getId());
                for(String id : colRelatioId){
                    addRelationBuildedId(id);
                    FieldsItem relationFieldsItem = mWaitBuildMapIdToFieldsItem.get(id);
                    if(relationFieldsItem != null){
                        buildFieldsItem(relationFieldsItem);
                    }
                }
            }
        }
        
        // Top items are built once; later passes see an empty top list.
        mWaitBuildTopFieldsItems.clear();
    }
    
    private void addRelationBuildedId(String id){
        if(mMapBuildedIds == null){
            mMapBuildedIds = new HashMap<String, String>();
        }
        mMapBuildedIds.put(id, id);
    }
    
    @Override
    public void buildBottomFieldsItems(List<CustomFields> listCustomFields) {
        super.buildBottomFieldsItems(listCustomFields);
        for(FieldsItem fieldsItem : mWaitBuildBottomFieldsItems){
            CustomFields customFields = CustomFieldsManager.findCustomFieldsByName(listCustomFields, fieldsItem.getId());
            if(customFields != null){
                if(!customFields.is_use){
                    continue;
                }else{
                    changeFieldsItem(fieldsItem, customFields, false);
                }
            }
            buildFieldsItem(fieldsItem);
        }
        // Also clears the pending middle items, so any middle item not built by now is dropped and
        // the next build opens a new adapter section.
        clearWaitBuildFieldsItem();
        mWaitBuildBottomFieldsItems.clear();
    }
    
    /**
     * The alias replaces the name only when the item is built in its own right, not as another
     * item's before or relation id. canEmpty becomes the inverse of is_must. Both changes depend
     * on the item allowing them; setSystemFields always runs.
     */
    protected void changeFieldsItem(FieldsItem fieldsItem,CustomFields customFields,boolean buildByRelationId){
        if(!buildByRelationId){
            if(fieldsItem.isNameChangeByCustomFields()){
                fieldsItem.setName(customFields.getAlias());
            }
        }
        if(fieldsItem.isEmptyChangeByCustomFields()){
            fieldsItem.setCanEmpty(!customFields.is_must);
        }
        fieldsItem.setSystemFields(customFields);
    }

    /**
     * Builds a parent/child pair only once both halves have been seen: the first half is recorded
     * as used and waits, and the second decides how the parent is built. The current adapter is
     * ensured first, even when the item only waits.
     */
    private void buildFieldsItem(FieldsItem fieldsItem){
        checkNeedNewInfoItemAdapter();
        FieldsItem parentFieldsItem = fieldsItem.getParentFieldsItem();
        if(parentFieldsItem != null){
            Boolean hasBuilded = getChildParentFieldsUse(parentFieldsItem);
            // Parent not seen yet: record this child as used and wait for the parent.
            if(hasBuilded == null){
                addChildParentFieldsUse(fieldsItem, true);
            }else{
                // A used parent shows its own fields and its child's, while an unused parent shows
                // only the child's fields. Either way the parent, not the child, goes to the
                // activity.
                if(hasBuilded){
                    parentFieldsItem.buildChildFieldsItem(mActivity);
                }else{
                    parentFieldsItem.setJustUseChildFields(true).buildChildFieldsItem(mActivity);
                }
                activityBuildFieldsItem(parentFieldsItem);
            }
        }else{
            // Example: for parent P with child C, building C first records C as used. Building P
            // then finds true, adds the child fields and hands P to the activity.
            FieldsItem childFieldsItem = fieldsItem.getChildFieldsItem();
            if(childFieldsItem != null){
                Boolean hasBuilded = getChildParentFieldsUse(childFieldsItem);
                if(hasBuilded == null){
                    addChildParentFieldsUse(fieldsItem, true);
                    // Child not seen yet: record the parent and return, so the parent does not
                    // reach the activity before its child is known. A child recorded as unused
                    // leaves the parent built alone.
                    return;
                }else{
                    if(hasBuilded){
                        fieldsItem.buildChildFieldsItem(mActivity);
                    }
                }
            }
            activityBuildFieldsItem(fieldsItem);
        }
    }
    
    private void activityBuildFieldsItem(FieldsItem fieldsItem){
        mActivity.onBuildFieldsItem(fieldsItem, mWaitBuildInfoItemAdapter);
    }
    
    protected FieldsBaseActivity getActivity(){
        return mActivity;
    }
    

    /**
     * Keyed by the item's own id, so the other half of the pair finds it through its parent or
     * child link.
     */
    private void addChildParentFieldsUse(FieldsItem fieldsItem,boolean justUse){
        if(mMapUseFieldsIds == null){
            mMapUseFieldsIds = new HashMap<String, Boolean>();
        }
        mMapUseFieldsIds.put(fieldsItem.getId(), justUse);
    }
    
    private Boolean getChildParentFieldsUse(FieldsItem fieldsItem){
        if(mMapUseFieldsIds == null){
            return null;
        }
        return mMapUseFieldsIds.get(fieldsItem.getId());
    }
    
    /**
     * Opens and appends a new adapter only once per batch; items then share it until
     * mNeedNewInfoItemAdapter is set again.
     */
    private void checkNeedNewInfoItemAdapter(){
        if(mNeedNewInfoItemAdapter){
            mWaitBuildInfoItemAdapter = createInfoItemAdapter();
            mSectionAdapter.addSection(mWaitBuildInfoItemAdapter);
            mNeedNewInfoItemAdapter = false;
        }
    }
    
    /**
     * Does not add the adapter to the section; checkNeedNewInfoItemAdapter does that. It does link
     * the adapter after the previous one and make it the new previous, so calling it directly also
     * moves the chain forward.
     */
    public InfoItemAdapter createInfoItemAdapter(){
        InfoItemAdapter adapter;
        
        if(mInfoItemAdapterCreator == null){
            adapter = new InfoItemAdapter();
            ItemUIType itemUIType = mActivity.getItemUIType();
            adapter.setDefaultViewProvider(itemUIType.getDefaultItemViewProvider());
            adapter.setViewWrapperProvider(itemUIType.getViewWrapperProvider());
            adapter.setNameColorProvider(itemUIType.getNameColorProvider());
            adapter.setUIStyleProvider(itemUIType.getUIStyleProvider());
        }else{
            adapter = mInfoItemAdapterCreator.onCreateInfoItemAdapter();
        }
        adapter.setPrevAdapter(mPrevAdapter);
        mPrevAdapter = adapter;
        // Fill mode and the activity's listeners are set on both default and creator-made
        // adapters.
        if(mActivity.isFill()){
            adapter.setForFill();
        }
        mActivity.addInfoItemManageAddListener(adapter);
        adapter.setOnChildViewClickListener(mActivity);
        return adapter;
    }
    
    /**
     * For subclasses that hand items to the activity themselves, so they share the batch's adapter
     * and open one if none is current.
     */
    protected InfoItemAdapter getWaitBuildInfoItemAdapter(){
        checkNeedNewInfoItemAdapter();
        return mWaitBuildInfoItemAdapter;
    }

    @Override
    public void onAddCustomFields(FieldsBuildHandler handler,
            CustomFields customFields, String systemFieldsName) {
        //需子类继承实现这个接口
    }
}
