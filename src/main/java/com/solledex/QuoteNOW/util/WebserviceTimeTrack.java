/*
 * Times a web-service exchange and reports it as a Google Analytics timing hit via the app
 * tracker: start records the current time, and each sendHit sends the milliseconds elapsed since
 * then, categorised as Wifi or Mobile by ToolKit.isUsingWifi. sendHit does not reset the timer, so
 * several hits measure from the same start; before start, mTimer is 0 and nothing is sent.
 */
package com.solledex.QuoteNOW.util;

import android.content.Context;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.solledex.QuoteNOW.Global;
import com.solledex.QuoteNOW.GridParentActivity;

public class WebserviceTimeTrack {
	private long mTimer = 0;
	private Context mContext = null;
	
	public WebserviceTimeTrack(Context context){
		mContext = context;
	}
	
	public void start(){
		mTimer = System.currentTimeMillis();
	}

	public void sendHit(String variable){
		// Only a GridParentActivity context is used, because its Application is cast to Global to
		// get the tracker.
		if(mContext==null || mTimer==0 || !(mContext instanceof GridParentActivity)){
			return;
		}

		// Get tracker.
		Tracker t = ((Global) ((GridParentActivity)mContext).getApplication()).getTracker(Global.TrackerName.APP_TRACKER);

		// Build and send timing.
		t.send(new HitBuilders.TimingBuilder()
		.setCategory(ToolKit.isUsingWifi(mContext)?Const.Connection_Wifi:Const.Connection_Mobile)
		.setVariable(variable)
		.setLabel(Const.WebserviceCommunication)
		.setValue(System.currentTimeMillis() - mTimer).build());
	}
	
	public void sendHit(String variable, String label){
		if(mContext==null || mTimer==0 || !(mContext instanceof GridParentActivity)){
			return;
		}

		// Get tracker.
		Tracker t = ((Global) ((GridParentActivity)mContext).getApplication()).getTracker(Global.TrackerName.APP_TRACKER);

		// Build and send timing.
		t.send(new HitBuilders.TimingBuilder()
		.setCategory(ToolKit.isUsingWifi(mContext)?Const.Connection_Wifi:Const.Connection_Mobile)
		.setVariable(variable)
		.setLabel(label)
		.setValue(System.currentTimeMillis() - mTimer).build());
	}
	
}
