/*
 * Competitor report record that carries a brand string, returns that brand as its extra info, and
 * turns the bracket display off.
 */
package com.garbenor.waiqing.ui.report.compete;

import com.garbenor.waiqing.ui.report.ReportPhoto;

public class Compete extends ReportPhoto{
	private static final long serialVersionUID = 1L;
	
    String brand;
    
	public Compete(String id) {
		super(id);
	}
	
	@Override
	public boolean showBracket() {
		return false;
	}
	
	@Override
	public String getExtInfo() {
		return brand;
	}
	
}
