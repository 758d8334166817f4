/*
 * Holds one remark on a client: who wrote it, the avatar, when it was written and the text. The
 * display string for the time is formatted once, in each constructor.
 */
package com.garbenor.waiqing.ui.clientmanage;

import com.garbenor.core.IDObject;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.waiqing.utils.DateFormatUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ClientManageRemark extends IDObject {

	private static final long serialVersionUID = 1L;
	
	public String name;
	public String uid;
	public String avatar;
	public long time;
	public String remark;
	
	private String mDetailTimeShow;
	
	public ClientManageRemark(JSONObject jsonObj) throws JSONException{
		// getString throws when the JSON has no "id", so such entries fail before any other field
		// is parsed.
		super(jsonObj.getString("id"));
		JsonParseUtils.parse(jsonObj, this);
		// The formatted time is fixed at construction, so changing time later does not update
		// getDetailTimeShow.
		mDetailTimeShow = DateFormatUtils.formatBarsYMdHm(time);
	}
	
	public ClientManageRemark(String id,long time){
		super(id);
		this.time = time;
		mDetailTimeShow = DateFormatUtils.formatBarsYMdHm(this.time);
	}
	
	public String getDetailTimeShow(){
		return mDetailTimeShow;
	}
}
