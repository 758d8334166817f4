/*
 * Sets up the travel approval function. The constructor hands this object over as an app plugin
 * and creates three message plugins for apply, approval and modify messages, all on the same
 * function id. onLoad, after the parent's load, adds a relation plugin under key "1" and a
 * fill-title text creator. In chat, the send plugin opens the fill screen. The nested configs give
 * each message kind its body type, and the apply config also gives the server paths for detail,
 * delete, approve and update.
 */
package com.garbenor.waiqing.ui.approval.travel;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.XMessage;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.CommonDakaRelationFunctionPlugin;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.daka.DakaTableColorInfo;
import com.garbenor.waiqing.utils.WUtils;

public class TravelFunctionConfiguration extends ApprovalFunctionConfiguration 
	implements AddChatSendPlugin{

	public TravelFunctionConfiguration(String funId, Class<?> detailCls) {
		super(funId, detailCls);
		// This object is the one that implements AddChatSendPlugin, so onCreateChatSendPlugin
		// below belongs to what is handed over here.
		manageAppPlugin(this);
		// All three configs get the same funId, so their messages refer to this function.
		new MessagePlugin(new TravelApplyMessagePluginConfig(funId));
		new MessagePlugin(new TravelApprovalMessagePluginConfig(funId));
		new MessagePlugin(new TravelModifyMessagePluginConfig(funId));
	}
    
    @Override
	protected void onLoad() {
		// The parent's load runs first, so the extra plugin and the text creator are added on top
		// of the base setup.
		super.onLoad();
		manageFunIdPlugin("1", new CommonDakaRelationFunctionPlugin(getFunId(), 2, 
				"travel","travel_typename",new DakaTableColorInfo(R.color.daka_askleave, 0xffe4f5fd)));
		// The fill title is the attendance_fill_title string, formatted with this function's name
		// as looked up from its id.
		setFillTextCreator(new StringIdAddTextCreator(R.string.attendance_fill_title)
			.setFormatFunName(getFunId()));
	}

	@Override
	protected FilterItem createSearchFilterItem(BaseActivity activity) {
		// Calls the parent's static helper with this configuration, so travel uses the shared
		// approval search filter built for its own function.
		return ApprovalFunctionConfiguration.createSearchFilterItem(this, activity);
	}

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		// Each call returns a new plugin with sort key 60.
		return new TravelSendPlugin().setSortKey(60);
	}

	private static class TravelApplyMessagePluginConfig extends ApplyMessagePluginConfig{
		
		public TravelApplyMessagePluginConfig(String funId) {
			super(22, funId);
		}
		
		@Override
		public XHttpRunner getDetailRunner() {
			return TravelDetailActivity.createGetDetailRunner();
		}

		@Override
		public String getBodyType() {
			return "travellink";
		}

		@Override
		public String getSimpleContentSuffix(XMessage message) {
			// Only calls the parent, so the suffix text is the same as for any apply message.
			return super.getSimpleContentSuffix(message);
		}
		
		@Override
		public String getDetailCode() {
			// The detail, delete, approve and update paths all live under "/travel/", and each
			// getter gives its path as a fixed string.
			return "/travel/detail";
		}
		
		@Override
		public String getDeleteCode() {
			return "/travel/del";
		}
		
		@Override
		public String getApprovalCode() {
			return "/travel/approve";
		}
		
		@Override
		public String getModifyCode() {
			return "/travel/update";
		}
	}
	
	private static class TravelApprovalMessagePluginConfig extends ApprovalMessagePluginConfig{
		
		public TravelApprovalMessagePluginConfig(String funId) {
			super(23, funId);
		}
		
		@Override
		public String getBodyType() {
			return "travelapprovelink";
		}
		
	}
	
	private static class TravelModifyMessagePluginConfig extends ModifyMessagePluginConfig{
		
		public TravelModifyMessagePluginConfig(String funId) {
			super(29, funId);
		}
		
		@Override
		public String getSuffixName() {
			// The suffix is the message_apply string, filled with the function name looked up by
			// mFunId.
			return WUtils.getString(R.string.message_apply, FunUtils.getFunName(mFunId, null));
		}
		
		@Override
		public String getBodyType() {
			return "travelmodifylink";
		}
	}
}
