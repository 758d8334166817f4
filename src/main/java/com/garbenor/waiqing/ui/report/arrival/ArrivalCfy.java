/*
 * Detail data for one arrival report: the base report fields plus a list of Arrival goods items,
 * which the detail screen reads under the "list" key.
 */
package com.garbenor.waiqing.ui.report.arrival;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.ui.report.Report;

import java.util.ArrayList;
import java.util.List;

public class ArrivalCfy extends Report {

	private static final long serialVersionUID = 1L;
	
	@JsonAnnotation(listItem = Arrival.class)
	public List<Arrival> list = new ArrayList<Arrival>();

	public ArrivalCfy(String id) {
		super(id);
	}
}
