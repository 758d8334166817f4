package com.garbenor.waiqing.ui.a.customfields;

import com.garbenor.core.BaseActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;

import java.util.List;

/**
 * A "line" custom field: a divider row titled with the field's alias. It holds no value, so it
 * sends nothing and is never empty.
 */
public class DividerCustomFieldsItemCreator implements CustomFieldsManager.CustomFieldsItemCreator{

	@Override
	public FieldsItem onCreateCustomFieldsItem(CustomFields item, String id) {
		DividerFieldsItem fi = new DividerFieldsItem(id);
		fi.setName(item.getAlias());
		return fi;
	}

	private static class DividerFieldsItem extends FieldsItem{

		public DividerFieldsItem(String id) {
			super(id);
			setCanEmpty(true);
		}

		private InfoItemAdapter.InfoItem buildDivider(ItemUIType itemUIType,List<InfoItemAdapter.InfoItem> pre){
			ItemUIType.DividerFieldsBuilder builder = new ItemUIType.DividerFieldsBuilder(getId());
			InfoItemAdapter.FillItemViewProvider provider = itemUIType.getDividerViewProvider(builder);
			pre.addAll(builder.getPreInfoItems());
			return InfoItemAdapter.InfoItem.build(getId(), getName()).viewProvider(provider);
		}

		@Override
		protected void onBuildFillItem(FillActivity activity, InfoItemAdapter adapter) {
			List<InfoItemAdapter.InfoItem> items = new java.util.ArrayList<InfoItemAdapter.InfoItem>();
			InfoItemAdapter.InfoItem divider = buildDivider(activity.getItemUIType(), items);
			items.add(divider);
			for(InfoItemAdapter.InfoItem i : items){
				i.setCanFill(false);
				adapter.addItem(i);
			}
		}

		@Override
		protected void onBuildInfoItem(BaseActivity activity, ItemUIType itemUIType,
				List<InfoItemAdapter.InfoItem> listItem) {
			InfoItemAdapter.InfoItem divider = buildDivider(itemUIType, listItem);
			listItem.add(divider);
		}
	}
}
