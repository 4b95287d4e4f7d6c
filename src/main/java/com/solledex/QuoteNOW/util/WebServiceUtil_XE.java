/*
 * Turns calls to a .NET-style SOAP web service into blocking Java methods. Each method builds a
 * request, posts it over HTTP, checks the name of the reply's result element and turns each
 * returned child into an app bean through that bean's loadFromSoapObject. Every fetch method
 * follows the same path: identifying values go into a SoapObject, which goes into a SOAP 1.1
 * envelope and is posted with a fresh HttpTransportSE; the response children are then walked in
 * order. All requests share one endpoint, namespace and fault/timeout retry budget, and callers
 * reach them through the single instance returned by getInstance. Exceptions other than SOAP
 * faults and socket timeouts are not caught and reach the caller unchanged. A reply whose result
 * element has an unexpected name gives an empty list, null, a default object or unfilled array
 * entries rather than an error.
 */
package com.solledex.QuoteNOW.util;

import com.solledex.QuoteNOW.AppConfig;
import com.solledex.QuoteNOW.beans.Branch;
import com.solledex.QuoteNOW.beans.Campaign;
import com.solledex.QuoteNOW.beans.Category;
import com.solledex.QuoteNOW.beans.Company;
import com.solledex.QuoteNOW.beans.Item;
import com.solledex.QuoteNOW.beans.MixedItem;
import com.solledex.QuoteNOW.beans.Notice;
import com.solledex.QuoteNOW.beans.Notification;
import com.solledex.QuoteNOW.beans.Program;
import com.solledex.QuoteNOW.beans.Reservation;
import com.solledex.QuoteNOW.beans.Stamp;
import com.solledex.QuoteNOW.beans.StampOffer;
import com.solledex.QuoteNOW.beans.Takeaway;
import com.solledex.QuoteNOW.beans.Ticket;
import com.solledex.QuoteNOW.beans.UserStampSummary;

