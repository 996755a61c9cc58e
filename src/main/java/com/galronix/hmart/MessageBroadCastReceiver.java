/*
 * Turns a "com.galronix.hmart.DISPLAY_MESSAGE" broadcast into a short vibration and a status-bar
 * notification whose tap opens DialogActivity with the message text. onReceive reads the "message"
 * extra, keeps WakeLocker acquired for the whole step, and picks one of three builders by SDK
 * level: Notification.Builder.build() from API 16, Builder.getNotification() from API 11, and the
 * Notification constructor with setLatestEventInfo below that. All three use the app name as
 * title, auto-cancel on tap, and use one clock value as both request code and notification id.
 */
package com.galronix.hmart;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;

public class MessageBroadCastReceiver extends BroadcastReceiver
{	    
	    //Android Jelly Bean, API16
	    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		public void showStatusBarAPI16(Context context, String title, String message)
	    {
	        Intent intent = new Intent(context, DialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			intent.putExtra("message", message);
			NotificationManager notificationManager = 
		            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(context);
	 
			// Keeps the low 32 bits of the millisecond clock, so the value may be negative;
			// messages posted at different milliseconds get separate PendingIntents and separate
			// status-bar entries rather than replacing each other.
			int curTimeInInt = (int) System.currentTimeMillis();
	        // FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
	        // extras, so a reused request code still carries the newest message.
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, curTimeInInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 
			builder.setSmallIcon(R.drawable.ic_launcher)
	                .setContentTitle(title)
	                .setContentText(message)
	                .setContentIntent(pendingIntent);
			Notification notification = builder.build();
	        // Auto-cancel removes the entry once the user taps it.
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notificationManager.notify(curTimeInInt, notification);
	    }
	 
	    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
		public void showStatusBarAPI11(Context context, String title, String message)
	    {
	        Intent intent = new Intent(context, DialogActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
					| Intent.FLAG_ACTIVITY_SINGLE_TOP);

			intent.putExtra("message", message);
			NotificationManager notificationManager = 
		            (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			Notification.Builder builder = new Notification.Builder(context);
	 
			int curTimeInInt = (int) System.currentTimeMillis();
	        PendingIntent pendingIntent = PendingIntent.getActivity(context, curTimeInInt, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	 
			builder.setSmallIcon(R.drawable.ic_launcher)
	                .setContentTitle(title)
	                .setContentText(message)
	                .setContentIntent(pendingIntent);
			Notification notification = builder.getNotification();
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notificationManager.notify(curTimeInInt, notification);
	    }
	    
	    public void showStatusBarAPI9(Context context, String title, String message){
		    NotificationManager notifManager= (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		    Intent intent = new Intent(context, DialogActivity.class);
		    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | 
					Intent.FLAG_ACTIVITY_SINGLE_TOP);
		    intent.putExtra("message", message);
		    int curTimeInInt = (int) System.currentTimeMillis();
		    // Flags 0 here, unlike the newer paths: a PendingIntent that already matches keeps its
		    // old extras.
		    PendingIntent pIntent = PendingIntent.getActivity(context, curTimeInInt, intent, 0);
		    
		    Notification notification = new Notification(R.drawable.ic_launcher,
			    title, System.currentTimeMillis());
		    notification.flags |= Notification.FLAG_AUTO_CANCEL;
		    notification.setLatestEventInfo(context, title,
			    message, pIntent);

		    notifManager.notify(curTimeInInt, notification);
	    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
		if(intent.getAction().equals("com.galronix.hmart.DISPLAY_MESSAGE"))
		{
			String newMessage = intent.getExtras().getString("message");

			WakeLocker.acquire(context.getApplicationContext());
			
			Vibrator v = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
			// Vibrates for 300 ms on every matching broadcast.
			v.vibrate(300);

		    int currentapiVersion = android.os.Build.VERSION.SDK_INT;
		    if (currentapiVersion >= android.os.Build.VERSION_CODES.JELLY_BEAN){
		    	showStatusBarAPI16(context, context.getResources().getString(R.string.app_name), newMessage);
		    } else if (currentapiVersion >= android.os.Build.VERSION_CODES.HONEYCOMB) {
		    	showStatusBarAPI11(context, context.getResources().getString(R.string.app_name), newMessage);
		    } else {
		    	showStatusBarAPI9(context, context.getResources().getString(R.string.app_name), newMessage);
		    }

		    // Released only after the notification is posted, so the device stays awake for the
		    // whole step.
		    WakeLocker.release();
		}
	}

}
