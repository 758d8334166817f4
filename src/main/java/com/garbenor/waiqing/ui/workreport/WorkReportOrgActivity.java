/*
 * Shows an organisation tree of people for one kind of work report (daily, weekly or monthly,
 * chosen by the function id), with a finished or unfinished status per person and a summary
 * header. GetRunner runs "/workreport/branch" and parses each response twice: into WorkReportUser
 * rows and into one WorkReport summary. onHandleSetUpInfo casts the setup info it receives to
 * WorkReport, keeps it in mWorkReport and fills CountAdapter from it. WorkReportAdapter draws each
 * level's rows, and both the rows and the header send their clicks to onClick. When a new report
 * of the same period is saved, onEventRunEnd changes the counts and marks the local user finished
 * without a reload.
 */
package com.garbenor.waiqing.ui.workreport;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonAnnotation;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserAdapter;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserLookActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserMultiLevelActivity;
import com.garbenor.waiqing.ui.a.multilevel.BaseUserSetupActivity;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class WorkReportOrgActivity extends BaseUserLookActivity{
	
	/**
	 * Latest summary from onHandleSetUpInfo. It is null until the first branch response arrives,
	 * and while it is null both onEventRunEnd and the statistic click do nothing.
	 */
	private WorkReport mWorkReport;
	/**
	 * Kept as a field so onClick can pass taps on a person's info area to the plugin.
	 */
	private WorkReportNotifyPlugin mNotifyPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// One handler serves all three list codes, so a list event of any period reaches
		// handleListEvent, whichever report kind this screen shows.
		ListActivityEventHandler eventHandler = new ListActivityEventHandler();
		registerActivityEventHandlerEx("/workreport/daily/list", eventHandler);
		registerActivityEventHandlerEx("/workreport/weekly/list", eventHandler);
		registerActivityEventHandlerEx("/workreport/monthly/list", eventHandler);
		
		// Listens for this screen's own edit event so that onEventRunEnd sees each save and can
		// update the counts.
		addAndManageEventListener(getAddUrl());
		mEventManager.registerEventRunner("/workreport/branch", new GetRunner());
		registerPlugin(mNotifyPlugin = new WorkReportNotifyPlugin());
	}
	
	/**
	 * Maps the function id to an edit event code: "35" gives daily, "36" gives weekly, and any
	 * other value, null included, gives monthly. onCreate and onEventRunEnd both call it, so the
	 * listener and the check match.
	 */
	public String getAddUrl(){
		String funId = WUtils.getFunId(this);
		String url;
		if("35".equals(funId)){
			url = "/workreport/daily/edit";
		}else if("36".equals(funId)){
			url = "/workreport/weekly/edit";
		}else{
			url = "/workreport/monthly/edit";
		}
		return url;
	}

	@Override
	public void onBuildHttpValues(HashMap<String, String> values) {
		super.onBuildHttpValues(values);
		// Adds the type derived from the same function id, so the request names the report period
		// shown here.
		values.put("type", getType());
	}

	@Override
	public Class<?> getItemClass() {
		return WorkReportUser.class;
	}
	
	public String getType(){
		return WorkReportUtils.funIdToHttpType(WUtils.getFunId(this));
	}

	@Override
	protected void onInitBaseUserAdapter(String id,
			BaseUserAdapter adapter) {
		super.onInitBaseUserAdapter(id, adapter);
		// Only the root-level adapter is flagged. getItemViewType needs the flag before it can
		// give department rows the progress layout.
		if(isRootLevel(id)){
			((WorkReportAdapter)adapter).mIsFirstLevel = true;
		}
	}

	@Override
	protected BaseUserAdapter onCreateUserAdapter() {
		return new WorkReportAdapter();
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
	protected void onInitSetupTipView(View vg) {
		super.onInitSetupTipView(vg);
		((TextView)mViewSetupTip.findViewById(R.id.tvTip)).setText(R.string.workreport_setup_tip);
		((TextView)mViewSetupTip.findViewById(R.id.tvTip2)).setText(getString(R.string.workreport_setup_tip2, FunUtils.getFunName(this)));
		ImageView iv = ((ImageView)mViewSetupTip.findViewById(R.id.ivIndex));
		String funId = WUtils.getFunId(this);
		// "36" gets the weekly preview and "37" the monthly one. Any other id keeps the image the
		// layout already holds.
		if("36".equals(funId)){
			iv.setImageResource(R.drawable.report_index_preview_w);
		}else if("37".equals(funId)){
			iv.setImageResource(R.drawable.report_index_preview_m);
		}
	}

	@Override
	protected void onHandleSetUpInfo(BaseUserSetupActivity.SetupInfo info) {
		super.onHandleSetUpInfo(info);
		// The cast relies on GetRunner having parsed the response into a WorkReport.
		mWorkReport = (WorkReport)info;
		if(mCountAdapter != null){
			((CountAdapter)mCountAdapter).setValue((WorkReport)info);
		}
	}
	
	private class ListActivityEventHandler implements BaseActivity.ActivityEventHandler{
		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			handleListEvent(event);
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		
		if(event.isEventCode(getAddUrl())){
			// A missing or empty "id" in the request parameters marks a new report, because
			// TextUtils.isEmpty is true for null. A save that carries an id, such as "12", edits
			// an existing report and leaves the counts unchanged.
			if(event.isSuccess() && TextUtils.isEmpty((String)event.findParam(HashMap.class).get("id"))){
				if(mWorkReport != null){
					ListItem li = event.findReturnParam(ListItem.class);
					// Counts change only when the saved report belongs to the same period as the
					// summary on screen, compared through collect_time_stamp.
					if(li.isWorkreportTimeSame(mWorkReport.collect_time_stamp)){
						// The counts are stored as strings, so each is parsed, adjusted and turned
						// back into text. For example, finished "4" and unfinished "6" become "5"
						// and "5".
						mWorkReport.collect_finished = String.valueOf(SystemUtils.safeParseInt(mWorkReport.collect_finished) +1);
						mWorkReport.collect_unfinished = String.valueOf(SystemUtils.safeParseInt(mWorkReport.collect_unfinished) -1);
						if(mCountAdapter != null){
							((CountAdapter)mCountAdapter).setValue(mWorkReport);
						}
						
						// Only the adapter of the last open level is searched for the local user,
						// and only that level is redrawn.
						BaseUserMultiLevelActivity.LevelInfo lastLevel = getLastLevel();
						if(lastLevel != null){
							WorkReportUser wru = (WorkReportUser)lastLevel.mAdapter.findUser(IMKernel.getLocalUser());
							if(wru != null){
								wru.is_finish = true;
								lastLevel.mAdapter.notifyDataSetChanged();
							}
						}
					}
				}
			}
		}
	}
	
	@Override
	public String getReadInfoDataBaseId(BaseUser user) {
		// The read-info key joins the user id with the report type, so each period keeps its own
		// read state for the same person.
		return WorkReportUtils.buildReadInfoId(user.getId(), getType());
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// getView tags viewInfo and gives it a listener only for unfinished people. The tag
		// carries the user whose id and name go to the notify plugin.
		if(id == R.id.viewInfo){
			Object obj = v.getTag();
			if(obj != null && obj instanceof WorkReportUser){
				WorkReportUser item = (WorkReportUser)obj;
				mNotifyPlugin.handleClick(item.getId(), item.getName());
			}
		}else if(id == R.id.viewStatistic){
			// Opens the list activity configured for this function, limited to the time_start and
			// time_end of the current summary.
			if(mWorkReport != null){
				Class<?> cls = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).getListActivityClass();
	        	Bundle bundle = WorkReportUtils.buildNewAddBundle();
	        	bundle.putLong("start_time", mWorkReport.time_start);
	        	bundle.putLong("end_time", mWorkReport.time_end);
	        	SystemUtils.launchActivity(this, cls, bundle);
			}
		}else{
			super.onClick(v);
		}
	}

	@Override
	protected String onGetExcuteEventCode() {
		// This is the same code GetRunner is registered under in onCreate, so the branch request
		// runs through that runner.
		return "/workreport/branch";
	}

	/**
	 * Holder for the workreport_adapter_userlook layout. Its fields are filled through ViewInject,
	 * using the view id names given in the annotations.
	 */
	protected static class OrgViewHolder extends BaseViewHolder{
		@ViewInject(idString="viewAvatar")
		public View mViewAvatar;
		@ViewInject(idString="viewInfo")
		public View mViewInfo;
		@ViewInject(idString="tvName")
		public TextView mTextViewName;
		@ViewInject(idString="tvStatus")
		public TextView mTextViewStatus;
		@ViewInject(idString="tvRemind")
		public TextView mTextViewRemind;
		@ViewInject(idString="ivAvatar")
		public ImageView mImageViewAvatar;
		@ViewInject(idString="ivHasNew")
		public ImageView mImageViewHasNew;
		@ViewInject(idString="ivHasNewAvatar")
		public ImageView mImageViewHasNewAvatar;
		@ViewInject(idString="ivInfo")
		public ImageView mImageViewInfo;
		@ViewInject(idString="tvFinishNum")
		public TextView mTextViewFinishNum;
		@ViewInject(idString="tvLevel")
		public View tvLevel;
		@ViewInject(idString="tvOffline")
		public View tvOffline;
		
		@Override
		public void setHasNew(BaseUserLook blu,UserReadInfo readInfo) {
			// Departments show the new marker on the name row and people show it on the avatar.
			// readInfo is not consulted here.
			if(blu.isDept()){
				mImageViewHasNew.setVisibility(View.VISIBLE);
				mImageViewHasNewAvatar.setVisibility(View.GONE);
			}else{
				mImageViewHasNewAvatar.setVisibility(View.VISIBLE);
				mImageViewHasNew.setVisibility(View.GONE);
			}
		}

		@Override
		public void setHasNewEmpty() {
			mImageViewHasNew.setVisibility(View.GONE);
			mImageViewHasNewAvatar.setVisibility(View.GONE);
		}
		
	}
	
	/**
	 * Row adapter with two layouts. Type 1 is a department at root level while users are shown and
	 * draws a progress circle. Type 0 is a normal department or person row.
	 */
	protected class WorkReportAdapter extends BaseUserAdapter{

		boolean mIsFirstLevel;
		
		public WorkReportAdapter() {
			this(false);
		}
		
		public WorkReportAdapter(boolean isFirstLevel) {
			mIsFirstLevel = isFirstLevel;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// Type 1 hides the avatar and info area and draws finish_num out of set_num as a
			// circular progress, with a 3dp stroke passed in.
			if(getItemViewType(position) == 1){
				if(convertView == null){
					convertView = buildConvertView(OrgViewHolder.class,convertView,parent.getContext(),R.layout.workreport_adapter_userlook);
				}
				OrgViewHolder vh = (OrgViewHolder) convertView.getTag();
				vh.mViewInfo.setVisibility(View.GONE);
				vh.mViewAvatar.setVisibility(View.INVISIBLE);
				
				WorkReportUser wru = (WorkReportUser)getItem(position);
				vh.mTextViewName.setText(wru.getName());
				
				WUtils.setCircleProgress(vh.mImageViewInfo, vh.mTextViewFinishNum, WUtils.dipToPixel(3), wru.finish_num, wru.set_num);
				
				mMaxIdLoader.bindView(vh, wru);
			}else{
				if(convertView == null){
					convertView = buildConvertView(OrgViewHolder.class,convertView,parent.getContext(),R.layout.workreport_adapter_userlook);
					// viewFinishInfo is hidden only when the view is inflated. This works because
					// getViewTypeCount returns 2, so recycled views stay within their own type and
					// a type 0 view is never reused for a type 1 row.
					convertView.findViewById(R.id.viewFinishInfo).setVisibility(View.GONE);
				}
				OrgViewHolder vh = (OrgViewHolder) convertView.getTag();
				WorkReportUser blu = (WorkReportUser)getItem(position);
				vh.mTextViewName.setText(blu.getName());
				// The click state is reset first, because a recycled row may still hold the
				// listener from an unfinished person.
				vh.mViewInfo.setClickable(false);
				vh.mViewInfo.setOnClickListener(null);
				
				// tvLevel follows is_leave and tvOffline follows is_vacation.
				vh.tvLevel.setVisibility(blu.is_leave?View.VISIBLE:View.GONE);
				vh.tvOffline.setVisibility(blu.is_vacation?View.VISIBLE:View.GONE);
				
				updateSelectStatus(blu, vh.mTextViewName, convertView);
				
				if(blu.isDept()){
					vh.mViewAvatar.setVisibility(View.GONE);
					vh.mViewInfo.setVisibility(View.GONE);
					if(isShowUser()){
						mMaxIdLoader.bindView(vh, blu);
					}else{
						vh.mImageViewHasNew.setVisibility(View.GONE);
						vh.mImageViewHasNewAvatar.setVisibility(View.GONE);
						mMaxIdLoader.removeBindView(vh);
					}
				}else{
					// The local user never shows a new marker. Removing the binding stops the
					// loader from updating this recycled holder.
					if(IMKernel.isLocalUser(blu.getId())){
						vh.mImageViewHasNew.setVisibility(View.GONE);
						vh.mImageViewHasNewAvatar.setVisibility(View.GONE);
						mMaxIdLoader.removeBindView(vh);
					}else{
						mMaxIdLoader.bindView(vh, blu);
					}
					
					vh.mViewAvatar.setVisibility(View.VISIBLE);
					vh.mViewInfo.setVisibility(View.VISIBLE);
					WQApplication.setThumbBitmap(vh.mImageViewAvatar, blu.avatar,R.drawable.avatar_user);
					
					if(blu.is_finish){
						vh.mTextViewRemind.setVisibility(View.GONE);
						vh.mTextViewStatus.setTextColor(parent.getContext().getResources().getColor(R.color.green));
						vh.mTextViewStatus.setText(R.string.workreport_finished);
						vh.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_finish, 0, 0, 0);
					}else{
						// Unfinished people get a remind control tagged with the user. Their info
						// area becomes clickable and routes to onClick.
						vh.mTextViewRemind.setVisibility(View.VISIBLE);
						vh.mTextViewRemind.setTag(blu);
						WorkReportUtils.setRemind(vh.mTextViewRemind, blu.getId(),blu.type);
						vh.mTextViewStatus.setTextColor(parent.getContext().getResources().getColor(R.color.gray));
						vh.mTextViewStatus.setText(R.string.workreport_unfinished);
						vh.mTextViewStatus.setCompoundDrawablesWithIntrinsicBounds(R.drawable.tour_icon_gray, 0, 0, 0);
						
						vh.mViewInfo.setOnClickListener(WorkReportOrgActivity.this);
						vh.mViewInfo.setTag(blu);
					}
				}
			}
			
			return convertView;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		@Override
		public int getItemViewType(int position) {
			BaseUser blu = (BaseUser)getItem(position);
			// All three conditions must hold for type 1, so deeper levels, and the root while
			// users are hidden, always use type 0.
			if(mIsFirstLevel && blu.isDept() && isShowUser()){
				return 1;
			}else{
				return 0;
			}
		}
	}
	
	/**
	 * Summary part of the branch response. The counts stay strings, as received, and set_user
	 * holds the configured people.
	 */
	static class WorkReport extends BaseUserSetupActivity.SetupInfo{
		public String collect_name;
		public String collect_time;
		public long collect_time_stamp;
		public long time_start;
		public long time_end;
		public String collect_finished;
		public String collect_unfinished;
		@JsonAnnotation(listItem=WorkReportUser.class)
		public List<WorkReportUser> set_user = new ArrayList<WorkReportUser>();

		@Override
		public Collection<BaseUserLook> getSetupUsers() {
			// Returns a new list, so a caller that changes it leaves set_user as it is.
			return new ArrayList<BaseUserLookActivity.BaseUserLook>(set_user);
		}
	}
	
	static class WorkReportUser extends BaseUserLook{
		
		private static final long serialVersionUID = 1L;
		
		public int finish_num;
		public int set_num;
		public boolean is_finish;
		public String type;
		
		public boolean is_vacation,is_leave;
		

		public WorkReportUser(String id) {
			super(id);
		}

		@Override
		public String getInfo() {
			// The info line of a person row shows duty_name.
			return duty_name;
		}
	}
	
	/**
	 * Header adapter that returns the same inflated view for every position. setValue rewrites its
	 * four texts in place.
	 */
	private class CountAdapter extends HideableAdapter{

		View mConvertView;
		
		public CountAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.workreport_adapter_statistic);
			mConvertView.findViewById(R.id.viewStatistic).setOnClickListener(WorkReportOrgActivity.this);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
		
		public void setValue(WorkReport item){
			((TextView)mConvertView.findViewById(R.id.tvCollectName)).setText(item.collect_name);
			((TextView)mConvertView.findViewById(R.id.tvTime)).setText(item.collect_time);
			((TextView)mConvertView.findViewById(R.id.tvFinished)).setText(item.collect_finished);
			((TextView)mConvertView.findViewById(R.id.tvUnFinished)).setText(item.collect_unfinished);
		}
	}

	@Override
	public Class<? extends Activity> getSetupActivity() {
		return SetupWorkReportPeopleActivity.class;
	}
	
	static class GetRunner extends BaseUserMultiLevelActivity.SimpleMultiLevelHttpRunner{
		public GetRunner(){
			super("/workreport/branch", WorkReportUser.class);
		}
		@Override
		protected boolean onHandleReturnParam(Event event, JSONObject jsonObj) throws Exception {
			// The WorkReport is added to the event before super handles the same JSON, so one
			// event carries both the summary and the rows.
			event.addReturnParam(JsonParseUtils.parseAll(jsonObj, new WorkReport()));
			return super.onHandleReturnParam(event, jsonObj);
		}
	}
}