import java.net.SocketTimeoutException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Date;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class WebServiceUtil_XE {
    // SoapFault and timeouts get 3 retries
    private static final int DEFAULT_RETRY_COUNT = 99;

    /**
     * Endpoint for every request, read once during static initialization. Setting the
     * quotenow.server.url system property before this class loads points all methods at another
     * server; changing it later has no effect. Package-private, so other classes in util can read
     * it.
     */
    final static String SERVER_URL = System.getProperty("quotenow.server.url", "https://soap.vendor.example/ws/mobile.asmx");
    private final static String WEBSERVICE_NAMESPACE = "http://solledex.com/";
    /**
     * Handed to each HttpTransportSE in milliseconds. An attempt that exceeds it surfaces as
     * SocketTimeoutException and goes down the retry path.
     */
    private final static int TIMEOUT = 30000; // default set to 30 Seconds

    /**
     * Public and mutable, and they start as null. Because the class is a singleton, any value
     * assigned here is seen by every holder of the instance.
     */
    public WebServiceClient smallImageConnection = null;
    public WebServiceClient largeImageConnection = null;

    /**
     * Created eagerly when the class initializes, so getInstance never returns null and needs no
     * locking.
     */
    private final static WebServiceUtil_XE server = new WebServiceUtil_XE();

    /**
     * Private, so the static instance above is the only one that exists.
     */
    private WebServiceUtil_XE() {
    }

    public static WebServiceUtil_XE getInstance() {
        return server;
    }


    /**
     * Fetches the programs of one category and returns one Program per child of the result
     * element, in reply order. An empty list can mean either no programs or an unrecognised result
     * element; callers cannot tell these apart.
     */
    public ArrayList<Program> getProgramByCategory(String comId, String deviceId, String categoryCode) throws Exception {
        ArrayList<Program> programList = new ArrayList<Program>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetProgramByCategory_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        // Kept per call, so the retries of one request never use up the budget of another running
        // at the same time.
        int retryCount = DEFAULT_RETRY_COUNT;

        // The request element is named after the server operation. The property names added below
        // must match the server's parameter names exactly, because ksoap2 sends them as written.
        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        // loginId is comId and deviceId joined by an underscore, e.g. "C01" and "dev9" give
        // "C01_dev9". A null argument becomes the text "null" inside the id rather than failing
        // here.
        _request.addProperty("loginId", comId + "_" + deviceId);
        _request.addProperty("programCategory", categoryCode);

        // Built once and reused by every attempt. Each transport call replaces the envelope's
        // response body, so nothing from a failed attempt is read on the next one.
        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        // Switches ksoap2 to the request encoding an ASP.NET service expects; the result-name
        // check below assumes that server style too.
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        // One transport per method call, reused across attempts. Nothing here is shared with other
        // calls, so concurrent calls do not interfere through it.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        // The loop ends in one of two ways: a completed exchange sets the counter to 0, or the
        // fourth failure throws.
        while (retryCount > 0) {
            try {
                // Blocks the calling thread for the whole round trip. At up to 30 s per attempt,
                // four timed-out attempts can hold it about 120 s before the exception arrives.
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                // A null response skips parsing but still counts as a completed exchange, so the
                // method returns an empty list.
                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    // The result is cast to a complex element before its name is checked. The name
                    // of the body's first element is then copied into propertyInfo for the check
                    // on the next statement.
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    // Case-insensitive match against the server's "<operation>Result" naming, here
                    // "GetProgramByCategory_XEResult". Any other name leaves the list empty
                    // without raising an error.
                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                // Each child must itself be a complex element. A primitive child
                                // throws ClassCastException, which is not one of the retried types
                                // and propagates at once.
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                // Program reads its own fields from the child; this class relies
                                // on no field names for it.
                                Program program = new Program().loadFromSoapObject(itemObject);
                                programList.add(program);
                            }
                        }
                    }
                }

                // Ends the loop after any completed exchange, whether or not anything was parsed.
                retryCount = 0;
            } catch (SoapFault sf) {
                // Printed to standard error only; the caller gets just the message text in the
                // Exception thrown below.
                sf.printStackTrace();
                // Counter 99, 98 and 97 each allow another attempt after decrementing, so the
                // first three faults are retried and the fourth, seen at 96, falls through to the
                // throw.
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                // Re-wrapped as a plain Exception carrying only the message, so the caller loses
                // the SoapFault type, its fault code and its detail.
                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                // Same budget as the fault branch, written with the test inverted. Faults and
                // timeouts share one counter, so two faults followed by two timeouts also end the
                // call with an exception.
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    // No continue is needed here; the catch block ends the iteration and the while
                    // condition is tested again.
                    retryCount--;
                }
            }
        }

        // Never null; empty when nothing was parsed.
        return programList;
    }

    /**
     * Fetches two stamp settings as text: index 0 holds Use_Manual_Process and index 1 holds
     * Stamp_Effective_time.
     */
    public String[] getUserStampPara(String comId, String deviceId) throws Exception {
        // Entries start as null. A reply with no children or an unrecognised result name therefore
        // returns {null, null}, while a present child that lacks a field gives "-1" for that
        // entry.
        String[] resultString = new String[2];

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetUserStampPara_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        // comId is sent on its own as well as inside loginId, so the server receives it twice.
        _request.addProperty("comId", comId);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            // Every child overwrites both entries, so with several children only
                            // the last one's values are returned.
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);

                                // getPropertyValue returns its "-1" default unless the field is a
                                // primitive value. A field holding a nested element therefore also
                                // reads as "-1".
                                resultString[0] = getPropertyValue(itemObject, "Use_Manual_Process", "-1");
                                resultString[1] = getPropertyValue(itemObject, "Stamp_Effective_time", "-1");
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return resultString;
    }

    /**
     * Fetches the items of one item category, one Item per result child in reply order, with the
     * same retry and empty-list behaviour as the program query.
     */
    public ArrayList<Item> getItemByCategory(String comId, String deviceId, String categoryCode) throws Exception {
        ArrayList<Item> itemList = new ArrayList<Item>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetItemByCategory_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        // The category code is sent as given, unlike the branch-based queries, which URL-encode
        // their codes first.
        _request.addProperty("itemCat", categoryCode);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                // Each child is parsed independently, so a duplicated child in the
                                // reply becomes a duplicated Item in the list.
                                Item item = new Item().loadFromSoapObject(itemObject);
                                itemList.add(item);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return itemList;
    }

    /**
     * Fetches the item categories under parentCategory and marks each one as an item category.
     */
    public ArrayList<Category> getItemCategory(String comId, String deviceId, String parentCategory) throws Exception {
        ArrayList<Category> categoryList = new ArrayList<Category>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetItemCategory_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        // These two parameter names are capitalised "LoginID" and "ParentID". They are sent
        // exactly as written, so they have to match this server operation's own names.
        _request.addProperty("LoginID", comId + "_" + deviceId);
        _request.addProperty("ParentID", parentCategory);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Category category = new Category().loadFromSoapObject(itemObject);
                                // Set after loading, so it overrides any tableType the bean
                                // assigned itself; every category from this call carries
                                // ITEMCATEGORY.
                                category.tableType = Category.TableType.ITEMCATEGORY;
                                categoryList.add(category);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return categoryList;
    }

    /**
     * Returns one Category for a category code: the first result child, or null when the reply has
     * no children or an unrecognised result name. tableType is not set here and stays as loaded.
     */
    public Category getItemCategoryDetails(String appComId, String deviceId, String categoryCode) throws Exception {
        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetItemCategoryDetails_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", appComId + "_" + deviceId);
        // URLEncoder.encode uses the platform default charset and turns spaces into "+" and
        // reserved characters into escapes, e.g. "A&B 1" becomes "A%26B+1". A null code throws
        // NullPointerException before any request is sent.
        _request.addProperty("categoryCode", URLEncoder.encode(categoryCode));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            // Only the first child is read; any further children in the reply are
                            // ignored.
                            SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(0);
                            // Returning inside the try leaves both the loop and the method at
                            // once, skipping the counter reset.
                            return new Category().loadFromSoapObject(itemObject);
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        // Reached only after a completed exchange that had no usable child; failures throw
        // instead.
        return null;
    }

    /**
     * Fetches program categories under parentCategory. It works like getItemCategory, but it uses
     * lowercase parameter names and marks the results as program categories.
     */
    public ArrayList<Category> getProgramCategory(String comId, String deviceId, String parentCategory) throws Exception {
        ArrayList<Category> categoryList = new ArrayList<Category>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetProgramCategory_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        // Sent without URL encoding, unlike the takeaway category query, which encodes its parent
        // code.
        _request.addProperty("parentCategory", parentCategory);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Category category = new Category().loadFromSoapObject(itemObject);
                                // Applied after loading, so every category from this call carries
                                // PROGRAMCATEGORY whatever loadFromSoapObject set.
                                category.tableType = Category.TableType.PROGRAMCATEGORY;
                                categoryList.add(category);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return categoryList;
    }


    /**
     * Fetches the main menu entries for a login. Only loginId is sent, and each child is parsed as
     * a MixedItem.
     */
    public ArrayList<MixedItem> getMainMenuItemList2(String comId, String deviceId) throws Exception {
        ArrayList<MixedItem> mixedItemList = new ArrayList<MixedItem>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetMainMenuItemList2_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                // MixedItem decides from the child's own fields how to fill
                                // itself; this loop treats every child the same way.
                                MixedItem mixedItem = new MixedItem().loadFromSoapObject(itemObject);
                                mixedItemList.add(mixedItem);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return mixedItemList;
    }

    /**
     * Searches items by keyword and returns matches in reply order.
     */
    public ArrayList<Item> getItemByKeyword(String comId, String deviceId, String keyword) throws Exception {
        ArrayList<Item> itemList = new ArrayList<Item>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetItemByKeyword_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        // The keyword is URL-encoded before it goes into the SOAP body, so "green tea" reaches the
        // server as "green+tea". An empty keyword is sent as an empty string, and a null one
        // throws NullPointerException before any request.
        _request.addProperty("keyword", URLEncoder.encode(keyword));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Item item = new Item().loadFromSoapObject(itemObject);
                                itemList.add(item);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return itemList;
    }

    /**
     * Fetches the company's stamp offers. The server operation is GetCompanyOffers_XE, so the
     * expected result element is "GetCompanyOffers_XEResult", not a name built from this Java
     * method's name.
     */
    public ArrayList<StampOffer> getStampOfferList(String comId, String deviceId) throws Exception {
        ArrayList<StampOffer> stampOfferList = new ArrayList<StampOffer>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetCompanyOffers_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        // comId is sent alone and again inside loginId.
        _request.addProperty("comId", comId);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                StampOffer stampOffer = new StampOffer().loadFromSoapObject(itemObject);
                                stampOfferList.add(stampOffer);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return stampOfferList;
    }

    /**
     * Fetches the user's stamp summary, or returns null when no child could be parsed.
     */
    public UserStampSummary getNumberOfStamps(String comId, String deviceId) throws Exception {
        UserStampSummary summary = null;

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetUserStampSummary_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("comId", comId);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                // Each child replaces the previous summary, so only the last child
                                // of a multi-child reply is returned.
                                summary = new UserStampSummary().loadFromSoapObject(itemObject);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return summary;
    }

    /**
     * Fetches the detail of one stamp slot, or returns null when nothing was parsed.
     */
    public Stamp getStampDetails(String comId, String deviceId, int position) throws Exception {
        Stamp stamp = null;

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetUserStampDetail_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("comId", comId);
        _request.addProperty("loginId", comId + "_" + deviceId);
        // Converts the caller's zero-based position to the one-based seq the server takes, e.g.
        // position 0 requests seq 1. The int is autoboxed to Integer for ksoap2.
        _request.addProperty("seq", position + 1);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                // The last child wins if several are returned, the same as in the
                                // summary query.
                                stamp = new Stamp().loadFromSoapObject(itemObject);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return stamp;
    }

    /**
     * Looks up one item by its number. It returns the first result child as an Item, or null when
     * the reply has no children or an unrecognised result name.
     */
    public Item getItemDataByNo(String appComId, String deviceId, String itemNo) throws Exception {
        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetItemDataByNo_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", appComId + "_" + deviceId);
        // The item number is URL-encoded, so a number containing spaces or symbols reaches the
        // server in escaped form.
        _request.addProperty("itemNo", URLEncoder.encode(itemNo));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    // The name check and the non-empty check are combined here. Failing either one
                    // falls through to the counter reset and then to the null return.
                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0 && resultsRequestSOAP.getPropertyCount() > 0) {
                        SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(0);
                        return new Item().loadFromSoapObject(itemObject);
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return null;
    }

    /**
     * Fetches the campaigns for the login, filtered by an item number that is URL-encoded before
     * sending.
     */
    public ArrayList<Campaign> getCampaignListByLoginUser(String comId, String deviceId, String itemNo) throws Exception {
        ArrayList<Campaign> campaignList = new ArrayList<Campaign>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetCampaignListByLoginUser_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        _request.addProperty("itemNo", URLEncoder.encode(itemNo));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                // Campaigns keep the reply's order; this code does not sort or
                                // deduplicate them.
                                Campaign campaign = new Campaign().loadFromSoapObject(itemObject);
                                campaignList.add(campaign);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return campaignList;
    }

    /**
     * Fetches the company profile for a login and returns null when the reply holds no usable
     * child.
     */
    public Company getCompanyProfile(String appComId, String deviceId) throws Exception {
        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetCompanyProfile_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", appComId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0 && resultsRequestSOAP.getPropertyCount() > 0) {
                        // Only the first child is used as the company record.
                        SoapObject companyObject = (SoapObject) resultsRequestSOAP.getProperty(0);
                        Company company = new Company().loadFromSoapObject(companyObject);
                        // resolveAdvertisingLinks runs on the loaded company before it is
                        // returned, so callers always receive the company after that step.
                        company.resolveAdvertisingLinks();
                        return company;
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return null;
    }

    /**
     * Same parsing as getCompanyProfile, but keyed only by comId with no device part, and aimed at
     * GetCompanyProfile2_XE.
     */
    public Company getCompanyProfile2(String appComId) throws Exception {
        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetCompanyProfile2_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        // The only parameter here is comId; no loginId is sent, unlike every other query in this
        // class.
        _request.addProperty("comId", appComId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0 && resultsRequestSOAP.getPropertyCount() > 0) {
                        SoapObject companyObject = (SoapObject) resultsRequestSOAP.getProperty(0);
                        Company company = new Company().loadFromSoapObject(companyObject);
                        company.resolveAdvertisingLinks();
                        return company;
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return null;
    }

    /**
     * Fetches the branch list for the login, one Branch per result child in reply order.
     */
    public ArrayList<Branch> getBranchList(String comId, String deviceId) throws Exception {
        ArrayList<Branch> branchList = new ArrayList<Branch>();
        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetBranchList_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Branch branch = new Branch().loadFromSoapObject(itemObject);
                                branchList.add(branch);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return branchList;
    }

    /**
     * Fetches the notices for the login, one Notice per result child.
     */
    public ArrayList<Notice> getNotificationNoticeByLoginUser(String comId, String deviceId) throws Exception {
        ArrayList<Notice> noticeList = new ArrayList<Notice>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetNotificationNoticeByLoginUser_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Notice notice = new Notice().loadFromSoapObject(itemObject);
                                noticeList.add(notice);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return noticeList;
    }

    /**
     * Fetches the login's reservations, one Reservation per result child.
     */
    public ArrayList<Reservation> getReservationByLoginUser(String comId, String deviceId) throws Exception {
        ArrayList<Reservation> reservationList = new ArrayList<Reservation>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetReservationByLoginUser_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Reservation reservation = new Reservation().loadFromSoapObject(itemObject);
                                reservationList.add(reservation);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return reservationList;
    }

    /**
     * Fetches the login's takeaway records, one Takeaway per result child.
     */
    public ArrayList<Takeaway> getTakeawayByLoginUser(String comId, String deviceId) throws Exception {
        ArrayList<Takeaway> takeawayList = new ArrayList<Takeaway>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetTakeawayByLoginUser_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Takeaway takeaway = new Takeaway().loadFromSoapObject(itemObject);
                                takeawayList.add(takeaway);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return takeawayList;
    }

    /**
     * Fetches notice counts for the login, passing createTime as the point to count from.
     */
    public Notification getNoticeCountByLoginUser(String comId, String deviceId, Date createTime) throws Exception {
        // Starts as a fresh Notification, so the method returns a default object rather than null
        // when the reply has no usable child.
        Notification notification = new Notification();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetNoticeCountByLoginUser_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);

        // A given time is formatted as XML date-time text by AppConfig. When it is null, a fixed
        // literal timestamp is sent in its place, so the server always receives a createTime
        // value.
        if (createTime != null)
            _request.addProperty("createTime", AppConfig.getInstance().getXmlDateTime(createTime));
        else
            _request.addProperty("createTime", "1753-01-01T00:00:00+08:00");

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            // Only the first child is read and replaces the default object.
                            SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(0);
                            notification = new Notification().loadFromSoapObject(itemObject);
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return notification;
    }


    /**
     * Fetches takeaway item categories for one branch under a parent category and marks them as
     * item categories.
     */
    public ArrayList<Category> getTakeawayItemCategory3(String comId, String deviceId,
                                                        String branchNo, String parentCategory) throws Exception {
        ArrayList<Category> categoryList = new ArrayList<Category>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetTakeawayItemCategory3_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        // Both branchNo and parentCategory are URL-encoded, so a null in either throws
        // NullPointerException before the request is sent.
        _request.addProperty("branchNo", URLEncoder.encode(branchNo));
        _request.addProperty("parentCategory", URLEncoder.encode(parentCategory));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Category category = new Category().loadFromSoapObject(itemObject);
                                // Marked ITEMCATEGORY, the same as the categories from
                                // getItemCategory, so callers cannot tell the two sources apart by
                                // tableType.
                                category.tableType = Category.TableType.ITEMCATEGORY;
                                categoryList.add(category);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return categoryList;
    }

    /**
     * Fetches all takeaway item categories of one branch, with no parent filter, and marks them as
     * item categories.
     */
    public ArrayList<Category> getTakeawayItemCategoryByBranch(String comId, String deviceId, String branchNo) throws Exception {
        ArrayList<Category> categoryList = new ArrayList<Category>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetTakeawayItemCategoryByBranch_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        _request.addProperty("branchNo", URLEncoder.encode(branchNo));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Category category = new Category().loadFromSoapObject(itemObject);
                                category.tableType = Category.TableType.ITEMCATEGORY;
                                // Each category is marked before it is added, so every list entry
                                // carries ITEMCATEGORY.
                                categoryList.add(category);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return categoryList;
    }

    /**
     * Fetches the items of one category within one branch.
     */
    public ArrayList<Item> getBranchItemByCategory(String comId, String deviceId, String branchNo, String categoryCode) throws Exception {
        ArrayList<Item> itemList = new ArrayList<Item>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetBranchItemByCategory_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        _request.addProperty("branchNo", URLEncoder.encode(branchNo));
        // Sent under the name "itemCategory" and URL-encoded, together with the encoded branch
        // number.
        _request.addProperty("itemCategory", URLEncoder.encode(categoryCode));

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL, TIMEOUT);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Item item = new Item().loadFromSoapObject(itemObject);
                                itemList.add(item);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return itemList;
    }

    /**
     * Fetches the latest ticket entries for a branch and returns one Ticket per result child.
     */
    public ArrayList<Ticket> getLatestTicketNumber(String comId, String deviceId, String branchNo) throws Exception {
        ArrayList<Ticket> ticketList = new ArrayList<Ticket>();

        String NAMESPACE = WEBSERVICE_NAMESPACE;
        String METHOD_NAME = "GetLatestTicketNo_XE";
        String SOAP_ACTION = NAMESPACE + METHOD_NAME;
        String URL = SERVER_URL;
        int retryCount = DEFAULT_RETRY_COUNT;

        SoapObject _request = new SoapObject(NAMESPACE, METHOD_NAME);
        _request.addProperty("loginId", comId + "_" + deviceId);
        // comId is sent alone and inside loginId, and branchNo is sent without the URL encoding
        // that the other branch queries apply.
        _request.addProperty("comId", comId);
        _request.addProperty("branchNo", branchNo);

        SoapSerializationEnvelope _envelope = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        _envelope.dotNet = true;
        _envelope.setOutputSoapObject(_request);

        // Built without TIMEOUT, so this request runs on HttpTransportSE's own default timeout.
        // The timeout retry branch applies only if that default raises SocketTimeoutException.
        HttpTransportSE androidHttpTransport = new HttpTransportSE(URL);

        while (retryCount > 0) {
            try {
                androidHttpTransport.call(SOAP_ACTION, _envelope);

                if (_envelope.getResponse() != null) {
                    PropertyInfo propertyInfo = new PropertyInfo();
                    SoapObject resultsRequestSOAP = (SoapObject) _envelope.getResponse();
                    ((SoapObject) _envelope.bodyIn).getPropertyInfo(0, propertyInfo);

                    if (propertyInfo.getName().compareToIgnoreCase(METHOD_NAME + "Result") == 0) {
                        if (resultsRequestSOAP.getPropertyCount() > 0) {
                            for (int iLoop = 0; iLoop < resultsRequestSOAP.getPropertyCount(); iLoop++) {
                                SoapObject itemObject = (SoapObject) resultsRequestSOAP.getProperty(iLoop);
                                Ticket ticket = new Ticket().loadFromSoapObject(itemObject);
                                ticketList.add(ticket);
                            }
                        }
                    }
                }

                retryCount = 0;
            } catch (SoapFault sf) {
                sf.printStackTrace();
                if (retryCount > (DEFAULT_RETRY_COUNT - 3)) {
                    retryCount--;
                    continue;
                }

                throw new Exception(sf.getLocalizedMessage());
            } catch (SocketTimeoutException ste) {
                ste.printStackTrace();
                if (retryCount <= (DEFAULT_RETRY_COUNT - 3)) {
                    throw new Exception(ste.getLocalizedMessage());
                } else {
                    retryCount--;
                }
            }
        }

        return ticketList;
    }

    /**
     * Reads one named field of a response element as text and falls back to defaultValue when the
     * field is not a plain value.
     */
    public String getPropertyValue(SoapObject object, String propertyName, String defaultValue) {
        String result = defaultValue;
        // The field is looked up by name, so its position within the element does not matter.
        Object propertyObject = object.getPropertySafely(propertyName);
        // Exact class comparison, so only a SoapPrimitive is turned into text. A nested SoapObject
        // or any other type leaves defaultValue; in getUserStampPara such a field yields "-1".
        if (propertyObject.getClass() == SoapPrimitive.class) {
            result = propertyObject.toString();
        }

        return result;
    }
}
