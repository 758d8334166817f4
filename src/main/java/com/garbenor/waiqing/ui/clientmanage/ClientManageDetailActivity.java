/*
 * Shows one client's detail screen. The header holds an auto-rotating photo pager, the name, the
 * location and a horizontal contact list; below it, a two-tab list switches between a web
 * statistics page and the field items plus remarks. onCreate registers HTTP event runners, keyed
 * by URLs from the current function's URL provider, along with listeners and plugins. A pull-down
 * refresh first loads contacts through ContactListPlugin, then pushes the detail and remark
 * events. Results return through onOneRefreshEventEnd, onBottomLoadEventEnd, onEventRunEnd and
 * onUpdateBaseItem, and mDetail is the shared client state that clicks, tab buttons and the web
 * URL handler read.
 */
package com.garbenor.waiqing.ui.clientmanage;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.adapter.BlankAdapter;
import com.garbenor.adapter.CommonPagerAdapter;
import com.garbenor.adapter.HideableAdapter;
import com.garbenor.adapter.SectionAdapter;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.DeleteItemActivityEventHandler;
import com.garbenor.common.pulltorefresh.AddOrModifyActivityEventHandler;
import com.garbenor.common.pulltorefresh.PullToRefreshPlugin;
import com.garbenor.common.pulltorefresh.RefreshActivityEventHandler;
import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.XEndlessAdapter;
import com.garbenor.core.http.HttpMapValueBuilder;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpPagination;
import com.garbenor.core.http.impl.SimpleDeleteRunner;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleGetListRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.im.IMKernel;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.ActivityValueTransfer;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.activity.fun.BaseItem;
import com.garbenor.waiqing.activity.fun.DetailActivity;
import com.garbenor.waiqing.activity.fun.FillActivity;
import com.garbenor.waiqing.adapter.InfoItemAdapter;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.function.FunctionConfiguration;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.CopyHelper;
import com.garbenor.waiqing.ui.SimpleViewHolder;
import com.garbenor.waiqing.ui.a.dialog.ShowXHttpExceptionDialogActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.FieldsItem;
import com.garbenor.waiqing.ui.a.fieldsitem.ItemUIType;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxPullDownActivityPlugin;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxXScreenViewParentProvider;
import com.garbenor.waiqing.ui.a.pulltorefresh.ParallaxXScreenViewTitleScrollPlugin;
import com.garbenor.waiqing.ui.a.tab.SimpleTabAdapter;
import com.garbenor.waiqing.ui.a.tab.Tab2UIProvider;
import com.garbenor.waiqing.ui.a.tab.TabChangePlugin;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonClickActivityPlugin;
import com.garbenor.waiqing.ui.a.web.WebUrlOverrideActivityPlugin;
import com.garbenor.waiqing.ui.a.web.WebUrlOverridePlugin;
import com.garbenor.waiqing.ui.a.web.WebViewActivity;
import com.garbenor.waiqing.ui.a.web.WebViewAdapter;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisLandScapeActivity;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisPortraitActivity;
import com.garbenor.waiqing.ui.clientmanage.analysis.GetRemarkRunner;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.ui.report.order.OrderUtils;
import com.garbenor.waiqing.ui.report.payment.PaymentUtils;
import com.garbenor.waiqing.utils.WUtils;

import it.sephiroth.android.library.widget.HListView;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

/**
 * Registers itself as a plugin in onCreate, so tab-change and web-URL callbacks from the list
 * adapters are routed to the methods of this activity.
 */
