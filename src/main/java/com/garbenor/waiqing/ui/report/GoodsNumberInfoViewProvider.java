/*
 * Stacks a goods information row from GoodsInfoViewProvider above a quantity editor from
 * NumberViewProvider, using VerticalViewProviderWrapper. Count changes go to the listener passed
 * in.
 */
package com.garbenor.waiqing.ui.report;

import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.ui.a.fieldsitem.view.VerticalViewProviderWrapper;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

public class GoodsNumberInfoViewProvider extends VerticalViewProviderWrapper{

	public GoodsNumberInfoViewProvider(NumberViewProvider.OnCountChangeListener l) {
		super(buildWrappers(l));
	}
	
	/**
	 * List order sets the vertical order, so the goods row comes first and the editor second. The
	 * editor is labelled with the amount string and shows the number next to its name.
	 */
	private static List<InfoItemAdapter.FillItemViewProvider> buildWrappers(NumberViewProvider.OnCountChangeListener l){
		List<InfoItemAdapter.FillItemViewProvider> providers = new ArrayList<>();
		providers.add(new GoodsInfoViewProvider());
		providers.add(new NumberViewProvider(l)
				.setNameShowNum(true)
				.setName(WUtils.getString(R.string.amount)));
		return providers;
	}

}
