/*
 * Holds one catalogue item's fields and fills them from a ksoap2 SoapObject returned by a SOAP
 * call, reading every property as text through getPropertyValue and parsing numeric ones from that
 * text. loadFromSoapObject overwrites this object in place and returns it, so it can be chained
 * straight after new Item(). An instance can be duplicated field by field with copy, shallowly
 * with clone, or passed between Android components as a Parcelable. For the Parcelable path,
 * writeToParcel and CREATOR.createFromParcel must handle the fields in exactly the same order.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Item implements Cloneable, Parcelable  {
    public String category;
    public int itemType;
    public String itemNO;
    public String itemName;
    public String itemDescription;

    /**
     * Returns the property's text only when the value's class is exactly SoapPrimitive. Anything
     * else, including an absent property or a nested SoapObject, yields defaultValue. The exact
     * class comparison means a subclass of SoapPrimitive would also fall back to the default.
     */
    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue) {
        String strValue = defaultValue;
        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) strValue = valueObject.toString();

        return strValue;
    }

    /**
     * Accepts only 6- or 8-character strings and prefixes "#" so Color.parseColor reads them as
     * RRGGBB or AARRGGBB; for example, "FF0000" becomes #FF0000, opaque red. Any other length
     * leaves defaultValue, and so does a parse failure, which is also logged with the rejected
     * string.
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
     * category and itemType are reset rather than read, currency is fixed to "HKD" and referenceId
     * to "", so callers must set those themselves, while dimension and itemRemarks are left
     * untouched. Numeric fields parse the fetched text, so an absent property gives the numeric
     * default shown. A present but non-numeric value throws NumberFormatException and leaves the
     * item partly filled, with the fields before it already overwritten.
     */
    public Item loadFromSoapObject(SoapObject soapObject) {
        category = null;
        itemType = 0;

        itemNO = getPropertyValue(soapObject, "Item_No", "");
        itemName = getPropertyValue(soapObject, "Item_Name", "");
        itemDescription = getPropertyValue(soapObject, "Item_Description", "");
        salesUnit = getPropertyValue(soapObject, "Sales_Unit", "");
        currency = "HKD";
        referenceId = "";
        facebookID = getPropertyValue(soapObject, "Facebook_Object_ID", "");
        itemIndex = Integer.parseInt(getPropertyValue(soapObject, "Item_Index", "0"));
        // quantity is reset to 0 here, even though a newly constructed Item starts at 1 from its
        // field initializer.
        quantity = 0;
        moq = Float.parseFloat(getPropertyValue(soapObject, "MOQ", "0.0"));
        sellingPrice = Float.parseFloat(getPropertyValue(soapObject, "Selling_Price", "0.0"));
        discountRate = Float.parseFloat(getPropertyValue(soapObject, "Discount_Rate", "0.0"));
        unitCost = Float.parseFloat(getPropertyValue(soapObject, "Unit_Cost", "0.0"));
        stockBalance1 = Float.parseFloat(getPropertyValue(soapObject, "Stock_Balance1", "0.0"));
        stockBalance2 = Float.parseFloat(getPropertyValue(soapObject, "Stock_Balance2", "0.0"));
        latitude = Float.parseFloat(getPropertyValue(soapObject, "Latitude", "0.0"));
        longitude = Float.parseFloat(getPropertyValue(soapObject, "Longitude", "0.0"));
        imageTimeTicks1 = Long.parseLong(getPropertyValue(soapObject, "Image_Time_Ticks_01", "0"));
        imageTimeTicks2 = Long.parseLong(getPropertyValue(soapObject, "Image_Time_Ticks_02", "0"));
        imageTimeTicks3 = Long.parseLong(getPropertyValue(soapObject, "Image_Time_Ticks_03", "0"));
        imageTimeTicks4 = Long.parseLong(getPropertyValue(soapObject, "Image_Time_Ticks_04", "0"));
        // mainImageSize is parsed as a long, but the next three sizes use Integer.parseInt. A
        // value outside int range in those three therefore throws NumberFormatException.
        mainImageSize = Long.parseLong(getPropertyValue(soapObject, "Item_Image01", "0"));
        item360Size = Integer.parseInt(getPropertyValue(soapObject, "Item_360", "0"));
        itemSpecSize = Integer.parseInt(getPropertyValue(soapObject, "Item_Spec", "0"));
        itemFactSize = Integer.parseInt(getPropertyValue(soapObject, "Item_Fact", "0"));
        itemTel = getPropertyValue(soapObject, "Item_Tel", "");
        // An absent Is_Non_Voting_Item gives 1, the same value as the field initializer.
        isNonVotingItem = Integer.parseInt(getPropertyValue(soapObject, "Is_Non_Voting_Item", "1"));
        countOfVote = Integer.parseInt(getPropertyValue(soapObject, "Count_Of_Vote", "0"));

        return this;
    }

    /**
     * Builds a new Item and assigns the listed fields one at a time. String fields end up
     * referring to the same objects, which is harmless because String is immutable. Any field not
     * assigned here keeps the value a freshly constructed Item starts with.
     */
    public Item copy() {
        Item aItem = new Item();
        aItem.category = category;
        aItem.itemType = itemType;
        aItem.itemNO = itemNO;
        aItem.itemName = itemName;
        aItem.itemDescription = itemDescription;
        aItem.salesUnit = salesUnit;
        aItem.currency = currency;
        aItem.dimension = dimension;
        aItem.itemRemarks = itemRemarks;
        aItem.moq =  moq;
        aItem.unitCost = unitCost;
        aItem.stockBalance1 = stockBalance1;
        aItem.stockBalance2 = stockBalance2;
        aItem.itemIndex = itemIndex;
        aItem.latitude = latitude;
        aItem.longitude = longitude;
        aItem.facebookID = facebookID;
        aItem.quantity = quantity;
        aItem.sellingPrice =  sellingPrice;
        aItem.discountRate = discountRate;
        aItem.item360Size = item360Size;
        aItem.itemSpecSize = itemSpecSize;
        aItem.itemFactSize = itemFactSize;
        aItem.itemTel = itemTel;
        aItem.mainImageSize = mainImageSize;
        aItem.imageTimeTicks1 = imageTimeTicks1;
        aItem.imageTimeTicks2 = imageTimeTicks2;
        aItem.imageTimeTicks3 = imageTimeTicks3;
        aItem.imageTimeTicks4 = imageTimeTicks4;

        return aItem;
    }
    /**
     * Object.clone copies every field value, including the ones copy does not assign. Because the
     * class implements Cloneable, CloneNotSupportedException cannot arise here; the catch converts
     * it to an Error only to satisfy the checked exception.
     */
    public Object clone() {

        try {
            return  (Item)super.clone();
        }
        catch (CloneNotSupportedException e)
        {
            throw new Error("This should never happen!");
        }
    }

    /**
     * itemRemarks starts as an empty string and quantity as 1. loadFromSoapObject later sets
     * quantity to 0 but never touches itemRemarks.
     */
    public String itemRemarks = "";
    public int quantity = 1;
    public String salesUnit;
    public String currency;
    public String dimension;
    public long mainImageSize;
    public int item360Size;
    public int itemSpecSize;
    public int itemFactSize;
    public String itemTel;
    public long imageTimeTicks1 = 0;
    public long imageTimeTicks2 = 0;
    public long imageTimeTicks3 = 0;
    public long imageTimeTicks4 = 0;
    public float moq;
    public float stockBalance1;
    public float stockBalance2;
    public float latitude;
    public float longitude;
    public float sellingPrice = 0.0f;
    public float discountRate;
    public float unitCost;
    public String referenceId;
    public int itemIndex;
    public String facebookID;
    /**
     * Defaults to 1 here and in loadFromSoapObject; 0 is the only other value the SOAP text is
     * likely to carry, though any int parses.
     */
    public int isNonVotingItem = 1;
    public int countOfVote = 0;

    /**
     * Rebuilds an Item by reading values in exactly the sequence writeToParcel writes them. Parcel
     * data carries no field names, so a change to the order or type in one method must be mirrored
     * in the other, or later fields will be read from the wrong bytes. sellingPrice is read at two
     * positions because it is written at two, and the second read replaces the first with the same
     * value.
     */
    public static final Parcelable.Creator<Item> CREATOR = new Parcelable.Creator<Item>() {

        @Override
        public Item createFromParcel(Parcel source) {
            Item aItem = new Item();
            aItem.itemType =  source.readInt();
            aItem.itemDescription = source.readString();
            aItem.sellingPrice = source.readFloat();
            aItem.itemNO = source.readString();
            aItem.mainImageSize = source.readLong();
            aItem.item360Size = source.readInt();
            aItem.itemSpecSize = source.readInt();
            aItem.itemFactSize = source.readInt();
            aItem.itemTel =  source.readString();
            aItem.latitude =  source.readFloat();
            aItem.longitude =  source.readFloat();
            aItem.itemIndex = source.readInt();
            aItem.imageTimeTicks1 = source.readLong();
            aItem.imageTimeTicks2 = source.readLong();
            aItem.imageTimeTicks3 = source.readLong();
            aItem.imageTimeTicks4 = source.readLong();
            aItem.salesUnit = source.readString();
            aItem.currency = source.readString();
            aItem.dimension = source.readString();
            aItem.itemRemarks = source.readString();
            aItem.referenceId = source.readString();
            aItem.facebookID = source.readString();
            aItem.quantity = source.readInt();
            aItem.moq = source.readFloat();
            aItem.stockBalance1 = source.readFloat();
            aItem.stockBalance2 = source.readFloat();
            aItem.sellingPrice = source.readFloat();
            aItem.discountRate = source.readFloat();
            aItem.unitCost = source.readFloat();
            aItem.itemName = source.readString();
            aItem.category = source.readString();
            aItem.isNonVotingItem = source.readInt();
            aItem.countOfVote = source.readInt();

            return aItem;
        }

        @Override
        public Item[] newArray(int size) {
            return new Item[size];
        }
    };

    /**
     * Returns 0 because no file descriptors are written into the parcel.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(itemType);
        dest.writeString(itemDescription);
        dest.writeFloat(sellingPrice);
        dest.writeString(itemNO);
        dest.writeLong(mainImageSize);
        dest.writeInt(item360Size);
        dest.writeInt(itemSpecSize);
        dest.writeInt(itemFactSize);
        dest.writeString(itemTel);
        dest.writeFloat(latitude);
        dest.writeFloat(longitude);
        dest.writeInt(itemIndex);
        dest.writeLong(imageTimeTicks1);
        dest.writeLong(imageTimeTicks2);
        dest.writeLong(imageTimeTicks3);
        dest.writeLong(imageTimeTicks4);
        dest.writeString(salesUnit);
        dest.writeString(currency);
        dest.writeString(dimension);
        dest.writeString(itemRemarks);
        dest.writeString(referenceId);
        dest.writeString(facebookID);
        dest.writeInt(quantity);
        dest.writeFloat(moq);
        dest.writeFloat(stockBalance1);
        dest.writeFloat(stockBalance2);
        dest.writeFloat(sellingPrice);
        dest.writeFloat(discountRate);
        dest.writeFloat(unitCost);
        dest.writeString(itemName);
        dest.writeString(category);
        dest.writeInt(isNonVotingItem);
        dest.writeInt(countOfVote);
    }
}
