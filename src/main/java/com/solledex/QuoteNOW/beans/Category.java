/*
 * Holds one category node and fills it from a ksoap2 SoapObject. loadFromSoapObject reads each
 * named property as text through getPropertyValue, parses the numbers, reads campaign dates
 * through getPropertyDateTimeValue and maps the Table_Type text onto the TableType enum;
 * getTableTypeString maps the enum back to the same text. parentCategory and childCount place the
 * node in a hierarchy, and categoryImage is never filled by this class, only cleared on load.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Category {

    public String comId, categoryCode, categoryDescription, categoryDescriptionAlt, parentCategory;
    public int itemIndex, childCount;
    public enum TableType { ITEMCATEGORY, PROGRAMCATEGORY, PRODUCTCATEGORY } ;
    public TableType tableType;
    /**
     * Filled from the Category_Image property parsed as a number, so it holds a size, not image
     * data.
     */
    public long imageSize;
    public Boolean invisible;
    public int pageLayout, isCampaignEnabled;
    public Date campaignStartDate, campaignEndDate;
    public int isDailyCampaign;
    public Bitmap categoryImage;

    public Category() {
        comId = "";
        categoryCode = "";
        categoryDescription = "";
        categoryDescriptionAlt = "";
        parentCategory = "";
        itemIndex = 0;
        childCount = 0;
        tableType = null;
        imageSize = 0;
        invisible = false;
        pageLayout =0;
        isCampaignEnabled = 0;
        campaignStartDate = null;
        campaignEndDate = null;
        isDailyCampaign = 0;
        categoryImage = null;
    }

    public String getPropertyValue(SoapObject obj, String propertyName, String defaultVal) {
        String retVal = defaultVal;
        Object propVal = obj.getPropertySafely(propertyName);
        if (propVal != null && propVal.getClass() == SoapPrimitive.class) {
            retVal = propVal.toString();
        }
        return retVal;
    }

    /**
     * Accepts only 6 or 8 hex characters, prefixes "#" for Color.parseColor, and logs and keeps
     * defaultVal when parsing throws; a non-primitive or absent property also keeps defaultVal.
     */
    public int getPropertyColorValue(SoapObject obj, String propertyName, int defaultVal) {
        int retVal = defaultVal;
        Object propVal = obj.getPropertySafely(propertyName);
        if (propVal != null && propVal.getClass() == SoapPrimitive.class) {
            String str = propVal.toString();
            if (str.length() == 6 || str.length() == 8) {
                try {
                    retVal = Color.parseColor("#" + str);
                } catch (Exception e) {
                    Log.e("Invalid Color String", str);
                }
            }
        }
        return retVal;
    }

    /**
     * Inverse of the Table_Type matching in loadFromSoapObject; returns null when tableType is
     * null.
     */
    public String getTableTypeString() {
        String str = null;
        if (tableType == TableType.ITEMCATEGORY) {
            str = "ITEM_CATEGORY";
        } else if (tableType == TableType.PROGRAMCATEGORY) {
            str = "PROGRAM_CATEGORY";
        } else if (tableType == TableType.PRODUCTCATEGORY) {
            str = "PRODUCT_CATEGORY";
        }
        return str;
    }

    /**
     * Returns null for an absent, non-primitive or empty property; non-empty text is parsed by the
     * AppConfig singleton.
     */
    public Date getPropertyDateTimeValue(SoapObject obj, String propertyName) {
        Date retVal = null;
        Object propVal = obj.getPropertySafely(propertyName);
        if (propVal != null && propVal.getClass() == SoapPrimitive.class) {
            String strPropVal = propVal.toString();
            if (strPropVal != null && strPropVal.length() > 0) {
                retVal = AppConfig.getInstance().parseXmlDateTime(strPropVal);
            }
        }
        return retVal;
    }

    public Category loadFromSoapObject(SoapObject obj) {
        comId = getPropertyValue(obj, "Com_ID", "");
        categoryCode = getPropertyValue(obj, "Category_Code", "");
        categoryDescription = getPropertyValue(obj, "Category_Desc", "");
        categoryDescriptionAlt = getPropertyValue(obj, "Category_Desc_Alt", "");
        parentCategory = getPropertyValue(obj, "Parent_Category", "");
        itemIndex = Integer.parseInt(getPropertyValue(obj, "Item_Index", "0"));
        childCount = Integer.parseInt(getPropertyValue(obj, "Child_Count", "0"));
        // Unlike the other numbers, a missing Page_Layout defaults to -1, so an explicit 0 stays
        // distinguishable from absent.
        pageLayout = Integer.parseInt(getPropertyValue(obj, "Page_Layout", "-1"));
        isCampaignEnabled = Integer.parseInt(getPropertyValue(obj, "Is_Campaign_Enabled", "0"));
        isDailyCampaign = Integer.parseInt(getPropertyValue(obj, "Is_Daily_Campaign", "0"));
        campaignStartDate = getPropertyDateTimeValue(obj, "Campaign_Start_Date");
        campaignEndDate = getPropertyDateTimeValue(obj, "Campaign_End_Date");

        // A null default tells an absent Table_Type apart; matching ignores case, so
        // "item_category" also gives ITEMCATEGORY, while unmatched text leaves tableType as it
        // was.
        String prop = getPropertyValue(obj, "Table_Type", null);
        if (prop != null) {
            if (prop.compareToIgnoreCase("ITEM_CATEGORY") == 0) {
                tableType = TableType.ITEMCATEGORY;
            } else if (prop.compareToIgnoreCase("PROGRAM_CATEGORY") == 0) {
                tableType = TableType.PROGRAMCATEGORY;
            } else if (prop.compareToIgnoreCase("PRODUCT_CATEGORY") == 0) {
                tableType = TableType.PRODUCTCATEGORY;
            }
        } else {
            tableType = null;
        }
        // Non-numeric text makes Long.parseLong throw NumberFormatException out of the load.
        imageSize = Long.parseLong(getPropertyValue(obj, "Category_Image", "0"));
        invisible = getPropertyValue(obj, "Invisible", "0").equals("1");
        // Cleared on each load so a bitmap from an earlier record never stays on a reused
        // instance.
        categoryImage = null;
        return this;
    }

}
