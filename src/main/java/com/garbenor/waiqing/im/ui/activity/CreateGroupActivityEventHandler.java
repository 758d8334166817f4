package com.garbenor.waiqing.im.ui.activity;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.extention.roster.RosterServicePlugin;
import com.garbenor.im.ui.ActivityType;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A made group ({id, name, members}) is kept, its members are invited and its chat opens.
 */
public class CreateGroupActivityEventHandler implements BaseActivity.ActivityEventHandler{

	@Override
	public void onHandleEventEnd(Event event, BaseActivity activity) {
		if(!event.isSuccess()){
			return;
		}
		JSONObject json = event.findReturnParam(JSONObject.class);
		if(json == null){
			return;
		}
		String id = json.optString("id");
		String name = json.optString("name");
		List<String> members = new ArrayList<String>();
		JSONArray array = json.optJSONArray("members");
		if(array != null){
			for(int i = 0; i < array.length(); i++){
				members.add(array.optString(i));
			}
		}
		RosterServicePlugin.getInterface().createGroup(id, name, members);
		ActivityType.launchChatActivity(activity, ActivityType.GroupChat, id, name);
	}
}
