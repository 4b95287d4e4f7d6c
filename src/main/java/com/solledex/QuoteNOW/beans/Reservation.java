/*
 * Holds one table reservation read from a SOAP service and turns its numeric status into a
 * localised label. loadFromSoapObject fills every field through the getProperty helpers, which
 * fall back to defaults or null when a property is not a plain value, and returns the same object.
 */
package com.solledex.QuoteNOW.beans;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.R;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Reservation 
{
    /**
     * Status codes as stored in reservationStatus and read from Reservation_Status; rejected and
     * cancelled are negative.
     */
    public static final int STATUS_PENDING = 0;
    public static final int STATUS_ACCEPTED = 1;
    public static final int STATUS_REJECTED = -1;
    public static final int STATUS_CANCELLED = -2;

    public String comId = null;
    public String reservationNo = null;
    public String branchNo = null;
    public String contactPerson = null;
    public String contactTelephone = null;
    public int peopleCount = 0;
    public Date reservationTime = null;
    public String remark = null;
    public int reservationStatus = 0;
    public String responseMessage = null;
    public Date createDate = null;
    public Date lastUpdateDate = null;

    public Reservation()
    {
    }

    /**
     * Maps the four status codes to string resources through the given Context; any other code,
     * e.g. 2, returns null.
     */
    public String getReservationStatusString(Context ctx)
    {
        return (this.reservationStatus == STATUS_PENDING) ? ctx.getResources().getString(R.string.pending) :
                (this.reservationStatus == STATUS_ACCEPTED) ? ctx.getResources().getString(R.string.accepted) :
                        (this.reservationStatus == STATUS_REJECTED) ? ctx.getResources().getString(R.string.rejected) :
                                (this.reservationStatus == STATUS_CANCELLED) ? ctx.getResources().getString(R.string.cancelled) : null;
    }

    /**
     * Yields the property's text only for an exact SoapPrimitive; anything else, null included,
     * gives defaultValue.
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
     * Null unless the property is a non-empty SoapPrimitive, which is then parsed by AppConfig's
     * XML date parser.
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
     * Hex colour of 6 or 8 characters is prefixed with '#' and parsed, e.g. "00FF00" to opaque
     * green; other lengths or a logged parse failure return defaultValue.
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
     * Replaces every field, so nothing from an earlier load survives; empty strings stand for
     * absent text fields and null for absent dates.
     */
    public Reservation loadFromSoapObject(SoapObject soapObject)
    {
        comId = getPropertyValue(soapObject, "Com_ID", "");
        reservationNo = getPropertyValue(soapObject, "Reservation_No", "");
        branchNo = getPropertyValue(soapObject, "Branch_No", "");
        contactPerson = getPropertyValue(soapObject, "Contact_Person", "");
        contactTelephone = getPropertyValue(soapObject, "Contact_Tel", "");
        // parseInt throws NumberFormatException if the service sends non-numeric text; a missing
        // value becomes 0.
        peopleCount = Integer.parseInt(getPropertyValue(soapObject, "People_Count", "0"));
        reservationTime = getPropertyDateTimeValue(soapObject, "Reservation_Time");
        remark = getPropertyValue(soapObject, "Remark", "");

        // A missing status defaults to "0", which reads as STATUS_PENDING.
        reservationStatus = Integer.parseInt(getPropertyValue(soapObject, "Reservation_Status", "0"));
        responseMessage = getPropertyValue(soapObject, "Response_Message", "");
        createDate = getPropertyDateTimeValue(soapObject, "Create_Date");
        lastUpdateDate = getPropertyDateTimeValue(soapObject, "Last_Update_Date");

        return this;
    }
}
