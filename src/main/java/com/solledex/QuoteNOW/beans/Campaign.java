/*
 * Holds one campaign record and fills it from a ksoap2 SoapObject. loadFromSoapObject pulls each
 * named property as text through getPropertyValue, parses the numeric ones with Integer.parseInt,
 * and reads the start and end dates through getPropertyDateTimeValue, which hands the text to the
 * AppConfig singleton's parseXmlDateTime.
 */
package com.solledex.QuoteNOW.beans;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Campaign {

    public String comId, categoryCode, itemNo, categoryDesc, categoryDescAlt;
    /**
     * isCampaignEnabled and the int fields below keep the parsed integer values as they are rather
     * than turning them into booleans.
     */
    public int itemIndex, isCampaignEnabled;
    public Date campaignStartDate, campaignEndDate;
    public int isDailyCampaign, pageLayout, canVote, voteCount;

    public Campaign() {
        comId = null;
        categoryCode = null;
        itemNo = null;
        categoryDesc = null;
        categoryDescAlt = null;
        itemIndex = 0;
        isCampaignEnabled = 0;
        campaignStartDate = null;
        campaignEndDate = null;
        isDailyCampaign = 0;
        pageLayout = 0;
        canVote = 0;
        voteCount = 0;
    }

    /**
     * Returns the property text only when its value is exactly a SoapPrimitive; anything else,
     * including null, gives defaultVal.
     */
    public String getPropertyValue(SoapObject obj, String propertyName, String defaultVal) {
        String retVal = defaultVal;
        Object propVal = obj.getPropertySafely(propertyName);
        if (propVal != null && propVal.getClass() == SoapPrimitive.class) {
            retVal = propVal.toString();
        }
        return retVal;
    }

    /**
     * Yields null when the property is absent, not a primitive or empty, so callers must check
     * both dates for null; otherwise the result is whatever parseXmlDateTime returns.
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

    public Campaign loadFromSoapObject(SoapObject obj) {
        comId = getPropertyValue(obj, "Com_ID","");
        categoryCode = getPropertyValue(obj, "Category_Code","");
        itemNo = getPropertyValue(obj, "Item_No","");
        categoryDesc = getPropertyValue(obj, "Category_Desc","");
        categoryDescAlt = getPropertyValue(obj, "Category_Desc_Alt","");
        // Missing numbers default to "0", but non-numeric text makes parseInt throw
        // NumberFormatException out of this method.
        itemIndex = Integer.parseInt(getPropertyValue(obj, "Item_Index", "0"));
        isCampaignEnabled = Integer.parseInt(getPropertyValue(obj, "Is_Campaign_Enabled", "0"));
        campaignStartDate = getPropertyDateTimeValue(obj, "Campaign_Start_Date");
        campaignEndDate = getPropertyDateTimeValue(obj, "Campaign_End_Date");
        isDailyCampaign = Integer.parseInt(getPropertyValue(obj, "Is_Daily_Campaign", "0"));
        pageLayout = Integer.parseInt(getPropertyValue(obj, "Page_Layout", "0"));
        canVote = Integer.parseInt(getPropertyValue(obj, "Can_Vote", "0"));
        voteCount = Integer.parseInt(getPropertyValue(obj, "Count_Of_Vote", "0"));
        // Returns this so a new instance can be created and loaded in one expression.
        return this;
    }

}
