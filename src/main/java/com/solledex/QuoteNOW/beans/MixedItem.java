/*
 * Represents one row of a mixed listing that can be an item, program or product category, an item,
 * a program or a product, with tableType saying which group of fields applies. A row is filled
 * either from a SOAP SoapObject by loadFromSoapObject or from a Category, Item or Program by the
 * matching copyFrom, and each copyFrom first resets everything through clear. extractItem and
 * extractProgram go the other way, building a bean from this row's fields. The Bitmap fields are
 * never read from SOAP, so they hold only what copyFrom or a caller assigns.
 */
package com.solledex.QuoteNOW.beans;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Log;

import java.util.Date;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class MixedItem {
    public String comId;
    // Category
    public String categoryCode;
    public String categoryDescription;
    public String categoryDescriptionAlt;
    public long categoryImageSize;
    // Item
    public String itemNo;
    public String itemName;
    public float sellingPrice;
    public long itemImageSize;
    // Program
    public String programCode;
    public String programDescription;
    public String programDescriptionAlt;
    public long programImageSize;
    public long programPDFSize;
    public String programType;
    public String programLink;
    public Date programStartDate;
    public Date programEndDate;
    // Product
    public String productCode;
    public String productDescription;
    public String productDescriptionAlt;
    public int productImageSize;

    public String parentCategory;
    public int itemIndex;
    public int childCount;
    /**
     * null when unset or when the source supplied no type; getTableTypeString maps it back to the
     * underscored SOAP spelling.
     */
    public TableType tableType;
    /**
     * Although this is a boxed Boolean, clear and loadFromSoapObject always leave it non-null.
     */
    public Boolean invisible;
    public Bitmap categoryImage;
    public Bitmap itemImage;
    public Bitmap programImage;
    public Bitmap productImage;
    /**
     * Set to -1 by clear, and -1 is also the default when Page_Layout is absent from the SOAP
     * data.
     */
    public int pageLayout;

    public int isCampaignEnabled;
    public Date campaignStartDate;
    public Date campaignEndDate;
    public int isDailyCampaign;

    public int isNonVotingItem;
    public int countOfVote;

    public enum TableType {
        ITEMCATEGORY,
        PROGRAMCATEGORY,
        PRODUCTCATEGORY,
        ITEM,
        PROGRAM,
        PRODUCT
    }

    /**
     * Delegates to clear, so a new row and a reset row start from the same defaults.
     */
    public MixedItem() {
        this.clear();
    }

    /**
     * Strings become empty rather than null; dates, bitmaps and tableType become null; numbers
     * become 0, except pageLayout at -1 and isNonVotingItem at 1. Each copyFrom calls this first,
     * so fields its source does not supply never keep values from a previous use of the object.
     */
    public void clear() {
        this.comId = "";
        this.categoryCode = "";
        this.categoryDescription = "";
        this.categoryDescriptionAlt = "";
        this.categoryImageSize = 0;
        this.itemNo = "";
        this.itemName = "";
        this.sellingPrice = 0.0f;
        this.itemImageSize = 0;
        this.programCode = "";
        this.programDescription = "";
        this.programDescriptionAlt = "";
        this.programImageSize = 0;
        this.programPDFSize = 0;
        this.programType = "";
        this.programLink = "";
        this.programStartDate = null;
        this.programEndDate = null;
        this.productCode = "";
        this.productDescription = "";
        this.productDescriptionAlt = "";
        this.productImageSize = 0;
        this.parentCategory = "";
        this.itemIndex = 0;
        this.childCount = 0;
        this.tableType = null;
        this.invisible = false;
        this.categoryImage = null;
        this.itemImage = null;
        this.programImage = null;
        this.productImage = null;
        this.pageLayout = -1;
        this.isCampaignEnabled = 0;
        this.campaignStartDate = null;
        this.campaignEndDate = null;
        this.isDailyCampaign = 0;
        this.isNonVotingItem = 1;
        this.countOfVote = 0;
    }

    /**
     * Returns the property's text only when its class is exactly SoapPrimitive. Anything else,
     * including an absent property, gives defaultValue.
     */
    public String getPropertyValue(SoapObject soapObject, String propertyName, String defaultValue) {
        String strValue = defaultValue;
        Object valueObject = soapObject.getPropertySafely(propertyName);
        if (valueObject != null && valueObject.getClass() == SoapPrimitive.class) strValue = valueObject.toString();
        return strValue;
    }

    /**
     * Accepts only 6 or 8 characters, read as #RRGGBB or #AARRGGBB; for example, "80FFFFFF" gives
     * roughly half-transparent white. Other lengths, and strings parseColor rejects, return
     * defaultValue, and a rejection is logged.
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
     * This is the inverse of the name matching in loadFromSoapObject: each constant maps to its
     * underscored name, for example ITEMCATEGORY to "ITEM_CATEGORY". A null tableType yields null.
     */
    public String getTableTypeString() {
        String strTableType = (this.tableType == TableType.ITEMCATEGORY) ? "ITEM_CATEGORY"
                : (this.tableType == TableType.PROGRAMCATEGORY) ? "PROGRAM_CATEGORY"
                : (this.tableType == TableType.PRODUCTCATEGORY) ? "PRODUCT_CATEGORY"
                : (this.tableType == TableType.ITEM) ? "ITEM"
                : (this.tableType == TableType.PROGRAM) ? "PROGRAM"
                : (this.tableType == TableType.PRODUCT) ? "PRODUCT"
                : null ;
        return strTableType;
    }

    /**
     * Unlike copyFrom, this does not call clear first. programStartDate, programEndDate, the
     * campaign dates, isDailyCampaign and the vote fields therefore keep whatever they held
     * before. Numeric properties are parsed from text: absent ones take the defaults shown, while
     * malformed ones throw NumberFormatException partway through.
     */
    public MixedItem loadFromSoapObject(SoapObject soapObject) {
        comId = getPropertyValue(soapObject, "Com_ID", "");
        categoryCode = getPropertyValue(soapObject, "Category_Code", "");
        categoryDescription = getPropertyValue(soapObject, "Category_Desc", "");
        categoryDescriptionAlt = getPropertyValue(soapObject, "Category_Desc_Alt", "");
        categoryImageSize = Long.parseLong(getPropertyValue(soapObject, "Category_Image", "0"));
        itemNo = getPropertyValue(soapObject, "Item_No", "");
        itemName = getPropertyValue(soapObject, "Item_Name", "");
        sellingPrice = Float.parseFloat(getPropertyValue(soapObject, "Selling_Price", "0.0"));
        itemImageSize = Long.parseLong(getPropertyValue(soapObject, "Item_Image", "0"));
        programCode = getPropertyValue(soapObject, "Program_Code", "");
        programDescription = getPropertyValue(soapObject, "Program_Desc", "");
        programDescriptionAlt = getPropertyValue(soapObject, "Program_Desc_Alt", "");
        programImageSize = Long.parseLong(getPropertyValue(soapObject, "Program_Image", "0"));
        programPDFSize = Long.parseLong(getPropertyValue(soapObject, "Program_PDF", "0"));
        programType = getPropertyValue(soapObject, "Program_Type", "");
        programLink = getPropertyValue(soapObject, "Program_Link", "");
        productCode = getPropertyValue(soapObject, "Product_Code", "");
        productDescription = getPropertyValue(soapObject, "Product_Desc", "");
        productDescriptionAlt = getPropertyValue(soapObject, "Product_Desc_Alt", "");
        productImageSize = Integer.parseInt(getPropertyValue(soapObject, "Product_Image", "0"));
        parentCategory = getPropertyValue(soapObject, "Parent_Category", "");
        itemIndex = Integer.parseInt(getPropertyValue(soapObject, "Item_Index", "0"));
        childCount = Integer.parseInt(getPropertyValue(soapObject, "Child_Count", "0"));
        pageLayout = Integer.parseInt(getPropertyValue(soapObject, "Page_Layout", "-1"));
        isCampaignEnabled = Integer.parseInt(getPropertyValue(soapObject, "Is_Campaign_Enabled", "0"));
        // Using null as the default lets an absent Table_Type be told apart from any string.
        // Matching ignores case, so "item_category" also selects ITEMCATEGORY.
        String strTableType = getPropertyValue(soapObject, "Table_Type", null) ;
        // A present but unrecognised name matches no branch and leaves tableType at its previous
        // value.
        if (strTableType != null) {
            if (strTableType.compareToIgnoreCase("ITEM_CATEGORY") == 0) tableType = TableType.ITEMCATEGORY;
            else if (strTableType.compareToIgnoreCase("PROGRAM_CATEGORY") == 0) tableType = TableType.PROGRAMCATEGORY;
            else if (strTableType.compareToIgnoreCase("PRODUCT_CATEGORY") == 0) tableType = TableType.PRODUCTCATEGORY;
            else if (strTableType.compareToIgnoreCase("ITEM") == 0) tableType = TableType.ITEM;
            else if (strTableType.compareToIgnoreCase("PROGRAM") == 0) tableType = TableType.PROGRAM;
            else if (strTableType.compareToIgnoreCase("PRODUCT") == 0) tableType = TableType.PRODUCT;
        }
        else tableType = null;
        // Only the exact text "1" counts as true; values such as "true" or " 1" give false.
        invisible = getPropertyValue(soapObject, "Invisible", "0").equals("1");

        // Images are not read from the SOAP object, so any bitmaps attached earlier are dropped
        // here.
        categoryImage = null;
        itemImage = null;
        programImage = null;
        productImage = null;

        return this;
    }

    /**
     * Only itemNo and itemName are carried over. The other Item fields keep the values a new Item
     * starts with, for example quantity 1 and sellingPrice 0.
     */
    public Item extractItem() {
        Item aItem = new Item();
        aItem.itemNO = itemNo;
        aItem.itemName = itemName;
        return aItem;
    }

    /**
     * Copies the code, both descriptions, PDF size, type and link into a new Program. The image
     * size, category, dates and index are not transferred.
     */
    public Program extractProgram() {
        Program program = new Program();
        program.programCode = programCode;
        program.programDesc = programDescription;
        program.programDescAlt = programDescriptionAlt;
        program.programPDFSize = programPDFSize;
        program.programType = programType;
        program.programLink = programLink;
        return program;
    }

    /**
     * Maps the Category's own TableType to the matching category constant of this enum; any other
     * value leaves tableType null from clear. The category bitmap reference is shared with the
     * Category, not copied.
     */
    public MixedItem copyFrom(Category category) {
        this.clear();
        this.comId = category.comId;
        this.categoryCode = category.categoryCode;
        this.categoryDescription = category.categoryDescription;
        this.categoryDescriptionAlt = category.categoryDescriptionAlt;
        this.categoryImageSize = category.imageSize;
        this.parentCategory = category.parentCategory;
        if (category.tableType == Category.TableType.ITEMCATEGORY) this.tableType = TableType.ITEMCATEGORY;
        else if (category.tableType == Category.TableType.PROGRAMCATEGORY) this.tableType = TableType.PROGRAMCATEGORY;
        else if (category.tableType == Category.TableType.PRODUCTCATEGORY) this.tableType = TableType.PRODUCTCATEGORY;
        this.itemIndex = category.itemIndex;
        this.childCount = category.childCount;
        this.invisible = category.invisible;
        this.categoryImage = category.categoryImage;
        this.pageLayout = category.pageLayout;
        this.isCampaignEnabled = category.isCampaignEnabled;
        this.campaignStartDate = category.campaignStartDate;
        this.campaignEndDate = category.campaignEndDate;
        this.isDailyCampaign = category.isDailyCampaign;
        return this;
    }

    /**
     * The item's category becomes categoryCode and its mainImageSize becomes itemImageSize, while
     * tableType is always set to ITEM.
     */
    public MixedItem copyFrom(Item item) {
        this.clear();
        this.itemNo = item.itemNO;
        this.itemName = item.itemName;
        this.categoryCode = item.category;
        this.sellingPrice = item.sellingPrice;
        this.itemImageSize = item.mainImageSize;
        this.tableType = TableType.ITEM;
        this.itemIndex = item.itemIndex;
        this.isNonVotingItem = item.isNonVotingItem;
        this.countOfVote = item.countOfVote;
        return this;
    }

    /**
     * programCategory goes into categoryCode, matching how copyFrom(Item) fills that field, and
     * tableType is always set to PROGRAM.
     */
    public MixedItem copyFrom(Program program) {
        this.clear();
        this.programCode = program.programCode;
        this.programDescription = program.programDesc;
        this.programDescriptionAlt = program.programDescAlt;
        this.categoryCode = program.programCategory;
        this.programImageSize = program.imageSize;
        this.programPDFSize = program.programPDFSize;
        this.programType = program.programType;
        this.programLink = program.programLink;
        this.programStartDate = program.startDate;
        this.programEndDate = program.endDate;
        this.tableType = TableType.PROGRAM;
        this.itemIndex = program.itemIndex;
        return this;
    }
}
