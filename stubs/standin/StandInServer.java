/* Stand-in for the maker's SOAP web service (mobile.asmx, namespace http://solledex.com/): a small JDK HTTP server on
 * 127.0.0.1 that answers the operations of shared/soap.md from data/data.xml, keeps what the app sends (devices,
 * reservations, takeaway orders, votes, stamps) in its tables, and serves the data folder's files under /files/. */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.*;

public class StandInServer implements HttpHandler {
    private static final Set<String> ENC = new HashSet<>(Arrays.asList("categorycode", "keyword", "itemno", "branchno", "parentcategory", "itemcategory"));
    private static final ZoneOffset HK = ZoneOffset.ofHours(8);
    private final Map<String, List<Map<String, String>>> tables = new LinkedHashMap<>();
    private HttpServer http;
    private int seq = 1000;

    public static StandInServer start(int port) {
        System.setProperty("java.awt.headless", "true");
        try {
            StandInServer s = new StandInServer();
            s.http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            s.load();
            s.http.createContext("/", s);
            s.http.start();
            return s;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    public static void main(String[] args) {
        System.out.println(start(args.length > 0 ? Integer.parseInt(args[0]) : 8090).url());
    }

    public String baseUrl() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public String url() { return baseUrl() + "/ws/mobile.asmx"; }

    public void stop() { http.stop(0); }

    public synchronized List<Map<String, String>> table(String name) {
        List<Map<String, String>> t = tables.get(name);
        if (t == null) tables.put(name, t = new ArrayList<>());
        return t;
    }

    private void load() throws Exception {
        for (Element r : kids(parse(res("data.xml")).getDocumentElement())) {
            Map<String, String> row = new LinkedHashMap<>();
            for (Element f : kids(r)) {
                String v = f.getTextContent().trim().replace("${base}", baseUrl());
                row.put(f.getTagName(), v.startsWith("${size:") ? "" + res(v.substring(7, v.length() - 1)).length : v);
            }
            table(r.getTagName()).add(row);
        }
    }

    public synchronized void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath();
        int code = 200;
        byte[] out;
        if (path.startsWith("/files/")) {
            out = path.contains("..") ? null : res(path.substring(7));
            if (out == null) { code = 404; out = new byte[0]; }
            else if (path.endsWith(".txt")) out = new String(out, "UTF-8").replace("${base}", baseUrl()).getBytes("UTF-8"); // provider answers name the server's files
            x.getResponseHeaders().set("Content-Type", "application/octet-stream");
        } else {
            try {
                Element body = null;
                for (Element e : kids(parse(read(x.getRequestBody())).getDocumentElement())) if ("Body".equals(e.getLocalName())) body = e;
                Element req = kids(body).get(0);
                Map<String, String> p = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
                for (Element e : kids(req)) {
                    String v = e.getTextContent();
                    p.put(e.getLocalName(), ENC.contains(e.getLocalName().toLowerCase()) ? URLDecoder.decode(v, "UTF-8") : v);
                }
                out = envelope(req.getLocalName(), call(req.getLocalName(), p));
            } catch (Exception e) {
                code = 500;
                out = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault><faultcode>soap:Server</faultcode><faultstring>"
                        + esc(e.getMessage() == null ? e.toString() : e.getMessage()) + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes("UTF-8");
            }
            x.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        }
        x.sendResponseHeaders(code, out.length > 0 ? out.length : -1);
        if (out.length > 0) x.getResponseBody().write(out);
        x.close();
    }

    @SuppressWarnings("unchecked")
    private static byte[] envelope(String op, Object r) throws IOException {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><");
        b.append(op).append("Response xmlns=\"http://solledex.com/\"><").append(op).append("Result>");
        if (r instanceof List) for (Map<String, String> row : (List<Map<String, String>>) r) {
            String tag = op.equals("SearchItemByInputString") ? "QN2Table" : "Row"; // ParserManager.parseSearchResult reads QN2Table rows
            b.append('<').append(tag).append('>');
            for (Map.Entry<String, String> f : row.entrySet())
                if (f.getValue() == null) b.append('<').append(f.getKey()).append(" xsi:nil=\"true\" xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\"/>"); // a null value: a nil element
                else if (f.getValue().length() > 0) b.append('<').append(f.getKey()).append('>').append(esc(f.getValue())).append("</").append(f.getKey()).append('>');
            b.append("</").append(tag).append('>');
        }
        else if (r != null) b.append(esc(r.toString()));
        return b.append("</").append(op).append("Result></").append(op).append("Response></soap:Body></soap:Envelope>").toString().getBytes("UTF-8");
    }

    private Object call(String op, Map<String, String> p) throws Exception {
        String login = g(p, "loginId"), com = g(p, "comId"), no = g(p, "itemNo"), br = g(p, "branchNo");
        if (com.isEmpty() && login.contains("_")) com = login.substring(0, login.indexOf('_'));
        if (login.isEmpty() && p.containsKey("deviceId")) login = com + "_" + g(p, "deviceId");
        Map<String, String> company = row("Company", "Com_ID", com), item = row("Item", "Item_No", no), d;
        int w = toInt(p.containsKey("width") ? p.get("width") : g(p, "imageWidth")), h = toInt(p.containsKey("height") ? p.get("height") : g(p, "imageHeight"));
        long now = System.currentTimeMillis();
        List<Map<String, String>> out = new ArrayList<>();
        switch (op.replaceAll("_XE$|_TimeTicks$", "")) {
            case "GetCompanyProfile": case "GetCompanyProfile2":
                if (company == null) throw new Exception("Unknown company " + com);
                return rows("Company", "Com_ID", com);
            case "MobileRegistration5":
                if (company == null) return "false";
                if ((d = row("Device", "Login_ID", login)) == null) d = add("Device", "Login_ID", login, "Create_Date", now());
                d.putAll(map("Com_ID", com, "Device_ID", g(p, "deviceId"), "Display_Name", g(p, "displayName"), "Email", g(p, "email"), "Device_Token", g(p, "deviceToken"),
                        "Device_Type", g(p, "deviceType"), "Facebook_ID", g(p, "facebookId")));
                return "true";
            case "MobileLoginValidation6": {
                if (company == null) throw new Exception("Unknown company " + com);
                if ((d = row("Device", "Login_ID", login)) == null) throw new Exception("Device not registered: " + login);
                if (!g(p, "deviceToken").isEmpty()) d.put("Device_Token", g(p, "deviceToken"));
                String v = g(company, "Latest_Application_Version"), r = g(d, "Result");
                if (r.isEmpty()) r = time(g(company, "Expiry_Date")) > 0 && time(company.get("Expiry_Date")) < now ? "-6"
                        : !v.isEmpty() && !v.equals(g(p, "applicationVersion")) ? ("1".equals(company.get("Is_Forced_Update")) ? "-4" : "4") : "1";
                out.add(map("Result", r, "Latest_Application_Version", v, "Application_Internet_Link", g(company, "Application_Internet_Link")));
                return out;
            }
            case "UpdateLoginUserDeviceToken":
                if ((d = row("Device", "Login_ID", login)) == null) return "false";
                d.put("Device_Token", g(p, "deviceToken"));
                d.put("Device_Type", g(p, "deviceType"));
                return "true";
            case "GetBranchList": return rows("Branch");
            case "GetProgramByCategory": // current programs only
                for (Map<String, String> r : rows("Program", "Program_Category", g(p, "programCategory"))) if (live(r, "Program_Start_Date", "Program_End_Date")) out.add(r);
                return out;
            case "GetProgramCategory": return cats("ProgramCategory", "Parent_Category", g(p, "parentCategory"), null);
            case "GetItemCategory": return cats("ItemCategory", "Parent_Category", g(p, "ParentID"), null);
            case "GetItemCategoryDetails": return cats("ItemCategory", "Category_Code", g(p, "categoryCode"), null);
            case "GetTakeawayItemCategoryByBranch": return cats("ItemCategory", "Parent_Category", "", br);
            case "GetTakeawayItemCategory3": return cats("ItemCategory", "Parent_Category", g(p, "parentCategory"), br);
            case "GetItemByCategory": return items(g(p, "itemCat"), null);
            case "GetBranchItemByCategory": return items(g(p, "itemCategory"), br);
            case "GetItemDataByNo":
                if (item != null) out.add(item(item));
                return out;
            case "GetItemByKeyword": case "SearchItemByInputString": {
                String k = (g(p, "keyword") + g(p, "inputString")).trim().toLowerCase();
                for (Map<String, String> r : table("Item"))
                    if (k.length() > 0 && (g(r, "Item_Name") + "\n" + g(r, "Item_Description")).toLowerCase().contains(k)) out.add(item(r));
                return out;
            }
            case "GetMainMenuItemList2":
                out.addAll(cats("ItemCategory", "Main_Menu", "1", null));
                out.addAll(cats("ProgramCategory", "Main_Menu", "1", null));
                for (Map<String, String> r : rows("Program", "Main_Menu", "1")) { r.put("Table_Type", "PROGRAM"); out.add(r); }
                for (Map<String, String> r : table("Item")) if (match(r.get("Main_Menu"), "1")) {
                    Map<String, String> m = item(r);
                    m.put("Table_Type", "ITEM");
                    m.put("Item_Image", g(r, "Item_Image01"));
                    out.add(m);
                }
                return out;
            case "GetCampaignListByLoginUser":
                for (Map<String, String> c : rows("ItemCategory", "Is_Campaign_Enabled", "1")) {
                    String cc = c.get("Category_Code");
                    if (item == null || !match(item.get("Item_Category"), cc)) continue;
                    c.put("Item_No", no);
                    c.put("Count_Of_Vote", "" + rows("Vote", "Category_Code", cc, "Item_No", no).size());
                    c.put("Can_Vote", live(c, "Campaign_Start_Date", "Campaign_End_Date") && !voted(login, c, no) ? "1" : "0");
                    out.add(c);
                }
                return out;
            case "Vote": {
                Map<String, String> c = row("ItemCategory", "Category_Code", g(p, "categoryCode"), "Is_Campaign_Enabled", "1");
                if (c == null || item == null || !match(item.get("Item_Category"), c.get("Category_Code"))) return "-3";
                if (voted(login, c, no)) return "-4";
                add("Vote", "Login_ID", login, "Category_Code", c.get("Category_Code"), "Item_No", no, "Vote_Date", now());
                return "0";
            }
            case "GetBranchPriceByItemNo":
                for (Map<String, String> r : rows("BranchPrice", "Item_No", no)) {
                    Map<String, String> b = row("Branch", "Branch_No", r.get("Branch_No"), "Is_Takeaway_Enabled", "1");
                    if (b != null) { r.put("Branch_Name", b.get("Branch_Name")); out.add(r); }
                }
                return out;
            case "GetNotificationNoticeByLoginUser": return notices();
            case "GetReservationByLoginUser": return rows("Reservation", "Login_ID", login);
            case "GetTakeawayByLoginUser": return rows("Takeaway", "Login_ID", login);
            case "GetTakeawayItemByTakeawayNo": return rows("TakeawayItem", "Takeaway_No", g(p, "takeawayNo"), "Login_ID", login);
            case "GetNoticeCountByLoginUser": {
                long since = time(g(p, "createTime"));
                out.add(map("Notification_Count", newer(notices(), "Sent_Time", since), "Reservation_Count", newer(rows("Reservation", "Login_ID", login), "Last_Update_Date", since),
                        "Takeaway_Count", newer(rows("Takeaway", "Login_ID", login), "Last_Update_Date", since)));
                return out;
            }
            case "MakeReservation2": {
                Map<String, String> b = row("Branch", "Branch_No", br, "Is_Reservation_Enabled", "1");
                long t;
                try { t = time(g(p, "reservationTime")); } catch (Exception e) { return "-1"; }
                if (b == null || t <= 0 || toInt(g(p, "peopleCount")) < 1) return "-1";
                add("Reservation", "Com_ID", com, "Reservation_No", "R" + ++seq, "Login_ID", login, "Branch_No", br, "Branch_Name", b.get("Branch_Name"),
                        "Contact_Person", g(p, "contactPerson"), "Contact_Tel", g(p, "contactTel"), "People_Count", "" + toInt(g(p, "peopleCount")), "Reservation_Time", fmt(t),
                        "Remark", g(p, "remark"), "Reservation_Status", "0", "Response_Message", "", "Create_Date", now(), "Last_Update_Date", now());
                return "0";
            }
            case "MakeTakeawayOrder2": {
                Map<String, String> b = row("Branch", "Branch_No", br, "Is_Takeaway_Enabled", "1");
                long t;
                NodeList l;
                try {
                    t = time(g(p, "takeawayTime"));
                    l = parse(g(p, "takeawayItems").getBytes("UTF-8")).getElementsByTagNameNS("*", "TakeawayItems");
                } catch (Exception e) { return "false"; }
                if (b == null || t <= 0 || l.getLength() == 0) return "false";
                String tn = "T" + ++seq;
                double total = 0;
                for (int i = 0; i < l.getLength(); i++) {
                    Map<String, String> m = map("Com_ID", com, "Takeaway_No", tn, "Login_ID", login, "Line_No", i + 1);
                    for (Element f : kids((Element) l.item(i))) m.put(f.getLocalName(), f.getTextContent());
                    m.put("Create_Date", now());
                    table("TakeawayItem").add(m);
                    try { total += Double.parseDouble(g(m, "Line_Amount")); } catch (NumberFormatException e) { }
                }
                add("Takeaway", "Com_ID", com, "Takeaway_No", tn, "Login_ID", login, "Branch_No", br, "Branch_Name", b.get("Branch_Name"), "Contact_Person", g(p, "contactPerson"),
                        "Contact_Tel", g(p, "contactTel"), "Delivery_Address", g(p, "deliveryAddress"), "Takeaway_Time", fmt(t), "Remark", g(p, "remark"),
                        "Total_Amount", String.format(Locale.ROOT, "%.2f", total), "Takeaway_Status", "0", "Response_Message", "", "Create_Date", now(), "Last_Update_Date", now());
                return "true";
            }
            case "ChangeReservationStatus2": return status("Reservation", g(p, "reservationNo"), login, p);
            case "ChangeTakeawayStatus2": return status("Takeaway", g(p, "takeawayNo"), login, p);
            case "GetLatestTicketNo":
                out = rows("Ticket", "Branch_No", br);
                out.sort((a, b) -> Long.compare(time(g(b, "Last_Update_Date")), time(g(a, "Last_Update_Date"))));
                return out;
            case "GetUserStampPara": return rows("StampSetting");
            case "GetCompanyOffers": return rows("StampOffer");
            case "GetUserStampSummary": {
                int a = 0;
                for (Map<String, String> s : rows("Stamp", "Login_ID", login)) if (active(s)) a++;
                out.add(map("Stamp_Total", rows("Stamp", "Login_ID", login).size(), "Active_Stamp", a));
                return out;
            }
            case "GetUserStampDetail": {
                List<Map<String, String>> s = rows("Stamp", "Login_ID", login);
                int i = toInt(g(p, "seq"));
                return i >= 1 && i <= s.size() ? s.subList(i - 1, i) : out;
            }
            case "MultipleStampCollectManual": {
                Map<String, String> q = row("QRCode", "QR_Code", g(p, "qrCode"));
                if (q == null || !live(q, "Start_Date", "End_Date")) return "-105";
                int days = toInt(g(row("StampSetting"), "Stamp_Valid_Days"));
                for (int i = Math.max(1, toInt(g(q, "Number_Of_Stamps"))); i > 0; i--)
                    add("Stamp", "Login_ID", login, "Stamp_ID", "S" + ++seq, "Collect_Date", now(), "Expiry_Date", days > 0 ? fmt(now + days * 86400000L) : "", "QR_Code", q.get("QR_Code"));
                return "0";
            }
            case "RedeemStampOffer": {
                Map<String, String> o = row("StampOffer", "Offer_Code", g(p, "offerCode"));
                List<Map<String, String>> act = new ArrayList<>();
                for (Map<String, String> s : table("Stamp")) if (match(s.get("Login_ID"), login) && active(s)) act.add(s);
                int n = toInt(g(o, "Number_Of_Stamps"));
                if (o == null || !live(o, "Start_Date", "End_Date") || act.size() < n) return "-1";
                for (Map<String, String> s : act.subList(0, n)) s.put("Redeemed_Offer", o.get("Offer_Code"));
                add("Redemption", "Login_ID", login, "Offer_Code", o.get("Offer_Code"), "Number_Of_Stamps", "" + n, "Redeem_Date", now());
                return "0";
            }
            case "GetStampImageTimeTicks": return ticks(row("StampSetting"), "Stamp_Image_Time_Ticks");
            case "GetStampImage": return img(row("StampSetting"), "Stamp_Image_Time_Ticks", w, h);
            case "GetOfferImage": return img(row("StampOffer", "Offer_Code", g(p, "offerCode")), null, w, h);
            case "GetItemImageTimeTicks": return ticks(item, "Image_Time_Ticks_0" + (toInt(g(p, "index")) + 1));
            case "GetItemBigImage": return img(item, "Image_Time_Ticks_0" + (toInt(g(p, "index")) + 1), w, h);
            case "GetItemCategoryImage": return img(row("ItemCategory", "Category_Code", g(p, "ItemCat")), "Category_Image", w, h);
            case "GetProgramCategoryImage": return img(row("ProgramCategory", "Category_Code", g(p, "programCategoryCode")), "Category_Image", w, h);
            case "GetProgramImage": case "GetProgramTabPageIcon": return img(row("Program", "Program_Code", g(p, "programCode")), "Program_Image", w, h);
            case "GetProgramDocument": {
                Map<String, String> r = row("Program", "Program_Code", g(p, "programCode"));
                return r == null || g(r, "Document").isEmpty() ? null : b64(res(r.get("Document")));
            }
            case "GetItemSpecification": return doc(item, "Item_Spec", "promo.pdf");
            case "GetItemFactSheet": return doc(item, "Item_Fact", "promo.pdf");
            case "GetItemZip360": return doc(item, "Item_360", "item360.zip");
            case "SaveAdvertisingRequest": case "ParseAdvertisingLink":
                add("AdvertisingRequest", "Login_ID", login, "Operation", op, "Advertising_Code", g(p, "advertisingCode"), "Advertising_Link", g(p, "advertisingLink"), "Create_Date", now());
                return op.startsWith("Save") ? "true" : g(p, "advertisingLink").split("\\|")[0];
            default:
                if (op.startsWith("GetCompany") && company != null) { // GetCompany{MainButton,Banner,Wallpaper,...}[TimeTicks]: field <Name>_Time_Ticks[_<imageIndex>]
                    boolean tt = op.endsWith("TimeTicks");
                    String f = op.substring(10, op.length() - (tt ? 9 : 0)) + "_Time_Ticks" + (p.containsKey("imageIndex") ? "_" + p.get("imageIndex") : "");
                    return tt ? ticks(company, f) : img(company, f, w, h);
                }
                throw new Exception("Unknown operation " + op);
        }
    }

    private List<Map<String, String>> items(String cat, String branch) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table("Item")) if (match(r.get("Item_Category"), cat)) {
            Map<String, String> bp = branch == null ? null : row("BranchPrice", "Item_No", r.get("Item_No"), "Branch_No", branch);
            if (branch != null && bp == null) continue;
            Map<String, String> m = item(r);
            if (bp != null) m.put("Selling_Price", bp.get("Item_Price"));
            out.add(m);
        }
        return out;
    }

    private Map<String, String> item(Map<String, String> r) {
        Map<String, String> m = new LinkedHashMap<>(r);
        m.put("Count_Of_Vote", "" + rows("Vote", "Item_No", r.get("Item_No")).size());
        return m;
    }

    /** Category rows of table t whose field f matches v (with a branch: only those holding items priced there), Child_Count counted. */
    private List<Map<String, String>> cats(String t, String f, String v, String branch) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> c : rows(t, f, v)) if (branch == null || hasItems(c, branch)) {
            int n = 0;
            for (Map<String, String> k : rows(t, "Parent_Category", c.get("Category_Code"))) if (branch == null || hasItems(k, branch)) n++;
            c.put("Child_Count", "" + n);
            out.add(c);
        }
        return out;
    }

    private boolean hasItems(Map<String, String> c, String branch) {
        if ("1".equals(c.get("Is_Campaign_Enabled"))) return false;
        if (!items(c.get("Category_Code"), branch).isEmpty()) return true;
        for (Map<String, String> k : rows("ItemCategory", "Parent_Category", c.get("Category_Code"))) if (hasItems(k, branch)) return true;
        return false;
    }

    private boolean voted(String login, Map<String, String> campaign, String no) {
        String today = now().substring(0, 10);
        for (Map<String, String> v : rows("Vote", "Login_ID", login, "Category_Code", campaign.get("Category_Code"), "Item_No", no))
            if (!"1".equals(campaign.get("Is_Daily_Campaign")) || g(v, "Vote_Date").startsWith(today)) return true;
        return false;
    }

    private boolean active(Map<String, String> s) {
        long hours = toInt(g(row("StampSetting"), "Stamp_Effective_time"));
        return g(s, "Redeemed_Offer").isEmpty() && live(s, "", "Expiry_Date") && time(s.get("Collect_Date")) + hours * 3600000L <= System.currentTimeMillis();
    }

    private List<Map<String, String>> notices() {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> n : rows("Notice")) if (live(n, "Sent_Time", "Expiry_Date")) out.add(n);
        return out;
    }

    private String status(String t, String no, String login, Map<String, String> p) {
        Map<String, String> r = row(t, t + "_No", no, "Login_ID", login);
        if (r == null || toInt(g(r, t + "_Status")) != toInt(g(p, "oldStatus"))) return "false";
        r.put(t + "_Status", "" + toInt(g(p, "newStatus")));
        r.put("Response_Message", g(p, "responseMessage"));
        r.put("Last_Update_Date", now());
        return "true";
    }

    private String doc(Map<String, String> item, String f, String file) throws IOException {
        return item == null || toInt(g(item, f)) <= 0 ? null : b64(res(file));
    }

    private static String ticks(Map<String, String> r, String f) {
        return r == null || g(r, f).isEmpty() ? "0" : r.get(f);
    }

    /** Placeholder images, a solid colour each: an image's time ticks (an offer's code) pick one, so that neighbours differ. */
    private static final String[] PLACEHOLDERS = { "image.png", "image2.png", "image3.png" };

    /** The placeholder image (the wallpaper has its own) scaled to w x h (<= 0: keep the aspect, or the original size), if the row has that image. */
    private String img(Map<String, String> r, String f, int w, int h) throws IOException {
        long key = f == null ? g(r, "Offer_Code").hashCode() : Long.parseLong(ticks(r, f));
        byte[] png = res("Wallpaper_Time_Ticks".equals(f) ? "wallpaper.png" : PLACEHOLDERS[Math.floorMod(key, PLACEHOLDERS.length)]);
        if (r == null || (f != null && key <= 0)) return null;
        if (w > 0 || h > 0) {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(png));
            if (w <= 0) w = Math.max(1, src.getWidth() * h / src.getHeight());
            if (h <= 0) h = Math.max(1, src.getHeight() * w / src.getWidth());
            BufferedImage dst = new BufferedImage(Math.min(w, 4096), Math.min(h, 4096), BufferedImage.TYPE_INT_RGB);
            Graphics2D gr = dst.createGraphics();
            gr.drawImage(src, 0, 0, dst.getWidth(), dst.getHeight(), null);
            gr.dispose();
            ByteArrayOutputStream o = new ByteArrayOutputStream();
            ImageIO.write(dst, "png", o);
            png = o.toByteArray();
        }
        return b64(png);
    }

    // ---- rows: copies from rows(), live rows from row(); fv = field/value pairs, a value matching any space-separated token (empty matches empty)
    private List<Map<String, String>> rows(String t, String... fv) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : table(t)) if (is(r, fv)) out.add(new LinkedHashMap<>(r));
        return out;
    }

    private Map<String, String> row(String t, String... fv) {
        for (Map<String, String> r : table(t)) if (is(r, fv)) return r;
        return null;
    }

    private Map<String, String> add(String t, Object... kv) {
        Map<String, String> m = map(kv);
        table(t).add(m);
        return m;
    }

    private static Map<String, String> map(Object... kv) {
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], String.valueOf(kv[i + 1]));
        return m;
    }

    private static boolean is(Map<String, String> r, String... fv) {
        for (int i = 0; i < fv.length; i += 2) if (!match(r.get(fv[i]), fv[i + 1])) return false;
        return true;
    }

    private static boolean match(String list, String v) {
        v = nz(v).trim();
        if (v.isEmpty()) return nz(list).trim().isEmpty();
        for (String s : nz(list).split("\\s+")) if (s.equalsIgnoreCase(v)) return true;
        return false;
    }

    private static int newer(List<Map<String, String>> l, String f, long since) {
        int n = 0;
        for (Map<String, String> r : l) if (time(g(r, f)) > since) n++;
        return n;
    }

    private static boolean live(Map<String, String> r, String start, String end) {
        long now = System.currentTimeMillis();
        return (g(r, start).isEmpty() || time(r.get(start)) <= now) && (g(r, end).isEmpty() || time(r.get(end)) >= now);
    }

    private static long time(String s) {
        if (s == null || s.trim().isEmpty()) return 0;
        try {
            return OffsetDateTime.parse(s.trim()).toInstant().toEpochMilli();
        } catch (Exception e) {
            return LocalDateTime.parse(s.trim()).toInstant(HK).toEpochMilli();
        }
    }

    private static String fmt(long ms) { return OffsetDateTime.ofInstant(Instant.ofEpochMilli(ms), HK).withNano(0).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME); }

    private static String now() { return fmt(System.currentTimeMillis()); }

    private static String g(Map<String, String> m, String k) { return m == null ? "" : nz(m.get(k)); }

    private static String nz(String s) { return s == null ? "" : s; }

    private static int toInt(String s) {
        try { return Integer.parseInt(s.trim()); } catch (Exception e) { return 0; }
    }

    private static String b64(byte[] b) { return Base64.getEncoder().encodeToString(b); }

    private static String esc(String s) { return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"); }

    private static byte[] res(String name) throws IOException {
        InputStream in = StandInServer.class.getResourceAsStream("/standin/data/" + name);
        return in == null ? null : read(in);
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream o = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) o.write(buf, 0, n);
        in.close();
        return o.toByteArray();
    }

    private static Document parse(byte[] xml) throws Exception {
        DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
        f.setNamespaceAware(true);
        return f.newDocumentBuilder().parse(new ByteArrayInputStream(xml));
    }

    private static List<Element> kids(Element e) {
        List<Element> l = new ArrayList<>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling()) if (n instanceof Element) l.add((Element) n);
        return l;
    }
}
