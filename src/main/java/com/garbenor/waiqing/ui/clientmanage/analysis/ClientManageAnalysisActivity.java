/*
 * Web-based client analysis screen that either requests its own page URL or, when opened as a
 * child, loads a URL passed in the intent. Links inside the page are intercepted. http links open
 * a new child instance carrying the link and its title parameter, and a native scheme link opens a
 * child with bottom tab buttons. The intent extras below decide which plugins onCreate registers:
 * the bottom tab buttons and template search.
 */
package com.garbenor.waiqing.ui.clientmanage.analysis;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebSettings;

import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.function.FunctionManager;
import com.garbenor.waiqing.ui.a.web.WebUrlOverrideActivityPlugin;
import com.garbenor.waiqing.ui.analyze.BusinessAnalysisSubActivity;
import com.garbenor.waiqing.ui.clientmanage.ClientManageDistributionTabButtonPlugin;
import com.garbenor.waiqing.ui.clientmanage.ClientManageUtils;
import com.garbenor.waiqing.ui.common_module.R;
import com.garbenor.waiqing.utils.WUtils;

import java.util.HashMap;

public class ClientManageAnalysisActivity extends BusinessAnalysisSubActivity{

	/**
	 * Intent keys shared by onCreate and both URL interceptors; the child flag, child URL,
	 * template-search flag and tab-button flag travel together in one bundle.
	 */
	public static final String EXTRA_CHILD_URL = "extra_child_url";
	public static final String EXTRA_IS_CHILD = "extra_is_child";
	public static final String EXTRA_HAS_TEMPLATE_SEARCH = "extra_has_template_search";
	public static final String EXTRA_HAS_TAB_BTN = "extra_has_tab_btn";
	
	/**
	 * Title taken from the intent; it stays null or empty when the caller passed none, even after
	 * the default is filled in.
	 */
	private String mTitle;
	
	// 创建一个从js导航到本地原生页面的Plugin
	public static class FullScreenWebUrlOverrideActivityPlugin implements WebUrlOverrideActivityPlugin{
		/**
		 * Has no activity of its own, so it starts activities from the application context, and
		 * Android then requires FLAG_ACTIVITY_NEW_TASK. It returns true only for URLs it handles
		 * and false otherwise.
		 */
		@Override
		public boolean onOverrideUrlLoading(String url) {
			if(url.startsWith("http")){
				HashMap<String, String> hashMap = ClientManageUtils.getMapFromUrlParams(url);
				String title = hashMap.get("title");
				
				Bundle bundle = new Bundle();
				bundle.putBoolean(EXTRA_IS_CHILD, true);
				bundle.putString(EXTRA_CHILD_URL, url);
				if(!TextUtils.isEmpty(title)){
					bundle.putString("title", title);
				}
				Intent intent = new Intent(WQApplication.getApplication().getApplicationContext(),ClientManageAnalysisActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtras(bundle);
				WQApplication.getApplication().getApplicationContext().startActivity(intent);
				return true;
			}else{
				if(url.startsWith("xbwq://navigate.native.cli_nearby_button")){
					HashMap<String, String> hashMap = ClientManageUtils.getMapFromUrlParams(url);
					String u = hashMap.get("url");
					String title = hashMap.get("title");
					
					Bundle bundle = new Bundle();
					bundle.putBoolean(ClientManageAnalysisActivity.EXTRA_HAS_TAB_BTN, true);
					bundle.putBoolean(ClientManageAnalysisActivity.EXTRA_IS_CHILD, true);
					bundle.putString(ClientManageAnalysisActivity.EXTRA_CHILD_URL, u);
					if(!TextUtils.isEmpty(title)){
						bundle.putString("title", title);
					}
					Intent intent = new Intent(WQApplication.getApplication().getApplicationContext(),ClientManageAnalysisActivity.class);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtras(bundle);
					WQApplication.getApplication().getApplicationContext().startActivity(intent);
					return true;
				}
			}
			return false;
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The default title is written back into the intent, not into mTitle, before
		// super.onCreate runs, so any read of the "title" extra during creation sees it.
		mTitle = getIntent().getStringExtra("title");
		if(TextUtils.isEmpty(mTitle)){
			getIntent().putExtra("title",getString(R.string.clientmanage_analysis));
		}
		
		// The full-screen plugin class is added before super.onCreate, ahead of the base
		// activity's own setup.
		addFullScreenWebActivityPlugins(FullScreenWebUrlOverrideActivityPlugin.class);
		super.onCreate(savedInstanceState);
		mViewFail.setVisibility(View.GONE);
		
		// A child loads its URL at once and sets the title only when one was passed. Tab buttons
		// appear only if the opener asked for them.
		if(getIntent().getBooleanExtra(EXTRA_IS_CHILD, false)){
			String url = getIntent().getStringExtra(EXTRA_CHILD_URL);
			if(!TextUtils.isEmpty(mTitle)){
				mTextViewTitle.setText(mTitle);
			}
			if(!TextUtils.isEmpty(url)){
				mWebView.loadUrl(url);
			}
			if(getIntent().getBooleanExtra(EXTRA_HAS_TAB_BTN, false)){
				registerPlugin(new ClientManageDistributionTabButtonPlugin(
						WUtils.getFunId(this),WUtils.initBottomTabUI(this)));
			}
		}else{
			// The top-level screen does not know its URL and requests it through an event with the
			// analysis URL for this function id. It always shows the tab buttons.
			pushEvent(WQEventCode.Http_GetWebViewUrl, ClientManageUtils.getUrlProvider(WUtils.getFunId(this)).ClientManageAnalysis);
			registerPlugin(new ClientManageDistributionTabButtonPlugin(
					WUtils.getFunId(this),WUtils.initBottomTabUI(this)));
		}
		
		if(getIntent().getBooleanExtra(EXTRA_HAS_TEMPLATE_SEARCH, false)){
			registerPlugin(new TemplateWebFindActivityPlugin());
		}
	}
	
	@Override
	protected void onInitWebView() {
		super.onInitWebView();
		// LOAD_NO_CACHE makes each page load go to the network instead of the HTTP cache, so the
		// analysis data is fresh.
		mWebView.getSettings().setAppCacheEnabled(true);
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
	}

	
	@Override
	protected boolean onOverrideUrlLoading(String url) {
		// Here an http link opens a child in the current task through this activity. Any other URL
		// goes to the base handling.
		if(url.startsWith("http")){
			HashMap<String, String> hashMap = ClientManageUtils.getMapFromUrlParams(url);
			String title = hashMap.get("title");
			
			Bundle bundle = new Bundle();
			bundle.putBoolean(EXTRA_IS_CHILD, true);
			bundle.putString(EXTRA_CHILD_URL, url);
			if(!TextUtils.isEmpty(title)){
				bundle.putString("title", title);
			}
			// Template search is offered only when the function has a template and the link is
			// neither a visit page nor a patrol chart.
			if(!url.contains("/analyzee/visit") && !url.contains("/chart/patrol") && FunctionManager.getFunctionConfiguration(WUtils.getFunId(this)).hasTemplate()){
				bundle.putBoolean(EXTRA_HAS_TEMPLATE_SEARCH, true);
			}
			SystemUtils.launchActivity(this, ClientManageAnalysisActivity.class, bundle);
			return true;
		}else{
			return super.onOverrideUrlLoading(url);
		}
	}
	
	
}
