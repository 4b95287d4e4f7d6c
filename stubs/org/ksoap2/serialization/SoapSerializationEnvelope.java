// Stand-in for ksoap2-android's SoapSerializationEnvelope: holds the request SoapObject and gives the parsed response.
package org.ksoap2.serialization;

import java.util.Vector;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.SoapFault;

public class SoapSerializationEnvelope extends SoapEnvelope {
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        super(version);
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }

    /** Throws the fault; else null for no child, the child for one, a Vector of them for more. */
    public Object getResponse() throws SoapFault {
        if (bodyIn instanceof SoapFault) throw (SoapFault) bodyIn;
        // A null bodyIn throws here; ksoap2 returns null.
        SoapObject body = (SoapObject) bodyIn;
        int n = body.getPropertyCount();
        if (n == 0) return null;
        if (n == 1) return body.getProperty(0);
        Vector<Object> v = new Vector<Object>();
        for (int i = 0; i < n; i++) v.add(body.getProperty(i));
        return v;
    }
}
