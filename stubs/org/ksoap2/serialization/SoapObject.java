// Stand-in for ksoap2-android's SoapObject: a named element with ordered, named properties.
package org.ksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {
    private final String namespace, name;
    private final List<PropertyInfo> properties = new ArrayList<PropertyInfo>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }

    public SoapObject addProperty(String name, Object value) {
        PropertyInfo pi = new PropertyInfo();
        pi.name = name;
        pi.value = value;
        properties.add(pi);
        return this;
    }

    public int getPropertyCount() {
        return properties.size();
    }

    public Object getProperty(int index) {
        return properties.get(index).value;
    }

    public void getPropertyInfo(int index, PropertyInfo info) {
        PropertyInfo pi = properties.get(index);
        info.name = pi.name;
        info.value = pi.value;
    }

    /** The first property with exactly this name, else a NullSoapObject. */
    public Object getPropertySafely(String name) {
        for (PropertyInfo pi : properties)
            if (pi.name.equals(name)) return pi.value;
        return new NullSoapObject();
    }

    @Override
    public String toString() {
        // The text format differs from the library's, which puts name=value; pairs inside braces
        // after the name.
        return name + properties;
    }
}
