/*
 * Describes a stamp offer: how many stamps it needs and when it runs, filled from a SOAP service
 * through the getProperty helpers. Two constructors give either an empty offer or one built from a
 * single string.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class StampOffer
{
    public String id = null;
    public String name = null;
    /**
     * -1 from the no-argument constructor; loadFromSoapObject gives 0 instead when
     * Number_Of_Stamps is absent.
     */
    public int requireStampNo = -1;
    public Date startDate = null;
    public Date endDate = null;

    public StampOffer()
    {
        id = "";
        name = "";
        requireStampNo = -1;
    }

    /**
     * Uses the one string for id, name and stamp count, e.g. "5" gives id "5", name "5" and
     * requireStampNo 5; text that is not an integer throws NumberFormatException.
     */
    public StampOffer(String string)
    {
        id = string;
        name = string;
        requireStampNo = Integer.parseInt(string);
    }
    /**
     * Text of an exact SoapPrimitive, else defaultValue.
     */
    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue)
    {
        String result = defaultValue;

        Object propertyObject = soapObject.getPropertySafely(propertyName);
        if (propertyObject != null && propertyObject.getClass() == SoapPrimitive.class)
        {
            result = propertyObject.toString();
        }

        return result;
    }

    /**
     * Null unless a non-empty SoapPrimitive, which is parsed through AppConfig.
     */
    public Date getPropertyDateTimeValue(SoapObject soapObject, String propertyName)
    {
        Date result = null;

        Object propertyObject = soapObject.getPropertySafely(propertyName);
        if (propertyObject != null && propertyObject.getClass() == SoapPrimitive.class)
        {
            String strDateTime = propertyObject.toString();
            if (strDateTime != null && strDateTime.length() > 0)
            {
                result = AppConfig.getInstance().parseXmlDateTime(strDateTime);
            }
        }

        return result;
    }

    /**
     * 6- or 8-character hex is prefixed with '#' for Color.parseColor; other input keeps
     * defaultValue, and parse failures are logged.
     */
    public int getPropertyColorValue(SoapObject soapObject, String propertyName, int defaultValue)
    {
        int result = defaultValue;

        Object propertyObject = soapObject.getPropertySafely(propertyName);
        if (propertyObject != null && propertyObject.getClass() == SoapPrimitive.class)
        {
            String colorString = propertyObject.toString();
            if (colorString.length() == 6 || colorString.length() == 8)
            {
                try
                {
                    result = Color.parseColor("#" + colorString);
                }
                catch (Exception ex)
                {
                    Log.e("Invalid Color String", colorString);
                }
            }
        }

        return result;
    }

    /**
     * Overwrites all five fields and returns this; missing dates become null.
     */
    public StampOffer loadFromSoapObject(SoapObject soapObject)
    {
        id = getPropertyValue(soapObject, "Offer_Code", "");
        name = getPropertyValue(soapObject, "Offer_Desc", "");
        requireStampNo = Integer.parseInt(getPropertyValue(soapObject, "Number_Of_Stamps", "0"));
        startDate = getPropertyDateTimeValue(soapObject, "Start_Date");
        endDate = getPropertyDateTimeValue(soapObject, "End_Date");

        return this;
    }
}
