package com.garbenor.waiqing.ui.report.summary;

import com.garbenor.waiqing.ui.report.ReportPhoto;

/**
 * A visit summary: its remark and photos.
 */
public class Summary extends ReportPhoto{
	
	private static final long serialVersionUID = 1L;

	public Summary(String id) {
		super(id);
	}
	
	@Override
	public boolean showBracket() {
		return false;
	}
}
