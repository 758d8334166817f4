/*
 * Registers the rest-approval function with the application and wires up what it needs. A static
 * initializer builds a configuration for function "107". Its constructor derives the message type
 * ids, installs message plugins for apply and approval messages, and attaches a relation plugin to
 * function "1". The instance then supplies the fill-screen title, the list filters and the search
 * entry. RestMessageProcessor parses incoming JSON into an apply item, which the apply plugin
 * later reads back for the message preview.
 */
package com.garbenor.waiqing.ui.approval.rest;

import com.garbenor.core.BaseActivity;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.im.IMNotice;
import com.garbenor.im.IMNoticePlugin;
import com.garbenor.im.MessagePlugin;
import com.garbenor.im.MessageTypeProcessor;
import com.garbenor.im.XMessage;
import com.garbenor.im.extention.push.IMNoticePushPlugin;
import com.garbenor.im.ui.AddChatSendPlugin;
import com.garbenor.im.ui.ChatActivity;
import com.garbenor.im.ui.SendPlugin;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.addressbooks.OrgActivity;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.function.StringIdAddTextCreator;
import com.garbenor.waiqing.im.MessageApplyItem;
import com.garbenor.waiqing.im.MessageTypeJsonProcessor;
import com.garbenor.waiqing.im.WQMessageUtils;
import com.garbenor.waiqing.im.ui.ModifyMessagePluginConfig;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.SearchFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.StaffFilterItem;
import com.garbenor.waiqing.ui.a.filteritem.TimeFilterItem;
import com.garbenor.waiqing.ui.approval.ApplyMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalFunctionConfiguration;
import com.garbenor.waiqing.ui.approval.ApprovalMessagePluginConfig;
import com.garbenor.waiqing.ui.approval.ApprovalSearchActivity;
import com.garbenor.waiqing.ui.approval.ApprovalStatusFilterItem;
import com.garbenor.waiqing.ui.approval.CommonDakaRelationFunctionPlugin;
import com.garbenor.waiqing.ui.approval.ViewRangLookFilterItem;
import com.garbenor.waiqing.ui.attendance.R;
import com.garbenor.waiqing.ui.daka.DakaTableColorInfo;
import com.garbenor.waiqing.utils.WUtils;

import java.util.List;

import org.jivesoftware.smack.packet.Message;
import org.json.JSONObject;

public class RestFunctionConfiguration extends ApprovalFunctionConfiguration implements AddChatSendPlugin, IMNoticePlugin, IMNoticePushPlugin {

    /**
     * Static and shared by the whole class: every constructor call overwrites them from its own
     * function id, so they hold the values of the most recently built instance.
     */
    public static int TYPE_Rest;
    public static int TYPE_RestApprove;
    public static int TYPE_RestModify;

    static {
        // Runs once, when the class loads. It passes the function's name string, two icons and a
        // configuration bound to RestActivity, whose reflect prefix is the Rest class name and
        // whose simple remote UI uses the attendance-rest title.
        WQApplication.registerFunctionInfo(R.string.fun_rest, R.drawable.main2_icon_107, R.drawable.main_floder_5,
                new RestFunctionConfiguration("107",RestActivity.class).setReflectPrefix(Rest.class.getName())
                        .setUseSimpleRemoteUI(true, R.string.attendance_rest));
    }

    public RestFunctionConfiguration(String funId, Class<?> cls) {
        super(funId,cls);
        manageAppPlugin(this);

        // Message types are offsets from a base derived from the function id. With a base of 500,
        // apply messages get 501 and approval messages get 502, so the two never share an id.
        int funBase = WQMessageUtils.getFunMessageTypeBase(funId);
        TYPE_Rest = funBase + 1;
        TYPE_RestApprove = TYPE_Rest + 1;

        // One plugin per message type: apply messages use RestMessagePlugin and approval results
        // use RestApprovalMessagePluginConfig, both tied to this function id.
        new MessagePlugin(new RestMessagePlugin(TYPE_Rest,funId));
        new MessagePlugin(new RestApprovalMessagePluginConfig(TYPE_RestApprove,funId));
        // Links this function to the function with id "1" through a shared relation plugin. It is
        // given this function's id, the "ot_leave" data key, the "otleave_typename" name field and
        // a DakaTableColorInfo colour pair.
        FunctionManager.registerFunIdPlugin("1", new CommonDakaRelationFunctionPlugin(getFunId(),10,
                "ot_leave","otleave_typename",new DakaTableColorInfo(R.color.daka_askleave,0xffe4f5fd)));
    }

    @Override
    protected void onLoad() {
        super.onLoad();
        // The fill screen title is a string resource formatted with the function name for this
        // function id.
        setFillTextCreator(new StringIdAddTextCreator(R.string.overtimement_fill_title)
        	.setFormatFunName(getFunId()));
    }

