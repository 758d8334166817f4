/*
 * Acts as a creator callback: for each URL provider it registers a SimpleAddRunner under the
 * provider's add code, bound to the configuration's item class, and returns nothing.
 */
package com.garbenor.waiqing.function;

import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.Creator;
import com.garbenor.waiqing.http.SimpleAddRunner;

public class SimpleUrlProviderRunnerCreator implements Creator<Void,UrlProvider>{
	
	private FunctionConfiguration mFc;
	public SimpleUrlProviderRunnerCreator(FunctionConfiguration fc){
		this.mFc = fc;
	}

	@Override
	public Void createObject(UrlProvider urlprovider) {
		String add = urlprovider.getAdd();
		AndroidEventManager.getInstance().registerEventRunner(add,
				new SimpleAddRunner(add,mFc.getItemClass()));
		return null;
	}

}
