/*
 * Holds a ticket's ID, number and last update time, read from a SOAP object by loadFromSoapObject;
 * the constructor and clear both leave empty strings and a null date.
 */
package com.solledex.QuoteNOW.beans;

import com.solledex.QuoteNOW.AppConfig;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Ticket {
	public String ticketId = null;
	public String ticketNumber = null;
	public Date lastUpdateDate = null;

	public Ticket()
	{
		ticketId = "";
		ticketNumber = "";
		lastUpdateDate = null;
	}

	public void clear()
	{
		ticketId = "";
		ticketNumber = "";
		lastUpdateDate = null;
	}

	/**
	 * Returns the text of a SoapPrimitive property, or defaultValue for a missing value or any
	 * other type.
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
	 * Returns null unless the property is a non-empty SoapPrimitive, which is parsed as an XML
	 * date-time.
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
	 * A missing ID or number becomes an empty string and a missing date becomes null; returns
	 * this.
	 */
	public Ticket loadFromSoapObject(SoapObject ticketSoapObject)
	{
		this.ticketId = getPropertyValue(ticketSoapObject, "Ticket_ID", "");
		this.ticketNumber = getPropertyValue(ticketSoapObject, "Ticket_No", "");
		this.lastUpdateDate = getPropertyDateTimeValue(ticketSoapObject, "Last_Update_Date");

		return this;
	}
}
