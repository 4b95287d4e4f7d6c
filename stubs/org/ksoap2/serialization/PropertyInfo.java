// Stand-in for ksoap2-android's PropertyInfo: name and value of one SoapObject property.
package org.ksoap2.serialization;

public class PropertyInfo {
    public String name;
    public Object value;

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name + "=" + value;
    }
}
