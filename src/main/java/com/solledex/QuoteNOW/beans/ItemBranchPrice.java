/*
 * Holds one item's price at one branch. loadFromSoapObject fills it from a SOAP SoapObject,
 * reading each property as text through getPropertyValue, and returns this so it can be chained.
 */
package com.solledex.QuoteNOW.beans;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class ItemBranchPrice {
    public String itemNo = null;
    public String branchNo = null;
    public String branchName = null;
    public float itemPrice = 0.0f;

    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue) {
        String strValue = defaultValue;
        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) strValue = valueObject.toString();

        return strValue;
    }

    public ItemBranchPrice loadFromSoapObject(SoapObject soapObject) {
        itemNo = getPropertyValue(soapObject, "Item_No", "");
        branchNo = getPropertyValue(soapObject, "Branch_No", "");
        branchName = getPropertyValue(soapObject, "Branch_Name", "");
        // An absent Item_Price becomes 0. A non-numeric value throws NumberFormatException after
        // the three text fields have already been set.
        itemPrice = Float.parseFloat(getPropertyValue(soapObject, "Item_Price", "0"));

        return this;
    }
}
