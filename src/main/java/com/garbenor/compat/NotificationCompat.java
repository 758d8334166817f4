/*
 * Builds status-bar notifications whose title, icon and importance default to the app name,
 * launcher icon and default importance. Each buildNotification and buildBuilder overload fills in
 * its missing arguments and forwards to the six-argument buildBuilder, which does all the work. On
 * Android O and later that method also creates or updates a notification channel named after the
 * title. buildNotification turns the finished builder into a Notification.
 */
package com.garbenor.compat;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;

import com.garbenor.core.XApplication;
import com.garbenor.library.R;

public class NotificationCompat {

	public static Notification buildNotification(CharSequence contentText,PendingIntent pendingIntent){
		// Ticker text is passed as null here, while the buildBuilder shortcuts without a ticker
		// pass an empty string.
		return buildNotification(
				XApplication.getApplication().getString(R.string.app_name), R.drawable.ic_launcher, 
				contentText, null, pendingIntent);
	}
	
	public static Notification buildNotification(int smallIconRes,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent){
		return buildNotification(
				XApplication.getApplication().getString(R.string.app_name), smallIconRes, 
				contentText, tickerText, pendingIntent);
	}
	
	public static Notification buildNotification(int smallIconRes,CharSequence contentText,PendingIntent pendingIntent){
		return buildNotification(
				XApplication.getApplication().getString(R.string.app_name), smallIconRes, 
				contentText, null, pendingIntent);
	}
	
	public static Notification buildNotification(CharSequence contentTitle,CharSequence contentText,PendingIntent pendingIntent){
		return buildNotification(
				contentTitle, R.drawable.ic_launcher, 
				contentText, null, pendingIntent);
	}
	
	public static Notification buildNotification(CharSequence contentTitle,int smallIconRes,CharSequence contentText,PendingIntent pendingIntent){
		return buildNotification(
				contentTitle, smallIconRes, 
				contentText, null, pendingIntent);
	}
	
	public static Notification buildNotification(CharSequence contentTitle,int smallIconRes,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent){
		// Uses the deprecated getNotification rather than build, so the result matches what build
		// would return on newer platforms.
		return buildBuilder(contentTitle, smallIconRes, contentText, tickerText, pendingIntent).getNotification();
	}
	
	public static Notification.Builder buildBuilder(int smallIconRes,CharSequence contentText,PendingIntent pendingIntent){
		return buildBuilder(
				XApplication.getApplication().getString(R.string.app_name), smallIconRes, 
				contentText, "", pendingIntent,NotificationManager.IMPORTANCE_DEFAULT);
	}
	
	public static Notification.Builder buildBuilder(int smallIconRes,CharSequence contentText,PendingIntent pendingIntent,int importance){
		return buildBuilder(
				XApplication.getApplication().getString(R.string.app_name), smallIconRes, 
				contentText, "", pendingIntent,importance);
	}
	
	public static Notification.Builder buildBuilder(int smallIconRes,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent){
		return buildBuilder(
				XApplication.getApplication().getString(R.string.app_name), smallIconRes, 
				contentText, tickerText, pendingIntent,NotificationManager.IMPORTANCE_DEFAULT);
	}
	
	public static Notification.Builder buildBuilder(CharSequence contentTitle,int smallIconRes,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent){
		return buildBuilder(contentTitle, smallIconRes, contentText, tickerText, pendingIntent,NotificationManager.IMPORTANCE_DEFAULT);
	}
	
	public static Notification.Builder buildBuilder(int smallIconRes,CharSequence contentTitle,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent){
		return buildBuilder(contentTitle, smallIconRes, contentText, tickerText, pendingIntent,NotificationManager.IMPORTANCE_DEFAULT);
	}
	
	/**
	 * Only reorders the icon and title arguments to reach the main builder.
	 */
	public static Notification.Builder buildBuilder(int smallIconRes,CharSequence contentTitle,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent,int importance){
		return buildBuilder(contentTitle, smallIconRes, contentText, tickerText, pendingIntent,importance);
	}
	
	public static Notification.Builder buildBuilder(CharSequence contentTitle,int smallIconRes,CharSequence contentText,CharSequence tickerText,PendingIntent pendingIntent,int importance){
        Context context = XApplication.getApplication();
        // Marked both ongoing and auto-cancel, so the user cannot swipe it away but a tap on it
        // dismisses it. The large icon is decoded from the same resource id as the small icon.
        Notification.Builder builder = new Notification.Builder(context)
        	.setAutoCancel(true)
        	.setTicker(tickerText)
        	.setSmallIcon(smallIconRes)
        	.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), smallIconRes))
        	.setWhen(System.currentTimeMillis())
            .setOngoing(true);
        
        // The small icon set in the chain above is overwritten here, so the value passed in only
        // shows on versions before Lollipop.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            //设置smallIcon为透明
            builder.setSmallIcon(R.drawable.transparent);
        }else{
            builder.setSmallIcon(smallIconRes);
        }
        
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
        	// The package name is the channel id, so every notification built here shares one
        	// channel, and later calls reuse it with the newest title and importance.
        	String channelId = context.getPackageName();
            // The channel name is the content title, so the title of the first call names the
            // channel users see in system settings.
            NotificationChannel channel = new NotificationChannel(channelId, contentTitle, importance);
			channel.enableLights(true);
			channel.setLightColor(Color.RED);
			// 禁止通知声音
			channel.setSound(null, null);
			channel.setShowBadge(true);
			channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            ((NotificationManager) context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(channel);
        	builder.setChannelId(channelId);
        }
        
        // Null title, text and intent are skipped, leaving those builder fields unset.
        if(contentTitle != null){
        	builder.setContentTitle(contentTitle);
        }
        
		if(contentText != null){
			builder.setContentText(contentText);
		}
		
		if(pendingIntent != null){
			builder.setContentIntent(pendingIntent);
		}
		
		return builder;
	}
	
}
