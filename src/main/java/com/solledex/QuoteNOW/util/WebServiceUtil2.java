/*
 * Wraps calls to one remote web service behind plain Java methods. Each public method except
 * setServiceAddress names a remote operation and builds a fresh WebServiceClient for SERVER_URL.
 * It then adds form parameters and a text/xml Content-Type header, runs a POST, and passes the
 * reply text to the ParserManager singleton, which turns it into beans, bitmaps, numbers, strings
 * or bytes. Every request identifies the caller by a login id made of the company id, an
 * underscore and a phone number or project code, and most fields are URL-encoded first. Since each
 * call creates its own client, no request state is shared between methods and no call order is
 * required. Failure handling differs: most methods let exceptions reach the caller, while five
 * image and profile methods catch them and return null.
 */
package com.solledex.QuoteNOW.util;

import android.graphics.Bitmap;

import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Program;

import java.io.IOException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParserException;

public class WebServiceUtil2 
{
	/**
	 * Fixed endpoint used by every request. Being static final, nothing at runtime,
	 * setServiceAddress included, can point the class elsewhere.
	 */
	private static final String SERVER_URL = "https://service.sales-app.example/service2/service2.asmx";
	
	public WebServiceClient smallImageConnection = null;
	public WebServiceClient largeImageConnection = null;
	
	// Builds an http:// form of the address; the result is not applied.
	public void setServiceAddress(String url){
		StringBuffer ServiceURL = new StringBuffer();
		
		// Addresses shorter than seven characters skip both branches, leaving the buffer empty.
		if(url.length() >= 7)
		{
			String head = url.substring(0,7).toLowerCase().trim();
			
			if(head.equals("http://"))
			{					
				ServiceURL.append(head);
				ServiceURL.append(url.substring(7));					
			}
			else
			{				
				ServiceURL.append("http://");				
				ServiceURL.append(url);
			}					
		}
	}
	
	/**
	 * Fetches the whole category list. The reply goes through parseAllCategory, the same routine
	 * getMainMenuItemList uses, so both return the same Category shape.
	 */
	public ArrayList<Category> getAllCategory (String comId, String phoneNo) throws WebException, IOException, ParseException {
    	
    	WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetAllCategory");
    	// The one-argument URLEncoder.encode uses the platform default charset and turns spaces
    	// into '+'. For example, comId "C1" with phoneNo "555 01" is sent as "C1_555+01".
    	tm.addParameter("LoginID", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();
    	
    	return ParserManager.getInstance().parseAllCategory(result);
    }
	
	/**
	 * Submits a quotation with its customer details and item list, and returns the quotation
	 * number that parseQuotaionNo reads from the reply. The operation name "AddQuotation3" is
	 * handed to the parser alongside the reply text.
	 */
	public String addQuotation(String comId, String phoneNo, String companyName, 
			String str_customer, String str_email, String str_fax, String str_subject, 
			String str_remark, String str_Item_List) throws WebException, IOException, 
			XmlPullParserException, ELWebSoapException, ELXmlParserException{
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "AddQuotation3");
    	
    	// 2*60*1000 = 120000 is set only here. Every other method in this class keeps whatever
    	// timeout the client has by default.
    	tm.setTimeOut(2*60*1000);
    	
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("companyName", URLEncoder.encode(companyName));
    	tm.addParameter("customer", URLEncoder.encode(str_customer));
    	tm.addParameter("email", URLEncoder.encode(str_email));
    	tm.addParameter("fax", URLEncoder.encode(str_fax));
    	tm.addParameter("subject", URLEncoder.encode(str_subject));
    	tm.addParameter("remark", URLEncoder.encode(str_remark));
    	// The item list is added exactly as given, while every other field in this request is
    	// URL-encoded first.
    	tm.addParameter("quotationItems", str_Item_List);
    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();
    	return ParserManager.getInstance().parseQuotaionNo("AddQuotation3", result);

	}
	
