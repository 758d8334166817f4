/*
 * Builds a section divider for fill forms and detail screens, taking its view provider from the
 * activity's ItemUIType through a DividerFieldsBuilder. The builder may also supply items placed
 * before the divider. In fill mode the divider's collapsibility follows the fields' content_type.
 * In detail mode it never collapses, and its stickiness is configurable.
 */
package com.garbenor.waiqing.ui.a.fieldsitem;

import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.ui.a.customfields.CustomFields;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType.DividerFieldsBuilder;

import java.util.ArrayList;
import java.util.List;

public class DividerFieldsItem extends FieldsItem{
	
	private boolean mFillCanCollapse = true;
	private boolean mDetailSticky = true;

	/**
	 * The empty checker always returns false, so the divider never counts as empty.
	 */
	public DividerFieldsItem(String id) {
		super(id);
		setCustomFieldsEmptyChecker(new DataContextEmptyChecker() {
			
			@Override
			public boolean onCheckEmpty(DataContext dataContext) {
				return false;
			}
		});
	}
	
	public DividerFieldsItem setFillCanCollapse(boolean fillCanCollapse){
		mFillCanCollapse = fillCanCollapse;
		return this;
	}
	
	public DividerFieldsItem setDetailSticky(boolean detailSticky){
		mDetailSticky = detailSticky;
		return this;
	}

	@Override
	protected void onSetFields(CustomFields fields) {
		super.onSetFields(fields);
		// Collapsible only when content_type is exactly "1"; any other value, or null, turns it
		// off.
		setFillCanCollapse("1".equals(fields.content_type));
	}

	@Override
	public void onBuildFillItem(final FillActivity fillActivity, InfoItemAdapter adapter) {
		InfoItem infoItem = buildFillInfoItem(fillActivity.getItemUIType());
		DividerFieldsBuilder builder = new DividerFieldsBuilder(getId())
													.setCanCollapse(mFillCanCollapse);
		FillItemViewProvider viewProvider = fillActivity.getItemUIType()
														.getDividerViewProvider(builder);
		infoItem.viewProvider(viewProvider);
		// Pre-items go in ahead of the divider and are also registered with addShowHideItem.
		List<InfoItem> preItems = builder.getPreInfoItems();
		for(InfoItem item : preItems){
			adapter.addItem(item);
			addShowHideItem(item);
		}
		infoItem.isCheck(true);
		adapter.addItem(infoItem);
	}

	@Override
	protected void onBuildDetailItems(final DetailActivity activity, final List<InfoItem> outList) {
		DividerFieldsBuilder builder = new DividerFieldsBuilder(getId());
		builder.setCanCollapse(false).setSticky(mDetailSticky);
		FillItemViewProvider viewProvider = activity.getItemUIType()
													.getDividerViewProvider(builder);
		List<InfoItem> preItems = builder.getPreInfoItems();
		for(InfoItem item : preItems){
			outList.add(item);
		}
		// Super's items go into a temporary list so that only those with no provider get the
		// divider provider, and are then placed after the pre-items.
		List<InfoItem> fieldsInfoItems = new ArrayList<InfoItem>();
		super.onBuildDetailItems(activity, fieldsInfoItems);
		for(InfoItem item : fieldsInfoItems){
			if(item.mViewProvider == null){
				item.viewProvider(viewProvider);
			}
		}
		outList.addAll(fieldsInfoItems);
	}

	@Override
	protected InfoItem onBuildInfoItem(ItemUIType itemUIType) {
		InfoItem infoItem = super.onBuildInfoItem(itemUIType);
		// Outside detail and fill modes, the divider provider is requested with a null builder.
		if(itemUIType.isDetail() == false && itemUIType.isFill() == false){
			infoItem.viewProvider(itemUIType.getDividerViewProvider(null));
		}
		return infoItem;
	}
}
