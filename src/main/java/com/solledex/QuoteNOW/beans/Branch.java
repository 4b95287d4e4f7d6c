/*
 * Holds one branch record and fills it from a ksoap2 SoapObject. loadFromSoapObject reads each
 * named property through getPropertyValue, which falls back to a default when the property is
 * absent or not a primitive, then converts the text to numbers and flags. getPropertyColorValue
 * turns a hex property into an Android color int.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Branch {

    public String comId, branchNo, branchName, address, tel, fax;
    public float latitude, longitude;
    public Boolean isReservationEnabled, isTakeawayEnabled, isTicketEnabled;
    public int itemIndex;
    public String remarks;

    public Branch() {
        comId = null;
        branchNo = null;
        branchName = null;
        address = null;
        tel = null;
        fax = null;
        latitude = 0;
        longitude = 0;
        isReservationEnabled = false;
        isTakeawayEnabled = false;
        isTicketEnabled = false;
        itemIndex = 0;
        remarks = null;
    }

    /**
     * Only a value whose class is exactly SoapPrimitive yields text; null or any other value type,
     * such as a nested SoapObject, returns defaultVal.
     */
    public String getPropertyValue(SoapObject obj, String propertyName, String defaultVal) {
        String retVal = defaultVal;
        Object propVal = obj.getPropertySafely(propertyName);
        if (propVal != null && propVal.getClass() == SoapPrimitive.class) {
            retVal = propVal.toString();
        }
        return retVal;
    }

    public int getPropertyColorValue(SoapObject obj, String propertyName, int defaultVal) {
        int retVal = defaultVal;
        Object propVal = obj.getPropertySafely(propertyName);
        if (propVal != null && propVal.getClass() == SoapPrimitive.class) {
            String str = propVal.toString();
            // Only RRGGBB or AARRGGBB lengths are tried, e.g. "FF0000" becomes "#FF0000"; a bad
            // hex digit makes parseColor throw, which is logged and leaves defaultVal.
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

    public Branch loadFromSoapObject(SoapObject obj) {
        comId = getPropertyValue(obj, "Com_ID", "");
        branchNo = getPropertyValue(obj, "Branch_No", "");
        branchName = getPropertyValue(obj, "Branch_Name", "");
        address = getPropertyValue(obj, "Address", "");
        tel = getPropertyValue(obj, "Tel", "");
        fax = getPropertyValue(obj, "Fax", "");
        // Absent coordinates default to "0", but text that is not a number makes parseFloat throw
        // NumberFormatException out of this method.
        latitude = Float.parseFloat(getPropertyValue(obj, "Latitude", "0"));
        longitude = Float.parseFloat(getPropertyValue(obj, "Longitude", "0"));
        // Flags are true only for the exact text "1"; "true" or "01" give false.
        isReservationEnabled = getPropertyValue(obj, "Is_Reservation_Enabled", "0").equals("1");
        isTakeawayEnabled = getPropertyValue(obj, "Is_Takeaway_Enabled", "0").equals("1");
        isTicketEnabled = getPropertyValue(obj, "Use_Ticket","0").equals("1");
        itemIndex = Integer.parseInt(getPropertyValue(obj, "Item_Index", "0"));
        remarks = getPropertyValue(obj, "Remarks", "");
        return this;
    }

}
