// Stand-in for ksoap2-android's NullSoapObject: the marker SoapObject.getPropertySafely returns for an absent property.
package org.ksoap2.serialization;

public class NullSoapObject {
}
