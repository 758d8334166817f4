/*
 * Runs the sign-in screen: it collects company, user name and password, checks them, and on submit
 * saves the company name, clears the stored server info and pushes the HTTP_Login event. Results
 * come back through onEventRunEnd, which shows an error dialog for login_error_event and a
 * troubleshooting dialog when a server-lookup or login event fails without an XHttpException. A
 * login-running flag in WQApplication is set true in onCreate and false in onDestroy. A privacy
 * dialog blocks the screen until it is accepted once. When SystemUtils.isDebug() is true, tapping
 * the logo switches servers and tapping the company label cycles through stored credentials.
 */
package com.garbenor.waiqing.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.EventCode;
import com.garbenor.core.SharedPreferenceDefine;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.http.XHttpRunner;
import com.garbenor.core.module.AppBaseListener;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.baseui.TranslucentStatusBarManager;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.tools.CheckQuestionActivity;
import com.garbenor.waiqing.ui.experience.ExperienceRegisterActivity;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalActivity;
import net.tsz.afinal.annotation.view.ViewInject;

import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements View.OnClickListener,Runnable{
	/**
	 * Event code for a timeout probe request; its runner is registered in onCreate only in debug
	 * builds.
	 */
	private static final int	TestCode = EventCode.generateEventCode();
	
	private final String ReleasePrivacyUrl = "http://admin.corp.example/app/privateInfo/index";
	private final String TestPrivacyUrl = "http://test.corp.example/app/privateInfo/index";
	
	@ViewInject(idString="etCompany")
	EditText	mEditTextCompany;
	@ViewInject(idString="etUser")
	EditText	mEditTextUser;
	@ViewInject(idString="etPwd")
	EditText	mEditTextPwd;
	@ViewInject(idString="btnExperience")
	View 		mViewExperience;
	
	/**
	 * Logo tap counter; it goes back to zero after the fifth tap or when run() fires one second
	 * after the latest tap.
	 */
	private int mClickLogoTimes;

	/**
	 * Static, so a change here applies to every instance created later; onCreate reads it to
	 * choose between the hotline text and a hidden intro view.
	 */
	public static boolean ShowAdvisoryHotline = true;
	
	private String mPhone = "400-0000000";
	
	/**
	 * Index of the credential entry now shown; each click increments before reading, so with two
	 * entries the clicks show entry 1, then 0, then 1.
	 */
	private int mClickLoginInfoIndex = 0;
	private List<LoginInfo> mClickLoginInfos = new ArrayList<LoginInfo>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set before super.onCreate so the value is already in place while the base class runs its
		// own creation code.
		mDestroyWhenLoginActivityLaunch = false;
		super.onCreate(savedInstanceState);

		if(SystemUtils.isDebug()){
			mEventManager.registerEventRunner(TestCode, new TestTimeOutRunner());
		}
		
		setIsXProgressFocusable(true);
		FinalActivity.initInjectedView(this);
		TranslucentStatusBarManager.getInstance(this).setStatusBarColor(-2);
		
		// These four registrations are what route the login and server-lookup events to
		// onEventRunEnd below.
		addAndManageEventListener(WQEventCode.HTTP_Login);
		addAndManageEventListener("/special/getapi");
		addAndManageEventListener(URLUtils.Login);
		addAndManageEventListener("login_error_event");
		
		mEventManager.runEvent(EventCode.LoginActivityLaunched);
		
		WQApplication.setLoginRunning(true);
		// Clearing the server info here means no server chosen earlier is kept while this screen
		// is open.
		WQApplication.setServerInfo(null);
		
		int minwidth = WUtils.dipToPixel(54);
		TextView tv = (TextView) findViewById(R.id.tvCompany);
		tv.setMinimumWidth(minwidth);
		tv.setText(R.string.company);
		tv = (TextView) findViewById(R.id.tvUser);
		tv.setMinimumWidth(minwidth);
		tv.setText(R.string.username);
		tv = (TextView) findViewById(R.id.tvPwd);
		tv.setMinimumWidth(minwidth);
		tv.setText(R.string.password);
		
		findViewById(R.id.btnOK).setOnClickListener(this);
		findViewById(R.id.viewLogo).setOnClickListener(this);
		mViewExperience.setOnClickListener(this);

		// Hidden by default; each registered ExperienceBtnPlugin may then show or configure the
		// button.
		mViewExperience.setVisibility(View.GONE);
		for(ExperienceBtnPlugin plugin:XApplication.getManagers(ExperienceBtnPlugin.class)){
			plugin.onHandleExperienceBtn(this, mViewExperience);
		}
		
		registerPlugin(new LoginFinishPlugin());
		
		mIsEditTextClickOutSideSwallowTouch = false;
		registerEditTextForClickOutSideHideIMM(mEditTextUser);
		registerEditTextForClickOutSideHideIMM(mEditTextCompany);
		registerEditTextForClickOutSideHideIMM(mEditTextPwd);

		// The company name is prefilled from the same "com_name" key that onClick writes before
		// each login attempt.
		mEditTextCompany.setText(WQSharedPreferenceDefine.getStringValue(
				"com_name", ""));
		mEditTextUser.setText(WQSharedPreferenceDefine.getStringValue(
				"httpuser", ""));
		
		TextView tvIntro = (TextView)findViewById(R.id.tvIntro);
		if(ShowAdvisoryHotline){
			SpannableStringBuilder builder = new SpannableStringBuilder();
			builder.append(getString(R.string.login_try)).append("  ");
			// The span starts after the two spaces, so only the phone number is coloured and
			// tappable text follows the prompt.
			int span_start = builder.length();
			builder.append(mPhone);
			builder.setSpan(WUtils.buildForegroundColorSpan(R.color.blue),span_start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tvIntro.setText(builder);
			tvIntro.setOnClickListener(this);
		}else{
			tvIntro.setVisibility(View.GONE);
		}
		
		findViewById(R.id.ivBack).setOnClickListener(this);
		
		if(SystemUtils.isDebug()){
			findViewById(R.id.tvCompany).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Steps through the list and wraps to the start after the last entry; with an
					// empty list the tap does nothing.
					if(mClickLoginInfos.size() > 0){
						++mClickLoginInfoIndex;
						if(mClickLoginInfoIndex >= mClickLoginInfos.size()){
							mClickLoginInfoIndex = 0;
						}
						LoginInfo loginInfo = mClickLoginInfos.get(mClickLoginInfoIndex);
						mEditTextCompany.setText(loginInfo.company);
						mEditTextUser.setText(loginInfo.name);
						mEditTextPwd.setText(loginInfo.pwd);
					}
				}
			});
			// Reads the "list" array from logininfos.txt under external storage; if reading or
			// parsing throws, the exception is ignored and the two built-in entries below are not
			// added.
			try{
				JSONObject jsonObject = WUtils.safeToJsonObject(FileHelper.readFileToString(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+"xbmods"+File.separator+"logininfos.txt"));
				mClickLoginInfos.addAll(JsonParseUtils.parseArrays(jsonObject, "list", LoginInfo.class));
				if(mClickLoginInfos.size() == 0){
					mClickLoginInfos.add(new LoginInfo("demo00001", "demo_user", "<password>"));
					mClickLoginInfos.add(new LoginInfo("demo00001", "c1", "<password>"));
				}
			}catch(Exception e){}
		}
		// The preference defaults to true, so the dialog appears until the user accepts it, which
		// stores false.
		if (SharedPreferenceDefine.getBooleanValue("privacy_policy", true)) {
			showPrivacyPolicyDialog();
		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		PermissionManager.getInstance().checkAndRequestPermission(this);
	}
	
	/**
	 * Debug-only runner that posts an empty parameter set to a fixed address.
	 */
	private static class TestTimeOutRunner extends XHttpRunner{

		@Override
		public void onEventRun(Event event) throws Exception {
			RequestParams requestParams = new RequestParams();
			doPost(event,"http://192.168.80.96:88/timeout",requestParams);
		}
	}
	private void testTimeout(){
		pushEvent(TestCode);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with setLoginRunning(true) in onCreate.
		WQApplication.setLoginRunning(false);
	}

	@Override
	protected void onInitAttribute(BaseAttribute baseAttribute) {
		super.onInitAttribute(baseAttribute);
		baseAttribute.mActivityLayoutId = R.layout.activity_login;
		baseAttribute.mHasTitle = false;
	}

	@Override
	protected void onHandleXHttpException(Event event, XHttpException e) {
		super.onHandleXHttpException(event, e);
	}
	
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
		// For a login error, the dialog appears only when the event's JSONObject carries a
		// non-empty "error" value and the activity is resumed.
		if(event.isEventCode("login_error_event")){
			JSONObject jsonObject = event.findParam(JSONObject.class);
		    String msg = jsonObject.has("error")?jsonObject.optString("error"):null;
			if(!TextUtils.isEmpty(msg)){
				if(isResume()){
					showYesNoDialog(
							WUtils.getString(R.string.sure), null, msg,
							0, null, new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
													int which) {
									dialog.dismiss();
								}
							});	
				}
			}
		}else if(event.isEventCode("/special/getapi") || event.isEventCode(URLUtils.Login)){
			// Only failures that are not XHttpException open the troubleshooting dialog;
			// XHttpException failures are not shown here.
			if(!event.isSuccess()
					&& isResume() && !(event.getFailException() instanceof XHttpException)){
				showAbnormalDialog();
			}
		}
	}
	
	@Override
	public void onBackPressed() {
		// Finishes in both cases; going back to the guide happens only when the intent allows it
		// and at least one guide is enabled.
		if(isBackLaunchGuide()){
			StartActivity.launchGuideActivity(this);
		}
		finish();
	}
	
	public boolean isBackLaunchGuide(){
		// A missing extra counts as true.
		return getIntent().getBooleanExtra("isBackLaunchGuide", true) 
				&& (Guide2Activity.UseGuide || GuideActivity.UseGuide || GuideActivity3.UseGuide);
	}

	@Override
	public void onClick(View v) {
		final int id = v.getId();
		if (id == R.id.btnOK) {
			// Fields are checked in order company, user, password; the first empty one shows its
			// toast and stops the login.
			final String comName = SystemUtils.getTrimText(mEditTextCompany);
			final String user = SystemUtils.getTrimText(mEditTextUser);
			final String pwd = SystemUtils.getTrimText(mEditTextPwd);
			if (TextUtils.isEmpty(comName)) {
				mToastManager.show(R.string.login_toast_input_company);
				return;
			}
			if (TextUtils.isEmpty(user)) {
				mToastManager.show(R.string.login_toast_input_user);
				return;
			}
			if (TextUtils.isEmpty(pwd)) {
				mToastManager.show(R.string.login_toast_input_pwd);
				return;
			}

			// The same three login steps run either right here on a true result or later in the OK
			// callback; keep both copies the same.
			PermissionManager pm = PermissionManager.getInstance();
			if (pm.checkPhoneStatus(this, new PermissionManager.SimpleRequestPermissionsListener() {
				@Override
				protected void onRequestPermissionsResultOk(BaseActivity activity, String permission) {
					WQSharedPreferenceDefine.setStringValue(
							"com_name", comName);
					WQApplication.setServerInfo(null);
					ServerInfo.delete();
					// Pushes user and password with a false flag to the HTTP_Login runner.
					pushEvent(WQEventCode.HTTP_Login, user, pwd, false);
				}

				@Override
				protected void onRequestPermissionsResultNo(BaseActivity activity, String permission) {
					ToastManager.getInstance().show(R.string.phone_status_permission_is_closed);
				}
			})) {
				WQSharedPreferenceDefine.setStringValue(
						"com_name", comName);
				WQApplication.setServerInfo(null);
				ServerInfo.delete();
				pushEvent(WQEventCode.HTTP_Login, user, pwd, false);
			}
		}else if(id == R.id.viewLogo){
			if(SystemUtils.isDebug()){
				++mClickLogoTimes;
				// Five taps each within one second of the last switch the server; for example,
				// five taps half a second apart switch it once.
				if(mClickLogoTimes >= 5){
					URLUtils.switchServer();
					mClickLogoTimes = 0;
				}
				// Removing and then posting again restarts the one-second window, after which
				// run() resets the count.
				XApplication.getApplication().getMainThreadHandler().removeCallbacks(this);
				XApplication.getApplication().getMainThreadHandler().postDelayed(this, 1000);
			}
		}else if(id == R.id.btnExperience){
			SystemUtils.launchActivity(this, ExperienceRegisterActivity.class);
		}else if(id == R.id.tvIntro){
			SystemUtils.callPhone(this, mPhone);
		}else if(id == R.id.ivBack){
			onBackPressed();
		}
	}

	/**
	 * The positive button opens CheckQuestionActivity with "needCheckConfig" false; any button
	 * dismisses the dialog.
	 */
	private void showAbnormalDialog() {
		showYesNoDialog(R.string.tools_check_now, R.string.cancel, 
					R.string.tools_login_abnormal_tips, 
					R.string.tools_login_abnormal, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							if(which == DialogInterface.BUTTON_POSITIVE){
								Intent intent = new Intent(LoginActivity.this, CheckQuestionActivity.class);
								intent.putExtra("needCheckConfig", false);
								startActivity(intent);
							}
							dialog.dismiss();
						}
					});
	}
	
	@Override
	public void run() {
		mClickLogoTimes = 0;
		
	}
	
	/**
	 * Implementations are found through XApplication.getManagers in onCreate and may show or set
	 * up the experience button.
	 */
	public interface ExperienceBtnPlugin extends AppBaseListener{
		public void onHandleExperienceBtn(BaseActivity activity,View viewExperience);
	}
	
	/**
	 * The dialog cannot be dismissed by back or by touching outside, so cancel closes this
	 * activity and only accepting clears the preference.
	 */
	private void showPrivacyPolicyDialog() {
		final Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setContentView(R.layout.dialog_privacy_policy);
		TextView tvCancel = (TextView) dialog.findViewById(R.id.dialog_privacy_policy_tv_cancel);
		tvCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				finish();
			}
		});
		TextView tvSure = (TextView) dialog.findViewById(R.id.dialog_privacy_policy_tv_sure);
		tvSure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				WQSharedPreferenceDefine.setBooleanValue("privacy_policy", false);
				dialog.dismiss();
			}
		});
		WebView webView = (WebView) dialog.findViewById(R.id.dialog_privacy_policy_webview);
		// The debug flag chooses which of the two privacy pages is loaded.
		if (SystemUtils.isDebug()) {
			webView.loadUrl(TestPrivacyUrl);
		} else {
			webView.loadUrl(ReleasePrivacyUrl);
		}
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.show();
	}

	/**
	 * One stored credential for the debug company-label shortcut; the JSONObject constructor fills
	 * the fields through JsonParseUtils.parse.
	 */
	protected static class LoginInfo{
		String company;
		String name;
		String pwd;
		public LoginInfo(String company,String name,String pwd){
			this.company = company;
			this.name = name;
			this.pwd = pwd;
		}
		public LoginInfo(JSONObject jsonObject){
			JsonParseUtils.parse(jsonObject,this);
		}
	}
}
