package com.garbenor.waiqing.function;

import com.garbenor.waiqing.DestroyListener;
import com.garbenor.waiqing.Destroyable;

/**
 * A filter item creator that removes itself from the configuration when the destroyable (a screen)
 * is destroyed.
 */
public abstract class DestroyRemoveFilterItemCreator implements FilterItemCreator,DestroyListener{
	
	private FunctionConfiguration mFunctionConfiguration;
	
	public DestroyRemoveFilterItemCreator(FunctionConfiguration fc,Destroyable destroyable){
		mFunctionConfiguration = fc;
		destroyable.addDestroyListener(this);
	}

	@Override
	public void onDestroy(Destroyable activity) {
		mFunctionConfiguration.removeFilterItemCreator(this);
	}
}
