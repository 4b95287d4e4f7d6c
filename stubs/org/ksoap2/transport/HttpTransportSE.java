// Stand-in for ksoap2-android's HttpTransportSE: POSTs the envelope with HttpURLConnection and parses the answer with kxml2.
package org.ksoap2.transport;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.ksoap2.SoapEnvelope;
import org.kxml2.io.KXmlParser;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class HttpTransportSE {
    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, 20000);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    /** A timeout surfaces as SocketTimeoutException; a Fault answer (also with HTTP 500) is left in envelope.bodyIn. */
    public void call(String soapAction, SoapEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = envelope.toXml().getBytes("UTF-8");
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(timeout);
        c.setReadTimeout(timeout);
        c.setDoOutput(true);
        c.setRequestMethod("POST");
        // envelope.version is ignored, so the SOAP 1.1 content type and SOAPAction header are
        // always sent, whereas the library sends application/soap+xml for a VER12 envelope.
        c.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
        c.setRequestProperty("SOAPAction", soapAction);
        c.setFixedLengthStreamingMode(request.length);
        OutputStream out = c.getOutputStream();
        out.write(request);
        out.close();
        InputStream in;
        try {
            in = c.getInputStream();
        } catch (IOException e) {
            in = c.getErrorStream();
            if (in == null) throw e;
        }
        try {
            KXmlParser p = new KXmlParser();
            p.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            p.setInput(in, null);
            envelope.parse(p);
        } finally {
            in.close();
            c.disconnect();
        }
    }
}
