/*
 * Keeps one process-wide list of runtime permissions, checks whether they are granted and asks a
 * BaseActivity for missing ones. Before each request, one PermissionsResultPlugin is attached to
 * the activity (or the existing one reused), holding the listener and the fixed request code;
 * ActivityCompat.requestPermissions is then called. When the activity forwards the result, the
 * plugin has the manager log each grant, then passes the arrays to the listener. The
 * check-and-request methods return true when everything asked for is already granted, and false
 * when a request was sent or the array was null.
 */
package com.garbenor.core.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.garbenor.core.ActivityPlugin;
import com.garbenor.core.BaseActivity;
import com.garbenor.core.FileLogger;
import com.garbenor.core.ToastManager;
import com.garbenor.library.R;

import java.util.ArrayList;
import java.util.List;

public class PermissionManager{

	/**
	 * One request code for every request made here; the plugin drops results carrying any other
	 * code.
	 */
	private final static int RequestCode = 110;
	
	/**
	 * Log channel that also echoes to logcat; it only records each per-permission grant result.
	 */
	private FileLogger mLogger = FileLogger.getInstance("permission").setLogcat(true);
	
	private static PermissionManager instance;
	
	/**
	 * Creates the shared instance on the first call and returns that same object afterwards.
	 */
	public static PermissionManager getInstance(){
		if ( instance == null ){
			instance = new PermissionManager();
		}
		return instance;
	}
	
	/**
	 * Array copy of the list below, handed to requestPermission; it must be rebuilt after every
	 * change to the list.
	 */
	private String[] permissionsArray;
	/**
	 * The list can hold duplicates, because addPermission does not filter them out.
	 */
	private ArrayList<String> permissions = new ArrayList<>();
	
    /**
     * Default set of storage, phone-state and location permissions; rebuilding here makes the
     * cached array non-null before the first request.
     */
    private PermissionManager(){
    	permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
    	permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        permissions.add(Manifest.permission.READ_PHONE_STATE);
    	
        permissions.add(Manifest.permission.ACCESS_FINE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_COARSE_LOCATION);
        permissions.add(Manifest.permission.ACCESS_LOCATION_EXTRA_COMMANDS);
        
    	rebuildPermissionsArray();
    }
    
    /**
     * Null and empty strings are skipped, duplicates kept: addPermission(CAMERA, "") on the six
     * defaults leaves seven entries. Returns this for chaining.
     */
    public PermissionManager addPermission(String...strs){
    	for ( String s : strs ){
    		if ( TextUtils.isEmpty(s) == false ){
    			permissions.add(s);
    		}
    	}
    	rebuildPermissionsArray();
    	return this;
    }
    
    private void rebuildPermissionsArray(){
    	permissionsArray = new String[permissions.size()];
    	permissions.toArray(permissionsArray);
    }
    
