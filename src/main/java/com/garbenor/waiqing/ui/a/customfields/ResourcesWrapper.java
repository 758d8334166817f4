package com.garbenor.waiqing.ui.a.customfields;

import android.content.res.Resources;

/**
 * Resources whose strings pass through CustomTextManager, so the customer's own names (e.g. of
 * functions, "{fun:id}") replace the placeholders of the app's texts.
 */
public class ResourcesWrapper extends Resources{

	public ResourcesWrapper(Resources res) {
		super(res.getClassLoader());
		setImpl(res.getImpl());
	}

	@Override
	public String getString(int id) throws NotFoundException {
		return CustomTextManager.getInstance().formatCustomText(super.getString(id));
	}

	@Override
	public String getString(int id, Object... formatArgs) throws NotFoundException {
		return CustomTextManager.getInstance().formatCustomText(super.getString(id, formatArgs));
	}

	@Override
	public CharSequence getText(int id) throws NotFoundException {
		CharSequence cs = super.getText(id);
		if(cs instanceof String){
			return CustomTextManager.getInstance().formatCustomText((String)cs);
		}
		return cs;
	}
}
