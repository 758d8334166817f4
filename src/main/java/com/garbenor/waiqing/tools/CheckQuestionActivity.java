/*
 * Runs a one-tap self-diagnosis screen. A background thread probes network reachability to fixed
 * hosts and then, when config checking is on, runs a fixed sequence of permission and
 * device-setting checks, posting each result to a Handler on the UI thread. The Handler writes
 * results into the rows of two CheckAdapter lists, counts checked rows and errors, drives the
 * WaveView percentage, and shows the summary on the final message. Results are matched to config
 * rows by position, so getConfigData and the check sequence in startAllCheck must list the same
 * items in the same order. Helpers derive host names and expected IPs from the configured base
 * URL, and the phone links open the dialer.
 */
package com.garbenor.waiqing.tools;

import android.annotation.SuppressLint;
import android.app.AppOpsManager;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.RequiresApi;
import android.telephony.TelephonyManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.Event;
import com.garbenor.core.http.impl.SimpleGetDetailRunner;
import com.garbenor.core.http.impl.SimpleRunner;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.URLUtils;
import com.garbenor.waiqing.WQSharedPreferenceDefine;
import com.garbenor.waiqing.model.ServerInfo;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing.view.ExpandableLayout;
import com.garbenor.waiqing.view.WaveView;
import com.garbenor.waiqing_core.R;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CheckQuestionActivity extends BaseActivity{
	
	/**
	 * Pause between consecutive checks, in milliseconds. The worker sleeps once after the network
	 * result and once before each config check, so a non-MIUI run with 8 config rows spends at
	 * least 9 seconds sleeping.
	 */
	private static final int SLEEP_TIME = 1000;

	/**
	 * Message.what codes understood by mHandler. CHECK_CURRENT_NETWORK doubles as the index of the
	 * single network row, and CHECK_CURRENT_API is only ever sent in arg1, where it becomes each
	 * row's checkStatus.
	 */
	private static final int CHECK_CURRENT_NETWORK = 0;
	private static final int CHECK_CURRENT_XUNZHI = 1;
	private static final int CHECK_CURRENT_API = 2;
	private static final int CHECK_CONFIG = 3;
	private static final int CHECK_PERMISSION_START = 100;
	private static final int CHECK_PERMISSION_COMPLETE = 101;
	
	/**
	 * Rows reported so far in the current run; getProgress divides it by the total row count.
	 */
	private int hasCheckedNum = 0;
	/**
	 * Failed rows of both groups; any value above zero makes checkComplete show the error panel
	 * and icon.
	 */
	private int errorNum = 0;
	/**
	 * Failed config rows only; a non-zero count makes checkComplete rewrite the config group
	 * header with the count.
	 */
	private int configErrorNum = 0;
	/**
	 * Read from the launching intent with a default of true. When false, the config group is
	 * hidden and the worker stops after the network check.
	 */
	private Boolean needCheckConfig = true;//是否需要检查配置
	/**
	 * Set when the network check collects any code; checkComplete picks the call-tip text from it.
	 */
	private boolean hasServerAbnormal = false;//是否有服务端不通现象
	
	private TextView mTvStartCheck;
	private LinearLayout mLLCompleteSuccess;
	private LinearLayout mLLCompleteError;
	private TextView mTvErrorNumber;
	private TextView mTvPhone;
	private TextView mTvPhone_;
	private TextView mTvCallTips;
	
	private ExpandableLayout mNetworkExpand;
	private ExpandableLayout mConfigExpand;
	private WaveView mWaveView;
	private ImageView mIvStatus;
	/**
	 * Addresses the resolved host domain is accepted against; filled once in onCreate and only
	 * read with contains.
	 */
	private List<String> mXunZhiIpList = new ArrayList<>();
	/**
	 * Addresses accepted for the API server when ServerInfo carries an empty url_ip.
	 */
	private List<String> mServerIpList = new ArrayList<>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // The extra is read before the views are wired, because the config group's visibility
        // below depends on it.
        needCheckConfig = getIntent().getBooleanExtra("needCheckConfig",true);
		mTvStartCheck = (TextView) findViewById(R.id.activity_check_question_tv_check);
		mLLCompleteSuccess = (LinearLayout) findViewById(R.id.activity_check_question_ll_complete);
		mLLCompleteError = (LinearLayout) findViewById(R.id.activity_check_question_ll_error);
		mTvErrorNumber = (TextView) findViewById(R.id.activity_check_question_tv_error_num);
		mTvPhone = (TextView) findViewById(R.id.activity_check_question_tv_phone);
		mTvPhone_ = (TextView) findViewById(R.id.activity_check_question_tv_phone_);

		mNetworkExpand = (ExpandableLayout)findViewById(R.id.activity_check_question_network_expand);
		mConfigExpand = (ExpandableLayout)findViewById(R.id.activity_check_question_config_expand);
		mWaveView = (WaveView)findViewById(R.id.activity_check_question_wave_view);
		mIvStatus = (ImageView)findViewById(R.id.activity_check_question_iv_status);
		mTvCallTips = (TextView) findViewById(R.id.activity_check_question_tv_call_tip);
		LinearListView networkLv =(LinearListView) findViewById(R.id.activity_check_question_list_network);
		LinearListView configLv =(LinearListView) findViewById(R.id.activity_check_question_list_config);
		// Adapters are assigned inline to fields so the handler, getProgress and startAllCheck can
		// reach them; both lists get their initial rows before any check runs.
		networkLv.setAdapter(mNetworkAdapter = new CheckAdapter());
		configLv.setAdapter(mConfigAdapter = new CheckAdapter());
		mNetworkAdapter.addAll(getNetworkData());
		mConfigAdapter.addAll(getConfigData());
		mIvStatus.setImageResource(R.drawable.tools_vector);
		mTvStartCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startAllCheck();
			}
		});

		// Header text views live inside the ExpandableLayout headers; the handler and
		// checkComplete later rewrite their text and icons.
		tvGroupNetwork = (TextView)mNetworkExpand.getHeaderLayout().findViewById(R.id.expand_view_check_header_name);
		tvGroupSubNetwork = (TextView)mNetworkExpand.getHeaderLayout().findViewById(R.id.expand_view_check_header_sub_name);
		tvGroupNetwork.setText(WUtils.getString(R.string.tools_check_network_));
		tvGroupConfig = (TextView)mConfigExpand.getHeaderLayout().findViewById(R.id.expand_view_check_header_name);
		tvGroupConfig.setText(WUtils.getString(R.string.tools_check_config));
		// The network header is not clickable.
		mNetworkExpand.setCanClickHeader(false);
		// Only the config group follows needCheckConfig; the network group is always shown.
		if (needCheckConfig){
			mConfigExpand.setVisibility(View.VISIBLE);
		}else {
			mConfigExpand.setVisibility(View.GONE);
		}

		// Registers a runner for the check-update URL, using that same URL as its event key.
		AndroidEventManager.getInstance().registerEventRunner(URLUtils.getCompleteUrl(URLUtils.CheckUpdate), new SimpleRunner(URLUtils.getCompleteUrl(URLUtils.CheckUpdate)));
		mTvPhone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});

		mTvPhone_.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				call();
			}
		});

		// The address lists must be filled before a check starts, since the worker reads them.
		setupXunzhiIpList();
		setupServerIpList();

	}

    @Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * Supplies the layout id and title string to the base class through the attribute object.
	 */
	@Override
	protected void onInitAttribute(BaseAttribute attribute) {
		super.onInitAttribute(attribute);
		attribute.mActivityLayoutId = R.layout.activity_check_question;
		attribute.mTitleTextStringId = R.string.tools_check_question;
	}

	CheckAdapter mNetworkAdapter;
	CheckAdapter mConfigAdapter;
	private TextView tvGroupNetwork;
	private TextView tvGroupSubNetwork;
	private TextView tvGroupConfig;
	@Override
	public void onEventRunEnd(Event event) {
		super.onEventRunEnd(event);
	}

	/**
	 * Built in a field initializer, so it binds to the Looper of the thread that constructs the
	 * activity, the main thread. The worker sends every result here, so all view changes happen on
	 * that thread. Returning false lets the Handler's own handleMessage run after this callback.
	 */
	private Handler mHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			Message message = msg;
			if (message.what == CHECK_CURRENT_NETWORK) {
				// A network failure counts as one error however many codes were collected, and it
				// also marks the server as abnormal for the call tip.
				hasCheckedNum++;
				if (msg.arg2 == 1)errorNum++;
				if (msg.arg2 == 1)hasServerAbnormal = true;
				updateProgress();
                // msg.what is 0 in this branch, which is the index of the only network row.
                CheckData checkData = (CheckData) mNetworkAdapter.getItem(msg.what);
                if (checkData != null){
                    // obj is either the comma-joined failure codes or the success text.
                    checkData.checkShowResultStr = (String) message.obj;
                    checkData.checkStatus = msg.arg1 + "";
                    checkData.checkResult = msg.arg2 + "";
                    mNetworkAdapter.notifyDataSetChanged();
					// arg2 0 shows the success header and hides the subtitle; 1 shows the failure
					// header with the codes formatted into the subtitle.
					if (msg.arg2 == 0){
						// 展示正常
                        tvGroupNetwork.setText(WUtils.getString(R.string.tools_network_connect_success));
						tvGroupNetwork.setCompoundDrawablesWithIntrinsicBounds(com.garbenor.waiqing_core.R.drawable.tools_check_complete,0,0,0);
						tvGroupSubNetwork.setVisibility(View.GONE);
						tvGroupSubNetwork.setText("");
					}else {
                        // 子标题设置
                        tvGroupNetwork.setText(WUtils.getString(R.string.tools_network_connect_fail));
                        tvGroupNetwork.setCompoundDrawablesWithIntrinsicBounds(com.garbenor.waiqing_core.R.drawable.tools_check_error,0,0,0);
						tvGroupSubNetwork.setVisibility(View.VISIBLE);
						tvGroupSubNetwork.setText(WUtils.getString(R.string.tools_format_network_connect_fail_tips,(String) message.obj));
					}

				}
			}else if (message.what == CHECK_PERMISSION_START){
				// Sent first by the worker. It resets every counter and the network header before
				// any result arrives, so a repeated run starts from zero.
				hasServerAbnormal = false;
				mWaveView.setHiddenPercent(false);
				hasCheckedNum = 0;
				errorNum = 0;
				configErrorNum = 0;
				mIvStatus.setVisibility(View.INVISIBLE);
				WUtils.setViewEnable(mTvStartCheck,false);
				mTvStartCheck.setText(WUtils.getString(R.string.tools_checking));
				tvGroupNetwork.setCompoundDrawablesWithIntrinsicBounds(null,null,null,null);
				tvGroupNetwork.setText(WUtils.getString(R.string.tools_check_network_));
				tvGroupSubNetwork.setVisibility(View.GONE);
				tvGroupSubNetwork.setText("");
			}else if (message.what == CHECK_PERMISSION_COMPLETE){

				// Forces hasCheckedNum to the full row count so the wave reads 100 whatever
				// per-row counting reached, then shows the summary.
				mWaveView.setHiddenPercent(true);
				mIvStatus.setVisibility(View.VISIBLE);
				if (needCheckConfig){
					hasCheckedNum = mConfigAdapter.getCount() + mNetworkAdapter.getCount();
				}else {
					hasCheckedNum = mNetworkAdapter.getCount();
				}
				updateProgress();
				checkComplete();
			} else {
				// CHECK_CONFIG and any other unlisted code land here. obj must be a MessageObj
				// from getPermissionMessage, because it is cast without a check.
				hasCheckedNum++;
				// 有一个错误就算存在错误
				if (msg.arg2 == 1) {
					errorNum++;
					//代表权限有错误
					configErrorNum++;
				}

				updateProgress();
                MessageObj messageObj  = (MessageObj) message.obj;
                // The row comes from the message itself rather than from an index, so the adapter
                // position does not matter here.
                CheckData checkData = messageObj.data;
				if (checkData != null){

                    checkData.checkShowResultStr = messageObj.str;
                    checkData.checkStatus = msg.arg1 + "";
                    checkData.checkResult = msg.arg2 + "";
                    mConfigAdapter.notifyDataSetChanged();
                }

			}
			return false;
		}
	});
	private void updateProgress() {
		// Called after every counter change; WaveView receives an integer percent from 0 to 100.
		mWaveView.setPercent(getProgress());
	}
	@Override
	protected void onResume() {
		super.onResume();
        // WaveView lifecycle calls are forwarded only on API 19 and above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWaveView.onResume();
        }
	}

	@Override
	protected void onPause() {
		super.onPause();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mWaveView.onPause();
        }
	}


	/**
	 * ACTION_DIAL only opens the dialer with the number filled in; the user still places the call,
	 * so no call permission is needed.
	 */
	private void call() {
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_DIAL);
        intent.setData(Uri.parse("tel:4000000000"));
        startActivity(intent);
	}

	/**
	 * 完成所有检查之后
	 */
	private void checkComplete() {
		// Runs on the UI thread after CHECK_PERMISSION_COMPLETE. It re-enables the button as a
		// "check again" action and picks the panel and status icon from errorNum.
		WUtils.setViewEnable(mTvStartCheck,true);
		mTvStartCheck.setText(WUtils.getString(R.string.tools_check_again));
		if (errorNum > 0) {
			mLLCompleteError.setVisibility(View.VISIBLE);
			mLLCompleteSuccess.setVisibility(View.GONE);
			mTvErrorNumber.setText(WUtils.getString(R.string.tools_format_check_error,errorNum + ""));
            mIvStatus.setImageResource(R.drawable.tools_error_outline);
		} else {
			mLLCompleteError.setVisibility(View.GONE);
			mLLCompleteSuccess.setVisibility(View.VISIBLE);
            mIvStatus.setImageResource(R.drawable.tools_done);
		}
		// The tip depends only on whether the network check failed, not on config errors.
		mTvCallTips.setText(hasServerAbnormal ? WUtils.getString(R.string.tools_check_tip_one_) : WUtils.getString(R.string.tools_check_tip_one));
		// The config header keeps the plain title that startAllCheck set unless a config row
		// failed.
		if (configErrorNum > 0){

			String check_config = WUtils.getString(R.string.tools_check_config);
			String tools_format_check_error = WUtils.getString(R.string.tools_format_check_error_,configErrorNum + "");
			// The formatted tip goes through Html.fromHtml, so the format string may carry markup.
			tvGroupConfig.setText(Html.fromHtml(WUtils.getString(R.string.tools_format_check_tip,check_config,tools_format_check_error)));
		}
	}
	
	// 开始检查
	private void startAllCheck() {
        // replaceAll swaps in fresh rows, which clears the previous run's results and gives the
        // worker's iterator new objects to walk.
        mNetworkAdapter.replaceAll(getNetworkData());
        mConfigAdapter.replaceAll(getConfigData());
		tvGroupConfig.setText(WUtils.getString(R.string.tools_check_config));
		// The button stays disabled from here until checkComplete re-enables it.
		WUtils.setViewEnable(mTvStartCheck,false);
		mLLCompleteError.setVisibility(View.GONE);
		mLLCompleteSuccess.setVisibility(View.GONE);
		// Every probe blocks on network or sleeps, so the whole sequence runs on its own thread
		// and reports only through mHandler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message message = Message.obtain();;
				message.what = CHECK_PERMISSION_START;
				mHandler.sendMessage(message);
				// Collects a code for each failed probe, each followed by a comma. For example, a
				// failed DNS lookup and a failed Baidu check give "A01,A03,".
				StringBuilder stringBuilder = new StringBuilder();
				String str = formatNetworkState(CheckQuestionActivity.this);
				// Both no-network strings from formatNetworkState map to A00; any other label,
				// including the mobile types, counts as connected.
				if ("网络未连接".equals(str) || "当前没有网络".equals(str)){
					stringBuilder.append("A00").append(",");
				}
				//判断DNS
                InetAddress xunzhiDomainLocalHost = NetworkUtils.getIpInetAddress(getXunZhiDomainUrl());
				if (xunzhiDomainLocalHost == null){
					stringBuilder.append("A01").append(",");
				}else {
                    String hostAddress = xunzhiDomainLocalHost.getHostAddress();
					if (!mXunZhiIpList.contains(hostAddress)){
						stringBuilder.append("A02").append(",");
					}
				}
				//检测百度是否可访问
                if (!NetworkUtils.isAvailableByDns("www.baidu.com")){
					stringBuilder.append("A03").append(",");
				}
				// Ping and the port 80 probe target the fixed IP from getXunZhiIp, not the address
				// DNS returned.
				if (!NetworkUtils.isAvailableByPing(getXunZhiIp())){
					stringBuilder.append("A04").append(",");
				}
				if (!NetworkUtils.isPortOpen(getXunZhiIp(),80)){
					stringBuilder.append("A05").append(",");
				}

				String comName = WQSharedPreferenceDefine.getStringValue("com_name","");
				// Asks the event system for ServerInfo using the stored company name and reads the
				// finished event directly. Failure is A06 and skips every server probe.
				Event event = AndroidEventManager.getInstance().runEvent("/special/getapi",new Object[]{comName,false});
				if (event.isSuccess()){
					ServerInfo serverInfo = event.findReturnParam(ServerInfo.class);
                    InetAddress InetAddress = NetworkUtils.getIpInetAddress(getDomainNameUrl(serverInfo.url));
					if (InetAddress != null) {
						if ("127.0.0.1".equals(serverInfo.url_ip) || InetAddress.getHostAddress().equals(serverInfo.url_ip) || TextUtils.isEmpty(serverInfo.url_ip) && mServerIpList.contains(InetAddress.getHostAddress())){
                            if (!NetworkUtils.isAvailableByPing(InetAddress.getHostAddress())){
                                stringBuilder.append("A07").append(",");
                            }
							// https URLs get 443 and all others get 80. An explicit port 81 in the
							// URL then selects 81, whatever the scheme.
							int port = serverInfo.url.startsWith("https") ? 443 : 80;
							if (Uri.parse(serverInfo.url).getPort() == 81) port = 81;
                            if (!NetworkUtils.isPortOpen(InetAddress.getHostAddress(),port)){
                                stringBuilder.append("A08").append(",");
                            }
							// Registers a GET runner keyed by the server URL and runs it at once;
							// a null Object result is recorded as A11.
							AndroidEventManager.getInstance().registerEventRunner(serverInfo.url,new SimpleGetDetailRunner(serverInfo.url,Object.class));
							Object returnParam =  AndroidEventManager.getInstance().runEvent(serverInfo.url).findReturnParam(Object.class);
							if (returnParam == null){
								stringBuilder.append("A11").append(",");
							}
						}else {
							stringBuilder.append("A09").append(",");
						}
					} else {
						stringBuilder.append("A10").append(",");
					}
				}else {
					stringBuilder.append("A06").append(",");
				}

				// Builds the single network result. For example, codes "A03,A05," lose their
				// trailing comma to become "A03,A05" with arg2 1; no codes give the success text
				// with arg2 0.
				message = Message.obtain();;
				message.arg1 = CHECK_CURRENT_API;
				message.what = CHECK_CURRENT_NETWORK;
				if (stringBuilder.length() > 0){
					message.arg2 = 1;
					message.obj = stringBuilder.substring(0,stringBuilder.length()-1);
				}else {
					message.arg2 = 0;
					message.obj = WUtils.getString(R.string.tools_network_connect_success);
				}
				mHandler.sendMessage(message);
				try {
					Thread.sleep(SLEEP_TIME);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}

				// Without config checks the run ends here, and CHECK_PERMISSION_COMPLETE moves
				// progress to 100.
				if (!needCheckConfig){
					final Message lastMessage = Message.obtain();
					lastMessage.what = CHECK_PERMISSION_COMPLETE;
					mHandler.sendMessage(lastMessage);
				}else {
                    // One iterator.next() per check pairs each result with its row, so the order
                    // and the MIUI-only pair must match getConfigData exactly. An extra check here
                    // would throw NoSuchElementException on this thread.
                    Iterator<CheckData> iterator = mConfigAdapter.getAllItem().iterator();
					boolean storage_permission = false;
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The storage row takes PermissionManager's answer for the read and write
					// storage permissions asked together.
					storage_permission = PermissionManager.getInstance().checkPermissions(CheckQuestionActivity.this,"android.permission.READ_EXTERNAL_STORAGE","android.permission.WRITE_EXTERNAL_STORAGE");
					mHandler.sendMessage(getPermissionMessage(storage_permission,iterator.next()));

					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean CAMERA_permission = PermissionManager.getInstance().checkPermissions(CheckQuestionActivity.this,"android.permission.CAMERA");
					mHandler.sendMessage(getPermissionMessage(CAMERA_permission,iterator.next()));

					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean lOCATION_permission = PermissionManager.getInstance().checkPermissions(CheckQuestionActivity.this,"android.permission.ACCESS_FINE_LOCATION","android.permission.ACCESS_COARSE_LOCATION");
                    mHandler.sendMessage(getPermissionMessage(lOCATION_permission,iterator.next()));
					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean record_permission = PermissionManager.getInstance().checkPermissions(CheckQuestionActivity.this,"android.permission.RECORD_AUDIO");
                    mHandler.sendMessage(getPermissionMessage(record_permission,iterator.next()));

                    try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean window_permission = WUtils.isWindowEnable(CheckQuestionActivity.this);
                    mHandler.sendMessage(getPermissionMessage(window_permission,iterator.next()));

                    // On MIUI two extra checks run here, matching the two MIUI-only rows that
                    // getConfigData inserts at this position.
                    if ( RomUtil.isMiui()){
                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        boolean background_window_permission = canBackgroundStart(CheckQuestionActivity.this);
                        mHandler.sendMessage(getPermissionMessage(background_window_permission,iterator.next()));

                        try {
                            Thread.sleep(SLEEP_TIME);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }

                        boolean showLock_window_permission = canShowLockView(CheckQuestionActivity.this);
                        mHandler.sendMessage(getPermissionMessage(showLock_window_permission,iterator.next()));

                    }

					try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean gps_permission = SystemUtils.isGPSEnable(CheckQuestionActivity.this);
                    mHandler.sendMessage(getPermissionMessage(gps_permission,iterator.next()));

                    try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					boolean bluetooth_permission = isBluetoothOpen();
                    mHandler.sendMessage(getPermissionMessage(bluetooth_permission,iterator.next()));

                    try {
						Thread.sleep(SLEEP_TIME);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					// The last row checks READ_PHONE_STATE. After it, CHECK_PERMISSION_COMPLETE
					// closes the run.
					boolean bluetooth_permission_1 = PermissionManager.getInstance().checkPermissions(CheckQuestionActivity.this,"android.permission.READ_PHONE_STATE");
                    mHandler.sendMessage(getPermissionMessage(bluetooth_permission_1,iterator.next()));
					final Message lastMessage = Message.obtain();
					lastMessage.what = CHECK_PERMISSION_COMPLETE;
					mHandler.sendMessage(lastMessage);
				
				
				}
			}
		}
		).start();
		
		
	}
	
	/**
	 * Wraps one config result for the handler. what is CHECK_CONFIG, and arg2 is 0 when granted
	 * and 1 when missing. Only granted rows get a result string, so str stays null for a missing
	 * one.
	 */
	private Message getPermissionMessage(boolean permission, CheckData checkData) {
		Message message = Message.obtain();;
		message.arg1 = CHECK_CURRENT_API;
		message.what = CHECK_CONFIG;
		MessageObj messageObj = new MessageObj();
		messageObj.data = checkData;
		if (permission){
			message.arg2 = 0;
			messageObj.str = WUtils.getString(R.string.tools_permission_has_been_set);
		}else {
			message.arg2 = 1;
		}
        message.obj = messageObj;
		return message ;
	}

	/**
	 * 获取百分比
	 */
	private int getProgress() {
		// With config on, a non-MIUI device has 8 config rows plus 1 network row. After the
		// network result, 1/9*100 = 11.1, which the int cast truncates to 11. The float cast keeps
		// the division from truncating to 0 first.
		return (int) ((needCheckConfig ? ((float)hasCheckedNum/ (mConfigAdapter.getCount() + mNetworkAdapter.getCount())) : ((float)hasCheckedNum/mNetworkAdapter.getCount())) * 100);
	}

	/**
	 * Builds the single network row with type "0"; the handler reads it back at index 0.
	 */
	public List<CheckData> getNetworkData(){
		List<CheckData> list = new ArrayList<>();
		CheckData checkData;

		checkData = new CheckData();
		checkData.checkName = WUtils.getString(R.string.tools_check_network);
		checkData.checkType = "0";
		checkData.checkStatus = "0";
		list.add(checkData);
	    return list;
	}
	
	/**
	 * Builds the config rows in the exact order startAllCheck checks them: storage, camera,
	 * location, record, dialog, the two MIUI-only rows, GPS, Bluetooth and phone state. All rows
	 * have type "1" and start at status "0".
	 */
	public static List<CheckData> getConfigData(){
		List<CheckData> list = new ArrayList<>();
		CheckData checkData;

        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_storage_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_storage_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
		list.add(checkData);
        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_camera_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_camera_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
        list.add(checkData);
        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_location_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_location_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
		list.add(checkData);
        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_record_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_record_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
        list.add(checkData);
        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_dialog_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_dialog_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
        list.add(checkData);
		if ( RomUtil.isMiui()) {
            checkData = new CheckData();
            checkData.checkName = WUtils.getString(R.string.tools_check_background_dialog_permission);
            checkData.checkDescribe = WUtils.getString(R.string.tools_check_background_dialog_permission_tips);
            checkData.checkType = "1";
            checkData.checkStatus = "0";
            list.add(checkData);

            checkData = new CheckData();
            checkData.checkName = WUtils.getString(R.string.tools_check_lock_permission);
            checkData.checkDescribe = WUtils.getString(R.string.tools_check_lock_permission_tips);
            checkData.checkType = "1";
            checkData.checkStatus = "0";
            list.add(checkData);
        }
        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_gps_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_gps_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
		list.add(checkData);

        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_bluetooth_permission);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_bluetooth_permission_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
        list.add(checkData);

        checkData = new CheckData();
        checkData.checkName = WUtils.getString(R.string.tools_check_bluetooth_permission_phone_state);
        checkData.checkDescribe = WUtils.getString(R.string.tools_check_bluetooth_permission_phone_state_tips);
        checkData.checkType = "1";
        checkData.checkStatus = "0";
        list.add(checkData);
		return list;
	}


	@RequiresApi(api = Build.VERSION_CODES.KITKAT)
	private boolean canBackgroundStart(Context context) {
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[] { int.class, int.class, String.class });
			Integer result =(Integer)method.invoke(ops, 10021, android.os.Process.myUid(), context.getPackageName());
			return result == AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

    /**
     * Returns a Chinese label. A missing ConnectivityManager or no available active network gives
     * the "no network" text. Connected or connecting Wi-Fi wins over mobile, a mobile connection
     * is named by subtype, and an available network that is neither gives "not connected".
     */
    public   static String formatNetworkState( Context context){
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm ==null)
        {
            return "当前没有网络" ;
        }
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (activeNetwork != null&&activeNetwork.isAvailable()){
            NetworkInfo networkInfo =   cm   .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (networkInfo != null){
                NetworkInfo.State state = networkInfo.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    return "当前网络wifi" ;
                }
            }

            networkInfo =   cm   .getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (networkInfo != null) {
                NetworkInfo.State state = networkInfo.getState();
                String strSubTypeName = networkInfo.getSubtypeName();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)){
                    // The subtype comes from the active network, while the connected state is
                    // taken from the mobile NetworkInfo.
                    switch (activeNetwork.getSubtype()){
                        case TelephonyManager.NETWORK_TYPE_GPRS: //联通2g
                            return "联通2G";
                        case TelephonyManager.NETWORK_TYPE_CDMA: //电信2g
                            return "电信2G";
                        case TelephonyManager.NETWORK_TYPE_EDGE: //移动2g
                            return "移动2G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_A: //电信3g
                            return "电信3G";
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:
                        case TelephonyManager.NETWORK_TYPE_EHRPD:
                        case TelephonyManager.NETWORK_TYPE_HSDPA : //联通3g
                        case TelephonyManager.NETWORK_TYPE_HSPA:
                        case TelephonyManager.NETWORK_TYPE_HSPAP:
                        case TelephonyManager.NETWORK_TYPE_HSUPA:
                        case TelephonyManager.NETWORK_TYPE_UMTS:
                            return "3G网络";
                        case TelephonyManager.NETWORK_TYPE_LTE:
                            return "4G网络";

                        case TelephonyManager.NETWORK_TYPE_1xRTT:
                        case TelephonyManager.NETWORK_TYPE_IDEN:
                            return "2G网络";

                        // Unlisted subtypes fall back on the subtype name. For example, "wcdma" in
                        // any case gives the 3G label, and any other name gives the generic mobile
                        // label.
                        default:
                            if (strSubTypeName.equalsIgnoreCase("TD-SCDMA")
                                    || strSubTypeName.equalsIgnoreCase("WCDMA")
                                    || strSubTypeName.equalsIgnoreCase("CDMA2000")){
                                return "3G网络2";
                            }
                            return "移动网络";
                        // Its place after default does not matter, since a switch matches NETWORK_TYPE_NR
                        // before falling back to default.
                        case TelephonyManager.NETWORK_TYPE_NR:
                            return "5G网络";
                    }
                }
            }
            return "网络未连接" ;
        }
        return "当前没有网络" ;
    }
	/**
	 * True only when a default adapter exists and is enabled; a device without Bluetooth reports
	 * false, the same as one switched off.
	 */
	private boolean isBluetoothOpen(){
	    // 获取系统蓝牙实例
	    // 获取本地蓝牙适配器，即蓝牙设备
	    BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
	    if (mBluetoothAdapter == null) // device does not support Bluetooth
	    {
	        //用来提示设备不支持蓝牙
	       return false;
	    }
	    //若为真，蓝牙设备可用并可以进行连接
	    return mBluetoothAdapter.isEnabled();

    }

	/**
	 * Makes the same reflective checkOpNoThrow call as canBackgroundStart with a different op
	 * code. Below KitKat, ops stays null, the call throws inside the try, and the result is false.
	 */
	public static boolean canShowLockView(Context context){
        AppOpsManager ops  = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        }
        try {
            Method method = ops.getClass().getMethod("checkOpNoThrow", new Class[] { int.class, int.class, String.class });
            Integer result =(Integer)method.invoke(ops, 10020, android.os.Process.myUid(), context.getPackageName());
            return result == AppOpsManager.MODE_ALLOWED;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Carries a config row and its result text together in Message.obj, so the handler updates
     * that exact row object.
     */
    public static class MessageObj{
	    public CheckData data;
	    public String str;
    }
    /**
     * 获取迅智的域名
     */
    private String getXunZhiDomainUrl() {
        // Picks the domain by substring search of the configured base URL, and the first match
        // wins; an unmatched URL falls back to the first domain.
        String url = URLUtils.getCompleteUrl("");
        if (url.contains("alpha.host.example")) {
            return "alpha.host.example";
        } else if (url.contains("beta.host.example")) {
            return "beta.host.example";
        } else if (url.contains("gamma.host.example")) {
            return "gamma.host.example";
        } else if (url.contains("delta.host.example")) {
            return "delta.host.example";
        } else if (url.contains("regionalpha.host.example")) {
            return "regionalpha.host.example";
        } else if (url.contains("regionepsilon.host.example")) {
            return "regionepsilon.host.example";
        } else {
            return "alpha.host.example";
        }
    }

    /**
     * 获取域名
     */
    private String getDomainNameUrl(String commonUrl) {
        // A null URL gives "", which the caller then tries to resolve.
        if (commonUrl == null)return "";
        if (commonUrl.contains("api.backend.example")) {
            return "api.backend.example";
        } else if (commonUrl.contains("api3.backend.example")) {
            return "api3.backend.example";
        } else if (commonUrl.contains("api5.backend.example")) {
            return "api5.backend.example";
        } else if (commonUrl.contains("api8.backend.example")) {
            return "api8.backend.example";
        } else if (commonUrl.contains("api7.backend.example")) {
            return "api7.backend.example";
        } else if (commonUrl.contains("cms9.backend.example")) {
            return "cms9.backend.example";
        } else if (commonUrl.contains("regionapi.backend.example")) {
            return "regionapi.backend.example";
        } else if (commonUrl.contains("national.other.example")) {
            return "national.other.example";
        } else {
            String url = "";
            if (commonUrl.contains("//")){
                String[] split = commonUrl.split("//");
                String substring = split[1];
                if (substring.contains("/")){
                    substring = substring.substring(0,substring.indexOf("/"));
                }
                url = substring;
            }
        	return url ;
        }
    }

    /**
     * 获取迅智的IP
     */
    private String getXunZhiIp() {
        // Uses the same substring order as getXunZhiDomainUrl and maps each domain to a fixed IP;
        // several domains share one address, and unmatched URLs fall back to the first.
        String url = URLUtils.getCompleteUrl("");
        if (url.contains("alpha.host.example")) {
            return "203.0.113.1";
        } else if (url.contains("beta.host.example")) {
            return "203.0.113.2";
        } else if (url.contains("gamma.host.example")) {
            return "203.0.113.3";
        } else if (url.contains("delta.host.example")) {
            return "203.0.113.2";
        } else if (url.contains("regionalpha.host.example")) {
            return "203.0.113.4";
        } else if (url.contains("regionepsilon.host.example")) {
            return "203.0.113.2";
        } else {
            return "203.0.113.1";
        }
    }

    /**
     * Only contains reads this list, so a repeated entry changes nothing.
     */
    private void setupXunzhiIpList(){
        mXunZhiIpList.add("203.0.113.1");
        mXunZhiIpList.add("203.0.113.2");
        mXunZhiIpList.add("203.0.113.3");
        mXunZhiIpList.add("203.0.113.4");
        mXunZhiIpList.add("203.0.113.1");
    }

    private void setupServerIpList(){
        mServerIpList.add("203.0.113.5");
        mServerIpList.add("203.0.113.6");
        mServerIpList.add("203.0.113.7");
        mServerIpList.add("203.0.113.8");
        mServerIpList.add("203.0.113.9");
        mServerIpList.add("203.0.113.1");
        mServerIpList.add("203.0.113.2");
        mServerIpList.add("203.0.113.3");
    }

    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private boolean isCloseSavePower(){
        // True when PowerManagerUtils reports that the device is not in power-save mode.
        return !PowerManagerUtils.isPowerSaveMode(this);
    }
	@SuppressLint("newApi")
	public boolean isAllowAutoStart(Context context, String pageName) {
		AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
		try {
			Field field = AppOpsManager.class.getField("OP_BACKGROUND_START_ACTIVITY");
			field.setAccessible(true);
			int type = (Integer) field.get(ops);
			Method method = ops.getClass().getMethod("checkOpNoThrow", int.class, int.class, String.class);
			int result = (Integer) method.invoke(ops, type, android.os.Process.myUid(), context.getPackageName());
			return result == android.app.AppOpsManager.MODE_ALLOWED;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Resolves the label resource from this package's ApplicationInfo. Any exception, such as a
	 * missing label resource, is logged and null is returned.
	 */
	public String getAppName(Context context) {
		try {
			PackageManager packageManager = context.getPackageManager();
			ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
			int labelRes = applicationInfo.labelRes;
			return context.getResources().getString(labelRes);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	private String getServerIp() {
        return "";
    }


}