	/**
	 * Validates a login and returns the String array built by managingMobileLoginValidationResult.
	 * comId is sent on its own and also as the prefix of loginId, and the phone number also serves
	 * as deviceId.
	 */
	public String[] managingMobileLoginValidation(String comId, String managingApplicationVersion, 
			String phoneNo ,String loginPassword, String managingDeviceToken, String managingDeviceType) 
			throws WebException, IOException, XmlPullParserException{
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "ManagingMobileLoginValidation");
    	
    	tm.addParameter("comId", URLEncoder.encode(comId));
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("loginPassword", URLEncoder.encode(loginPassword));
    	tm.addParameter("deviceId", URLEncoder.encode(phoneNo));
    	tm.addParameter("managingApplicationVersion", URLEncoder.encode(managingApplicationVersion));
    	tm.addParameter("managingDeviceToken", URLEncoder.encode(managingDeviceToken));
    	tm.addParameter("managingDeviceType", URLEncoder.encode(managingDeviceType));
    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();
    	return ParserManager.getInstance().managingMobileLoginValidationResult(result);		
	}
	
	/**
	 * Returns the integer the server sends back for the ResendRegistrationCode operation, read
	 * through parseOneNote.
	 */
	public int resendRegistrationCode(String comId, String companyName, String email, String phoneNo) throws WebException, IOException{
		// The -1 never reaches the caller: either the parsed value replaces it, or an exception
		// leaves the method first.
		int reValue = -1;
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "ResendRegistrationCode");
		
		tm.addParameter("comId", URLEncoder.encode(comId));
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addParameter("deviceId", URLEncoder.encode(phoneNo));
		tm.addParameter("displayName", URLEncoder.encode(companyName));
		tm.addParameter("email", URLEncoder.encode(email));
		
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();
    	// Integer.parseInt throws NumberFormatException, which is unchecked and so absent from the
    	// throws clause, when the reply value is not a whole number such as "1.0" or "OK".
    	reValue = Integer.parseInt(ParserManager.getInstance().parseOneNote(result, "ResendRegistrationCode"));
    	
    	return reValue;
	}
	
	/**
	 * Sends loginId and deviceId for CreateUpdateDeviceRequest and returns the boolean that
	 * parseCreateUpdateDeviceResult derives from the reply.
	 */
	public boolean createUpdateDeviceRequest(String comId, String phoneNo) throws WebException, IOException, XmlPullParserException{
		boolean result = false;
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "CreateUpdateDeviceRequest");
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("deviceId", URLEncoder.encode(phoneNo));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String tempResult = tm.getResponse();
    	result = ParserManager.getInstance().parseCreateUpdateDeviceResult(tempResult);
		return result;
	}
	
	/**
	 * Sends a single parameter, spelled LoginID with capitals unlike the loginId used by
	 * CreateUpdateDeviceRequest. Returns the boolean from parseCancelUpdateDeviceResult, and any
	 * exception type may propagate since the method declares Exception.
	 */
	public boolean cancelUpdateDeviceRequest(String comId, String manageStr, String phoneNo) throws Exception{
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "CancelUpdateDeviceRequest");
		tm.addParameter("LoginID", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();		
		return ParserManager.getInstance().parseCancelUpdateDeviceResult(result);
	}

	/**
	 * Sends the device email and BCC choice for this login and returns the int that
	 * parseUpdateLoginInfoResult reads from the reply.
	 */
	public int updateLoginInfo(String comId, String device_email, boolean BCCMeOption, String phoneNo)  
    	throws WebException, IOException, XmlPullParserException {
		
		WebServiceClient tm = null;
		String result = "";
		
		tm=new WebServiceClient(SERVER_URL, "UpdateLoginInfo");			
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("deviceId", URLEncoder.encode(phoneNo));
    	// The email is added as given, without the URL encoding that loginId and deviceId receive.
    	tm.addParameter("email", device_email);
    	// The boolean goes out as a digit, with true sent as "1" and false as "0", then passes
    	// through URL encoding, which leaves digits unchanged.
    	tm.addParameter("isBcc", URLEncoder.encode(String.valueOf((BCCMeOption?1:0))));
    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	
    	result = tm.getResponse();
    	
    	return ParserManager.getInstance().parseUpdateLoginInfoResult(result);
	}
	
	/**
	 * Reads the quotation currency string from the GetQuotationCurr reply through parseCurrency,
	 * sending only the LoginID parameter.
	 */
	public String getQuotationCurr(String comId, String manageStr, String phoneNo) throws Exception{
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetQuotationCurr");
		tm.addParameter("LoginID", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();
		return ParserManager.getInstance().parseCurrency(result);
	}
	
	/**
	 * Sends the same loginId and imageIndex as getCompanyMenuCaption but without any image size.
	 * Returns a long parsed from the GetCompanyMenuCaptionTimeTicks reply instead of a bitmap.
	 */
	public long getCompanyMenuCaptionTimeTicks(String comId, int index, String phoneNo) throws WebException, IOException, 
	XmlPullParserException{
    	
    	long timeTicks = 0;
    	WebServiceClient tm = null;
    	String result = "";
    	
    	tm = new WebServiceClient(SERVER_URL, "GetCompanyMenuCaptionTimeTicks");
    	
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("imageIndex",String.valueOf(index));
    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	
    	result = tm.getResponse();
    	  	
    	// Long.parseLong throws an unchecked NumberFormatException when the value parseOneNote
    	// extracts is not an integer.
    	timeTicks = Long.parseLong(ParserManager.getInstance().parseOneNote(result, "GetCompanyMenuCaptionTimeTicks"));
    	
    	return timeTicks;
    }
	
	/**
	 * Fetches the menu caption image for one index at the requested width and height. Instead of
	 * throwing, it returns null on failure: a WebException is dropped silently and an IOException
	 * is printed and then dropped, so callers must test the result for null.
	 */
	public Bitmap getCompanyMenuCaption(String comId, int index, int width, int height, String phoneNo){
				
		WebServiceClient tm = null;
		Bitmap logo = null;
		String result = "";
		try{
			tm = new WebServiceClient(SERVER_URL, "GetCompanyMenuCaption");		
			tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
			tm.addParameter("imageIndex",String.valueOf(index));
			tm.addParameter("imageWidth", String.valueOf(width));
	    	tm.addParameter("imageHeight", String.valueOf(height));
			
	    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
	    	
			tm.execute(WebServiceClient.RequestMethod.POST);
			result=tm.getResponse();
			
			logo = ParserManager.getInstance().parseImage(result, "GetCompanyMenuCaption");
		}
		catch(WebException ex)
		{
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}		
		return logo;
	}
	
	/**
	 * Follows the same catch-and-return-null pattern as getCompanyMenuCaption. Here the second
	 * half of loginId is projectCode rather than a phone number, and the reply becomes a Company
	 * through parseCompanyProfile.
	 */
	public Company getCompanyProfile_OLD(String comId, String projectCode){ 
		
		WebServiceClient tm = null;
		Company company = null;
		String result = "";
		try{
			
			tm = new WebServiceClient(SERVER_URL, "GetCompanyProfile");
			tm.addParameter("loginId", URLEncoder.encode(comId + "_" + projectCode));
			tm.addHeader("Content-Type", "text/xml; charset=utf-8");
			tm.execute(WebServiceClient.RequestMethod.POST);
		
			result=tm.getResponse();
			company = ParserManager.getInstance().parseCompanyProfile(result);
		}
		catch(WebException ex)
		{
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}		
		return company;
	}
	
	/**
	 * Lists the items in one category, sending the category code URL-encoded as itemCat. The
	 * declared Exception lets any failure reach the caller.
	 */
	public ArrayList<Item> getItemByCategory_OLD(String comId, String itemCategory, String phoneNo ) throws Exception{
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetItemByCategory");
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addParameter("itemCat", URLEncoder.encode(itemCategory));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
		tm.execute(WebServiceClient.RequestMethod.POST);
		
		String result = tm.getResponse();
		return ParserManager.getInstance().parseItemByCategory(result);
	}
	
	/**
	 * Returns the wallpaper tick count as a long, parsed the same way as the other tick methods. A
	 * non-numeric reply raises NumberFormatException.
	 */
	public long getCompanyWallpaperTimeTicks_OLD(String comId, String phoneNo) throws WebException, IOException, 
		XmlPullParserException{
		
		long timeTicks = 0;
		WebServiceClient tm = null;
		String result = "";
		
		tm = new WebServiceClient(SERVER_URL, "GetCompanyWallpaperTimeTicks");
		
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    
		tm.execute(WebServiceClient.RequestMethod.POST);
	
		result = tm.getResponse();
		
		timeTicks = Long.parseLong(ParserManager.getInstance().parseOneNote(result, "GetCompanyWallpaperTimeTicks"));
		
		return timeTicks;		
	}
	
	/**
	 * Unlike getCompanyLogo, this image fetch lets WebException and IOException reach the caller
	 * instead of turning them into a null result.
	 */
	public Bitmap getCompanyWallpaper_OLD(String comId, int imageWidth, int imageHeight, 
		String phoneNo)throws WebException, IOException, XmlPullParserException {
		
		WebServiceClient tm = null;
		Bitmap bitmap = null;
		String result = "";
		
		tm = new WebServiceClient(SERVER_URL, "GetCompanyWallpaper");				
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addParameter("imageWidth", String.valueOf(imageWidth));
		tm.addParameter("imageHeight", String.valueOf(imageHeight));
		
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
		
		tm.execute(WebServiceClient.RequestMethod.POST);
		
		result = tm.getResponse();
		
		bitmap = ParserManager.getInstance().parseImage(result, "GetCompanyWallpaper");
					
		return bitmap;
		
	}
	
	/**
	 * Returns the banner tick count. It sends only loginId, because GetCompanyBannerTimeTicks
	 * takes no size or index.
	 */
	public long getCompanyBannerTimeTicks_OLD(String comId, String phoneNo) throws WebException, IOException, 
		XmlPullParserException {
			
		long timeTicks = 0;
		WebServiceClient tm = null;
		String result = "";
		
		tm = new WebServiceClient(SERVER_URL, "GetCompanyBannerTimeTicks");
		
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    
		tm.execute(WebServiceClient.RequestMethod.POST);
	
		result = tm.getResponse();
		
	  	timeTicks = Long.parseLong(ParserManager.getInstance().parseOneNote(result, "GetCompanyBannerTimeTicks"));

		return timeTicks;		
	}
	
	/**
	 * Catches every Exception, including unchecked ones raised while parsing, prints it and
	 * returns null. This is the broadest handler in the class.
	 */
	public Bitmap getCompanyBanner_OLD(String comId, int width, int height, String phoneNo){
		
		WebServiceClient tm = null;
		Bitmap banner = null;
		try{
			tm = new WebServiceClient(SERVER_URL, "GetCompanyBanner");
    	
			tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
			tm.addParameter("imageWidth", String.valueOf(width));
			tm.addParameter("imageHeight", String.valueOf(height));
			
			tm.addHeader("Content-Type", "text/xml; charset=utf-8");
			
			tm.execute(WebServiceClient.RequestMethod.POST);
			
			String result = tm.getResponse();
			
			banner = ParserManager.getInstance().parseImage(result, "GetCompanyBanner");
		}catch(Exception ex){
			ex.printStackTrace();
			banner = null;
		}

		return banner;
	}
	
	/**
	 * Tick count for the main button at one index, sent as imageIndex beside loginId and parsed as
	 * a long.
	 */
	public long getCompanyMainButtonTimeTicks_OLD(String comId, int index, String phoneNo) throws WebException, IOException, 
	XmlPullParserException{
		
		long timeTicks = 0;		
		WebServiceClient tm = null;		
		String result = "";

		tm = new WebServiceClient(SERVER_URL, "GetCompanyMainButtonTimeTicks");
		
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addParameter("imageIndex", String.valueOf(index));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    
		tm.execute(WebServiceClient.RequestMethod.POST);
	
		result = tm.getResponse();
		
		timeTicks = Long.parseLong(ParserManager.getInstance().parseOneNote(result, "GetCompanyMainButtonTimeTicks"));
	 			
		return timeTicks;		
	}
	
	/**
	 * Fetches the main button image selected by index. Like getCompanyMenuCaption, it returns null
	 * after a WebException (dropped silently) or an IOException (printed).
	 */
	public Bitmap getCompanyMainButton_OLD(String comId, int index, int imageWidth,	
		int imageHeight, String phoneNo){
		
		WebServiceClient tm = null;
		String result = "";
		Bitmap mainButton = null;
		try{
			tm = new WebServiceClient(SERVER_URL, "GetCompanyMainButton");
    	
			tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
			tm.addParameter("imageIndex", String.valueOf(index));
			tm.addParameter("imageWidth", String.valueOf(imageWidth));
			tm.addParameter("imageHeight", String.valueOf(imageHeight));
			
			tm.addHeader("Content-Type", "text/xml; charset=utf-8");
			
			tm.execute(WebServiceClient.RequestMethod.POST);
			
			result = tm.getResponse();
			
			mainButton = ParserManager.getInstance().parseImage(result, "GetCompanyMainButton");			
		}
		catch(WebException ex)
		{
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}
		return mainButton;				
	}
	
	/**
	 * Returns the child categories under ParentID. It uses the LoginID and ParentID keys, whereas
	 * getProgramCategory_OLD sends loginId and parentCategory, yet both replies go through
	 * parseChildCategory.
	 */
	public ArrayList<Category> getItemCategory_OLD(String comId, String ParentID, String phoneNo) throws Exception{
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetItemCategory");
    	tm.addParameter("LoginID", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("ParentID", URLEncoder.encode(ParentID));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	
    	String result = tm.getResponse();
    	
    	return ParserManager.getInstance().parseChildCategory(result);
	}
	
	public ArrayList<Category> getProgramCategory_OLD(String comId, String ParentID, String phoneNo) throws Exception{
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetProgramCategory");
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("parentCategory", URLEncoder.encode(ParentID));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	String result = tm.getResponse();
		return ParserManager.getInstance().parseChildCategory(result);
	}
	
	/**
	 * Returns main menu entries as Category objects through parseAllCategory. As in
	 * getCompanyProfile_OLD, the login id is built from projectCode.
	 */
	public ArrayList<Category> getMainMenuItemList(String comId, String projectCode) throws WebException, IOException, ParseException {
    	
    	WebServiceClient tm = null;
    	
    	tm = new WebServiceClient(SERVER_URL, "GetMainMenuItemList");    	
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + projectCode));    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);  	

    	String result = tm.getResponse();
 	
    	return ParserManager.getInstance().parseAllCategory(result);
    }
	
	/**
	 * Requests one item image at the given width and height, with index sent as a separate
	 * parameter.
	 */
	public Bitmap getItemBigImage_OLD(String str_LoginID, String itemNo, int width, int height, int index, String phoneNo)
			throws WebException, IOException {
		// Left unassigned on purpose: the final return compiles because both catch blocks end in
		// throw, so it is reached only after parseImage has assigned a value.
		Bitmap itemImage;
		WebServiceClient tm;
		try
		{
	    	tm = new WebServiceClient(SERVER_URL, "GetItemBigImage");

	    	tm.addParameter("LoginID", URLEncoder.encode(str_LoginID + "_" + phoneNo));
	    	tm.addParameter("ItemNo", URLEncoder.encode(itemNo));
	    	tm.addParameter("width", String.valueOf(width));
	    	tm.addParameter("height", String.valueOf(height));
	    	tm.addParameter("index", String.valueOf(index));
	    
	    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
	    	tm.execute(WebServiceClient.RequestMethod.POST);
	    	
	    	String result = tm.getResponse();
	    	
	    	itemImage = ParserManager.getInstance().parseImage(result, "GetItemBigImage");
		}
		catch(WebException ex)
		{
			// Both handlers rethrow, so callers see the same exceptions as without the try. The
			// only added effect is that an IOException is printed first.
			throw ex;
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
			throw ex;
		}
	        
    	return itemImage;
    }
	
	/**
	 * Fetches a program category image, sending the category code as programCategoryCode with
	 * imageWidth and imageHeight. Failures reach the caller.
	 */
	public Bitmap getProgramCategoryImage_OLD(String comId, String itemCategory, int width, int height, String phoneNo) 
	throws WebException, IOException, XmlPullParserException{
		
		WebServiceClient tm = new WebServiceClient (SERVER_URL, "GetProgramCategoryImage");    	
		Bitmap categoryImage = null;
		
    	tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("programCategoryCode", URLEncoder.encode(itemCategory));
    	tm.addParameter("imageWidth", String.valueOf(width));
    	tm.addParameter("imageHeight", String.valueOf(height));
    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	
    	String result = tm.getResponse();
    	
    	categoryImage = ParserManager.getInstance().parseImage(result,"GetProgramCategoryImage");
		return categoryImage;		
	}
	
	/**
	 * Fetches a single program's image by programCode at the requested size. Unlike the item
	 * calls, it uses the lowercase loginId key.
	 */
	public Bitmap getProgramImage_OLD(String comId, String itemCode, int width, int height, String phoneNo) throws WebException, 
		IOException, XmlPullParserException {
		
		WebServiceClient tm = new WebServiceClient (SERVER_URL, "GetProgramImage");
        Bitmap programImage = null;
		
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addParameter("programCode", URLEncoder.encode(itemCode));
		tm.addParameter("imageWidth", String.valueOf(width));
		tm.addParameter("imageHeight", String.valueOf(height));
		
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
		tm.execute(WebServiceClient.RequestMethod.POST);
		
		String result = tm.getResponse();
		
		programImage = ParserManager.getInstance().parseImage(result, "GetProgramImage");		
		return programImage;
	}
	
	/**
	 * Sends the same GetItemCategoryImage request, with identical keys, as getItemCategoryImage.
	 * Only the declared throws clause differs, which is the broad Exception here.
	 */
	public Bitmap getCategoryImage(String comId, String itemCategory, int width, int height, String phoneNo) throws Exception{
		
		WebServiceClient tm = new WebServiceClient (SERVER_URL, "GetItemCategoryImage");
        Bitmap categoryImage = null;
		
    	tm.addParameter("LoginID", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("ItemCat", URLEncoder.encode(itemCategory));
    	tm.addParameter("width", String.valueOf(width));
    	tm.addParameter("height", String.valueOf(height));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);

    	String result = tm.getResponse();
    	
    	categoryImage = ParserManager.getInstance().parseImage(result,"GetItemCategoryImage");
		return categoryImage;				
	}
	
	/**
	 * Returns the programs in one category. itemCategory goes to the server as programCategory and
	 * is also passed to parseProgramNoInCategory together with the reply.
	 */
	public ArrayList<Program> getProgramByCategory_OLD(String comId, String itemCategory, String phoneNo) 
	throws XmlPullParserException, IOException, WebException {
		
		ArrayList<Program> programNolist;
        String result;
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetProgramByCategory");
    	
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("programCategory", URLEncoder.encode(itemCategory));
    	
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);
    	result = tm.getResponse();
    	
    	programNolist = ParserManager.getInstance().parseProgramNoInCategory(result, itemCategory);  
    	
    	return programNolist;
		
	}
	
	/**
	 * Sends the same request as getCategoryImage but declares only WebException, IOException and
	 * XmlPullParserException.
	 */
	public Bitmap getItemCategoryImage(String comId, String itemCategory, int width, int height, String phoneNo)throws WebException, 
		IOException, XmlPullParserException {
			
		WebServiceClient tm = new WebServiceClient (SERVER_URL, "GetItemCategoryImage");		
		Bitmap categoryImage  = null;
		
    	tm.addParameter("LoginID", URLEncoder.encode(comId + "_" + phoneNo));
    	tm.addParameter("ItemCat", URLEncoder.encode(itemCategory));
    	tm.addParameter("width", String.valueOf(width));
    	tm.addParameter("height", String.valueOf(height));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);

    	String result = tm.getResponse();
    	
    	categoryImage = ParserManager.getInstance().parseImage(result,"GetItemCategoryImage");
		return categoryImage;	
	}
	
	/**
	 * Fetches the company logo at the requested size. It returns null when a WebException or
	 * IOException occurs, so a missing logo and a failed call look the same to the caller.
	 */
	public Bitmap getCompanyLogo(String comId, int width, int height, String phoneNo) {
		
		Bitmap logo = null;
		WebServiceClient tm = null;
		String result = "";
		try{
			tm = new WebServiceClient(SERVER_URL, "GetCompanyLogo");		
			tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
			tm.addParameter("imageWidth", String.valueOf(width));
	       	tm.addParameter("imageHeight", String.valueOf(height));
	    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
			tm.execute(WebServiceClient.RequestMethod.POST);
		
			result=tm.getResponse();
			
			logo = ParserManager.getInstance().parseImage(result, "GetCompanyLogo");	
		}
		catch(WebException ex)
		{
		}
		catch(IOException ex)
		{
			ex.printStackTrace();
		}	
		return logo;
	}
	
	/**
	 * Returns the byte array that parse2Bytes decodes from the GetProgramDocument reply for one
	 * programCode.
	 */
	public byte[] getProgramDocument_OLD(String comId, String programCode, String phoneNo) throws WebException, IOException, XmlPullParserException{
		
		WebServiceClient tm = new WebServiceClient (SERVER_URL, "GetProgramDocument");
		
        byte[] pdfData = null;        
        
		tm.addParameter("loginId", URLEncoder.encode(comId + "_" + phoneNo));
		tm.addParameter("programCode", URLEncoder.encode(programCode));
		tm.addHeader("Content-Type", "text/xml; charset=utf-8");
		tm.execute(WebServiceClient.RequestMethod.POST);	
		String result = tm.getResponse();
		
		pdfData = ParserManager.getInstance().parse2Bytes(result, "GetProgramDocument");
		return pdfData;
	}
	
	/**
	 * Fetches a single item by its number and converts the reply with parseItem. The parameter is
	 * named comID but forms the same loginId as comId does elsewhere.
	 */
	public Item getItemDataByNoX(String comID, String itemNO, String phoneNo) throws WebException, IOException{
		
		WebServiceClient tm = new WebServiceClient(SERVER_URL, "GetItemDataByNo");
    	
    	tm.addParameter("loginId", URLEncoder.encode(comID + "_" + phoneNo));
    	tm.addParameter("itemNo", URLEncoder.encode(itemNO));
    	tm.addHeader("Content-Type", "text/xml; charset=utf-8");
    	tm.execute(WebServiceClient.RequestMethod.POST);

    	String result = tm.getResponse();
    		
    	return ParserManager.getInstance().parseItem(result);
	}
}
