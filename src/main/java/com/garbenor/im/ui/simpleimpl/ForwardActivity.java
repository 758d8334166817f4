package com.garbenor.im.ui.simpleimpl;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

import com.garbenor.common.pulltorefresh.PullToRefreshActivity;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.EventCode;
import com.garbenor.core.XApplication;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMSystem;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatAdapter;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.ui.IMGlobalSetting;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Forwards the message of the extra "message" to a recent chat the user taps (of a user or a
 * group), then closes with RESULT_OK.
 */
public class ForwardActivity extends PullToRefreshActivity implements AdapterView.OnItemClickListener{
	
	protected RecentChatAdapter mAdapter;
	
	@Override
	protected void onInitAttribute(BaseAttribute ba) {
		super.onInitAttribute(ba);
		ba.mTitleTextStringId = R.string.forwardmessage;
		ba.mAddBackButton = true;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setIsCreateRefresh(false);
		super.onCreate(savedInstanceState);
		getListView().setOnItemClickListener(this);
	}
	
	@Override
	public ListAdapter onCreateAdapter() {
		mAdapter = new RecentChatAdapter(this);
		List<RecentChat> chats = new ArrayList<RecentChat>();
		for(RecentChat rc : RecentChatManager.getInstance().getAllRecentChat()){
			if(rc.getActivityType() >= ActivityType.SingleChat && rc.getActivityType() <= ActivityType.Discussion){
				chats.add(rc);
			}
		}
		mAdapter.replaceAll(chats);
		return mAdapter;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Object obj = parent.getItemAtPosition(position);
		if(obj instanceof RecentChat){
			forward((RecentChat) obj);
			setResult(RESULT_OK);
			finish();
		}
	}
	
	protected void forward(RecentChat to){
		forward((XMessage) getIntent().getSerializableExtra("message"), to.getActivityType(), to.getId(), to.getName());
	}
	
	/**
	 * Sends a copy of the message from this user to the chat (type 1 a user, 2/3 a group).
	 */
	public static void forward(XMessage src,int type,String id,String name){
		if(src == null){
			return;
		}
		XMessage m = IMGlobalSetting.msgFactory.createXMessage(XMessage.buildMessageId(), src.getType());
		m.setContent(src.getContent());
		m.setUrl(src.getUrl());
		m.setThumbUrl(src.getThumbUrl());
		m.setVoiceSeconds(src.getVoiceSeconds());
		m.setLocation(src.getLatitude(), src.getLongitude());
		m.setExtString(src.getExtString());
		m.setFromType(type);
		m.setFromSelf(true);
		m.setReaded(true);
		m.setSendTime(XApplication.getFixSystemTime());
		m.setSendState(XMessage.SendState_Sending);
		if(type == ActivityType.SingleChat){
			m.setUserId(id);
			m.setUserName(name);
		}else{
			m.setUserId(IMKernel.getLocalUser());
			m.setGroupId(id);
			m.setGroupName(name);
		}
		AndroidEventManager em = AndroidEventManager.getInstance();
		em.runEvent(EventCode.DB_SaveMessage, m);
		em.runEvent(EventCode.HandleRecentChat, m);
		em.pushEvent(IMSystem.IM_SendMessage, m);
	}
}
