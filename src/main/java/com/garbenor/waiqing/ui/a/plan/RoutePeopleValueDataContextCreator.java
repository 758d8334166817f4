/*
 * Binds the two-parameter values creator to the keys uid and user_name, which Route also uses.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.TwoParamValuesDataContextCreator;

public class RoutePeopleValueDataContextCreator extends TwoParamValuesDataContextCreator{
	
	public RoutePeopleValueDataContextCreator(){
		super("uid", "user_name");
	}
}
