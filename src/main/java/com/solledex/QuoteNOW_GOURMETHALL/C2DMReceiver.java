/*
 * Handles push-messaging callbacks: on registration it records which sender the token belongs to,
 * reports a non-empty token to the server and saves it in AppConfig. On a message it posts a
 * notification that reopens AppMain. The GCM_projectID saved here is what AppMain's getCompanyTask
 * compares to decide whether to register again.
 */
package com.solledex.QuoteNOW_GOURMETHALL;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.c2dm.C2DMBaseReceiver;
import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.WebServiceUtil;

public class C2DMReceiver extends C2DMBaseReceiver {

    public C2DMReceiver() {
        super("C2DMReceiver Intent");
    }

    // Called after c2dm.register is successful
    @Override 
    public void onRegistered(Context ctx, String regId) {	 
    	try{
	    	// Reads the profile stored by AppMain's getCompanyTask; if it is null, the exception
	    	// is caught and GCM_projectID keeps its old value.
	    	Company companyBean = DataStorage.getInstance().company; 
	        if(((companyBean.GCM_Project_ID != null) && !companyBean.GCM_Project_ID.equals("")) 
	                		|| ((companyBean.GCM_API_Key != null) && !companyBean.GCM_API_Key.equals("")))  {
	        	 
	        	// Saving the company's project id, or "" for the default sender, lets the next
	        	// start-up detect a change of sender.
	        	AppConfig.getInstance().GCM_projectID = companyBean.GCM_Project_ID;
	        	
	        }else{
	        	AppConfig.getInstance().GCM_projectID = "";
	        	
	        }
	    }catch (Exception e1) { 
	    	e1.printStackTrace();
	    }
	        
        // The server hears of the token only when it is non-empty, but it is stored locally either
        // way, so a null regId replaces the saved token.
        if((regId != null) && (!regId.isEmpty())){

        	try {
         		WebServiceUtil.getInstance().updateLoginUserDeviceToken( AppConfig.getInstance().getAppComId( ), AppConfig.getInstance().getDeviceId(), regId, "ANDROID");
 			} catch (Exception e) { 
 				e.printStackTrace();
 			}
         }   
         AppConfig.getInstance().deviceToken = regId;
         AppConfig.getInstance().saveConfig(this);
          
    	 Log.w("C2DMReceiver-onRegistered", "registered");
    }

    @Override
    public void onUnregistered(Context ctx) {
    	Log.w("C2DMReceiver-onUnregistered", "got here!");
    }

    @Override
    public void onError(Context ctx, String errorId) { 
        Log.w("C2DMReceiver-onError", errorId);
    }

    /**
     * Shows a notification for an incoming push message.
     */
    @Override
    protected void onMessage(Context contxt, Intent intent) {
    	
    	NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

    	int icon = R.drawable.icon;
    	CharSequence tickerText = intent.getStringExtra("ticker_text"); 
    	long when = System.currentTimeMillis();

    	Context context = getApplicationContext();
    	CharSequence contentTitle = getResources().getString(R.string.app_name);
    	CharSequence contentText = intent.getStringExtra("content_text"); 
 	    
    	Intent notificationIntent = new Intent(this, AppMain.class);
    	
    	// CLEAR_TOP with SINGLE_TOP brings an existing AppMain forward instead of stacking a new
    	// one; NEW_TASK lets the start come from outside an activity.
    	notificationIntent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP );
    	PendingIntent contentIntent = PendingIntent.getActivity(this, 0, notificationIntent, 0);

    	Notification notification = new Notification(icon, tickerText, when);
    	notification.defaults |= Notification.DEFAULT_ALL;
    	// Green LED, 300 ms on and 1000 ms off; auto-cancel removes the notification once it is
    	// tapped.
    	notification.ledARGB = 0xff00ff00;
    	notification.ledOnMS = 300;
    	notification.ledOffMS = 1000;
    	notification.flags |= Notification.FLAG_SHOW_LIGHTS | Notification.FLAG_AUTO_CANCEL;
    	notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);
    	
    	// The id is the text's hash, so a repeated text replaces its earlier notification while
    	// different texts each get their own.
    	notificationManager.notify( contentText.hashCode(), notification);
    	
        Log.w("C2DMReceiver", "finish");
    }
    
    
}
