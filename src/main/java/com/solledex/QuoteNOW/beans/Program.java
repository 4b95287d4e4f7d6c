/*
 * Holds one program record received from a SOAP service and lets it be copied and passed between
 * Android components. loadFromSoapObject fills the fields from named properties through the
 * getProperty helpers, which fall back to defaults when a property is not a plain value.
 * writeToParcel and CREATOR move the record through a Parcel, and they must write and read the
 * same thirteen values in the same order; the Bitmap is not among them. clone gives a shallow
 * copy.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.Log;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Program implements Cloneable, Parcelable
{
    /**
     * Rebuilds a Program in the exact order writeToParcel wrote it; programImage is not carried,
     * so it stays null from the constructor.
     */
    public static final Parcelable.Creator<Program> CREATOR = new Parcelable.Creator<Program>() {
        public Program createFromParcel(Parcel source) {
            Program program = new Program();
            program.programCategory = source.readString();
            program.programCode = source.readString();
            program.programDesc = source.readString();
            program.programDescAlt = source.readString();
            program.itemIndex = source.readInt();
            program.programType = source.readString();
            program.programLink = source.readString();
            program.imageSize = source.readLong();
            program.programPDFSize = source.readLong();
            // readSerializable gives back null for a date that was written as null, so an unset
            // date survives the round trip.
            program.startDate = (Date) source.readSerializable();
            program.endDate = (Date) source.readSerializable();
            program.imageTimeTicks = source.readLong();
            program.programPDFTimeTicks = source.readLong();

            return program;
        }

        public Program[] newArray(int size) {
            return new Program[size];
        }
    };
    public Date startDate = null;
    public Date endDate = null;

    public String programCategory = null;
    public String programCode = null;
    public String programDesc = null;
    public String programDescAlt = null;
    public int itemIndex = 0;
    public String programType = null;
    public String programLink = null;
    public long imageSize = 0;
    public long programPDFSize = 0;

    public Bitmap programImage;
    public long imageTimeTicks; // ticks
    public long programPDFTimeTicks; // ticks

    public Program()
    {
        startDate = null;
        endDate = null;
        programImage = null;
    }

    /**
     * Returns the property's text only when its runtime class is exactly SoapPrimitive; null,
     * nested SoapObjects or subclasses all keep defaultValue.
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
     * Accepts only 6- or 8-character hex text, prefixed with '#' for Color.parseColor: "FF8000"
     * becomes opaque orange 0xFFFF8000, "80FF8000" the same colour at about half alpha. Other
     * lengths, or a parse error, which is logged, return defaultValue.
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
     * Returns null when the property is missing, not a SoapPrimitive or empty; otherwise the text
     * goes to AppConfig's XML date parser.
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
     * Overwrites the record from the SOAP fields and returns this for chaining. programCategory is
     * cleared rather than read, and the two tick fields keep their old values.
     */
    public Program loadFromSoapObject(SoapObject soapObject)
    {
        programCategory = null;
        programCode = getPropertyValue(soapObject, "Program_Code", "");
        programDesc = getPropertyValue(soapObject, "Program_Desc", "");
        programDescAlt = getPropertyValue(soapObject, "Program_Desc_Alt", "");
        // Integer.parseInt throws NumberFormatException on non-numeric text; an absent property
        // yields "0" and so 0.
        itemIndex = Integer.parseInt(getPropertyValue(soapObject, "Item_Index", "0"));
        programType = getPropertyValue(soapObject, "Program_Type", "");
        programLink = getPropertyValue(soapObject, "Program_Link", "");
        // The Program_Image and Program_PDF properties are read as numbers into the size fields,
        // e.g. "20480" gives 20480L.
        imageSize = Long.parseLong(getPropertyValue(soapObject, "Program_Image", "0"));
        programPDFSize = Long.parseLong(getPropertyValue(soapObject, "Program_PDF", "0"));

        startDate = getPropertyDateTimeValue(soapObject, "Program_Start_Date");
        endDate = getPropertyDateTimeValue(soapObject, "Program_End_Date");

        programImage = null;
        return this;
    }

    /**
     * Object.clone copies field by field, so the copy shares the same Date and Bitmap objects; the
     * catch cannot run because the class implements Cloneable.
     */
    @Override
    public Object clone()
    {
        try
        {
            return super.clone();
        }
        catch (CloneNotSupportedException  e)
        {
            throw new Error("This should never happen!");
        }
    }

    @Override
    public int describeContents()
    {
        return 0;
    }

    /**
     * This order is the contract with CREATOR; adding, removing or reordering a write without the
     * matching read shifts every later field.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(programCategory);
        dest.writeString(programCode);
        dest.writeString(programDesc);
        dest.writeString(programDescAlt);
        dest.writeInt(itemIndex);
        dest.writeString(programType);
        dest.writeString(programLink);
        dest.writeLong(imageSize);
        dest.writeLong(programPDFSize);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeLong(imageTimeTicks);
        dest.writeLong(programPDFTimeTicks);
    }
}
