// Stand-in for Google Play Services' UiSettings: keeps the map's gesture and my-location-button switches.
package com.google.android.gms.maps;

public class UiSettings {
    private boolean gestures = true, myLocationButton = true;

    public void setAllGesturesEnabled(boolean enabled) {
        gestures = enabled;
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
        myLocationButton = enabled;
    }
}
