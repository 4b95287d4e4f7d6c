/*
 * One line of a takeaway order, holding the item, quantity and prices, filled from a SOAP row by
 * loadFromSoapObject through the property helpers. Takeaway edits these fields directly and sets
 * lineNo, using -1 for a line the chosen branch does not price.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class TakeawayItem {

    public String comId = null;
    public String takeawayNo = null;
    public int lineNo = 0;
    public String itemNo = null;
    public String itemName = null;
    public int quantity = 0;
    public float unitPrice = 0;
    /**
     * Normally unit price times quantity; Takeaway recomputes it on each recalculation.
     */
    public float lineAmount = 0;
    public String remark = null;
    public Date createDate = null;
    public String salesUnit = null;

    /**
     * Returns the text only when the value is exactly a SoapPrimitive; otherwise it returns
     * defaultValue.
     */
    public String getPropertyValue(SoapObject obj, String propertyName, String defaultValue)
    {
        String oReturn = defaultValue;

        Object propObj = obj.getPropertySafely(propertyName);
        if (propObj!=null && propObj.getClass()==SoapPrimitive.class)
        {
            SoapPrimitive primitive = (SoapPrimitive)propObj;
            oReturn = primitive.toString();
        }

        return oReturn;
    }
    
    /**
     * Returns null unless the property is a non-empty SoapPrimitive, which is then parsed with the
     * app's XML date-time parser.
     */
    public Date getPropertyDateTimeValue(SoapObject obj, String propertyName)
    {
        Date oReturn = null;

        Object propObj = obj.getPropertySafely(propertyName);
        if (propObj!=null && propObj.getClass()==SoapPrimitive.class)
        {
            SoapPrimitive primitive = (SoapPrimitive)propObj;
            String strDateTime = primitive.toString();
            if (strDateTime!=null)
            {
                if (strDateTime.length()>0)
                {
                    oReturn = AppConfig.getInstance().parseXmlDateTime(strDateTime);
                }
            }
        }

        return oReturn;
    }

    /**
     * Prepends '#' to a 6- or 8-character value before parsing; any other length, or text that
     * cannot be parsed, keeps defaultValue.
     */
    public int getPropertyColorValue(SoapObject obj, String propertyName, int defaultValue)
    {
        int oReturn = defaultValue;

        Object propObj = obj.getPropertySafely(propertyName);
        if (propObj!=null && propObj.getClass()==SoapPrimitive.class)
        {
            SoapPrimitive primitive = (SoapPrimitive)propObj;
            String strColor = primitive.toString();
            if (strColor.length()==6 || strColor.length()==8)
            {
                try {
                    oReturn = Color.parseColor("#"+strColor);
                }catch(Exception ex)
                {
                    Log.e("Invalid Color String", strColor);
                }
            }
        }

        return oReturn;
    }
    
    
    /**
     * Missing strings become empty and missing numbers become 0, while non-numeric numbers throw
     * NumberFormatException. The line amount is taken as sent and is not recomputed. Returns this.
     */
    public TakeawayItem loadFromSoapObject(SoapObject takeawayItemSoapObject)
    {
    	this.comId = getPropertyValue(takeawayItemSoapObject, "Com_ID", "");
    	this.takeawayNo = getPropertyValue(takeawayItemSoapObject, "Takeaway_No", "");
    	this.lineNo = Integer.parseInt(getPropertyValue(takeawayItemSoapObject, "Line_No", "0"));
    	this.itemNo = getPropertyValue(takeawayItemSoapObject, "Item_No", "");
    	this.itemName = getPropertyValue(takeawayItemSoapObject, "Item_Name", "");
    	this.quantity = Integer.parseInt(getPropertyValue(takeawayItemSoapObject, "Quantity", "0"));
    	this.unitPrice = Float.parseFloat(getPropertyValue(takeawayItemSoapObject, "Unit_Price", "0"));
    	this.lineAmount = Float.parseFloat(getPropertyValue(takeawayItemSoapObject, "Line_Amount", "0"));
    	this.remark = getPropertyValue(takeawayItemSoapObject, "Remark", "");
    	this.salesUnit = getPropertyValue(takeawayItemSoapObject, "Sales_Unit", "");
    	this.createDate = getPropertyDateTimeValue(takeawayItemSoapObject, "Create_Date");
    	
    	return this;
    }
}
