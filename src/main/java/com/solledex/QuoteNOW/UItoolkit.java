/*
 * Provides two static helpers. quitApp finishes the given activity and ends the process, choosing
 * a different route depending on the API level. openFile writes downloaded bytes to a path built
 * from uriFull and path, then either opens the file as a document or unpacks it as a zip.
 */
package com.solledex.QuoteNOW;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.widget.XZip;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class UItoolkit {

	@SuppressWarnings("deprecation")
	public static void quitApp(Activity act){
		act.finish();
	 
		// Build.VERSION.SDK is the API level as a string, so it is parsed to an int, and any level
		// of 8 or more takes the first branch.
		Boolean aboveApi7 = Integer.valueOf(Build.VERSION.SDK).intValue()>7;
		if (aboveApi7){
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			// The home intent is started from the activity and needs its own task, so the launcher
			// comes to the front before System.exit ends the process.
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			act.startActivity(startMain);
		    System.exit(0);
		}else{
			Method method = null;
			ActivityManager mActivityManager = (ActivityManager)
			act.getSystemService(Context.ACTIVITY_SERVICE);
			// killBackgroundProcesses is looked up by reflection, falling back to restartPackage when missing
			try {
				method = ActivityManager.class.getMethod("killBackgroundProcesses", String.class);
			} catch (SecurityException e) {
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				e.printStackTrace();
			}
			if (method!=null){
			    try {
			    	method.invoke(mActivityManager, act.getPackageName());
				} catch (IllegalArgumentException e) {
					e.printStackTrace();
				} catch (IllegalAccessException e) {
					e.printStackTrace();
				} catch (InvocationTargetException e) {
					e.printStackTrace();
				}
			}else{
				ActivityManager am = (ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE); 
				am.restartPackage(act.getPackageName()); 
			}
			System.exit(0);
		}
	}
	
	public static void openFile(Context ctx, Item aItem, ToolKit.FileType mType, String path,
			ToolKit.DocumentType mDocType, byte[] file, String uriFull) throws IOException{
		// Each case builds the file name as uriFull + path + extension, so uriFull is expected to
		// end with a separator. For example, uriFull "/data/x/" and path "a1" give
		// "/data/x/a1.pdf". A type with no matching case does nothing.
		switch(mType){
		case PDF_File:
			ToolKit.saveFile(file, uriFull+path+".pdf");
			ToolKit.openDocument(ctx, aItem, uriFull+path+".pdf", mDocType);
			break;
			
		case JPG_File:
			ToolKit.saveFile(file, uriFull+path+".png");
			ToolKit.openDocument(ctx, aItem, uriFull+path+".png", mDocType);
			break;
			
		case ZIP_File:
			// A zip is not opened as a document. It is saved as "/data/x/a1.zip" and unpacked into
			// "/data/x/a1_360/", a folder that initZipFileFolder prepares first.
			ToolKit.saveFile(file, uriFull+path+".zip");
			System.gc();
			 ToolKit.initZipFileFolder(uriFull+path+"_360"+File.separator);
			 XZip.UnZipFolder(uriFull+path+".zip", uriFull+path+"_360"+File.separator);
			break;
		}
	}
}
