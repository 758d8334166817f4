/*
 * Mirrors the choose plugin's add, remove and clear callbacks into the ChooseItemAdapter behind
 * the horizontal strip. Tapping an item in the strip removes it from the choice through the choose
 * plugin. setHListView must be called before any tap, because it is what stores mChoosePlugin.
 */
package com.garbenor.waiqing.ui.a.multilevel;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;

import com.garbenor.adapter.anim.HorizontalAnimationAdapter;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.ChooseActivityPlugin;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.util.Collection;

public class ChooseItemAdapterActivityPlugin implements ChooseActivityPlugin.ChooseItemChangePlugin<BaseUser>,
										AdapterView.OnItemClickListener{

	private ChooseItemAdapter mAdapter;
	private ChooseActivityPlugin<BaseUser> mChoosePlugin;
	
	public ChooseItemAdapterActivityPlugin(ChooseItemAdapter adapter) {
		mAdapter = adapter;
	}
	
	/**
	 * Wires the strip: no divider, transparent cache hint and selector, and this object as the
	 * click listener. The adapter is wrapped in a HorizontalAnimationAdapter, which the adapter
	 * also holds a reference to. The animation adapter is given a new ListView built from the
	 * view's context, not the HListView itself.
	 */
	public ChooseItemAdapterActivityPlugin setHListView(HListView view,ChooseActivityPlugin<BaseUser> choosePlugin){
		mChoosePlugin = choosePlugin;
		view.setDivider(null);
        view.setCacheColorHint(Color.TRANSPARENT);
        view.setSelector(new ColorDrawable(Color.TRANSPARENT));
		view.setOnItemClickListener(this);
		
        HorizontalAnimationAdapter animationAdapter = new HorizontalAnimationAdapter(mAdapter);
        mAdapter.setAnimatableAdapter(animationAdapter);
        animationAdapter.setAbsListView(new ListView(view.getContext()));
        
		view.setAdapter(animationAdapter);
		return this;
	}
	
	@Override
	public void onItemsAdd(ChooseActivityPlugin<BaseUser> plugin,Collection<BaseUser> add) {
		mAdapter.addAll(add);
	}

	@Override
	public void onItemAdd(ChooseActivityPlugin<BaseUser> plugin,BaseUser add) {
		mAdapter.addItem(add);
	}

	@Override
	public void onItemRemove(ChooseActivityPlugin<BaseUser> plugin,BaseUser remove) {
		// With department selection on, the exact object is removed. Otherwise removal is by id,
		// which also matches a different object that has the same id.
		if(plugin.isDeptSelect()){
			mAdapter.removeItem(remove);
		}else{
			mAdapter.removeItemById(remove.getId());
		}
	}

	@Override
	public void onClear(ChooseActivityPlugin<BaseUser> plugin) {
		mAdapter.clear();
	}
	
	@Override
	public void onItemsRemove(ChooseActivityPlugin<BaseUser> plugin,
			Collection<BaseUser> remove) {
		mAdapter.removeAllItem(remove);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object item = parent.getItemAtPosition(position);
		// Slots that hold no BaseUser, such as the null slot past the data, are ignored.
		if(item != null && item instanceof BaseUser){
			BaseUser user = (BaseUser) item;
			mChoosePlugin.removeChooseItem(user);
		}
	}

}