public class ClientManageDetailActivity extends DetailActivity implements View.OnClickListener, TabChangePlugin,
													WebUrlOverrideActivityPlugin,ParallaxPullDownActivityPlugin.ParallaxUIProvider,
													ViewPager.OnPageChangeListener,ClientPhotoActivityPlugin.OnPhotoEventListener{

	/**
	 * Client id taken from the launching intent's "id" extra; it is sent with the detail, remark
	 * and contact requests and appended to web URLs.
	 */
	private String				mId;
	/**
	 * Null until the first detail result reaches onUpdateBaseItem; it is replaced again when a
	 * modify event returns status 1, and patched in place by photo, set-major and verify events.
	 */
	private ClientManage		mDetail;
	
	/**
	 * Header pager showing the client's photos; it is also the view whose height the parallax
	 * pull-down plugin changes through getChangeHeightView.
	 */
	private ViewPager			mViewPager;
	private TextView			mTextViewName;
	private TextView			mTextViewLocation;
	/**
	 * Serves both as the photo counter (for example "2/5") and as the add-photo button; its click
	 * only requests an upload when the client has no photos.
	 */
	private TextView			mTextViewAdd;
	private View				mViewLocationIcon;
	
	/**
	 * Created in onAddFieldsItem only when the function config allows remarks; remark refresh and
	 * load events are only pushed when it exists.
	 */
	private RemarkAdapter		mRemarkAdapter;
	private WebViewAdapter		mWebViewAdapter;
	private ImageAdapter		mImageAdapter;
	private SimpleTabAdapter	mTabAdapter;
	/**
	 * Guards initTabButton so the click plugin and the bottom buttons are added once, even though
	 * onUpdateBaseItem runs on every refresh.
	 */
	private boolean				mTabButtonAdded;
	
	private ChangeLocationPlugin	mChangeLocationPlugin;

	private ClientPhotoActivityPlugin	mUploadPhotoPlugin;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		mId = getIntent().getStringExtra("id");
		
		// When a translucent status bar is supported, the title bar grows by the status bar height
		// and pads its content down, e.g. a 24px status bar and a 48px title give a 72px bar with
		// 24px top padding.
		TranslucentStatusBarManager.getInstance(this).clearStatusBar();
		if(TranslucentStatusBarManager.supportTranslucentStatusBar()){
			View viewTitle = getViewTitle();
			if(viewTitle != null){
				ViewGroup.LayoutParams lp = viewTitle.getLayoutParams();
				lp.height = SystemUtils.getStatusBarHeight() + (int)getResources().getDimension(R.dimen.title_height);
				viewTitle.setLayoutParams(lp);
				viewTitle.setPadding(0, SystemUtils.getStatusBarHeight(), 0, 0);
			}
			TextView textViewTitle = getTextViewTitle();
			if(textViewTitle != null){
				textViewTitle.setPadding(0, SystemUtils.getStatusBarHeight(), 0, 0);
			}
		}
		
		// Each runner is registered under an event code equal to its URL, and the same code is
		// used later by pushEvent and isEventCode to route requests and results.
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify, new SimpleRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify));
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageRemark, new GetRemarkRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageRemark));
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDetail,
				new SimpleGetDetailRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDetail, ClientManage.class));
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDelRemark,
				new DelRemarkRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDelRemark));
		mEventManager.registerEventRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDel, new SimpleDeleteRunner(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDel));
		
		// With no remark adapter at this point there is nothing to page through, so the endless
		// adapter's load-more footer is switched off.
		if(mRemarkAdapter == null){
			getEndlessAdapter().setUseLoadMore(false);
		}
		
		// Listens for modify, location-edit and set-major events pushed from other screens so that
		// onEventRunEnd can update this screen.
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify);
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageEditLocation);
		addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor);
		
		// Contact edits, contact deletion and cancel-major on other screens each trigger a full
		// pull-to-refresh here.
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ModifyClientAddressBooks, new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageContactDel, new RefreshActivityEventHandler(mPullToRefreshPlugin));
		registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCancelMajor, new RefreshActivityEventHandler(mPullToRefreshPlugin));
		
		// A failed detail load shows a dialog that cannot be cancelled, while a failed delete
		// shows one that leaves the activity open.
		registerPlugin(new ShowXHttpExceptionDialogActivityPlugin(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDetail).setCancelable(false));
		registerPlugin(new ShowXHttpExceptionDialogActivityPlugin(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDel).setFinishActivity(false));
		registerPlugin(this);
		// The photo plugin reports changes back through onPhotoChanged.
		registerPlugin(mUploadPhotoPlugin = new ClientPhotoActivityPlugin(mId).setOnPhotoEventListener(this));
		registerPlugin(mChangeLocationPlugin = new ChangeLocationPlugin());
		// mWebViewAdapter and mTabAdapter are assigned in onCreateAdapter and dereferenced here,
		// so that method must already have run during super.onCreate.
		mWebViewAdapter.addParam("cli_id", mId);
		
		registerPlugin(new ParallaxXScreenViewTitleScrollPlugin(getViewTitle()));
		mTabAdapter.initTab();
	}
	
	@Override
	protected void onInitAttribute(BaseActivity.BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mHasTitle = true;
		// Uses the shared pull-to-refresh layout; the header view comes from onCreateView.
		baseAttribute.mActivityLayoutId = R.layout.activity_simple_pulltorefresh;
		baseAttribute.mAddBackButton = true;
	}
	
	@Override
	protected void onInitPullToRefreshPlugin() {
		super.onInitPullToRefreshPlugin();
		// The parallax pull-down starts at 14/16 of the screen width, e.g. a 1080px-wide screen
		// gives 1080*14/16 = 945px.
		registerPlugin(new ParallaxPullDownActivityPlugin(getPullToRefreshPlugin(),this)
		.setParallaxViewParentProvider(new ParallaxXScreenViewParentProvider().setBgColor(WUtils.getColor(R.color.bg_color_version2)))
		.setPullDownStartHeight(XApplication.getScreenWidth()*14/16));
	}
	
	@SuppressWarnings("rawtypes")
	@Override
	public ListAdapter onCreateAdapter() {
		// Sections are kept in order: tab strip, web statistics, then the superclass's detail
		// list; onTabChanged shows either the web section or the detail section.
		SectionAdapter adapterReturn = new SectionAdapter();
		SimpleTabAdapter tabAdapter = new SimpleTabAdapter(this, R.layout.common_tab2_container);
        tabAdapter.setTabUIProvider(new Tab2UIProvider().setTabTextColor(getResources().getColorStateList(R.color.common_tab_text)).setIsMatchParent(true));
        tabAdapter.hideView(R.id.viewSeperator);
        // Tab strip is 50dp high.
        tabAdapter.setContainerViewHeight(WUtils.dipToPixel(50));
        tabAdapter.addTab(R.string.clientmanage_business_statistic);
        tabAdapter.addTab(R.string.clientmanage_company_info);
    
        adapterReturn.addSection(tabAdapter);
        mWebViewAdapter = new WebViewAdapter(this, ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageCliStat);
        adapterReturn.addSection(mWebViewAdapter);
        // The superclass adapter is cast so it can be added as a section next to the tab and web
        // adapters.
        adapterReturn.addSection((BaseAdapter)super.onCreateAdapter());
        
        mTabAdapter = tabAdapter;
        return adapterReturn;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onAddFieldsItem() {
		//basic information
		FunctionConfiguration config = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		// The function configuration adds the basic detail field items; the remark block below is
		// appended after them.
		config.onCreateDetailFieldsItem(this);
		
		// A missing "can_add_remark" key counts as true.
		if(config.getValues().getBooleanValue("can_add_remark", true)){
			mRemarkAdapter = new RemarkAdapter(this);
			addAndManageEventListener(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageUpsertRemark);
			// When a remark is added or edited elsewhere, this handler inserts or updates the
			// matching row in mRemarkAdapter.
			registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageUpsertRemark,
					new AddOrModifyActivityEventHandler(mRemarkAdapter, ClientManageRemark.class));
			
			// The remark item only contributes to the detail screen; its fill-form hook adds
			// nothing.
			addWaitFieldsItemBottom(new FieldsItem("remark"){

				@Override
				protected void onBuildDetailItems(DetailActivity activity,
						List<InfoItemAdapter.InfoItem> listInfoItem) {
					// Builds a 14dp spacer, the remark title row and the remark list, in that
					// order, as extra sections.
					activity.addAdapterToSection(new BlankAdapter(WUtils.dipToPixel(14)));
					activity.addAdapterToSection(new RemarkTitleAdapter(activity));
					activity.addAdapterToSection(mRemarkAdapter);
				}

				@Override
				public void onBuildFillItem(FillActivity activity,
						InfoItemAdapter infoItemAdapter) {
					
				}
				
			});
		}
	}

	/**
	 * Removing any pending post first keeps a single rotation chain running; the next page turn
	 * comes 3000 ms after the call.
	 */
	public void restartViewPagerRunnable(){
		mViewPager.removeCallbacks(mViewPagerRunnable);
		mViewPager.postDelayed(mViewPagerRunnable, 3000);
	}
	
	/**
	 * Advances one page and wraps to the first after the last; with 3 photos, index 2 reaches
	 * maxIndex 2 and goes to 0, and with none maxIndex is -1 so the index stays 0. It reposts
	 * itself, so the chain runs until removeCallbacks.
	 */
	Runnable mViewPagerRunnable = new Runnable() {
		@Override
		public void run() {
			int maxIndex = mImageAdapter.getCount() - 1;
			int index = mViewPager.getCurrentItem();
			index = index >= maxIndex?0:index+1;
			mViewPager.setCurrentItem(index);
			mViewPager.postDelayed(this, 3000);
		}
	};
	
	@Override
	public View onCreateView() {
		// Inflates the parallax header and wires the pager, texts, back button, location icon and
		// contact list.
		View view = SystemUtils.inflate(this, R.layout.clientmanage_detail_head);
		mViewPager = (ViewPager) view.findViewById(R.id.vp);
		mViewPager.setOnPageChangeListener(this);
		mViewPager.setAdapter(mImageAdapter = new ImageAdapter());
		// Rotation starts here, before any photos are loaded; updatePics restarts it once photos
		// arrive.
		mViewPager.postDelayed(mViewPagerRunnable, 3000);
		mTextViewName = (TextView) view.findViewById(R.id.tvName);
		mTextViewLocation = (TextView) view.findViewById(R.id.tvLocation);
		mTextViewAdd = (TextView) view.findViewById(R.id.tvAdd);
		mTextViewAdd.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mDetail != null){
					if(mDetail.pics.size() <= 0){
						mUploadPhotoPlugin.requestAddPhoto();
					}
				}
			}
		});
		mTextViewAdd.setVisibility(View.GONE);
		
		View backView = view.findViewById(R.id.ivBack);
		// Under a translucent status bar, the back button and the photo label are pushed below the
		// status bar.
		if(TranslucentStatusBarManager.supportTranslucentStatusBar()){
			WUtils.setViewMarginTop(backView, SystemUtils.getStatusBarHeight());
			WUtils.setViewMarginTop(mTextViewAdd, SystemUtils.getStatusBarHeight());
		}
		backView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mViewLocationIcon = view.findViewById(R.id.ivLocation);
		mViewLocationIcon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With no valid coordinates and edit rights (a null auth counts as allowed), the
				// icon starts setting a location; otherwise it opens the location viewer.
				if(!WUtils.isLocationEffective(mDetail.lat, mDetail.lng)
						&& (mDetail.auth == null || mDetail.auth.edit)){
					mChangeLocationPlugin.changeLocation(mDetail);
				}else{
					ClientManageLookLocationActivity.launch(ClientManageDetailActivity.this, mDetail);
				}
			}
		});
		HListView hlvContact = (HListView) view.findViewById(R.id.hlvContact);
		// Contacts are loaded and kept up to date by ContactListPlugin, which also wraps the
		// pull-down refresh.
		registerPlugin(new ContactListPlugin(hlvContact));
		return view;
	}

	/**
	 * Replaces the photos with the List returned by the event and refreshes the header. It also
	 * stores the raw "pics" JSON array in mPropertys so property-based data matches; a missing
	 * JSON return value is ignored.
	 */
	@Override
	public void onPhotoChanged(Event event) {
		mDetail.pics.clear();
		mDetail.pics.addAll(event.findReturnParam(List.class));
		updatePics(mDetail.pics);
		try {
			JSONObject json = event.findReturnParam(JSONObject.class);
			mDetail.mPropertys.put("pics", json.getJSONArray("pics"));
		} catch (Exception e) {
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		// Pauses auto-rotation while the user drags or the pager settles, and restarts the
		// 3-second timer once it is idle again.
		if(arg0 == ViewPager.SCROLL_STATE_IDLE){
			restartViewPagerRunnable();
		}else{
			mViewPager.removeCallbacks(mViewPagerRunnable);
		}
	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}

	@Override
	public void onPageSelected(int arg0) {
		if(mDetail != null){
			updatePhotoCount();
		}
	}
	
	private void updatePhotoCount(){
		// With the pager on item 1 and 4 photos, the label reads "2/4".
		mTextViewAdd.setText((mViewPager.getCurrentItem() + 1) + "/" + mDetail.pics.size());
	}
	
	@Override
	public View getChangeHeightView() {
		return mViewPager;
	}

	@Override
	public ItemUIType onGetItemUIType() {
		return ItemUIType.DetailVersion2;
	}
	
	@Override
	public void onPullDownToRefresh() {
		// Refreshes the client detail and, when remarks are enabled, the first page of remarks,
		// both keyed by the client id.
		pushEventRefresh(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDetail, mId);
		if(mRemarkAdapter != null){
			pushEventRefresh(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageRemark, mId);
		}
	}
	
	@Override
	public void onStartLoadMore(XEndlessAdapter adapter) {
		// Loads the next page of remarks; load-more is only enabled when the remark adapter
		// exists.
		pushEventLoad(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageRemark, mId);
	}
	
	/**
	 * Any URL starting with "xbwq" is handled natively and returns true so the web view does not
	 * load it; all other URLs return false.
	 */
	@Override
	public boolean onOverrideUrlLoading(String url) {
		if(url.startsWith("xbwq")){
			if(url.startsWith("xbwq://navigate.native.cli_sale_detail")){
				if(mDetail != null){
					try {
						// Forwards the time_start and time_end query values to the order record
						// screen; if building that bundle throws, the screen is launched without a
						// date range.
						String time_start = WUtils.getUrlParam(url, "time_start");
						String time_end = WUtils.getUrlParam(url, "time_end");
						
						Bundle bundle = new Bundle();
						ActivityValueTransfer.addHttpMapValue(bundle, "time_start", time_start);
						ActivityValueTransfer.addHttpMapValue(bundle, "time_end", time_end);
						
						OrderUtils.launchOrderClientRecordActivity(this, mId, mDetail.company, bundle);
					} catch (Exception e) {
						e.printStackTrace();
						OrderUtils.launchOrderClientRecordActivity(this, mId, mDetail.company);
					}
				}
				return true;
			}
			if(url.startsWith("xbwq://navigate.full.landscape")){
				// Everything after "?" is URL-decoded and parsed as JSON, and its "url" value is
				// opened full screen in landscape; a parse failure is only printed.
				int index = url.indexOf("?");
				if(index >= 0){
					String param = url.substring(index+1);
					try {
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(param));
						SystemUtils.launchActivity(this, BusinessAnalysisLandScapeActivity.class, 
								WebViewActivity.buildLaunchBundle(jsonObject.getString("url"), false));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(url.startsWith("xbwq://navigate.full.portrait")){
				int index = url.indexOf("?");
				if(index >= 0){
					String param = url.substring(index+1);
					try {
						JSONObject jsonObject = new JSONObject(URLDecoder.decode(param));
						SystemUtils.launchActivity(this, BusinessAnalysisPortraitActivity.class, 
								WebViewActivity.buildLaunchBundle(jsonObject.getString("url"), false));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}else if(url.startsWith("xbwq://navigate.full.exit")){
				// Restores the title bar and the view with id hlv.
				mRelativeLayoutTitle.setVisibility(View.VISIBLE);
				findViewById(R.id.hlv).setVisibility(View.VISIBLE);
			}else if(url.startsWith("xbwq://navigate.native.client_payment_record")){
				// The client id is read from the URL's own query parameters rather than from mId.
				PaymentUtils.launchPaymentClientRecordActivity(this,
						ClientManageUtils.getMapFromUrlParams(url).get("cli_id"));
				return true;
			}else{
				if(url.indexOf("?") > 0){
					url += "&cli_id=" + mId;
					if(mDetail != null){
						url += "&cli_name=" + URLEncoder.encode(String.valueOf(mDetail.company));
					}
				}else{
					url += "?cli_id=" + mId;
					if(mDetail != null){
						url += "&cli_name=" + URLEncoder.encode(String.valueOf(mDetail.company));
					}
				}
				
				// Each registered WebUrlOverridePlugin is tried in turn until one handles the URL;
				// the method returns true even when none does.
				for(Object obj : XApplication.getManagers(WebUrlOverridePlugin.class)){
					if(((WebUrlOverridePlugin)obj).onOverrideUrlLoading(this, url)){
						break;
					}
				}
			}
			return true;
		}
		return false;
	}
	
	@Override
	public void onTabChanged(SimpleTabAdapter simpleTabAdapter) {
		// Tabs are identified by their title string; the statistics tab shows the web section and
		// hides the detail section and the load-more footer, and the other tab does the reverse.
		if(getString(R.string.clientmanage_business_statistic).equals(simpleTabAdapter.getCurrentTabId())){
			mSectionAdapter.setIsShow(false);
			mWebViewAdapter.setIsShow(true);
			getEndlessAdapter().hideBottomViewEx();
		}else{
			mSectionAdapter.setIsShow(true);
			mWebViewAdapter.setIsShow(false);
			getEndlessAdapter().showBottomViewEx();
		}
	}
	
	/**
	 * Hides the web section, shows the detail section and the load-more footer.
	 */
	private void showDetailTab(){
		mWebViewAdapter.setIsShow(false);
		mSectionAdapter.setIsShow(false);
		mSectionAdapter.setIsShow(true);
		getEndlessAdapter().showBottomViewEx();
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onOneRefreshEventEnd(Event event) {
		// For a remark refresh, the pagination is stored and drives the load-more footer (hidden
		// when absent), and the list at return index 0 replaces all rows. Other events go to the
		// superclass, and any stored pagination then resets hasMore.
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageRemark)){
			if(event.isSuccess()){
				XHttpPagination xp = event.findReturnParam(XHttpPagination.class);
                if(xp != null){
                    setXHttpPagination(xp);
                    getEndlessAdapter().setHasMore(xp.hasMore());
                }else{
                    getEndlessAdapter().hideBottomView();
                }
                
                List<ClientManageRemark> listRemark = (List<ClientManageRemark>) event.getReturnParamAtIndex(0);
                mRemarkAdapter.replaceAll(listRemark);
			}
		}else{
			super.onOneRefreshEventEnd(event);
			
			XHttpPagination xp = getXHttpPagination();
			if(xp != null){
				getEndlessAdapter().setHasMore(xp.hasMore());
			}
		}
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void onBottomLoadEventEnd(Event event) {
		// The superclass handles the event first; a remark page is then appended after the
		// existing rows.
		super.onBottomLoadEventEnd(event);
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageRemark)){
			if(event.isSuccess()){
				List<ClientManageRemark> listRemark = (List<ClientManageRemark>) event.getReturnParamAtIndex(0);
				mRemarkAdapter.addAll(listRemark);
			}
		}
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// Param index 0 is the remark id pushed from onClick; the row is removed locally without
		// reloading.
		if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageDelRemark)){
			if(event.isSuccess()){
				String remarkId = (String) event.getParamAtIndex(0);
				mRemarkAdapter.removeItemById(remarkId);
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageSetMajor)){
			if(event.isSuccess()){
				ClientManageContactsDetailActivity.ContactsDetail contact = event.findParam(ClientManageContactsDetailActivity.ContactsDetail.class);
				JSONObject json = new JSONObject();
				try {
					json.put("contact_json", JsonParseUtils.itemToJSONObject(contact));
					
					mDetail.update(json);
					updateBaseItem(mDetail);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageModify)){
			if(event.isSuccess()){
				// Status 1 carries the updated client, and the screen closes when is_enter is not
				// "1". Status 2 only shows a toast that the client already has a manager.
				int status = (Integer) event.getReturnParamAtIndex(0);
				if(status == 1){
					mDetail = event.findReturnParam(ClientManage.class);
					if("1".equals(mDetail.is_enter)){
						updateBaseItem(mDetail);
						if(mDetail.auth != null && mDetail.auth.verify){
							if(mDetail.verify_status == 1){
								// While verification is pending (verify_status 1) and the user may
								// verify, the pass and fail buttons are inserted at positions 0
								// and 1 if they are not already present.
								if(mTabButtonAdapter.findTabButtonInfo(R.string.report_order_verify_pass) == null){
									mTabButtonAdapter.addItem(0, new TabButtonAdapter.TabButtonInfo(getString(R.string.report_order_verify_pass), getString(R.string.report_order_verify_pass), R.drawable.tab2_btn_agree));
									mTabButtonAdapter.addItem(1, new TabButtonAdapter.TabButtonInfo(getString(R.string.report_order_verify_no_pass), getString(R.string.report_order_verify_no_pass), R.drawable.tab2_btn_disagree));
								}
								mTabButtonAdapter.setAutoCombine(true);
							}
						}
					}else{
						finish();
					}
				}else if(status == 2){
					mToastManager.show(R.string.clientmanage_client_has_the_manage);
				}
			}
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageEditLocation)){
			// A location change reloads the whole screen.
			startRefresh();
		}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify)){
			if(event.isSuccess()){
				// After a successful verification both verify buttons are removed and
				// verify_status is set to 2 locally.
				mTabButtonAdapter.removeItemById(getString(R.string.report_order_verify_pass));
				mTabButtonAdapter.removeItemById(getString(R.string.report_order_verify_no_pass));
				mDetail.verify_status = 2;
				
				mTabButtonAdapter.setAutoCombine(false);
			}
		}
	}
	
	/**
	 * Button order: pass/fail (only with the verify right and verify_status 1), do-work always,
	 * add-contact and add-remark per config (default true), then edit and delete only when auth
	 * exists and grants them.
	 */
	private void addTabButtonIcon(){
		if(mDetail.auth != null && mDetail.auth.verify){
			if(mDetail.verify_status == 1){
				mTabButtonAdapter.addItem(getString(R.string.report_order_verify_pass), R.string.report_order_verify_pass, R.drawable.tab2_btn_agree);
				mTabButtonAdapter.addItem(getString(R.string.report_order_verify_no_pass), R.string.report_order_verify_no_pass, R.drawable.tab2_btn_disagree);
				mTabButtonAdapter.setAutoCombine(true);
			}
		}
		mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.clientmanage_client_do_work, R.drawable.tab_btn_unplaned).setCombineIcon(R.drawable.tab2_btn_unplaned_b));
		FunctionConfiguration config = FunctionManager.getFunctionConfiguration(WUtils.getFunId(this));
		if(config.getValues().getBooleanValue("can_add_contact", true)){
			mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.clientmanage_client_add_contacts, R.drawable.tab_btn_contacts).setCombineIcon(R.drawable.tab2_btn_contacts_b));
		}
		if(config.getValues().getBooleanValue("can_add_remark", true)){
			mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.clientmanage_client_add_remark, R.drawable.tab_btn_draft).setCombineIcon(R.drawable.tab2_btn_note_b));
		}
		if(mDetail.auth != null){
			if(mDetail.auth.edit){
				mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.modify, R.drawable.tab_btn_edit).setCombineIcon(R.drawable.tab2_btn_edit_b));
			}
			if(mDetail.auth.delete){
				mTabButtonAdapter.addItem(new TabButtonAdapter.TabButtonInfo(R.string.delete, R.drawable.tab2_btn_del).setCombineIcon(R.drawable.tab2_btn_del_r).setCombineTextColor(WUtils.getColor(R.color.red_orange)));
			}
		}
	}
	
	@Override
	protected void onHandleXHttpException(Event event, XHttpException e) {
		if (event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageVerify)) {
			showYesNoDialog(getString(R.string.ok),null,e.getMessage(),0,null,
								new DialogInterface.OnClickListener() {
									
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											mTabButtonAdapter.removeItemById(getString(R.string.report_order_verify_pass));
											mTabButtonAdapter.removeItemById(getString(R.string.report_order_verify_no_pass));
											
											mTabButtonAdapter.setAutoCombine(false);
										}
									}
								});
		} else {
			super.onHandleXHttpException(event, e);
		}
	}
	
	/**
	 * Handles the edit and delete icons of remark rows; RemarkAdapter.getView tags each icon with
	 * its remark.
	 */
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if(vId == R.id.ivEdit){
			ClientManageRemark remark = (ClientManageRemark) v.getTag();
			if(remark != null){
				// Opens the remark form prefilled with the remark's id and text for editing.
				ClientManageRemarkFillActivity.launch(this, getString(R.string.clientmanage_client_edit_remark),mId, remark.getId(), remark.remark);
			}
		}else if(vId == R.id.ivDelete){
			 final ClientManageRemark cm = (ClientManageRemark) v.getTag();
			 if(cm != null){
				 showYesNoDialog(R.string.dialog_delete_msg, new DialogInterface.OnClickListener() {
					 @Override
					 public void onClick(DialogInterface dialog, int which) {
						 if(which == DialogInterface.BUTTON_POSITIVE){
							 // Params are remark id then client id, the order DelRemarkRunner
							 // reads them in.
							 pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDetailActivity.this)).ClientManageDelRemark,new Object[]{cm.getId(),mId});
						 }
					 }
				});
			 }
		 }
	}
	
	@Override
	protected void onInfoItemChildViewClicked(InfoItemAdapter.InfoItem item,int position, View childView) {
		super.onInfoItemChildViewClicked(item, position, childView);
		// The info item with id "location" opens the location viewer.
		if(item.getId().equals("location")){
			ClientManageLookLocationActivity.launch(this, mDetail);
		}
	}
	
	@Override
    protected void onUpdateBaseItem(BaseItem baseItem) {
		// mDetail is assigned before super.onUpdateBaseItem, so it already refers to the new item
		// while the base class applies it.
		mDetail = (ClientManage) baseItem;
		super.onUpdateBaseItem(baseItem);
		
		updatePics(mDetail.pics);
		mTextViewName.setText(mDetail.company);
		mTextViewLocation.setText(mDetail.location);
		// With edit rights (or no auth data) the icon is always shown, as a location or pin image
		// depending on the coordinates; read-only users see it only when coordinates are valid,
		// and INVISIBLE keeps its space.
		if(mDetail.auth == null || mDetail.auth.edit){
			mViewLocationIcon.setVisibility(View.VISIBLE);
			if(WUtils.isLocationEffective(mDetail.lat, mDetail.lng)){
				((ImageView)mViewLocationIcon).setImageResource(R.drawable.gen_btn_location_w);
			}else{
				((ImageView)mViewLocationIcon).setImageResource(R.drawable.gen_btn_pin_w);
			}
		}else{
			if(WUtils.isLocationEffective(mDetail.lat, mDetail.lng)){
				((ImageView)mViewLocationIcon).setImageResource(R.drawable.gen_btn_location_w);
				mViewLocationIcon.setVisibility(View.VISIBLE);
			}else{
				mViewLocationIcon.setVisibility(View.INVISIBLE);
			}
		}
		initTabButton(mDetail.verify_status);
		
		getTextViewTitle().setText(mDetail.company);
		
		//rebuild the list adapter and restore the selected position
		try {
			// The list adapter is detached and reset so the rebuilt field items appear, and the
			// previous selection is restored; any failure is only printed.
			int pos = getListView().getSelectedItemPosition();
			setAdapter(null);
			resetAdapter();
			getListView().setSelection(pos);
		} catch (Throwable e) {
			e.printStackTrace();
		}
    }
	
	/**
	 * Registers, once, a plugin that dispatches bottom-button clicks by the button's string id,
	 * then adds the buttons. Clicks are ignored (false) while mDetail is null or for unknown ids.
	 */
	private void initTabButton(final int verify_status){
		if(!mTabButtonAdded){
			mTabButtonAdded = true;
			
			registerPlugin(new TabButtonClickActivityPlugin() {
				@Override
				public boolean onTabButtonClicked(TabButtonAdapter tabButtonAdapter, TabButtonAdapter.TabButtonInfo tabButtonInfo) {
					if(mDetail == null){
						return false;
					}
					if(tabButtonInfo.getId().equals(getString(R.string.delete))){
						showYesNoDialog(R.string.ok, R.string.cancel, getString(R.string.clientmanage_client_delete_manage,mDetail.company),
								new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								if(which == DialogInterface.BUTTON_POSITIVE){
									// The delete event carries the client id and shows the
									// delete-success toast through pushEventSuccessFinish.
									pushEventSuccessFinish(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDetailActivity.this)).ClientManageDel, R.string.toast_delete_success,mDetail.getId());
								}
							}
						});
						return true;
					}else if(tabButtonInfo.getId().equals(getString(R.string.modify))){
						ClientManageFillActivity.launch(ClientManageDetailActivity.this,mDetail);
						return true;
					}else if(tabButtonInfo.getId().equals(getString(R.string.clientmanage_client_add_contacts))){
						if(mDetail != null){
							// Prefills the new contact with this client's id and company under
							// "cli_id" and passes cli_can_fill as false.
							HashMap<String, Propertys> map = new HashMap<String, Propertys>();
							
							Propertys p = new Propertys();
							p.put("cli_id", mDetail.getId());
							p.put("company", mDetail.company);
							map.put("cli_id", p);
							
							Bundle bundle = new Bundle();
							bundle.putBoolean("cli_can_fill", false);
							bundle.putSerializable("default_values", map);
							
							SystemUtils.launchActivity(ClientManageDetailActivity.this, AddClientAddressBooksActivity.class, bundle);
						}
						return true;
					}else if(tabButtonInfo.getId().equals(getString(R.string.clientmanage_client_add_remark))){
						// Null remark id and text open the remark form for a new remark.
						ClientManageRemarkFillActivity.launch(ClientManageDetailActivity.this, 
																getString(R.string.clientmanage_client_add_remark), 
																mId, null,null);
						return true;
					}else if(tabButtonInfo.getId().equals(getString(R.string.clientmanage_client_do_work))){
						if(mDetail != null){
							// Clears continued transfer values before opening the do-work screen
							// for this client.
							ActivityValueTransfer.clearContinueTransValue(ClientManageDetailActivity.this);
							ClientManageDetailDoWorkActivity.launch(ClientManageDetailActivity.this,mDetail);
						}
						return true;
					}else if(tabButtonInfo.getId().equals(getString(R.string.report_order_verify_pass))){
						// showYesNoDialog returns the dialog view, whose OK button is coloured
						// blue here; confirming pushes the verify event with type "1" (pass),
						// while the fail branch below sends "0" and uses red.
						TextView tv = (TextView) showYesNoDialog(R.string.report_order_verify_pass, R.string.cancel,
								R.string.report_order_verify_pass_tips, R.string.report_order_ensure_verify_pass, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											HashMap<String, Object> valueMap = new HashMap<String, Object>();
											valueMap.put("cli_id", mDetail.getId());
											valueMap.put("type", "1");
											pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDetailActivity.this)).ClientManageVerify,new Object[]{valueMap});
										}
									}
								}).findViewById(R.id.btnOK);
						tv.setTextColor(WUtils.getColor(R.color.blue));
						return true;
					}else if(tabButtonInfo.getId().equals(getString(R.string.report_order_verify_no_pass))){
						TextView tv = (TextView) showYesNoDialog(R.string.report_order_verify_no_pass, R.string.cancel,
								R.string.report_order_verify_pass_tips, R.string.report_order_ensure_verify_dispass, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(which == DialogInterface.BUTTON_POSITIVE){
											HashMap<String, Object> valueMap = new HashMap<String, Object>();
											valueMap.put("cli_id", mDetail.getId());
											valueMap.put("type", "0");
											pushEvent(ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDetailActivity.this)).ClientManageVerify,new Object[]{valueMap});
										}
									}
								}).findViewById(R.id.btnOK);
						tv.setTextColor(WUtils.getColor(R.color.red_orange));
						return true;
					}
					return false;
				}
			});
			addTabButtonIcon();
		}
	}
	
	public void updatePics(final List<ClientManage.PicInfo> pics){
		// Runs on the UI queue. It stops rotation, replaces the pages and restarts rotation, then
		// shows the counter when there are photos; with none it shows "add photo" only when auth
		// exists and grants edit, and otherwise hides the label.
		post(new Runnable() {
			@Override
			public void run() {
				mViewPager.removeCallbacks(mViewPagerRunnable);
				mImageAdapter.replaceAll(pics);
				restartViewPagerRunnable();
				if(pics.size() > 0){
					mTextViewAdd.setVisibility(View.VISIBLE);
					updatePhotoCount();
				}else{
					ClientManageActivity.Auth auth = mDetail.auth;
					if(auth != null && auth.edit){
						mTextViewAdd.setVisibility(View.VISIBLE);
						mTextViewAdd.setText(R.string.clientmanage_add_photo);
					}else{
						mTextViewAdd.setVisibility(View.GONE);
					}
				}
			}
		});
	}
	
	/**
	 * Fields are filled by FinalActivity.initInjectedView, matching each idString to a view in the
	 * remark row layout.
	 */
	private static class ViewHolder{
		@ViewInject(idString="ivAvatar")
		ImageView 	mImageViewAvatar;
		@ViewInject(idString="tvName")
		TextView	mTextViewName;
		@ViewInject(idString="tvTime")
		TextView	mTextViewTime;
		@ViewInject(idString="tvRemark")
		TextView 	mTextViewRemark;
		
		@ViewInject(idString="layoutEdit")
		LinearLayout mLayoutEdit;
	}
	
	/**
	 * Posts only the remark id as "rid". The client id at param index 1 is returned as a result,
	 * and success is set only after doPost returns, so an exception from doPost skips it.
	 */
	private static class DelRemarkRunner extends SimpleRunner {

		public DelRemarkRunner(String url) {
			super(url);
		}
		
		@Override
		public void onEventRun(Event event) throws Exception {
			
			String remarkId = (String)event.getParamAtIndex(0);
			String clientId = (String)event.getParamAtIndex(1);
			RequestParams params = new RequestParams();
			params.add("rid", remarkId);
			
			doPost(event, mUrl, params);
			event.addReturnParam(clientId);
			event.setSuccess(true);
		}
	}
	
	/**
	 * Edit and delete icons show only on remarks written by the local user; their listeners and
	 * tags are set on every bind so recycled rows point at the current remark.
	 */
	private class RemarkAdapter extends SetBaseAdapter<ClientManageRemark>{

		private Context context;
		
		public RemarkAdapter(Context context){
			this.context = context;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if(convertView == null){
				convertView = SystemUtils.inflate(context, R.layout.clientmanage_adapter_remark);
				holder = new ViewHolder();
				FinalActivity.initInjectedView(holder, convertView);
				CopyHelper.setCopyable(holder.mTextViewRemark);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ClientManageRemark item = (ClientManageRemark) getItem(position);
			// Falls back to the default user avatar when none loads.
			XApplication.setBitmap(holder.mImageViewAvatar, item.avatar, R.drawable.avatar_user);
			holder.mTextViewName.setText(item.name);
			holder.mTextViewTime.setText(item.getDetailTimeShow());
			holder.mTextViewRemark.setText(item.remark);
			holder.mTextViewRemark.setTag(item);
			if(IMKernel.isLocalUser(item.uid)){
				holder.mLayoutEdit.setVisibility(View.VISIBLE);
				convertView.findViewById(R.id.ivEdit).setOnClickListener(ClientManageDetailActivity.this);
				convertView.findViewById(R.id.ivDelete).setOnClickListener(ClientManageDetailActivity.this);
				convertView.findViewById(R.id.ivEdit).setTag(item);
				convertView.findViewById(R.id.ivDelete).setTag(item);
			}else{
				holder.mLayoutEdit.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
	
	/**
	 * Returns the same prebuilt title view for every position.
	 */
	private static class RemarkTitleAdapter extends HideableAdapter{

		View	mConvertView;
		
		public RemarkTitleAdapter(Context context){
			mConvertView = SystemUtils.inflate(context, R.layout.clientmanage_adapter_remarktitle);
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			return mConvertView;
		}
	}
	
	/**
	 * Click listeners are attached once when a row is inflated, and the tags are rebound on every
	 * bind so clicks reach the current contact.
	 */
	private static class ContactsAdapter extends SetBaseAdapter<ClientManageContactsDetailActivity.ContactsDetail>{

		private View.OnClickListener	mListener;
		
		public ContactsAdapter(View.OnClickListener listener) {
			mListener = listener;
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView == null){
				convertView = SystemUtils.inflate(parent.getContext() ,R.layout.clientmanage_detail_contacts);
				SimpleViewHolder.get(convertView).findView(R.id.viewBg).setOnClickListener(mListener);
				SimpleViewHolder.get(convertView).findView(R.id.ivPhone).setOnClickListener(mListener);
			}
			
			SimpleViewHolder holder = SimpleViewHolder.get(convertView);
			ClientManageContactsDetailActivity.ContactsDetail contact = (ClientManageContactsDetailActivity.ContactsDetail) getItem(position);
			
			TextView textView = (TextView) holder.findView(R.id.tvName);
			textView.setText(contact.name);
			
			holder.setTextEmptyGone(R.id.tvPosition, contact.position);
			
			holder.findView(R.id.viewBg).setTag(contact);
			// A major contact gets a trailing marker icon on its name.
			if(contact.is_major){
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.gen_important, 0);
			}else{
				textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
			String tel = contact.cellphone;
			// The phone icon is hidden only when both cellphone and telephone are empty; cellphone
			// is preferred when both exist.
			if(TextUtils.isEmpty(TextUtils.isEmpty(tel)?contact.telephone:tel)){
				holder.hide(R.id.ivPhone);
			}else{
				View view = holder.findView(R.id.ivPhone);
				view.setVisibility(View.VISIBLE);
				view.setTag(contact);
			}
			
			return convertView;
		}
	}
	
	/**
	 * Each page is a centre-cropped ImageView tagged with its photo; a click opens the photo
	 * viewer with the client id, auth, the clicked photo and the full list.
	 */
	private class ImageAdapter extends CommonPagerAdapter implements View.OnClickListener{
		
		private ArrayList<ClientManage.PicInfo> mPics = new ArrayList<ClientManage.PicInfo>();
		
		@Override
		protected View getView(View convertView, int position, ViewGroup parent) {
			if(convertView == null){
				ImageView iv = new ImageView(parent.getContext());
				convertView = iv;
				iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
				iv.setOnClickListener(this);
			}
			ClientManage.PicInfo pi = mPics.get(position);
			ImageView iv = (ImageView)convertView;
			iv.setTag(pi);
			XApplication.setBitmap(iv, pi.pic,0);
			return convertView;
		}
		
		public void replaceAll(List<ClientManage.PicInfo> list){
			mPics.clear();
			mPics.addAll(list);
			// Setting the adapter to null and back makes the pager rebuild its pages from the new
			// list.
			mViewPager.setAdapter(null);
			mViewPager.setAdapter(this);
		}
		
		@Override
		public int getCount() {
			return mPics.size();
		}

		@Override
		public void onClick(View v) {
			ClientManage.PicInfo pi = (ClientManage.PicInfo) v.getTag();
			SystemUtils.launchActivity(ClientManageDetailActivity.this, ClientManageLookPhotosActivity.class, 
					ClientManageLookPhotosActivity.buildLaunchBundle(mId, mDetail.auth,pi.pic,mPics));
		}
	}
	
	/**
	 * Wraps the activity's pull-down refresh: it loads contacts first behind a progress dialog and
	 * forwards to the wrapped listener only after a successful load. It also keeps the contact row
	 * list in step with contact and client events.
	 */
	private class ContactListPlugin extends ActivityPlugin<BaseActivity>
		implements PullToRefreshPlugin.PullDownToRefreshPlugin,PullToRefreshPlugin.PullToRefreshListener,EventManager.OnEventListener
						,BaseActivity.ActivityEventHandler,View.OnClickListener{
		
		private SetBaseAdapter<ClientManageContactsDetailActivity.ContactsDetail>	mAdapter;
		private PullToRefreshPlugin.PullToRefreshListener			mWrapListener;
		
		@SuppressWarnings("unchecked")
		public ContactListPlugin(HListView listView){
			listView.setDivider(null);
			ContactsAdapter adapter = new ContactsAdapter(this);
			listView.setAdapter(adapter);
			mAdapter = adapter;
			String evt = ClientManageUtils.getUrlProvider(WUtils.getFunId(ClientManageDetailActivity.this)).ClientManageContactList;
			// The contact-list runner is registered on the global AndroidEventManager instance,
			// not on the activity's own manager.
			AndroidEventManager.getInstance().registerEventRunner(evt,
					new SimpleGetListRunner(evt, ClientManageContactsDetailActivity.ContactsDetail.class));
		}
		
		@Override
		protected void onAttachActivity(BaseActivity activity) {
			super.onAttachActivity(activity);
			
			// Deletions remove the row, added contacts are appended at the end, and modify,
			// set-major and cancel-major are handled in onHandleEventEnd.
			mActivity.registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageContactDel,
					new DeleteItemActivityEventHandler(mAdapter));
			mActivity.registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).AddClientAddressBooks,
					new AddOrModifyActivityEventHandler(mAdapter, ClientManageContactsDetailActivity.ContactsDetail.class).setIsAddToLast(true));
			mActivity.registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageModify,
					this);
			mActivity.registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ModifyClientAddressBooks,
					this);
			mActivity.registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageSetMajor, 
					this);
			mActivity.registerActivityEventHandlerEx(ClientManageUtils.getUrlProvider(WUtils.getFunId(activity)).ClientManageCancelMajor,
					this);
		}

		@Override
		public PullToRefreshPlugin.PullToRefreshListener onWrapPullDownToRefresh(PullToRefreshPlugin<?> pullToRefreshPlugin,
				PullToRefreshPlugin.PullToRefreshListener listener) {
			// Keeps the original listener so the detail and remark refresh runs after contacts
			// load; this plugin is returned in its place.
			mWrapListener = listener;
			return this;
		}

		@Override
		public void onPullDownToRefresh() {
			showXProgressDialog();
			// Requests the contact list for this client by "id", with this plugin as the result
			// listener.
			getPullToRefreshPlugin().pushEventWrap(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageContactList, 
					this, new HttpMapValueBuilder().put("id", mId).build());
		}
		
		@Override
		public void onHandleEventEnd(Event event, BaseActivity activity) {
			// A contact moved to another client is removed; otherwise its name, position and phone
			// numbers are copied onto the existing row.
			if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ModifyClientAddressBooks)){
				if(event.isSuccess()){
					ClientManageContactsDetailActivity.ContactsDetail c = event.findReturnParam(ClientManageContactsDetailActivity.ContactsDetail.class);
					if(!mId.equals(c.cli_id)){
						mAdapter.removeItemById(c.getId());
					}else{
						ClientManageContactsDetailActivity.ContactsDetail existC = mAdapter.getItemById(c.getId());
						existC.name = c.name;
						existC.position = c.position;
						existC.cellphone = c.cellphone;
						existC.telephone = c.telephone;
						
						mAdapter.notifyDataSetChanged();
					}
				}
			}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageSetMajor)){
				// Only the contact whose id matches param 0 stays major; all others are cleared.
				if(event.isSuccess()){
					String id = (String) event.getParamAtIndex(0);
					ClientManageContactsDetailActivity.ContactsDetail major = null;
					for(ClientManageContactsDetailActivity.ContactsDetail contact : mAdapter.getAllItem()){
						if(contact.getId().equals(id)){
							contact.is_major = true;
							major = contact;
						}else{
							contact.is_major = false;
						}
					}
					//把设为主要联系人放到第一个位置
					if(major != null){
						mAdapter.removeItem(major);
						mAdapter.addItem(0, major);
					}
					
					mAdapter.notifyDataSetChanged();
				}
			}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageCancelMajor)){
				if(event.isSuccess()){
					// Clears the major flag of the contact whose id is param 0.
					String id = (String) event.getParamAtIndex(0);
					ClientManageContactsDetailActivity.ContactsDetail contact = mAdapter.getItemById(id);
					contact.is_major = false;
					
					mAdapter.notifyDataSetChanged();
				}
			}else if(event.isEventCode(ClientManageUtils.getUrlProvider(WUtils.getFunId(mActivity)).ClientManageModify)){
				// The returned client's contact_json becomes the only major contact and is moved
				// to the front of the list.
				if(event.isSuccess()){
					ClientManage result = event.findReturnParam(ClientManage.class);
					ClientManageContactsDetailActivity.ContactsDetail contact = result.contact_json;
					if(contact != null){
						contact.is_major = true;
					}
					
					if(contact != null){
						for(ClientManageContactsDetailActivity.ContactsDetail con : mAdapter.getAllItem()){
							if(!con.getId().equals(contact.getId())){
								con.is_major = false;
							}
						}
						
						mAdapter.removeItem(contact);
						mAdapter.addItem(0, contact);
					}
					
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onEventRunEnd(Event event) {
			// A successful load replaces all rows, then the wrapped refresh runs once and is
			// cleared; on failure the dialog closes and the wrapped refresh is not called.
			dismissXProgressDialog();
			if(event.isSuccess()){
				List<ClientManageContactsDetailActivity.ContactsDetail> listContacts = event.findReturnParam(List.class);
				mAdapter.replaceAll(listContacts);
				if(mWrapListener != null){
					mWrapListener.onPullDownToRefresh();
					mWrapListener = null;
				}
			}
		}
		
		@Override
		public void onPullUpToRefresh() {
			
		}

		@Override
		public void onClick(View v) {
			Object obj = v.getTag();
			if(obj != null && obj instanceof ClientManageContactsDetailActivity.ContactsDetail){
				ClientManageContactsDetailActivity.ContactsDetail c = (ClientManageContactsDetailActivity.ContactsDetail) obj;
				if(v.getId() == R.id.ivPhone){
					String tel = c.cellphone;
					tel = TextUtils.isEmpty(tel)?c.telephone:tel;
					SystemUtils.callPhone(ClientManageDetailActivity.this, tel);
				}else{
					SystemUtils.launchIDActivity(ClientManageDetailActivity.this, ClientManageContactsDetailActivity.class, c.getId());
				}
			}
		}
	}
    
}
