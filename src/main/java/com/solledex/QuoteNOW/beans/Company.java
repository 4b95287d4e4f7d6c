/*
 * Holds one company's profile, branding colours, feature switches, push-messaging keys and
 * advertising setup as public, mutable fields. loadFromSoapObject fills the fields from a SOAP
 * response through three lookup helpers, and each helper falls back to a default when a property
 * is missing or malformed. resolveAdvertisingLinks then expands the provider link templates that
 * the load step stored, fetches each one through ToolKit.httpWebRequest and parses the returned
 * text into parallel content, image and counter lists. clear sets the baseline values and runs
 * from both the constructor and the loader, so the load step must come before the advertising
 * step.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.util.ToolKit;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Company {
	/**
	 * Chosen in loadFromSoapObject from the numeric Page_Layout property, where 1 means LISTVIEW
	 * and anything else means GRIDVIEW.
	 */
	public static enum PageLayout {
		GRIDVIEW, LISTVIEW
	}
	
	//company info
	public String comId;
	public String comName;
	public String comTel;
	public String comFax;
	public String comEmail;
	public String comAddress;
	public String enquiryHotline;
	public String currency;
	public String facebookAppID;
	/**
	 * Set to true only when the SOAP value is exactly "1".
	 */
	public Boolean canCreateQuotation;
	public Boolean canImportDocument;
	public String emailSub;
	public String emailBody;
	
	//formatting
	public int applicationCaptionColor;
	public int categoryCaptionColor;
	public int categoryPriceColor;
	public int itemCaptionColor;
	public int itemPriceColor;
	public int itemDescriptionColor;
	public int itemBackgroundColor;
	public int menuTextColor;
	public int menuBackgroundColor;
	public String mainButtonLink01;
	public String mainButtonLink02;
	public String mainButtonLink03;
	public String mainButtonLink04;
	/**
	 * Defaults to GRIDVIEW, both in clear and for any Page_Layout number other than 1.
	 */
	public PageLayout pageLayout;
	public String menuCaptionText01;
	public String menuCaptionText02;
	
	//function/advertising switch
	public Boolean isReservationVisible;
	public Boolean isTakeawayVisible;
	/**
	 * Provider links are URL templates that may contain the $(os), $(company_id) and
	 * $(device_token) placeholders, which resolveAdvertisingLinks expands before fetching.
	 */
	public String popupAdvertisingProviderLink;
	public String bannerTopAdvertisingProviderLink;
	public String mainPageAdvertisingProviderLink;
	public String runPageAdvertisingProviderLink;
	public String secondPageAdvertisingProviderLink;
	public String thirdPageAdvertisingProviderLink;
	public String popupAdvertisingImageLink;
	/**
	 * For each page, the image, content and counter lists are filled side by side, so index i in
	 * one list belongs with index i in the others for the same advertisement.
	 */
	public ArrayList<String> bannerTopAdvertisingImageLink;
	public ArrayList<String> mainPageAdvertisingImageLink;
	public ArrayList<String> runPageAdvertisingImageLink;
	public ArrayList<String> secondPageAdvertisingImageLink;
	public ArrayList<String> thirdPageAdvertisingImageLink;
	public String popupAdvertisingContentLink;
	public ArrayList<String> bannerTopAdvertisingContentLink;
	public ArrayList<String> mainPageAdvertisingContentLink;
	public ArrayList<String> runPageAdvertisingContentLink;
	public ArrayList<String> secondPageAdvertisingContentLink;
	public ArrayList<String> thirdPageAdvertisingContentLink;
	
	/**
	 * One number per advertisement, taken from the third field of its line; banner lines without
	 * that field get 0 and main-page lines get 5.
	 */
	public ArrayList<Integer> bannerTopAdvertisingCounter;
	public ArrayList<Integer> mainPageAdvertisingCounter;
	public ArrayList<Integer> runPageAdvertisingCounter;
	public ArrayList<Integer> secondPageAdvertisingCounter;
	public ArrayList<Integer> thirdPageAdvertisingCounter;
	
	//GCM module
	public String GCM_Project_ID;
	public String GCM_API_Key;
	public String GCM_Managing_Project_ID;
	public String GCM_Managing_API_Key;
	
	//title bar and wallpaper
	public int Title_Bar_Start_Color;
	public int Title_Bar_End_Color;
	public Bitmap companyWallpaper;
	public int effectiveAfter;
	
	//header and section bar colors
	public int titleBarColor;
	public int titleBarTextColor;
	public int noticeBarColor;
	public int noticeBarTextColor;
	public int noticeBarSelectedColor;
	public int noticeBarSelectedTextColor;
	public String reservationNotice;
	public boolean isManual;
	public boolean haveStampFunc;
	//Terms and Conditions
	public String termsAndConditions;
	public Bitmap stampBitmap;
	public boolean haveTicketFunc;
	//Reservation Time 
	public Date reservationStartTime;
	public Date reservationEndTime;
	
	/**
	 * Runs clear so that every String starts empty and every list starts empty rather than null
	 * before any load.
	 */
	public Company(){
		clear();
	}
	
	/**
	 * Resets every field that the loader or the advertising step writes back to a built-in default
	 * and returns this so calls can be chained.
	 */
	private Company clear(){
		this.comId = "";
		this.comName = "";
		this.comTel = "";
		this.comFax = "";
		this.comEmail = "";
		this.comAddress = "";
		this.enquiryHotline = "";
		this.currency = "";
		this.facebookAppID = "";
		this.canCreateQuotation = false;
		this.canImportDocument = false;
		this.emailSub = "";
		this.emailBody = "";
		// Colours are packed ARGB ints: 0xFFFFFFFF is opaque white and 0xFF000000 is opaque black.
		this.applicationCaptionColor = 0xFFFFFFFF;
		this.categoryCaptionColor = 0xFF000000;
		this.categoryPriceColor = 0xFF000000;
		this.itemCaptionColor = 0xFF000000;
		this.itemPriceColor = 0xFF000000;
		this.itemDescriptionColor = 0xFF000000;
		this.itemBackgroundColor = 0xFFFFFFFF;
		this.menuTextColor = 0xFFFFFFFF;
		// An alpha of 00 makes the default menu background fully transparent.
		this.menuBackgroundColor = 0x00000000;
		this.mainButtonLink01 = "";
		this.mainButtonLink02 = "";
		this.mainButtonLink03 = "";
		this.mainButtonLink04 = "";
		this.pageLayout = PageLayout.GRIDVIEW;
		this.menuCaptionText01 = "";
		this.menuCaptionText02 = "";
		
		this.isReservationVisible = false;
		this.isTakeawayVisible = false;
		
		this.popupAdvertisingProviderLink = "";
		this.bannerTopAdvertisingProviderLink = "";
		this.mainPageAdvertisingProviderLink="";
		this.runPageAdvertisingProviderLink = "";
		this.secondPageAdvertisingProviderLink="";
		this.thirdPageAdvertisingProviderLink = "";
		this.popupAdvertisingImageLink="";
		this.bannerTopAdvertisingImageLink=new ArrayList<String>();
		this.mainPageAdvertisingImageLink=new ArrayList<String>();
		this.runPageAdvertisingImageLink=new ArrayList<String>();
		this.secondPageAdvertisingImageLink=new ArrayList<String>();
		this.thirdPageAdvertisingImageLink = new ArrayList<String>();
		this.popupAdvertisingContentLink = "";
		this.bannerTopAdvertisingContentLink = new ArrayList<String>();
		this.mainPageAdvertisingContentLink= new ArrayList<String>();
		this.runPageAdvertisingContentLink = new ArrayList<String>();
		this.secondPageAdvertisingContentLink = new ArrayList<String>();
		this.thirdPageAdvertisingContentLink = new ArrayList<String>();
		
		this.bannerTopAdvertisingCounter = new ArrayList<Integer>();
		this.mainPageAdvertisingCounter = new ArrayList<Integer>();
		this.runPageAdvertisingCounter = new ArrayList<Integer>();
		this.secondPageAdvertisingCounter = new ArrayList<Integer>();
		this.thirdPageAdvertisingCounter = new ArrayList<Integer>();
		
		GCM_Project_ID ="";
		GCM_API_Key = "";
		GCM_Managing_Project_ID="";
		GCM_Managing_API_Key = "";
		
		Title_Bar_Start_Color = 0xFFFFFFFF;
		Title_Bar_End_Color = 0xFFFFFFFF;
		companyWallpaper = null;
		
		// Color.parseColor converts the six-digit hex string into an opaque ARGB int.
		titleBarColor = Color.parseColor("#D0D0D0");
		titleBarTextColor = 0xFF000000;
		noticeBarColor = Color.parseColor("#E3E6E5");
		noticeBarTextColor = 0xFF000000;
		noticeBarSelectedColor = Color.parseColor("#EFF3F2");
		noticeBarSelectedTextColor = Color.parseColor("#000000");
		reservationNotice = "";
		haveStampFunc = false;
		termsAndConditions = "";
		haveTicketFunc = false;
		reservationStartTime = null;
		reservationEndTime = null;
		return this;
	}
	
	/**
	 * Returns the text of a simple property, or defaultValue when the lookup yields null or
	 * anything that is not a SoapPrimitive, such as a nested SoapObject.
	 */
	public String getPropertyValue(SoapObject soapObject,String propertyName,String defaultValue){
		String result = defaultValue;
		// getPropertySafely is used so that a missing name is handled by the checks below instead
		// of by a lookup exception.
		Object property = soapObject.getPropertySafely(propertyName);
		// An exact class match is required, so a nested complex value never has its toString
		// output taken as the field's text.
		if (property!=null && property.getClass()==SoapPrimitive.class) {
			result = property.toString();
		}
		return result;
	}
	
	/**
	 * Parses a hex colour property without a leading '#', keeping defaultValue when the property
	 * is missing, is not primitive, has the wrong length or does not parse.
	 */
	public int getPropertyColorValue(SoapObject soapObject,String propertyName,int defaultValue){
		int result = defaultValue;
		Object property = soapObject.getPropertySafely(propertyName);
		if (property!=null && property.getClass()==SoapPrimitive.class) {
			String strCol = property.toString();
			// Only RRGGBB or AARRGGBB forms are tried; for example "FF0000" becomes "#FF0000",
			// which gives 0xFFFF0000, while a three-digit "F00" is skipped and the default stays.
			if (strCol.length()==6 || strCol.length()==8) {
				try {
					result = Color.parseColor("#"+strCol);
				} catch(Exception ex) {
					Log.e("Invalid Color String", strCol);
				}
			}
		}
		return result;
	}
	
	/**
	 * Returns null for a missing, non-primitive or empty property; otherwise it hands the text to
	 * AppConfig's XML time parser.
	 */
	public Date getPropertyTimeValue(SoapObject soapObject, String propertyName){
		Date result = null;
		Object property = soapObject.getPropertySafely(propertyName);
		if (property!=null && property.getClass()==SoapPrimitive.class) {
			String strTime = property.toString();
			// The empty-string check keeps an empty element from reaching parseXmlTime.
			if (strTime!=null && strTime.length()>0)
				result = AppConfig.getInstance().parseXmlTime(strTime);
		}
		return result;
	}
	
	/**
	 * Replaces this object's state with the values in the given SOAP object and returns this; the
	 * advertising lists stay empty until resolveAdvertisingLinks runs.
	 */
	public Company loadFromSoapObject(SoapObject company){
		// The colour lookups below pass the current field as their fallback, so clearing first
		// makes a missing colour fall back to the built-in default and not to a value from an
		// earlier load.
		clear();
		
		this.comId = getPropertyValue(company, "Com_ID", "");
		this.comName = getPropertyValue(company, "Com_Name", "");
		this.comTel = getPropertyValue(company, "Com_Tel", "");
		this.comFax = getPropertyValue(company, "Com_Fax", "");
		this.comEmail = getPropertyValue(company, "Com_Email", "");
		this.comAddress = getPropertyValue(company, "Com_Address", "");
		this.enquiryHotline = getPropertyValue(company, "Enquiry_Hotline", "");
		this.currency = getPropertyValue(company,"Currency", "");
		this.facebookAppID = getPropertyValue(company, "Facebook_App_ID", "");
		// Flags use the "1"/"0" convention: "1" gives true, while "0", "true" or a missing
		// property all give false.
		this.canCreateQuotation = getPropertyValue(company, "Can_Create_Quotation", "0").equals("1");
		this.canImportDocument = getPropertyValue(company, "Can_Import_Document", "0").equals("1");
		this.emailSub = getPropertyValue(company, "EmailSub", "");
		this.emailBody = getPropertyValue(company, "EmailBody", "");
		// A missing or malformed colour keeps the value set by clear; for example, an absent
		// Menu_Background_Color leaves the transparent 0x00000000.
		this.applicationCaptionColor = getPropertyColorValue(company, "Application_Caption_Color", this.applicationCaptionColor);
		this.categoryCaptionColor = getPropertyColorValue(company, "Category_Caption_Color", this.categoryCaptionColor);
		this.categoryPriceColor = getPropertyColorValue(company, "Category_Price_Color", this.categoryPriceColor);
		this.itemCaptionColor = getPropertyColorValue(company, "Item_Caption_Color", this.itemCaptionColor);
		this.itemPriceColor = getPropertyColorValue(company, "Item_Price_Color", this.itemPriceColor);
		this.itemDescriptionColor = getPropertyColorValue(company, "Item_Description_Color", this.itemDescriptionColor);
		this.itemBackgroundColor = getPropertyColorValue(company, "Item_Background_Color", this.itemBackgroundColor);
		this.menuTextColor = getPropertyColorValue(company, "Menu_Text_Color", this.menuTextColor);
		this.menuBackgroundColor = getPropertyColorValue(company, "Menu_Background_Color", this.menuBackgroundColor);
		this.mainButtonLink01 = getPropertyValue(company, "Main_Button_Link01", "");
		this.mainButtonLink02 = getPropertyValue(company, "Main_Button_Link02", "");
		this.mainButtonLink03 = getPropertyValue(company, "Main_Button_Link03", "");
		this.mainButtonLink04 = getPropertyValue(company, "Main_Button_Link04", "");
		// Integer.parseInt throws NumberFormatException on non-numeric text, and nothing in this
		// method catches it; "1" selects LISTVIEW, while "0" or "2" select GRIDVIEW.
		int iPageLayout = Integer.parseInt(getPropertyValue(company, "Page_Layout", "0")); 
		switch(iPageLayout){
		case 0:
			this.pageLayout = PageLayout.GRIDVIEW;
			break;
		case 1:
			this.pageLayout = PageLayout.LISTVIEW;
			break;
			default:
				this.pageLayout = PageLayout.GRIDVIEW;	
		}
		this.menuCaptionText01 = getPropertyValue(company, "Menu_Caption_Text01", "");
		this.menuCaptionText02 = getPropertyValue(company, "Menu_Caption_Text02", "");
		
		// Visibility switches follow the same "1"-means-true rule as the other flags.
		this.isReservationVisible = getPropertyValue(company, "Is_Reservation_Visible", "0").equals("1");
		this.isTakeawayVisible = getPropertyValue(company, "Is_Takeaway_Visible", "0").equals("1");
		
		this.popupAdvertisingProviderLink = getPropertyValue(company, "Popup_Advertising_Provider_Link", "");
		// The top banner reads the unsuffixed property name, and the main, run, second and third
		// pages read the suffixes _2 through _5 in that order.
		this.bannerTopAdvertisingProviderLink = getPropertyValue(company, "Banner_Advertising_Provider_Link", "");
		this.mainPageAdvertisingProviderLink =getPropertyValue(company, "Banner_Advertising_Provider_Link_2", "");
		this.runPageAdvertisingProviderLink =getPropertyValue(company, "Banner_Advertising_Provider_Link_3", "");
		this.secondPageAdvertisingProviderLink =getPropertyValue(company, "Banner_Advertising_Provider_Link_4", "");
		this.thirdPageAdvertisingProviderLink =getPropertyValue(company, "Banner_Advertising_Provider_Link_5", "");
		
		this.GCM_Project_ID = getPropertyValue(company,"GCM_Project_ID","");
		this.GCM_API_Key = getPropertyValue(company, "GCM_API_Key", "");
		
		this.GCM_Managing_Project_ID = getPropertyValue(company,"GCM_Managing_Project_ID","");
		this.GCM_Managing_API_Key = getPropertyValue(company, "GCM_Managing_API_Key", "");
		
		this.Title_Bar_Start_Color = getPropertyColorValue(company, "Title_Bar_Start_Color", this.Title_Bar_Start_Color);
		this.Title_Bar_End_Color = getPropertyColorValue(company, "Title_Bar_End_Color", this.Title_Bar_End_Color);
		
		this.titleBarColor = getPropertyColorValue(company, "Header_Background_Color", this.titleBarColor);
		this.titleBarTextColor = getPropertyColorValue(company, "Header_Text_Color", this.titleBarTextColor);
		this.noticeBarColor = getPropertyColorValue(company, "Section_Normal_Background_Color", this.noticeBarColor);
		this.noticeBarTextColor = getPropertyColorValue(company, "Section_Normal_Text_Color", this.noticeBarTextColor);
		this.noticeBarSelectedColor = getPropertyColorValue(company, "Section_Selected_Background_Color", this.noticeBarSelectedColor);
		this.noticeBarSelectedTextColor = getPropertyColorValue(company, "Section_Selected_Text_Color", this.noticeBarSelectedTextColor);
		this.reservationNotice = getPropertyValue(company, "Reservation_Notice", "");
		this.haveStampFunc = getPropertyValue(company, "Use_Stamp_Collection","0").equals("1");
		this.haveTicketFunc = getPropertyValue(company, "Use_Ticket", "0").equals("1");
		this.termsAndConditions = getPropertyValue(company, "Terms_Conditions", "");
		// Reservation_Start and Reservation_End may each be null on their own, so callers must
		// check both before comparing times.
		this.reservationStartTime = getPropertyTimeValue(company,"Reservation_Start");
		this.reservationEndTime = getPropertyTimeValue(company,"Reservation_End");
		return this;
	}
	
	/**
	 * Fetches and parses advertising data for the popup and five page slots from the provider
	 * links stored by loadFromSoapObject; it takes its company and device ids from AppConfig.
	 */
	public void resolveAdvertisingLinks(){
		// comId here is AppConfig's application company id and shadows the comId field loaded from
		// SOAP.
		String comId = AppConfig.getInstance().getAppComId();
		String devId = AppConfig.getInstance().getDeviceId();
		//Clear
		this.popupAdvertisingImageLink="";
		this.popupAdvertisingContentLink = "";
		this.bannerTopAdvertisingImageLink = new ArrayList<String>();
		this.bannerTopAdvertisingContentLink = new ArrayList<String>();
		this.bannerTopAdvertisingCounter = new ArrayList<Integer>();
		
		this.mainPageAdvertisingImageLink = new ArrayList<String>();
		this.mainPageAdvertisingContentLink = new ArrayList<String>();
		this.mainPageAdvertisingCounter = new ArrayList<Integer>();
		
		this.runPageAdvertisingImageLink= new ArrayList<String>();
		this.runPageAdvertisingContentLink = new ArrayList<String>();
		this.runPageAdvertisingCounter = new ArrayList<Integer>();
		
		this.secondPageAdvertisingImageLink= new ArrayList<String>();
		this.secondPageAdvertisingContentLink = new ArrayList<String>();
		this.secondPageAdvertisingCounter = new ArrayList<Integer>();
		
		this.thirdPageAdvertisingImageLink= new ArrayList<String>();
		this.thirdPageAdvertisingContentLink = new ArrayList<String>();
		this.thirdPageAdvertisingCounter = new ArrayList<Integer>();
		
		// Every section runs inside one try: an exception in any fetch or parse ends the method,
		// sections already parsed keep their entries, and later sections stay empty.
		try{
			String pLink;
			String[] aLinks;
			
			//Retrieve Popup Advertising Content
			if (popupAdvertisingProviderLink!=null && popupAdvertisingProviderLink.length()>0){
				pLink = popupAdvertisingProviderLink;
				// "$(os)" becomes the literal "an" and "$(company_id)" becomes the URL-encoded
				// company id.
				pLink = pLink.replace("$(os)", "an").replace("$(company_id)", URLEncoder.encode(comId));
				// The device token is the company id and device id joined by an underscore and
				// then URL-encoded; for example, ids "A 1" and "x" give "A+1_x".
				pLink = pLink.replace("$(device_token)", URLEncoder.encode(comId + "_" + devId));
				// The popup response is split on '|' as a whole: field 0 is the content link and
				// field 1 is the image link, and any further fields are ignored.
				aLinks = ToolKit.httpWebRequest(pLink).split("\\|");
				// With fewer than two fields, such as an empty response that splits to a single
				// "", the popup links stay empty.
				if (aLinks.length>=2){
					this.popupAdvertisingImageLink = aLinks[1];
					this.popupAdvertisingContentLink = aLinks[0];
				} 
			}
			
			//Retrive Banner(Top) Advertising Content
			if (bannerTopAdvertisingProviderLink!=null && bannerTopAdvertisingProviderLink.length()>0){
				pLink = bannerTopAdvertisingProviderLink;
				pLink = pLink.replace("$(os)", "an").replace("$(company_id)", URLEncoder.encode(comId));
				pLink = pLink.replace("$(device_token)", URLEncoder.encode(comId + "_" + devId));
				// Each response line describes one advertisement in the form
				// content|image[|counter], and both \n and \r\n line ends are accepted.
				String[] adLines = ToolKit.httpWebRequest(pLink).split("\\r?\\n");
				
				for(int i=0;i<adLines.length;i++){
					aLinks = adLines[i].split("\\|");
					// A line "c|i|3" adds c, i and 3; Integer.parseInt on a non-numeric third
					// field throws and ends the whole method.
					if (aLinks.length == 3) {
						this.bannerTopAdvertisingContentLink.add(aLinks[0]);
						this.bannerTopAdvertisingImageLink.add(aLinks[1]);
						this.bannerTopAdvertisingCounter.add(Integer.parseInt(aLinks[2]));
					} else if (aLinks.length > 1) {
						this.bannerTopAdvertisingContentLink.add(aLinks[0]);
						this.bannerTopAdvertisingImageLink.add(aLinks[1]);
						this.bannerTopAdvertisingCounter.add(0);
					}
				}
				
			}
			
			//Retrive Main Page Advertising Content
			if (mainPageAdvertisingProviderLink!=null && mainPageAdvertisingProviderLink.length()>0){
				pLink = mainPageAdvertisingProviderLink;
				pLink = pLink.replace("$(os)", "an").replace("$(company_id)", URLEncoder.encode(comId));
				pLink = pLink.replace("$(device_token)", URLEncoder.encode(comId + "_" + devId));
				// The main page parses lines the same way as the top banner, except that a line
				// without a counter field gets a counter of 5.
				String[] adLines = ToolKit.httpWebRequest(pLink).split("\\r?\\n");
				
				for(int i=0;i<adLines.length;i++){
					aLinks = adLines[i].split("\\|");
					if (aLinks.length == 3) {
						this.mainPageAdvertisingContentLink.add(aLinks[0]);
						this.mainPageAdvertisingImageLink.add(aLinks[1]);
						this.mainPageAdvertisingCounter.add(Integer.parseInt(aLinks[2]));
					} else if (aLinks.length > 1) {
						this.mainPageAdvertisingContentLink.add(aLinks[0]);
						this.mainPageAdvertisingImageLink.add(aLinks[1]);
						this.mainPageAdvertisingCounter.add(5);
					}
				}
				
			}
			
			//Retrive Running Page Advertising Content
			if (runPageAdvertisingProviderLink!=null && runPageAdvertisingProviderLink.length()>0){
				pLink = runPageAdvertisingProviderLink;
				pLink = pLink.replace("$(os)", "an").replace("$(company_id)", URLEncoder.encode(comId));
				pLink = pLink.replace("$(device_token)", URLEncoder.encode(comId + "_" + devId));
				String[] adLines = ToolKit.httpWebRequest(pLink).split("\\r?\\n");
				
				
				// The run page reads at most two lines and expects at least two '|' fields on the
				// first; that first line adds links but no counter.
				aLinks = adLines[0].split("\\|");
				this.runPageAdvertisingContentLink.add(aLinks[0]);
				this.runPageAdvertisingImageLink.add(aLinks[1]);
				// A second line is read only when the response has exactly two lines, and it must
				// carry all three fields, because aLinks[2] is read without a length check.
				if (adLines.length==2){
					aLinks = adLines[1].split("\\|");
					this.runPageAdvertisingContentLink.add(aLinks[0]);
					this.runPageAdvertisingImageLink.add(aLinks[1]);
					this.runPageAdvertisingCounter.add(Integer.parseInt(aLinks[2]));
				}
			}
			
			//Retrive Second Page Advertising Content
			if (secondPageAdvertisingProviderLink!=null && secondPageAdvertisingProviderLink.length()>0){
				pLink = secondPageAdvertisingProviderLink;
				pLink = pLink.replace("$(os)", "an").replace("$(company_id)", URLEncoder.encode(comId));
				pLink = pLink.replace("$(device_token)", URLEncoder.encode(comId + "_" + devId));
				String[] adLines = ToolKit.httpWebRequest(pLink).split("\\r?\\n");
				
				
				// The second page uses the same two-line layout as the run page: the first line
				// supplies links only, and a second line adds links plus a counter.
				aLinks = adLines[0].split("\\|");
				this.secondPageAdvertisingContentLink.add(aLinks[0]);
				this.secondPageAdvertisingImageLink.add(aLinks[1]);
				
				if (adLines.length==2){
					aLinks = adLines[1].split("\\|");
					this.secondPageAdvertisingContentLink.add(aLinks[0]);
					this.secondPageAdvertisingImageLink.add(aLinks[1]);
					this.secondPageAdvertisingCounter.add(Integer.parseInt(aLinks[2]));
				}
			}
			
			//Retrive Third Page Advertising Content
			if (thirdPageAdvertisingProviderLink!=null && thirdPageAdvertisingProviderLink.length()>0){
				pLink = thirdPageAdvertisingProviderLink;
				pLink = pLink.replace("$(os)", "an").replace("$(company_id)", URLEncoder.encode(comId));
				pLink = pLink.replace("$(device_token)", URLEncoder.encode(comId + "_" + devId));
				String[] adLines = ToolKit.httpWebRequest(pLink).split("\\r?\\n");
				
				
				// The third page follows the same rules, so a response of three or more lines is
				// read for its first line only.
				aLinks = adLines[0].split("\\|");
				this.thirdPageAdvertisingContentLink.add(aLinks[0]);
				this.thirdPageAdvertisingImageLink.add(aLinks[1]);
				if (adLines.length==2){
					aLinks = adLines[1].split("\\|");
					this.thirdPageAdvertisingContentLink.add(aLinks[0]);
					this.thirdPageAdvertisingImageLink.add(aLinks[1]);
					// For the run, second and third pages, the counter list receives an entry only
					// from the second line, so it holds at most one number while the link lists
					// may hold two.
					this.thirdPageAdvertisingCounter.add(Integer.parseInt(aLinks[2]));
				}
			}
			
		} catch (Exception ex){
			
		}
	}
}
