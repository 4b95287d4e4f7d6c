/*
 * Turns XML responses from a SOAP web service, passed in as strings, into the app's beans, arrays
 * and simple values. Every public method runs the same pull-parsing loop: it wraps the string in a
 * reader and runs a KXmlParser with namespace processing on. It remembers the latest tag name in
 * nodeName, raises isFound on a START_TAG it wants, and stores the first TEXT event that follows
 * into the matching field. List parsers open a fresh bean on the record element's START_TAG and
 * append it on that element's END_TAG, so field elements must sit inside a record element. All
 * calls go through the one instance from getInstance, so they share nodeName, and each call sets
 * it from its own input before reading it.
 */
package com.solledex.QuoteNOW.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.CellWithIconText;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.Program;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.kobjects.base64.Base64;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Eagerly created singleton whose only mutable state is nodeName. Each method sets nodeName from
 * its own document before reading it, so the methods can be called in any order.
 */
public class ParserManager {
    /**
     * Built during class initialisation, so getInstance never returns null and needs no locking.
     */
    private static final ParserManager manager = new ParserManager();
    /**
     * Name of the most recent START_TAG, or END_TAG in the methods that handle end tags. The TEXT
     * branches read it to decide which field the text belongs to. It lives on the shared instance
     * rather than in each call, so calls running at once on different threads write the same
     * field.
     */
    private String nodeName = null;
    /**
     * Fault element names used by parseQuotaionNo with equalsIgnoreCase. With namespace processing
     * on, getName returns the local part of a prefixed tag, which is the form FaultNode2 holds.
     */
    private static String FaultNode1 = "SOAP-ENV:faultstring";
    private static String FaultNode2 = "faultstring";


    /**
     * Private so the only instance is the one held in manager.
     */
    private ParserManager() {
    }

    public static ParserManager getInstance() {
        return manager;
    }

