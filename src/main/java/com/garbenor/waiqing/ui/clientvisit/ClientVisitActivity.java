/*
 * Shows a pull-to-refresh list of client visits, where each row is a head part followed by the
 * summary, a photo strip and the location. onCreate looks up URL codes through ClientVisitUtils
 * for the current function id and registers the list loader and event handlers against them, so
 * modify, delete, add and comment events update the shared mSetAdapter or reload it.
 * onInitPullToRefreshPlugin registers plugins for one of three modes: a single client's visit
 * record, new additions, or a per-user list. If an adapter updater creator was set, as the record
 * mode does, onCreateSetAdapter builds the row head from it; otherwise ClientVisitHeadAdapter is
 * used. Tapping a row's name opens that client's visit record unless the list is already one.
 */
package com.garbenor.waiqing.ui.clientvisit;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Listener;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.fun.ListItemActivity;
import com.garbenor.waiqing.activity.fun.SimpleItemAdapter;
import com.garbenor.waiqing.adapter.wrapper.GraySeperatorAdapterWrapper;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.InputHttpValueActivityPlugin;
import com.garbenor.waiqing.ui.SimpleHttpParamActivityPlugin;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.comment.CommentsTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.ClientRecordListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.CommonUtils;
import com.garbenor.waiqing.ui.a.common_modules.LaunchFillTabButtonActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.NewAddListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.common_modules.SimpleNoResultTextProvider;
import com.garbenor.waiqing.ui.a.common_modules.UserListItemActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.list.ListTypeUtils;
import com.garbenor.waiqing.ui.a.filteritem.FindActivityBundleInitShower;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.menu.TimeMenuActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.ItemRefreshActivityEventHandler;
import com.garbenor.waiqing.ui.a.pulltorefresh.UpdateItemActivityEventHandler;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdater;
import com.garbenor.waiqing.ui.a.viewbuilder.AdapterUpdaterCreator;
import com.garbenor.waiqing.ui.clientmanage.plugin.ClientWorkListItemHeadUpdater;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.offline.OfflineListItemActivityPlugin;
import com.garbenor.waiqing.utils.OffsetImageSpan;
import com.garbenor.waiqing.utils.WUtils;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

