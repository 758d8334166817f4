/*
 * Shows one work-report function's team view: a pull-to-refresh list of departments and members, a
 * summary header, and a full-screen setup tip when no members are set. onCreate registers
 * GetRunner for the group-user URL. GetRunner turns each response into a WorkReport return param,
 * and onEventRunEnd stores it and passes its members to handleDeptChilds for the level being
 * loaded. onHandleSetUpInfo casts the setup info it gets to WorkReport, then shows the tip and
 * fills CountAdapter from its summary. A successful detail event reloads the list and reopens the
 * department last tapped, which is tracked in currentClickDeptId.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.HttpPageParam;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity.SetupInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.utils.WUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GroupViewActivity extends BaseUserLookActivity{

    /**
     * Kept so the remind handler in onClick can reach the same instance that onCreate registers as
     * a plugin; onClick does nothing while it is null.
     */
    private WorkReportNotifyPlugin mNotifyPlugin;

    private FunctionConfiguration mFunctionConfiguration;
    private String mTemplateName;
    private String mTempletId;
    private WorkReport workReport;
    /**
     * Id of the department row last tapped, reopened after each successful detail event; only
     * department taps overwrite it, so it stays set after a member row is tapped.
     */
    private String currentClickDeptId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Either extra may be missing and stay null; the id goes into every list request and the
        // setup bundle, the name into the setup tip and reminders.
        mTempletId = getIntent().getStringExtra("templateId");
        mTemplateName = getIntent().getStringExtra("template_name");
        mFunctionConfiguration = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
        addAndManageEventListener(WorkReportUtils.getGroupUserUrl(WUtils.getFunId(this)));
        // Each list request from here on carries the template id under the key templet_id.
        registerPlugin(new SimpleHttpParamActivityPlugin("templet_id",mTempletId));
        registerPlugin(new TabBtnPlugin<>());
        registerPlugin(mNotifyPlugin = new WorkReportNotifyPlugin());
        
        String text = WorkReportUtils.getFillText(WUtils.getFunId(this));
        // The tab button's label depends on the function id, the same text the "add" rows use for
        // their action button.
        getTabButtonAdapter().addItem(new TabButtonAdapter.TabButtonInfo(text,
                R.drawable.tab_btn_plus).setClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        // The launch provider chooses the fill screen from these two flags and may
                        // return null, and then nothing is opened.
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("default_0", true);
                        bundle.putBoolean("check_use", true);
                        Class cls = mFunctionConfiguration.getFillActivityLaunchProvider().getLaunchActivity(GroupViewActivity.this, bundle);
                        if(cls != null){
                            SystemUtils.launchActivity(GroupViewActivity.this, cls, bundle);
                        }
                    }
                }));
        // Uses the same URL that onGetExcuteEventCode returns, so loads run through GetRunner and
        // onEventRunEnd can match their events by code.
        mEventManager.registerEventRunner(getExcuteEventCode(), 
                new GetRunner(WorkReportUtils.getGroupUserUrl(WUtils.getFunId(this))));
        
        // Built only for what its constructor does with the first-level refresh plugin; the
        // instance is not kept.
        new RefreshActivityEventHandler(mFirstLevelPullToRefreshPlugin);
        
        // Detail events use the data URL plus "_detail". On success the first level reloads, and
        // if a department was tapped earlier its children are requested again so the open sublevel
        // shows current data.
        registerActivityEventHandlerEx(WorkReportUtils.getDataUrl(WUtils.getFunId(this))+"_detail", new ActivityEventHandler() {
            @Override
            public void onHandleEventEnd(Event event, BaseActivity baseActivity) {
                if(event.isSuccess()){
                    mFirstLevelPullToRefreshPlugin.startRefresh();
                    if (!TextUtils.isEmpty(currentClickDeptId)) {
                        requestOpenNextLevel(currentClickDeptId);
                    }
                }
            }
        });
    }
    

    @Override
    protected void onInitAttribute(BaseAttribute ba) {
        super.onInitAttribute(ba);
        // This screen is built without a title bar.
        ba.mHasTitle = false;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
    
    @Override
    protected String onGetExcuteEventCode() {
        return WorkReportUtils.getGroupUserUrl(WUtils.getFunId(this));
    }

    @Override
    protected HideableAdapter onCreateCountAdapter() {
        return new CountAdapter(this);
    }

    @Override
    protected SetupAdapter onCreateSetupAdapter() {
        return new SetupAdapter(this, R.string.workreport_setup);
    }

    @Override
    public Class<? extends Activity> getSetupActivity() {
        return SetupGroupPeopleActivity.class;
    }

    @Override
    public void launchSetUpActivity(Bundle bundle) {
        super.launchSetUpActivity(bundle);
    }

    @Override
    protected BaseUserAdapter onCreateUserAdapter() {
        return new WorkReportAdapter();
    }

    @Override
    public void onEventRunEnd(Event event) {
        super.onEventRunEnd(event);
        // Only successful loads of this screen's own URL are handled here; other events get just
        // the base handling.
        if (event.isEventCode(onGetExcuteEventCode()) && event.isSuccess()) {
            // GetRunner adds a WorkReport only when the response has a list key, so null leaves
            // the list and the stored report unchanged.
            workReport = event.findReturnParam(WorkReport.class);
            if(workReport != null){
                // The first event parameter is the department id being loaded, and an attached
                // HttpPageParam is passed on as the open-next-level flag.
                String curId = (String) event.getParamAtIndex(0);
                boolean open_nextlevel = event.findParam(HttpPageParam.class)!=null;
                handleDeptChilds(open_nextlevel, curId, workReport.list);
            }
        }
    }

    @Override
    protected void onInitSetupTipView(View viewTip) {
        super.onInitSetupTipView(viewTip);
        
        ((TextView) mViewSetupTip.findViewById(R.id.tvTip)).setText(R.string.workreport_setup_tip);
        ((TextView) mViewSetupTip.findViewById(R.id.tvTip2)).setText(getString(R.string.workreport_setup_tip2,mTemplateName));
        
        ImageView ivIndex = (ImageView) mViewSetupTip.findViewById(R.id.ivIndex);
        String id = WUtils.getFunId(this);
        // Only these two function ids change the preview image; any other id keeps the layout's
        // default.
        if("36".equals(id)){
            ivIndex.setImageResource(R.drawable.report_index_preview_w);
        }else if("37".equals(id)){
            ivIndex.setImageResource(R.drawable.report_index_preview_m);
        }
    }

    @Override
    protected void onHandleSetUpInfo(SetupInfo setup) {
        if(setup != null){
            WorkReport reportSetup = (WorkReport) setup;
            // An empty member list means no one is set up yet, so the tip overlay is shown over
            // the list.
            if(reportSetup.list.size()<=0){
                if (null == mViewSetupTip) {
                    // The overlay is inflated and added once; later empty results only make it
                    // visible again. Making it clickable lets it take touches so the list
                    // underneath does not react.
                    mViewSetupTip = SystemUtils.inflate(this, R.layout.activity_setup_user_tip);
                    mViewSetupTip.findViewById(com.garbenor.waiqing_core.R.id.btnSetup).setOnClickListener(this);
                    mViewSetupTip.setClickable(true);
                    onInitSetupTipView(mViewSetupTip);
                    addContentView(mViewSetupTip, new FrameLayout.LayoutParams(
                            FrameLayout.LayoutParams.MATCH_PARENT,
                            FrameLayout.LayoutParams.MATCH_PARENT));
                } else {
                    mViewSetupTip.setVisibility(View.VISIBLE);
                }
            }
            
            // Every registered setup plugin gets the raw setup info, whether or not the list was
            // empty.
            for (onHandleSetupInfoPlugin plugin : getPlugins(onHandleSetupInfoPlugin.class)) {
                plugin.onHandleSetupInfo(setup);
            }
           
            // The header takes the new summary; setValue reads its fields, so summary_info has to
            // be present in the response.
            if(mCountAdapter != null){
                ((CountAdapter)mCountAdapter).setValue(reportSetup.summary_info);
            }
        }
    }

    @Override
    protected void onItemClicked(BaseUserAdapter adapter, BaseUser look) {
        // Department taps are remembered before the base class opens the next level, so a later
        // detail event can reopen it.
        if(look.isDept()){
            currentClickDeptId = look.getId();
        }
        super.onItemClicked(adapter, look);
        
    }
    
    @Override
    public UserReadInfo updateReadInfo(BaseUser user,
            UserReadInfo readInfo, String adapterItemId) {
        WorkReportUser reportUser = (WorkReportUser) user;
        // Departments get null and no read tracking. A member stores max_id as its read marker
        // before the base class updates the rest.
        if(!reportUser.isdept){
            readInfo.mReadedStarId = reportUser.max_id;
            return super.updateReadInfo(user, readInfo, adapterItemId);
        }
        return null;
    }


    @Override
    public Class<?> getItemClass() {
        return WorkReportUser.class;
    }
    
    @Override
    public Bundle getLaunchSetUpBundle() {
        Bundle bundle = new Bundle();
        // The setup screen gets the emptyView flag and the current template id.
        bundle.putBoolean("emptyView", true);
        bundle.putString("template_id", mTempletId);
        return bundle;
    }
    
    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Each remind button carries its WorkReportUser as the tag, set in
        // WorkReportAdapter.getView.
        if (v.getId() == R.id.tvRemind) {
            WorkReportUser user = (WorkReportUser) v.getTag();
            if(user != null && mNotifyPlugin != null){
                try {
                    String user_id = user.getId();
                    String name = user.name;
                    String report_type = WorkReportUtils.funIdToHttpReportType(WUtils.getFunId(this));
                    long time = System.currentTimeMillis()/1000;
                    
                    // The reminder time window comes from the stored report's summary, so a report
                    // must already be loaded. user.value has to parse as a long, or parseLong
                    // throws NumberFormatException, which this catch block does not handle.
                    mNotifyPlugin.handleClick(user_id,name,report_type,mTempletId,mTemplateName,Long.parseLong(user.value) , workReport.summary_info.time_start, workReport.summary_info.time_end);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
    
    /**
     * Parsed form of one group-user response. It holds the summary, the configured users and the
     * listed members, and it doubles as the setup info the base class passes to onHandleSetUpInfo.
     */
    static class WorkReport extends SetupInfo implements Serializable{

        private static final long serialVersionUID = 1L;

        public SummaryInfo summary_info;
        @JsonAnnotation(jsonKey = "set_user", listItem = WorkReportUser.class)
        public List<WorkReportUser> set_user = new ArrayList<GroupViewActivity.WorkReportUser>();
        @JsonAnnotation(jsonKey = "list", listItem = WorkReportUser.class)
        public List<WorkReportUser> list = new ArrayList<GroupViewActivity.WorkReportUser>();
        @Override
        public Collection<BaseUserLook> getSetupUsers() {
            // Copies set_user into a new list typed for the base class, so callers cannot change
            // the report's own list.
            return new ArrayList<BaseUserLook>(set_user);
        }

    }

    /**
     * Header values kept as the strings the server sends; time_start and time_end set the period
     * for reminders and the unsubmitted list.
     */
    static class SummaryInfo implements Serializable{

        public String date_title;
        public String summary_title;
        public String is_submit_num;
        public String no_submit_num;
        public String time_start;
        public String time_end;
    }
    
    /**
     * Runner for the group-user URL that parses member rows as WorkReportUser and adds a
     * WorkReport to the event.
     */
    public static class GetRunner extends BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner{

        public GetRunner(String url) {
            super(url, WorkReportUser.class);
        }

        
        @Override
        protected boolean onHandleReturnParam(Event event, JSONObject jsonObj)
                throws Exception {
            // The base class parses the page first and decides hasMore; the parsing below never
            // changes that result.
            boolean bHasMore = super.onHandleReturnParam(event, jsonObj);
            if(jsonObj.has("list")){
                // Reads list as an object with summary_info and branch, with members in
                // branch.list and configured users in branch.set_user.
                JSONObject jo = jsonObj.optJSONObject("list");
                WorkReport workReport = new WorkReport();
                if(jo.has("summary_info")){
                    workReport.summary_info = JsonParseUtils.buildObject(SummaryInfo.class, jo.optJSONObject("summary_info"));
                }
                if(jo.has("branch")){
                    JSONObject jobranch = jo.optJSONObject("branch");
                    // Each branch key is optional; a missing one keeps the default, such as an
                    // empty list or a null summary or me_dept.
                    if(jobranch.has("set_user")){
                        JSONArray ja = jobranch.getJSONArray("set_user");
                        workReport.set_user = JsonParseUtils.parseArrays(ja, WorkReportUser.class);
                    }
                    if(jobranch.has("list")){
                        JSONArray ja = jobranch.getJSONArray("list");
                        workReport.list = JsonParseUtils.parseArrays(ja, WorkReportUser.class);
                    }
                    if(jobranch.has("me_dept")){
                        JSONObject me_dept = jobranch.getJSONObject("me_dept");
                        workReport.me_dept = JsonParseUtils.buildObject(IdAndName.class, me_dept);
                    }
                }
                // Attached to the event so onEventRunEnd can find it with findReturnParam.
                event.addReturnParam(workReport);
            }
            
            return bHasMore;
        }
        
    }
    
    /**
     * One row of the group list, either a department or a member, as decided by the inherited
     * isdept flag.
     */
    static class WorkReportUser extends BaseUserLook{

        private static final long serialVersionUID = 1L;
        
        public WorkReportUser(String id) {
            super(id);
        }


        /**
         * For members this is parsed with Long.parseLong when a reminder is sent.
         */
        public String value;
        /**
         * Copied into the read marker by updateReadInfo.
         */
        public long max_id;
        /**
         * Chooses the member row's action: "add", "remind", "no_dis", or anything else, which
         * hides it.
         */
        public String type;
        @JsonAnnotation(listItem = String.class)
        public List<String> parents = new ArrayList<String>();
        /**
         * Department rows draw finish_num out of set_num as a circular progress, for example 3 of
         * 5.
         */
        public int set_num;
        public int finish_num;


        @Override
        public boolean isDept() {
            return isdept;
        }

        @Override
        public int getNum() {
            return num;
        }


        @Override
        public String getInfo() {
            return duty_name;
        }
        
        /**
         * When true, member rows hide the not-submitted mark, and "remind" rows hide the remind
         * button.
         */
        public boolean is_finish;
    }
    
    /**
     * Single-view header adapter for the summary counts; tapping the unfinished area opens the
     * list of members who have not submitted.
     */
    public class CountAdapter extends HideableAdapter implements View.OnClickListener{
        View mConvertView;
        SummaryInfo info;
        public CountAdapter(BaseActivity act) {
            // The header view is inflated once here and reused for the adapter's whole life.
            mConvertView = SystemUtils.inflate(act, R.layout.workreport_adapter_statistic);
            mConvertView.findViewById(R.id.viewUnFinish).setOnClickListener(this);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Every position returns the same header view and ignores convertView.
            return mConvertView;
        }
        
        /**
         * Stores the summary for the click handler and writes it into four text views; info must
         * not be null.
         */
        public void setValue(SummaryInfo info){
            this.info = info;
            ((TextView)mConvertView.findViewById(R.id.tvCollectName)).setText(info.summary_title);
            ((TextView)mConvertView.findViewById(R.id.tvTime)).setText(info.date_title);
            ((TextView)mConvertView.findViewById(R.id.tvFinished)).setText(info.is_submit_num);
            ((TextView)mConvertView.findViewById(R.id.tvUnFinished)).setText(info.no_submit_num);
        }

        @Override
        public void onClick(View v) {
            // Uses the period of the last summary given to setValue, so setValue must run before
            // this view is tapped.
            if(v.getId() == R.id.viewUnFinish){
                Bundle bundle = new Bundle();
                bundle.putString("time_start", info.time_start);
                bundle.putString("time_end", info.time_end);
                SystemUtils.launchActivity(GroupViewActivity.this,WorkReportUnSubmitTabActivity.class, bundle);
            }
        }
    }
    
    /**
     * Row adapter with two layouts in one view: department rows show a progress ring, member rows
     * show an avatar, a status and an action button.
     */
    protected class WorkReportAdapter extends BaseUserAdapter{
        
        public WorkReportAdapter() {
            // The no-argument form always passes false for the first-level flag.
            this(false);
        }
        
        public WorkReportAdapter(boolean firstLevel) {
            mIsFirstLevel = firstLevel;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is built with its view holder as the tag; recycled rows reuse that holder.
            if (convertView == null) {
                convertView = buildConvertView(OrgroupViewHolder.class, null, parent.getContext(),
                        R.layout.workreport_adapter_group_userlook);
            }
            OrgroupViewHolder viewholder = (OrgroupViewHolder) convertView.getTag();

            // View type 1 means a department, as getItemViewType decides.
            if (getItemViewType(position)==1) {
                
                 viewholder.mViewInfo.setVisibility(View.GONE);
                 viewholder.tvNotSubmit.setVisibility(View.GONE);
                 // INVISIBLE rather than GONE, so the avatar keeps its space in department rows.
                 viewholder.mViewAvatar.setVisibility(View.INVISIBLE);
                 WorkReportUser user = (WorkReportUser)getItem(position);
                 viewholder.mTextViewName.setText(user.getName());
                 WUtils.setCircleProgress(viewholder.mImageViewInfo, viewholder.mTextViewFinishNum, WUtils.dipToPixel(3), user.finish_num, user.set_num);
                 
                 // When users are shown, the max-id loader drives the department's new-content
                 // mark; otherwise both marks are hidden and the row is unbound.
                 if (isShowUser()) {
                     mMaxIdLoader.bindView(viewholder,user);
                 } else {
                     viewholder.mImageViewHasNewAvatar.setVisibility(View.GONE);
                     viewholder.deptNewMessage.setVisibility(View.GONE);
                     mMaxIdLoader.removeBindView(viewholder);
                 }
             }else {
                 convertView.findViewById(R.id.viewFinishInfo).setVisibility(View.GONE);
                 WorkReportUser user = (WorkReportUser)getItem(position);
                 viewholder.mTextViewName.setText(user.getName());
                 viewholder.mViewInfo.setVisibility(View.VISIBLE);
                 viewholder.mViewAvatar.setVisibility(View.VISIBLE);
                 viewholder.deptNewMessage.setVisibility(View.GONE);
                 viewholder.mViewInfo.setClickable(false);
                 viewholder.mViewInfo.setOnClickListener(null);
                 // The not-submitted label shows only for members who have not finished.
                 viewholder.tvNotSubmit.setVisibility(user.is_finish?View.GONE:View.VISIBLE);
                 // Remind taps go to the activity's onClick, which finds the user in the view tag.
                 viewholder.mTextViewRemind.setOnClickListener(GroupViewActivity.this);
                 updateSelectStatus((BaseUser) getItem(position), viewholder.mTextViewName, convertView);
                 
                 WQApplication.setThumbBitmap(viewholder.mImageViewAvatar, user.avatar, R.drawable.avatar_user);
                 
                 // The local user's own row never shows a new mark and is unbound from the loader.
                 if(IMKernel.isLocalUser(user.getId()))
                 {
                     //自己不用显示最新
                     viewholder.mImageViewHasNewAvatar.setVisibility(View.INVISIBLE);
                     mMaxIdLoader.removeBindView(viewholder);
                 }
                 else
                 {
                     mMaxIdLoader.bindView(viewholder,user);
                 }
                 
                 viewholder.mTextViewRemind.setTag(user);
                 // The member's type picks the action; each branch sets visibility again because
                 // recycled rows keep the state of the last item shown.
                 if ("add".equals(user.type)) {
                     viewholder.mViewInfo.setVisibility(View.VISIBLE);
                     viewholder.mTextViewRemind.setVisibility(View.VISIBLE);
                     viewholder.mTextViewRemind.setText(WorkReportUtils.getFillText(WUtils.getFunId(GroupViewActivity.this)));
                     // Icons are loaded once per adapter and reused for each row after that.
                     if(mReadDrawable == null){
                         mReadDrawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.workreport_icon_write);
                     }
                     viewholder.mTextViewRemind.setCompoundDrawablesWithIntrinsicBounds(mReadDrawable, null, null, null);
                 }else if("remind".equals(user.type)){
                     // Finished members keep the button's space but hide it, because there is
                     // nothing to remind them about.
                     viewholder.mViewInfo.setVisibility(user.is_finish?View.INVISIBLE:View.VISIBLE);
                     viewholder.mTextViewRemind.setVisibility(user.is_finish?View.INVISIBLE:View.VISIBLE);
                     viewholder.mTextViewRemind.setText(R.string.workreport_remind);
                     if(mRemindDrawable == null){
                         mRemindDrawable = ContextCompat.getDrawable(parent.getContext(), R.drawable.workreport_icon_remind);
                     }
                     viewholder.mTextViewRemind.setCompoundDrawablesWithIntrinsicBounds(mRemindDrawable, null, null, null);
                 }else if("no_dis".equals(user.type)){
                     viewholder.mViewInfo.setVisibility(View.GONE);
                     viewholder.mTextViewRemind.setVisibility(View.GONE);
                 }else{
                     viewholder.mViewInfo.setVisibility(View.GONE);
                     viewholder.mTextViewRemind.setVisibility(View.GONE);
                 }
             }

            
            
             return convertView;
        }
        
        @Override
        public int getViewTypeCount() {
            // Two view types keep department and member rows in separate recycle pools, so a
            // recycled view always has the layout its branch expects.
            return 2;
        }
        
        @Override
        public int getItemViewType(int position) {
            // Returns 1 for departments and 0 for members; getView uses the same split.
            BaseUser bu = (BaseUser) getItem(position);
            if( bu.isDept()){
                return 1;
            }else {
                return 0 ;
            }
 
        }
        
        boolean mIsFirstLevel;
        /**
         * Icons cached by getView for "add" and "remind" rows.
         */
        Drawable mReadDrawable;
        Drawable mRemindDrawable;
    }
    
    /**
     * Holder for both row layouts; each field is bound by the id string in its ViewInject
     * annotation.
     */
    protected static class OrgroupViewHolder extends BaseViewHolder{
        public @ViewInject(idString = "dept_new_message")
        ImageView deptNewMessage;
        public @ViewInject(idString = "ivAvatar")
        ImageView mImageViewAvatar;
        public @ViewInject(idString = "ivHasNewAvatar")
        ImageView mImageViewHasNewAvatar;
        public @ViewInject(idString = "tvName")
        TextView mTextViewName;
        public @ViewInject(idString = "tvRemind")
        TextView mTextViewRemind;
        public @ViewInject(idString = "viewAvatar")
        View mViewAvatar;
        public @ViewInject(idString = "viewInfo")
        View mViewInfo;
        
        public @ViewInject(idString="ivInfo")
        ImageView mImageViewInfo;
        public @ViewInject(idString="tvFinishNum")
        TextView mTextViewFinishNum;
        public @ViewInject(idString="tvNotSubmit")
        View tvNotSubmit;
        
        @Override
        public void setHasNew(BaseUserLook user, UserReadInfo userreadinfo) {
            // Only one marker is visible at a time: the separate department marker for
            // departments, the avatar marker for members.
            if (user.isDept()) {
                mImageViewHasNewAvatar.setVisibility(View.GONE);
                deptNewMessage.setVisibility(View.VISIBLE);
            } else {
                deptNewMessage.setVisibility(View.GONE);
                mImageViewHasNewAvatar.setVisibility(View.VISIBLE);
            }
        }
        
        @Override
        public void setHasNewEmpty() {
            // Hides both markers, whichever kind of row this is.
            mImageViewHasNewAvatar.setVisibility(View.GONE);
            deptNewMessage.setVisibility(View.GONE);
        }
    }
    
    /**
     * Left empty and without a call to super, so the base class's hide behaviour does not run for
     * this screen.
     */
    @Override
    public void onHideTabButtonView(){
        
    }
}
