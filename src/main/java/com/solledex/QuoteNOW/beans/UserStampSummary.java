/*
 * Holds a user's total and active stamp counts, read as integers from a SOAP object by
 * loadFromSoapObject; both counts start at 0.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class UserStampSummary {

    public int totalStamp = 0;
    public int activeStamp = 0;

    public UserStampSummary()
    {
        totalStamp = 0;
        activeStamp = 0;
    }

    /**
     * Returns the text of a SoapPrimitive property, or defaultValue when the value is missing or
     * of another type.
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
        if (propObj!=null) {
            if (propObj.getClass() == SoapPrimitive.class) {
                SoapPrimitive primitive = (SoapPrimitive) propObj;
                String strDateTime = primitive.toString();
                if (strDateTime != null) {
                    if (strDateTime.length() > 0) {
                        oReturn = AppConfig.getInstance().parseXmlDateTime(strDateTime);
                    }
                }
            }
        }

        return oReturn;
    }

    /**
     * Prepends '#' to a 6- or 8-character value; for example, 80FF0000 gives half-transparent red.
     * Any other length, or text the parser rejects (which is logged), keeps defaultValue.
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
     * A missing count becomes 0. A value that is not a whole number throws NumberFormatException,
     * and when the total fails this way the active count is left unchanged. Returns this.
     */
    public UserStampSummary loadFromSoapObject(SoapObject userStampSummarySoapObject)
    {
        this.totalStamp = Integer.parseInt(getPropertyValue(userStampSummarySoapObject, "Stamp_Total", "0"));
        this.activeStamp = Integer.parseInt(getPropertyValue(userStampSummarySoapObject, "Active_Stamp", "0"));

        return this;
    }
}
