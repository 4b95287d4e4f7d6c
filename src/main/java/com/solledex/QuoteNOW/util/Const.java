/*
 * Central table of shared constants: integer status and message codes, options-menu item IDs,
 * origin and type codes, request codes, and string keys and labels. Codes are grouped by number
 * range, for example banner and ad results in the 100s, item results in the 200s and entry origins
 * in the 500s. WebserviceTimeTrack uses the connection names as timing categories and
 * WebserviceCommunication as its default label.
 */
package com.solledex.QuoteNOW.util;

import android.view.Menu;

public class Const {
	/**
	 * Generic outcome codes 0 to 3, set apart from the feature-specific codes in the 100s and
	 * above.
	 */
	public static final int MESSAGE_SUCCEED = 0;
	public static final int MESSAGE_EXCEPTION = 1;
	public static final int MESSAGE_EMPTY = 2;
	public static final int MESSAGE_REFRESH = 3;

	/**
	 * Codes for default item list, category and wallpaper loads, in the 107 to 111 range between
	 * the banner and company-button codes.
	 */
	public static final int MESSAGE_DEFAULTITEMLIST_FIND = 107;
	public static final int MESSAGE_DEFAULTITEMLIST_EMPTY = 108;
	public static final int MESSAGE_CATEGORY_FIND = 109;
	public static final int MESSAGE_CATEGORY_EMPTY = 110;
	public static final int MESSAGE_WALLPAPER = 111;
	public static final int MESSAGE_WEB_EXCEPTION = 109;

	/**
	 * Success and failure codes for banner and bottom ad loads, paired as 101/102 and 103/104.
	 */
	public static final int BANNER_SUCCEED = 101;
	public static final int BANNER_FAIL = 102;
	public static final int BOTTOMAD_SUCCEED = 103;
	public static final int BOTTOMAD_FAIL = 104;

	public static final int MENUCAPTION_SUCCEED1 = 105;
	public static final int MENUCAPTION_SUCCEED2 = 106;

	/**
	 * Four success codes for company main buttons, numbered 112 to 115 in button order.
	 */
	public static final int COMPANYMAINBUTTON_SUCCEED1 = 112;
	public static final int COMPANYMAINBUTTON_SUCCEED2 = 113;
	public static final int COMPANYMAINBUTTON_SUCCEED3 = 114;
	public static final int COMPANYMAINBUTTON_SUCCEED4 = 115;

	/**
	 * Options-menu item IDs as consecutive offsets from Menu.FIRST; since Menu.FIRST is 1,
	 * Menu_Remove is 1 and Menu_Search is 19. A new entry after Menu_Search with offset 19 keeps
	 * the IDs unique.
	 */
	public static final int Menu_Remove = Menu.FIRST;
	public static final int Menu_RemoveAll = Menu.FIRST + 1;
	public static final int Menu_AddItem2EBasket = Menu.FIRST + 2;
	public static final int Menu_AddItem2Quotation = Menu.FIRST + 3;
	public static final int Menu_AddItem = Menu.FIRST + 4;
	public static final int Menu_CreateQuotation = Menu.FIRST + 5;
	public static final int Menu_UploadQuotation = Menu.FIRST + 6;
	public static final int Menu_Sort = Menu.FIRST + 7;
	public static final int Menu_RemoveSelected = Menu.FIRST + 8;
	public static final int Menu_Edit = Menu.FIRST + 9;
	public static final int Menu_Home = Menu.FIRST + 10;
	public static final int Menu_EBasket = Menu.FIRST + 11;
	public static final int Menu_Quotation = Menu.FIRST + 12;
	public static final int Menu_LoginSetup = Menu.FIRST + 13;
	public static final int Menu_RemoveFavourite = Menu.FIRST + 14;
	public static final int Menu_Exit = Menu.FIRST + 15;
	public static final int Menu_About = Menu.FIRST + 16;
	public static final int Menu_Share = Menu.FIRST + 17;
	public static final int Menu_Search = Menu.FIRST + 18;

	public static final int SERVICEIMAGE_SUCCESS = 701;
	public static final int SERVICEIMAGE_FAIL = 702;

	public static final int VIEW360_SUCCEED = 301;

	public static final int EXCEPTION_FILENOTFOUND = 303;
	public static final int EXCEPTION_IOEXCPETION = 304;

	/**
	 * Item codes 201 to 205, covering item data, image load outcome and showing or hiding a
	 * loading indicator.
	 */
	public static final int ITEM_SUCCESS = 201;
	public static final int ITEM_IMAGE_SUCCESS = 202;
	public static final int ITEM_IMAGE_FAIL = 203;
	public static final int SHOW_LOADING = 204;
	public static final int HIDE_LOADING = 205;