    @Override
    public void onCreateFilterItems(BaseActivity activity, List<FilterItem> items) {
        // Filters appear in the order added: search, view range, approval status, the three time
        // ranges, then the applicant and approver pickers.
        items.add(createSearchFilterItem(activity));
        items.add(new ViewRangLookFilterItem().setLookRangeHttpKey("view_range"));
        items.add(new ApprovalStatusFilterItem());
        // Each time filter offers quick ranges for today, yesterday, this week and this month, and
        // sends its range as a start/end pair of HTTP keys. The submit-time and approval-time
        // filters start labelled "this month"; the rest-time filter below starts labelled
        // "custom".
        items.add(new TimeFilterItem("time", WUtils.getString(R.string.abnormal_approval_apply_time))
        .setTimeQuickOptionDataContextCreator()
        .addQuickOptionToday()
        .addQuickOptionYesterday()
        .addQuickOptionCurWeek()
        .addQuickOptionCurMonth()
        .setTimeHttpKey("submit_time_start", "submit_time_end")
        .setSelectItemName(WUtils.getString(R.string.this_month)));
        items.add(new TimeFilterItem("approve_time", WUtils.getString(R.string.approval_apply_pass_time))
                .setTimeQuickOptionDataContextCreator()
                .addQuickOptionToday()
                .addQuickOptionYesterday()
                .addQuickOptionCurWeek()
                .addQuickOptionCurMonth()
                .setTimeHttpKey("approval_time_start", "approval_time_end")
                .setSelectItemName(WUtils.getString(R.string.this_month)));
        items.add(new TimeFilterItem("ot_time", WUtils.getString(R.string.attendance_rest_filter_time))
        .setTimeQuickOptionDataContextCreator()
        .addQuickOptionToday()
        .addQuickOptionYesterday()
        .addQuickOptionCurWeek()
        .addQuickOptionCurMonth()
        .setTimeHttpKey("ot_time_start", "ot_time_end")
        .setSelectItemName(WUtils.getString(R.string.custom)));
        items.add(new StaffFilterItem("submit_id")
                .setUserHttpKey("submit_id")
                .setName(R.string.approval_apply_person));
        // The approver filter opens OrgActivity to pick the user and sends the choice as
        // "approval_id".
        items.add(new StaffFilterItem("approval_id")
                .setUserHttpKey("approval_id").setLaunchClass(OrgActivity.class)
                .setName(R.string.approval_approver
                ));
    }

	@Override
	protected FilterItem createSearchFilterItem(BaseActivity activity) {
		return new SearchFilterItem(activity.getString(R.string.approval_search), ApprovalSearchActivity.class)
		.setType(1);
	}
    
    @Override
    public void onHandleIMNotice(IMNotice notice) {
    	// Plain notices go through the same handler as pushed notices, so both paths share one
    	// implementation.
    	onHandlePushIMNotice(notice);
    }

    /**
     * Describes apply messages for this function: the body type that identifies them, and the
     * server codes returned for approval, deletion and detail loading.
     */
    private static class RestMessagePlugin extends ApplyMessagePluginConfig{

        public RestMessagePlugin(int typeId, String funId) {
            super(typeId, funId);
        }

        @Override
        public String getBodyType() {
            return "presence_leave_vecation_link";
        }

        @Override
        public String getApprovalCode() {
            return "/approve/otleave/approve";
        }

        @Override
        public String getModifyCode() {
            return null;
        }

        @Override
        public String getDeleteCode() {
            return "/approve/otleave/list";
        }

        @Override
        public String getDetailCode() {
            return "/approve/otleave/edit";
        }

        @Override
        public MessageTypeProcessor createMessageTypeProcessor() {
            return new RestMessageProcessor();
        }

        @Override
        public XHttpRunner getDetailRunner() {
            return RestDetailActivity.createGetDetailRunner();
        }

        @Override
        public String getSimpleContentSuffix(XMessage message) {
            // Reads back the apply item that RestMessageProcessor stored on the message. A message
            // without one yields an empty suffix rather than null.
            MessageApplyItem applyItem = WQMessageUtils.getMessageApplyItem(message);
            if(applyItem != null){
                return applyItem.mApplyInfo;
            }
            return "";
        }
    }

    static class RestMessageProcessor extends MessageTypeJsonProcessor {

        @Override
        public void onHandleJson(JSONObject jsonObject, XMessage msg, Message packet) {
            // Builds the apply item from the JSON fields id, status, applyinfo, typename and
            // explain, passing an empty string as the third argument.
            MessageApplyItem applyItem = new MessageApplyItem(WUtils.safeGetString(jsonObject, "id"),
                    WUtils.safeGetString(jsonObject, "status"),
                    "",
                    WUtils.safeGetString(jsonObject, "applyinfo"),
                    WUtils.safeGetString(jsonObject, "typename"),
                    WUtils.safeGetString(jsonObject, "explain"));
            WQMessageUtils.setMessageApplyItem(msg, applyItem);
        }
    }

    /**
     * Approval-result messages differ from apply messages only in their body type; everything else
     * comes from ApprovalMessagePluginConfig.
     */
    private static class RestApprovalMessagePluginConfig extends ApprovalMessagePluginConfig {

        public RestApprovalMessagePluginConfig(int typeId, String funId) {
            super(typeId, funId);
        }

        @Override
        public String getBodyType() {
            return "leave_vecation_approve_link";
        }
    }

    private static class RestModifyMessagePluginConfig extends ModifyMessagePluginConfig{

        public RestModifyMessagePluginConfig(int typeId, String funId) {
            super(typeId, funId);
        }

        @Override
        public String getBodyType() {
            return "presence_leave_vecation_link";
        }
    }

	@Override
	public SendPlugin onCreateChatSendPlugin(ChatActivity activity) {
		return null;
	}

	@Override
	public void onHandlePushIMNotice(IMNotice notice) {
		
	}
}
