/*
 * A comment message built from one JSON object. Its id is read from "id" and passed to IDObject,
 * and JsonParseUtils fills the public fields; toString lists every field except visit_uname.
 */
package com.garbenor.waiqing.ui.clientvisit;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CommentMessage extends IDObject {

    private static final long serialVersionUID = 1L;

    public String avatar;
    public long time;
    public String cli_name;
    public String cli_id;
    public String content;
    public String visit_id;
    public String uid;
    public String uname;
    public String visit_uname;
    
    public CommentMessage(JSONObject jobj) throws JSONException{
        // getString throws JSONException when "id" is missing, so no object is created for such
        // input.
        super(jobj.getString("id"));
        JsonParseUtils.parse(jobj, this);
    }

	@Override
	public String toString() {
		return "CommentMessage [avatar=" + avatar + ", time=" + time
				+ ", cli_name=" + cli_name + ", cli_id=" + cli_id
				+ ", content=" + content + ", visit_id=" + visit_id + ", uid="
				+ uid + ", uname=" + uname + ", mId=" + mId + "]";
	}
    
}
