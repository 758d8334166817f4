/*
 * Holds a display report record with cost and area fields on top of the photo report base, and
 * joins the two into its extra info text without brackets.
 */
package com.garbenor.waiqing.ui.report.display;

import android.text.TextUtils;

import com.garbenor.waiqing.ui.report.ReportPhoto;

public class Display extends ReportPhoto{

	private static final long serialVersionUID = 1L;
	
	public Display(String id) {
		super(id);
	}
	
	String area;
	String cost;	
	
	@Override
	public String getExtInfo() {
		StringBuffer sb = new StringBuffer();
		if(!TextUtils.isEmpty(cost)){
			sb.append(cost);
			sb.append(",");
		}
		if(!TextUtils.isEmpty(area)){
			sb.append(area);
			sb.append(",");
		}
		// Drops the trailing comma left by the last appended part. Cost "50" with area "20" gives
		// "50,20", only an area of "20" gives "20", and both empty gives "".
		if(sb.length() > 0){
			sb = sb.delete(sb.length() - 1, sb.length());
		}
		return sb.toString();
	}
	
	@Override
	public boolean showBracket() {
		return false;
	}
	
}
