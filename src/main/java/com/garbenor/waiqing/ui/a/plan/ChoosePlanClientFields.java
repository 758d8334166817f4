/*
 * Provides a form field that lets the user pick the clients (Company items) for a plan, with
 * optional per-client remarks and an optional nested route list, and shows the picked clients
 * read-only on a detail screen. In fill mode, onBuildFillItem adds header rows, an empty-state tip
 * and the optional route field, then adds a sortable client section and registers plugins under
 * this field's id. FillActivityPlugin drives the tab buttons, row clicks, merging of results from
 * the chooser screen, emptiness checks and serialization of clients to JSON.
 * LaunchActivityIntercepter gathers the other fields' values before the chooser opens and blocks
 * it until a plan user is set. mClientAdapter and mChooseRouteFields are shared by the count,
 * empty tip and clear button, so a build method must run before getClientCount.
 */
package com.garbenor.waiqing.ui.a.plan;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver.OnPreDrawListener;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseActivity.ActivityEventHandler;
import com.garbenor.core.Event;
import com.garbenor.core.Listener;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.TipItem;
import com.garbenor.waiqing.activity.choose.ChooseCalendarStartAndEndTimeActivity.ChooseStartAndEndTimeIntercepterPlugin;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.activity.fun.FillActivity.CheckShowCancelFillDialogPlugin;
import com.garbenor.waiqing.activity.fun.FillActivity.FillDataContextHttpValueProvider;
import com.garbenor.waiqing.activity.fun.FillActivity.FillItemBuilder;
import com.garbenor.waiqing.activity.fun.FillActivity.InfoItemLaunchInfo;
import com.garbenor.waiqing.activity.fun.FillActivity.LaunchActivityInfoItemIntercepter;
import com.garbenor.waiqing.activity.fun.FillActivity.SetDataContextIdPlugin;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.adapter.InfoItemAdapter.FillItemViewProvider;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItem;
import com.garbenor.waiqing.adapter.InfoItemAdapter.InfoItemDisplayer;
import com.garbenor.waiqing.adapter.InfoItemSticky;
import com.garbenor.waiqing.adapter.wrapper.SortableAdapterWrapper;
import com.garbenor.waiqing.adapter.wrapper.SortableAdapterWrapper.Swapable;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.dialog.PositveButtonDialogClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.DataContextEmptyChecker;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.dataconvert.ListValuesDataContextCreator;
import com.garbenor.waiqing.ui.a.fieldsitem.view.EmptyViewProvider;
import com.garbenor.waiqing.ui.a.plan.client.SelectClientActivity;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter.TabButtonInfo;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.clientmanage.Company;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.tip.TipHollowLayout;
import com.garbenor.waiqing.utils.WUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChoosePlanClientFields extends FieldsItem{

	/**
	 * Chooser launched for this field; addInfoItemLaunchInfo reads it during onBuildFillItem, so
	 * setSelectClientActivityClass only has an effect if called before that.
	 */
	private Class<? extends Activity> mSelectClientActivityClass = SelectClientActivity.class;
	/**
	 * Created by onBuildFillItem (editable rows) or onBuildDetailItems (read-only rows);
	 * getClientCount and every plugin dereference it without a null check.
	 */
	private ClientAdapter mClientAdapter;
	/**
	 * Field ids that LaunchActivityIntercepter skips when it gathers values to pass to a chooser:
	 * this field's own id and, with routes, the route field's id.
	 */
	private List<String> mNotBuildValueIds = new ArrayList<String>();
	/**
	 * Id of the time field whose data context supplies the start and end time checked before a
	 * route is inserted.
	 */
	private String mChooseTimeId;
	/**
	 * Id of the plan-user field; its value supplies the uid for launch parameters and the is_lead
	 * default, and a new user chosen there clears the client list.
	 */
	private String mChoosePlanUserItemId;
	/**
	 * Non-null only when mHasRoute was true at fill build time; every access to it is guarded by a
	 * null check.
	 */
	private ChoosePlanRouteFields mChooseRouteFields;
	private String mEmptyTip;

	private String mClearClientDialogMsg;
	private String mClearClientTabBtnId;
	
	/**
	 * When null, getView fills it lazily with the default visited text the first time a visited
	 * client is drawn.
	 */
	private String mClientFinishStatusText;
	
	private boolean mHasRoute;
	/**
	 * Set from the "has_plan_remark" function value in onBuildFillItem; when false, remark text
	 * stays hidden and name clicks do nothing.
	 */
	private boolean mHasRemark;
	private boolean mLimitRouteTime;
	
	/**
	 * Sets the default name; onBuildFillItem substitutes the customer string only if the name is
	 * empty by then.
	 */
	public ChoosePlanClientFields(String id,String cihoosePlanUserId) {
		super(id);
		
		setName(R.string.plan_in_client);
		
		mChoosePlanUserItemId = cihoosePlanUserId;
	}
	
	/**
	 * Must be called before onBuildFillItem, which decides from mHasRoute whether to add the route
	 * field and the insert-route tab button.
	 */
	public ChoosePlanClientFields setHasRoute(boolean has,String chooseTimeId){
		mHasRoute = has;
		mChooseTimeId = chooseTimeId;
		return this;
	}

	public ChoosePlanClientFields setSelectClientActivityClass(Class<? extends Activity> cls) {
		mSelectClientActivityClass = cls;
		return this;
	}
	
	public ChoosePlanClientFields setEmptyTip(int res){
		return setEmptyTip(WUtils.getString(res));
	}
	
	/**
	 * The resolved text is used as the tab button id, and onTabButtonClicked matches clicks
	 * against it by string equality.
	 */
	public ChoosePlanClientFields setClearClientTabBtnId(int res){
		return setClearClientTabBtnId(WUtils.getString(res));
	}

	public ChoosePlanClientFields setEmptyTip(String emptyTip) {
		mEmptyTip = emptyTip;
		return this;
	}
	
	public ChoosePlanClientFields setClearClientTabBtnId(String clearTabBtnId) {
		mClearClientTabBtnId = clearTabBtnId;
		return this;
	}
	
	public ChoosePlanClientFields setClearClientDialogMsg(String msg) {
		mClearClientDialogMsg = msg;
		return this;
	}
	
	public ChoosePlanClientFields setClientFinishStatusText(String text){
		mClientFinishStatusText = text;
		return this;
	}
	
	@Override
	public void onBuildFillItem(FillActivity activity, InfoItemAdapter ia) {
		if(TextUtils.isEmpty(getName())){
			setName(R.string.customer);
		}
		
		// The flag is read before anything else because it decides whether the creator wrapping
		// below and the remark lookups in ClientAdapter.getView take effect.
		mHasRemark = activity.getFunctionConfiguration().getValues().getBooleanValue("has_plan_remark", false);
		if(mHasRemark){
			final PlanRemarkActivityPlugin remarkInterface = new PlanRemarkActivityPlugin()
				.addRemarkChangeListener(new Listener<String>() {
					
					@Override
					public void onListenCallback(String remark) {
						if(mClientAdapter != null){
							mClientAdapter.notifyDataSetChanged();
						}
					}
				});
			activity.registerPlugin(remarkInterface);
			// Wraps the current creator so that every data context it builds also feeds the remark
			// plugin: a map from company id to that company's "remark" value.
			final ValuesDataContextCreator wrapCreator = getValuesDataContextCreator();
			setValuesDataContextCreator(new ValuesDataContextCreator() {
				
				@Override
				public DataContext createDataContext(Propertys p) {
					DataContext dc = wrapCreator.createDataContext(p);
					List<Company> listObj = dc.getItems(Company.class);
					HashMap<String, String> map = new HashMap<String, String>();
					for(Company company : listObj){
						map.put(company.getId(), company.getPropertys().getStringValue("remark"));
					}
					// The map is handed to the plugin before the data context is returned, so rows
					// drawn afterwards can read the remarks.
					remarkInterface.setRemarks(map);
					return dc;
				}
			});
		}
		
		List<InfoItem> listInfo = new ArrayList<InfoItem>();
		// Gray spacer row first, then the sticky header row, which is editable here.
		buildHeaderInfoItems(listInfo, true);
		for(InfoItem info : listInfo){
			ia.addItem(info);
		}
		
		// One plugin instance serves as the id plugin, the empty-tip click target, the delete/star
		// click target and the adapter's item observer.
		FillActivityPlugin plugin = new FillActivityPlugin();
		activity.registerIdPlugin(getId(), plugin);
		
		activity.addInfoItemLaunchInfo(getId(), mSelectClientActivityClass);
		// This field's own value is excluded when LaunchActivityIntercepter builds values for the
		// chooser.
		mNotBuildValueIds.add(getId());
		activity.registerIdPlugin(getId(), new LaunchActivityIntercepter());
		activity.setEmptyDataContext(getId());
		
		String emptyTip = mEmptyTip;
		if(TextUtils.isEmpty(emptyTip)){
			emptyTip = activity.getString(R.string.visit_addplanvisitclient);
		}
		// The item id "empty_tip" is what onItemCountChanged refreshes by name.
		ia.addItem(InfoItem.build("empty_tip",emptyTip).viewProvider(new EmptyClientTipViewProvider(plugin)));
		// Defaulted here because FillActivityPlugin.onPostCreate and onItemCountChanged use it as
		// a button id.
		if(TextUtils.isEmpty(mClearClientTabBtnId)){
			mClearClientTabBtnId = activity.getString(R.string.visit_cleanclient);
		}
		
		// Built after the outer plugin is registered, since ChoosePlanRouteFields.onBuildFillItem
		// looks up the first registered FillActivityPlugin to observe route changes.
		if(mHasRoute){
			mChooseRouteFields = new ChoosePlanRouteFields("route");
			mChooseRouteFields.setValuesDataContextCreator(new ListValuesDataContextCreator("route_list", Route.class))
				.buildFillItem(activity, ia);
			mNotBuildValueIds.add(mChooseRouteFields.getId());
		}
		
		mClientAdapter = new ClientAdapter(plugin);
		// The wrapper enables drag sorting by the R.id.viewSort handle and reorders through
		// ClientAdapter.swapItem.
		activity.getInfoItemSectionAdapter().addSection(new SortableAdapterWrapper(mClientAdapter,activity.getListView())
			.setSortViewId(R.id.viewSort));
		// Adding or removing clients then calls onItemCountChanged, which refreshes the tip,
		// header count and clear button.
		mClientAdapter.registerItemObserver(plugin);
		
		// Registered under the plan-user field id so that this plugin sees that field's find
		// results and can clear clients when the user changes.
		activity.registerIdPlugin(mChoosePlanUserItemId, new ChoosePlanUserActivityPlugin());
	}
	
	/**
	 * Adds two rows: a gray spacer and the header whose name is redrawn with the live client
	 * count; edit controls whether the header row can be filled.
	 */
	private void buildHeaderInfoItems(List<InfoItem> listInfo,boolean edit){
		listInfo.add(InfoItem.build(getId() + "_gray")
				.viewProvider(new HeaderGrayProvider()));
		listInfo.add(InfoItem.build(getId())
				.setCanFill(edit)
				.nameDisplayer(createClientCountNameDisplayer())
				.viewProvider(new HeaderViewProvider()));
	}
	
	@Override
	protected void onBuildDetailItems(DetailActivity activity, List<InfoItem> itemList) {
		buildHeaderInfoItems(itemList, false);
		
		mClientAdapter = new DetailClientAdapter();
		activity.addAdapterToSection(mClientAdapter);
		
		final ValuesDataContextCreator wrapCreator = getValuesDataContextCreator();
		setValuesDataContextCreator(new ValuesDataContextCreator() {
			
			@Override
			public DataContext createDataContext(Propertys p) {
				DataContext dc = wrapCreator.createDataContext(p);
				mClientAdapter.replaceAll(dc.getItems(Company.class));
				activity.notifyInfoItemChanged(getId());
				
				return dc;
			}
		});
	}
	
	/**
	 * The name is rebuilt on every bind, e.g. name "Clients", routes with cli_num 3 and 4 and 5
	 * listed clients give "Clients(12)".
	 */
	private InfoItemDisplayer createClientCountNameDisplayer(){
		return new InfoItemDisplayer() {
			
			@Override
			public boolean displayInfo(TextView tv, CharSequence name, InfoItem item) {
				tv.setText(getName() + "(" + getClientCount() + ")");
				return true;
			}
		};
	}
	
	/**
	 * Sums cli_num over every listed route and adds the number of clients listed directly; with no
	 * route field only the client list counts.
	 */
	public int getClientCount(){
		int clientCount = 0;
		if(mChooseRouteFields != null){
			for(Route route : mChooseRouteFields.mAdapter.getAllItem()){
				clientCount += route.cli_num;
			}
		}
		clientCount += mClientAdapter.getCount();
		return clientCount;
	}
	
	/**
	 * Empties the client list when a different plan user is picked, because the chosen clients
	 * belong to the previous user.
	 */
	private class ChoosePlanUserActivityPlugin extends ActivityPlugin<FillActivity> 
		implements SetDataContextIdPlugin{

		private String mOldUserId;
		
		@Override
		public void onHandleFindResult(String extraId,
				DataContext dataContext) {
			// Only results produced by choosing count; mOldUserId starts null, so the first chosen
			// user with a non-null id also clears the list, and picking the same user again keeps
			// it.
			if(mActivity.isSetFindResultFromChoose() 
					&& !TextUtils.equals(dataContext.getId(), mOldUserId)){
				mOldUserId = dataContext.getId();
				mClientAdapter.clear();
			}
		}
	}
	
	/**
	 * Sticky header row: the layout is inflated and styled only once, while the name is rebound on
	 * every call through the item's name displayer.
	 */
	private static class HeaderViewProvider implements FillItemViewProvider,InfoItemSticky{

		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_version2_divider);
				convertView.findViewById(R.id.tvCollapse).setVisibility(View.GONE);
				TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
				tvName.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				SystemUtils.setTextColorResId(tvName,R.color.fill_name_normal);
			}
			
			TextView tvName = (TextView) convertView.findViewById(R.id.tvName);
			
			InfoItemAdapter.setInfoItemInfo(item, tvName,item.mNameDisplayer,item.mName);
			
			return convertView;
		}

		@Override
		public boolean isSticky() {
			return true;
		}
		
	}
	
	/**
	 * Spacer made of a horizontal line above a 15dp block; the content never changes, so a
	 * recycled view is returned as it is.
	 */
	private static class HeaderGrayProvider implements FillItemViewProvider{

		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				LinearLayout ll = new LinearLayout(parent.getContext());
				convertView = ll;
				ll.setOrientation(LinearLayout.VERTICAL);
				WUtils.inflate(parent.getContext(), R.layout.gen_horizontal_line, ll);
				
				View view = new View(parent.getContext());
				view.setMinimumHeight(WUtils.dipToPixel(15));
				view.setBackgroundColor(view.getResources().getColor(R.color.statistic_bg));
				ll.addView(view);
			}
			return convertView;
		}
	}
	
	/**
	 * Fields are filled by their ViewInject ids when buildConvertView creates the row.
	 */
	private static class ClientViewHolder{
		@ViewInject(idString = "tvName")
		TextView mTextViewName;
		@ViewInject(idString = "tvStatus")
		TextView mTextViewStatus;
		@ViewInject(idString = "tvRemark")
		TextView mTextViewRemark;
		@ViewInject(idString = "ivImportant")
		ImageView mImageViewStar;
		@ViewInject(idString = "ivDel")
		View mViewDel;
		@ViewInject(idString = "viewEdit")
		View mViewEdit;
		@ViewInject(idString = "viewName")
		View mViewName;
	}
	
	/**
	 * Editable client rows: drag sorting through Swapable, a one-time guide overlay through
	 * OnPreDrawListener, and opening the remark editor through name clicks; delete and star clicks
	 * go to mListener.
	 */
	private class ClientAdapter 
			extends SetBaseAdapter<Company> 
			implements Swapable,OnPreDrawListener,OnClickListener{
		
		private OnClickListener mListener;
		/**
		 * Null until first read from TipItem; true means the "choose_plan_client_tip" key has not
		 * been saved yet.
		 */
		private Boolean mNeedTip;
		/**
		 * The row at position 0 that currently holds the pre-draw listener.
		 */
		private View mFirstConvertView;
		/**
		 * The guide overlay while it is shown, otherwise null.
		 */
		private View mTipView;

		public ClientAdapter(OnClickListener listener) {
			mListener = listener;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			convertView = buildConvertView(ClientViewHolder.class, convertView, parent.getContext(), 
					R.layout.plan_fields_adapter_clientitem);
			ClientViewHolder holder = (ClientViewHolder)convertView.getTag();
			Company client = (Company) getItem(position);
			holder.mTextViewName.setText(client.getName());
			holder.mTextViewName.setOnClickListener(this);
			holder.mViewName.setOnClickListener(this);
			// Status 2 marks a visited client: its edit controls are hidden and it shows only the
			// finish text, so it can be neither deleted nor starred.
			if(client.status == 2){
				holder.mViewEdit.setVisibility(View.GONE);
				holder.mTextViewStatus.setVisibility(View.VISIBLE);
				if(mClientFinishStatusText == null){
					mClientFinishStatusText = WUtils.getString(R.string.visit_plan_visited);
				}
				holder.mTextViewStatus.setText(mClientFinishStatusText);
			}else{
				holder.mViewEdit.setVisibility(View.VISIBLE);
				holder.mViewDel.setOnClickListener(mListener);
				holder.mImageViewStar.setOnClickListener(mListener);
				holder.mImageViewStar.setSelected(client.is_important);
				holder.mTextViewStatus.setVisibility(View.GONE);
			}
			// Every clickable view carries the Company as its tag, so the click handlers recover
			// the client from the view alone.
			holder.mViewDel.setTag(client);
			holder.mImageViewStar.setTag(client);
			holder.mTextViewName.setTag(client);
			holder.mViewName.setTag(client);
			if(mHasRemark){
				// The remark plugin is looked up from the hosting activity; onBuildFillItem
				// registered it when remarks are enabled.
				PlanRemarkActivityPlugin pm =
						WUtils.getSinglePlugin((BaseActivity) convertView.getContext(), PlanRemarkActivityPlugin.class);
				String text = pm.getRemark(client.getId());
				if(TextUtils.isEmpty(text)){
					holder.mTextViewRemark.setVisibility(View.GONE);
				}else{
					holder.mTextViewRemark.setVisibility(View.VISIBLE);
					holder.mTextViewRemark.setText(WUtils.getString(R.string.remark) + ": " + text);
				}
			}else{
				holder.mTextViewRemark.setVisibility(View.GONE);
			}
			if(mHasRemark){
				if(mNeedTip == null){
					mNeedTip = TipItem.read("choose_plan_client_tip") == null;
				}
				// Only the row at position 0 anchors the guide; the listener moves to the newest
				// position-0 view so that only one view holds it.
				if(mNeedTip && position == 0){
					if(mFirstConvertView != null){
						mFirstConvertView.getViewTreeObserver().removeOnPreDrawListener(this);
					}
					convertView.getViewTreeObserver().addOnPreDrawListener(this);
					mFirstConvertView = convertView;
				}
			}
			
			return convertView;
		}

		@Override
		public void swapItem(int fromPosition, int toPosition) {
			// Swaps in the backing list directly; position i and j are indices into the adapter's
			// current order.
			Collections.swap(mListObject, fromPosition, toPosition);
		}

		@Override
		public void onClick(View v) {
			// The name click opens the remark editor for that client and also dismisses the guide
			// if it is showing.
			if(mHasRemark){
				Company client = (Company) v.getTag();
				
				PlanRemarkActivityPlugin pm =
						WUtils.getSinglePlugin((BaseActivity) v.getContext(), PlanRemarkActivityPlugin.class);
				pm.launchFillRemark(client.getId());
				tipFinish();
			}
		}

		@Override
		public boolean onPreDraw() {
			// The listener removes itself and clears mNeedTip first, so the overlay is built once
			// and later getView calls do not attach it again.
			mFirstConvertView.getViewTreeObserver().removeOnPreDrawListener(this);
			mNeedTip = false;
			
			TipHollowLayout view = new TipHollowLayout(mFirstConvertView.getContext());
			view.setOrientation(TipHollowLayout.VERTICAL);
			// The hollow overlay is cut around the first row, and the returned rect positions the
			// guide 35dp below that rect's top.
			Rect rect = view.setHollowView(mFirstConvertView);
			mTipView = view;
			
			view.setPadding(0, rect.top + WUtils.dipToPixel(35), 0, 0);
			Activity ac = (Activity) mFirstConvertView.getContext();
			
			ImageView iv = new ImageView(ac);
			iv.setImageResource(R.drawable.tip2_guide_add_note);
			view.addView(iv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			
			View tvOk = SystemUtils.inflate(ac, R.layout.main_tip_ok_btn);
			tvOk.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					tipFinish();
				}
			});
			// OK button is 85dp wide, 20dp below the image and 37dp from the left.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(WUtils.dipToPixel(85), 
					LinearLayout.LayoutParams.WRAP_CONTENT);
			lp.topMargin = WUtils.dipToPixel(20);
			lp.leftMargin = WUtils.dipToPixel(37);
			view.addView(tvOk, lp);
			
			// Overlay is added over the whole activity content; returning true lets the current
			// draw go ahead.
			ac.addContentView(view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, 
					FrameLayout.LayoutParams.MATCH_PARENT));
			
			return true;
		}
		
		/**
		 * Saving the key only while the overlay is shown means TipItem.read returns non-null
		 * afterwards, so mNeedTip starts false and the guide does not return.
		 */
		private void tipFinish(){
			if(mTipView != null){
				TipItem.save("choose_plan_client_tip");
				WUtils.removeViewFromParent(mTipView);
				mTipView = null;
			}
		}
	}
	
	/**
	 * Read-only rows for the detail screen: just a name and an icon chosen by is_important, with
	 * no click listeners, so a null listener is passed up.
	 */
	private class DetailClientAdapter extends ClientAdapter{

		public DetailClientAdapter() {
			super(null);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.plan_fields_adapter_detail_client);
			}
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			Company item = (Company) getItem(position);
			holder.setText(R.id.tvName, item.getName());
			
			holder.setImageResId(R.id.ivImportant, item.is_important ? 
					R.drawable.tab2_btn_star_yellow : R.drawable.gen2_icon_custom);
			
			return convertView;
		}
	}
	
	/**
	 * Row with the "add clients" text; the text is set once from the item name, while the click
	 * target and visibility are refreshed on every call.
	 */
	private class EmptyClientTipViewProvider implements FillItemViewProvider{
		
		View.OnClickListener mOnClickListener;

		public EmptyClientTipViewProvider(View.OnClickListener listener) {
			mOnClickListener = listener;
		}

		@Override
		public View getView(int position, InfoItem item, View convertView,
				ViewGroup parent, InfoItemAdapter adapter) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext(), R.layout.fields_empty_client_tip);
				TextView tv = (TextView)convertView.findViewById(R.id.tv);
				tv.setText(item.mName);
			}
			
			TextView tv = (TextView)convertView.findViewById(R.id.tv);
			tv.setOnClickListener(mOnClickListener);
			// Shown only with zero total clients and no routes; a route with cli_num 0 still hides
			// the tip through the second test.
			if(getClientCount() == 0 && (mChooseRouteFields == null 
					|| mChooseRouteFields.mAdapter.getCount() == 0)){
				tv.setVisibility(View.VISIBLE);
			}else{
				tv.setVisibility(View.GONE);
			}
			return convertView;
		}

	}
	
	/**
	 * Nested field holding the routes chosen for the plan; each route adds its cli_num to the
	 * outer client count.
	 */
	private class ChoosePlanRouteFields extends FieldsItem{

		private RouteAdapter mAdapter;
		
		public ChoosePlanRouteFields(String id) {
			super(id);
		}

		@Override
		public void onBuildFillItem(FillActivity activity,
				InfoItemAdapter ia) {
			ChooseRouteFillActivityPlugin plugin = new ChooseRouteFillActivityPlugin();
			// Registers a hidden (EmptyViewProvider) item that may be empty, uses the plugin below
			// and launches ChooseRouteActivity.
			new FillItemBuilder(InfoItem.build(getId())
				.viewProvider(new EmptyViewProvider())
				.setCanFill())
				.canEmpty(true)
				.idPlugin(plugin)
				.launchClass(ChooseRouteActivity.class)
				.build(ia, activity);
			mAdapter = new RouteAdapter(plugin);
			activity.getInfoItemSectionAdapter().addSection(mAdapter);
			
			activity.addIgoneDraftId(getId());
			activity.registerIdPlugin(getId(), new LaunchActivityIntercepter());
			
			// Only the first FillActivityPlugin is attached, so route additions and removals also
			// refresh the outer tip, header count and clear button.
			Iterator<FillActivityPlugin> iterator = activity.getPlugins(FillActivityPlugin.class).iterator();

			if (iterator.hasNext()) {
				FillActivityPlugin next = iterator.next();
				mAdapter.registerItemObserver(next);
			}
			
			if(mLimitRouteTime){
				activity.registerIdPlugin(mChooseTimeId, new ChooseTimeFillActivityPlugin());
			}
		}
		
		/**
		 * When routes are already chosen, tags the time chooser's intent with
		 * RouteChooseStartAndEndIntercepter by class name; returning false lets the launch go
		 * ahead.
		 */
		private class ChooseTimeFillActivityPlugin implements LaunchActivityInfoItemIntercepter{

			@Override
			public boolean onInterceptLaunchActivityInfoItem(Intent intent,
					InfoItemLaunchInfo info, InfoItem infoItem) {
				if(mAdapter.getCount() > 0){
					SystemUtils.addPluginClassName(intent, RouteChooseStartAndEndIntercepter.class);
				}
				return false;
			}
			
		}
		
		/**
		 * Route rows; click listeners are attached only when a view is inflated because the
		 * listener never changes, while tags and texts are rebound on each call.
		 */
		private class RouteAdapter extends SetBaseAdapter<Route>{
			
			private OnClickListener mOnClickListener;
			
			public RouteAdapter(OnClickListener listener) {
				mOnClickListener = listener;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				SimpleViewHolder holder;
				if(convertView == null){
					convertView = SystemUtils.inflate(parent.getContext(), R.layout.plan_fields_route);
					holder = new SimpleViewHolder(convertView);
					holder.findView(R.id.viewRoute).setOnClickListener(mOnClickListener);
					holder.findView(R.id.viewEdit).setOnClickListener(mOnClickListener);
					convertView.setTag(holder);
				}else{
					holder = (SimpleViewHolder) convertView.getTag();
				}
				
				Route item = (Route) getItem(position);
				holder.setText(R.id.tvName, item.route_name);
				// Shows the route's client total through a formatted string resource.
				holder.setText(R.id.tvInfo, R.string.plan_total_client,item.cli_num);
				holder.findView(R.id.viewEdit).setTag(item);
				holder.findView(R.id.viewRoute).setTag(item);
				return convertView;
			}
		}
		
		/**
		 * Plugin for the route field: loads chooser results, handles the insert-route button,
		 * syncs with route edit and delete events, and serializes route ids.
		 */
		private class ChooseRouteFillActivityPlugin 
				extends ActivityPlugin<FillActivity> 
				implements SetDataContextIdPlugin,TabButtonClickActivityPlugin,FillDataContextHttpValueProvider,
							LaunchActivityInfoItemIntercepter,ActivityEventHandler,
							DataContextEmptyChecker,OnClickListener,CheckShowCancelFillDialogPlugin{
			
			@Override
			protected void onAttachActivity(FillActivity activity) {
				super.onAttachActivity(activity);
				
				// Subscribes to route deletion and change events so that the listed routes follow
				// edits made on other screens.
				activity.registerActivityEventHandlerEx("/Patrol/RouteDel", this);
				activity.registerActivityEventHandlerEx("/Patrol/AltRoute", this);
			}
			
			@Override
			public void onHandleFindResult(String extraId,
					DataContext dataContext) {
				// The chooser returns the full selection, so the list is replaced rather than
				// merged.
				mAdapter.replaceAll(dataContext.getItems(Route.class));
			}

			@Override
			public boolean onTabButtonClicked(TabButtonAdapter adapter,
					TabButtonInfo info) {
				if(info.getId().equals(WUtils.getString(R.string.plan_insert_route))){
					// Without a time data context the click is consumed and nothing happens; with
					// mLimitRouteTime set, a range that spans more than one day shows a dialog
					// instead of launching.
					DataContext dc = mActivity.getDataContext(mChooseTimeId);
					if(dc != null){
						if(mLimitRouteTime && !DateUtils.isDateDayEqual(dc.getStartTime(), dc.getEndTime())){
							mActivity.showYesNoDialog(R.string.ok, 0, R.string.plan_route_need_single_day_dialog_msg, null);
						}else{
							mActivity.requestLaunchInfoItem(getId(), null);
						}
					}
					return true;
				}
				return false;
			}

			@Override
			public void onHandleEventEnd(Event event, BaseActivity scopeActivity) {
				if(event.isEventCode("/Patrol/AltRoute")){
					if(event.isSuccess()){
						// The event parameter map carries route_id, name and client; cli_num
						// becomes the length of the client JSON array, e.g. "[1,2,3]" gives 3.
						HashMap<String, String> param = event.findParam(HashMap.class);
						String id = param.get("route_id");
						if(!TextUtils.isEmpty(id)){
							Route route = mAdapter.getItemById(id);
							if(route != null){
								route.route_name = param.get("name");
								route.cli_num = WUtils.safeToJsonArray(param.get("client")).length();
								mAdapter.notifyDataSetChanged();
							}
						}
					}
				}else if(event.isEventCode("/Patrol/RouteDel")){
					if(event.isSuccess() && mAdapter != null){
						// The deleted route's id is the event's String parameter; removal goes
						// through the adapter so observers see the count change.
						String id = event.findParam(String.class);
						mAdapter.removeItemById(id);
					}
				}
			}

			@Override
			public boolean onCheckEmpty(DataContext dc) {
				return mAdapter.getCount() <= 0;
			}

			@Override
			public void onClick(View v) {
				int id = v.getId();
				// The edit view removes the route from the plan; the route view opens its detail
				// screen by id.
				if(id == R.id.viewEdit){
					Route route = (Route) v.getTag();
					mAdapter.removeItem(route);
				}else if(id == R.id.viewRoute){
					Route r = (Route) v.getTag();
					Bundle bundle = new Bundle();
					bundle.putString("id", r.getId());
					SystemUtils.launchActivity(mActivity, RouteDetailActivity.class, bundle);
				}
			}

			@Override
			public boolean onInterceptLaunchActivityInfoItem(Intent intent,InfoItemLaunchInfo info,
					InfoItem infoItem) {

				// Passes the current routes as the "data" extra, copied into a new ArrayList.
				intent.putExtra("data", new ArrayList<Route>(mAdapter.getAllItem()));
				
				return false;
			}

			@Override
			public void onBuildFillHttpValue(String itemid, DataContext dc,
					Propertys p) {
				// Posts the route ids as a JSON array under this field's id, e.g. ["r1","r2"].
				JSONArray jsArray = new JSONArray();
				for(Route route : mAdapter.getAllItem()){
					jsArray.put(route.getId());
				}
				p.put(getId(), jsArray);
			}

			@Override
			public boolean onCheckShowCancelFillDialog() {
				return mAdapter.getCount() > 0;
			}
			
		}
	}
	
	/**
	 * Main plugin for the client field; it is the click listener for rows and the empty tip, and
	 * observes both adapters.
	 */
	private class FillActivityPlugin extends ActivityPlugin<FillActivity> 
				implements TabButtonClickActivityPlugin,OnClickListener,
					SetDataContextIdPlugin,LaunchActivityInfoItemIntercepter,
					SetBaseAdapter.ItemObserver,DataContextEmptyChecker,
					CheckShowCancelFillDialogPlugin,FillDataContextHttpValueProvider{
		
		@Override
		protected void onPostCreate(Bundle savedInstanceState) {
			super.onPostCreate(savedInstanceState);
			
			TabButtonAdapter adapter = mActivity.getTabButtonAdapter();
			// The clear button starts disabled and is enabled by onItemCountChanged once clients
			// or routes exist.
			adapter.addItem(mClearClientTabBtnId, R.drawable.tab2_btn_cancel);
			adapter.addItem(R.string.clientmanage_add_client, R.drawable.tab_btn_plus);
			adapter.setAddId(null);
			// The insert-route button is added only when routes are enabled;
			// ChooseRouteFillActivityPlugin handles its click.
			if(mHasRoute){
				adapter.addItem(R.string.plan_insert_route, R.drawable.tab_btn_path);
			}
			adapter.setEnableItem(mClearClientTabBtnId, false);
		}

		@Override
		public boolean onTabButtonClicked(TabButtonAdapter adapter,
				TabButtonInfo info) {
			if(info.getId().equals(WUtils.getString(R.string.clientmanage_add_client))){
				mActivity.requestLaunchInfoItem(getId(), null);
				return true;
			}else if(info.getId().equals(mClearClientTabBtnId)){
				if(TextUtils.isEmpty(mClearClientDialogMsg)){
					mClearClientDialogMsg = WUtils.getString(R.string.plan_clear_client_dialog_msg);
				}
				mActivity.showYesNoDialog(R.string.ok, R.string.cancel,
						mClearClientDialogMsg, 
						new PositveButtonDialogClickListener() {
					
					@Override
					public void onPositiveButtonClicked(DialogInterface dialog) {
						List<Company> listRemove = new ArrayList<Company>();
						for(Company client : mClientAdapter.getAllItem()){
							if(client.status != 2){
								listRemove.add(client);
							}
						}
						mClientAdapter.removeAllItem(listRemove);
						if(mChooseRouteFields != null){
							mChooseRouteFields.mAdapter.clear();
						}
					}
				});
				return true;
			}
			return false;
		}

		@Override
		public void onClick(View v) {
			int id = v.getId();
			// Dispatches by view id: delete removes the tagged client, the star flips is_important
			// and redraws, and the empty-tip text opens the chooser.
			if(id == R.id.ivDel){
				Company client = (Company) v.getTag();
				mClientAdapter.removeItem(client);
			}else if(id == R.id.ivImportant){
				Company client = (Company) v.getTag();
				client.is_important = !client.is_important;
				mClientAdapter.notifyDataSetChanged();
			}else if(id == R.id.tv){
				mActivity.requestLaunchInfoItem(getId(), null);
			}
		}

		@Override
		public void onHandleFindResult(String extraId,
				DataContext dataContext) {
			// Result from the chooser: remarks are restored from the result, visited clients are
			// moved to the end, and the result is merged into the current list.
			List<Company> listObj = dataContext.getItems(Company.class);
			if(mActivity.isSetFindResultFromChoose()){
				if(mHasRemark){ //回来重新set remark
					@SuppressWarnings("unchecked")
					HashMap<String, String> map = (HashMap<String, String>) dataContext.getValue("remarks");
					WUtils.getSinglePlugin((BaseActivity)mActivity, PlanRemarkActivityPlugin.class)
						.setRemarks(map);
				}
				
				try{
					// Collections.sort is stable, so e.g. [A(2), B(1), C(2), D(1)] becomes [B, D,
					// A, C]: visited clients go last and keep their order.
					Collections.sort(listObj, new Comparator<Company>() {

						@Override
						public int compare(Company lhs, Company rhs) {
							int result = 0;
							if(lhs.status != rhs.status){
								if(lhs.status == 2){
									result = 1;
								}else if(rhs.status == 2){
									result = -1;
								}
							}
							return result;
						}
					});
				}catch (Exception e) {
					e.printStackTrace();
					List<Company> listVisited = new ArrayList<Company>();
					for(Company company : listObj){
						if(company.status == 2){
							listVisited.add(company);
						}
					}
					listObj.removeAll(listVisited);
					listObj.addAll(0, listVisited);
				}
			}
			List<Company> listAll = mClientAdapter.getAllItem();
			List<Company> listAdd = new ArrayList<Company>();
			List<Company> listRemove = new ArrayList<Company>();
			// Merge by List.indexOf: matching entries are replaced in place, missing ones removed
			// and new ones prepended in result order, e.g. current [A,B] and result [B,C] give
			// [C,B].
			if(listAll.size() > 0){
				for(Company company : listObj){
					int index = listAll.indexOf(company);
					if(index < 0){
						listAdd.add(company);
					}else{
						listAll.set(index, company);
					}
				}
				for(Company company : listAll){
					if(listObj.indexOf(company) < 0){
						listRemove.add(company);
					}
				}
				mClientAdapter.removeAllItem(listRemove);
				mClientAdapter.addAll(0, listAdd);
			}else{
				mClientAdapter.replaceAll(listObj);
			}
			// The items are cleared from the result's data context once they are copied into the
			// adapter.
			dataContext.setItem(null);
		}

		@Override
		public boolean onInterceptLaunchActivityInfoItem(Intent intent,
				InfoItemLaunchInfo info, InfoItem infoItem) {

			// Passes the current clients and, if a remark plugin exists, its remarks to the
			// chooser.
			intent.putExtra("data", new ArrayList<Company>(mClientAdapter.getAllItem()));
			PlanRemarkActivityPlugin pm =
					WUtils.getSinglePlugin((BaseActivity) mActivity, PlanRemarkActivityPlugin.class);
			if(pm != null){
				intent.putExtra("remarks", pm.getRemarks());
			}
			return false;
		}
		
		@Override
		public boolean onCheckShowCancelFillDialog() {
			return mClientAdapter.getCount() > 0;
		}

		/**
		 * Called on every change in client or route count: refreshes the empty tip and header,
		 * toggles the clear button and rechecks emptiness.
		 */
		@Override
		public void onItemCountChanged(SetBaseAdapter<?> adapter) {
			mActivity.notifyInfoItemChanged("empty_tip");
			mActivity.notifyInfoItemChanged(getId());
			mActivity.getTabButtonAdapter().setEnableItem(mClearClientTabBtnId, getClientCount() > 0
					|| (mChooseRouteFields != null && mChooseRouteFields.mAdapter.getCount() > 0));
			
			mActivity.checkInfoItemEmpty(); 
		}

		@Override
		public boolean onCheckEmpty(DataContext dc) {
			// Any chosen route makes the field non-empty even when no client is listed.
			if(mChooseRouteFields != null && mChooseRouteFields.mAdapter.getCount() > 0){
				return false;
			}
			return mClientAdapter.getCount() <= 0;
		}

		@Override
		public void onBuildFillHttpValue(String itemid, DataContext dc,
				Propertys p) {
			JSONArray jsArray = new JSONArray();
			try {
				Propertys createPropertys = new Propertys();
				// Builds the plan user's values to read its uid; is_lead defaults to yes when that
				// user is not the local user.
				mActivity.buildHttpValues(mChoosePlanUserItemId, createPropertys);
				String valueYes = WUtils.booleanToHttpValue(
						!IMKernel.isLocalUser(createPropertys.getStringValue("uid")));
				// Visited clients are left out; each object looks like
				// {"id":..,"is_important":..,"is_lead":..,"remark":..}. If an exception is thrown,
				// no value is put under this field's id.
				for(Company client : mClientAdapter.getAllItem()){
					if(client.status != 2){
						JSONObject js = new JSONObject();
						js.put("id", client.getId());
						js.put("is_important",WUtils.booleanToHttpValue(client.is_important));
						js.put("is_lead", TextUtils.isEmpty(client.is_lead) ? valueYes : client.is_lead);
						PlanRemarkActivityPlugin pm =
								WUtils.getSinglePlugin((BaseActivity) mActivity, PlanRemarkActivityPlugin.class);
						if(pm != null){
							js.put("remark", pm.getRemark(client.getId()));
						}
						jsArray.put(js);
					}
				}
				p.put(getId(), jsArray);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Before a chooser opens, gathers the values of the other fill items and forwards them with
	 * the chosen user, or stops the launch until a plan user is picked.
	 */
	private class LaunchActivityIntercepter
			extends ActivityPlugin<FillActivity>
			implements LaunchActivityInfoItemIntercepter{

		@Override
		public boolean onInterceptLaunchActivityInfoItem(Intent intent,InfoItemLaunchInfo info,
				InfoItem infoItem) {
			Propertys p = new Propertys();
			for(String id : mActivity.getFillItemIds()){
				if(!mNotBuildValueIds.contains(id)){
					mActivity.buildHttpValues(id, p);
				}
			}
			HashMap<String, String> map = p.toMap();
			if(mActivity.isModify()){
				// When editing an existing plan, its id from the launching intent goes along as
				// plan_id.
				map.put("plan_id", mActivity.getIntent().getStringExtra("id"));
			}
			// uid comes from the gathered values, so an empty plan-user field leaves it null.
			String userId = map.get("uid");
			
			DataContext dc = mActivity.getDataContext(mChoosePlanUserItemId);
			if(dc != null){
				ActivityValueTransfer.addContinueTransValue(intent, "uid", userId);
				ActivityValueTransfer.addContinueTransValue(intent, "uname", dc.showString);
			}
			// With no user, the launch is consumed (true) and a dialog offers to open the
			// plan-user field, naming it by its item name or the employee default.
			if(TextUtils.isEmpty(userId)){
				InfoItem iiChooseUser = mActivity.findInfoItem(mChoosePlanUserItemId);
				mActivity.showYesNoDialog(R.string.ok, R.string.cancel,
						WUtils.getString(R.string.visit_plan_choose_people_first_dialog_msg,
								iiChooseUser == null ? WUtils.getString(R.string.employee) : iiChooseUser.mName), 
						new PositveButtonDialogClickListener() {
					
					@Override
					public void onPositiveButtonClicked(DialogInterface dialog) {
						mActivity.requestLaunchInfoItem(mChoosePlanUserItemId, null);
					}
				});
				return true;
			}else{
				// The user is forwarded both as choose_uid and as a template list parameter before
				// all values are added to the intent.
				map.put("choose_uid", userId);
				FunctionManager.getInstance().getTemplateSelectLaunchIntercepter()
					.addTemplateListParam(intent, "uid", userId);
				ActivityValueTransfer.addAllHttpMapValue(intent, map);
				return false;
			}
		}
	}
	
	/**
	 * Added by class name to the time chooser's intent; it rejects every start and end time change
	 * with a dialog and returns true.
	 */
	static class RouteChooseStartAndEndIntercepter 
			extends ActivityPlugin<BaseActivity>
			implements ChooseStartAndEndTimeIntercepterPlugin{

		@Override
		public boolean onInteceptChooseStartAndEndTime(long startTime,
				long endTime) {
			mActivity.showYesNoDialog(R.string.ok, 0, 
					R.string.plan_route_choose_start_and_end_time_dialog_msg, null);
			return true;
		}
		
	}
}
