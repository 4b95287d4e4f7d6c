/*
 * Holds three counts, promotion, reservation and takeaway, each starting at 0 and read by
 * loadFromSoapObject from a SOAP object as text through getPropertyValue.
 */
package com.solledex.QuoteNOW.beans;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Notification {
    public int promotion;
    public int reservation;
    public int takeaway;

    public Notification() {
        promotion = 0;
        reservation = 0;
        takeaway = 0;
    }

    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue) {
        String strValue = defaultValue;
        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) strValue = valueObject.toString();
        return strValue;
    }

    /**
     * Returns null for an absent, non-primitive or empty property; otherwise it returns
     * AppConfig's parse of the text.
     */
    public Date getPropertyDateTimeValue(SoapObject soapObject, String propertyName) {
        String strDateTime = null;
        Date dateTime = null;

        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) strDateTime = valueObject.toString();
        if (strDateTime != null && strDateTime.length() > 0) {
            dateTime = AppConfig.getInstance().parseXmlDateTime(strDateTime);
        }

        return dateTime;
    }

    /**
     * The promotion count is read from the Notification_Count property. Each absent count defaults
     * to 0, while non-numeric text throws NumberFormatException and leaves the counts assigned
     * before it in place.
     */
    public Notification loadFromSoapObject(SoapObject soapObject) {

        promotion = Integer.parseInt(getPropertyValue(soapObject, "Notification_Count", "0"));
        reservation = Integer.parseInt(getPropertyValue(soapObject, "Reservation_Count", "0"));
        takeaway = Integer.parseInt(getPropertyValue(soapObject, "Takeaway_Count", "0"));

        return this;
    }
}
