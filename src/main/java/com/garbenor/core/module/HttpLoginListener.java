package com.garbenor.core.module;

import com.garbenor.core.Event;

import org.json.JSONObject;

/**
 * Told through XApplication.notifyHttpLogin after a successful login.
 */
public interface HttpLoginListener extends AppBaseListener {
	public void onHttpLogined(Event event, JSONObject jsonObject);
}
