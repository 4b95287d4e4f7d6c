// Stand-in for ksoap2-android's SoapFault: a SOAP Fault answer as an IOException whose message is the faultstring.
package org.ksoap2;

import java.io.IOException;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;

public class SoapFault extends IOException {
    public String faultcode;
    public String faultstring;

    public SoapFault(SoapObject fault) {
        super(text(fault, "faultstring"));
        faultcode = text(fault, "faultcode");
        faultstring = getMessage();
    }

    private static String text(SoapObject o, String name) {
        Object v = o.getPropertySafely(name);
        return v instanceof SoapPrimitive ? v.toString() : null;
    }
}
