/*
 * Produces the route's client choices from the "cli_list" values, as Company items.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.clientmanage.Company;

public class RouteClientValueDataContextCreator extends ListValuesDataContextCreator{

	public RouteClientValueDataContextCreator(){
		super("cli_list",Company.class);
	}
	
}
