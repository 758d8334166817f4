package com.garbenor.waiqing.ui.workreport;

import com.garbenor.utils.JsonAnnotation;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * What the server works out for the report being written: the period's figures, the plan written
 * in the previous report (cur_plan, when is_next_data) and a next plan already written, the check
 * of the data, and the stored report (report_data).
 */
public class ReportData implements Serializable{

	private static final long serialVersionUID = 1L;

	public static class ReportInfo implements Serializable{

		private static final long serialVersionUID = 1L;

		/** second */
		public long tomorrow_date;
	}

	@JsonAnnotation(jsonKey="summa_data", listItem=SummaData.class)
	public List<SummaData> datas = new ArrayList<SummaData>();
	public boolean is_next_data;
	public String cur_plan;
	public String next_plan;
	public CheckData check_data;
	public ReportInfo report_data;
}
