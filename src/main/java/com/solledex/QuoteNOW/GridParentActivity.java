/*
 * Serves as the base activity for the app's host screens. It holds process-wide static settings
 * (layout, publisher, language, fragment tags) next to per-activity helpers. onCreate applies the
 * locale chosen by lang, builds appVersion, and registers a connectivity receiver that offers to
 * quit when the network is lost. showLoadingDialog, dismissLoadingDialog and resetLoadingDialog
 * share a static progress dialog, a counter and a handler. Each show restarts a 30-second timeout
 * whose alert offers Continue or Exit, and the dialog closes only when the counter falls to zero.
 * Further helpers cover screen size, ad type by page level, wallpaper loading and relaunching when
 * no company data is loaded.
 */
package com.solledex.QuoteNOW;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.maps.MapView;
import com.solledex.QuoteNOW.data.AdData;
import com.solledex.QuoteNOW.data.DataStorage;
import com.solledex.QuoteNOW.util.ToolKit;
import com.solledex.QuoteNOW.util.WebServiceUtil;
import com.solledex.QuoteNOW.util.WebserviceTimeTrack;

import java.text.NumberFormat;
import java.util.Locale;

public class GridParentActivity extends SherlockFragmentActivity {

	public static enum AppLayout {
		HILTONGRID, SUPERLAYOUT8, DRAWER, LAYOUT6, IMPROVEDLAYOUT8
	}

	public static enum Language {
		HK, CN, EN, MX
	}

	public static enum Publisher {
		FingerAd, Conzoomer, SMERP, JITS
	}

	public static enum AnimationType {
		FADEIN, SCALE, LEFTIN, LEFTOUT, RIGHTIN, RIGHTOUT
	}

	public static enum PageType {
		MAINMENU, ITEMCATEGORY, PROGRAMCATEGORY, PRODUCTCATEGORY, TAKEAWAYITEMLIST, CATEGORY, SEARCH
	}

	public MapView mMapView;

	public static final int mNavigationGroup = 10;

	public static byte[] fileBytes;
	public static String dataFolder, publisherName, appName, appComId;
	public static AppLayout appLayout = AppLayout.HILTONGRID;
	public static Publisher publisher = Publisher.FingerAd;
	public static Language lang = Language.HK;

	public static boolean promotionReady = false, popupAdFinished = false;

	public static long wallPaperTimeTick = -1l; // for getting wall paper

	/**
	 * Fragment tags shared by the pager and back navigation; ComingSoonFragment looks up
	 * tagPromotion to find the promotion page.
	 */
	public static final String tagMainMenu = "tagMainMenu",
			tagPromotion = "tagPromotion",
			tagCoverPage = "tagCoverPage", tagStampMain = "tagStampMain",
			tagReservation = "tagReservation", tagNotice = "tagNotice",
			tagStampProcess = "tagStampProcess",
			tagProgramCategory = "tagProgramCategory_",
			tagItemCategory = "tagItemCategory_", tagStampItemList = "tagStampItemList",
			tagHotItem = "tagHotItem", tagTakeawayOrder = "tagTakeawayOrder",
			tagTakeawayItemList = "tagTakeawayItemList", tagTicket = "tagTicket",
			tagMore = "tagMore", tagSearch = "tagSearch", tagItem = "tagItem";

	public static WebserviceTimeTrack mAppTracker = null;

	/**
	 * These are static, so one loading dialog, counter and timeout alert are shared by all
	 * activities built on this class.
	 */
	protected static ProgressDialog mLoadingDialog = null;
	private static int mShowingCount = 0; // pending showLoadingDialog() calls not yet dismissed
	protected static AlertDialog mAlertDialog = null;
	/**
	 * Created on the first showLoadingDialog call, so dismissLoadingDialog, resetLoadingDialog and
	 * onDestroy check it for null.
	 */
	private static Handler handler = null;

