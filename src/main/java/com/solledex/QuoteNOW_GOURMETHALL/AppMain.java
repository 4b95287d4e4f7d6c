/*
 * Runs the splash start-up: it sets the app identity, loads the company profile, refreshes push
 * registration, then validates this device with the server and routes to login, home, an update
 * prompt or an exit dialog. Control passes through a chain of AsyncTasks: getCompanyTask leads to
 * checkConnectionAndLoad and LoginValidationTask. A failed validation runs RegistrationTask, which
 * loops back into validation, and a successful one ends in processMessage. The fields
 * userCheckResult, newVersion and updateURL carry the server reply from the background task to
 * processMessage and the update download. The download runs on a plain thread and reports progress
 * through updateHandler, which drives the pBar progress dialog.
 */
package com.solledex.QuoteNOW_GOURMETHALL;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.c2dm.C2DMessaging;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.DrawerActivity;
import com.solledex.QuoteNOW.GridHomeActivity;
import com.solledex.QuoteNOW.GridParentActivity;
import com.solledex.QuoteNOW.ImprovedGridActivity;
import com.solledex.QuoteNOW.LoginActivity;
import com.solledex.QuoteNOW.UItoolkit;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebServiceUtil_XE;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AppMain  extends GridParentActivity {

	/**
	 * Server status code that picks the processMessage branch; it starts at -100, which that
	 * method treats as a busy server and exits.
	 */
	private int userCheckResult;
	/**
	 * Version name and download address taken from elements 1 and 2 of the validation reply; used
	 * in the prompt text, the saved file name and the download.
	 */
	private String newVersion;
	private String updateURL;
	/**
	 * Content length reported by the HTTP entity; a negative value means the length is unknown and
	 * stops the per-chunk progress messages.
	 */
	private long fileSize;
    /**
     * Running byte count written by the download thread and read by updateHandler on the main
     * thread to move the progress bar.
     */
    private int downLoadFileSize;
    /**
     * Created only when the download button is tapped, before updateApp starts.
     */
    private ProgressDialog pBar;
    /**
     * Created in onCreate, so it is bound to the main thread's looper and its messages and posted
     * runnables run on the UI thread.
     */
    private Handler updateHandler;
	
    /**
     * Raw reply of mobileLoginValidation6: status code, new version, update URL.
     */
    private String[] returnResult;
  
    /**
     * Started in onCreate and reported only in onDestroy, under the hit name "Login".
     */
    private WebserviceTimeTrack mTracker = null;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splash);
		getSupportActionBar().hide();
		 
		// API levels 11 to 13 (HONEYCOMB to HONEYCOMB_MR2) only get an alert whose OK quits, so
		// none of the start-up below runs on them.
		if( ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ) && (Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) ){
			
			ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_NotSupport , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int which) {
	    			
	    			UItoolkit.quitApp(AppMain.this); 
	    		}
	    	});
	 		
			
		}else{
		 		// These inherited fields must be set before initConfig and the tasks below read
		 		// appComId, and gotoHomeView reads appLayout.
		 		appComId = "GOURMETHALL"; 
				appName = getResources().getString(R.string.app_name);
				publisherName = getResources().getString(R.string.publisher_name) ;
				appLayout = AppLayout.IMPROVEDLAYOUT8;   
				publisher =  Publisher.Conzoomer;
				lang =  Language.HK ;
			 	 
	     	 	// mAppTracker is an inherited field; mTracker is this activity's own.
	     	 	mAppTracker = new WebserviceTimeTrack(AppMain.this);
	     	 	mAppTracker.start();
					
				
				mTracker = new WebserviceTimeTrack(AppMain.this);
				mTracker.start();
		     	 	
		    	updateLocale();
					
				LinearLayout splash = (LinearLayout)findViewById(R.id.splash);
				 
				// The company id is checked first, then the publisher; with the values set above
				// the first branch always matches, and no match keeps the layout's own background.
				if(appComId.equalsIgnoreCase("GOURMETHALL")){
					splash.setBackgroundResource(R.drawable.splash_gourmethall);
				}else if(appComId.equalsIgnoreCase("BEPPU")) {
					splash.setBackgroundResource(R.drawable.splash_beppu);
				}else if (publisher== Publisher.Conzoomer){
					splash.setBackgroundResource(R.drawable.splash_conzoomer);
				
				}else if (publisher== Publisher.SMERP){
					splash.setBackgroundResource(R.drawable.splash_smerp);
				
				}else if (publisher== Publisher.JITS){
					splash.setBackgroundResource(R.drawable.splash_jits);
				}
				
				// Seeds the reply with -100 so userCheckResult means "server busy" until a
				// validation reply replaces it.
				returnResult = new String[3];
				returnResult[0] ="-100";
				
				userCheckResult = Integer.parseInt(returnResult[0]);
			 	
			 	// AppConfig must be initialised before getCompanyTask reads deviceToken, the
			 	// company id and GCM_projectID from it.
			 	AppConfig.getInstance().initConfig(AppMain.this,appComId);
			 	
			 	new getCompanyTask().execute((String)null);
			 	// Message code 0 sets the bar's maximum from fileSize, 1 moves the progress, and
			 	// -1 shows the "error" string from the message data; sendMsg in this class only
			 	// sends 0 and 1.
			 	updateHandler = new Handler() {
					@Override
					public void handleMessage(Message msg) {
						if(!Thread.currentThread().isInterrupted()){
		                    switch (msg.what) {
		                    case 0:
		                        pBar.setMax((int) fileSize);
		                        pBar.setProgress(downLoadFileSize);
		                        break;
		                    case 1:
		                        pBar.setProgress(downLoadFileSize);
		                        break;
		                    case -1:
		                        String error = msg.getData().getString("error");
		                        Toast.makeText(AppMain.this, error, Toast.LENGTH_LONG).show();
		                        break;
		                    }
		                }
		                super.handleMessage(msg);
					}
				};
		}
	}

	@Override
	public void onDestroy() {

    // The instanceof test always holds for this class, so the hit is sent whenever the tracker
    // exists, which excludes the unsupported-version path; dispatchLocalHits then sends queued
    // Analytics hits.
    if((mTracker != null) && (this instanceof GridParentActivity)){
   		 mTracker.sendHit("Login");
   		 GoogleAnalytics.getInstance(this).dispatchLocalHits();
    	 
   	 }
 
		super.onDestroy();
	}
	
	/**
	 * Returns false on any exception, so onPostExecute can offer only the exit alert; on success
	 * the cached categories, item and quotation are cleared and the new profile is stored.
	 */
	private class getCompanyTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			
			showLoadingDialog(AppMain.this, false , getResources().getString(R.string.Alert_DataLoading));
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				String deviceToken = AppConfig.getInstance().deviceToken; 
	                Company companyBean = WebServiceUtil_XE.getInstance().getCompanyProfile2(AppConfig.getInstance().getAppComId());
	                
	                DataStorage.getInstance().removeAllCategroryData();
	                DataStorage.getInstance().setItem(null);
	                DataStorage.getInstance().setQuotaion(null);
	                
	                DataStorage.getInstance().company = companyBean;
	                
	                // A null profile throws here and is caught below. A company with its own
	                // project id or API key registers under that project id when no token exists
	                // yet, or when the id differs from the GCM_projectID that
	                // C2DMReceiver.onRegistered saved, e.g. saved "" and company "123" registers
	                // again with "123".
	                if(((companyBean.GCM_Project_ID != null) && !companyBean.GCM_Project_ID.equals("")) 
	                		|| ((companyBean.GCM_API_Key != null) && !companyBean.GCM_API_Key.equals("")))  {

	                	if((deviceToken == null) || (deviceToken.length() == 0)) {
	                		 C2DMessaging.register(AppMain.this,companyBean.GCM_Project_ID); 
	                	}else{
	                		if( !TextUtils.equals(companyBean.GCM_Project_ID, AppConfig.getInstance().GCM_projectID) ){
	                			 C2DMessaging.register(AppMain.this,companyBean.GCM_Project_ID); 
	                	
	                		}
	                		
	                	}
	                	}else{
	                	// Without company push settings, the default sender is registered when no
	                	// token exists yet.
	                	if((deviceToken == null) || (deviceToken.length() == 0)) {
	            	    	C2DMessaging.register(AppMain.this,"push.sender@mail.example");
	            	    		
	            	    }else{
	            	    	// Re-register with the default sender when a company sender was in use before
	            	    	if((AppConfig.getInstance().GCM_projectID != null) && !AppConfig.getInstance().GCM_projectID.equals(""))
	            	    		C2DMessaging.register(AppMain.this,"push.sender@mail.example");
	            	    	
	            	    }
	            	    
	                	} 
			
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}

			return true;
		}

		// NOTE: You can call UI Element here.
		@Override
		protected void onPostExecute(Boolean result) {
			
			try{
	 			if(result){

	 				checkConnectionAndLoad();
	 			}else{

	 				ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_ServerBusyAndExit , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
	 		    		public void onClick(DialogInterface dialog, int which) {
	 		    			
	 		    			UItoolkit.quitApp(AppMain.this); 
	 		    		}
	 		    	});
	 				
	 			}
	 		}finally{
	 		
	 		 
	 			// Kept in finally so the loading dialog is dismissed whether the next task starts
	 			// or an alert appears.
	 			dismissLoadingDialog();
	 		}
			
		}
	}
	
	private void checkConnectionAndLoad(){
		// Without connectivity the only choice offered is to quit; otherwise login validation
		// starts.
		if(!ToolKit.isConnect(AppMain.this)){
    		ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_ServerBusyAndExit , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
	    		public void onClick(DialogInterface dialog, int which) {
	    			 
	    			UItoolkit.quitApp(AppMain.this); 
	    		}
	    	});
    		
    	}else{
 			new LoginValidationTask().execute((String)null);
    	}
	}
	

	/**
	 * Sends the company id, app version, device id and token to the server and stores its status
	 * code, new version and update URL in the fields.
	 */
	private class LoginValidationTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(AppMain.this, false , getResources().getString(R.string.Alert_DataLoading));
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String deviceId = AppConfig.getInstance().getDeviceId();
			String deviceTaken = AppConfig.getInstance().deviceToken;
			try {
				returnResult = WebServiceUtil.getInstance().mobileLoginValidation6(appComId,  appVersion,  deviceId,deviceTaken, "ANDROID");
	 		
				// A non-numeric code makes parseInt throw, which the catch turns into false.
				userCheckResult = Integer.parseInt(returnResult[0]);
			
				newVersion =  returnResult[1] ;
 				updateURL =returnResult[2] ;
			} catch (Exception e) {
				e.printStackTrace();
				
				return false;
			}

			return true;
		}

		// NOTE: You can call UI Element here.
		@Override
		protected void onPostExecute(Boolean result) {
			try{
	 			if(result){

	 				processMessage();
	 			}else{

	 				// On failure the device is registered, and a successful registration runs
	 				// validation again.
	 				new RegistrationTask().execute((String)null);
	 				
	 			}
	 		}finally{
	 		
	 		 
	 			dismissLoadingDialog();
	 		}
			
		}
	}
	
	/**
	 * Maps the status code to the next screen: 1 opens login or home, 0 opens login, 10 and -11
	 * open login after an alert, and -6 asks first, opening login on OK and quitting on No. Code 4
	 * offers an optional update and -4 a forced one, while -1, 11 and -100 end in quitting. Codes
	 * not listed do nothing and leave the splash on screen.
	 */
	private void processMessage(){
			
			switch(userCheckResult){
    	
			case 1:
 				// Saves the config with isAfterUpdateLoginData cleared before leaving the splash.
 				AppConfig.getInstance().isAfterUpdateLoginData = false;
 				AppConfig.getInstance().saveConfig(AppMain.this);
				// A passcode of two or more characters sends the user to LoginActivity; a shorter
				// one goes straight home.
				if(AppConfig.getInstance().passcode.length()>1) {
					Intent intent = new Intent( AppMain.this, LoginActivity.class);
					intent.putExtra("UpdateLoginData", false);
	    			startActivity(intent);
	    			finish();
				}else{
					gotoHomeView();
				}
				
				break;
			case 4:
				// Passing 0 makes the negative button continue to the home screen.
				showVersionUpdate( getResources().getString(R.string.Alert_NewVersion) + newVersion + getResources().getString(R.string.Alert_UpdateVersion) ,  R.string.Menu_DownLoad , R.string.Menu_Continue , 0  );
			 	
				break;
			case -4:
				// Passing 1 makes the negative button quit, so the only way forward is the
				// download.
				showVersionUpdate( getResources().getString(R.string.Alert_NewVersion) + newVersion + getResources().getString(R.string.Alert_forceUpdateVersion) , R.string.Menu_DownLoad , R.string.Menu_Exit , 1  );
				
				break;
			case 0:
				Intent intent = new Intent( AppMain.this, LoginActivity.class);
				intent.putExtra("UpdateLoginData", false);
    			startActivity(intent);
    			finish();
				break;
			case -1:
				
				ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_Login_1 , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			UItoolkit.quitApp(AppMain.this); 
		    		}
		    	});
				
				break;
			case 10:
				
				// The message text is built here from the device id and the Alert_Login10 string,
				// with 0 passed for the message resource id.
				ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  0 , getResources().getString(R.string.device_id) + ": " +  AppConfig.getInstance().getDeviceId() + " " + getResources().getString(R.string.Alert_Login10)  , R.string.Menu_OK , new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
	    				Intent intent = new Intent( AppMain.this, LoginActivity.class);
	    				intent.putExtra("UpdateLoginData", false);
		    			startActivity(intent);
		    			finish();
		    			
		    		}
		    	});
				
				break;
			case 11:
				
				ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_Login11  , null  , R.string.Menu_OK , new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    			UItoolkit.quitApp(AppMain.this); 
		    		}
		    	});
				break;
			case -6:
				
				ToolKit.showConfirmDialog(AppMain.this, R.string.Alert_Friendly , R.string.Alert_DateExpiry , R.string.Menu_OK, R.string.Menu_No , new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			Intent intent = new Intent( AppMain.this, LoginActivity.class);
		    			intent.putExtra("UpdateLoginData", false);
		    			startActivity(intent);
		    			finish();
		    		}
		    	}, new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    			UItoolkit.quitApp(AppMain.this); 
		    		}
		    	});
				
				break;
			case -100:
				
				ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_ServerBusyAndExit , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			
		    			UItoolkit.quitApp(AppMain.this); 
		    		}
		    	});
				
				
				break;
			case -11:
			
				
				ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_RegistrationCode_Fail , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
		    		public void onClick(DialogInterface dialog, int which) {
		    			Intent intent = new Intent( AppMain.this, LoginActivity.class);
		    			intent.putExtra("UpdateLoginData", false);
		    			startActivity(intent);
		    			finish();
		    		}
		    	});
				break;
			default:
				break;
			}
	}
 	
	/**
	 * Registers the device under the publisher name and reports success only when the server
	 * answers exactly "true"; any other reply or an exception counts as failure.
	 */
	private class RegistrationTask extends AsyncTask<String, Integer, Boolean> {

		@Override
		protected void onPreExecute() {
			showLoadingDialog(AppMain.this, false , getResources().getString(R.string.Alert_DataLoading));
			
		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean retVal = null;
			String deviceId = AppConfig.getInstance().getDeviceId();
			String deviceToken = AppConfig.getInstance().deviceToken;
			String FacebookId = AppConfig.getInstance().facebookId;
			
			
			// Shadows the inherited publisherName with the same resource value; the address
			// argument is built as name@name, e.g. "X" gives "X@X".
			String publisherName = getResources().getString(R.string.publisher_name) ;
			try {
				String retMsg = WebServiceUtil.getInstance().mobileRegistration5(appComId, publisherName, publisherName+ "@"  + publisherName, deviceId, deviceToken, "ANDROID", 0,null ,null, FacebookId);				
				
				if(retMsg.equals("true")){
	 						
					retVal = true;
	 			}else {
	 				retVal = false;
	 			}
			} catch (Exception e) {
				e.printStackTrace(); 
				retVal = false;
			}
			
			return retVal;
		}

		// NOTE: You can call UI Element here.
		@Override
		protected void onPostExecute(Boolean result) {
			try{
	 			if(result){
	 				// Success runs validation again, whose result then goes through
	 				// processMessage.
	 				new LoginValidationTask().execute((String)null);
	    		}else{
	    			ToolKit.showAlertDialog(AppMain.this, R.string.Alert_Friendly ,  R.string.Alert_ServerBusyAndExit , null , R.string.Menu_OK , new DialogInterface.OnClickListener(){
			    		public void onClick(DialogInterface dialog, int which) {
			    			
			    			UItoolkit.quitApp(AppMain.this); 
			    		}
			    	});
	    			
	    		}
	 		}finally{
	 		
	 			dismissLoadingDialog();
	 		} 
		}
	}

	/**
	 * Picks the home activity from appLayout: DRAWER, HILTONGRID or SUPERLAYOUT8, and
	 * IMPROVEDLAYOUT8 each map to a screen, and onCreate sets IMPROVEDLAYOUT8, so
	 * ImprovedGridActivity opens. finish() takes the splash off the back stack.
	 */
	private void gotoHomeView(){
 	
		Intent intent = null;
		
		if(appLayout == AppLayout.DRAWER){
			intent= new Intent( AppMain.this, DrawerActivity.class); 
		}else  if ((appLayout == AppLayout.HILTONGRID) || (appLayout == AppLayout.SUPERLAYOUT8)){ 
	    	  intent= new Intent( AppMain.this, GridHomeActivity.class);
		}else  if (appLayout == AppLayout.IMPROVEDLAYOUT8){ 
	    	  intent= new Intent( AppMain.this, ImprovedGridActivity.class);
		}
		
		startActivity(intent);
		finish();

	}
	
	/**
	 * The positive button always starts the download of updateURL behind a horizontal progress
	 * dialog; updateOrContinue picks the negative button's action: 0 goes home, 1 quits.
	 */
	private void showVersionUpdate( String msg , int PositiveButton , int NegativeButton, final int updateOrContinue ){
		AlertDialog dialog = new AlertDialog.Builder(AppMain.this)
		.setTitle(getString(R.string.Alert_Friendly))
		.setMessage( msg )
		.setPositiveButton(getString(PositiveButton), new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();

			 	// pBar must exist before updateApp runs, because the handler messages and the
			 	// finishing runnable both use it.
			 	pBar = new ProgressDialog(AppMain.this);
                pBar.setTitle(getString(R.string.Alert_Downloading));
                pBar.setMessage(getString(R.string.Alert_Downloading));
                pBar.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                pBar.show();
                updateApp(updateURL, newVersion);
		}
		})
		.setNegativeButton(getString(NegativeButton), new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int whichButton) {
			dialog.dismiss();
			switch(updateOrContinue){
			
			case 0:
				gotoHomeView();
				break;
			case 1:
				 UItoolkit.quitApp(AppMain.this); 
				
				break;
			default:
					
			}
		}
		})
		.create();
		dialog.show();
	}
	


    /**
     * Downloads the update package in a background thread, then starts its installation.
     */
    private void updateApp(final String url, final String version) {
        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                try {
                	
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // The Apache HttpEntity reports a negative length when the server sends none;
                    // the start message is still sent, but no progress messages follow.
                    fileSize = entity.getContentLength();
                    InputStream is = entity.getContent();
                    FileOutputStream fileOutputStream = null;
                    
                    String downloadPath = AppConfig.getInstance().getDataFolder(); 
                    
                    if (is != null) {
                        // Saved in the app data folder as QuoteNOW_ plus the version, e.g. version
                        // 2.1 gives QuoteNOW_2.1; installUpdate rebuilds the same path, so the two
                        // names must stay in step.
                        fileOutputStream = new FileOutputStream(new File(downloadPath, "QuoteNOW_" +version ));
                        byte[] buf = new byte[1024];
                        int ch;
                        // Message 0 sets the bar's maximum before any chunk is counted.
                        sendMsg(0);
                        downLoadFileSize = 0;
                        while ((ch = is.read(buf)) != -1) {
                            fileOutputStream.write(buf, 0, ch);
                            downLoadFileSize += ch;
                            if (fileSize > 0) {
                                // One message per read of up to 1024 bytes, e.g. about ten for a
                                // 10 KB file.
                                sendMsg(1);
                            }
                        }
                    }
                    is.close();
                    fileOutputStream.flush();
                    if (fileOutputStream != null) {
                        fileOutputStream.close();
                    }
                    // Posting through updateHandler closes the dialog and starts the installer on
                    // the main thread, only after the file has been written and closed.
                    updateHandler.post(new Runnable() {
                        public void run() {
                            pBar.cancel();
                            installUpdate(version);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    pBar.cancel();
                }

            }
        }.start();
    }

    
    /**
     * Opens the downloaded file with the package-archive MIME type so the system installer handles
     * it, then finishes the splash.
     */
    private void installUpdate(String version) {  
    	
    	 String downloadPath = AppConfig.getInstance().getDataFolder(); 
 		 
    	 Intent intent = new Intent(Intent.ACTION_VIEW);   
         intent.setDataAndType(Uri.fromFile(new File(downloadPath, "QuoteNOW_" + version)),   
                 "application/vnd.android.package-archive");   
         startActivity(intent);
         finish();
    }

    /**
     * Sends only the code; the handler reads fileSize and downLoadFileSize from the fields, so
     * they must be set before the handler runs.
     */
    private void sendMsg(int flag) {
        Message msg = new Message();
        msg.what = flag;
        updateHandler.sendMessage(msg);
    }
	  

}
