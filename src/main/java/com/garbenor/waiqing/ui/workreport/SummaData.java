package com.garbenor.waiqing.ui.workreport;

import java.io.Serializable;

/**
 * One figure of a report's period (orders, amount, visited clients ...): its key (val), name and
 * count.
 */
public class SummaData implements Serializable{

	private static final long serialVersionUID = 1L;

	public String val;
	public String name;
	public String num;
}
