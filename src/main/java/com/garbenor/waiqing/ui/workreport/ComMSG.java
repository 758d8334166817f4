/*
 * Comment entry that combines its author, text, time and deletion flag with the report it belongs
 * to, passing its ID to IDObject.
 */
package com.garbenor.waiqing.ui.workreport;

import com.garbenor.core.IDObject;

public class ComMSG extends IDObject {

	private static final long serialVersionUID = 1L;
	public String name;//评论人
	public String uid;//评论人用户名
	public String date_text;
	public String content;
	public String avatar;
	public long time;
	public String firstupdate;
	public boolean is_del;// 是否已删除
	
	public String templet_id;//汇报类型
	public String reports_id;//汇报id
	public String reports_name;//汇报人
	public String reports_avatar;
	public String report_date;//汇报时间
	public ComMSG(String pId) {
		super(pId);
	}
}