	/**
	 * Stops at the first permission in the list that is not granted; an empty list gives true.
	 */
	public boolean checkPermission(Context context){
		for ( String s : permissions ){
			if ( ActivityCompat.checkSelfPermission(context, s) != PackageManager
					.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Same test over a caller-given set; the parameter hides the field of the same name, and zero
	 * arguments gives true.
	 */
	public boolean checkPermissions(Context context, String...permissions){
		for ( String s : permissions ){
			if ( ActivityCompat.checkSelfPermission(context, s) != PackageManager.PERMISSION_GRANTED){
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Collects the not-yet-granted permissions in argument order; an empty result means all of
	 * them are granted.
	 */
	public List<String> checkPermissions2(Activity activity, String...permissions){
		List<String> list = new ArrayList<>();
		for ( String s : permissions ){
			if ( ActivityCompat.checkSelfPermission(activity, s) != PackageManager.PERMISSION_GRANTED){
				list.add(s);
			}
		}
		return list;
	}

	/**
	 * When any permission in the list is missing, the whole list is requested with no listener.
	 */
	public void checkAndRequestPermission(BaseActivity activity){
		if ( checkPermission(activity) == false ){
			requestPermission(activity, null);
		}
	}
	
	/**
	 * False means a request went out and the outcome reaches the listener later, through the
	 * activity callback.
	 */
	public boolean checkAndRequestPermission(BaseActivity activity, RequestPermissionsListener listener){
        if ( checkPermission(activity) == false ){
        	requestPermission(activity, listener);
        	return false;
        }
        return true;
	}

	/**
	 *  检查录音权限
	 */
	public boolean checkRecordAudio(BaseActivity activity){
	    // A null listener means the outcome is only logged by the manager.
	    return checkRecordAudio(activity, null);
    }

    /**
     * Both audio permissions must be granted for true; otherwise both are requested.
     */
    public boolean checkRecordAudio(BaseActivity activity, RequestPermissionsListener listener){
        return checkAndRequestPermissions(activity, listener, Manifest.permission.MODIFY_AUDIO_SETTINGS,
                Manifest.permission.RECORD_AUDIO);
    }

    public boolean checkPhoneStatus(BaseActivity activity){
        return checkPhoneStatus(activity, null);
    }

    public boolean checkPhoneStatus(BaseActivity activity, RequestPermissionsListener listener){
        return checkAndRequestPermissions(activity, listener, Manifest.permission.READ_PHONE_STATE);
    }

    public boolean checkAndRequestLocation(BaseActivity activity) {
        return checkAndRequestLocation(activity, null);
    }

    public boolean checkAndRequestLocation(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    public boolean checkCamera(BaseActivity activity) {
        return checkCamera(activity, null);
    }

    public boolean checkCamera(BaseActivity activity, RequestPermissionsListener listener) {
        return checkAndRequestPermissions(activity, listener, Manifest.permission.CAMERA);
    }

    /**
     * Null gives false with no request; an empty array gives true, since the check passes on zero
     * items. Otherwise the whole given set is requested, including entries already granted.
     */
    public boolean checkAndRequestPermissions(BaseActivity activity, String... permissions){
			if (permissions == null) {
				return false;
			} else if (checkPermissions(activity, permissions)) {
				return true;
        } else {
            requestPermissions(activity, permissions);
            return false;
        }
    }

    public boolean checkAndRequestPermissions(BaseActivity activity, RequestPermissionsListener listener,
				String... permissions) {
			if (permissions == null) {
				return false;
			} else if (checkPermissions(activity, permissions)) {
				return true;
        } else {
            requestPermissions(activity, permissions, listener);
            return false;
        }
    }

	/**
	 * Registering first makes sure the plugin is on the activity before any result can come back;
	 * the listener replaces the one stored by an earlier request on that activity.
	 */
	public void requestPermission(BaseActivity activity, RequestPermissionsListener listener){
		PermissionsResultPlugin.register(activity).setRequestPermissionsListener(listener)
				.setRequestCode(RequestCode);
        ActivityCompat.requestPermissions(activity, permissionsArray, RequestCode);
	}
	
	public void requestPermissions(BaseActivity activity, String[] permissions){
		requestPermissions(activity, permissions, null);
	}
	
	/**
	 * A null or empty array returns at once, so no plugin is attached and no listener is ever
	 * called.
	 */
	public void requestPermissions(BaseActivity activity, String[] permissions, RequestPermissionsListener listener){
		if ( permissions == null || permissions.length <= 0 ){
			return;
		}
		PermissionsResultPlugin.register(activity).setRequestPermissionsListener(listener)
				.setRequestCode(RequestCode);
        ActivityCompat.requestPermissions(activity, permissions, RequestCode);
	}
	
	/**
	 * Walks permissions and grantResults side by side by index, logging each pair.
	 */
	public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions,
			int[] grantResults){
		if ( requestCode != RequestCode ){
			return;
		}
        int index = 0;
        for ( String s : permissions ){
        	int result = grantResults[index];
        	mLogger.log("permission:%s, result:%s", s, result);

            try {
				// Any Throwable from the rationale query is printed and the loop goes on with the
				// next permission.
				ActivityCompat.shouldShowRequestPermissionRationale(activity, s);
			} catch (Throwable e) {
				e.printStackTrace();
			}
        	++index;
        }
    }
	
	/**
	 * Per-activity bridge that takes BaseActivity's permission callback and passes it to the
	 * manager and then to the current listener.
	 */
	private static class PermissionsResultPlugin extends ActivityPlugin<BaseActivity> 
	implements BaseActivity.RequestPermissionsListener{

		private int mRequestCode;
		private RequestPermissionsListener mRequestPermissionsListener;
		
		/**
		 * The class name serves as the tag key on the activity, so repeated requests reuse one
		 * plugin. Only the first call creates, registers and tags it.
		 */
		public static PermissionsResultPlugin register(BaseActivity activity){
			String tag = PermissionsResultPlugin.class.getName();
			PermissionsResultPlugin plugin = (PermissionsResultPlugin) activity.getIdTag(tag);
			if ( plugin == null ){
				plugin = new PermissionsResultPlugin();
				activity.registerPlugin(plugin);
				activity.setIdTag(tag, plugin);
			}
			return plugin;
		}
		
		public PermissionsResultPlugin setRequestCode(int requestCode){
			mRequestCode = requestCode;
			return this;
		}
		
		public PermissionsResultPlugin setRequestPermissionsListener(RequestPermissionsListener listener){
			mRequestPermissionsListener = listener;
			return this;
		}
		
		@Override
		public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
				@NonNull int[] grantResults) {
			// The manager logs first, then the caller's listener runs with the same arrays.
			if ( mRequestCode == requestCode ){
				PermissionManager.getInstance().onRequestPermissionsResult(mActivity, requestCode, 
						permissions, grantResults);
				
				if ( mRequestPermissionsListener != null ){
					mRequestPermissionsListener.onRequestPermissionsResult(mActivity, requestCode, permissions, grantResults);
				}
			}
		}
		
	}
	
	public interface RequestPermissionsListener{
		void onRequestPermissionsResult(BaseActivity activity,int requestCode, String[] permissions,
				int[] grantResults);
	}
	
	/**
	 * Splits a result into one call per permission, sent to the granted or the denied hook.
	 */
	public static class SimpleRequestPermissionsListener implements RequestPermissionsListener{

		@Override
		public void onRequestPermissionsResult(BaseActivity activity,
				int requestCode, String[] permissions, int[] grantResults) {
			
			// Indexes grantResults by the position in permissions, so both arrays must be at least
			// as long as permissions.
			for ( int i = 0;i < permissions.length;++i ){
				onRequestPermissionsResult(activity, permissions[i], grantResults[i]);
			}
		}
		
		protected void onRequestPermissionsResult(BaseActivity activity, String permission, 
				int grantResult){
			if(grantResult == PackageManager.PERMISSION_GRANTED ){
				onRequestPermissionsResultOk(activity, permission);
			}else{
				onRequestPermissionsResultNo(activity, permission);
			}
		}
		
		/**
		 * Does nothing by default; subclasses override it to act on a grant.
		 */
		protected void onRequestPermissionsResultOk(BaseActivity activity, String permission){
			
		}
		
		/**
		 * By default a denial only shows the permission-denied toast; override to react otherwise.
		 */
		protected void onRequestPermissionsResultNo(BaseActivity activity, String permission){
			ToastManager.getInstance().show(R.string.permission_denied);
		}
		
	}
}