    /**
     * Collects the text of every Item_No element into a list of CellWithIconText, one cell per
     * element, in document order; only the no field of each cell is set. Parser and I/O exceptions
     * propagate to the caller. The text is not trimmed, so any whitespace around the number stays
     * in cell.no.
     */
    public ArrayList<CellWithIconText> parseItemNoInCategory(String xml) throws XmlPullParserException, IOException {
        String foundItemNode = "Item_No";
        ArrayList<CellWithIconText> catlist = new ArrayList<CellWithIconText>();
        // isFound marks that the next TEXT event belongs to the tag just opened. It is cleared as
        // soon as that text is read.
        boolean isFound = false;
        // cell stays null until an Item_No start tag. It is reset after being added, so a later
        // element never reuses it.
        CellWithIconText cell = null;
        // getBytes and InputStreamReader both use the platform default charset, so the reader
        // gives back the same characters for any text that charset can encode.
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        // A fresh parser per call; the parser, reader and stream are local and left to garbage
        // collection.
        KXmlParser kParser = new KXmlParser();

        // With namespaces processed, getName returns local names, so a prefixed ns:Item_No tag
        // still matches "Item_No".
        kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        kParser.setInput(isr);

        // Right after setInput the event is START_DOCUMENT, so the first pass through the loop
        // only advances with next().
        int eventType = kParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                nodeName = kParser.getName();
                // A new cell opens on each Item_No start tag. A previous cell whose element had no
                // text is therefore dropped instead of being added.
                if (nodeName.equals(foundItemNode)) {
                    isFound = true;
                    cell = new CellWithIconText();
                }
            } else if (eventType == XmlPullParser.TEXT && isFound) {
                isFound = false;
                String value = kParser.getText();
                // Rechecks the name because isFound survives an Item_No element with no text. If
                // another tag has started since then, this text is discarded and the open cell
                // with it.
                if (nodeName.equals(foundItemNode)) {
                    cell.no = value;
                    catlist.add(cell);
                    cell = null;
                }
            }
            // Advancing at the bottom of the loop means every branch, including the empty one,
            // moves on to the next event.
            eventType = kParser.next();
        }

        // Empty when the document has no Item_No elements.
        return catlist;
    }


    /**
     * Builds one Item per QN2Table element with its number, name, selling price, index and the
     * Item_Image01 value. A QN2Table start tag opens the item and its end tag appends it, so the
     * list keeps document order. XML and I/O errors are printed and the items finished so far are
     * returned. A NumberFormatException from a malformed number is not caught here and reaches the
     * caller.
     */
    public ArrayList<Item> parseItemByCategory(String xml) {
        String newItemNode = "QN2Table";
        String foundItemNO = "Item_No";
        String foundItemName = "Item_Name";
        String foundSellingPrice = "Selling_Price";
        String foundItemIndex = "Item_Index";
        String foundItemImage01 = "Item_Image01";


        boolean isFound = false;
        // item is null between records; only a QN2Table start tag makes it non-null.
        Item item = null;
        ArrayList<Item> itemList = new ArrayList<Item>();
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {

                    // Field tags must appear inside a QN2Table. Before the first one, item is null
                    // and storing text into it throws NullPointerException.
                    nodeName = kParser.getName();
                    if (nodeName.equals(newItemNode)) {
                        item = new Item();
                    } else if (nodeName.equals(foundItemName)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemNO)) {
                        isFound = true;
                    } else if (nodeName.equals(foundSellingPrice)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemIndex)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemImage01)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (isFound) {
                        isFound = false;
                        // Trimmed so the numeric parses below accept padded values, e.g. " 12.50 "
                        // becomes 12.5f.
                        String value = kParser.getText().trim();
                        if (nodeName.equals(foundItemNO)) {
                            item.itemNO = value;
                        } else if (nodeName.equals(foundItemName)) {
                            item.itemName = value;
                        } else if (nodeName.equals(foundSellingPrice)) {
                            // Float.parseFloat throws NumberFormatException on empty or
                            // non-numeric text. Only XML and I/O exceptions are caught below.
                            item.sellingPrice = Float.parseFloat(value);
                        } else if (nodeName.equals(foundItemIndex)) {
                            item.itemIndex = Integer.parseInt(value);
                        } else if (nodeName.equals(foundItemImage01)) {
                            // The Item_Image01 element holds a whole number, stored as
                            // mainImageSize; a decimal value throws NumberFormatException.
                            item.mainImageSize = Integer.parseInt(value);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    // nodeName takes the end tag's name here. Text after a field's end tag is
                    // already ignored because isFound was cleared when the field's text was read.
                    nodeName = kParser.getName();
                    // Only the record's end tag commits the item; end tags of field elements fall
                    // through.
                    if (nodeName.equals(newItemNode)) {
                        itemList.add(item);
                        item = null;
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            // The error is swallowed after printing. A broken document therefore yields the items
            // finished before the error, and any half-built item is dropped.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return itemList;
    }


    /**
     * Works like parseItemByCategory but reads only Item_No and Item_Name and leaves both
     * untrimmed. It stamps every item with the caller's itemCategory when its QN2Table closes.
     * Parser and I/O exceptions propagate instead of being printed, so the caller gets no partial
     * list.
     */
    public ArrayList<Item> parseProductNoInCategory(String xml, String itemCategory) throws XmlPullParserException, IOException {
        String newItemNode = "QN2Table";
        String foundItemNO = "Item_No";
        String foundItemName = "Item_Name";
        ArrayList<Item> itemlist = new ArrayList<Item>();
        boolean isFound = false;
        // Null outside a QN2Table; a field tag before the first record throws NullPointerException
        // when its text is stored.
        Item aItem = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        kParser.setInput(isr);
        int eventType = kParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                nodeName = kParser.getName();
                if (nodeName.equals(newItemNode)) {
                    aItem = new Item();
                } else if (nodeName.equals(foundItemNO)) {
                    isFound = true;
                } else if (nodeName.equals(foundItemName)) {
                    isFound = true;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                if (isFound) {
                    isFound = false;
                    String value = kParser.getText();
                    if (nodeName.equals(foundItemNO)) {
                        aItem.itemNO = value;
                    } else if (nodeName.equals(foundItemName)) {
                        aItem.itemName = value;
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                nodeName = kParser.getName();
                if (nodeName.equals(newItemNode)) {
                    // The category comes from the argument, not the XML, so every item from one
                    // call shares it.
                    aItem.category = itemCategory;
                    itemlist.add(aItem);
                    aItem = null;
                }
            }
            eventType = kParser.next();
        }

        return itemlist;
    }


    /**
     * Reads one item's detail fields into a single Item created before parsing, so the result is
     * never null even when no field is found. Fields are matched wherever they sit in the
     * document, and a repeated element overwrites the earlier value. XML and I/O errors are
     * printed and the fields read before the failure are kept.
     */
    public Item parseItem(String xml) {
        String foundItemNO = "Item_No";
        String foundImageTimeTicks1 = "Image_Time_Ticks_01";
        String foundImageTimeTicks2 = "Image_Time_Ticks_02";
        String foundImageTimeTicks3 = "Image_Time_Ticks_03";
        String foundImageTimeTicks4 = "Image_Time_Ticks_04";
        String foundItemImage360Count = "Item_360";
        String foundItemSpecCount = "Item_Spec";
        String foundItemFactCount = "Item_Fact";
        String foundItemName = "Item_Name";
        String foundItemDescription = "Item_Description";
        String foundSalesUnit = "Sales_Unit";
        String foundSellingPrice = "Selling_Price";
        String foundDiscountRate = "Discount_Rate";
        String foundMOQ = "MOQ";
        String foundUnitCost = "Unit_Cost";
        String foundStockBalance1 = "Stock_Balance1";
        String foundStockBalance2 = "Stock_Balance2";
        String foundLatitude = "Latitude";
        String foundLongitude = "Longitude";


        boolean isFound = false;
        Item item = new Item();
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();

                    // Item_No is tested in its own if. The chain that follows only ever sets
                    // isFound, so the outcome matches one longer chain.
                    if (nodeName.equals(foundItemNO)) {
                        isFound = true;
                    }
                    if (nodeName.equals(foundItemName)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemDescription)) {
                        isFound = true;
                    } else if (nodeName.equals(foundSalesUnit)) {
                        isFound = true;
                    } else if (nodeName.equals(foundSellingPrice)) {
                        isFound = true;
                    } else if (nodeName.equals(foundDiscountRate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundMOQ)) {
                        isFound = true;
                    } else if (nodeName.equals(foundUnitCost)) {
                        isFound = true;
                    } else if (nodeName.equals(foundStockBalance1)) {
                        isFound = true;
                    } else if (nodeName.equals(foundStockBalance2)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLatitude)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLongitude)) {
                        isFound = true;
                    } else if (nodeName.equals(foundImageTimeTicks1)) {
                        isFound = true;
                    } else if (nodeName.equals(foundImageTimeTicks2)) {
                        isFound = true;
                    } else if (nodeName.equals(foundImageTimeTicks3)) {
                        isFound = true;
                    } else if (nodeName.equals(foundImageTimeTicks4)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemImage360Count)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemSpecCount)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemFactCount)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(foundItemNO)) {
                        item.itemNO = value;
                    } else if (nodeName.equals(foundItemName)) {
                        item.itemName = value;
                    } else if (nodeName.equals(foundItemDescription)) {
                        item.itemDescription = value;
                    } else if (nodeName.equals(foundSalesUnit)) {
                        item.salesUnit = value;
                    } else if (nodeName.equals(foundSellingPrice)) {
                        // Float.valueOf parses the same forms as parseFloat; the boxed result is
                        // unboxed into the field.
                        item.sellingPrice = Float.valueOf(value);
                    } else if (nodeName.equals(foundDiscountRate)) {
                        item.discountRate = Float.valueOf(value);
                    } else if (nodeName.equals(foundMOQ)) {
                        // MOQ may arrive with a fractional part. It is read as a float and cast,
                        // which truncates toward zero: "12.0" gives 12 and "12.9" also gives 12.
                        float  moq = Float.valueOf(value);
                        item.moq = (int) moq;
                    } else if (nodeName.equals(foundUnitCost)) {
                        float uCost = Float.valueOf(value);
                        item.unitCost = uCost;
                    } else if (nodeName.equals(foundStockBalance1)) {
                        // Both stock balances keep their fractional part as float values.
                        float stockBalance = Float.valueOf(value);
                        item.stockBalance1 = stockBalance;
                    } else if (nodeName.equals(foundStockBalance2)) {
                        float stockBalance = Float.valueOf(value);
                        item.stockBalance2 = stockBalance;
                    } else if (nodeName.equals(foundLatitude)) {
                        // Coordinates are stored as float, which keeps about seven significant
                        // digits.
                        item.latitude = Float.parseFloat(value);
                    } else if (nodeName.equals(foundLongitude)) {
                        item.longitude = Float.parseFloat(value);
                    } else if (nodeName.equals(foundImageTimeTicks1)) {
                        // Long.parseLong accepts only an integer string with an optional sign;
                        // "1.0" or empty text throws NumberFormatException.
                        item.imageTimeTicks1 = Long.parseLong(value);
                    } else if (nodeName.equals(foundImageTimeTicks2)) {
                        item.imageTimeTicks2 = Long.parseLong(value);
                    } else if (nodeName.equals(foundImageTimeTicks3)) {
                        item.imageTimeTicks3 = Long.parseLong(value);
                    } else if (nodeName.equals(foundImageTimeTicks4)) {
                        item.imageTimeTicks4 = Long.parseLong(value);
                    } else if (nodeName.equals(foundItemImage360Count)) {
                        // The counts from Item_360, Item_Spec and Item_Fact go to item360Size,
                        // itemSpecSize and itemFactSize as whole numbers.
                        item.item360Size = Integer.parseInt(value);
                    } else if (nodeName.equals(foundItemSpecCount)) {
                        item.itemSpecSize = Integer.parseInt(value);
                    } else if (nodeName.equals(foundItemFactCount)) {
                        item.itemFactSize= Integer.parseInt(value);
                    }
                } 
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Fills a Company from a CompanyProfile element. Text fields are copied, Can_Create_Quotation
     * and Can_Import_Document become booleans, and the seven color elements become Android color
     * ints. The Company exists only after the CompanyProfile start tag, so a response without one
     * returns null, and a stored field that appears before it throws NullPointerException. XML and
     * I/O errors are printed and the partly filled company is returned.
     */
    public Company parseCompanyProfile(String xml) {

        String companyRootNode = "CompanyProfile";
        String foundComId = "Com_ID";
        String foundComName = "Com_Name";
        String foundComTel = "Com_Tel";
        String foundComFax = "Com_Fax";
        String foundComEmail = "Com_Email";
        String foundComAddress = "Com_Address";
        String foundEnquiryHotline = "Enquiry_Hotline";
        String foundCurrency = "Currency";


        String fountIsVisible = "Is_Visible";
        String foundServiceStartDate = "Service_Start_Date";
        String foundItemLimit = "Item_Limit";
        String foundQuotationLimit = "Quotation_Limit";
        String foundIsItemInvisible = "Is_Item_Invisible";
        String foundIsProgramInvisible = "Is_Program_Invisible";
        String foundIsProductInvisible = "Is_Product_Invisible";
        String foundIsServiceInvisible = "Is_Service_Invisible";
        String foundIsUserInvisible = "Is_User_Invisible";
        String foundApplicationInternetLink = "Application_Internet_Link";
        String foundValidApplicationVersion = "Valid_Application_Version";
        String foundLatestApplicationVersion = "Latest_Application_Version";
        String foundCreateBy = "Create_By";
        String foundCreateDate = "Create_Date";
        String foundLastUpdateBy = "Last_Update_By";
        String foundLastUpdateDate = "Last_Update_Date";
        String foundCanCreateQuotation = "Can_Create_Quotation";
        String foundCanImportDocument = "Can_Import_Document";
        String foundIsItemVisible = "Is_Item_Visible";
        String foundIsProgramVisible = "Is_Program_Visible";
        String foundIsProductVisible = "Is_Product_Visible";
        String foundIsServiceVisible = "Is_Service_Visible";
        String foundIsUserVisible = "Is_User_Visible";
        String foundIsHotItemsVisible = "Is_Hot_Items_Visible";

        String foundEmailSub = "EmailSub";
        String foundEmailBody = "EmailBody";

        String foundApplicationCaptionColor = "Application_Caption_Color";
        String foundCategoryCaptionColor = "Category_Caption_Color";
        String foundCategoryPriceColor = "Category_Price_Color";
        String foundItemCaptionColor = "Item_Caption_Color";
        String foundItemPriceColor = "Item_Price_Color";
        String foundItemDescriptionColor = "Item_Description_Color";
        String foundItemBackgroundColor = "Item_Background_Color";

        String foundMainButtonLink01 = "Main_Button_Link01";
        String foundMainButtonLink02 = "Main_Button_Link02";
        String foundMainButtonLink03 = "Main_Button_Link03";
        String foundMainButtonLink04 = "Main_Button_Link04";

        boolean isFound = false;
        // Stays null until the CompanyProfile start tag and is returned as is if that tag never
        // appears.
        Company company = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();

                    // A second CompanyProfile start tag replaces the object, discarding what was
                    // read into the first.
                    if (nodeName.equals(companyRootNode)) {
                        company = new Company();
                    } else if (nodeName.equals(foundComId)) {
                        isFound = true;
                    }
                    // A separate if rather than else-if. Com_ID matches none of these names and
                    // nothing here clears the flag, so a Com_ID tag keeps isFound set.
                    if (nodeName.equals(foundComName)) {
                        isFound = true;
                    } else if (nodeName.equals(foundComTel)) {
                        isFound = true;
                    } else if (nodeName.equals(foundComFax)) {
                        isFound = true;
                    } else if (nodeName.equals(foundComEmail)) {
                        isFound = true;
                    } else if (nodeName.equals(foundComAddress)) {
                        isFound = true;
                    } else if (nodeName.equals(foundEnquiryHotline)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCurrency)) {
                        isFound = true;
                    } else if (nodeName.equals(fountIsVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundServiceStartDate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemLimit)) {
                        isFound = true;
                    } else if (nodeName.equals(foundQuotationLimit)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsItemInvisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsProgramInvisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsProductInvisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsServiceInvisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsUserInvisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundApplicationInternetLink)) {
                        isFound = true;
                    } else if (nodeName.equals(foundValidApplicationVersion)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLatestApplicationVersion)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCreateBy)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCreateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLastUpdateBy)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLastUpdateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCanCreateQuotation)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCanImportDocument)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsItemVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsProgramVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsProductVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsServiceVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsUserVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundIsHotItemsVisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundEmailSub)) {
                        isFound = true;
                    } else if (nodeName.equals(foundEmailBody)) {
                        isFound = true;
                    } else if (nodeName.equals(foundApplicationCaptionColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCategoryCaptionColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCategoryPriceColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemCaptionColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemPriceColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemDescriptionColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemBackgroundColor)) {
                        isFound = true;
                    } else if (nodeName.equals(foundMainButtonLink01)) {
                        isFound = true;
                    } else if (nodeName.equals(foundMainButtonLink02)) {
                        isFound = true;
                    } else if (nodeName.equals(foundMainButtonLink03)) {
                        isFound = true;
                    } else if (nodeName.equals(foundMainButtonLink04)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    // Trimming matters for the colors below, since a padded hex value would not
                    // form a valid color string.
                    String value = kParser.getText().trim();
                    if (nodeName.equals(foundComId)) {
                        company.comId = value;
                    } else if (nodeName.equals(foundComName)) {
                        company.comName = value;
                    } else if (nodeName.equals(foundComTel)) {
                        company.comTel = value;
                    } else if (nodeName.equals(foundComFax)) {
                        company.comFax = value;
                    } else if (nodeName.equals(foundComEmail)) {
                        company.comEmail = value;
                    } else if (nodeName.equals(foundComAddress)) {
                        company.comAddress = value;
                    } else if (nodeName.equals(foundEnquiryHotline)) {
                        company.enquiryHotline = value;
                    } else if (nodeName.equals(foundCurrency)) {
                        company.currency = value;
                    } else if (nodeName.equals(foundCanCreateQuotation)) {
                        // Boolean.parseBoolean yields true only for "true" in any letter case;
                        // "1", "yes" or empty text give false.
                        company.canCreateQuotation = Boolean.parseBoolean(value);
                    } else if (nodeName.equals(foundCanImportDocument)) {
                        company.canImportDocument = Boolean.parseBoolean(value);
                    } else if (nodeName.equals(foundEmailSub)) {
                        company.emailSub = value;
                    } else if (nodeName.equals(foundEmailBody)) {
                        company.emailBody = value;
                    } else if (nodeName.equals(foundApplicationCaptionColor)) {
                        // The XML holds hex digits without a leading '#'. Adding one lets
                        // Color.parseColor read #RRGGBB or #AARRGGBB, e.g. "FF0000" becomes
                        // 0xFFFF0000. Any other length or a non-hex digit throws
                        // IllegalArgumentException, which is not caught here.
                        company.applicationCaptionColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundCategoryCaptionColor)) {
                        company.categoryCaptionColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundCategoryPriceColor)) {
                        company.categoryPriceColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundItemCaptionColor)) {
                        company.itemCaptionColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundItemPriceColor)) {
                        company.itemPriceColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundItemDescriptionColor)) {
                        company.itemDescriptionColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundItemBackgroundColor)) {
                        company.itemBackgroundColor = Color.parseColor("#" + value);
                    } else if (nodeName.equals(foundMainButtonLink01)) {
                        // The four Main_Button_Link values are stored as trimmed text with no
                        // further checking.
                        company.mainButtonLink01 = value;
                    } else if (nodeName.equals(foundMainButtonLink02)) {
                        company.mainButtonLink02 = value;
                    } else if (nodeName.equals(foundMainButtonLink03)) {
                        company.mainButtonLink03 = value;
                    } else if (nodeName.equals(foundMainButtonLink04)) {
                        company.mainButtonLink04 = value;
                    }
                }

                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return company;
    }


    /**
     * Builds one Item per QN2Table in a search response, storing its number, category, name,
     * description, sales unit and selling price. Unlike parseProductNoInCategory, the category
     * comes from each record's Item_Category text. XML and I/O errors are printed and the items
     * completed before the failure are returned.
     */
    public ArrayList<Item> parseSearchResult(String xml) {

        String newItemNode = "QN2Table";
        String foundItemNO = "Item_No";
        String foundItemCategory = "Item_Category";
        String foundItemName = "Item_Name";
        String foundItemDescription = "Item_Description";
        String foundSalesUnit = "Sales_Unit";
        String foundPrice = "Selling_Price";
        String foundDiscountRate = "Discount_Rate";
        String foundMOQ = "MOQ";
        String foundDimension = "Dimension";
        String foundQtyPerInnerBox = "Qty_Per_Inner_Box";
        String foundQtyPerOuterBox = "Qty_Per_Outer_Box";
        String foundInvisible = "Invisible";
        String foundItemRemarks = "Item_Remarks";
        String foundUserDefinedField1 = "User_Defined_Field_1";
        String foundUserDefinedField2 = "User_Defined_Field_2";
        String foundUnitCost = "Unit_Cost";
        String foundStockBalance1 = "Stock_Balance1";
        String foundStockBalance2 = "Stock_Balance2";
        String foundCreateBy = "Create_By";
        String foundCreateDate = "Create_Date";
        String foundLastUpdateBy = "Last_Update_By";
        String foundLastUpdateDate = "Last_Update_Date";
        String foundItem360 = "Item_360";
        String foundItemSpec = "Item_Spec";
        String foundItemFact = "Item_Fact";

        boolean isFound = false;
        // Null between records; a field tag outside a QN2Table throws NullPointerException when
        // its text is stored.
        Item item = null;
        ArrayList<Item> itemList = new ArrayList<Item>();
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {

                    nodeName = kParser.getName();
                    if (nodeName.equals(newItemNode)) {
                        item = new Item();
                    } else if (nodeName.equals(foundItemNO)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemCategory)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemName)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemDescription)) {
                        isFound = true;
                    } else if (nodeName.equals(foundSalesUnit)) {
                        isFound = true;
                    } else if (nodeName.equals(foundPrice)) {
                        isFound = true;
                    } else if (nodeName.equals(foundDiscountRate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundMOQ)) {
                        isFound = true;
                    } else if (nodeName.equals(foundDimension)) {
                        isFound = true;
                    } else if (nodeName.equals(foundQtyPerInnerBox)) {
                        isFound = true;
                    } else if (nodeName.equals(foundQtyPerOuterBox)) {
                        isFound = true;
                    } else if (nodeName.equals(foundInvisible)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemRemarks)) {
                        isFound = true;
                    } else if (nodeName.equals(foundUserDefinedField1)) {
                        isFound = true;
                    } else if (nodeName.equals(foundUserDefinedField2)) {
                        isFound = true;
                    } else if (nodeName.equals(foundUnitCost)) {
                        isFound = true;
                    } else if (nodeName.equals(foundStockBalance1)) {
                        isFound = true;
                    } else if (nodeName.equals(foundStockBalance2)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCreateBy)) {
                        isFound = true;
                    } else if (nodeName.equals(foundCreateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLastUpdateBy)) {
                        isFound = true;
                    } else if (nodeName.equals(foundLastUpdateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItem360)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemSpec)) {
                        isFound = true;
                    } else if (nodeName.equals(foundItemFact)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (isFound) {
                        isFound = false;
                        // Trimmed, so names and descriptions lose leading and trailing whitespace,
                        // and the price parses from padded text.
                        String value = kParser.getText().trim();
                        if (nodeName.equals(foundItemNO)) {
                            item.itemNO = value;
                        } else if (nodeName.equals(foundItemCategory)) {
                            item.category = value;
                        } else if (nodeName.equals(foundItemName)) {
                            item.itemName = value;
                        } else if (nodeName.equals(foundItemDescription)) {
                            item.itemDescription = value;
                        } else if (nodeName.equals(foundSalesUnit)) {
                            item.salesUnit = value;
                        } else if (nodeName.equals(foundPrice)) {
                            // Float.valueOf throws NumberFormatException for empty or non-numeric
                            // price text; this method does not catch it.
                            float price = Float.valueOf(value);
                            item.sellingPrice = price;
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    nodeName = kParser.getName();
                    // Same commit rule as parseItemByCategory: the item is added only on its
                    // QN2Table end tag.
                    if (nodeName.equals(newItemNode)) {
                        itemList.add(item);
                        item = null;
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return itemList;
    }


    /*
     * parse image string to Bitmap format
     * */
    public Bitmap parseImage(String xml, String nodePrefix) {
        // The payload is the Base64 text of the element named nodePrefix followed by "Result". The
        // method returns null when that element is absent, and BitmapFactory gives null when the
        // bytes are not a decodable image. XML and I/O errors are printed rather than thrown.
        String imageNode = nodePrefix.concat("Result");
        boolean isFound = false;
        // Stays null unless a matching element decodes; a later matching element replaces an
        // earlier bitmap.
        Bitmap bitmap = null;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(imageNode)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText();
                    if (nodeName.equals(imageNode)) {
                        if (value != null) {
                            byte[] picture = Base64.decode(value);
                            // RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so a
                            // 1000 x 800 image takes 1,600,000 bytes rather than 3,200,000.
                            // inPurgeable and inInputShareable let older Android versions free the
                            // pixel memory and decode again from the kept byte array; newer
                            // versions ignore them.
                            BitmapFactory.Options ops = new BitmapFactory.Options();
                            // Starts at full size; the length test below may raise it.
                            ops.inSampleSize = 1;
                            ops.inPreferredConfig = Bitmap.Config.RGB_565;
                            ops.inPurgeable = true;
                            ops.inInputShareable = true;
                            // Sampling is chosen from the encoded byte count, not the pixel size.
                            // Above 307200 bytes, inSampleSize 2 decodes every second pixel in
                            // each direction, so a 400,000-byte 2000 x 1500 image comes out 1000 x
                            // 750. A 250,000-byte payload, or anything of 307200 bytes or less,
                            // decodes at full size.
                            if (picture.length > 307200) {
                                ops.inSampleSize = 2;
                            } else if (picture.length > 204900) {
                                ops.inSampleSize = 1;
                            }

                            bitmap = BitmapFactory.decodeByteArray(picture, 0, picture.length, ops);
                        }
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }


    /*
           * parse Image/PDF string to byte array
           * */
    public byte[] parse2Bytes(String xml, String nodePrefix) throws
            XmlPullParserException, IOException {
        // Returns the Base64-decoded text of the first element named nodePrefix followed by
        // "Result", whether it holds an image or a PDF, or null if no such element appears. Parser
        // and I/O exceptions propagate to the caller.
        byte[] FileBytes = null;

        // Compared with equals on the local name, so the prefix must match the element's case
        // exactly.
        String imageNode = nodePrefix.concat("Result");
        boolean isFound = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        kParser.setInput(isr);
        int eventType = kParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {

            } else if (eventType == XmlPullParser.START_TAG) {
                nodeName = kParser.getName();
                if (nodeName.equals(imageNode)) {
                    isFound = true;
                }
            } else if (eventType == XmlPullParser.TEXT && isFound) {
                isFound = false;
                String value = kParser.getText();
                if (nodeName.equals(imageNode)) {
                    if (value != null) {
                        FileBytes = Base64.decode(value);
                        // Returns at the first match without reading the rest of the document. The
                        // reader and stream are closed first, and System.gc() only asks the
                        // runtime to collect; it does not force a collection.
                        isr.close();
                        bis.close();
                        System.gc();
                        return FileBytes;
                    }
                }
            }
            eventType = kParser.next();
        }
        return FileBytes;
    }




    /*
     * parse the quotation number returned by a web service method;
     * a SOAP fault is rethrown as ELWebSoapException
     * */
    public String parseQuotaionNo(String methodName, String xml) throws ELWebSoapException, ELXmlParserException {


        // Stays null when the response has neither a result element nor a fault element.
        String quotationNo = null;
        boolean isFound = false;
        // The expected result element is the web method name plus "Result", matched exactly,
        // including case.
        String Node = methodName + "Result";

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(Node)) {
                        isFound = true;
                    } else if (nodeName.equalsIgnoreCase(FaultNode1)) {
                        isFound = true;
                    } else if (nodeName.equalsIgnoreCase(FaultNode2)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText();
                    // When several result elements appear, the last one's untrimmed text is
                    // returned.
                    if (nodeName.equals(Node)) {
                        quotationNo = value;
                    } else if (nodeName.equalsIgnoreCase(FaultNode1)
                            || nodeName.equalsIgnoreCase(FaultNode2)) {
                        // A fault stops parsing at once and carries the fault text as the
                        // exception message.
                        throw new ELWebSoapException(value);
                    }
                }
                eventType = kParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Parser and I/O failures become ELXmlParserException with the original message, so
            // callers handle one exception type for unreadable responses.
            throw new ELXmlParserException(e.getLocalizedMessage());
        } catch (IOException e) {
            e.printStackTrace();
            throw new ELXmlParserException(e.getLocalizedMessage());
        }

        return quotationNo;
    }

    /*
     * Parse mobile-login info result
     * result[0] - login validation result, "-100" if not found
     * result[1] - latest application version
     * result[2] - application internet link
     * */
    public String[] mobileLoginValidationResult(String xml) {
        // Only slot 0 has a default. Slots 1 and 2 stay null when their elements are absent or
        // parsing stops before them.
        String result[] = new String[3];
        result[0] = "-100";

        // Compared with equals on the local name, so only an element named exactly Result counts,
        // not one whose name merely ends in Result.
        String node = "Result";
        String LatestVersion = "Latest_Application_Version";
        String InternetLink = "Application_Internet_Link";

        boolean isFound = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(node)) {
                        isFound = true;
                    } else if (nodeName.equals(LatestVersion)) {
                        isFound = true;
                    } else if (nodeName.equals(InternetLink)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    // Values are trimmed and kept as strings; any numeric meaning is left to the
                    // caller.
                    String value = kParser.getText().trim();
                    if (nodeName.equals(node)) {
                        result[0] = value;
                    } else if (nodeName.equals(LatestVersion)) {
                        result[1] = value;
                    } else if (nodeName.equals(InternetLink)) {
                        result[2] = value;
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            // XML and I/O errors are printed and the array comes back with whichever slots were
            // filled before the error.
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /*
  * Parse managing-login info result
  * result[0] - login validation result, "-100" if not found
  * result[1] - latest managing application version
  * result[2] - managing application internet link
  * */
    public String[] managingMobileLoginValidationResult(String xml) {
        // Same shape, defaults and error handling as mobileLoginValidationResult; only the version
        // and link element names differ.
        String result[] = new String[3];
        result[0] = "-100";

        String node = "Result";
        String LatestVersion = "Latest_Managing_Application_Version";
        String InternetLink = "Managing_Application_Internet_Link";

        boolean isFound = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(node)) {
                        isFound = true;
                    } else if (nodeName.equals(LatestVersion)) {
                        isFound = true;
                    } else if (nodeName.equals(InternetLink)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(node)) {
                        result[0] = value;
                    } else if (nodeName.equals(LatestVersion)) {
                        result[1] = value;
                    } else if (nodeName.equals(InternetLink)) {
                        result[2] = value;
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns the date in GetLoginUserExpiryDateResult, read as yyyy-MM-dd at midnight in the
     * device's default time zone. It returns null when the text starts with "0", and the current
     * time when the element is missing or its text does not parse.
     */
    public Date parserLoginUserExipiryDate(String xml) {
        // Starting from new Date() means a missing or unparseable value reads as the moment of the
        // call.
        Date result = new Date();
        String node = "GetLoginUserExpiryDateResult";
        boolean isFound = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(node)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(node)) {
                        // The leading-zero test runs before any parsing and returns straight away,
                        // skipping the rest of the document.
                        if (value.startsWith("0")) {
                            return null;
                        }
                        // A new formatter per call; SimpleDateFormat instances are not safe to
                        // share between threads.
                        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
                        // SimpleDateFormat is lenient by default, and parse(String) reads only
                        // from the start of the text. Trailing text such as a time part after the
                        // day is ignored, and an out-of-range month rolls into the next year
                        // instead of failing.
                        result = formatter.parse(value);
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ParseException e) {
            // ParseException is printed, leaving result at the current time.
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns the integer in the Result element, or -1 when none is read or the XML fails before
     * it.
     */
    public int parseUpdateLoginInfoResult(String xml) {
        int result = -1;

        String node = "Result";

        boolean isFound = false;
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(node)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(node)) {
                        // Integer.valueOf throws NumberFormatException for text such as "1.0" or
                        // empty text. Only XML and I/O errors are caught below.
                        result = Integer.valueOf(value);
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }


    /**
     * Returns the text of GetQuotationCurrResult followed by one space, ready to sit before an
     * amount, or "" when the element is missing or empty.
     */
    public String parseCurrency(String xml) {
        // Empty by default, so the length check below never sees null.
        String currency = "";

        boolean isFound = false;
        String Node = "GetQuotationCurrResult";


        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(Node)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(Node)) {
                        currency = value;
                    }
                }
                eventType = kParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The space is added only to a non-empty value: "USD" becomes "USD " while "" stays "".
        if (currency.length() > 0) {
            currency += " ";
        }


        return currency;
    }


    /**
     * True only when the Result element holds "true" in any letter case. A missing element, any
     * other text or an XML error all give false.
     */
    public boolean parseCancelUpdateDeviceResult(String xml) {
        boolean succeed = false;
        boolean isFound = false;
        String Node = "Result";

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(Node)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(Node)) {
                        // When several Result elements appear, the last one decides the outcome.
                        succeed = Boolean.parseBoolean(value);
                    }
                }
                eventType = kParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }


        return succeed;
    }


    /**
     * Same logic as parseCancelUpdateDeviceResult: reads Result as a boolean and defaults to
     * false.
     */
    public boolean parseCreateUpdateDeviceResult(String xml) {
        boolean succeed = false;
        boolean isFound = false;
        String Node = "Result";

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(Node)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(Node)) {
                        succeed = Boolean.parseBoolean(value);
                    }
                }
                eventType = kParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return succeed;
    }


    /**
     * Builds one Category per Table element with code, descriptions, parent, child count, index,
     * visibility, table type and image size, in document order. A Table start tag opens the
     * category and its end tag adds it, so a stored field outside a Table hits a null category.
     * XML and I/O errors are printed and the categories finished so far are returned.
     */
    public ArrayList<Category> parseAllCategory(String xml) throws ParseException {
        String Node = "Table";
        String Node_Com_ID = "Com_ID";
        String Node_CategoryCode = "Category_Code";
        String Node_CategoryDesc = "Category_Desc";
        String Node_CategoryDescAlt = "Category_Desc_Alt";
        String Node_ParentCategory = "Parent_Category";
        String Node_ChildCount = "Child_Count";
        String Node_ItemIndex = "Item_Index";
        String Node_Invisible = "Invisible";
        String Node_Create_By = "Create_By";
        String Node_CreateDate = "Create_Date";
        String Node_LastUpdateBy = "Last_Update_By";
        String Node_LastUpdateDate = "Last_Update_Date";
        String Node_TableType = "Table_Type";
        String Node_CategoryImage = "Category_Image";


        boolean isFound = false;
        // Null between Table elements; only a Table start tag creates the object the fields are
        // written into.
        Category oneCat = null;
        ArrayList<Category> categories = new ArrayList<Category>();

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(Node)) {
                        oneCat = new Category();
                    } else if (nodeName.equals(Node_Com_ID)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryCode)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryDesc)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryDescAlt)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_ParentCategory)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_ChildCount)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_ItemIndex)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_Invisible)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CreateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_Create_By)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_LastUpdateBy)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_LastUpdateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_TableType)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryImage)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (isFound) {
                        isFound = false;
                        // Trimmed before use, so the integer and boolean parses below accept
                        // padded values.
                        String value = kParser.getText().trim();
                        if (nodeName.equals(Node_Com_ID)) {
                            oneCat.comId = value;
                        } else if (nodeName.equals(Node_CategoryCode)) {
                            oneCat.categoryCode = value;
                        } else if (nodeName.equals(Node_CategoryDesc)) {
                            oneCat.categoryDescription = value;
                        } else if (nodeName.equals(Node_CategoryDescAlt)) {
                            oneCat.categoryDescriptionAlt = value;
                        } else if (nodeName.equals(Node_ParentCategory)) {
                            oneCat.parentCategory = value;
                        } else if (nodeName.equals(Node_ChildCount)) {
                            // Integer.parseInt on trimmed text; an empty or decimal value throws
                            // NumberFormatException, which is not caught in this method.
                            oneCat.childCount = Integer.parseInt(value);
                        } else if (nodeName.equals(Node_ItemIndex)) {
                            oneCat.itemIndex = Integer.parseInt(value);
                        } else if (nodeName.equals(Node_Invisible)) {
                            // Boolean.parseBoolean gives true only for "true" in any letter case;
                            // other text marks the category visible.
                            oneCat.invisible = Boolean.parseBoolean(value);
                        } else if (nodeName.equals(Node_TableType)) {
                            // Table_Type text is matched ignoring case, so "item_category" also
                            // gives ITEMCATEGORY. Any other text sets tableType to null rather
                            // than leaving an earlier value.
                            if (value.equalsIgnoreCase("ITEM_CATEGORY")) {
                                oneCat.tableType = Category.TableType.ITEMCATEGORY;
                            } else if (value.equalsIgnoreCase("PROGRAM_CATEGORY")) {
                                oneCat.tableType = Category.TableType.PROGRAMCATEGORY;
                            } else if (value.equalsIgnoreCase("PRODUCT_CATEGORY")) {
                                oneCat.tableType = Category.TableType.PRODUCTCATEGORY;
                            } else {
                                oneCat.tableType = null;
                            }
                        } else if (nodeName.equals(Node_CategoryImage)) {
                            // The Category_Image value is read as a whole number into imageSize.
                            oneCat.imageSize = Integer.parseInt(value);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    nodeName = kParser.getName();
                    // Only the Table end tag commits the category; end tags of field elements fall
                    // through.
                    if (nodeName.equals(Node)) {
                        categories.add(oneCat);
                        oneCat = null;
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return categories;
    }


    /*
     * parse the child categories of a category
     * */
    public ArrayList<Category> parseChildCategory(String xml) throws ParseException {

        // Same field handling as parseAllCategory, but each record is a Category element instead
        // of a Table element.
        String Node = "Category";
        String Node_Com_ID = "Com_ID";
        String Node_CategoryCode = "Category_Code";
        String Node_CategoryDesc = "Category_Desc";
        String Node_CategoryDescAlt = "Category_Desc_Alt";
        String Node_ParentCategory = "Parent_Category";
        String Node_ChildCount = "Child_Count";
        String Node_ItemIndex = "Item_Index";
        String Node_Invisible = "Invisible";
        String Node_Create_By = "Create_By";
        String Node_CreateDate = "Create_Date";
        String Node_LastUpdateBy = "Last_Update_By";
        String Node_LastUpdateDate = "Last_Update_Date";
        String Node_TableType = "Table_Type";
        String Node_CategoryImage = "Category_Image";


        boolean isFound = false;
        Category oneCat = null;
        // Filled in document order, one entry per closed Category element.
        ArrayList<Category> categorys = new ArrayList<Category>();

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();

        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {

                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    if (nodeName.equals(Node)) {
                        oneCat = new Category();
                    } else if (nodeName.equals(Node_Com_ID)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryCode)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryDesc)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryDescAlt)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_ParentCategory)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_ChildCount)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_ItemIndex)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_Invisible)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CreateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_Create_By)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_LastUpdateBy)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_LastUpdateDate)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_TableType)) {
                        isFound = true;
                    } else if (nodeName.equals(Node_CategoryImage)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT) {
                    if (isFound) {
                        isFound = false;
                        String value = kParser.getText().trim();
                        if (nodeName.equals(Node_Com_ID)) {
                            oneCat.comId = value;
                        } else if (nodeName.equals(Node_CategoryCode)) {
                            oneCat.categoryCode = value;
                        } else if (nodeName.equals(Node_CategoryDesc)) {
                            oneCat.categoryDescription = value;
                        } else if (nodeName.equals(Node_CategoryDescAlt)) {
                            oneCat.categoryDescriptionAlt = value;
                        } else if (nodeName.equals(Node_ParentCategory)) {
                            oneCat.parentCategory = value;
                        } else if (nodeName.equals(Node_ChildCount)) {
                            oneCat.childCount = Integer.parseInt(value);
                        } else if (nodeName.equals(Node_ItemIndex)) {
                            oneCat.itemIndex = Integer.parseInt(value);
                        } else if (nodeName.equals(Node_Invisible)) {
                            oneCat.invisible = Boolean.parseBoolean(value);
                        } else if (nodeName.equals(Node_TableType)) {
                            // Same Table_Type mapping as parseAllCategory; unrecognised text
                            // yields null.
                            if (value.equalsIgnoreCase("ITEM_CATEGORY")) {
                                oneCat.tableType = Category.TableType.ITEMCATEGORY;
                            } else if (value.equalsIgnoreCase("PROGRAM_CATEGORY")) {
                                oneCat.tableType = Category.TableType.PROGRAMCATEGORY;
                            } else if (value.equalsIgnoreCase("PRODUCT_CATEGORY")) {
                                oneCat.tableType = Category.TableType.PRODUCTCATEGORY;
                            } else {
                                oneCat.tableType = null;
                            }
                        } else if (nodeName.equals(Node_CategoryImage)) {
                            oneCat.imageSize = Integer.parseInt(value);
                        }
                    }
                } else if (eventType == XmlPullParser.END_TAG) {
                    nodeName = kParser.getName();
                    // A Category end tag adds the open object. A second Category start tag before
                    // that end tag replaces the open one.
                    if (nodeName.equals(Node)) {
                        categorys.add(oneCat);
                        oneCat = null;
                    }
                }
                eventType = kParser.next();
            }
        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return categorys;
    }


    /**
     * Builds one Program per Program element with its code, both descriptions and the Program_PDF
     * number, stamping each with the caller's programCategory when the element closes. Parser and
     * I/O exceptions propagate to the caller, so no partial list is returned.
     */
    public ArrayList<Program> parseProgramNoInCategory(String xml, String programCategory) throws XmlPullParserException, IOException {
        String NewItemNode = "Program";
        String foundProCode = "Program_Code";
        String foundProDes = "Program_Desc";
        String foundProDesAlt = "Program_Desc_Alt";
        String foundProgramPDF = "Program_PDF";
        ArrayList<Program> prolist = new ArrayList<Program>();
        boolean isFound = false;
        // Null outside a Program element; a field tag before the first one throws
        // NullPointerException when its text is stored.
        Program pro = null;

        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        kParser.setInput(isr);
        int eventType = kParser.getEventType();
        while (eventType != XmlPullParser.END_DOCUMENT) {
            if (eventType == XmlPullParser.START_DOCUMENT) {
            } else if (eventType == XmlPullParser.START_TAG) {
                nodeName = kParser.getName();
                if (nodeName.equals(NewItemNode)) {
                    pro = new Program();
                } else if (nodeName.equals(foundProCode)) {
                    isFound = true;
                } else if (nodeName.equals(foundProDes)) {
                    isFound = true;
                } else if (nodeName.equals(foundProDesAlt)) {
                    isFound = true;
                } else if (nodeName.equals(foundProgramPDF)) {
                    isFound = true;
                }
            } else if (eventType == XmlPullParser.TEXT) {
                if (isFound) {
                    isFound = false;
                    // Text is not trimmed here. Descriptions keep their surrounding whitespace,
                    // and a Program_PDF value padded with spaces or a newline makes
                    // Integer.parseInt throw NumberFormatException.
                    String value = kParser.getText();
                    if (nodeName.equals(foundProCode)) {
                        pro.programCode = value;
                    } else if (nodeName.equals(foundProDes)) {
                        pro.programDesc = value;
                    } else if (nodeName.equals(foundProDesAlt)) {
                        pro.programDescAlt = value;
                    } else if (nodeName.equals(foundProgramPDF)) {
                        pro.programPDFSize = Integer.parseInt(value);
                    }
                }
            } else if (eventType == XmlPullParser.END_TAG) {
                nodeName = kParser.getName();
                if (nodeName.equals(NewItemNode)) {
                    // programCategory comes from the argument, so every program from one call
                    // carries the same category.
                    pro.programCategory = programCategory;
                    prolist.add(pro);
                    pro = null;
                }
            }
            eventType = kParser.next();
        }

        return prolist;
    }


    /*
     * parse one note return by a web service method
     * */
    public String parseOneNote(String xml, String nodePrefix) {
        // Returns the trimmed text of the element named nodePrefix followed by "Result", the last
        // one if several appear. The result is "" when no such element is found or the XML fails
        // before it.
        String result = "";

        boolean isFound = false;
        String Node = nodePrefix + "Result";
        ByteArrayInputStream bis = new ByteArrayInputStream(xml.getBytes());
        InputStreamReader isr = new InputStreamReader(bis);
        KXmlParser kParser = new KXmlParser();
        try {
            kParser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            kParser.setInput(isr);
            int eventType = kParser.getEventType();
            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_DOCUMENT) {
                } else if (eventType == XmlPullParser.START_TAG) {
                    nodeName = kParser.getName();
                    // Compared with equals on the local name, so the prefix must match the element
                    // name's case exactly.
                    if (nodeName.equals(Node)) {
                        isFound = true;
                    }
                } else if (eventType == XmlPullParser.TEXT && isFound) {
                    isFound = false;
                    String value = kParser.getText().trim();
                    if (nodeName.equals(Node)) {
                        result = value;
                    }
                }
                eventType = kParser.next();
            }

        } catch (XmlPullParserException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

   
}
