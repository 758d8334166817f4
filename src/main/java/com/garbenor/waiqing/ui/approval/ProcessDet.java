package com.garbenor.waiqing.ui.approval;

import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.model.IdAndName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * An entry of process_det: the users with whom the approval process ends.
 */
public class ProcessDet implements Serializable{

	private static final long serialVersionUID = 1L;

	@JsonAnnotation(listItem=IdAndName.class)
	public List<IdAndName> user = new ArrayList<IdAndName>();
}