public class ClientVisitActivity extends ListItemActivity<ClientVisit>
									implements OfflineListItemActivityPlugin.OfflineStatusTextViewProvider,
									OfflineListItemActivityPlugin.OfflineDeleteBtnShower{
	
	/**
	 * Default row head, built as a styled title (draft marker, star, client name, optional visit
	 * count with arrow) above a byline of user, time and comment count.
	 */
	private class ClientVisitHeadAdapter implements AdapterUpdater<ClientVisit, ClientVisitAdapter>{
		
		/**
		 * True adds the gray visit count and arrow to the title; drafts and offline mode pass
		 * false.
		 */
		private boolean mIsShowNumber;
		
		public ClientVisitHeadAdapter(boolean isShowNumber) {
			super();
			mIsShowNumber = isShowNumber;
		}

		@Override
		public View getView(ClientVisit item, ClientVisitAdapter adapter,
				int position, View convertView, ViewGroup parent) {
			// The click listener and the hidden unread icon are set only when the view is
			// inflated, and recycled views keep them.
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.clientvisit_list_item_head);
				SimpleViewHolder holder = SimpleViewHolder.get(convertView);
				// The activity's onClick handles tvName taps and reads the ClientVisit from the
				// tag set further down.
				holder.findView(R.id.tvName).setOnClickListener(ClientVisitActivity.this);
				holder.hide(R.id.ivUnread);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			
			SpannableStringBuilder ssb;
			if(adapter.isDraft()){
				ssb = WUtils.buildDraftShowString();
			}else{
				ssb = new SpannableStringBuilder();
			}
			// A "#" placeholder is covered by an image span showing the star icon, shifted 1dp on
			// the y axis.
			if(item.is_star){
				int start = ssb.length();
				ssb.append("#");
				ssb.setSpan(new OffsetImageSpan(parent.getContext(), R.drawable.visit_icon_star_yellow, 1)
					.setYOffset(SystemUtils.dipToPixel(parent.getContext(), 1)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			// With an empty name, drafts show the "no client chosen" prompt and other rows add
			// nothing.
			if(TextUtils.isEmpty(item.name)){
				if(adapter.isDraft()){
					ssb.append(WUtils.getString(R.string.no_choose_client));
				}
			}else{
				ssb.append(item.name);
			}
			if(mIsShowNumber){
				ssb.append(" ");
				// start marks where the count text begins, so the color and size spans cover only
				// that text; for the title "Acme", the space makes start 5.
				int start = ssb.length();
				ssb.append(getString(R.string.clientvisit_visit_num, item.visit_num));
				ssb.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.gray)), 
						start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.setSpan(new RelativeSizeSpan(0.8F), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				ssb.append(" ");
				start = ssb.length();
				ssb.append("#");
				ssb.setSpan(new OffsetImageSpan(parent.getContext(), R.drawable.gen_arrow_gray, 1)
					.setYOffset(SystemUtils.dipToPixel(parent.getContext(), 1)), start, ssb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			TextView tv = (TextView)holder.findView(R.id.tvName);
			tv.setText(ssb);
			// onClick reads this tag back to find the client id and name.
			tv.setTag(item);
			
			tv = (TextView)holder.findView(R.id.tvUserName);
			StringBuilder sb = new StringBuilder();
			// Draft and offline items were made on this device, so the byline shows the current
			// user's name instead of item.uname.
			if(adapter.isDraftOrOffline()){
				sb.append(WUtils.getSelfName());
			}else{
				sb.append(item.uname);
			}
			sb.append(", ");
			sb.append(item.getTimeShow());
			// The count part appears only when there are comments; with a count of 3 the byline is
			// "user, time, 3" followed by the two resource strings.
			if(item.getTotalCommCount() > 0){
				sb.append(", ");
				sb.append(item.getTotalCommCount());
				sb.append(WUtils.getString(R.string.tiao));
				sb.append(WUtils.getString(R.string.dianping));
			}
			tv.setText(sb);
			return convertView;
		}
	}
	
	/**
	 * FinalActivity.initInjectedView fills these fields by matching each idString to a view id in
	 * the clientvisit_adapter layout.
	 */
	private static class ClientViewHolder{
		
		@ViewInject(idString="tvSummary")
		public TextView mTextViewSummary;
		@ViewInject(idString="llvPhotos")
		public LinearListView mListViewPhotos;
		@ViewInject(idString="tvLocation")
		public TextView mTextViewLocation;
	}
	
	/**
	 * Each row is a vertical LinearLayout whose child 0 is the head view from mHeadUpdater,
	 * followed by the body content.
	 */
	protected class ClientVisitAdapter extends SimpleItemAdapter<ClientVisit>{		

		private AdapterUpdater<ClientVisit, ClientVisitAdapter> mHeadUpdater;
		
		public ClientVisitAdapter(AdapterUpdater<ClientVisit, ClientVisitAdapter> headUpdater) {
			super();
			mHeadUpdater = headUpdater;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ClientVisit item = (ClientVisit)getItem(position);
			ClientViewHolder holder = null;
			if(convertView == null){
				LinearLayout layout = new LinearLayout(parent.getContext());
				layout.setOrientation(LinearLayout.VERTICAL);
				layout.setBackgroundResource(R.drawable.selector_list_item_bg);
				layout.setPadding(0, 0, 0, WUtils.dipToPixel(15));
				// The head updater gets a null convertView, so it creates a new head view, which
				// becomes child 0.
				layout.addView(mHeadUpdater.getView(item, this,
						position, null, layout),new LinearLayout.LayoutParams(
								ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				convertView = layout;
				//添加完后，修改parent了。
				parent = layout;
				// The row layout is passed as the parent here, so the injected views below are
				// looked up inside the row.
				WUtils.inflate(parent.getContext(), R.layout.clientvisit_adapter, parent);
				
				holder = new ClientViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				// The summary is made copyable once, when the row is created.
				CopyHelper.setCopyable(holder.mTextViewSummary);
				convertView.setTag(holder);
			}else{
				ViewGroup group = (ViewGroup)convertView;
				holder = (ClientViewHolder)convertView.getTag();

				// On reuse, child 0 is the head built earlier. The returned view is discarded, so
				// rebinding depends on the updater updating the view it is passed.
				mHeadUpdater.getView(item, this,
						position, group.getChildAt(0), group);
			}
			
			SpannableStringBuilder ssb = new SpannableStringBuilder();
			// The label uses the custom-field alias for "summary", or the default string if there
			// is none; an empty summary shows the "not filled" text.
			ssb.append(getCustomFieldsAlias(item, "summary",getString(R.string.clientvisit_summary))).append(":");
			if(TextUtils.isEmpty(item.summary)){
				ssb.append(getString(R.string.no_fill));
			}else{
				ssb.append(item.summary);
			}
			holder.mTextViewSummary.setText(ssb);
			
			// Photos and location are rebound on every call because the row may be showing a
			// different item.
			ListTypeUtils.updateListPhotoUI(holder.mListViewPhotos, item.photo);
			
			CommonUtils.setLocation(holder.mTextViewLocation, item.visit_location);
			return convertView;
		}		
	}
	
	protected void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//注册网络请求
		ClientVisitURL urlProvider = ClientVisitUtils.getUrlProvider(WUtils.getFunId(this));
		// The list runner is registered on the global event manager and parses the list response
		// into ClientVisit objects.
		AndroidEventManager.getInstance().registerEventRunner(urlProvider.ClientVisitList,
				new SimpleGetListRunner(urlProvider.ClientVisitList, ClientVisit.class));
		// Modify events update the matching item, delete events remove it, and add events trigger
		// a pull-to-refresh.
		registerActivityEventHandlerEx(urlProvider.ClientVisitModify, 
				new UpdateItemActivityEventHandler(mSetAdapter,ClientVisit.class));
		registerActivityEventHandlerEx(urlProvider.ClientVisitDelete, 
				new DeleteItemActivityEventHandler(mSetAdapter));
		registerActivityEventHandlerEx(urlProvider.ClientVisitAdd,
				new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(urlProvider.ClientVisitComment,
				new ItemRefreshActivityEventHandler<ClientVisit>(mSetAdapter){
					@Override
					protected boolean onRefresh(ClientVisit item, com.garbenor.core.Event event) {
						// A new comment raises the item's count by one, which the byline shows.
						item.addTotalCommCount(1);
						return true;
					}
		});
		// Comment-deletion events find the item through the "visit_id" HTTP key, and the count is
		// lowered by one.
		registerActivityEventHandlerEx(urlProvider.ClientVisitCommentDel,
				new ItemRefreshActivityEventHandler<ClientVisit>(mSetAdapter){
					@Override
					protected boolean onRefresh(ClientVisit item, com.garbenor.core.Event event) {
						item.addTotalCommCount(-1);
						return true;
					}
		}.setIdHttpKey("visit_id"));
		
		// The "add_time" extra adds the comments tab, the time menu and its choose-time item.
		if(getIntent().getBooleanExtra("add_time", false)){
			registerPlugin(new CommentsTabButtonActivityPlugin(getTabButtonAdapter())
					.setCommentActivityClass(CommentMessageActivity.class));
			registerPlugin(ClientVisitUtils.addChooseTimes(this, new TimeMenuActivityPlugin(null)));
			getTabButtonAdapter().addChooseTimeItem();
		}
		// The add button tab is registered in every mode, labelled with clientvisit_add.
		registerPlugin(new LaunchFillTabButtonActivityPlugin(getTabButtonAdapter())
				.setAddStringId(R.string.clientvisit_add));
	};
	
	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
	}

	@Override
	public String onGetLoadEventCode() {
		// Returns the same ClientVisitList code that onCreate registered, so list loads use that
		// SimpleGetListRunner.
		return ClientVisitUtils.getUrlProvider(WUtils.getFunId(this)).ClientVisitList;
	}
	
	@Override
	protected String getAddText() {
		return null;
	}

	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		
		setNoResultTextProvider(new SimpleNoResultTextProvider());
		
		// The draft list and the main list are both wrapped in the same gray separator, with a
		// gray bar on top and content view handling turned off.
		registerPlugin(new DraftAdapterWrapPlugin() {
			
			@Override
			public BaseAdapter onWrapDraftAdapter(BaseAdapter adapter) {
				return new GraySeperatorAdapterWrapper(adapter)
				.setHandleContentView(false)
				.setTopGray(true);
			}
		});
		
		registerPlugin(new SetAdapterWrapPlugin() {
			
			@Override
			public BaseAdapter onWrapSetAdapter(BaseAdapter adapter) {
				return new GraySeperatorAdapterWrapper(adapter)
				.setHandleContentView(false)
				.setTopGray(true);
			}
		});
		
		// Picks one of three modes: a client's visit record, newly added visits, or the general or
		// per-user list.
		if(ClientVisitUtils.isVisitRecord(this)){
			// cli_id limits the record list to one client through
			// ClientRecordListItemActivityPlugin.
			String cliId = getIntent().getStringExtra("cli_id");
			
			setAdapterUpdaterCreator(new AdapterUpdaterCreator<ClientVisit, ClientVisitAdapter>() {
				
				@Override
				public AdapterUpdater<ClientVisit, ClientVisitAdapter> onCreateAdapterUpdater(
						BaseActivity activity) {
					// In record mode the head comes from ClientWorkListItemHeadUpdater, and the
					// time setter puts the star drawable to the left of the time when the visit is
					// starred, clearing it otherwise.
					return new ClientWorkListItemHeadUpdater<ClientVisit, ClientVisitAdapter>(activity)
					.setTimeTextSetter(new ClientWorkListItemHeadUpdater.TextSetter<ClientVisit>() {
						
						@Override
						public boolean onSetText(TextView tv, ClientVisit item) {
							if(item.is_star){
								tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.visit_icon_star_yellow, 0, 0, 0);
							}else{
								tv.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
							}
							return false;
						}
					});
				}
			});
			
			FindStyle findStyle = getFunctionConfiguration().getFindStyle();
			findStyle.addListActivityFindButton(getBaseScreen(), 
					new FindActivityBundleInitShower(findStyle.getFindActivityShower(this), new Listener<Bundle>() {
						@Override
						public void onListenCallback(Bundle data) {
							// The find screen's bundle and this activity's own intent both get
							// from_record = true.
							data.putBoolean("from_record", true);
						}
					}));
			getIntent().putExtra("from_record", true);
		
			registerPlugin(new ClientRecordListItemActivityPlugin<ClientVisit>(cliId)
						.setHasTimeTabBtn(false));
		}else if(ClientVisitUtils.isShowNewAdd(this)){
			// New-addition mode sends uid "-1" as an HTTP parameter.
			registerPlugin(new SimpleHttpParamActivityPlugin("uid", "-1"));
			registerPlugin(new NewAddListItemActivityPlugin<ClientVisit>());
		}else{
			// The find button is added only when this activity is not embedded in a parent
			// activity.
			if(getParent() == null){
				FindStyle findStyle = getFunctionConfiguration().getFindStyle();
				findStyle.addListActivityFindButton(getBaseScreen(), 
						new FindActivityBundleInitShower(findStyle.getFindActivityShower(this), new Listener<Bundle>() {
					@Override
					public void onListenCallback(Bundle data) {
						data.putBoolean("from_user", true);
					}
				}));
				getIntent().putExtra("from_user", true);
			}
			// The user filter applies only when online and when the intent carries a non-empty
			// uid.
			if(WUtils.isOfflineMode(this) == false){
				String uid = getIntent().getStringExtra("uid");
				if(TextUtils.isEmpty(uid) == false){
					registerPlugin(new UserListItemActivityPlugin<ClientVisit>(uid));
				}
			}
		}
		// Registered in every mode, after the mode-specific plugins.
		registerPlugin(new InputHttpValueActivityPlugin());
	}

	@Override
	protected SetBaseAdapter<ClientVisit> onCreateSetAdapter() {
		// If there is no creator, or the creator returns null, the default head is used, and it
		// shows visit counts only when online.
		AdapterUpdaterCreator<ClientVisit, ClientVisitAdapter> adapterUpdatercreator = getAdapterUpdaterCreator();
		AdapterUpdater<ClientVisit, ClientVisitAdapter> headUpdater = 
				adapterUpdatercreator != null ? adapterUpdatercreator.onCreateAdapterUpdater(this) : null;
		if(headUpdater == null){
			headUpdater = new ClientVisitHeadAdapter(WUtils.isOfflineMode(this) == false);
		}
		return new ClientVisitAdapter(headUpdater);
	}

	@Override
	protected SetBaseAdapter onCreateDraftAdapter() {
		// Draft rows always use the default head without visit counts.
		return new ClientVisitAdapter(new ClientVisitHeadAdapter(false));
	}

	@Override
	public int getOfflineStatusTextViewId() {
		// The offline status text is written into the head's tvName view.
		return R.id.tvName;
	}

	@Override
	public boolean isOfflineDeleteBtnAlwaysShow() {
		return true;
	}

	@Override
	public void onClick(View v) {
    	if(v.getId() == R.id.tvName){
    		// In record mode the list already belongs to one client, so tapping the name does
    		// nothing.
    		if(ClientVisitUtils.isVisitRecord(this) == false){
    			ClientVisit visit = (ClientVisit)v.getTag();
    			ClientVisitUtils.launchClientVisitRecordActivity(this, WUtils.getFunId(this), visit.cli_id, visit.name);
    		}			
    	}else{
    		super.onClick(v);
    	}
	};

	@Override
	public boolean isListCustomFields() {
		return true;
	}
}
