/*
 * Holds one takeaway order and its item lines, keeps the lines and totals consistent, and turns
 * the order into the shapes other layers need. updateItem edits the lines and then calls
 * recalculate, which renumbers them and rebuilds totalAmount and itemCount. recalculateByBranch
 * instead reprices every line from the per-branch lists registered through addPriceMapping, and
 * marks lines the branch does not price with line number -1. getSubmitObj drops those marked
 * lines, while getItemsString and getPayPalItems turn the current lines into a data-table XML
 * string and into payment items. loadFromSoapObject fills only the header fields from a SOAP
 * response.
 */
package com.solledex.QuoteNOW.beans;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;

import com.paypal.android.sdk.payments.PayPalItem;
import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.R;
import com.solledex.QuoteNOW.util.ToolKit;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class Takeaway {

    public String comId = null;
    public String takeawayNo = null;
    public String branchNo = null;
    public Date takeawayTime = null;
    public String contactPerson = null;
    public String contactTelephone = null;
    public String deliveryAddress = null;
    /**
     * Sum of line amounts, rebuilt by recalculate or recalculateByBranch; loadFromSoapObject sets
     * it straight from the response instead.
     */
    public float totalAmount = 0;
    public String remark = null;
    /**
     * Holds one of the STATUS_ codes below; getTakeawayStatusString maps each of them to display
     * text.
     */
    public int takeawayStatus = 0;
    /**
     * Number of lines counted by the last recalculation; recalculateByBranch counts only the lines
     * the branch prices.
     */
    public int itemCount = 0;
    public String responseMessage = null;
    public Date createDate = null;
    public Date lastUpdateDate = null;

    /**
     * Lines in display and submit order; a line's position decides its lineNo and its XML row
     * numbers.
     */
    public ArrayList<TakeawayItem> takeawayItems = new ArrayList<TakeawayItem>();

    /**
     * Maps an item number to its list of per-branch prices; only recalculateByBranch reads it, and
     * clear keeps it.
     */
    private HashMap<String, ArrayList<ItemBranchPrice>> priceMapping = new HashMap<String, ArrayList<ItemBranchPrice>>();
    
    /**
     * Fixed header of the XML table: an inline schema that describes the TakeawayItems row
     * columns, followed by the opening of the diffgram body that the rows are appended into.
     */
    final String tablePrefix = "<DataTable xmlns=\"http://solledex.com/\"><xs:schema xmlns=\"\" xmlns:xs=\"http://www.w3.org/2001/XMLSchema\" xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" id=\"NewDataSet\"><xs:element name=\"NewDataSet\" msdata:IsDataSet=\"true\" msdata:MainDataTable=\"TakeawayItems\" msdata:UseCurrentLocale=\"true\"><xs:complexType><xs:choice minOccurs=\"0\" maxOccurs=\"unbounded\"><xs:element name=\"TakeawayItems\"><xs:complexType><xs:sequence><xs:element name=\"Item_No\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:maxLength value=\"30\"/></xs:restriction></xs:simpleType></xs:element><xs:element name=\"Item_Name\" minOccurs=\"0\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:maxLength value=\"100\"/></xs:restriction></xs:simpleType></xs:element><xs:element name=\"Quantity\" type=\"xs:int\"/><xs:element name=\"Unit_Price\" type=\"xs:decimal\"/><xs:element name=\"Line_Amount\" type=\"xs:decimal\"/><xs:element name=\"Sales_Unit\" minOccurs=\"0\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:maxLength value=\"20\"/></xs:restriction></xs:simpleType></xs:element><xs:element name=\"Remark\" minOccurs=\"0\"><xs:simpleType><xs:restriction base=\"xs:string\"><xs:maxLength value=\"2000\"/></xs:restriction></xs:simpleType></xs:element></xs:sequence></xs:complexType></xs:element></xs:choice></xs:complexType></xs:element></xs:schema><diffgr:diffgram xmlns:msdata=\"urn:schemas-microsoft-com:xml-msdata\" xmlns:diffgr=\"urn:schemas-microsoft-com:xml-diffgram-v1\"><DocumentElement xmlns=\"\">";
    /**
     * The first %d is the 1-based row id and the second is the 0-based row order.
     */
    final String itemPrefix = "<TakeawayItems diffgr:id=\"TakeawayItems%d\" msdata:rowOrder=\"%d\">";
    final String itemItemNo = "<Item_No>%s</Item_No>";
    final String itemItemName = "<Item_Name>%s</Item_Name>";
    final String itemSalesUnit = "<Sales_Unit>%s</Sales_Unit>";
    final String itemQuantity = "<Quantity>%d</Quantity>";
    /**
     * Two decimal places, so 12.5 renders as 12.50.
     */
    final String itemUnitPrice = "<Unit_Price>%.02f</Unit_Price>";
    final String itemLineAmount = "<Line_Amount>%.02f</Line_Amount>";
    final String itemRemark = "<Remark></Remark>";
    final String itemSuffix = "</TakeawayItems>";
    final String tableSuffix = "</DocumentElement></diffgr:diffgram></DataTable>";
    
    final public static int STATUS_ACCEPTED = 1;
    final public static int STATUS_PENDING = 0;
    final public static int STATUS_REJECTED = -1;
    final public static int STATUS_CANCELLED = -2;
    
    /**
     * Returns the quantity of the first line whose item number matches ignoring case, or 0 when no
     * line matches.
     */
    public int getItemQuantity(String itemNo)
    {
    	int oReturn = 0;
    	for(TakeawayItem tmpTakeawayItem : takeawayItems)
    	{
    		if (tmpTakeawayItem.itemNo.equalsIgnoreCase(itemNo))
    		{
    			oReturn = tmpTakeawayItem.quantity;
    			break;
    		}
    	}
    	
    	return oReturn;
    }
    
    /**
     * Builds one XML row per line in list order and wraps the rows in tablePrefix and tableSuffix.
     * For the first line the row opens as TakeawayItems1 with rowOrder 0. An empty list returns an
     * empty string with no wrapper at all, so callers can test the length to see whether there is
     * anything to send.
     */
    public String getItemsString()
    {
    	String oReturn = "";
    	int i = 0;
		TakeawayItem tmpItem = null;
		for(i = 0; i < takeawayItems.size(); i++)
		{
			tmpItem = takeawayItems.get(i);

			String strTemp = String.format(itemPrefix, i + 1, i);
			strTemp += String.format(itemItemNo, tmpItem.itemNo);
			// Only the item name is passed through XML encoding; the other text values go in as
			// they are.
			strTemp += String.format(itemItemName, ToolKit.encodeXmlAttribute(tmpItem.itemName));
			strTemp += String.format(itemQuantity, tmpItem.quantity);
			// the server expects '.' as decimal separator regardless of locale
			strTemp += String.format(itemUnitPrice, tmpItem.unitPrice).replace(",", ".");
			strTemp += String.format(itemLineAmount, tmpItem.lineAmount).replace(",", ".");
			strTemp += itemRemark;
			// A null or empty sales unit still emits an empty Sales_Unit element, so every row has
			// the same columns.
			if (tmpItem.salesUnit == null || tmpItem.salesUnit.equals("")) {
				strTemp += String.format(itemSalesUnit, "");
			} else {
				strTemp += String.format(itemSalesUnit, tmpItem.salesUnit);
			}
			strTemp += itemSuffix;

			oReturn += strTemp;
		}

		if (oReturn.length() > 0) {
			oReturn = tablePrefix + oReturn + tableSuffix;
		}
    	
    	return oReturn;
    }
    
    /**
     * Sets, adds or removes the line for an item number, matched ignoring case. A quantity above
     * zero overwrites the matched line or appends a new one. A quantity of zero or less removes
     * the matched line, and does nothing when no line matches. For example, quantity 3 at price
     * 2.5 gives a line amount of 7.5. Totals are always rebuilt afterwards.
     */
    public void updateItem(String itemNo, String itemName, int quantity, float price, String salesUnit)
    {
    	boolean blnIsRecordFound = false;
    	int i = 0;
    	TakeawayItem tmpTakeawayItem = null;
    	while(i < takeawayItems.size())
    	{
    		tmpTakeawayItem = takeawayItems.get(i);
    		if (tmpTakeawayItem.itemNo.equalsIgnoreCase(itemNo))
    		{
    			blnIsRecordFound = true;
    			if (quantity > 0)
    			{
    				tmpTakeawayItem.itemName = itemName;
    				tmpTakeawayItem.quantity = quantity;
    				tmpTakeawayItem.unitPrice = price;
    				tmpTakeawayItem.lineAmount = quantity * price;
    				tmpTakeawayItem.salesUnit = salesUnit;
    			}
    			else
    			{
    				// Breaking straight after the removal keeps the index loop from reading the
    				// shifted list.
    				takeawayItems.remove(i);
    			}
    			break;
    		}
    		i++;
    	}
    	
    	if (blnIsRecordFound==false && quantity > 0)
    	{
    		tmpTakeawayItem = new TakeawayItem();
    		tmpTakeawayItem.itemNo = itemNo;
    		tmpTakeawayItem.itemName = itemName;
    		tmpTakeawayItem.quantity = quantity;
    		tmpTakeawayItem.unitPrice = price;
    		tmpTakeawayItem.lineAmount = quantity * price;
    		tmpTakeawayItem.salesUnit = salesUnit;
    		takeawayItems.add(tmpTakeawayItem);
    	}
    	
    	// Runs even when nothing changed, so lineNo and totalAmount always follow the current
    	// list.
    	recalculate();
    }
    
    public void recalculate()
    {
    	totalAmount = 0;
    	int iLoop = 0;
    	TakeawayItem tmpTakeawayItem = null;
    	for(iLoop = 0; iLoop < takeawayItems.size(); iLoop++)
    	{
    		tmpTakeawayItem = takeawayItems.get(iLoop);
    		tmpTakeawayItem.lineNo = iLoop + 1;
    		tmpTakeawayItem.lineAmount = tmpTakeawayItem.unitPrice * tmpTakeawayItem.quantity;
    		
    		totalAmount += tmpTakeawayItem.lineAmount; 
    	}
    	
    	itemCount = takeawayItems.size();
    }
    
    /**
     * Keeps the first list registered for an item number and ignores later calls for the same
     * number, so to replace a list, remove it first.
     */
    public void addPriceMapping(String itemNo, ArrayList<ItemBranchPrice> itemBranchPrice)
    {
    	if (priceMapping.containsKey(itemNo) == false)
    	{
    		priceMapping.put(itemNo, itemBranchPrice);
    	}
    }
    
    /**
     * Drops the price list registered for the item number, if there is one, so a later
     * addPriceMapping can register a new list.
     */
    public void removePriceMapping(String itemNo, ArrayList<ItemBranchPrice> itemBranchPrice)
    {
    	if (priceMapping.containsKey(itemNo))
    	{
    		priceMapping.remove(itemNo);
    	}
    }
    
    /**
     * Reprices each line from its registered price list, using the first entry whose branch
     * matches ignoring case. Lines with no list or no matching branch get line number -1 and a
     * zero price and amount, and are left out of itemCount; priced lines are numbered one after
     * another. For example, lines A, B and C with only B unpriced end up numbered 1, -1 and 2,
     * with itemCount 2.
     */
    public void recalculateByBranch(String branchNo)
    {
    	totalAmount = 0;
    	itemCount = 0;
    	int iLoop = 0;
    	TakeawayItem tmpTakeawayItem = null;
    	ArrayList<ItemBranchPrice> prices = null;
    	ItemBranchPrice tmpPrice = null;
    	Iterator<ItemBranchPrice> priceIter = null;
    	String strItemNo = "";
        boolean itemAvailable = false;
    	for(iLoop = 0; iLoop < takeawayItems.size(); iLoop++)
    	{
    		tmpTakeawayItem = takeawayItems.get(iLoop);
    		strItemNo = tmpTakeawayItem.itemNo;
    		
    		prices = priceMapping.get(strItemNo);
            itemAvailable = false;
            if (prices != null)
            {
            	priceIter = prices.iterator();
            	while(priceIter.hasNext())
            	{
            		tmpPrice = priceIter.next();
            		
            		if (tmpPrice.branchNo.equalsIgnoreCase(branchNo))
            		{
            			itemAvailable = true;
            			// Overwrites the stored unit price, so the line's earlier price is lost
            			// once a branch is applied.
            			tmpTakeawayItem.unitPrice = tmpPrice.itemPrice;
            			break;
            		}
            	}
            }
            // items without a price at this branch are marked with line number -1
            if (itemAvailable == false)
            {
            	tmpTakeawayItem.lineNo = -1;
            	tmpTakeawayItem.unitPrice = 0;
            	tmpTakeawayItem.lineAmount = 0;
            }
            else
            {
            	itemCount++;
            	tmpTakeawayItem.lineNo = itemCount;
            	tmpTakeawayItem.lineAmount = tmpTakeawayItem.unitPrice * tmpTakeawayItem.quantity;
            }
    		
    		// Unpriced lines add 0, so totalAmount covers only the lines the branch sells.
    		totalAmount += tmpTakeawayItem.lineAmount; 
    	}
    }

    /**
     * Resets the header fields and empties the line list; the price mappings are kept.
     */
    public void clear()
    {
        this.comId = null;
        this.takeawayNo = null;
        this.branchNo = null;
        this.takeawayTime = null;
        this.contactPerson = null;
        this.contactTelephone = null;
        this.deliveryAddress = null;
        this.totalAmount = 0;
        this.itemCount = 0;
        this.remark = null;
        this.takeawayStatus = 0;
        this.responseMessage = null;
        this.createDate = null;
        this.lastUpdateDate = null;

        this.takeawayItems.clear();
    }
    
    /**
     * Returns null for any status code outside the four STATUS_ constants.
     */
    public String getTakeawayStatusString(Context context)
    {
    	String oReturn = null;
    	if (takeawayStatus == STATUS_PENDING)
    	{
    		oReturn = context.getResources().getString(R.string.pending);
    	}
    	else if (takeawayStatus == STATUS_ACCEPTED)
    	{
    		oReturn = context.getResources().getString(R.string.accepted);
    	}
    	else if (takeawayStatus == STATUS_REJECTED)
    	{
    		oReturn = context.getResources().getString(R.string.rejected);
    	}
    	else if (takeawayStatus == STATUS_CANCELLED)
    	{
    		oReturn = context.getResources().getString(R.string.cancelled);
    	}
    	
    	return oReturn;
    }
    
    /**
     * Returns the property's text when the value is exactly a SoapPrimitive; a missing value or
     * any other type, such as a nested object, gives defaultValue.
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
     * Accepts 6 or 8 characters, read as RRGGBB or AARRGGBB once a '#' is prepended; for example,
     * FF0000 gives opaque red. Any other length, or text the colour parser rejects (which is
     * logged), returns defaultValue.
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
     * Copies the header fields into a new order and fills a new list with the same TakeawayItem
     * objects, so editing a line in one order changes it in the other too. itemCount and the price
     * mappings are not carried over.
     */
    public Takeaway copy()
    {
        Takeaway oReturn = new Takeaway();
        oReturn.comId = this.comId;
        oReturn.takeawayNo = this.takeawayNo;
        oReturn.branchNo = this.branchNo;
        oReturn.takeawayTime = this.takeawayTime;
        oReturn.contactPerson = this.contactPerson;
        oReturn.contactTelephone = this.contactTelephone;
        oReturn.deliveryAddress = this.deliveryAddress;
        oReturn.totalAmount = this.totalAmount;
        oReturn.remark = this.remark;
        oReturn.takeawayStatus = this.takeawayStatus;
        oReturn.responseMessage = this.responseMessage;
        oReturn.createDate = this.createDate;
        oReturn.lastUpdateDate = this.lastUpdateDate;

        oReturn.takeawayItems.clear();
        int iLoop = 0;
        for(iLoop = 0; iLoop < this.takeawayItems.size(); iLoop++)
        {
            oReturn.takeawayItems.add(this.takeawayItems.get(iLoop));
        }

        return oReturn;
    }
    
    /**
     * Works like copy but keeps only lines whose line number is not -1, which are the lines the
     * current branch prices; it shares the same item objects.
     */
    public Takeaway getSubmitObj()
    {
    	Takeaway oReturn = new Takeaway();
        oReturn.comId = this.comId;
        oReturn.takeawayNo = this.takeawayNo;
        oReturn.branchNo = this.branchNo;
        oReturn.takeawayTime = this.takeawayTime;
        oReturn.contactPerson = this.contactPerson;
        oReturn.contactTelephone = this.contactTelephone;
        oReturn.deliveryAddress = this.deliveryAddress;
        oReturn.totalAmount = this.totalAmount;
        oReturn.remark = this.remark;
        oReturn.takeawayStatus = this.takeawayStatus;
        oReturn.responseMessage = this.responseMessage;
        oReturn.createDate = this.createDate;
        oReturn.lastUpdateDate = this.lastUpdateDate;

        oReturn.takeawayItems.clear();
        for(TakeawayItem item : takeawayItems)
	    {
	        if (item.lineNo != -1)
	        {
	        	oReturn.takeawayItems.add(item);
	        }
	    }

        return oReturn;
    }
    
    /**
     * Makes one payment item per line in list order, including any line marked -1, from the name,
     * quantity, unit price and item number, priced in HKD.
     */
    public PayPalItem[] getPayPalItems()
    {
		PayPalItem[] oReturn = new PayPalItem[takeawayItems.size()];

		int iLoop = 0;
		for (iLoop = 0; iLoop < takeawayItems.size(); iLoop++) 
		{
			TakeawayItem item = takeawayItems.get(iLoop);
			
			PayPalItem payPalItem = new PayPalItem(item.itemName, item.quantity, new BigDecimal(item.unitPrice), "HKD", item.itemNo);

			oReturn[iLoop] = payPalItem;
		}

		return oReturn;
    }

    /**
     * Fills the header fields only; lines are not read here. Missing strings become empty, missing
     * dates become null, and a missing total or status becomes 0. A non-numeric total or status
     * throws NumberFormatException. Returns this so calls can be chained.
     */
    public Takeaway loadFromSoapObject(SoapObject takeawaySoapObject)
    {
        this.comId = getPropertyValue(takeawaySoapObject, "Com_ID", "");
        this.takeawayNo = getPropertyValue(takeawaySoapObject, "Takeaway_No", "");
        this.branchNo = getPropertyValue(takeawaySoapObject, "Branch_No", "");
        this.takeawayTime = getPropertyDateTimeValue(takeawaySoapObject, "Takeaway_Time");
        this.contactPerson = getPropertyValue(takeawaySoapObject, "Contact_Person", "");
        this.contactTelephone = getPropertyValue(takeawaySoapObject, "Contact_Tel", "");
        this.deliveryAddress = getPropertyValue(takeawaySoapObject, "Delivery_Address", "");
        this.totalAmount = Float.parseFloat(getPropertyValue(takeawaySoapObject, "Total_Amount", "0"));
        this.remark = getPropertyValue(takeawaySoapObject, "Remark", "");
        this.takeawayStatus = Integer.parseInt(getPropertyValue(takeawaySoapObject, "Takeaway_Status", "0"));
        this.responseMessage = getPropertyValue(takeawaySoapObject, "Response_Message", "");
        this.createDate = getPropertyDateTimeValue(takeawaySoapObject, "Create_Date");
        this.lastUpdateDate = getPropertyDateTimeValue(takeawaySoapObject, "Last_Update_Date");
    	
        return this;
    }
}
