/*
 * Turns sub-unread events of app functions into one status-bar notification. Callers register a
 * function id with either a string resource or a NotifyTextProvider. Each registration wraps the
 * provider in a SubUnreadChangeHandler and hands it to WQApplication as that function's observer.
 * When an unread is added the handler asks the provider for text and, if it is non-empty, posts a
 * notification that opens MainActivity. When one is cleared it cancels the notification. All
 * handlers share one notification id, so a newer notice replaces an older one.
 */
package com.garbenor.waiqing;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.garbenor.core.XApplication;
import com.garbenor.utils.SystemUtils;
import com.garbenor.waiqing.activity.main.MainActivity;
import com.garbenor.waiqing.function.FunUtils;
import com.garbenor.waiqing.utils.WUtils;
import com.garbenor.waiqing_core.R;

public class NewNoticeNotificationManager {
	
	private final static NewNoticeNotificationManager instance = new NewNoticeNotificationManager();
	
	public static NewNoticeNotificationManager getInstance(){
		return instance;
	}
	
	private NewNoticeNotificationManager(){}
	
	/**
	 * Generated once when the class loads and shared by every handler, so notices from different
	 * functions overwrite each other.
	 */
	private final static int Notice_ID = Constant.generateNotificationID();
	
	/**
	 * Convenience overload: the text is always the same string resource, whichever notice arrived.
	 */
	public  void registerSubUnreadChangeHandler(String funcId,int notificationResId){
		WQApplication.registerFunctionSubUnreadObserver(funcId, new SubUnreadChangeHandler(new SimpleResIdNotifyTextProvider(notificationResId)));
	}
	
	public  void registerSubUnreadChangeHandler(String funcId,NotifyTextProvider provider){
		WQApplication.registerFunctionSubUnreadObserver(funcId, new SubUnreadChangeHandler(provider));
	}
	
	/**
	 * Provider that ignores the notice id and returns the text of a fixed string resource.
	 */
	public static class SimpleResIdNotifyTextProvider implements NotifyTextProvider{
		

		int mNotificationTextId;
		
		public SimpleResIdNotifyTextProvider(int notificationTextId){
			mNotificationTextId = notificationTextId;
		}
		
		@Override
		public String getNotifyText(String noticeId) {
			return WUtils.getString(mNotificationTextId);
		}
		
	}
	
	/**
	 * Provider that ignores the notice id and formats the notify_add string with the function's
	 * display name, looked up each time text is requested.
	 */
	public static class FunNameNotifyTextProvider implements NotifyTextProvider{
		
		private String mFunId;
		
		public FunNameNotifyTextProvider(String funcId){
			mFunId = funcId;
		}
		
		@Override
		public String getNotifyText(String noticeId) {
			return WUtils.getString(R.string.notify_add, FunUtils.getFunName(mFunId));
		}
		
	}
	
	private static class SubUnreadChangeHandler implements WQApplication.FunctionSubUnreadObserver{

		NotifyTextProvider mNotifyTextProvider;
		
		public SubUnreadChangeHandler(NotifyTextProvider provider){
			mNotifyTextProvider = provider;
		}
		
		@Override
		public void onSubUnreadAdded(String noticeId) {
			Context ctx = XApplication.getApplication();
			// Registered without a provider: nothing to show.
			if(mNotifyTextProvider == null){
				return;
			}
			String text = mNotifyTextProvider.getNotifyText(noticeId);
			// A provider can suppress the notification by returning null or an empty string.
			if(TextUtils.isEmpty(text)){
				return;
			}
			NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
			Intent intent = new Intent(XApplication.getApplication(),MainActivity.class);
			// NEW_TASK is needed because the intent is started from the application context;
			// CLEAR_TOP reuses an existing MainActivity instead of stacking another.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 0 with UPDATE_CURRENT makes every notification reuse and refresh the
			// same pending intent.
			PendingIntent pi = PendingIntent.getActivity(XApplication.getApplication(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			Notification n = SystemUtils.getNotification(R.drawable.ic_launcher, text, null, pi);
			// Plain assignment replaces any flags already on the notification; it disappears once
			// tapped.
			n.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(Notice_ID, n);
		}

		@Override
		public void onSubUnreadCleared(String noticeId) {
			NotificationManager nm = (NotificationManager) XApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
			// Cancels by the shared id, so a clear from any registered function removes whatever
			// notice is showing.
			nm.cancel(Notice_ID);
		}
		
	}
	
	public interface NotifyTextProvider{
		public String getNotifyText(String noticeId);
	}
	
}
