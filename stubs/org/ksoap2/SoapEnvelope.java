// Stand-in for ksoap2-android's SoapEnvelope: writes the SOAP 1.1 request and parses the answer into bodyIn.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class SoapEnvelope {
    public static final int VER11 = 110;
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    public Object bodyIn;
    public Object bodyOut;
    public int version;

    public SoapEnvelope(int version) {
        this.version = version;
    }

    /** The request as XML: the body object is written as an element in its namespace, its properties as unprefixed children. */
    public String toXml() {
        StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?><v:Envelope xmlns:i=\"" + XSI
                + "\" xmlns:d=\"http://www.w3.org/2001/XMLSchema\" xmlns:c=\"http://schemas.xmlsoap.org/soap/encoding/\""
                + " xmlns:v=\"http://schemas.xmlsoap.org/soap/envelope/\"><v:Header /><v:Body>");
        SoapObject o = (SoapObject) bodyOut;
        write(b, o.getName(), o.getNamespace(), o);
        return b.append("</v:Body></v:Envelope>").toString();
    }

    private static void write(StringBuilder b, String name, String ns, Object v) {
        b.append('<').append(name);
        if (ns != null) b.append(" xmlns=\"").append(escape(ns)).append('"');
        if (v == null) {
            b.append(" i:null=\"true\" />");
            return;
        }
        b.append('>');
        if (v instanceof SoapObject) {
            SoapObject o = (SoapObject) v;
            PropertyInfo pi = new PropertyInfo();
            for (int i = 0; i < o.getPropertyCount(); i++) {
                o.getPropertyInfo(i, pi);
                write(b, pi.name, null, pi.value);
            }
        } else {
            b.append(escape(v.toString()));
        }
        b.append("</").append(name).append('>');
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    /** Reads an answer: the first element of the Body becomes bodyIn (a SoapFault for a Fault). */
    public void parse(XmlPullParser p) throws IOException, XmlPullParserException {
        bodyIn = null;
        int t;
        while ((t = p.next()) != XmlPullParser.END_DOCUMENT)
            if (t == XmlPullParser.START_TAG && "Body".equals(p.getName())) break;
        if (t == XmlPullParser.START_TAG && p.nextTag() == XmlPullParser.START_TAG) {
            boolean fault = "Fault".equals(p.getName());
            Object o = read(p);
            bodyIn = fault ? new SoapFault(o instanceof SoapObject ? (SoapObject) o : new SoapObject(null, "Fault")) : o;
        }
    }

    /** Element with child elements: SoapObject; text-only leaf: SoapPrimitive; empty element: empty SoapObject; nil: null. */
    private static Object read(XmlPullParser p) throws IOException, XmlPullParserException {
        // Attributes other than nil and null are ignored, so id and href multiRef references are
        // not resolved as in ksoap2's serialization envelope, and no xsi:type mapping is applied
        // to leaves.
        String ns = p.getNamespace(), name = p.getName();
        boolean nil = "true".equals(p.getAttributeValue(XSI, "nil")) || "true".equals(p.getAttributeValue(XSI, "null"));
        SoapObject o = new SoapObject(ns, name);
        StringBuilder text = new StringBuilder();
        int t;
        while ((t = p.next()) != XmlPullParser.END_TAG) {
            if (t == XmlPullParser.START_TAG) {
                String child = p.getName();
                o.addProperty(child, read(p));
            } else if (t == XmlPullParser.TEXT) {
                text.append(p.getText());
            }
        }
        if (nil) return null;
        if (o.getPropertyCount() > 0) {
            if (text.toString().trim().length() > 0) throw new RuntimeException("Mixed content in " + name);
            return o;
        }
        return text.length() > 0 ? new SoapPrimitive(ns, name, text.toString()) : o;
    }
}