	/**
	 * Key strings; the string values, not the constant names, are what a lookup matches, so
	 * changing a value, including its mixed capitalisation as in KEY_TITLE_TEXT, changes the key
	 * itself.
	 */
	public static final String KEY_TITLE_TEXT = "Key_TItle_Text";
	public static final String KEY_TAG_NAME = "Key_Tag_Name";
	public static final String KEY_PAGE_TYPE = "Key_Page_Type";
	public static final String KEY_PAGE_LAYOUT = "Key_Page_Layout";
	public static final String KEY_PAGE_CODE = "Key_Page_Code";
	public static final String KEY_LAST_PAGE_CODE = "Key_Last_Page_Code";
	public static final String KEY_PAGE_DESCRIPTION = "Key_Page_Description";
	public static final String KEY_PRODUCT_CODE = "Key_Product_Code";
	public static final String KEY_PRODUCT_CATEGORY = "Key_Product_Category";

	public static final String KEY_CATEGORY_CODE = "Key_Category_CODE";
	public static final String KEY_CATEGORY_DESCRIPTION = "Key_Category_Description";
	public static final String KEY_CATEGORY_CHILD_COUNT = "Key_Category_Child_Count";
	public static final String KEY_IS_CAMPAIGN_ENABLED = "Key_Is_Campaign_Enabled";
	public static final String KEY_AD_LEVEL = "Key_Ad_Level";
	public static final String KEY_LATITUDE = "KEY_Latitude";
	public static final String KEY_LONGITUDE = "KEY_Longitude";

	public static final String KEY_ITEM = "Key_Item";
	public static final String KEY_ACTIVE_STAMP = "Key_Active_Stamp";
	public static final String KEY_STAMP_PROCESS = "Key_Stamp_Process";
	public static final String KEY_BUNDLE = "Key_Bundle";
	public static final String KEY_STREETVIEW = "Key_Street_View";
	
	public static final String KEY_ITEM_NO = "Key_ItemNO";
	public static final String KEY_ENTER_FROM = "Key_EnterFrom";
	public static final String KEY_QUOTATION_STATUS = "Key_QuotationStatus";
	public static final String KEY_Quotation_ID = "Key_QuotationID";
	public static final String KEY_Search_Subtype = "Key_Search_Subtype";
	
	public static final String KEY_ITEM_NO_ARRAY = "Key_ItemNo_Array";

	public static final String SEARCH_KEY = "Search_Key";

	/**
	 * Origin codes 501 to 506, one per source named in the constant.
	 */
	public static final int From_SearchItem = 501;
	public static final int From_EBasket = 502;
	public static final int From_Quotation = 503;
	public static final int From_Search = 504;
	public static final int From_ItemList = 505;
	public static final int From_ItemDetail = 506;

	/**
	 * Item type codes 601 and 602 separate detail entries from document entries.
	 */
	public static final int ItemType_ItemDetail = 601;
	public static final int ItemType_ItemDocument = 602;

	/**
	 * Request codes 1010 and 1011 for the barcode scanner and stamp flows, well above the other
	 * code ranges.
	 */
	public static final int BarcodeScannerRequestCode = 1010;
	public static final int StampRequestCode = 1011;

	/**
	 * Page and feature type names; StampRedeem, StampCollect and the two category names have
	 * upper-case values, the rest mixed case, and RegAndValidation's value is "Login".
	 */
	public static final String Notice = "Notice";
	public static final String Promotion = "Promotion";
	public static final String Stamp = "Stamp";
	public static final String ProgramCategory = "PROGRAM_CATEGORY";
	public static final String ItemCategory = "ITEM_CATEGORY";
	public static final String Reservation = "Reservation";
	public static final String Takeaway = "Takeaway";
	public static final String TakeawayList = "TakeawayList";
	public static final String StampOffer = "StampOffer";
	public static final String StampRedeem = "REDEEM";
	public static final String StampCollect = "COLLECT";
	public static final String HotItem = "HotItem";
	public static final String More = "More";
	public static final String RegAndValidation = "Login";
	public static final String Ticket = "Ticket";
	public static final String Branch = "Branch";
	public static final String ItemList = "ItemList";
	public static final String ItemDetail = "ItemDetail";
	public static final String TabPage = "TabPage";

	public static final String SELECTED_SERVICE = "selected_service";
	public static final String SELECTED_ITEM = "selected_item";
	
	/**
	 * Readable timing variable names, the kind of value WebserviceTimeTrack.sendHit takes as its
	 * variable.
	 */
	public static final String ProgramImageLoadTime = "Program Image";
	public static final String ItemImageLoadTime = "Item Image";
	public static final String CategoryImageLoadTime = "Category Image";
	public static final String ProgramDocumentLoadTime = "Program Document";
	public static final String WebserviceCommunication = "Webservice";
	public static final String AppRunTime = "App Run Time";
	
	/**
	 * Category values that WebserviceTimeTrack chooses between using ToolKit.isUsingWifi.
	 */
	public static final String Connection_Wifi = "Wifi";
	public static final String Connection_Mobile = "Mobile";

	/**
	 * Paired values -2 and -1, repeated under three prefixes so each prefix has the same two
	 * values.
	 */
	public static final int GY_WC=-2;
	public static final int GY_FP=-1;
	public static final int VG_WC=-2;
	public static final int VG_FP=-1;

	public static final int LL_WC=-2;
	public static final int LL_FP=-1;
}
