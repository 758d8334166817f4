/*
 * Holds one comment as read from a server JSON object: author id, name and avatar, text, time, an
 * optional voice, and extra properties filled into mPropertys when parsing ends.
 */
package com.garbenor.waiqing.ui.a.comment;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.ui.a.voice.Voice;

import org.json.JSONObject;

/**
 * 评论实体类
 * @className Comment
 *
 */
public class Comment extends IDObject{

	private static final long serialVersionUID = 1L;
	public String uid;
	@JsonAnnotation(jsonKey = "uname,name")
	public String uname;
	@JsonAnnotation(jsonKey = "voice,voices",listItem = Voice.class)
	public Voice voice;
	public String avatar;
	public String content;
	public String firstupdate;
	public long time;
	/**
	 * Not parsed here: CommentHandler sets it after a successful add to the id of the item
	 * commented on.
	 */
	public String reports_id;
	
	public Propertys mPropertys = new Propertys();
	
	public Comment(String id) {
		super(id);
	}
	
	public void onJsonParseEnd(JSONObject jsonObject) {
		mPropertys.setValues(jsonObject);
	}
}
