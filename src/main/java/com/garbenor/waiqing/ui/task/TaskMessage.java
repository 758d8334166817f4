/*
 * Value object for one message on a task, built from a JSON string by the IDObject constructor,
 * which may throw JSONException; toString lists all seven fields plus the inherited mId.
 */
package com.garbenor.waiqing.ui.task;

import com.garbenor.core.IDObject;

import org.json.JSONException;

public class TaskMessage extends IDObject{
	
	private static final long serialVersionUID = 1L;

	public TaskMessage(String json) throws JSONException {
		super(json);
	}
	
	public String avatar;
	public long time;
	public String content;
	public String task_id;
	public String summa_id;
	public String uid;
	public String uname;
	
	@Override
	public String toString() {
		return "TaskMessage [avatar=" + avatar + ", time=" + time + ", content=" + content + ", task_id=" + task_id + ", summa_id=" + summa_id + ", uid=" + uid + ", uname=" + uname + ", mId=" + mId + "]";
	}

}
