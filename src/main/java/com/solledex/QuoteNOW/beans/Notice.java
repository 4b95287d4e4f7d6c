/*
 * Holds one notice received through SOAP. loadFromSoapObject fills the text fields through
 * getPropertyValue, parses the PDF size and the managing flag from text, and turns Sent_Time and
 * Expiry_Date into Date objects through getPropertyDateTimeValue, which delegates to AppConfig's
 * XML date-time parser. The constructor starts every field at null, 0 or false.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Notice {
    public String comId;
    public String noticeNo;
    public String tickerText;
    public String contentText;
    public String notificationNo;
    public String programCode;
    public int programPDFSize;
    public String reservationNo;
    public String takeawayNo;
    public Boolean isManagingNotice;
    public Date sentTime;
    public Date expiryDate;

    public Notice() {
        comId = null;
        noticeNo = null;
        tickerText = null;
        contentText = null;
        notificationNo = null;
        programCode = null;
        programPDFSize = 0;
        reservationNo = null;
        takeawayNo = null;
        isManagingNotice = false;
        sentTime = null;
        expiryDate = null;
    }

    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue) {
        String strValue = defaultValue;
        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) strValue = valueObject.toString();
        return strValue;
    }

    /**
     * Accepts only 6- or 8-character hex strings, with "#" prepended before Color.parseColor.
     * Other lengths, or a parse failure, keep defaultValue, and the failure is logged.
     */
    public int getPropertyColorValue(SoapObject soapObject, String propertyName, int defaultValue) {
        int colorValue = defaultValue;
        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) {
            String strColor = valueObject.toString();
            if (strColor.length() == 6 || strColor.length() == 8) {
                try {
                    colorValue = Color.parseColor("#" + strColor);
                } catch (Exception ex) {
                    Log.e("Invalid Color String", strColor);
                }
            }
        }
        return colorValue;
    }

    /**
     * Returns null when the property is absent, is not a SoapPrimitive, or is empty. Otherwise the
     * result is whatever AppConfig's parseXmlDateTime returns for that text.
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
     * Absent text properties become empty strings, not the null the constructor set, while absent
     * dates stay null. Program_PDF must parse as an int; otherwise NumberFormatException is thrown
     * after the earlier fields are already set.
     */
    public Notice loadFromSoapObject(SoapObject soapObject) {
        comId = getPropertyValue(soapObject, "Com_ID", "");
        noticeNo = getPropertyValue(soapObject, "Notice_No", "");
        tickerText = getPropertyValue(soapObject, "Ticker_Text", "");
        contentText = getPropertyValue(soapObject, "Content_Text", "");
        notificationNo = getPropertyValue(soapObject, "Notification_No", "");
        programCode = getPropertyValue(soapObject, "Program_Code", "");
        programPDFSize = Integer.parseInt(getPropertyValue(soapObject, "Program_PDF", "0"));
        reservationNo = getPropertyValue(soapObject, "Reservation_No", "");
        takeawayNo = getPropertyValue(soapObject, "Takeaway_No", "");
        // True only for the exact text "1"; any other value or an absent property gives false.
        isManagingNotice = getPropertyValue(soapObject, "Is_Managing_Notice", "0").equals("1");
        sentTime = getPropertyDateTimeValue(soapObject, "Sent_Time");
        expiryDate = getPropertyDateTimeValue(soapObject, "Expiry_Date");

        return this;
    }
}
