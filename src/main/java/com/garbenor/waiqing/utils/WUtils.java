/*
 * Static helpers shared by the app's screens: resource lookups, view sizing and visibility,
 * readers for launch-intent extras, lenient number and JSON parsing, comma-joined HTTP parameters,
 * day-boundary rounding, contact and map-app dialogs, alarm scheduling by API level, and
 * permission probes. Apart from newNotification every method is static, and the class keeps no
 * mutable state; helpers that need a Context without taking one use the application instance from
 * XApplication. Several methods work in pairs: locationToMapValues writes the location keys that
 * putLocationValues copies and mapValuesToLocation reads back, with loc_time held in seconds. The
 * intent readers and the bundle builders use the same extra keys ("choose", "multichoose", "data",
 * "fun_id"), so a bundle built here is read back by the matching getter on the launched activity.
 */
package com.garbenor.waiqing.utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.AppOpsManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.AlarmManagerCompat;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.linearlistview.LinearListView;
import com.loopj.android.http.RequestParams;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.sefford.circularprogressdrawable.CircularProgressDrawable;
import com.garbenor.adapter.GridAdapterWrapper;
import com.garbenor.adapter.SetBaseAdapter;
import com.garbenor.common.menu.Menu;
import com.garbenor.common.menu.MenuFactory;
import com.garbenor.common.menu.OnMenuClickListener;
import com.garbenor.core.ActivityBasePlugin;
import com.garbenor.core.AndroidEventManager;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.BaseScreen;
import com.garbenor.core.Event;
import com.garbenor.core.EventManager;
import com.garbenor.core.FileLogger;
import com.garbenor.core.FilePaths;
import com.garbenor.core.IDObject;
import com.garbenor.core.IDProtocol;
import com.garbenor.core.PicUrlObject;
import com.garbenor.core.ToastManager;
import com.garbenor.core.XApplication;
import com.garbenor.core.http.XHttpException;
import com.garbenor.core.permission.PermissionManager;
import com.garbenor.im.IMConfigManager;
import com.garbenor.im.IMKernel;
import com.garbenor.im.IMNotice;
import com.garbenor.im.ui.ActivityType;
import com.garbenor.im.vcard.VCardProvider;
import com.garbenor.map.XLatLng;
import com.garbenor.map.XLocation;
import com.garbenor.map.XLocationManager;
import com.garbenor.map.XMap;
import com.garbenor.utils.DateUtils;
import com.garbenor.utils.FileHelper;
import com.garbenor.utils.JsonParseUtils;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.BootCompletedReceiver;
import com.garbenor.waiqing.CameraFile;
import com.garbenor.waiqing.Constant;
import com.garbenor.waiqing.DataContext;
import com.garbenor.waiqing.GlobalSetting;
import com.garbenor.waiqing.Propertys;
import com.garbenor.waiqing.WQApplication;
import com.garbenor.waiqing.WQEventCode;
import com.garbenor.waiqing.activity.DialogActivity;
import com.garbenor.waiqing.activity.LookLargeImageActivity;
import com.garbenor.waiqing.activity.UserDirectlyLeaderActivity;
import com.garbenor.waiqing.activity.fun.ViewTypeUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.adapter.ListItemPhotoAdapter;
import com.garbenor.waiqing.adapter.SquarePhotoAdapter;
import com.garbenor.waiqing.locate.BatteryManager;
import com.garbenor.waiqing.model.BaseUser;
import com.garbenor.waiqing.model.IdAndName;
import com.garbenor.waiqing.model.UserDetail;
import com.garbenor.waiqing.ui.ChooseUserFilter;
import com.garbenor.waiqing.ui.HttpParamActivityPlugin;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoGridItemClickListener;
import com.garbenor.waiqing.ui.a.fieldsitem.photo.ListPhotoHListViewItemClickListener;
import com.garbenor.waiqing.ui.a.filteritem.FilterItem;
import com.garbenor.waiqing.ui.a.filteritem.FilterItemInfo;
import com.garbenor.waiqing.ui.a.filteritem.FindStyle;
import com.garbenor.waiqing.ui.a.filteritem.FindStyleVersion2;
import com.garbenor.waiqing.ui.a.tabbutton.TabButtonAdapter;
import com.garbenor.waiqing_core.R;

import it.sephiroth.android.library.widget.HListView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.URLDecoder;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;

import org.json.JSONArray;
import org.json.JSONObject;

public class WUtils {

    public static String getString(int resId){
        return XApplication.getApplication().getString(resId);
    }
    
    public static String getString(int resId,Object...args){
        return XApplication.getApplication().getString(resId,args);
    }
    
    public static int getColor(int resId){
    	return XApplication.getApplication().getResources().getColor(resId);
    }
    
    public static ColorStateList getColorStateList(int resId){
    	return XApplication.getApplication().getResources().getColorStateList(resId);
    }
    
    /**
     * A missing id is tolerated: findViewById returns null and the call does nothing. showView
     * below follows the same rule.
     */
    public static void hideView(Activity activity,int viewId){
    	View view = activity.findViewById(viewId);
    	if(view != null){
    		view.setVisibility(View.GONE);
    	}
    }
    
