package com.garbenor.waiqing.ui.daka;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Sets and cancels up and down clock-in reminders. The single, All and Second cancels are separate
 * calls.
 */
public interface ISetDakaRemind {

	public void setDakaRemind(JSONObject e_obj,boolean notiUp,boolean notiDown);

	public void setDakaRemindUp(JSONArray her_on);

	public void setDakaRemindDown(JSONArray her_on);

	public void cancelDownDakaRemind();

	public void cancelAllDownDakaRemind();

	public void cancelUpDakaRemindSecond();

	public void cancelUpDakaRemind();

	public void cancelAllUpDakaRemind();

	public void cancelDownDakaRemindSecond();

}