	/**
	 * Registered in onCreate and unregistered in onDestroy. Only a broadcast with
	 * EXTRA_NO_CONNECTIVITY true raises the alert; its OK button records the run time hit, flushes
	 * local analytics hits and finishes the activity.
	 */
	private BroadcastReceiver mConnReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			boolean noConnectivity = intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false);

			if (noConnectivity) {
				ToolKit.showAlertDialog(context, R.string.Alert_Friendly, R.string.Alert_NetUnusableAndQuit, null,
						R.string.Menu_OK, new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// for analytics
								mAppTracker.sendHit(appComId, "App Run Time");
								GoogleAnalytics.getInstance(GridParentActivity.this).dispatchLocalHits();

								finish();
							}
						});
			}
		}
	};

	/**
	 * Posted TIMEOUT ms after the latest showLoadingDialog and acts only while a loading dialog
	 * exists. Any earlier timeout alert is closed first, so at most one is open.
	 */
	final Runnable connectionTimeoutRunnable = new Runnable() {

		@Override
		public void run() {
			if (mLoadingDialog != null) {
				if (mAlertDialog != null) {
					try {
						if (mAlertDialog.isShowing()) {
							mAlertDialog.dismiss();
						}

						mAlertDialog = null;
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				mAlertDialog = new AlertDialog.Builder(GridParentActivity.this).create();
				mAlertDialog.setTitle(getResources().getString(R.string.Alert_Friendly));
				mAlertDialog.setMessage(getResources().getString(R.string.Alert_ConnectionTimeOut));
				mAlertDialog.setButton(DialogInterface.BUTTON_POSITIVE, getResources().getString(R.string.Menu_Continue),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// on continue
								handler.postDelayed(connectionTimeoutRunnable, TIMEOUT);

								if (mAlertDialog != null) {

									try {
										if (mAlertDialog.isShowing()) {
											mAlertDialog.dismiss();
										}

										mAlertDialog = null;
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						});
				mAlertDialog.setButton(DialogInterface.BUTTON_NEGATIVE, getResources().getString(R.string.Menu_Exit),
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								// on exit, for analytics
								mAppTracker.sendHit(appComId, "App Run Time");
								GoogleAnalytics.getInstance(GridParentActivity.this).dispatchLocalHits();

								finish();
							}
						});
				mAlertDialog.show();
			}
		}
	};

	/**
	 * Timeout in milliseconds: 30 * 1000 = 30000.
	 */
	public static final int TIMEOUT = 30 * 1000;

	public String appVersion = null;

	public NumberFormat numberFormat = NumberFormat.getInstance();

	private PopupWindow mPopupSearch = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		updateLocale();

		// The config version gets the package versionName appended after a dot, e.g. "2" and "1.3"
		// give "2.1.3"; if the package lookup fails, only the config version remains.
		appVersion = AppConfig.getInstance().getVersion();
		try {
			Context context = getApplicationContext();
			PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_META_DATA);

			appVersion += "." + packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException ex) {
			ex.printStackTrace();
		}
		
		registerReceivers();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mConnReceiver);
		if (handler != null) {
			handler.removeCallbacks(connectionTimeoutRunnable);
		}
		// The dialog is static and may belong to another live activity, so only the activity
		// recorded as its owner dismisses it here.
		if (mLoadingDialog != null && mLoadingDialog.getOwnerActivity() == this) {
			mLoadingDialog.dismiss();
			mLoadingDialog = null;
		}

		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	private void registerReceivers() {
		// Network Connection
		IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnReceiver, intentFilter);
	}

	protected void showLoadingDialog(boolean displayTitle, String message) {
		// An earlier dialog is closed and replaced, yet the counter still rises. Each show
		// therefore needs its own dismissLoadingDialog, or one resetLoadingDialog, before the
		// dialog really goes away.
		if (mLoadingDialog != null) {
			try {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				mLoadingDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		mShowingCount++;

		String title = null;
		if (displayTitle) {
			title = getResources().getString(R.string.Alert_Wait);
		}
		mLoadingDialog = ProgressDialog.show(this, title, message, false);
		// The owner record lets onDestroy tell whether this activity is the one that showed the
		// shared dialog.
		mLoadingDialog.setOwnerActivity(this);

		if (handler == null) {
			handler = new Handler();
		}

		// Removing before posting leaves exactly one pending timeout, so every show restarts the
		// 30-second window.
		handler.removeCallbacks(connectionTimeoutRunnable);
		handler.postDelayed(connectionTimeoutRunnable, TIMEOUT);
	}

	/**
	 * The context argument is not used; the dialog is always shown on this activity.
	 */
	protected void showLoadingDialog(Context context, boolean displayTitle, String message) {
		showLoadingDialog(displayTitle, message);

	}

	protected void dismissLoadingDialog() {
		// The guard keeps the counter from going below zero. Example: two shows then one dismiss
		// leave the count at 1 and the dialog open; the second dismiss reaches 0 and closes the
		// dialog, the timeout and any timeout alert.
		if (mShowingCount > 0) {
			mShowingCount--;
		}

		if (mShowingCount <= 0 && mLoadingDialog != null)
		{
			try {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				mLoadingDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (handler != null) {
				handler.removeCallbacks(connectionTimeoutRunnable);
			}

			if (mAlertDialog != null) {
				try {
					if (mAlertDialog.isShowing()) {
						mAlertDialog.dismiss();
					}

					mAlertDialog = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	protected void resetLoadingDialog() {
		// Sets the counter to zero whatever shows are pending. The timeout and alert are only
		// cleared when a loading dialog still exists.
		mShowingCount = 0;

		if (mLoadingDialog != null) {
			try {
				if (mLoadingDialog.isShowing()) {
					mLoadingDialog.dismiss();
				}

				mLoadingDialog = null;
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			if (handler != null) {
				handler.removeCallbacks(connectionTimeoutRunnable);
			}

			if (mAlertDialog != null) {
				try {
					if (mAlertDialog.isShowing()) {
						mAlertDialog.dismiss();
					}

					mAlertDialog = null;
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		}
	}

	protected int getScreenWidth() {
		Display display = getWindowManager().getDefaultDisplay();
		int width = 0;
		// Display.getSize exists from HONEYCOMB_MR2 on; older versions fall back to the deprecated
		// getWidth.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			width = size.x;
		} else {
			width = display.getWidth();
		}

		return width;
	}

	protected int getScreenHeight() {
		Display display = getWindowManager().getDefaultDisplay();
		int height = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			height = size.y;
		} else {
			height = display.getHeight();
		}

		return height;
	}

	/**
	 * Level 0 or below gives MAINPAGE, 1 gives RUNPAGE, 2 gives SECONDPAGE, and 3 or more gives
	 * THIRDPAGE; e.g. level 5 gives THIRDPAGE.
	 */
	protected AdData.AdType getAdTypeByLevel(int level) {
		AdData.AdType adType = AdData.AdType.MAINPAGE;
		if (level <= 0) {
			adType = AdData.AdType.MAINPAGE;
		} else if (level == 1) {
			adType = AdData.AdType.RUNPAGE;
		} else if (level == 2) {
			adType = AdData.AdType.SECONDPAGE;
		} else {
			adType = AdData.AdType.THIRDPAGE;
		}

		return adType;
	}

	/**
	 * Shows the stored wall paper if there is one and refreshes it from the
	 * web service; otherwise loads the thumbnail wall paper from the web
	 * service.
	 * 
	 * @param linearLayout
	 */
	protected void loadWallPaper(LinearLayout linearLayout) {
		int imageWidth = getScreenWidth();
		int imageHeight = getScreenHeight();
		// The screen size and wallPaperTimeTick go to ToolKit.getWallpaper; a null result selects
		// the thumbnail download branch below.
		Bitmap image = ToolKit.getWallpaper(imageWidth, imageHeight, wallPaperTimeTick);

		if (image != null) {
			linearLayout.setBackgroundDrawable(new BitmapDrawable(getResources(), image));

			WebServiceUtil.getCompanyWallpaperTask mTask = new WebServiceUtil.getCompanyWallpaperTask().setContext(this)
					.setComId(AppConfig.getInstance().getAppComId())
					.setDeviceId(AppConfig.getInstance().getDeviceId()).setImageSize(imageWidth, imageHeight);
			// From HONEYCOMB on, AsyncTask.execute runs tasks one at a time, so the thread pool
			// executor lets this download run alongside other tasks.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linearLayout);
			} else {
				mTask.execute(linearLayout);
			}

		} else {
			WebServiceUtil.getCompanyThumbnailWallpaperTask mTask = new WebServiceUtil.getCompanyThumbnailWallpaperTask().setContext(this)
					.setComId(AppConfig.getInstance().getAppComId())
					.setDeviceId(AppConfig.getInstance().getDeviceId()).setImageSize(imageWidth, imageHeight);
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
				mTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, linearLayout);
			} else {
				mTask.execute(linearLayout);
			}
		}
	}

	/*
	 * Relaunches the app when the company data has not been loaded; returns
	 * whether it did.
	 */
	public boolean restart() {
		boolean restarted = false;

		if (DataStorage.getInstance().company == null) {
			// Relaunches through the package's own launch intent; FLAG_ACTIVITY_CLEAR_TOP removes
			// activities above the launch activity when it is already in the task.
			Intent i = getBaseContext().getPackageManager().getLaunchIntentForPackage(
					getBaseContext().getPackageName());
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);

			restarted = true;
		}

		return restarted;
	}
	
	public void updateLocale() {
		// Example: CN maps to "zh_CN", which contains "_", so the country is "CN" and the language
		// "zh". EN maps to "en" and HK to "hk", each without a country. "default" remains only
		// when lang matches none of the four, e.g. null, and then the device default locale is
		// used.
		String languageToLoad = "default";
		
		if(lang == Language.CN) {
			languageToLoad = "zh_CN";
		} else if (lang == Language.MX) {
			languageToLoad = "es_MX";
		} else if (lang == Language.EN) {
			languageToLoad = "en";
		} else if (lang == Language.HK) {
			languageToLoad = "hk";
		}
		
	    Resources resources = getBaseContext().getResources();
	    DisplayMetrics displayMetrics = resources.getDisplayMetrics();
	    
	    Configuration configuration = resources.getConfiguration();
	    
	    String countryCode = null;
		
		if (languageToLoad != null && languageToLoad.contains("_")) {
			// substring(3) and substring(0, 2) assume a two-letter language code, an underscore
			// and then the country.
			countryCode = languageToLoad.substring(3);
		}
		
		Locale locale = null;
		
		if (countryCode == null) {
			if(languageToLoad.equals("default")) {
				locale = Locale.getDefault();
			} else {
				locale = new Locale(languageToLoad);
			}
			
		} else { 
		    locale = new Locale(languageToLoad.substring(0, 2), countryCode);
		}

	    // The change is applied to the base context's resources, so strings loaded afterwards use
	    // the new locale.
	    configuration.locale = locale;
	    resources.updateConfiguration(configuration,displayMetrics);
	}

	public interface DismissLargeMapFragmentListener {
		public void onDismissLargeMapFragment();
	}
}
