/*
 * Holds the /Patrol/HasPlan response: time ranges and day strings, both empty lists until JSON
 * fills them.
 */
package com.garbenor.waiqing.ui.a.plan;

import com.garbenor.utils.JsonAnnotation;

import java.util.Collections;
import java.util.List;

public class HasPlan {

	@JsonAnnotation(listItem=TimeRange.class)
	public List<TimeRange> time_range = Collections.emptyList();
	
	@JsonAnnotation(listItem=String.class)
	public List<String> day_list = Collections.emptyList();
	
}