    public static void showView(Activity activity,int viewId){
    	View view = activity.findViewById(viewId);
    	if(view != null){
    		view.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * The view's layout params must be MarginLayoutParams, or the cast throws. setLayoutParams,
     * which asks for a new layout, runs only when the margin actually changes. The three margin
     * setters below follow the same pattern.
     */
    public static void setViewMarginLeft(View v,int leftMargin){
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
    	if(mlp.leftMargin != leftMargin){
    		mlp.leftMargin = leftMargin;
    		v.setLayoutParams(mlp);
    	}
    }
    
    public static void setViewMarginRight(View v,int rightMargin){
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
    	if(mlp.rightMargin != rightMargin){
    		mlp.rightMargin = rightMargin;
    		v.setLayoutParams(mlp);
    	}
    }
    
    public static void setViewMarginTop(View v,int topMargin){
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
    	if(mlp.topMargin != topMargin){
    		mlp.topMargin = topMargin;
    		v.setLayoutParams(mlp);
    	}
    }
    
    public static void setViewMarginBottom(View v,int bottomMargin){
    	ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)v.getLayoutParams();
    	if(mlp.bottomMargin != bottomMargin){
    		mlp.bottomMargin = bottomMargin;
    		v.setLayoutParams(mlp);
    	}
    }
    
    /**
     * Same compare-then-set pattern as the margin setters. Here any ViewGroup.LayoutParams works,
     * because width and height live on the base class.
     */
    public static void setViewLayoutParamsHeight(View v,int height){
    	ViewGroup.LayoutParams lp = v.getLayoutParams();
    	if(lp.height != height){
    		lp.height = height;
    		v.setLayoutParams(lp);
    	}
    }
    
    public static void setViewLayoutParamsWidth(View v,int width){
    	ViewGroup.LayoutParams lp = v.getLayoutParams();
    	if(lp.width != width){
    		lp.width = width;
    		v.setLayoutParams(lp);
    	}
    }
    
    /**
     * Both dimensions are compared, and a change to either one leads to a single setLayoutParams
     * call rather than two.
     */
    public static void setViewLayoutParamsSize(View v,int width,int height){
    	ViewGroup.LayoutParams lp = v.getLayoutParams();
    	if(lp.width != width || lp.height != height){
    		lp.width = width;
    		lp.height = height;
    		v.setLayoutParams(lp);
    	}
    }
    
    /**
     * The input is in milliseconds and is divided by 1000 before it goes to DateFormatUtils.format
     * with the year-month-day pattern.
     */
    public static String timeStampToHttpParam(long timeStamp){
    	return DateFormatUtils.format(timeStamp / 1000 , DateFormatUtils.getDirectYMd());
    }
    
    /**
     * Compares global visible rects, so both views need to be on screen for the result to mean
     * anything. Example: parent visible top 100, view visible top 160 → 60 pixels below the
     * parent's top.
     */
    public static int getViewTop(View v,View parent){
    	Rect rectParent = new Rect();
    	parent.getGlobalVisibleRect(rectParent);
    	Rect rectView = new Rect();
    	v.getGlobalVisibleRect(rectView);
    	return rectView.top - rectParent.top;
    }
    
    /**
     * The view's bottom is measured against the parent's top. Example: parent top 100, view bottom
     * 300 → 200.
     */
    public static int getViewBottom(View v,View parent){
    	Rect rectParent = new Rect();
    	parent.getGlobalVisibleRect(rectParent);
    	Rect rectView = new Rect();
    	v.getGlobalVisibleRect(rectView);
    	return rectView.bottom - rectParent.top;
    }
    
    /**
     * Uses the activity's content root (android.R.id.content) as the reference parent.
     */
    public static int getViewBottomSpace(Activity activity,View v){
    	return getViewBottomSpace(v, activity.findViewById(android.R.id.content));
    }
    
    /**
     * Space left below the view inside the parent. Example: parent bottom 1800, view bottom 1500 →
     * 300. A negative result means the view reaches past the parent's bottom.
     */
    public static int getViewBottomSpace(View v,View parent){
    	Rect rectParent = new Rect();
    	parent.getGlobalVisibleRect(rectParent);
    	Rect rectView = new Rect();
    	v.getGlobalVisibleRect(rectView);
    	return rectParent.bottom - rectView.bottom;
    }
    
    /**
     * Mock locations are checked first, so a mocked GPS fix still reports the mock type. After
     * that, provider "gps" maps to the GPS constant, "network" to the literal 2, "cache" to the
     * cache constant, and every other provider, null included, to 1.
     */
    public static String getLocationTypeHttpParam(XLocation location){
        if(XLocationManager.isMockLocation(location)){
            return String.valueOf(Constant.LocationType_Mock);
        }else{
            String provider = location.getProvider();
            return "gps".equals(provider) ? String.valueOf(Constant.LocationType_GPS) : 
                "network".equals(provider) ? String.valueOf(2) :
                    TextUtils.equals("cache", provider) ? String.valueOf(Constant.LocationType_Cache) : String.valueOf(1);
        }
    }
    
    /**
     * Appends to the caller's list without clearing it, and keeps duplicates. A null ids string
     * adds nothing. An empty string adds one empty entry, because "".split(",") returns a
     * one-element array.
     */
    public static void userIdsToList(List<String> list, String ids) {
        if (ids != null) {
            String[] strings = ids.split(",");
            if (strings != null) {
                for (String string2 : strings) {
                    list.add(string2);
                }
            }
        }
    }
    
    /**
     * 创建弹出窗口
     * @param context
     * @return
     */
    public static PopupWindow createPopupWindow(Context context,int layout,int width,int height){
    	// A non-null transparent background together with setFocusable(true) lets the popup take
    	// key input and be closed with back or an outside touch. Without a background drawable,
    	// older platforms do not deliver those dismiss events.
    	View view = SystemUtils.inflate(context, layout);
    	PopupWindow popupWindow = new PopupWindow(view, width, height);
    	popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    	popupWindow.setFocusable(true);
    	popupWindow.setAnimationStyle(R.style.popup_animtion);
    	return popupWindow;
    }
    
    /**
     * 展示点击手机号的menu
     * @param activity
     * @param phone
     */
    public static void showClickMobileDialog(final Activity activity,final String phone){
        // An empty or null phone shows nothing, so callers need not check first.
        if(TextUtils.isEmpty(phone)){
            return;
        }
        // Menu ids 1 and 2 are matched in the listener below: 1 dials the number and 2 opens a
        // message composer for it.
        new MenuFactory.Builder(activity)
        .addMenu(new Menu(1, activity.getString(R.string.common_phone_cellphone,phone)))
        .addMenu(new Menu(2, activity.getString(R.string.common_sendmessage_cellphone,phone)))
        .setOnMenuClickListener(new OnMenuClickListener() {
            
            @Override
            public void onMenuClicked(Dialog dialog, Menu menu) {
                if(menu.getId() == 1){
                    SystemUtils.callPhone(activity, phone);
                }else if(menu.getId() == 2){
                    sendShortMessage(activity, phone);
                }
            }
        })
        .build();
    }
    
    /**
     * The call entry is always present. The direct-leader entry is added only when
     * GlobalSetting.HasDirectLeaderList is set. With a single entry no menu is shown and the
     * action runs straight away.
     */
    public static void showClickContactDialog(final Activity activity,final String userId,final String phone){
        if(TextUtils.isEmpty(phone)){
            return;
        }
        List<Menu> listMenu = new ArrayList<Menu>();
        listMenu.add(new Menu(1, activity.getString(R.string.common_phone_cellphone,phone)));
        if(GlobalSetting.HasDirectLeaderList){
            listMenu.add(new Menu(2, getString(R.string.contact) + getString(R.string.user_directly_leader_title)));
        }
        
        OnMenuClickListener onMenuClickListener = new OnMenuClickListener() {
            
            @Override
            public void onMenuClicked(Dialog dialog, Menu menu) {
                if(menu.getId() == 1){
                    SystemUtils.callPhone(activity, phone);
                }else if(menu.getId() == 2){
                    UserDirectlyLeaderActivity.launch(activity, userId);
                }
            }
        };
        if(listMenu.size() > 1){
            MenuFactory.Builder builder = new MenuFactory.Builder(activity);
            for(Menu menu : listMenu){
                builder.addMenu(menu);
            }
            builder.setOnMenuClickListener(onMenuClickListener)
            .build();
        }else if(listMenu.size() > 0){
            // This branch is reached only when the call entry is alone, so the number is dialled
            // directly. The new Dialog is just an argument to satisfy the listener signature and
            // is never shown.
            onMenuClickListener.onMenuClicked(new Dialog(activity), listMenu.get(0));
        }
    }
    
    /**
     * The "smsto:" URI opens a messaging app with the number filled in. Any failure, for example
     * no app handling the intent, is caught and only printed.
     */
    public static void sendShortMessage(final Activity activity,final String phone){
        try {
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            intent.setData(Uri.parse("smsto:" + phone));
            activity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void showClickPhoneDialog(final Activity activity,final String phone){
        if(TextUtils.isEmpty(phone)){
            return;
        }
        new MenuFactory.Builder(activity)
        .addMenu(new Menu(1, activity.getString(R.string.common_phone_cellphone,phone)))
        .setOnMenuClickListener(new OnMenuClickListener() {
            
            @Override
            public void onMenuClicked(Dialog dialog, Menu menu) {
                if(menu.getId() == 1){
                    SystemUtils.callPhone(activity, phone);
                }
            }
        })
        .build();
    }
    
    /**
     * Unlike the other contact menus, this one is built without checking for an empty phone. Id 1
     * opens an in-app single chat with userId and name, 2 dials, and 3 opens the message composer.
     */
    public static void showClickMessageDialog(final Activity activity,final String userId,final String name,final String phone){
        new MenuFactory.Builder(activity)
        .addMenu(new Menu(1, R.string.internal_communication))
        .addMenu(new Menu(2, R.string.phone_communication))
        .addMenu(new Menu(3, R.string.send_short_message))
        .setOnMenuClickListener(new OnMenuClickListener() {
            
            @Override
            public void onMenuClicked(Dialog dialog, Menu menu) {
                int id = menu.getId();
                if(id == 1){
                    ActivityType.launchChatActivity(activity, ActivityType.SingleChat, userId, name);
                }else if(id == 2){
                    SystemUtils.callPhone(activity, phone);
                }else if(id == 3){
                    sendShortMessage(activity, phone);
                }
            }
        })
        .build();
    }
    
    /**
     * Reports whether the Wi-Fi radio is switched on, not whether it is connected;
     * locationToMapValues sends the two as separate flags.
     */
    public static boolean isWifiEnabled(){
    	WifiManager wifiManager = (WifiManager)WQApplication.getApplication().getSystemService(Context.WIFI_SERVICE);
    	return wifiManager.isWifiEnabled();
    }
    
    /**
     * The argument is a Unix time in seconds. 30*24*60*60 = 2,592,000 seconds, and the check is
     * strict, so exactly 30 days old is not yet "over".
     */
    public static boolean isOverOneMonth(long second){
        return 30*24*60*60 < System.currentTimeMillis()/1000 - second;
    }
    
    public static void updateUnreadUI(TextView tv,View vUnreadSub,String strFunID){
        updateUnreadUI(tv, vUnreadSub, WQApplication.getFunctionUnreadAll(strFunID));

    }
    
    /**
     * Encoding of nUnread: a positive value is shown as a number capped at "99+"; 0 hides both
     * views; -1 hides the number and shows only vUnreadSub as a dot; vUnreadSub may be null. Other
     * negative values are handled in the last branch.
     */
    public static void updateUnreadUI(TextView tv,View vUnreadSub,int nUnread){
        if(nUnread > 0){
            tv.setVisibility(View.VISIBLE);
            if(nUnread > 99){
                tv.setText("99+");
            }else{
                tv.setText(String.valueOf(nUnread));
            }
            if(vUnreadSub != null){
                vUnreadSub.setVisibility(View.GONE);
            }
        }else if(nUnread == 0){
            tv.setVisibility(View.GONE);
            if(vUnreadSub != null){
                vUnreadSub.setVisibility(View.GONE);
            }
        }else if(nUnread == -1){//红点
            tv.setVisibility(View.GONE);
            if(vUnreadSub != null){
                vUnreadSub.setVisibility(View.VISIBLE);
            }
        }else{
            // other negative values carry the count as -(count + 1)
            tv.setVisibility(View.VISIBLE);
            // Example: nUnread -5 → |−5| − 1 = 4 and the text is "4". nUnread -101 → 100, which is
            // over 99, so "99+".
            int min = Math.abs(nUnread) - 1;
            if(min > 99){
                tv.setText("99+");
            }else{
                tv.setText(String.valueOf(min));
            }
            if(vUnreadSub != null){
                vUnreadSub.setVisibility(View.GONE);
            }
        }
    }
   
    /**
     * Finds the tab whose button text is strBtn, sets its unread count from the sub-function id,
     * then calls notifyDataSetChanged so the tab bar redraws with the new badge.
     */
    public static void updateUnreadUI(TabButtonAdapter tabBtnAdapter,String strBtn,String subFunId){
    	updateUnreadUI(tabBtnAdapter.findTabButtonInfo(strBtn), subFunId);
    	tabBtnAdapter.notifyDataSetChanged();
    }
    
    /**
     * A null tab info is returned unchanged, so callers can chain the call without checking first.
     */
    public static TabButtonAdapter.TabButtonInfo updateUnreadUI(TabButtonAdapter.TabButtonInfo tbi,String subFunId){
    	if(tbi != null){
    		tbi.setUnreadNumber(WQApplication.getFunctionSubUnread(subFunId));
    	}
    	return tbi;
    }
    
    /**
     * Location.distanceBetween writes the distance in metres into results[0]. The bearing slots
     * are not requested, so a one-element array is enough.
     */
    public static float calculateLocationDistance(double lat1,double lng1,double lat2,double lng2){
        float[] results = new float[1];
        Location.distanceBetween(lat1, lng1, lat2, lng2, results);
        return results[0];
    }
    
    /**
     * Plain Euclidean distance in pixels. Example: (0,0) and (3,4) → sqrt(9+16) = 5.
     */
    public static double calculatePointDistance(Point p1,Point p2){
    	return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }
    
    public static double calculatePointDistance(PointF p1,PointF p2){
        return Math.sqrt(Math.pow(p1.x - p2.x, 2) + Math.pow(p1.y - p2.y, 2));
    }
    
    /**
     * True only for an XHttpException whose server error id is 11000. The instanceof check already
     * excludes null, so the null test is redundant but harmless.
     */
    public static boolean isDeleteError(Exception e){
        return e != null && e instanceof XHttpException && ((XHttpException)e).getErrorId() == 11000;
    }
    
    /**
     * The red span is set before the address is appended and ends at the prefix's length, so only
     * the "sham location:" label is coloured and the address keeps the default colour.
     */
    public static SpannableStringBuilder getLocationDescCheckMock(XLocation location){
        SpannableStringBuilder sb = new SpannableStringBuilder();
        if(XLocationManager.isMockLocation(location)){
            sb.append(getString(R.string.sham_location)).append(":");
            sb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.red)), 0, sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        String addr = XLocationManager.getLocationDesc(location);
        if(!TextUtils.isEmpty(addr)){
            sb.append(addr);
        }
        return sb;
    }
    
    /**
     * Copies the same fourteen keys that locationToMapValues writes, from a stored Propertys item
     * into the outgoing map. The two lists must be kept in step when a key is added.
     */
    public static void putLocationValues(HashMap<String, String> hmValues,Propertys pItem){
        hmValues.put("lng", pItem.getStringValue("lng"));
        hmValues.put("lat", pItem.getStringValue("lat"));
        hmValues.put("location", pItem.getStringValue("location"));
        hmValues.put("location_type", pItem.getStringValue("location_type"));
        hmValues.put("acc", pItem.getStringValue("acc"));
        hmValues.put("bear", pItem.getStringValue("bear"));
        hmValues.put("loc_time", pItem.getStringValue("loc_time"));
        hmValues.put("speed", pItem.getStringValue("speed"));
        hmValues.put("altitude", pItem.getStringValue("altitude"));
        hmValues.put("wifi_open", pItem.getStringValue("wifi_open"));
        hmValues.put("wifi_connect", pItem.getStringValue("wifi_connect"));
        hmValues.put("gps_open", pItem.getStringValue("gps_open"));
        hmValues.put("data_open", pItem.getStringValue("data_open"));
        hmValues.put("power", pItem.getStringValue("power"));
    }
    
    /**
     * A null map is replaced by a new one. A null location returns the map with nothing added.
     * Device flags go in as "1"/"0", and the battery level is read at call time, not at fix time.
     */
    public static HashMap<String, String> locationToMapValues(XLocation location,HashMap<String, String> hmValues){
        if(hmValues == null){
            hmValues = new HashMap<String, String>();
        }
        if(location == null){
            return hmValues;
        }
        hmValues.put("lng", String.valueOf(location.getLongitude()));
        hmValues.put("lat", String.valueOf(location.getLatitude()));
        hmValues.put("location", XLocationManager.getLocationDesc(location));
        hmValues.put("location_type", getLocationTypeHttpParam(location));
        hmValues.put("acc", String.valueOf(location.getAccuracy()));
        hmValues.put("bear", String.valueOf(location.getBearing()));
        // Fix time goes out in seconds: for example 5,500 ms becomes "5". mapValuesToLocation
        // multiplies by 1000 again, so sub-second precision is lost on the round trip.
        hmValues.put("loc_time", String.valueOf(location.getTime() / 1000));
        hmValues.put("speed", String.valueOf(location.getSpeed()));
        hmValues.put("altitude", String.valueOf(location.getAltitude()));
        hmValues.put("wifi_open", isWifiEnabled() ? "1" : "0");
        hmValues.put("wifi_connect", SystemUtils.isWifi(XApplication.getApplication()) ? "1" : "0");
        hmValues.put("gps_open", SystemUtils.isGPSEnable(XApplication.getApplication()) ? "1" : "0");
        hmValues.put("data_open", SystemUtils.isDataOpen(XApplication.getApplication()) ? "1" : "0");
        hmValues.put("power", String.valueOf(BatteryManager.getCurrentBatteryLevel()));

        return hmValues;
    }
    
    /**
     * Reads the keys written by locationToMapValues. A location_type of exactly "3" asks the
     * creator for a "gps" location, and any other value for "lbs". Missing or unparseable numbers
     * become 0 through the safeParse helpers. hmValues must not be null.
     */
    public static XLocation mapValuesToLocation(HashMap<String, String> hmValues){
        XLocation location = XMap.getLocateCreator().createLocation(String.valueOf(3).equals(hmValues.get("location_type")) ? "gps" : "lbs");
        location.setLatitude(safeParseDouble(hmValues.get("lat")));
        location.setLongitude(safeParseDouble(hmValues.get("lng")));
        location.setAddress(hmValues.get("location"));
        location.setAccuracy(safeParseFloat(hmValues.get("acc")));
        location.setBearing(safeParseFloat(hmValues.get("bear")));
        location.setTime(SystemUtils.safeParseLong(hmValues.get("loc_time")) * 1000); // written in seconds by locationToMapValues
        location.setSpeed(safeParseFloat(hmValues.get("speed")));
        location.setAltitude(safeParseFloat(hmValues.get("altitude")));
        return location;
    }
    
    /**
     * Any failure, including a null or non-numeric string, yields 0. Callers cannot tell a parsed
     * "0" from bad input. safeParseDouble and safeParseFloat follow the same rule.
     */
    public static Integer safeParseInteger(String value){
        Integer i;
        try {
            i = Integer.parseInt(value);
        } catch (Exception e) {
            i = 0;
        }
        return i;
    }
    
    public static double safeParseDouble(String value){
        double d;
        try {
            d = Double.parseDouble(value);
        } catch (Exception e) {
            d = 0;
        }
        return d;
    }
    
    public static int safeParseColor(String color){
    	return safeParseColor(color, 0);
    }
    
    /**
     * Color.parseColor accepts "#RRGGBB", "#AARRGGBB" and a set of colour names. Anything else, or
     * null, prints the exception and returns defaultColor; the one-argument overload uses 0, which
     * is fully transparent.
     */
    public static int safeParseColor(String color,int defaultColor){
    	int c;
    	try{
    		c = Color.parseColor(color);
    	}catch(Exception e){
    		e.printStackTrace();
    		c = defaultColor;
    	}
    	return c;
    }
    
    public static float safeParseFloat(String value){
        float i;
        try {
            i = Float.parseFloat(value);
        } catch (Exception e) {
            i = 0;
        }
        return i;
    }
    
	/**
	 * Joins ids with commas and strips the trailing comma. Example: ids 3 and 7 → "3,7". An empty
	 * collection gives "".
	 */
	public static<T extends IDObject> String buildHttpIdsParam(Collection<T> collection){
		StringBuffer sb = new StringBuffer();
		for(T t : collection){
			sb.append(t.getId()).append(",");
		}
		if(sb.length() > 0){
			return sb.substring(0, sb.length() - 1);
		}
		return "";
	}
	
	public static String buildHttpParam(Collection<String> collection){
	    StringBuffer sb = new StringBuffer();
        for(String t : collection){
            sb.append(t).append(",");
        }
        if(sb.length() > 0){
            return sb.substring(0, sb.length() - 1);
        }
        return "";
	}
	
	/**
	 * Builds the id list and the name list in the same iteration order, so the nth id matches the
	 * nth name. Both are wrapped in a DataContext, with "" for an empty collection.
	 */
	public static<T extends IDProtocol & VCardProvider.NameProtocol> DataContext buildIdAndNameFindResult(Collection<T> collection){
		StringBuffer sbId = new StringBuffer();
		StringBuffer sbName = new StringBuffer();
		for(T t : collection){
			sbId.append(t.getId()).append(",");
			sbName.append(t.getName()).append(",");
		}
		return new DataContext(sbId.length() > 0 ? sbId.substring(0, sbId.length() - 1) : "",
				sbName.length() > 0 ? sbName.substring(0, sbName.length() - 1) : "");
	}
	
	public static void logd(String tag,String msg){
		Log.d(tag, msg);
	}
	
	public static void loge(String tag,String msg){
		Log.e(tag, msg);
	}
	
	/**
	 * True when at least one activity resolves the intent under MATCH_DEFAULT_ONLY, meaning
	 * startActivity with this intent would find a handler.
	 */
	public static boolean queryAppInfo(Intent intent,Context context){
		return !(context.getPackageManager()
                .queryIntentActivities(intent,PackageManager.MATCH_DEFAULT_ONLY).size()==0);
	}
	
	/**
	 * Accepts seconds or milliseconds by counting digits. More than 10 digits (for example a
	 * 13-digit value) is taken as milliseconds; otherwise the value is multiplied by 1000. Either
	 * way the result is the start of that day in seconds.
	 */
	public static long getDayZeroClockSecond(long timestamp){
		if(String.valueOf(timestamp).length() > 10){
			Calendar c = DateUtils.ThreadLocalCalendar.get();
			c.setTimeInMillis(timestamp);
			setZeroClock(c);
			return c.getTimeInMillis() / 1000;
		}
		Calendar c = DateUtils.ThreadLocalCalendar.get();
		c.setTimeInMillis(timestamp * 1000);
		setZeroClock(c);
		return c.getTimeInMillis() / 1000;
	}
	
	/**
	 * Milliseconds in and out. The day boundary follows the time zone of the Calendar returned by
	 * DateUtils.ThreadLocalCalendar.
	 */
	public static long getDayZeroClockMillis(long timestamp){
		Calendar c = DateUtils.ThreadLocalCalendar.get();
		c.setTimeInMillis(timestamp);
		setZeroClock(c);
		return c.getTimeInMillis();
	}
	
    /**
     * Sets HOUR_OF_DAY, not HOUR, so the result is midnight whatever the AM/PM field says. The
     * Calendar passed in is changed in place.
     */
    public static void setZeroClock(Calendar c) {
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
    }
    
    /**
     * A zero input returns 0 rather than the end of the epoch's day, which keeps 0 as a "no time"
     * value. The input is milliseconds and the output is seconds. A fresh Calendar.getInstance()
     * uses the default time zone.
     */
    public static long getDayLastSecond(long time){
    	if(time == 0){
    		return 0;
    	}
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(time);
        setDayLast(c);
        return c.getTimeInMillis() / 1000;
    }
    
    public static long getDayLastMillis(long time){
    	if(time == 0){
    		return 0;
    	}
    	Calendar c = Calendar.getInstance();
    	c.setTimeInMillis(time);
    	setDayLast(c);
    	return c.getTimeInMillis();
    }
    
    /**
     * 23:59:59.999 is the last instant of the day, so an inclusive range query from setZeroClock
     * to this covers the whole day.
     */
    public static void setDayLast(Calendar c){
    	c.set(Calendar.HOUR_OF_DAY, 23);
    	c.set(Calendar.MINUTE, 59);
    	c.set(Calendar.SECOND, 59);
    	c.set(Calendar.MILLISECOND, 999);
    }
    
    /**
     * A coordinate of exactly 0 is treated as "no location" (see isLocationEffective), and then ""
     * is returned. Otherwise the distance is rounded to whole metres, e.g. 152.6 → "153".
     */
    public static String getLocationOffset(final double preLat,final double preLng,final double loc_lat,final double loc_lng){
        if(preLat != 0 && preLng != 0 && loc_lat != 0 && loc_lng != 0){
            return String.valueOf(Math.round(calculateLocationDistance(preLat, preLng, loc_lat, loc_lng)));
        }else{
            return "";
        }
    }
    
    /**
     * Expects the event to carry an IMNotice parameter. Returns it only when its mType equals
     * type, otherwise null.
     */
    public static IMNotice filterIMNoticeEvent(String type,Event event){
    	IMNotice notice = event.findParam(IMNotice.class);
    	if(type.equals(notice.mType)){
    		return notice;
    	}
    	return null;
    }
    
    public static View addTextButtonInTitleLeft(RelativeLayout vTitle,int rid){
        return addTextButtonInTitleLeft(vTitle, getString(rid));
    }
    
    /**
     * A null title layout returns null and adds nothing. The button sits against the parent's left
     * edge with a 7dp margin and 8dp side padding, reusing the right-side title text layout with a
     * nav-button background.
     */
    public static View addTextButtonInTitleLeft(RelativeLayout vTitle,String text){
    	if(vTitle != null){
    		Context context = vTitle.getContext();
    		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        	lp.topMargin = 0;
        	lp.leftMargin = SystemUtils.dipToPixel(context, 7);
        	lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        	
        	TextView tvBtn = (TextView) SystemUtils.inflate(context, R.layout.xlibrary_textview_titleright);
        	tvBtn.setText(text);
        	tvBtn.setBackgroundResource(R.drawable.selector_nav_btn_60h);
        	tvBtn.setPadding(SystemUtils.dipToPixel(context, 8), 0, SystemUtils.dipToPixel(context, 8), 0);
        	vTitle.addView(tvBtn, lp);
        	return tvBtn;
    	}
    	return null;
    }
    
    /**
     * Currency symbol kept for callers; formatPrice does not add it.
     */
    public static final String MONEY_FLAG = "¥";

	/**
	 * Goes through safeParseDouble, so an unparseable price shows as 0 in the given format, e.g.
	 * "0.00".
	 */
	public static String formatPrice(String price, String format) {
		return formatPrice(safeParseDouble(price), format);
	}

	/**
	 * The pattern is a DecimalFormat pattern, which rounds half-even by default. Example: 3.456
	 * with "0.00" → "3.46". The symbols follow the default locale.
	 */
	public static String formatPrice(double price, String format) {
		DecimalFormat df = new DecimalFormat(format);
		return df.format(price);
	}

	public static String formatPrice(double price) {
		return formatPrice(price, "0.00");
	}

	public static String formatPrice(String price) {
		return formatPrice(price, "0.00");
	}

	/**
	 * True for empty or null, and for any string made only of '0' and '.'. Examples: "0.00" and
	 * "." → true; "0.10" → false; "-0" → false, because '-' counts as a non-zero character.
	 */
	public static boolean isZero(String score) {
		if (TextUtils.isEmpty(score))
			return true;
		int length = score.length();
		for (int i = 0; i < length; i++) {
			char c = score.charAt(i);
			if (c == '0' || c == '.') {
				continue;
			} else {
				return false;
			}
		}
		return true;
	}
	
	/**
	 * A null Boolean takes defValue, and the result goes through the primitive overload, giving
	 * "1" or "0".
	 */
	public static String booleanToHttpValue(Boolean value, boolean defValue) {
		if (value == null) {
			value = defValue;
		}
		return booleanToHttpValue(value);
	}
	
	/**
	 * Only the exact string "1" is true. "true", " 1" and null are false.
	 */
	public static boolean httpValueToBoolean(String value) {
		return "1".equals(value);
	}
	
	/**
	 * Callback for foreach: returning true moves on to the next item, returning false stops the
	 * loop. iIndex counts from 0.
	 */
	public interface ForeachCallback<T>{
		public boolean onForeachCallback(T item,int iIndex);
  	}

	/**
	 * Appends the localised offline label in parentheses to the current text. Each call appends
	 * again, so the title should be set freshly before calling.
	 */
	public static void setOfflineTitle(TextView tvTitle) {
		tvTitle.setText(tvTitle.getText() + "("
				+ tvTitle.getContext().getString(R.string.offline) + ")");
	}

	/**
	 * Null or malformed input gives an empty array instead of an exception. safeToJsonObject below
	 * does the same for objects.
	 */
	public static JSONArray safeToJsonArray(String value) {
		try {
			return new JSONArray(value);
		} catch (Exception e) {

		}
		return new JSONArray();
	}

	public static JSONObject safeToJsonObject(String value) {
		try {
			return new JSONObject(value);
		} catch (Exception e) {

		}
		return new JSONObject();
	}

	public static JSONObject safePutMapToJsonObject(JSONObject json,
			HashMap<String, String> map) {
		return JsonParseUtils.safePutMapToJsonObject(json, map);
	}

	/**
	 * Copies entries whose value is not the literal string "null" and whose key is not already in
	 * json, so existing JSON values win. If a put throws, the loop stops; entries copied before
	 * that stay.
	 */
	public static void safePutMapToJsonObjectFilter(JSONObject json,
			HashMap<String, String> map) {
		try {
			for (Map.Entry<String, String> e : map.entrySet()) {
				if (!"null".equals(e.getValue()) && !json.has(e.getKey())) {
					json.put(e.getKey(), e.getValue());
				}
			}
		} catch (Exception e) {

		}
	}

	public static HashMap<String, String> safePutJsonObjectToMap(
			HashMap<String, String> map, JSONObject json) {
		return JsonParseUtils.safePutJsonObjectToMap(map, json);
	}

	/**
	 * A missing key or a JSON null both return null, because isNull is true in either case. Other
	 * failures are printed and also return null.
	 */
	public static String safeGetString(JSONObject json, String key) {
		String value = null;
		try {
			if(json.isNull(key)){
				value = null;
			}else{
				value = json.getString(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	/**
	 * Missing, null or non-numeric values give 0. The same holds for safeGetDouble below.
	 */
	public static int safeGetInt(JSONObject json, String key) {
		int value = 0;
		try {
			if(json.isNull(key)){
				value = 0;
			}else{
				value = json.getInt(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static double safeGetDouble(JSONObject json,String name){
		double value = 0;
		try {
			if(json.isNull(name)){
				value = 0;
			}else{
				value = json.getDouble(name);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return value;
	}
	
	public static boolean safeGetBoolean(JSONObject json,String name){
		return JsonParseUtils.safeGetBoolean(json, name);
	}

	public static JSONArray safeGetJsonArray(JSONObject json, String key) {
		JSONArray jsonarray;
		try {
			jsonarray = JsonParseUtils.getJSONArray(json, key);
		} catch (Exception e) {
			e.printStackTrace();
			jsonarray = new JSONArray();
		}
		return jsonarray;
	}
	
	/**
	 * Unlike safeGetInt, the catch also sets the value to 0. Missing, null and unparseable values
	 * all yield 0.
	 */
	public static long safeGetLong(JSONObject json, String key) {
		long value;
		try {
			if(json.isNull(key)){
				value = 0;
			}else{
				value = json.getLong(key);
			}
		} catch (Exception e) {
			e.printStackTrace();
			value = 0;
		}
		return value;
	}
	
	/**
	 * Returns the same object so calls can be chained. A failing put, such as a null key, is
	 * printed and skipped.
	 */
	public static JSONObject safePut(JSONObject json,String key,Object value){
		try {
			json.put(key, value);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return json;
	}
	
	/**
	 * The map becomes a JSONObject with string values, which JsonParseUtils.buildObject then maps
	 * onto clazz. Any failure returns null.
	 */
	public static<T> T valuesToItem(HashMap<String, String> hmValues,Class<T> clazz){
		JSONObject json = new JSONObject(hmValues);
		return jsonToItem(json, clazz);
	}
	
	public static<T> T jsonToItem(JSONObject json,Class<T> clazz){
		T t;
        try {
            t = JsonParseUtils.buildObject(clazz, json);
        } catch (Exception e) {
            e.printStackTrace();
            t = null;
        }
        return t;
	}
	
	public static boolean getBooleanValue(Boolean bool){
		return getBooleanValue(bool, false);
	}
	
	/**
	 * Unboxes with a fallback so a null Boolean never throws. The one-argument form falls back to
	 * false.
	 */
	public static boolean getBooleanValue(Boolean bool,boolean defaultValue){
		return bool != null ? bool : defaultValue;
	}
	
	/**
	 * These readers use the extra keys that buildChooseBundle and buildDetailBundle write; a
	 * missing extra gives false.
	 */
	public static boolean isOfflineMode(Activity activity){
		return activity.getIntent().getBooleanExtra("offline", false);
	}
	
	public static boolean isMultiChoose(Activity activity){
		return activity.getIntent().getBooleanExtra("multichoose", false);
	}
	
	public static boolean isChoose(Activity activity){
		return activity.getIntent().getBooleanExtra("choose", false);
	}
	
	public static boolean isFromFind(Activity activity){
		return activity.getIntent().getBooleanExtra("find", false);
	}
	
	/**
	 * When "view_type" is absent, ViewTypeUtils.getMyViewType() is the default. getPlanType below
	 * uses the same default for "plan_type".
	 */
	public static int getViewType(Activity activity){
		return activity.getIntent().getIntExtra("view_type", ViewTypeUtils.getMyViewType());
	}
	
	public static int getPlanType(Activity activity){
		return activity.getIntent().getIntExtra("plan_type", ViewTypeUtils.getMyViewType());
	}
	
	/**
	 * The instanceof check also rules out null. An extra of another type yields null rather than a
	 * ClassCastException.
	 */
	public static DataContext getInputDataContext(Activity activity){
		Serializable ser = activity.getIntent().getSerializableExtra("data");
		if(ser != null && ser instanceof DataContext){
			return (DataContext)ser;
		}
		return null;
	}
	
	/**
	 * No type check here: the "result" extra must be a DataContext or the cast throws. A missing
	 * extra returns null.
	 */
	public static DataContext getReturnDataContext(Intent data){
		return (DataContext)data.getSerializableExtra("result");
	}
	
	public static String buildNoResultTextByTitle(TextView tvTitle){
		return getString(R.string.no_result_prefix) + tvTitle.getText();
	}
	
	public static String buildNoResult(String title){
		return getString(R.string.no_result_prefix) + title;
	}
	
	/**
	 * Falls back to the activity's own function id when "parent_fun_id" is missing or empty.
	 */
	public static String getParentFunId(Activity activity){
		String functionId = activity.getIntent().getStringExtra("parent_fun_id");
		if(TextUtils.isEmpty(functionId)){
			return getFunId(activity);
		}
		return functionId;
	}
	
	public static String getPartId(Activity activity){
        Intent intent = activity.getIntent();
        return intent != null ? intent.getStringExtra("part_id") : null;
    }
	
	/**
	 * When "fun_id" is missing, the id is looked up from the activity class and written back into
	 * the intent. Later calls then read it from the extra, and so does anything that copies this
	 * intent.
	 */
	public static String getFunId(Activity activity){
	    Intent intent = activity.getIntent();
	    String funId = intent != null ? intent.getStringExtra("fun_id") : null;
        if(TextUtils.isEmpty(funId)){
            funId = WQApplication.getFunIdByPackage(activity.getClass());
            if(intent != null){
                intent.putExtra("fun_id", funId);
            }
        }
        return funId;
	}
	
	public static String getFunIdSub1(String funId){
		return getFunIdSub(funId,"1");
	}
	
	/**
	 * Example: funId "f1", sub "1" → "f1_1".
	 */
	public static String getFunIdSub(String funId,String sub){
		return String.format("%s_%s", funId,sub);
	}
	
	/**
	 * Defaults to true when the extra is absent, unlike the boolean readers above.
	 */
	public static boolean isFilterItemUseCustomFields(Activity activity){
	    return activity.getIntent().getBooleanExtra("find_use_custom", true);
	}
	
	public static String getTemplateId(Activity activity){
	    return activity.getIntent().getStringExtra("templateId");
	}
	
	/**
	 * JsonObjJect中的Value，可以是任何类型
	 * @param item
	 * @return
	 */
	public static JSONObject itemToJsonObject(Object item){
		// Walks from the runtime class up to, but not including, Object, taking every non-static
		// field, private ones too, through setAccessible. Subclass fields are put first, so a
		// superclass field with the same name overwrites it. A field that cannot be read is
		// printed and skipped.
		JSONObject json = new JSONObject();
		for(Class<?> cls = item.getClass() ; cls != null && cls != Object.class ; cls = cls.getSuperclass()){
			Field[] fields = cls.getDeclaredFields();
			for(Field f : fields){//取所有的字段
				if(!Modifier.isStatic(f.getModifiers())){//不为静态变量
					try {
						f.setAccessible(true);
						json.put(f.getName(), f.get(item));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
		return json;
	}
	
	public static String getActivityId(Intent intent){
		return getActivityId(intent,true);
	}
	
	/**
	 * A non-empty action is the id. Without one, the id is either the component class name or,
	 * when clsName is false, a hash of the class name plus all extras. That hash is stored back as
	 * "activity_id", and later calls return the stored value directly.
	 */
	public static String getActivityId(Intent intent,boolean clsName) {
        String id;
        if(TextUtils.isEmpty(intent.getAction())){
            if(clsName){
                id = intent.getComponent().getClassName();
            }else{
                id = intent.getStringExtra("activity_id");
                if(!TextUtils.isEmpty(id)){
                    return id;
                }
                // derive a stable id from the class name and all extras, then cache it in the intent
                String className = intent.getComponent().getClassName();
                Bundle bundle = intent.getExtras();
                HashMap<String,Object> hmExtra = new HashMap<String, Object>();
                hmExtra.put("clsName", className);
                if (bundle != null) {
                    for (String key : bundle.keySet()) {
                        Object value = bundle.get(key);
                        hmExtra.put(key, value);
                    }
                }
                
                // Two intents for the same class with equal extras produce the same id. The hash
                // is taken before "activity_id" is added, so the stored extra never feeds into its
                // own value.
                id = String.valueOf(hmExtra.hashCode());
                intent.putExtra("activity_id", id);
            }
        }else{
            id = intent.getAction();
        }
        return id;
    }
	
	/**
	 * Exact, case-sensitive comparison with Build.MANUFACTURER.
	 */
	public static boolean isXiaoMi(){
		return "Xiaomi".equals(Build.MANUFACTURER);
	}
	
	/**
     * 跳转到设置界面
     * @param activity
     */
    public static void launchXiaoMiAutoStart(final Activity activity){
        // getMIUIVersiion returns 6, 5, or 0 when build.prop cannot be read. Only 6 uses the
        // custom action. Any other value opens this app's details page in system settings. If
        // startActivity throws, the catch skips the follow-up dialog.
        try{
            if(getMIUIVersiion() == 6){
                Intent intent = new Intent();
                intent.setAction("miui.intent.action.OP_AUTO_START");
                activity.startActivity(intent);
            }else{
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.addCategory(Intent.CATEGORY_DEFAULT);
                intent.setData(Uri.parse("package:" + activity.getPackageName()));
                activity.startActivity(intent);
            }
            // Posted to the main thread so the instruction dialog appears after the settings
            // screen has been started.
            XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
                
                @Override
                public void run() {
                    DialogActivity.show(getString(R.string.home_common_miui_dialog_title), getString(R.string.home_common_miui_dialog_content), getString(R.string.ok), null);
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    
	/**
	 * Reads build.prop from the system root directory. A missing property or any value other than
	 * "V6"/"v6" gives 5, while an IOException leaves 0. The stream is closed in finally even when
	 * load fails.
	 */
	public static int getMIUIVersiion(){
	    int nVersion = 0;
		try {
			Properties prop = new Properties();
			FileInputStream fis = new FileInputStream(new File(Environment.getRootDirectory(), "build.prop"));
			try {
				prop.load(fis);
			} finally {
				fis.close();
			}
	        String version = prop.getProperty("ro.miui.ui.version.name", null);
	        if(version == null){
	            nVersion = 5;
	        }else{
	            if (version.equals("V5") || version.equals("v5")){                
	            	nVersion = 5;
	            }else if(version.equals("V6") || version.equals("v6")){
	            	nVersion = 6;
	            }else{
	            	nVersion = 5;
	            }
	        }
        } catch (IOException e) {
        }
		return nVersion;
	}

	/**
     * 1.先通过MIUI的AppOps反射检查是否允许自启动</br>
     * 2.再检查自己的开机广播接收器是否被关闭</br>
     * 逻辑结果 = 两个 && 的结果
     * @return
     */
	public static boolean canAutoStart(){
	    // On other manufacturers only the boot-receiver component state counts.
	    if(isXiaoMi()){
	        return canAutoStartCheckXiaoMi() && canAutoStartCheckComponent();
	    }else{
	        return canAutoStartCheckComponent();
	    }
	}
	
	/**
	 * 先判断自身是广播属否打开
	 * @return
	 */
    public static boolean canAutoStartCheckComponent(){
        // DEFAULT counts as enabled because the manifest state applies. Only an explicit disable
        // (any of the DISABLED states) makes this false.
        ComponentName cn = new ComponentName(XApplication.getApplication(), BootCompletedReceiver.class);
        int state = XApplication.getApplication().getPackageManager().getComponentEnabledSetting(cn);
        return state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || PackageManager.COMPONENT_ENABLED_STATE_ENABLED == state;
    }
    
    @SuppressLint("NewApi")
	public static boolean canAutoStartCheckXiaoMi(){
        Context context = XApplication.getApplication();
        ApplicationInfo mApplicationInfo = context.getApplicationInfo();
        // The result starts as true only when that bit in the application flags is clear. From API
        // 19 up, the reflective op check can only turn a true result into false; if reflection
        // fails, the flag result stands.
        boolean bRet = (mApplicationInfo.flags & 0x40000000) == 0;
        if(bRet && Build.VERSION.SDK_INT > 18){
            try{
                Object appOpsService = context.getSystemService(Context.APP_OPS_SERVICE);
                Class<?> appOpsClazz = Class.forName("android.app.AppOpsManager");
                int mode = (Integer)appOpsClazz.getDeclaredMethod("checkOpNoThrow", Integer.TYPE,Integer.TYPE, String.class)
                        .invoke(appOpsService, 50 ,mApplicationInfo.uid, context.getPackageName());
                if(mode != AppOpsManager.MODE_ALLOWED){
                    return false;
                }
            }catch(Exception e){
                e.printStackTrace();
            }
        }
        return bRet;
    }
    
    public static TabButtonAdapter initBottomTabUI(Activity activity){
        return TabButtonAdapter.initBottomTabUI(activity);
    }
    
    public static void setTextViewBold(TextView tv){
        tv.getPaint().setFakeBoldText(true);
    }

    /**
     * 需要授权READ_PHONB_STATE
     * @return
     */
    @SuppressLint("MissingPermission") 
	public static String getPhoneNumber(){
        // Needs READ_PHONE_STATE. Any exception, for example a SecurityException without it, is
        // printed and null is returned. The line number may also be null or empty when the SIM
        // does not provide one.
        try{
            return ((TelephonyManager)XApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE))
                    .getLine1Number();
        }catch(Exception e){
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Null and empty lists both give null. getLastItem and getItem below follow the same rule, and
     * getItem also returns null for an index outside 0..size-1.
     */
    public static<T> T getFirstItem(List<T> listData){
        if(listData == null){
            return null;
        }
        return listData.size() > 0 ? listData.get(0) : null;
    }
    
    public static<T> T getLastItem(List<T> listData){
    	if(listData == null){
    		return null;
    	}
        int count = listData.size();
        return count > 0 ? listData.get(count - 1) : null;
    }
    
    public static boolean isCollectionEmpty(Collection<?> collection){
        return collection == null || collection.isEmpty();
    }
    
    public static<T> T getItem(int position,List<T> listData){
        if(listData == null){
            return null;
        }
        return (position >= 0 && position < listData.size()) ? listData.get(position) : null;
    }
    
    /**
     * An empty list is left alone; a null list is not accepted.
     */
    public static void removeLastItem(List<?> listData){
        if(listData.size() > 0){
            listData.remove(listData.size() - 1);
        }
    }
    
    /**
     * Null-safe equality: two nulls are equal, and otherwise o1.equals(o2) decides.
     */
    public static boolean equals(Object o1,Object o2){
        return o1 == null ? o2 == null : o1.equals(o2);
    }
    
    /**
     * An empty message shows nothing and returns null. For a BaseActivity the dialog is built on
     * its dialog context. A failing show() is caught, and the dialog is still returned.
     */
    public static Dialog showLongClickCopyDialog(Context context,final String msg){
        if(TextUtils.isEmpty(msg)){
            return null;
        }
        
        final Context c;
        if(context instanceof BaseActivity){
            c = ((BaseActivity)context).getDialogContext();
        }else{
            c = context;
        }
        
        AlertDialog.Builder builder = new AlertDialog.Builder(c);
        builder.setItems(new String[]{c.getString(R.string.copy)}, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The dialog has a single item, so which == 0 is the copy action. It copies msg
                // and shows a success toast.
                if(which == 0){
                    SystemUtils.copyToClipBoard(c, msg);
                    ToastManager.getInstance(c).show(R.string.copy_success);
                }
            }
        });
        Dialog dialog = builder.create();
        try{
            dialog.show();
        }catch(Exception e){
            e.printStackTrace();
        }
        return dialog;
    }
    
    /**
     * Keeps the other three paddings as they are; setPaddingTop below does the same for the top
     * edge.
     */
    public static void setPaddingRight(View v,int paddingRight){
        v.setPadding(v.getPaddingLeft(), v.getPaddingTop(), paddingRight, v.getPaddingBottom());
    }
    
    public static void setPaddingTop(View v,int paddingTop){
        v.setPadding(v.getPaddingLeft(), paddingTop, v.getPaddingRight(), v.getPaddingBottom());
    }
    
    /**
     * Unlike getPhoneNumber, nothing is caught here, so a missing permission throws to the caller.
     */
    public static String getIMSI(){
        TelephonyManager telplony = (TelephonyManager) XApplication.getApplication().getSystemService(Context.TELEPHONY_SERVICE);
        return telplony.getSubscriberId();
    }
    
    public static boolean isAppInstallInSDCard(){
        PackageManager pm = XApplication.getApplication().getPackageManager();
        ApplicationInfo applicationInfo;
        try{
            applicationInfo = pm.getApplicationInfo(XApplication.getApplication().getPackageName(), 0);
            // FLAG_EXTERNAL_STORAGE is set when the package is installed on external storage. A
            // lookup failure returns false.
            if((applicationInfo.flags & ApplicationInfo.FLAG_EXTERNAL_STORAGE) != 0){
                return true;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return false;
    }
    
	public static SpannableStringBuilder genPreSpannableText(final int emot,
			Context context, CharSequence text) {
		SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
		// "x" is a one-character placeholder that the ImageSpan covers over [0,1), so the drawable
		// shows in its place in front of the text.
		spannableStringBuilder.append("x");
		spannableStringBuilder.setSpan(new ImageSpan(context, emot,
				ImageSpan.ALIGN_BASELINE) {
		}, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		spannableStringBuilder.append(text);
		return spannableStringBuilder;
	}
    
    /**
     * An empty or null list hides the view and returns without touching the adapter. Otherwise the
     * adapter is created once and cached under the R.id.lvPhotos tag, so later calls only replace
     * its data.
     */
    public static void updatePhotosHListView(HListView lv,List<String> urlData){
        if(urlData != null && urlData.size() > 0){
            lv.setVisibility(View.VISIBLE);
        }else{
            lv.setVisibility(View.GONE);
            return;
        }
        ListItemPhotoAdapter adapterPhoto = (ListItemPhotoAdapter)lv.getTag(R.id.lvPhotos);
        if(adapterPhoto == null){
            adapterPhoto = new ListItemPhotoAdapter();
            lv.setAdapter(adapterPhoto);
            lv.setTag(R.id.lvPhotos,adapterPhoto);
            lv.setOnItemClickListener(new ListPhotoHListViewItemClickListener());
        }    
        adapterPhoto.replaceAll(urlData);
        // The plain tag holds the current URL list, separate from the keyed tag that holds the
        // adapter.
        lv.setTag(urlData);
    }
    
    /**
     * Same caching scheme as updatePhotosHListView, but the square-photo adapter is wrapped in a
     * three-column grid with 10dp spacing and 1dp padding. Only the inner adapter is cached, and
     * replaceAll on it refreshes the grid.
     */
    public static void updateListPhoto(LinearListView lvPhoto,List<String> urlList){
    	if(urlList != null && urlList.size() > 0){
    		lvPhoto.setVisibility(View.VISIBLE);
    	}else{
    		lvPhoto.setVisibility(View.GONE);
    		return;
    	}
    	SquarePhotoAdapter adapter = (SquarePhotoAdapter)lvPhoto.getTag(R.id.lvPhotos);
        if(adapter == null){
        	adapter = new SquarePhotoAdapter();
        	lvPhoto.setAdapter(new GridAdapterWrapper(adapter, 3)
            .setHorizontalSpace(dipToPixel(10))
            .setVerticalSpace(dipToPixel(10))
            .setPadding(dipToPixel(1))
            .setOnGridItemClickListener(new ListPhotoGridItemClickListener()));
            lvPhoto.setTag(R.id.lvPhotos,adapter);
        }
        adapter.replaceAll(urlList);
        lvPhoto.setTag(urlList);
    }
    
    /**
     * A transparent selector and cache colour hint remove the default press highlight and the dark
     * fill some platforms draw while scrolling.
     */
    public static void initAbsListView(AbsListView absListView){
        absListView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        absListView.setCacheColorHint(Color.TRANSPARENT);
    }
    
    public static void initListView(ListView lv){
        initAbsListView(lv);
        lv.setDivider(null);
    }
    
    /**
     * Finds "name=" anywhere in the URL, reads up to the next '&' or the end, and URL-decodes the
     * result. Example: "a?x=1&y=2" with name "y": idx 6, start 8, no '&' after it, so the result
     * is "2". A missing parameter returns null.
     */
    public static String getUrlParam(String url,String name){
        name += "=";
        String value = null;
        int idx = url.indexOf(name);
        if(idx >= 0){
            int end = url.indexOf("&", idx + 1);
            int start = idx + name.length();
            value = URLDecoder.decode(url.substring(start, end < start ? url.length() : end));
        }
        return value;
    }
    
    /**
     * The two buttons swap texts, text colors and view ids. After this call, findViewById(R.id.btnOK)
     * returns the view that was laid out as the cancel button, and the reverse. showYesNoDialog
     * takes (yes, no, message), so msgId labels the negative button and resCancel is the message.
     */
    public static Dialog showBtnReverseDialog(BaseActivity activity,int msgId,int resOk,int resCancel,DialogInterface.OnClickListener listener){
    	Dialog dialog = activity.getBaseScreen().showYesNoDialog(msgId, resOk, resCancel, listener);
    	TextView btnOk = (TextView)dialog.findViewById(R.id.btnOK);
    	TextView btnCancel = (TextView)dialog.findViewById(R.id.btnCancel);
    	btnOk.setText(resOk);
    	btnOk.setTextColor(activity.getResources().getColorStateList(R.color.selector_dialog_cancel_btn_text));
    	btnOk.setId(R.id.btnCancel);
    	btnCancel.setText(msgId);
    	btnCancel.setTextColor(activity.getResources().getColorStateList(R.color.selector_dialog_ok_btn_text));
    	btnCancel.setId(R.id.btnOK);
    	return dialog;
    }
    
    /**
     * Hides the whole container when the text is empty, so its label disappears with it. The text
     * is set only when visible, so stale text may stay on a hidden view.
     */
    public static void setTextEmptyGone(TextView tv,CharSequence text,View llContainer){
        if(TextUtils.isEmpty(text)){
            llContainer.setVisibility(View.GONE);
        }else{
            llContainer.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
    }
    
    /**
     * Skips null and empty text.
     */
    public static void safeAppendSpan(SpannableStringBuilder span,CharSequence text){
        if(!TextUtils.isEmpty(text)){
            span.append(text);
        }
    }
    
    public static void showDeleteDraftDialog(BaseActivity activity,
			DialogInterface.OnClickListener onClickListener) {
		activity.showYesNoDialog(R.string.draft_dialog_delete, onClickListener);
	}
    
    /**
     * Removes at most one leading character per call: ".5" → "5", "05" → "5". "0.5" and a lone "0"
     * stay as they are. Changing the Editable can fire the attached TextWatchers again.
     */
    public static void checkNumberDecimalValid(Editable editable){
        if(!TextUtils.isEmpty(editable)){
            if(editable.charAt(0) == '.'){
                editable.replace(0, 1, "");
            }else if(editable.charAt(0) == '0' && editable.length() > 1 && editable.charAt(1) != '.'){
                editable.replace(0, 1, "");
            }
        }
    }
    
	/**
	 * Cuts digits past decimalDigit after the dot. Example: "12.3456" with 2: the dot is at 2, 2+2
	 * < 6, so everything from index 5 is removed, giving "12.34". Text without a dot is unchanged.
	 */
	public static void checkNumberDecimalDigit(Editable editable,
			int decimalDigit) {
		String temp = editable.toString();
		int posDot = temp.indexOf('.');
		if (posDot != -1) {
			if (posDot + decimalDigit < (editable.length() - 1)) {
				int position = posDot + decimalDigit + 1;
				editable.replace(position, editable.length(), "");
			}
		}
	}
	
	/**
	 * Without a "choose_user_filter" extra every user can be chosen; otherwise the filter decides.
	 */
	public static boolean checkChooseUserFilter(Activity activity,BaseUser user){
        ChooseUserFilter filter = (ChooseUserFilter)activity.getIntent().getSerializableExtra("choose_user_filter");
        return filter == null ? true : filter.canChoose(user);
    }
	
	/**
	 * Asks for one running task and reads its top activity's package. An empty list or a missing
	 * top activity ends in the catch and returns "".
	 */
	public static String getTopActivityPackageName(){
		ActivityManager activityManager = (ActivityManager)XApplication.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		String packageName = "";
		try {
			packageName = runningTaskInfos.get(0).topActivity.getPackageName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return packageName;
	}
	
	/**
	 * Package names of every activity that answers the HOME category, that is, the installed
	 * launchers.
	 */
	public static List<String> getHomes() {
		List<String> names = new ArrayList<String>();
		PackageManager packageManager = XApplication.getApplication().getPackageManager();
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		List<ResolveInfo> resolveInfo = packageManager.queryIntentActivities(intent,
				PackageManager.MATCH_DEFAULT_ONLY);
		for (ResolveInfo ri : resolveInfo) {
			names.add(ri.activityInfo.packageName);
		}
		return names;
	}
	
	public static String getSubUrl(String url){
	    if(url.startsWith("http")){
	        int secondIndex = url.lastIndexOf("/");
	        return url.substring(url.lastIndexOf("/", secondIndex - 1));
	    }else{
	        return url;
	    }
	}
	
	/**
	 * Shows the keyboard on entry and resizes the window so focused fields stay above it;
	 * setSoftInputAdjustPan below pans instead of resizing.
	 */
	public static void setSoftInputVisibleAndResize(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
				| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}
	
	public static void setSoftInputAdjustPan(Activity activity){
		activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
	}
	
	/**
	 * Uses the hidden status-bar service through reflection. API 16 and below call "collapse",
	 * later versions call "collapsePanels". Any failure is printed and ignored.
	 */
	public static void collapseStatusBar(){
		int apiVersion = Build.VERSION.SDK_INT;
		try {
			Object statusBarManager = XApplication.getApplication().getSystemService("statusbar");
			Class<?> statusBarManagerCls = Class.forName("android.app.StatusBarManager");
			if(statusBarManager != null){
				Method method;
				if(apiVersion <= 16){
					method = statusBarManagerCls.getMethod("collapse");
				}else{
					method = statusBarManagerCls.getMethod("collapsePanels");
				}
				method.setAccessible(true);
				method.invoke(statusBarManager);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * No handler check is made here, so if nothing can view the URL the startActivity exception
	 * reaches the caller.
	 */
	public static void openViewUrl(Activity activity,String url){
		Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        activity.startActivity(intent);
	}
	
	public static String buildByString(String name) {
        return getString(R.string.by) + name;
    }
	
    /**
     * Converts with the application context's display metrics, so it works without an Activity at
     * hand.
     */
    public static int dipToPixel(int dip) {
        return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
    }

    public static float dipToPixel(float dip) {
        return SystemUtils.dipToPixel(XApplication.getApplication(), dip);
    }
    
    /**
     * The progress drawable is created only when the ImageView has none, and later calls just
     * update it. The ring shows progress/maxProgress, e.g. 3 of 4 → 0.75. The number is gray at 0
     * and green otherwise.
     */
    public static void setCircleProgress(ImageView iv,TextView tv,int outlineWidth,int progress,int maxProgress){
        Drawable drawable = iv.getDrawable();
        if(drawable == null){
        	CircularProgressDrawable.Builder builder = new CircularProgressDrawable.Builder()
			.setOutlineColor(0xffebebeb).setRingColor(iv.getResources().getColor(R.color.workreport_green)).setRingWidth(outlineWidth);
            drawable = builder.create();
            ((CircularProgressDrawable)drawable).setOutlineWidth(outlineWidth);
            iv.setImageDrawable(drawable);
        }
        ((CircularProgressDrawable)drawable).setProgress((float)progress / (float)maxProgress);
        
        if(progress == 0){
        	SystemUtils.setTextColorResId(tv,R.color.gray);
        }else{
        	SystemUtils.setTextColorResId(tv, R.color.workreport_green);
        }
        tv.setText(String.valueOf(progress));
    }
    
    /**
     * A view without a parent is left alone. The parent is cast to ViewGroup before removeView.
     */
    public static void removeViewFromParent(View v){
        ViewParent parent = v.getParent();
        if(parent != null){
            ((ViewGroup)parent).removeView(v);
        }
	}
    
    /**
     * Back button centred vertically on the title's left. Its click calls onBackPressed on the
     * activity that owns the button's context.
     */
    public static View addBackView(BaseScreen screen,FrameLayout vTitle){
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.LEFT | Gravity.CENTER_VERTICAL);
        View vBack = screen.onCreateTitleBackButton();
        vBack.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ((Activity)v.getContext()).onBackPressed();
            }
        });
        vTitle.addView(vBack,lp);
        return vBack;
    }
    
    /**
     * Right margin, top margin and button all come from the screen, so the title bar keeps one
     * look across screens. addTextButtonInRight below does the same for text buttons.
     */
    public static View addImageButtonInRight(BaseScreen screen,int resId,FrameLayout flTitle){
    	FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    	flp.rightMargin = screen.getTitleRightImageButtonRightMargin();
    	flp.topMargin = screen.getTitleRightImageButtonTopMargin();
        View view = screen.createTitleRightImageButton(resId);
		flTitle.addView(view,flp);
        return view;
    }
    
    public static View addTextButtonInRight(BaseScreen screen,int resId,FrameLayout flTitle){
    	FrameLayout.LayoutParams flp = new FrameLayout.LayoutParams(
    			FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT,Gravity.RIGHT | Gravity.CENTER_VERTICAL);
    	flp.rightMargin = screen.getTitleRightTextButtonRightMargin();
    	flp.topMargin = screen.getTitleRightTextButtonTopMargin();
    	View view = screen.createTitleRightTextButton(resId);
    	flTitle.addView(view,flp);
    	return view;
    }
    
    /**
     * Variant for a RelativeLayout title from screen.getViewTitle(): aligned to the parent's right
     * and centred vertically, with the screen's text-button margins.
     */
    public static View addTextButtonInRight(BaseScreen screen,int resId){
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        rlp.rightMargin = screen.getTitleRightTextButtonRightMargin();
        rlp.topMargin = screen.getTitleRightTextButtonTopMargin();
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.addRule(RelativeLayout.CENTER_VERTICAL);
        TextView textView = (TextView) SystemUtils.inflate(screen.getDialogContext(), R.layout.xlibrary_textview_titleright);
        textView.setText(resId);
        screen.getViewTitle().addView(textView, rlp);
        return textView;
    }
    
    /**
     * True for the same reference. Otherwise true only when both are non-null and of exactly the
     * same runtime class; field values are never compared.
     */
    public static boolean equalsCheckClass(Object obj,Object value){
        if(obj == value){
            return true;
        }
        return value == null || obj == null ? false : value.getClass().equals(obj.getClass());
    }
    
    /**
     * These read the local IM user's cached vCard. getSelfAvatar and getSelfPhone return null when
     * nothing is cached.
     */
    public static String getSelfName(){
        return VCardProvider.getInstance().getCacheName(IMKernel.getLocalUser());
    }
    
    public static String getSelfAvatar(){
        PicUrlObject cache = VCardProvider.getInstance().getCache(IMKernel.getLocalUser());
        return cache == null ? null : cache.getPicUrl();
    }
    
    public static String getSelfPhone(){
        UserDetail userDetail = (UserDetail)VCardProvider.getInstance().loadVCard(IMKernel.getLocalUser(), false);
        return userDetail == null ? null : userDetail.phone;
    }
    
    /**
     * A disabled view is drawn at half opacity, an enabled one at full. A null view is ignored.
     */
    public static void setViewEnable(View v,boolean enable){
        if(v != null){
            if(enable){
                v.setEnabled(true);
                ViewHelper.setAlpha(v, 1f);
            }else{
                v.setEnabled(false);
                ViewHelper.setAlpha(v, 0.5f);
            }
        }
    }
    
    @SuppressLint("NewApi")
	public static void setViewBackground(View v,Drawable d){
        // View.setBackground exists from API 16; older versions fall back to
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= 16){
            v.setBackground(d);
        }else{
            v.setBackgroundDrawable(d);
        }
    }
    
    public static float getValueAnimatorStartPercetage(ValueAnimator animator){
    	return animator.getAnimatedFraction();
    }
    
    public static HashMap<String,String> buildHttpValuesByPlugin(BaseActivity activity){
    	return buildHttpValuesByPlugin(activity,null);
    }
    
    /**
     * A null map is replaced by a new one. Each HttpParamActivityPlugin attached to the activity
     * adds its parameters in the order getPlugins returns them, so a later plugin can overwrite an
     * earlier key.
     */
    public static HashMap<String,String> buildHttpValuesByPlugin(BaseActivity activity,HashMap<String,String> hmData){
    	if(hmData == null){
    		hmData = new HashMap<String, String>();
    	}
		for(HttpParamActivityPlugin plugin : activity.getPlugins(HttpParamActivityPlugin.class)){
			plugin.onAddHttpParam(hmData);
		}
		return hmData;
	}
    
    /**
     * The span covers only the bracketed label, so the space after it and any text appended later
     * keep the default colour. buildStatusShowString follows the same layout with a chosen colour.
     */
    public static SpannableStringBuilder buildDraftShowString(){
        SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append("[").append(WUtils.getString(R.string.draft)).append("]");
		int end = sb.length();
		sb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(R.color.red)), 0
							, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(" ");
		return sb;
    }
    
    public static SpannableStringBuilder buildStatusShowString(String status,int resId){
        SpannableStringBuilder sb = new SpannableStringBuilder();
		sb.append("[").append(status).append("]");
		int end = sb.length();
		sb.setSpan(new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(resId)), 0
							, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		sb.append(" ");
		return sb;
    }
    
    /**
     * Measures with no size limit in either direction and returns only the natural width. Any
     * height wanted must be read from getMeasuredHeight afterwards.
     */
    public static int measureView(View v){
    	v.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),  
    			View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	return v.getMeasuredWidth();
    }
    
	public static InputFilter[] buildLengthInputFilter(int length) {
		return new InputFilter[] { new InputFilter.LengthFilter(length) };
	}
	
    /**
     * Returns the first plugin of the type, or null when there is none.
     */
    public static <T extends ActivityBasePlugin> T getSinglePlugin(BaseActivity activity,Class<T> cls){
        T t = null;
        for(T tt : activity.getPlugins(cls)){
            t = tt;
            break;
        }
        return t;
    }
    
    /**
     * Width in pixels of the widest name under the given paint; an empty collection gives 0.
     */
    public static<T extends VCardProvider.NameProtocol> float calculateMaxWidth(Collection<T> collection,TextPaint textPaint){
		float width = 0;
		for(T name : collection){
			float pre = textPaint.measureText(name.getName());
			if(pre > width){
				width = pre;
			}
		}
		return width;
	}
    
    public static Bundle buildChooseBundle(boolean multiChoose){
    	return buildChooseBundle(null, multiChoose);
    }
    
    /**
     * Marks the target as a chooser: "choose" is always true and "multichoose" follows the flag.
     * isChoose and isMultiChoose read the same keys back. A null bundle is replaced by a new one.
     */
    public static Bundle buildChooseBundle(Bundle bundle,boolean multiChoose){
    	if(bundle == null){
    		bundle = new Bundle();
    	}
    	bundle.putBoolean("choose", true);
        bundle.putBoolean("multichoose", multiChoose);
    	return bundle;
    }
    
    /**
     * A null collection is ignored. The same watcher objects must be passed to removeTextWatchers
     * to detach them.
     */
    public static void addTextWatchers(TextView tv,Collection<TextWatcher> collection){
    	if(collection != null){
    		for(TextWatcher tw : collection){
    			tv.addTextChangedListener(tw);
    		}
    	}
    }
    
    public static void removeTextWatchers(TextView tv,Collection<TextWatcher> collection){
    	if(collection != null){
    		for(TextWatcher tw : collection){
    			tv.removeTextChangedListener(tw);
    		}
    	}
    }
    
    public static Bundle buildDetailBundle(Serializable item){
        return buildDetailBundle(null, item);
    }
    
    /**
     * Stores item under "data", the key that getInputDataContext reads.
     */
    public static Bundle buildDetailBundle(Bundle bundle,Serializable item){
        if(bundle == null){
            bundle = new Bundle();
        }
        bundle.putSerializable("data", item);
        return bundle;
    }
    
    public static ForegroundColorSpan buildForegroundColorSpan(int resId){
        return new ForegroundColorSpan(XApplication.getApplication().getResources().getColor(resId));
    }
    
    public static String getInputTitle(Activity activity){
    	Intent intent = activity.getIntent();
    	return intent.getStringExtra("title");
    }
    
    /**
     * Example: "Ann" with department "Sales" → "Ann-Sales". An empty department gives just the
     * name.
     */
    public static String getDeptShow(String name,String departmentName){
        if(TextUtils.isEmpty(departmentName)){
            return name;
        }else{
            return name + "-" + departmentName;
        }
    }
    
    /**
     * Splits the selection into users and departments by isDept and writes comma-joined ids. A key
     * is written only when its group is non-empty, so earlier values of uid_str or dept_str in the
     * map stay.
     */
    public static void buildUserAndDeptHttpValues(Collection<BaseUser> collectionUser,HashMap<String,String> map){
        StringBuffer sbUser = new StringBuffer();
        StringBuffer sbDept = new StringBuffer();
        for(BaseUser user : collectionUser){
            if(user.isDept()){
                sbDept.append(user.getId()).append(",");
            }else{
                sbUser.append(user.getId()).append(",");
            }
        }
        if(sbUser.length() > 0){
            map.put("uid_str", sbUser.substring(0, sbUser.length() - 1));
        }
        if(sbDept.length() > 0){
            map.put("dept_str", sbDept.substring(0, sbDept.length() - 1));
        }
    }
    
    /**
     * setBackgroundResource can replace the view's padding with the drawable's own padding, for
     * example a nine-patch's, so the four values are saved first and applied again afterwards.
     */
    public static void setBackgroundSavePadding(View v,int resid){
		int left = v.getPaddingLeft();
		int top = v.getPaddingTop();
		int right = v.getPaddingRight();
		int bottom = v.getPaddingBottom();
		v.setBackgroundResource(resid);
		v.setPadding(left, top, right, bottom);
	}
    
    /**
     * Uses the content root's window token, so it works whichever view has focus.
     */
    public static void hideInputSoft(Activity activity){
        ((InputMethodManager)activity.getSystemService(Context.INPUT_METHOD_SERVICE))
        .hideSoftInputFromWindow(activity.findViewById(android.R.id.content).getWindowToken(), 0);
    }
    
    /**
     * Expects the event to carry a "http_return_map_param" HashMap. True when that map has a
     * non-empty value for name.
     */
    public static boolean containHttpValue(Event event,String name){
    	HashMap<String, String> hmMap = (HashMap<String, String>)event.getMapReturnParam("http_return_map_param");
		String value = hmMap.get(name);
		return !TextUtils.isEmpty(value);
    }
    
	/**
	 * With a non-null parent LayoutInflater attaches the inflated view to it and returns the
	 * parent itself, not the new child.
	 */
	public static View inflate(Context context, int layout, ViewGroup parent) {
		return LayoutInflater.from(context).inflate(layout, parent);
	}
	
	/**
	 * Picks a background by position in a run of count items. Example with count 3: index 0 gets
	 * top, 1 middle, 2 bottom; a single item gets the single background.
	 */
	public static void setBackground(View view, int count, int index,
			int topResId, int middleResId, int bottomResId, int singleResId) {
		if (count == 1) {
			view.setBackgroundResource(singleResId);
		} else if (index == 0) {
			view.setBackgroundResource(topResId);
		} else if (index == count - 1) {
			view.setBackgroundResource(bottomResId);
		} else {
			view.setBackgroundResource(middleResId);
		}
	}
	
	/**
	 * Stops at the first callback that returns false. The index passed is 0-based and counts items
	 * seen so far.
	 */
	public static<T> void foreach(Iterator<T> iterator,ForeachCallback<T> callback){
		int i = 0;
		while(iterator.hasNext()){
			T t = iterator.next();
			if(callback.onForeachCallback(t, i++)){
				continue;
			}else{
				break;
			}
		}
	}
	
	/**
	 * Text zoom 100 keeps page text at its own size whatever the system font scale. From API 21 on,
	 * a secure page loads insecure content only in compatibility mode (no insecure scripts).
	 */
	@SuppressLint({ "NewApi", "SetJavaScriptEnabled" })
	public static void initWebView(WebView webView) {
		webView.setBackgroundColor(Color.TRANSPARENT);
		// The JavaScript setting is wrapped in a try so a failure there does not stop the
		// remaining settings.
		try {
			webView.getSettings().setJavaScriptEnabled(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (Build.VERSION.SDK_INT >= 14) {
			webView.getSettings().setTextZoom(100);
		}
		// Together these lay the page out at its viewport width and zoom out until the full width
		// fits in the view.
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		if(Build.VERSION.SDK_INT >= 21){
			webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
		}
	}
	
	/**
	 * Replaces the local user's own name with the R.string.ning text.
	 */
	public static String getWoFixNames(List<IdAndName> listName){
		return getFixNames(listName, getString(R.string.ning));
	}
	
	/**
	 * A null or empty list returns null. Otherwise names are joined with commas, with the local
	 * user's name swapped for clientName. Example: [me, Li] → clientName + ",Li".
	 */
	public static String getFixNames(List<IdAndName> listName, String clientName){
		if (listName == null || listName.size() <= 0){
			return null;
		}
        StringBuilder sbNames = new StringBuilder();
        for (IdAndName user : listName) {
            if (IMKernel.isLocalUser(user.getId())) {
                sbNames.append(clientName);
            }else{
                sbNames.append(user.name);
            }
            sbNames.append(",");
        }
        return sbNames.substring(0, sbNames.length() - 1).toString();
	}
    
    /**
     * Raw event coordinates are screen-relative, so the visible rect is moved to the view's
     * on-screen position before the containment test.
     */
    public static boolean isViewInMotionEvent(View v,MotionEvent motionEvent){
    	int x = (int)motionEvent.getRawX();  
        int y = (int)motionEvent.getRawY();
        
        Rect rect = new Rect();
        int[] location = new int[2];
        v.getGlobalVisibleRect(rect);
        v.getLocationOnScreen(location);
        rect.offsetTo(location[0], location[1]);
        
        return rect.contains(x, y);
    }
    
    /**
     * Selects exactly one child, the one at position, and clears the rest. An out-of-range
     * position clears them all.
     */
    public static void changeChildSelected(ViewGroup vpTag,int position){
    	int count = vpTag.getChildCount();
		for(int i = 0 ;i < count ;i++){
			View child = vpTag.getChildAt(i);
			if(i == position){
				child.setSelected(true);
			}else{
				child.setSelected(false);
			}
		}
    }
    
    /**
     * The 50dp right margin leaves room for a button already on the title's right edge.
     */
    public static void addSecondTitleRightView(RelativeLayout vTitle,View vRight){
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        rlp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rlp.rightMargin = WUtils.dipToPixel(50);
        
        vTitle.addView(vRight,rlp);
    }
    
    /**
     * Reads the request parameters returned with the HTTP event and looks up the adapter item
     * whose id matches the value of key. Returns null when the key has no value.
     */
    public static<T> T findItemByHttpParamKey(SetBaseAdapter<T> adapter,Event event,String key){
        RequestParams rp = (RequestParams)event.getMapReturnParam("http_return_param");
        String sendId = rp.getUrlParams(key);
        if(!TextUtils.isEmpty(sendId)){
            return adapter.getItemById(sendId);
        }
        return null;
    }
    
    /**
     * Example: 2048 bytes → "2K"; 3,145,728 bytes → 3072 K, which is at least 1024, so "3M". Up to
     * two decimals, and grouping follows the default locale.
     */
    public static String formatDataOfFlow(long byteFlow){
    	float dateFlow = byteFlow / 1024.0f;
    	NumberFormat nf = NumberFormat.getNumberInstance();
    	nf.setMaximumFractionDigits(2);
    	if(dateFlow < 1024){
    		return nf.format(dateFlow) + "K";
    	}else{
    		return nf.format(dateFlow / 1024) + "M";
    	}
    }
    
    /**
     * Builds a route intent for each of two map apps. Those that resolve are collected, with a
     * parallel row list for the chooser. With one match it starts directly; with two it shows a
     * chooser; with none it tries a generic geo: URI, then a dialog with download links. Any
     * exception is swallowed.
     */
    public static void requestRoutePlanning(final BaseActivity activity,XLocation curLocation,XLatLng destLatLng,String destTitle){
        final List<Intent> listIntent = new ArrayList<Intent>();
        final List<Map<String, Object>> listData = new ArrayList<Map<String, Object>>();
        try{
            StringBuffer sbIntentBaidu = new StringBuffer("intent://map/direction?");
            if(curLocation != null){
                sbIntentBaidu.append("origin=latlng:" + curLocation.getLatitude() + "," + curLocation.getLongitude() + "|name:" + XLocationManager.getLocationDesc(curLocation));
                sbIntentBaidu.append("&");
            }
            sbIntentBaidu.append("destination=latlng:" + destLatLng.getLat() + "," + destLatLng.getLng() + "|name:" + destTitle + "&mode=transit&coord_type=gcj02");
            sbIntentBaidu.append("&src=ExampleCo|ExampleApp");
            sbIntentBaidu.append("#Intent;scheme=bdapp;package=com.baidu.BaiduMap;end");
            final Intent intentBaidu = Intent.parseUri(sbIntentBaidu.toString(), 0);
            
            StringBuffer sbIntentAmap = new StringBuffer("androidamap://route?sourceApplication=ExampleCo");
            if(curLocation != null){
                sbIntentAmap.append("&slat=" + curLocation.getLatitude() + "&slon=" + curLocation.getLongitude() + "&sname=" + XLocationManager.getLocationDesc(curLocation));
            }
            sbIntentAmap.append("&dlat=" + destLatLng.getLat() + "&dlon=" + destLatLng.getLng() + "&dname=" + destTitle + "&dev=0&m=0&t=1&showType=1");
            final Intent intentAmap = new Intent(Intent.ACTION_VIEW,Uri.parse(sbIntentAmap.toString()));
            intentAmap.setPackage("com.autonavi.minimap");
            
            // The order of these checks sets the order of the chooser rows and of listIntent,
            // which must match for onItemClick's position lookup.
            if(queryAppInfo(intentAmap, activity)){
                listIntent.add(intentAmap);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pic", R.drawable.tour_app_gaode);
                map.put("name", getString(R.string.map_amap));
                listData.add(map);
            }
            
            if(queryAppInfo(intentBaidu, activity)){
                listIntent.add(intentBaidu);
                Map<String, Object> map = new HashMap<String, Object>();
                map.put("pic", R.drawable.tour_app_baidu);
                map.put("name", getString(R.string.map_baidu));
                listData.add(map);
            }
            
            // No route app resolved, so a plain geo: URI with the destination is tried. If nothing
            // handles it either, a dialog offers download pages for the two apps.
            if(listIntent.size() == 0){
                Uri uri = Uri.parse("geo:" + destLatLng.getLat() + "," + destLatLng.getLng());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if(queryAppInfo(intent, activity)){
                    activity.startActivity(intent);
                }else{
                    final Dialog d = new Dialog(activity, R.style.dialog);
                    View.OnClickListener listener = new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            if(v.getId() == R.id.btnOK){
                                d.cancel();
                            }else if(v.getId() == R.id.layout_amap){
                                openViewUrl(activity, "http://mobile.amap.com/");
                            }else if(v.getId() == R.id.layout_baidu){
                                openViewUrl(activity, "http://map.baidu.com/zt/client/index/");
                            }
                        }
                    };
                    d.setContentView(R.layout.dialog_mapapp);
                    d.findViewById(R.id.btnOK).setOnClickListener(listener);
                    d.findViewById(R.id.layout_amap).setOnClickListener(listener);
                    d.findViewById(R.id.layout_baidu).setOnClickListener(listener);
                    d.show();
                    d.setCanceledOnTouchOutside(false);
                }
            }else if(listIntent.size() == 1){
                activity.startActivity(listIntent.get(0));
            }else if(listIntent.size() > 1 && listData.size() > 1){
                final Dialog d = new Dialog(activity, R.style.dialog);
                d.setContentView(R.layout.dialog_mapchoose);
                d.findViewById(R.id.btnOK).setOnClickListener(new View.OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        d.cancel();
                    }
                });
                ListView lv = (ListView)d.findViewById(R.id.list_map);
                SimpleAdapter adapter = new SimpleAdapter(activity, listData, R.layout.dialog_adapter_map_item,
                                    new String[]{"pic","name"}, new int[]{R.id.map_pic,R.id.map_name});
                lv.setAdapter(adapter);
                lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
                        activity.startActivity(listIntent.get(position));
                        d.dismiss();
                    }
                });
                d.show();
                d.setCanceledOnTouchOutside(false);
            }
        }catch(Exception e){
            
        }
    }
    
    /**
     * A key mapped to null is treated like a missing key and gets def.
     */
    public static<K,V> V getValue(HashMap<K, V> hmMap,K key,V def){
    	V t = hmMap.get(key);
    	return t == null ? def : t;
    }
    
    /**
     * Reuses the cached file for this URL when it exists. Otherwise it downloads into that same
     * cache path, so the next call opens at once, and on success shows the image and adds it to
     * the media store. If the directory cannot be created, nothing happens.
     */
    public static void lookLargeImage(final BaseActivity activity,final String downloadUrl){
    	final String filePath = FilePaths.getUrlFileCachePath(downloadUrl);
    	if(FileHelper.isFileExists(filePath)){
        	LookLargeImageActivity.launch(activity, filePath);
        }else{
        	if(FileHelper.checkOrCreateDirectory(filePath)){
        		final String downUrl = downloadUrl.contains("@") ? downloadUrl.substring(0, downloadUrl.lastIndexOf("@")) : downloadUrl;
        		activity.showXProgressDialog();
            	AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_Download, new EventManager.OnEventListener() {
    				
    				@Override
    				public void onEventRunEnd(Event event) {
    					activity.dismissXProgressDialog();
    					if(event.isSuccess()){
    						LookLargeImageActivity.launch(activity, filePath);
							try {  
								MediaStore.Images.Media.insertImage(activity.getContentResolver(),   
		                                filePath, "title", "waiqing");
							} catch (FileNotFoundException e) {  
								e.printStackTrace();
							}
    					}else{
    						ToastManager.getInstance().show(R.string.toast_look_largeimage_fail);
    					}
    				}
    			}, new Object[]{downUrl,filePath});
        	}
        }
	}
    
    /**
     * Downloads to a new picture file path and inserts that file into the media store. If the
     * directory cannot be created, the image loader fetches the bitmap and inserts it instead.
     * Either way the progress dialog started here is dismissed when the path finishes.
     */
    public static void savePictureToLocal(final BaseActivity activity,String downloadUrl){
    	final String filePath = CameraFile.generatePictureFilePath("xbcx");
    	if(FileHelper.checkOrCreateDirectory(filePath)){
    		final String downUrl = downloadUrl.contains("@") ? downloadUrl.substring(0, downloadUrl.lastIndexOf("@")) : downloadUrl;
    		activity.showXProgressDialog();
        	AndroidEventManager.getInstance().pushEventEx(WQEventCode.HTTP_Download, new EventManager.OnEventListener() {
				
				@Override
				public void onEventRunEnd(Event event) {
					activity.dismissXProgressDialog();
					if(event.isSuccess()){
						ToastManager.getInstance().show(R.string.save_success);
						try {  
							MediaStore.Images.Media.insertImage(activity.getContentResolver(),   
	                                filePath, "title", "waiqing");
						} catch (FileNotFoundException e) {  
							e.printStackTrace();
						}
					}
				}
			}, new Object[]{downUrl,filePath});
    	}else{
    		// Fallback path: the image loader fetches the original URL, with any '@' suffix kept,
    		// and the bitmap is inserted directly.
    		activity.showXProgressDialog();
    		XApplication.getImageLoader().loadImage(downloadUrl, new ImageLoadingListener() {
				
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					
				}
				
				@Override
				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					activity.dismissXProgressDialog();
				}
				
				@Override
				public void onLoadingComplete(String imageUri, View view,
						final Bitmap loadedImage) {
					// The media-store insert runs off the main thread. The toast and dialog
					// dismissal are then posted back to the main thread, which owns the UI.
					new Thread(){
						public void run() {
							MediaStore.Images.Media.insertImage(activity.getContentResolver(), loadedImage
									, "title", "waiqing");
							XApplication.getApplication().getMainThreadHandler().post(new Runnable() {
								
								@Override
								public void run() {
									ToastManager.getInstance().show(R.string.save_success);
									activity.dismissXProgressDialog();
								}
							});
						};
					}.start();
				}
				
				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					activity.dismissXProgressDialog();
				}
			});
    	}
	}
    
    /**
     * A type of 0 marks an item that filters data; other types are not counted as real filters.
     * The FilterItemInfo overload uses the same rule.
     */
    public static boolean isRealFilter(FilterItem filterItem){
        return filterItem.getType() == 0;
    }
    
    public static boolean isRealFilter(FilterItemInfo filterItemInfo){
        return filterItemInfo.getType() == 0;
    }
    
	/**
	 * Same join as buildHttpParam, with an explicit empty check. Example: ["a","b"] → "a,b".
	 */
	public static String arrayToHttpValue(List<String> list) {
		if (list.isEmpty()) {
			return "";
		}
		StringBuffer sb = new StringBuffer();
		for (String item : list) {
			sb.append(item).append(",");
		}
		return sb.toString().substring(0, sb.length() - 1);
	}
	
	/**
	 * From API 21 the alarm is registered as an alarm clock, with pi also used as the show intent.
	 * From 23 the exact-while-idle path runs as well. Below 21 only the exact fallback chain of
	 * setExactAndAllowWhileIdle is used.
	 */
	public static void setAlarmClock(AlarmManager am,long time,PendingIntent pi){
        if(Build.VERSION.SDK_INT >= 23){
            AlarmManagerCompat.setAlarmClock(am, time, pi, pi);
            setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, time, pi);
        }else if(Build.VERSION.SDK_INT >= 21){
            AlarmManagerCompat.setAlarmClock(am, time, pi, pi);
        }else{
            setExactAndAllowWhileIdle(am, AlarmManager.RTC_WAKEUP, time, pi);
        }
	}
	
	/**
	 * On API 23+ it tries setExactAndAllowWhileIdle, on 19–22 setExact, and each then tries the
	 * same method through reflection. If that fails too, it falls back to set, which the platform
	 * may batch, and the fallback is logged to the "locate" file log.
	 */
	public static void setExactAndAllowWhileIdle(AlarmManager am,int type,long triggerMs,PendingIntent pi){
        if(Build.VERSION.SDK_INT >= 23){
            try {
                am.setExactAndAllowWhileIdle(type, triggerMs, pi);
            } catch (Exception e) {
                e.printStackTrace();
                
                try {
                	Method method = Class.forName("android.app.AlarmManager").getDeclaredMethod("setExactAndAllowWhileIdle",int.class,long.class,PendingIntent.class);
                	method.setAccessible(true);
                	method.invoke(am, type,triggerMs,pi);
				} catch (Exception e1) {
					e1.printStackTrace();
					FileLogger.getInstance("locate").log("am setExactAndAllowWhileIdle");
					am.set(type, triggerMs, pi);
				}
            }
        }else if(Build.VERSION.SDK_INT >= 19){
            try {
                am.setExact(type, triggerMs, pi);
            } catch (Exception e) {
                e.printStackTrace();
                
	            try{
	            	Method method = Class.forName("android.app.AlarmManager").getDeclaredMethod("setExact",int.class,long.class,PendingIntent.class);
	            	method.setAccessible(true);
	            	method.invoke(am, type,triggerMs,pi);
				} catch (Exception e1) {
					e1.printStackTrace();
					FileLogger.getInstance("locate").log("am setExact");
					am.set(type, triggerMs, pi);
				} 
            }
        }else{
        	FileLogger.getInstance("locate").log("am set");
        	am.set(type, triggerMs, pi);
        }
    }
	
	public static Object getActivityFunTag(BaseActivity activity,String key){
		return getActivityFunTag(activity, null, key);
	}
	
	/**
	 * An empty id falls back to the activity's function id. The tag key is funId + "_" + key, e.g.
	 * "f1" and "k" → "f1_k".
	 */
	public static Object getActivityFunTag(BaseActivity activity,String id,String key){
		String funId;
		if(TextUtils.isEmpty(id)){
			funId = WUtils.getFunId(activity);
		}else{
			funId = id;
		}
		return activity.getIdTag(funId + "_" + key);
	}
	
	public static void setFindStyleSettingUse(FindStyle fs,boolean bUse){
		// Only FindStyleVersion2 has the settings switch; other FindStyle types are left alone.
		if(fs instanceof FindStyleVersion2){
			((FindStyleVersion2)fs).setIsUseSettings(bUse);
		}
	}
	
	/**
	 * Null counts as empty. Otherwise every field has to be unset: no id, no show string, no
	 * object, no values, and both times 0.
	 */
	public static boolean isEmptyDataContext(DataContext data){
		if(data == null){
			return true;
		}
		return TextUtils.isEmpty(data.getId()) && TextUtils.isEmpty(data.showString) && data.getObject() == null 
				&& data.getValues().isEmpty() && data.getStartTime() == 0 && data.getEndTime() == 0 ;
	}
	
	/**
	 * Tapping opens MainActivity in a new task and clears the activities above it. Request code 0
	 * with FLAG_UPDATE_CURRENT means later calls update the extras of the same PendingIntent.
	 */
	public void newNotification(int notificationId, String text) {
        NotificationManager nm = (NotificationManager) XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        Intent intent = new Intent(XApplication.getApplication(), MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        PendingIntent pIntent = PendingIntent.getActivity(XApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        Notification n = SystemUtils.getNotification(text, R.drawable.ic_launcher, text, null, pIntent);
        // Assignment, not OR: any flags getNotification set are replaced by auto-cancel alone, so
        // the notification clears when tapped.
        n.flags = Notification.FLAG_AUTO_CANCEL;
        IMConfigManager.initNotificationSoundAndVibrate(n);
        nm.notify(notificationId, n);
    }
	
	/**
	 * 地图覆盖物的自定义View创建
	 * @param context
	 * @param marker_res_id
	 * @param background_id
	 * @return
	 */
	public static View markerText(Context context,int marker_res_id,int background_id) {
        // Resolves the string resource and builds the same marker as the String overload.
        return markerText(context, context.getResources().getString(marker_res_id), background_id);
    }
	
	/**
	 * 地图覆盖物的自定义View创建
	 * @param context
	 * @param text
	 * @param background_id
	 * @return
	 */
	public static View markerText(Context context,String text,int background_id){
		// White 14sp text, centred, with 8dp padding on every side over the given background, used
		// as a custom map marker view.
		TextView view = new TextView(context);
        view.setText(text);
        view.setTextSize(14);
        view.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);

        int pad = SystemUtils.dipToPixel(context, 8);
        view.setPadding(pad, pad, pad, pad);
        view.setTextColor(Color.WHITE);

        view.setBackgroundResource(background_id);
        return view;
	}
	
	public static String formatTime(String time) {
        return formatTime(time, DateFormatUtils.getBarsYMdHm());
    }

    /**
     * Numeric strings above 0 are formatted with sdf. Non-numeric input, null, or a value of 0 or
     * less comes back unchanged.
     */
    public static String formatTime(String time, SimpleDateFormat sdf) {
        try {
            Long lTime = Long.valueOf(time);
            if (lTime > 0) {
                time = DateFormatUtils.format(lTime, sdf);
            }
        } catch (Exception e) {

        }
        return time;
    }
    
    /**
     * 是否有悬浮窗
     * @param context
     * @return
     */
    public static boolean isWindowEnable(Context context) {
        // The second check asks PermissionManager about SYSTEM_ALERT_WINDOW, and only when
        // canDrawOverlays says no.
        if(canDrawOverlays(context)){
            return true;
        }
        return PermissionManager.getInstance().checkPermissions(context, Manifest.permission.SYSTEM_ALERT_WINDOW);
	}
    
    public static boolean canDrawOverlays(Context context){
        // Before API 23 overlay permission is granted at install, so true is returned without
        // checking.
        if(Build.VERSION.SDK_INT < 23){
            return true;
        }
        
        // From API 27 Settings.canDrawOverlays alone decides. On 23–26 a false result goes on to
        // the probe below.
        if(Build.VERSION.SDK_INT >= 27){
            return Settings.canDrawOverlays(context);
        }else{
            if(Settings.canDrawOverlays(context)){
                return true;
            }
            
            // probe by actually adding an overlay window
            try {
                WindowManager windowManager = (WindowManager) context.getSystemService(
                        Context.WINDOW_SERVICE);
                if (windowManager == null) {
                    return false;
                }
                // A zero-size window with the overlay window type for the running API level is
                // added and removed at once. If addView throws, overlays are not allowed.
                WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams(
                        0, 0, Build.VERSION.SDK_INT >= 26 ? 2038 : 2003, 24, -2);
                View viewToAdd = new View(context);
                viewToAdd.setLayoutParams(layoutParams);
                windowManager.addView(viewToAdd, layoutParams);
                windowManager.removeView(viewToAdd);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
        }
    }
    
    /**
     * Asks the app-ops service through reflection for op code 24 with the calling uid and this
     * package. Only MODE_ALLOWED counts as true; a missing service or any failure gives false.
     */
    public static boolean getAppOps(Context context) {
        try {
            Object appOps = context.getSystemService(Context.APP_OPS_SERVICE);
            if (appOps == null) {
                return false;
            }
            Class appOpsClass = appOps.getClass();
            Class[] paramTypes = new Class[3];
            paramTypes[0] = Integer.TYPE;
            paramTypes[1] = Integer.TYPE;
            paramTypes[2] = String.class;
            Method method = appOpsClass.getMethod("checkOp", paramTypes);
            if (method == null) {
                return false;
            }
            Object[] args = new Object[3];
            args[0] = Integer.valueOf(24);
            args[1] = Integer.valueOf(Binder.getCallingUid());
            args[2] = context.getPackageName();
            int mode = ((Integer) method.invoke(appOps, args)).intValue();
            return mode == AppOpsManager.MODE_ALLOWED;
        } catch (Throwable ignore) {
        }
        return false;
    }
	
	/**
	 * Each name is prefixed with a comma, and substring(1) drops the first one. Example: two
	 * packages → "p1,p2". No packages gives "".
	 */
	public static String getAllInstallPkgName(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        StringBuilder builder = new StringBuilder();
        List<PackageInfo> packageInfoList = pm
                .getInstalledPackages(0);
        if (packageInfoList != null) {
            for (int i = 0; i < packageInfoList.size(); i++) {
                PackageInfo packageInfo = packageInfoList.get(i);
                String pkgName = packageInfo.packageName;
                builder.append(",").append(pkgName);
            }
        }
        if (builder.length() > 0) {
            return builder.substring(1);
        }
        return "";
    }
	
	/**
	 * HTTP boolean form: true → "1", false → "0"; httpValueToBoolean reads it back.
	 */
	public static String booleanToHttpValue(boolean b){
	    return b ? "1" : "0";
	}
	
	/**
	 * An exact 0 for either coordinate counts as no fix, matching the rule used by
	 * getLocationOffset.
	 */
	public static boolean isLocationEffective(double lat,double lng){
	    return lat != 0 && lng != 0;
	}
	
}
