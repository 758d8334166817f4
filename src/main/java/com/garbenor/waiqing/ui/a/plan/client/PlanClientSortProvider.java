/*
 * Callbacks through which a client-sort source supplies its id-and-name entries, extra text for a
 * property and a default sort id.
 */
package com.garbenor.waiqing.ui.a.plan.client;

import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.model.IdAndName;

import java.util.List;

public interface PlanClientSortProvider {
	public void onAddClientSortInfo(List<IdAndName> listInfo);
	public CharSequence onShowExtraInfo(Propertys property, String pId);
	public String getDefaultClientSortId();
}
