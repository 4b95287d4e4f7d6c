/*
 * Holds the app's settings in one shared instance: preference keys, the in-memory values loaded
 * from them, date helpers for XML timestamps, and the paths of the folders the app keeps on
 * external storage. The single instance is built when the class loads. Call initConfig with a
 * Context once before relying on any stored value or folder path. initConfig reads each key from
 * the "AppConfig" preferences, writes defaults for missing keys, then creates the folder tree.
 * Callers change the public fields or setters, and saveConfig writes every persisted field back
 * under the same keys.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.util.Log;

import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.util.ToolKit;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AppConfig 
{
	//Preferences
	public static final String APP_CONFIG = "AppConfig";
	
	/**
	 * Preference keys. Each one pairs with a field of similar name: initConfig reads it and
	 * saveConfig writes it. Renaming a key value orphans the data already stored under the old
	 * name.
	 */
	public static final String CompanyWallpaperTimeTicks = "CompanyWallpaperTT";
	public static final String CompanyBannerTimeTicks = "CompanyBannerTT";
	public static final String CompanyMainButton1_TimeTicks = "CompanyMainButton1TT";
	public static final String CompanyMainButton2_TimeTicks = "CompanyMainButton2TT";
	public static final String CompanyMainButton3_TimeTicks = "CompanyMainButton3TT";
	public static final String CompanyMainButton4_TimeTicks = "CompanyMainButton4TT";
	public static final String MenuCaption1_TimeTicks = "MenuCaption1TT";
	public static final String MenuCaption2_TimeTicks = "MenuCaption2TT";
	public static final String PhoneNo = "PhoneNo";
	public static final String Email = "Email";
	public static final String Passcode = "Passcode";
	public static final String DeviceToken = "DeviceToken";
	public static final String GCM_ProjectID = "GCM_ProjectID";
	public static final String Region = "Region";
	public static final String Gender = "Gender";
	public static final String FacebookId = "FacebookId";
	public static final String Birthday = "Birthday";
	public static final String AfterUpdating = "AfterUpdating";
	public static final String ShowProductDetail = "ShowProductDetail";	
	public static final String UserName = "UserName";
	public static final String NoticeReadDate  = "NoticeReadDate";
	public static final String HideInstruction  = "HideInstruction";
	public static final String RunAdLastCrazyDate = "RunAdLastCrazyDate";
	public static final String SecondAdLastCrazyDate = "SecondAdLastCrazyDate";
	public static final String ThirdAdLastCrazyDate = "ThirdAdLastCrazyDate";
	
	/**
	 * Stored as an int; when missing it is written as 0 on first load.
	 */
	public static final String NumberOfStamps  = "NumberOfStamps";
	
	/**
	 * Kept in memory only. Neither initConfig nor saveConfig touches it, so it resets to "" with
	 * each new process.
	 */
	public String currency = "";
	
	/**
	 * Persisted under AfterUpdating.
	 */
	public boolean isAfterUpdateLoginData = false;
	
	//Date formats
	private SimpleDateFormat ISO8601DATEFORMAT = null;
	/**
	 * Parses and formats offsets without a colon, such as "+0800"; the XML helpers add or strip
	 * that colon around it.
	 */
	private SimpleDateFormat ISO8601DATEFORMAT_Z = null;
	/**
	 * Same as the offset format, plus milliseconds. parseXmlDateTime picks it when the input
	 * contains a '.'.
	 */
	private SimpleDateFormat ISO8601DATEFORMAT_SSSZ = null;
	
	//Versions
	private String version = "3.1";
	
	/**
	 * Returned by getBuild and never changed or persisted.
	 */
	private String build = "2012.0703.1";
	
	/**
	 * These three are read by initConfig and written by saveConfig; a missing key loads as "".
	 */
	public String phoneNo = "";
	public String email = "";
	public String passcode = "";
	
	/**
	 * Set only by initConfig from its argument. It is not persisted.
	 */
	private String appComId = "";
	
	/**
	 * Filled by initConfig through ToolKit.getDeviceId and not persisted.
	 */
	private String deviceId = "";
	
	//Push Notification
	public String deviceToken = "";
	/**
	 * Push values persisted under DeviceToken and GCM_ProjectID.
	 */
	public String GCM_projectID = "";
	
	//Runtime Parameter
	//By default, first time show it.
	private boolean showProductDetail = true;
		
	/**
	 * Persisted under UserName.
	 */
	public String userName = "";
	
	/**
	 * Created with the singleton and never loaded or saved here.
	 */
	public Takeaway takeaway = new Takeaway();
	
	/**
	 * Null means none. saveConfig stores null as 0, and initConfig turns a stored 0 back into
	 * null.
	 */
	public Date noticeReadDate;
	
	/**
	 * Per-key long values. A missing or wrongly typed preference loads as 0 in initConfig.
	 */
	public long timeTicksCompanyWallpaper = 0;
	public long timeTicksCompanyBanner = 0;
	public long timeTicksMenuCaption1 = 0;
	public long timeTicksMenuCaption2 = 0;
	/**
	 * Private; reached through the index-based getter and setter, where index 0 maps to button 1
	 * and index 3 to button 4.
	 */
	private long timeTicksCompanyMainButton1 = 0;
	private long timeTicksCompanyMainButton2 = 0;
	private long timeTicksCompanyMainButton3 = 0;
	private long timeTicksCompanyMainButton4 = 0;
	
	public String region = "";
	
	/**
	 * Stored with putInt/getInt; defaults to 0.
	 */
	public int gender = 0;
	/**
	 * Null round-trips as 0 through saveConfig and initConfig, like noticeReadDate.
	 */
	public Date birthday = null;
	public String facebookId = "";

	/**
	 * Created eagerly when the class loads. The constructor is private, so getInstance is the only
	 * way to reach it.
	 */
	private static final AppConfig config = new AppConfig();
	
	/**
	 * Folder paths, each ending in "/". They stay "" until initFileSystem runs with external
	 * storage mounted.
	 */
	private String mDataFolder = "";
	private String mItemFolder = "";
	private String mItemCategoryFolder = "";
	private String mProgramFolder = "";
	private String mProgramCategoryFolder = "";
	private String mProductFolder = "";
	private String mProductCategoryFolder = "";
	private String mOfferFolder = "";
	private String mStampFolder = "";
	
	/**
	 * Not loaded or saved by this class.
	 */
	public boolean isRegister;
	/**
	 * Missing on first load reads as false, while a present key falls back to true only if
	 * getBoolean cannot find it.
	 */
	public boolean hideInstruction;
	
	/**
	 * Unlike birthday, a missing or stored-0 value loads as new Date(0), the epoch, not null. So
	 * after initConfig these are non-null unless set to null elsewhere.
	 */
	public Date runAdLastCrazyDate = null;
	public Date secondAdLastCrazyDate = null;
	public Date thirdAdLastCrazyDate = null;
	
	public int numberOfStamps;
	
	/*Initial*/
	private AppConfig ()
	{
    	// Built once here and reused by every parse and format call. All three use Locale.US so
    	// digits and field parsing do not depend on the device locale.
    	ISO8601DATEFORMAT = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss", Locale.US);
    	ISO8601DATEFORMAT_Z = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ",Locale.US);
    	ISO8601DATEFORMAT_SSSZ = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ",Locale.US);
	}
	
	/*Parser*/
	public Date parseXmlTime (String strTime)
	{
		// Two kinds of input. A string with both ':' and '-' is a full timestamp. Anything else is
		// read for "<digits>H" and "<digits>M" parts, for example "PT2H30M" gives 02:30 on the
		// current day.
		Date time = null;
		
		// A null strTime throws NullPointerException here.
		if (strTime.contains(":")  && strTime.contains("-")) {
			time = parseXmlDateTime (strTime);
		} else {
	        int hour = 0;
	        int minute = 0;
			// Takes the first run of digits directly before 'H'. The substring strips that letter,
			// so "12H" becomes 12. A missing part leaves 0, and digits too long for an int make
			// Integer.valueOf throw NumberFormatException.
			Pattern pattern = Pattern.compile("\\d+[H]");
	        Matcher matcher = pattern.matcher(strTime);
	        if (matcher.find()) {
	        	String result = matcher.group();
	        	hour = Integer.valueOf(result.substring(0, result.length()-1));
	        }
		
	        matcher = Pattern.compile("\\d+[M]").matcher(strTime);
	        if (matcher.find()) {
	        	String result = matcher.group();
	        	minute = Integer.valueOf(result.substring(0, result.length()-1));
	        }
        
			// Starts from now in the default time zone and keeps today's date. Calendar is lenient
			// by default, so an hour such as 25 rolls into the next day instead of failing.
			Calendar c = Calendar.getInstance();
			c.set(Calendar.HOUR_OF_DAY, hour);
			c.set(Calendar.MINUTE, minute);
			c.set(Calendar.SECOND, 0);
			c.set(Calendar.MILLISECOND, 0);
			time = c.getTime();
		}
		
		return time;
	}
	
	/**
	 * Returns null and logs when neither format fits. Inputs shorter than 3 characters throw
	 * StringIndexOutOfBoundsException, which is not caught here.
	 */
	public Date parseXmlDateTime (String strDateTime )
	{
		Date time = null;
		try {
			// Drops the colon from a trailing offset so SimpleDateFormat's Z can read it. For
			// example, "...T10:15:00+08:00" becomes "...T10:15:00+08" plus "00", which is
			// "...+0800".
			String dateTime = strDateTime.substring(0, strDateTime.length() - 3);
			String offsetMinutes = strDateTime.substring(strDateTime.length() - 2);
			dateTime = dateTime + offsetMinutes;
			try
			{
				// The choice of format is made on the original string, so any '.' (fractional
				// seconds) selects the millisecond pattern.
				if (strDateTime.indexOf(".") == -1)
				{
					time = ISO8601DATEFORMAT_Z.parse(dateTime);
				} else
				{
					time =  ISO8601DATEFORMAT_SSSZ.parse(dateTime);
				}
			}
			catch (ParseException e)
			{
				// The fallback parses the untouched string without an offset. parse(String)
				// accepts a matching prefix and ignores the rest, so the time is read in the
				// device's default time zone.
				time = ISO8601DATEFORMAT.parse(strDateTime);
			}
		} catch (ParseException e) {
			Log.e("Invalid DateTime String", strDateTime);
		}
		
		return time;
	}
	
	/**
	 * Inverse of parseXmlDateTime. It formats in the default time zone, and a "+0800" suffix
	 * becomes "+08:00", giving "...T10:15:00+08:00". A null timeIn throws.
	 */
	public String getXmlDateTime (Date timeIn )
	{
		String result;
		result = ISO8601DATEFORMAT_Z.format(timeIn);
		String dateTime = result.substring(0, result.length() - 2);
		String offsetMinutes = result.substring(result.length() - 2);

		result = dateTime + ":" + offsetMinutes;

		return result;
	}
	
	/*Singleton*/
	public static AppConfig getInstance ()
	{
		// Always the same instance; values are only meaningful after initConfig.
		return config;
	}
	
	public String getVersion ()
	{
		return version;
	}
	
	public String getBuild ()
	{
		return build;
	}
	
	public String getAppComId ()
	{
		return appComId;
	}
	
	public String getDeviceId ()
	{
		return deviceId;
	}
	
	public void setShowProductDetail (boolean ShowProductDetail)
	{
		this.showProductDetail = ShowProductDetail;
	}
	
	public boolean getShowProductDetail ()
	{
		return this.showProductDetail;
	}
	
	public String getDataFolder ()
	{
		return mDataFolder;
	}

	public String getItemFolder ()
	{
		return mItemFolder;
	}

	public String getItemCategoryFolder ()
	{
		return mItemCategoryFolder;
	}
	
	public String getProgramFolder ()
	{
		return mProgramFolder;
	}
	
	public String getProgramCategoryFolder ()
	{
		return mProgramCategoryFolder;
	}
	
	public String getProductFolder ()
	{
		return mProductFolder;
	}
	
	public String getProductCategoryFolder ()
	{
		return mProductCategoryFolder;
	}
	
	public String getOfferFolder ()
	{
		return mOfferFolder;
	}

	public String getStampFolder ()
	{
		return mStampFolder;
	}

	/**
	 * Valid indexes are 0 to 3. Any other index returns 0, and the matching setter ignores it.
	 */
	public long getCompanyMainButtonTimeTicks (int imageIndex)
	{
		long timeTicks = 0;
		
		switch (imageIndex)
		{
		case 0:
			timeTicks = timeTicksCompanyMainButton1;
			break;
		case 1:
			timeTicks = timeTicksCompanyMainButton2;
			break;
		case 2:
			timeTicks = timeTicksCompanyMainButton3;
			break;
		case 3:
			timeTicks = timeTicksCompanyMainButton4;
			break;
		}
		
		return timeTicks;
	}
	
	/**
	 * Changes only memory; call saveConfig to persist.
	 */
	public void setCompanyMainButtonTimeTicks (int imageIndex, long timeTicks)
	{
		switch (imageIndex)
		{
		case 0:
			timeTicksCompanyMainButton1 = timeTicks;
			break;
		case 1:
			timeTicksCompanyMainButton2 = timeTicks;
			break;
		case 2:
			timeTicksCompanyMainButton3 = timeTicks;
			break;
		case 3:
			timeTicksCompanyMainButton4 = timeTicks;
			break;
		}
	}
	
	/**
	 * Called once at startup. It loads every persisted field, writes defaults for keys that are
	 * absent so later loads find them, commits, and then builds the folder tree.
	 */
	public void initConfig (Context context,String appcomId)
	{
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();

		this.appComId = appcomId;
		
		this.deviceId = ToolKit.getDeviceId(context);
		
		// getLong throws ClassCastException if the key holds another type. The catch then resets
		// the value to 0 and overwrites the stored entry with a long. The same guard repeats for
		// each time-tick key below.
		if (sp.contains(CompanyWallpaperTimeTicks))
		{
			try {
				this.timeTicksCompanyWallpaper = sp.getLong(CompanyWallpaperTimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksCompanyWallpaper = 0;
				editor.putLong(CompanyWallpaperTimeTicks, this.timeTicksCompanyWallpaper);
			}
		} else {
			this.timeTicksCompanyWallpaper = 0;
			
			editor.putLong(CompanyWallpaperTimeTicks, this.timeTicksCompanyWallpaper);
		}
		
		if (sp.contains(CompanyBannerTimeTicks))
		{
			try {
				this.timeTicksCompanyBanner = sp.getLong(CompanyBannerTimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksCompanyBanner = 0;
				editor.putLong(CompanyBannerTimeTicks, this.timeTicksCompanyBanner);
			}
		} else {
			this.timeTicksCompanyBanner = 0;
			
			editor.putLong(CompanyBannerTimeTicks, this.timeTicksCompanyBanner);
		}
		
		if (sp.contains(MenuCaption1_TimeTicks))
		{
			try {
				this.timeTicksMenuCaption1 = sp.getLong(MenuCaption1_TimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksMenuCaption1 = 0;
				editor.putLong(MenuCaption1_TimeTicks, this.timeTicksMenuCaption1);
			}
		} else {
			this.timeTicksMenuCaption1 = 0;
			
			editor.putLong(MenuCaption1_TimeTicks, this.timeTicksMenuCaption1);
		}
		
		if (sp.contains(MenuCaption2_TimeTicks))
		{
			try {
				this.timeTicksMenuCaption2 = sp.getLong(MenuCaption2_TimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksMenuCaption2 = 0;
				editor.putLong(MenuCaption2_TimeTicks, this.timeTicksMenuCaption2);
			}
		} else {
			this.timeTicksMenuCaption2 = 0;
			
			editor.putLong(MenuCaption2_TimeTicks, this.timeTicksMenuCaption2);
		}
		
		if (sp.contains(CompanyMainButton1_TimeTicks))
		{
			try {
				this.timeTicksCompanyMainButton1 = sp.getLong(CompanyMainButton1_TimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksCompanyMainButton1 = 0;
				editor.putLong(CompanyMainButton1_TimeTicks, this.timeTicksCompanyMainButton1);
			}
		} else {
			this.timeTicksCompanyMainButton1 = 0;
			
			editor.putLong(CompanyMainButton1_TimeTicks, this.timeTicksCompanyMainButton1);
		}
		
		if (sp.contains(CompanyMainButton2_TimeTicks))
		{
			try {
				this.timeTicksCompanyMainButton2= sp.getLong(CompanyMainButton2_TimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksCompanyMainButton2 = 0;
				editor.putLong(CompanyMainButton2_TimeTicks, this.timeTicksCompanyMainButton2);
			}
		} else {
			this.timeTicksCompanyMainButton2 = 0;
			
			editor.putLong(CompanyMainButton2_TimeTicks, this.timeTicksCompanyMainButton2);
		}
		
		if (sp.contains(CompanyMainButton3_TimeTicks))
		{
			try {
				this.timeTicksCompanyMainButton3 = sp.getLong(CompanyMainButton3_TimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksCompanyMainButton3 = 0;
				editor.putLong(CompanyMainButton3_TimeTicks, this.timeTicksCompanyMainButton3);
			}
		} else {
			this.timeTicksCompanyMainButton3 = 0;
			
			editor.putLong(CompanyMainButton3_TimeTicks, this.timeTicksCompanyMainButton3);
		}
		
		if (sp.contains(CompanyMainButton4_TimeTicks))
		{
			try {
				this.timeTicksCompanyMainButton4 = sp.getLong(CompanyMainButton4_TimeTicks, 0);
			} catch (Exception ex) {
				this.timeTicksCompanyMainButton4 = 0;
				editor.putLong(CompanyMainButton4_TimeTicks, this.timeTicksCompanyMainButton4);
			}
		} else {
			this.timeTicksCompanyMainButton4 = 0;
			
			editor.putLong(CompanyMainButton4_TimeTicks, this.timeTicksCompanyMainButton4);
		}

		// String, int and boolean keys have no type guard: a wrongly typed entry would throw out
		// of initConfig.
		if (sp.contains(PhoneNo))
		{
			phoneNo = sp.getString(PhoneNo, "");
		} else {
			phoneNo = "";
			editor.putString(PhoneNo, phoneNo);
		}
		
		if (sp.contains(Email))
		{
			email = sp.getString(Email,"");
		}else {
			email = "";
			editor.putString(Email, email);
		}
		
		if (sp.contains (Passcode))
		{
			passcode = sp.getString(Passcode, "");
		} else {
			passcode = "";
			editor.putString(Passcode, passcode);
		}
		
		if (sp.contains(DeviceToken))
		{
			deviceToken = sp.getString(DeviceToken, "");
		} else {
			deviceToken = "";
			editor.putString(DeviceToken, deviceToken);
		}
		
		if (sp.contains(GCM_ProjectID))
		{
			GCM_projectID = sp.getString(GCM_ProjectID, "");
		} else {
			GCM_projectID = "";
			editor.putString(GCM_ProjectID, GCM_projectID);
		}
		
		if (sp.contains(Region))
		{
			region = sp.getString(Region, "");
		} else {
			region = "";
			editor.putString(Region, region);
		}
		
		if (sp.contains(Gender))
		{
			gender = sp.getInt(Gender, 0);
		} else {
			gender = 0;
			editor.putInt(Gender, gender);
		}

		if (sp.contains(FacebookId))
		{
			facebookId = sp.getString(FacebookId, "");
		} else {
			facebookId = "";
			editor.putString(FacebookId, facebookId);
		}
		
		// Cleared first so a missing key or a stored 0 both leave null. Nothing is written back
		// when the key is absent.
		birthday = null;
		if (sp.contains(Birthday))
		{
			long time = sp.getLong(Birthday, 0);
			if (time != 0)
				birthday = new Date (time);
		}
		
		if (sp.contains(AfterUpdating)) {
			this.isAfterUpdateLoginData = sp.getBoolean(AfterUpdating, false);
		} else {
			this.isAfterUpdateLoginData = false;
			editor.putBoolean(AfterUpdating, this.isAfterUpdateLoginData);
		}
		
		if (sp.contains(ShowProductDetail)) {
			this.showProductDetail = sp.getBoolean(ShowProductDetail, true);
		} else {
			this.showProductDetail = true;
			editor.putBoolean(ShowProductDetail, this.showProductDetail);
		}
		
		if (sp.contains(UserName)) {
			this.userName = sp.getString(UserName, "");
		} else {
			this.userName = "";
			editor.putString(UserName, this.userName);
		}
		
		noticeReadDate = null;
		if (sp.contains(NoticeReadDate)) {
			long time = sp.getLong(NoticeReadDate, 0);
			if (time != 0)
				noticeReadDate = new Date(time);
		}

		// In the missing case the getBoolean default supplies false, which is then stored.
		if (sp.contains(HideInstruction)) {
			this.hideInstruction= sp.getBoolean(HideInstruction, true);
		} else {
			this.hideInstruction= sp.getBoolean(HideInstruction, false);
			editor.putBoolean(HideInstruction, this.hideInstruction);
		}
		
		// No default is written back for these three keys, so they stay absent until saveConfig
		// runs.
		if (sp.contains(RunAdLastCrazyDate)) {
			long time = sp.getLong(RunAdLastCrazyDate, 0);
			this.runAdLastCrazyDate = new Date(time);
		} else {
		    this.runAdLastCrazyDate = new Date(0);
		}

		if (sp.contains(SecondAdLastCrazyDate)) {
			long time = sp.getLong(SecondAdLastCrazyDate, 0);
			this.secondAdLastCrazyDate = new Date(time);
		} else {
		    this.secondAdLastCrazyDate = new Date(0);
		}
		
		if (sp.contains(ThirdAdLastCrazyDate)) {
			long time = sp.getLong(ThirdAdLastCrazyDate, 0);
			this.thirdAdLastCrazyDate = new Date(time);
		} else {
		    this.thirdAdLastCrazyDate = new Date(0);
		}
		
		if (sp.contains(NumberOfStamps)) {
			this.numberOfStamps= sp.getInt(NumberOfStamps, 0);
		} else {
			this.numberOfStamps= 0;
			editor.putInt(NumberOfStamps, this.numberOfStamps);
		}
		
		// commit writes synchronously before the folders are created. Its boolean result is not
		// checked.
		editor.commit();
		
		// Runs last, so the folder getters are valid only after initConfig returns.
		this.initFileSystem(context);
	}
	
	/**
	 * Does nothing when external storage is not mounted, which leaves every folder path as "".
	 */
	private void initFileSystem (Context context)
	{
		boolean sdCardExist = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);   
		if(sdCardExist)   
		{      
			// The root name uses GridParentActivity.appComId, not the appComId field set by
			// initConfig.
			String root = Environment.getExternalStorageDirectory().toString() + "/QuoteNOW_" + GridParentActivity.appComId; 
			String item = root + "/Item";
			String itemCategory = root + "/ItemCategory";
			String program = root + "/Program";
			String programCategory = root + "/ProgramCategory";
			String product = root + "/Product";
			String productCategory = root + "/ProductCategory";
			String offer = root + "/RedeemOffer";
			String stamp = root + "/Stamp";
			String noMedia = root + "/.nomedia";

			File fileRoot = new File (root);
			File fileItem = new File (item);
			File fileItemCategory = new File (itemCategory);
			File fileProgram = new File (program);
			File fileProgramCategory = new File (programCategory);
			File fileProduct = new File (product);
			File fileProductCategory = new File (productCategory);
			File fileOffer = new File (offer);
			File fileStamp = new File (stamp);
			File fileNoMedia = new File (noMedia);

			// mkdir creates one level only, so the root must exist before its subfolders. Return
			// values are ignored, and a failed mkdir still leaves the path stored below.
			if (!fileRoot.exists())
				fileRoot.mkdir();
			
			if (!fileItem.exists())
				fileItem.mkdir();
			
			if (!fileItemCategory.exists())
				fileItemCategory.mkdir();
			
			if (!fileProgram.exists())
				fileProgram.mkdir();
			
			if (!fileProgramCategory.exists())
				fileProgramCategory.mkdir();
			
			if (!fileProduct.exists())
				fileProduct.mkdir();
					
			if (!fileProductCategory.exists())
				fileProductCategory.mkdir();
			
			if (!fileOffer.exists())
				fileOffer.mkdir();
			
			if (!fileStamp.exists())
				fileStamp.mkdir();
			
			// A ".nomedia" file tells Android's media scanner to skip the folder, keeping cached
			// images out of the gallery. An IOException is only printed.
			if (!fileNoMedia.exists())
			{
				try {
					fileNoMedia.createNewFile ();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			// The trailing "/" lets callers append a file name directly.
			mDataFolder = root + "/"; 
			mItemFolder = item + "/";
			mItemCategoryFolder = itemCategory + "/"; 
			mProgramFolder = program + "/";
			mProgramCategoryFolder = programCategory + "/";
			mProductFolder = product + "/";
			mProductCategoryFolder = productCategory + "/";
			mOfferFolder = offer + "/";
			mStampFolder = stamp + "/";
		}
	}
	
	/**
	 * Writes every persisted field in one commit. appComId, deviceId, currency, isRegister and
	 * takeaway are not saved.
	 */
	public void saveConfig (Context context) 
	{
		SharedPreferences sp = context.getSharedPreferences(APP_CONFIG, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		
		editor.putLong(CompanyWallpaperTimeTicks, timeTicksCompanyWallpaper);
		editor.putLong(CompanyBannerTimeTicks, timeTicksCompanyBanner);
		editor.putLong(MenuCaption1_TimeTicks, timeTicksMenuCaption1);
		editor.putLong(MenuCaption2_TimeTicks, timeTicksMenuCaption2);
		editor.putLong(CompanyMainButton1_TimeTicks, timeTicksCompanyMainButton1);
		editor.putLong(CompanyMainButton2_TimeTicks, timeTicksCompanyMainButton2);
		editor.putLong(CompanyMainButton3_TimeTicks, timeTicksCompanyMainButton3);
		editor.putLong(CompanyMainButton4_TimeTicks, timeTicksCompanyMainButton4);
		editor.putString(Email, email);
		editor.putString(Passcode, passcode);
		editor.putString(PhoneNo, phoneNo);
		editor.putString(DeviceToken, deviceToken);
		editor.putString(GCM_ProjectID, GCM_projectID);
		editor.putString(Region, region);
		editor.putInt (Gender, gender);
		editor.putString (FacebookId, facebookId);
		// A null Date is stored as 0. initConfig reads 0 back as null here, but as the epoch for
		// the three ad dates.
		if (birthday != null)
			editor.putLong (Birthday, birthday.getTime());
		else
			editor.putLong (Birthday, 0);
		editor.putBoolean(AfterUpdating, this.isAfterUpdateLoginData);
		editor.putBoolean(ShowProductDetail, showProductDetail);
		editor.putString(UserName, this.userName);
		
		if (noticeReadDate!= null)
			editor.putLong(NoticeReadDate, this.noticeReadDate.getTime());
		else
			editor.putLong(NoticeReadDate, 0);

		editor.putBoolean(HideInstruction, this.hideInstruction);
		
		if (this.runAdLastCrazyDate != null)
			editor.putLong(RunAdLastCrazyDate, this.runAdLastCrazyDate.getTime());
		else
			editor.putLong(RunAdLastCrazyDate, 0);
		
		if (this.secondAdLastCrazyDate != null)
			editor.putLong(SecondAdLastCrazyDate, this.secondAdLastCrazyDate.getTime());
		else
			editor.putLong(SecondAdLastCrazyDate, 0);
		
		if (this.thirdAdLastCrazyDate != null)
			editor.putLong(ThirdAdLastCrazyDate, this.thirdAdLastCrazyDate.getTime());
		else
			editor.putLong(ThirdAdLastCrazyDate, 0);
		
		editor.putInt(NumberOfStamps, this.numberOfStamps);
		
		// Synchronous write, and the result is ignored.
		editor.commit();
	}
}
