/*
 * Describes one tab page: its tag and parent tag, caption, icon, button image and visibility, what
 * kind of page it is, and the program, category, item or link it refers to, with a child count and
 * ad level.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class TabPage 
{
	public enum TabPageType { PROMOTION, MAINMENU, ITEMCATEGORY, PROGRAMCATEGORY, RESERVATION, TAKEAWAYITEMLIST, NOTICE, TAKEAWAYORDER, ITEM, MORE, COVERPAGE, SEARCH, HOTITEM, STAMPMAIN, STAMPPROCESS, STAMPITEMLIST, TICKET };
	
	public String tag = null;
	public String parentTag = null;
	public String tabPageProgramCode= null; 
	public String caption= null;
	public Drawable drawable= null;
	public boolean visible= true;
	public TabPageType tabPageType= null;
	public String link= null;
	public String categoryCode= null;
	public String itemNo = null;
	public String programCode= null;
	public Bitmap buttonImage= null;
	public int childCount= 0;
	public int adLevel= 1;

	public int pageLayout = -1;
}
