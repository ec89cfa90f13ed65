/*
 * Handles Google Cloud Messaging callbacks for registration, unregistration, incoming pushes and
 * errors. A new registration id is sent to the app's server with the name and email held in
 * HomeFragment's static fields, and unregistration forwards the id the same way. An incoming push
 * is read from its string extras and turned into a system notification by generateNotification.
 * That method picks a style from the push type and the platform level. Tapping the notification or
 * its action opens MainActivity with the message and, when present, the category as extras.
 */
package com.garrivia.healthyrecipes;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

public class GCMIntentService extends GCMBaseIntentService {

    private static final String TAG = "GCMIntentService";

    public GCMIntentService() {
        // The base service uses this sender id when it registers the device with GCM.
        super(CommonUtilities.SENDER_ID);
    }

    /**
     * Method called on device registered
     **/
    @Override
    protected void onRegistered(Context context, String registrationId) {
        Log.i(TAG, "Device registered: regId = " + registrationId);
        CommonUtilities.displayMessage(context, "Your device registred with GCM");
        Log.d("NAME", HomeFragment.gcm_name);
        // HomeFragment.gcm_name and gcm_email must already be set when this callback arrives;
        // their values are sent as they stand.
        ServerUtilities.register(context, HomeFragment.gcm_name, HomeFragment.gcm_email, registrationId);
    }

    /**
     * Method called on device unregistred
     */
    @Override
    protected void onUnregistered(Context context, String registrationId) {
        Log.i(TAG, "Device unregistered");
        ServerUtilities.unregister(context, registrationId);
    }

    /**
     * Method called on Receiving a new message from GCM server
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        Log.i(TAG, "Received message");
        // The price extra becomes the notification text in every style.
        String message = intent.getExtras().getString("price");
        // p_type stays 0 when pushtype is absent or not a number. For example "2" selects the
        // picture style, while "abc" throws NumberFormatException, which is caught and leaves the
        // default style.
        int p_type =0;
        if(intent.hasExtra("pushtype")){
        	try {
        		p_type = Integer.parseInt(intent.getExtras().getString("pushtype"));
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        // An absent category leaves cat empty, and generateNotification then adds no p_cat extra.
        String cat ="";
        if(intent.hasExtra("category")){
        	try {
        		cat = intent.getExtras().getString("category");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        if(intent.hasExtra("img")){
        	try {
        		
        		intent.getExtras().getString("img");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        // display_name labels the notification action for push types 1 and 2 only.
        String display_name = "";
        if(intent.hasExtra("category_display")){
        	try {
        		display_name = intent.getExtras().getString("category_display");
			} catch (Exception e) {
				e.printStackTrace();
			}
        	
        }
        
        CommonUtilities.displayMessage(context, "");
        // notifies user
        generateNotification(context, message,p_type,cat,display_name);
    }

    /**
     * Method called on receiving a deleted message
     */
    @Override
    protected void onDeletedMessages(Context context, int total) {
        Log.i(TAG, "Received deleted messages notification");
    }

    /**
     * Method called on Error
     */
    @Override
    public void onError(Context context, String errorId) {
        Log.i(TAG, "Received error: " + errorId);
    }

    @Override
    protected boolean onRecoverableError(Context context, String errorId) {
        // log message
        Log.i(TAG, "Received recoverable error: " + errorId);
        // Only logs; whether the base service retries is decided by its own return value.
        return super.onRecoverableError(context, errorId);
    }

    /**
     * Issues a notification to inform the user that server has sent a message.
     */
    @SuppressLint("NewApi") private static void generateNotification(Context context, String message,int p_type,String cat,String display_name) {
        // icon and when are used only by the pre-Jelly Bean branch.
        int icon = R.drawable.ic_launcher;
        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager)
                context.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent notificationIntent = new Intent(context,MainActivity.class);
		notificationIntent.putExtra("push_message", message);
        
        // CLEAR_TOP with SINGLE_TOP reuses a MainActivity already in the task. Activities above it
        // are finished, and these extras arrive through onNewIntent instead of creating a new
        // instance.
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        if(!cat.equals("")){
        	notificationIntent.putExtra("p_cat", cat) ;
        }
        
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for every push and
        // replaces its extras with this push's. Both the tap and the action button use it.
        PendingIntent contentIntent = PendingIntent.getActivity(context,0,notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);
        Notification notification;
        
        // Jelly Bean is where Notification.Builder gains addAction and the big styles.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        	if(p_type == 1){
        		Notification.Builder builder = new Notification.Builder(context);
        		builder.setContentTitle(context.getString(R.string.app_name))
        		.setContentText(message)
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setAutoCancel(true)
        		.setContentIntent(contentIntent)
        		.addAction(R.drawable.plate,display_name,contentIntent);
        		notification = new Notification.BigTextStyle(builder).bigText(message).build();
        		
        		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        		
        		notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        	}else if(p_type == 2){
        		
        		Notification.Builder builder = new Notification.Builder(context);
        		// Type 2 uses a fixed title and a picture decoded from a bundled drawable rather
        		// than anything sent in the push.
        		builder.setContentTitle("Cook Book")
        		.setContentText(message)
        		.setContentIntent(contentIntent)
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setAutoCancel(true)
        		.addAction(R.drawable.plate,display_name,contentIntent);
        		
        		notification = new Notification.BigPictureStyle(builder)
        		.bigPicture(BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.arabic)).build();
        		
			notification.flags |= Notification.FLAG_AUTO_CANCEL;
            notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        	}else{
        		Notification.Builder builder = new Notification.Builder(context);
        		// The default type is the only one that requests high priority, and its action has
        		// a fixed label instead of display_name.
        		builder.setContentTitle(context.getString(R.string.app_name))
        		.setContentText(message)
        		.setSmallIcon(R.drawable.ic_launcher)
        		.setAutoCancel(true)
        		.setContentIntent(contentIntent)
        		.setPriority(Notification.PRIORITY_HIGH)
        		.addAction(R.drawable.plate,"Start Cooking",contentIntent);
        		notification = new Notification.BigTextStyle(builder).bigText(message).build();
        		
        		notification.flags |= Notification.FLAG_AUTO_CANCEL;
        		
        		notification.defaults |= Notification.DEFAULT_SOUND;
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        	}
        	
		}else{
			// Before Jelly Bean the deprecated constructor sets the icon, ticker text and
			// timestamp.
			notification = new Notification(icon, message, when);
			String title = context.getString(R.string.app_name);
			// setLatestEventInfo exists on these old levels only, so it is called by reflection.
			try {
				Notification.class.getMethod("setLatestEventInfo", Context.class, CharSequence.class,
						CharSequence.class, PendingIntent.class).invoke(notification, context, title, message, contentIntent);
			} catch (Exception e) {
				// If the reflective call fails, the exception is printed and the notification is
				// still posted without the title, text and tap intent that call would set.
				e.printStackTrace();
			}
	        notification.flags |= Notification.FLAG_AUTO_CANCEL;
	        notification.defaults |= Notification.DEFAULT_SOUND;
	        notification.defaults |= Notification.DEFAULT_VIBRATE;
		}
        
        // Every notification uses id 0, so each push replaces the one shown before it.
        notificationManager.notify(0, notification);

    }

}
