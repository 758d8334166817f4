package com.garbenor.waiqing.ui.farmerpig;

import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.valueloader.AdapterViewValueLoader;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.XApplication;
import com.garbenor.core.db.XDB;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleListActivityPlugin;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.ui.ReadInfo;
import com.garbenor.waiqing.ui.a.comment.CommentsTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.comment.ListCommentPlugin;
import com.garbenor.waiqing.ui.a.comment.ListCommentSimpleHandlePlugin;
import com.garbenor.waiqing.ui.a.common_modules.ClientRecordListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.LaunchFillTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.NewAddListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.SimpleNoResultTextProvider;
import com.garbenor.waiqing.ui.a.common_modules.UpdateItemFieldActivityEventHandler;
import com.garbenor.waiqing.ui.a.common_modules.UserListItemActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.DateFormatUtils;
import com.garbenor.waiqing.utils.WUtils;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class FarmerpigListActivity extends ListItemActivity<Farmerpig>{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mEventManager.registerEventRunner(FarmerpigURL.List, new SimpleGetListRunner(FarmerpigURL.List, Farmerpig.class));
		mEventManager.registerEventRunner(FarmerpigURL.Detail, new SimpleGetDetailRunner(FarmerpigURL.Detail, Farmerpig.class));
		
		registerActivityEventHandlerEx(FarmerpigURL.SetExcellent, new UpdateItemFieldActivityEventHandler(
				mSetAdapter, "is_excellent", "1"));
		registerActivityEventHandlerEx(FarmerpigURL.CancelExcellent, new UpdateItemFieldActivityEventHandler(
				mSetAdapter, "is_excellent", "0"));
		registerActivityEventHandlerEx(FarmerpigURL.Add, new AddOrModifyActivityEventHandler(mSetAdapter, Farmerpig.class));
		registerActivityEventHandlerEx("farmerpig_unread_delete", new ActivityEventHandler() {
			@Override
			public void onHandleEventEnd(Event event, BaseActivity activity) {
				String id = event.findParam(String.class);
				Farmerpig farmerpig = mSetAdapter.getItemById(id);
				if(farmerpig != null){
					((FarmerpigAdapter)mSetAdapter).mUnreadLoader.removeCache(farmerpig);
					mSetAdapter.notifyDataSetChanged();
				}
			}
		});
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		if(event.isEventCode(FarmerpigURL.Detail) && event.isSuccess()){
			Boolean end = event.findParam(Boolean.class);
			if(end != null){
				BaseItem item = event.findReturnParam(BaseItem.class);
				Bundle bundle = new Bundle();
				bundle.putSerializable("data", item);
				bundle.putBoolean("addend", true);
				launchFillActivityClass(bundle);
			}
		}
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		registerPlugin(new SimpleListActivityPlugin());
		
		setNoResultTextProvider(new SimpleNoResultTextProvider());
		
		ListCommentPlugin listCommentPlugin = new ListCommentPlugin<Farmerpig>()
				.setIdHttpKey("id")
				.setCommentIdHttpKey("comm_id");
		registerPlugin(listCommentPlugin);
		listCommentPlugin.buildAddCommEvent(FarmerpigURL.CommentAdd)
			.buildDelCommEvent(FarmerpigURL.CommentDel)
			.buildGetCommEvent(FarmerpigURL.CommentList);
		registerPluginAtHead(new ListCommentSimpleHandlePlugin<Farmerpig>(listCommentPlugin, 
				new ListCommentPlugin.CommentAdapterCallback<Farmerpig>(){
			@Override
			public boolean isShowComment(Farmerpig t) {
				return t.end_time>0;
			}
			
		}));
		
		Intent intent = getIntent();
		if(intent.getBooleanExtra("is_new", false)){
			registerPlugin(new NewAddListItemActivityPlugin<Farmerpig>());
		}else{
			String uid = getIntent().getStringExtra("uid");
			if(TextUtils.isEmpty(uid)){
				String cli_id = intent.getStringExtra("cli_id");
				if(TextUtils.isEmpty(cli_id)){
					registerPlugin(new SimpleListItemPlugin());
				}else{
					registerPlugin(new ClientRecordListItemActivityPlugin<Farmerpig>(cli_id));
				}
			}else{
				registerPlugin(new UserListItemActivityPlugin<Farmerpig>(uid));
			}
		}
	}
	
	private static class SimpleListItemPlugin extends ActivityPlugin<ListItemActivity<Farmerpig>> 
			implements PullToRefreshPlugin.AdapterCreatorPlugin,PullToRefreshPlugin.PullToRefeshStatusListener{
		
		@Override
		protected void onAttachActivity(ListItemActivity<Farmerpig> activity) {
			super.onAttachActivity(activity);
			activity.getPullToRefreshPlugin().addPullToRefreshStatusListener(this);
		}
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			CommentsTabButtonActivityPlugin commentsPlugin = new CommentsTabButtonActivityPlugin(mActivity.getTabButtonAdapter());
			commentsPlugin.setCommentActivityClass(FarmerpigMessageActivity.class);
			mActivity.registerPlugin(commentsPlugin);
			
			LaunchFillTabButtonActivityPlugin addPlugin = new LaunchFillTabButtonActivityPlugin(mActivity.getTabButtonAdapter());
			addPlugin.setAddStringId(R.string.farmerpig_add);
			mActivity.registerPlugin(addPlugin);
		}
		
		@Override
		protected void onDestroy() {
			super.onDestroy();
			SetBaseAdapter<Farmerpig> baseAdapter = mActivity.getSetAdapter();
			if(baseAdapter != null){
				Farmerpig farmerpig = (Farmerpig) baseAdapter.getItem(0);
				if(farmerpig != null){
					XDB.getInstance().updateOrInsert("farmerpig_unread_info", new ReadInfo("fp", 
							SystemUtils.safeParseLong(farmerpig.getId())));
				}
			}
		}
		
		private HeadAdapter mHeadAdapter;

		@Override
		public ListAdapter onWrapAdapter(PullToRefreshPlugin<?> plugin, ListAdapter adapter) {
			SectionAdapter sectionAdapter = new SectionAdapter();
			sectionAdapter.addSection(new GraySeperatorAdapterWrapper(
					mHeadAdapter = new HeadAdapter()).setHandleContentView(false));
			mHeadAdapter.setIsShow(false);
			sectionAdapter.addSection((BaseAdapter) adapter);
			return sectionAdapter;
		}
		
		@Override
		public void onOneRefreshEventEnd(Event event) {
		}

		@Override
		public void onRefreshEventEnd(Event event) {
			if(event.isSuccess()){
				mHeadAdapter.setIsShow(true);
				JSONObject jobj = event.findReturnParam(JSONObject.class);
				if(jobj.has("new_add")){
					try {
						int new_add = jobj.getInt("new_add");
						int excellent_count = jobj.getInt("excellent_count");
						mHeadAdapter.mTextViewGoodNum.setText(""+excellent_count);
						mHeadAdapter.mTextViewNewAddNum.setText(""+new_add);
						mHeadAdapter.mTextViewTime.setText(DateFormatUtils.format(XApplication.getFixSystemTime()/1000, 
								DateFormatUtils.getBarsYMd()));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}

		@Override
		public void onBottomLoadEventEnd(Event event) {
		}

		@Override
		public void onPullUpLoadEventEnd(Event event) {
		}
		
		private class HeadAdapter extends HideableAdapter{
			
			TextView mTextViewTimeTag;
			TextView mTextViewTime;
			TextView mTextViewNewAddNum;
			TextView mTextViewGoodNum;
			
			View mConvertView;
			public HeadAdapter(){
				mConvertView = SystemUtils.inflate(mActivity, R.layout.view_statistic);
				
				mTextViewTimeTag = (TextView) mConvertView.findViewById(R.id.tvCollectName);
				mTextViewTime = (TextView) mConvertView.findViewById(R.id.tvTime);
				mTextViewNewAddNum = (TextView) mConvertView.findViewById(R.id.tvFinished);
				mTextViewGoodNum = (TextView) mConvertView.findViewById(R.id.tvUnFinished);
				
				mTextViewTimeTag.setText(R.string.today);
				
				((TextView)mConvertView.findViewById(R.id.tvFinishedTag)).setText(R.string.farmerpig_new_add);
				((TextView)mConvertView.findViewById(R.id.tvUnFinishedTag)).setText(R.string.farmerpig_excellent);
				
				mConvertView.findViewById(R.id.viewArrow).setVisibility(View.GONE);
				mConvertView.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
					}
				});
			}
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				return mConvertView;
			}
			
		}
	}

	@Override
	protected SetBaseAdapter<Farmerpig> onCreateSetAdapter() {
		return new FarmerpigAdapter();
	}

	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		return new FarmerpigAdapter();
	}
	
	@Override
	public void onRefreshEventEnd(Event event) {
		super.onRefreshEventEnd(event);
		if(event.isSuccess()){
			WQApplication.clearFunctionSubUnread(WUtils.getFunId(this));
		}
	}
	private String handleTime(long sTime,long eTime){
		String s="";
		if(sTime==0){
			s="";
		}else if(eTime==0){
			s+=formatBarsYMdX(sTime);
		}else if(eTime>=sTime){
			int days=getDurrentDays(sTime, eTime);
			if(DateUtils.isInSameYear(sTime*1000, eTime*1000)){
				s+=formatBarsYMdX(sTime)+"~"+formatBarsMdX(eTime)+
						" ("+days+this.getString(R.string.day)+")";
			}else{
				s+=formatBarsYMdX(sTime)+"~"+formatBarsYMdX(eTime)+
						" ("+days+this.getString(R.string.day)+")";
			}
		}
		return s;
	}
	private static String formatBarsYMdX(long date){
		date*=1000l;
		try{
			return DateFormatUtils.getBarsYMd().format(new Date(date));
		}catch(Throwable e){
			e.printStackTrace();
			return "";
		}
	}
	
	private static String formatBarsMdX(long date){
		date*=1000l;
		try{
			return DateFormatUtils.getBarsMd().format(new Date(date));
		}catch(Throwable e){
			e.printStackTrace();
			return "";
		}
	}
	
	private int getDurrentDays(long date1,long date2){
		date1*=1000;
		date2*=1000;
		int days=1;
		long mss=(date2-date1)/(1000 * 60 * 60 * 24);
		days+=mss;
		return days;
	}
	
	private static class ViewHolder {
		
		TextView btn_add;
		TextView mCliName;
		TextView mTvName;
		TextView mTvTel;
		TextView mTvLocation;
		TextView mFeedTime;
		TextView mUserName;
		TextView mjingpin;
		ImageView mImageViewPic;
		LinearLayout ll_weight;
		TextView mWeight;
		TextView meat_ratio;
		LinearLayout ll_meat_ratio;
		ImageView mGood;
	}
	
	private class FarmerpigAdapter extends SetBaseAdapter<Farmerpig>{
		
		private AdapterViewValueLoader<ViewHolder, Farmerpig, ReadInfo> mUnreadLoader 
							= new AdapterViewValueLoader<ViewHolder, Farmerpig, ReadInfo>(){
			@Override
			protected ReadInfo doInBackground(Farmerpig value) {
				String table="farmerpig_unread";
				ReadInfo readInfo = (ReadInfo) XDB.getInstance().readById(table, value.getId(),true);
				if(IMKernel.isLocalUser(value.uid) && readInfo != null){
					XDB.getInstance().delete(table, readInfo.getId());
					readInfo = null;
				}
				return readInfo;
			}

			@Override
			public void onUpdateView(ViewHolder holder, Farmerpig value,
					ReadInfo result) {
				if (result == null) {
					holder.mImageViewPic.setVisibility(View.GONE);
				} else {
					holder.mImageViewPic.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onUpdateEmpty(ViewHolder viewHolder, Farmerpig value) {
				super.onUpdateEmpty(viewHolder, value);
				viewHolder.mImageViewPic.setVisibility(View.GONE);
			}
		};

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.farmerpig_list_item);
				initViewHolder(holder,convertView);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			setViewHolder(holder,(Farmerpig) getItem(position));
			return convertView;
		}
		
		
		private void initViewHolder(ViewHolder holder,View view){
			holder.mCliName = (TextView) view.findViewById(R.id.tvCli);
			holder.mTvName = (TextView) view.findViewById(R.id.tv_name);
			holder.mTvTel = (TextView) view.findViewById(R.id.tvTel);
			holder.mTvLocation = (TextView) view.findViewById(R.id.tvCliLocation);
			holder.mImageViewPic = (ImageView) view.findViewById(R.id.ivFarmerPigUnRead);
			holder.mjingpin=(TextView)view.findViewById(R.id.tvjingpin);
			holder.mFeedTime=(TextView)view.findViewById(R.id.tvFeedTime);
			holder.mWeight=(TextView)view.findViewById(R.id.tvWeight);
			holder.meat_ratio = (TextView) view.findViewById(R.id.tvMeat);
			holder.mUserName=(TextView)view.findViewById(R.id.tvRealName);
			holder.ll_weight = (LinearLayout) view.findViewById(R.id.ll_weight);
			holder.ll_meat_ratio = (LinearLayout) view.findViewById(R.id.ll_meat);
			holder.btn_add = (TextView) view.findViewById(R.id.btnAddEnd);
			holder.mGood=(ImageView)view.findViewById(R.id.ivGood);
			holder.mCliName.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Farmerpig farmerpig = (Farmerpig) v.getTag();
					ClientManageUtils.launchClientWorkRecordActivity(FarmerpigListActivity.this,
					WUtils.getFunId(FarmerpigListActivity.this), farmerpig.cli_id, farmerpig.cli_name);
				}
			});
			
			holder.btn_add.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Farmerpig farmerpig = (Farmerpig) v.getTag();
					String pig_id = farmerpig.getId();
					pushEvent(FarmerpigURL.Detail, pig_id,true);
				}
			});
		}
		private void setViewHolder(ViewHolder holder,Farmerpig farmerpig){
			if(farmerpig.is_add_end){
				holder.btn_add.setVisibility(View.VISIBLE);
			}else{
				holder.btn_add.setVisibility(View.GONE);
			}
			if(farmerpig.is_excellent){
				holder.mGood.setVisibility(View.VISIBLE);
			}else{
				holder.mGood.setVisibility(View.GONE);
			}
			mUnreadLoader.bindView(holder,farmerpig);
			if(farmerpig.has_compete){
				holder.mjingpin.setVisibility(View.VISIBLE);
			}else{
				holder.mjingpin.setVisibility(View.GONE);
			}
			if(!TextUtils.isEmpty(farmerpig.rizhenzhong) && !TextUtils.isEmpty(farmerpig.meat_ratio) && 
					(!(Float.parseFloat(farmerpig.rizhenzhong)<=0)&&!(Float.parseFloat(farmerpig.meat_ratio)<=0))){
				holder.ll_weight.setVisibility(View.VISIBLE);
				holder.ll_meat_ratio.setVisibility(View.VISIBLE);
				holder.meat_ratio.setText(farmerpig.meat_ratio);
				holder.mWeight.setText(farmerpig.rizhenzhong+" "+FarmerpigListActivity.this.
						getString(R.string.farmerpig_kg_per_one));
			}else{
				holder.ll_weight.setVisibility(View.GONE);
				holder.ll_meat_ratio.setVisibility(View.GONE);
			}
			if(farmerpig.isDraft()){
				SpannableStringBuilder builder = WUtils.buildDraftShowString();
				if(TextUtils.isEmpty(farmerpig.cli_id)){
					builder.append(getString(R.string.no_choose_client));
				}else{
					builder.append(farmerpig.cli_name);
				}
				holder.mCliName.setText(builder);
			}else{
				holder.mCliName.setText(farmerpig.cli_name);
			}
			
			holder.mCliName.requestLayout();
			holder.mCliName.setTag(farmerpig);
			holder.btn_add.setTag(farmerpig);
			
			holder.mFeedTime.setText(handleTime(farmerpig.initial_time, farmerpig.end_time));
			
			holder.mUserName.setText(farmerpig.uname);
			holder.mTvName.setText(farmerpig.cli_major_name);
			holder.mTvTel.setText(farmerpig.cli_major_cellphone);
			holder.mTvLocation.setText(farmerpig.cli_location);
		}
	}
	
	@Override
	protected String getAddText() {
		return null;
	}

	@Override
	public String onGetLoadEventCode() {
		return FarmerpigURL.List;
	}

}
