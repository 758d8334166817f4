/*
 * Configures a work-report function and the screens, notices and messages tied to it. The
 * constructor sets draft support, the version-2 find screen, custom fields, the detail pager
 * activity, the unread-notice text, and a shared system recent chat with its own avatar. It then
 * sets the template id derived from the function id. The setters setNotifyMessageInfo and
 * setNoticeKey are chained on afterwards to hook in IM notifications and unread-notice handlers.
 * The nested notify config moves messages from admin or unnamed senders into the system chat,
 * which onLaunchRecentChat opens in WorkReportChatActivity.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.Creator;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.recentchat.RecentChat;
import com.garbenor.im.recentchat.RecentChatLaunchPlugin;
import com.garbenor.im.recentchat.RecentChatManager;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.LocalAvatar;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.waiqing.NewNoticeNotificationManager;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.Find2Activity;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.ActivityLaunchProvider;
import com.garbenor.waiqing.function.AddFunctionUnreadIMNoticeProvider;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.template.TemplateSelectLaunchIntercepter;
import com.garbenor.waiqing.function.template.TempletListActivity2;
import com.garbenor.waiqing.im.PropertysMessageTypeProcessor;
import com.garbenor.waiqing.im.ui.NotifyMessagePluginConfig;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.filteritem.CustomFieldsFilterItemDataLoader;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.filteritem.MultiItemFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem2;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.managereport.ManageReportSetActivity;
import com.garbenor.waiqing.ui.managereport.ManageReportSetPlugin;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.Message;

public class WorkReportFunctionConfiguration extends FunctionConfiguration
	implements ManageReportSetPlugin,RecentChatLaunchPlugin{
	
	/**
	 * Intent extra read by the template-selection checker: a false boolean under this key skips
	 * template selection, and a missing key means selection is needed.
	 */
	public final static String Need_Select_Template = "nee_select_template";
    /**
     * Intent extra whose mere presence, whatever its value, makes the checker skip template
     * selection; onOpenMessage sets it when opening the fill screen from a message.
     */
    public final static String Extra_Template_Check = "extra_template_check";
    
    public final static String PushKey_WorkReportAdd = "push_work_report";
    
    /**
     * Fixed user id of the system-reminder conversation; incoming admin or unnamed messages are
     * rewritten to it, and onLaunchRecentChat matches it.
     */
    public final static String RecentChatId = "work_report_system";

    public WorkReportFunctionConfiguration(String funid, Class<?> launchClass) {
        super(funid, launchClass);
        setHasDraft(true);
        XApplication.addManager(this);
        setFindActivityClass(Find2Activity.class);
        setFindStyleCreator(new Creator<FindStyle, Void>() {
			
			@Override
			public FindStyle createObject(Void Void) {
				return new FindStyleVersion2();
			}
		});
        setUseCustomFields(true);
        setDetailActivityLaunchProvider(new ActivityLaunchProvider() {
			
			@Override
			public Class<?> getLaunchActivity(Activity activity, Bundle b) {
				return WorkReportDetailViewPagerActivity.class;
			}
		});
        NewNoticeNotificationManager.getInstance().registerSubUnreadChangeHandler(
	    		funid, new NewNoticeNotificationManager.FunNameNotifyTextProvider(funid));
        // This runs the overridden setTemplateId, so the template-selection checker for the fill
        // activity class is registered during construction.
        setTemplateId(WorkReportUtils.getTempletId(funid));
        // Registers the system chat id and its drawable so the system-reminder conversation gets a
        // fixed local avatar.
        RecentChatManager.getInstance().registerConstantId(RecentChatId);
        LocalAvatar.registerAvatarResId(RecentChatId,R.drawable.workreport_system_msg);
    }
    
    @Override
    public FunctionConfiguration setTemplateId(String templateId){
    	super.setTemplateId(templateId);
    	FunctionManager.getInstance().getTemplateSelectLaunchIntercepter().registerLaunchSelectTemplateActivity(
        		getFillActivityClass(), new TemplateSelectLaunchIntercepter.LaunchSelectTemplateChecker() {
        			
					@Override
					public boolean onCheckLaunchSelectTemplate(Intent it,Activity act) {
						// Intents that already name a record, carry data, carry the template-check
						// extra or resume a draft never go through selection.
						if (it.hasExtra("id")
		                        || it.hasExtra("data")
		                        || it.hasExtra(Extra_Template_Check)
		                        || it.hasExtra("draft")) {
		                    return false;
		                }
						// With extras present, the flag defaults to true; for example, extras
						// holding only Need_Select_Template=false return false. An intent with no
						// extras at all always needs selection.
						if(it.getExtras() != null){
		                    return it.getExtras().getBoolean(Need_Select_Template, true);
		                }
						return true;
					}
				});
    	return this;
    }
    
    public WorkReportFunctionConfiguration setNotifyMessageInfo(String bodyType,int notifyType){
    	// Wraps this function's notify config with the given body type and notify type in a
    	// MessagePlugin; the plugin is not stored, and this is returned for chaining.
    	new MessagePlugin(new WorkReportNotifyMessagePluginConfig(notifyType, getFunId()).setBodyType(bodyType));
    	return this;
    }
    
    /**
     * Comment notices use the generic unread provider. Add notices use the work report provider with
     * "1".
     */
    public WorkReportFunctionConfiguration setNoticeKey(String commentKey,String addKey){
    	FunctionManager.getInstance().registerFunIMNoticeHandler(commentKey, new AddFunctionUnreadIMNoticeProvider(getFunId()));
    	FunctionManager.getInstance().registerFunIMNoticeHandler(addKey, 
    			new WorkReportAddFunctionUnreadIMNoticeProvider(getFunId(),"1"));
    	return this;
    }

    @Override
    public Class<?> getDetailTabActivityClass() {
        return WorkReportViewPagerActivityGroup.class;
    }

    @Override
    public Class<?> getTemplateListActivityClass() {
        return TempletListActivity2.class;
    }

	@Override
	public void onAddSetItem(ManageReportSetActivity activity) {
		if(WQApplication.filterFunction(getFunId())){
			return;
		}
		activity.registerSetItem("work_report"+WorkReportUtils.funIdToHttpType(getFunId()), 
				FunUtils.getIcon(getFunId()), 
				activity.getString(R.string.manage_report_form,FunUtils.getFunName(getFunId())), true);
				
	}

	@Override
	public void onCreateFilterItems(BaseActivity activity,List<FilterItem> list) {
		super.onCreateFilterItems(activity, list);
		list.add(new SearchFilterItem2("summary",R.string.workreport_search)
			.setType(1));
		if(WorkReportUtils.isNewAdd(activity)){
			list.add(new StaffFilterItem().setUseDefaultValueByLookType()
					.setUserHttpKey("uid").setLaunchClass(OrgActivity.class).setName(R.string.reporter));
		}
		String funId = getFunId();
		// Function 35 filters the today_date key with quick options from today through the current
		// quarter. Function 36 uses week with last week through quarter. Any other id uses month
		// with current month, last month and quarter.
		if("35".equals(funId)){
			list.add(new TimeFilterItem("today_date",activity.getString(R.string.date))
					.setShowAll(false).setOneYear(true)
					.setTimeQuickOptionDataContextCreator()
					.addQuickOptionToday()
					.addQuickOptionYesterday()
					.addQuickOptionCurWeek()
					.addQuickOptionCurMonth()
					.addQuickOptionCurQuarter()
					.setDefaultOtherIndex(3)
					.setSelectItemName(WUtils.getString(R.string.custom))
					.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)
							.setFieldsId("today_data")));
		}else if("36".equals(funId)){
			list.add(new TimeFilterItem("week",activity.getString(R.string.date))
					.setShowAll(false).setOneYear(true)
					.setTimeQuickOptionDataContextCreator()
					.addQuickOptionLastWeek()
					.addQuickOptionCurWeek()
					.addQuickOptionCurMonth()
					.addQuickOptionCurQuarter()
					.setDefaultOtherIndex(2)
					.setSelectItemName(WUtils.getString(R.string.custom))
					.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)
							.setFieldsId("week")));
		}else{
			list.add(new TimeFilterItem("month",activity.getString(R.string.date))
					.setShowAll(false).setOneYear(true)
					.setTimeQuickOptionDataContextCreator()
					.addQuickOptionCurMonth()
					.addQuickOptionLastMonth()
					.addQuickOptionCurQuarter()
					.setDefaultOtherIndex(0)
					.setSelectItemName(WUtils.getString(R.string.custom))
					.setFilterItemDataLoader(new CustomFieldsFilterItemDataLoader(activity)
							.setFieldsId("month")));
		}
		
		// Upload-time ranges go out as separate start and end keys, and unlike the period filter
		// they offer an "all" choice.
		list.add(new TimeFilterItem(activity.getString(R.string.work_report_time))
				.setTimeHttpKey("firstuptime_start","firstuptime_end")
				.setShowAll(true).setOneYear(true)
				.setTimeQuickOptionDataContextCreator()
				.addQuickOptionToday()
				.addQuickOptionYesterday()
				.addQuickOptionCurWeek()
				.setSelectItemName(WUtils.getString(R.string.custom)));
		
		list.add(new TimeFilterItem(activity.getString(R.string.work_report_last_time))
				.setTimeHttpKey("lastuptime_start","lastuptime_end")
				.setShowAll(true).setOneYear(true)
				.setTimeQuickOptionDataContextCreator()
				.addQuickOptionToday()
				.addQuickOptionYesterday()
				.addQuickOptionCurWeek()
				.setSelectItemName(WUtils.getString(R.string.custom)));
		// "Not submitted" (3) is offered only when WorkReportUtils.isNewAdd is false. "All" is an
		// explicit item with value 0 because setAddAll is false.
		if(WorkReportUtils.isNewAdd(activity)){
			list.add(new MultiItemFilterItem("is_make_up",R.string.status)
					.setAddAll(false).addInfoItem("0",R.string.all)
					.addInfoItem("2",R.string.normal)
					.addInfoItem("1",R.string.is_make_up));
		}else{
			list.add(new MultiItemFilterItem("is_make_up",R.string.status)
					.setAddAll(false).addInfoItem("0",R.string.all)
					.addInfoItem("2",R.string.normal)
					.addInfoItem("1",R.string.is_make_up)
					.addInfoItem("3",R.string.no_submit));
		}
	}
	
	@Override
	public CharSequence getFillText(boolean isAdd) {
		return super.getFillText(isAdd);
	}
	
	@Override
	public void onInitLaunchTempletActivityIntent(Bundle b) {
		super.onInitLaunchTempletActivityIntent(b);
		if(b != null){
			b.putBoolean("default_0", true);
			b.putBoolean("check_use", true);
		}
	}
	
	@Override
	public void onInitLaunchFillActivityIntent(Bundle b) {
		super.onInitLaunchFillActivityIntent(b);
		if(b != null){
			b.putBoolean("default_0", true);
			b.putBoolean("check_use", true);
		}
	}
	
	private static class WorkReportNotifyMessagePluginConfig extends NotifyMessagePluginConfig{

		public WorkReportNotifyMessagePluginConfig(int notifyType,
				String funId) {
			super(notifyType, funId);
		}

		@Override
		public MessageTypeProcessor createMessageTypeProcessor() {
			return new PropertysMessageTypeProcessor(){
				@Override
				public void onParseReceiveAttribute(XMessage xm, Message m, Message.Body b) {
					super.onParseReceiveAttribute(xm, m, b);
					String id = xm.getUserId();
					String name = xm.getUserName();
					// messages from the admin or without a sender name are shown as system reminders
					if(isAdmin(id) || TextUtils.isEmpty(name)){
						xm.setUserId(RecentChatId);
						xm.setUserName(WUtils.getString(R.string.workreport_system_remind));
					}
				}
			};
		}
		
		/**
		 * Matches exactly "0" or "admin"; null gives false.
		 */
		public static boolean isAdmin(String userId){
	    	return "0".equals(userId) || "admin".equals(userId);
	    }

		@Override
		public int getNotifyStringId() {
			return R.string.new_message_workreport_notify;
		}

		@Override
		public String getContentSuffix(XMessage xm) {
			// Assumes the message's ext object is a Propertys and fills the notify string with its
			// templet_name and date_text values.
			Propertys propertys = (Propertys) xm.getExtObj();
        	String name = propertys.getStringValue("templet_name");
        	String date = propertys.getStringValue("date_text");
        	return WUtils.getString(getNotifyStringId(),
                    name,
                    date);
		}

		@Override
		public String getBodyType() {
			// Returns null whatever body type was passed to setNotifyMessageInfo.
			return null;
		}
		
		@Override
		public String getContent(Context context, XMessage xm) {
			if(isAdmin(xm.getUserId())){
				return getContentSuffix(xm);
			}else{
				if(RecentChatId.equals(xm.getUserId())){
					return getContentSuffix(xm);
				}
			}
			return super.getContent(context, xm);
		}

		@Override
	    public void onOpenMessage(XMessage msg,ChatActivity activity) {
			// A message from self opens the detail tabs filtered to one user, named from the
			// message or, when that is empty, from the vCard cache.
			if(msg.isFromSelf()){
				ArrayList<BaseUser> selectUserList = new ArrayList<BaseUser>();
				BaseUser u = new BaseUser(msg.getUserId());
				String name = msg.getUserName();
				u.setName(TextUtils.isEmpty(name)?
						VCardProvider.getInstance().getCacheName(msg.getUserId())
						:name);
				selectUserList.add(u);
		        Bundle b = new Bundle();
		        b.putSerializable("users", selectUserList);
				FunctionManager.getFunctionConfiguration(mFunId).launchDetailTabActivity(activity, b);
			}else{
				// Opening a fill screen from someone else's message requires all three report
				// functions (35, 36, 37) to be bought; otherwise a no-permission toast is shown.
				if(FunctionManager.getInstance().isBuy("35")
						&& FunctionManager.getInstance().isBuy("36")
						&& FunctionManager.getInstance().isBuy("37")){
					Propertys propertys = (Propertys) msg.getExtObj();
			    	if(propertys != null){
			        	Bundle b = new Bundle();
			        	// Setting this extra, even to false, makes the checker skip template
			        	// selection, because the template id is passed directly.
			        	b.putBoolean(Extra_Template_Check, false);
			            b.putString("templateId", propertys.getStringValue("templet_id"));
			            b.putString("template_name",propertys.getStringValue("templet_name"));
			            String dateText = propertys.getStringValue("value");
			            long time = 0;
			        	// Function 35 parses value as a number with Long.valueOf, which throws on
			        	// non-numeric text. Functions 36 and 37 convert the millisecond result to
			        	// seconds, for example 86400000 gives 86400. Any other id leaves time at
			        	// 0.
			        	if("35".equals(mFunId)){
			        		time = Long.valueOf(dateText);
			        	}else if("36".equals(mFunId)){
			        		time = WorkReportUtils.getWeekTimeMillis(dateText) / 1000;
			        	}else if("37".equals(mFunId)){
			        		time = WorkReportUtils.getMonthTimeMillis(dateText) / 1000;
			        	}
			        	b.putLong("time", time);
			        	FunUtils.launchFillActivity(activity, mFunId, b);
			    	}
				}else{
					ToastManager.getInstance().show(R.string.work_report_no_quanxian_tips);
				}
			}
	    }
	}

	@Override
	public boolean onLaunchRecentChat(BaseActivity activity, RecentChat rc) {
		if(RecentChatId.equals(rc.getId())){
			WorkReportChatActivity.launch(activity, rc.getId(),rc.getName());
			return true;
		}
		return false;
	}
}
