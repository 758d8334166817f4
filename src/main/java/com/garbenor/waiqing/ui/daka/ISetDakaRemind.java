/*
 * Contract of the backend DakaUtils holds in mRemind: setting reminders from a JSON object or from
 * per-direction arrays, and cancelling up and down reminders at several scopes.
 */
package com.garbenor.waiqing.ui.daka;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ISetDakaRemind {

	public void setDakaRemind(JSONObject e_obj,boolean fromLogin,boolean checkStrongMessage);

	public void setDakaRemindUp(JSONArray ja);

	public void setDakaRemindDown(JSONArray ja);

	public void cancelDownDakaRemind();

	public void cancelAllDownDakaRemind();

	public void cancelUpDakaRemindSecond();

	public void cancelUpDakaRemind();

	public void cancelAllUpDakaRemind();

	public void cancelDownDakaRemindSecond();

}
