package com.garbenor.waiqing.activity.main;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.OnItemClickPlugin;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.im.ui.activity.WQSingleChatActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

/**
 * The feedback row of the Me tab: it opens the chat with "support", whose messages go to
 * /QuestionFeedback/Sendmsg.
 */
public class FeedBackActivityPlugin implements OnItemClickPlugin{
	
	public FeedBackActivityPlugin(SetBaseAdapter<InfoItemAdapter.InfoItem> adapter){
		adapter.addItem(InfoItemAdapter.InfoItem.build(R.string.suggestion_feedback).nameIcon(R.drawable.mine2_icon_feedback));
	}

	@Override
	public boolean onItemClicked(AdapterView<?> parent, Object item, View view) {
		if(item instanceof InfoItemAdapter.InfoItem 
				&& ((InfoItemAdapter.InfoItem)item).equalTextId(R.string.suggestion_feedback)){
			SystemUtils.launchIDAndNameActivity((Activity)view.getContext(), WQSingleChatActivity.class, 
					"support", WUtils.getString(R.string.suggestion_feedback));
			return true;
		}
		return false;
	}
}
