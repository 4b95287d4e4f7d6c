/*
 * Map fragment that wraps the map view in a TouchableWrapper with a transparent image on top, and
 * turns gestures, the location button and the location layer on or off with the interaction mode.
 * Call setLatLng before the view is created; onCreateView then runs initMap, which places a marker
 * through setNewMarker. That method looks up an address in the background and then sets the marker
 * and camera. The mode and the point survive re-creation through the saved state, and getView
 * returns the inner map view rather than the wrapper.
 */
package com.solledex.QuoteNOW;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.solledex.QuoteNOW.widget.TouchableWrapper;

import java.io.IOException;
import java.util.List;

public class MyMapFragment extends SupportMapFragment {

    private GoogleMap mMap;
    private Location mLocation;
    private LatLng mLatLng = null;
    private Geocoder mGeoCoder;
    /**
     * Zoom used for the first marker that initMap places.
     */
    private float mDefaultZoomLevel = 16;
    /**
     * When false, gestures, the location button and the location layer are all off, leaving a
     * static preview.
     */
    private boolean mInteractionMode = false;
    private Marker mMarker;

    public View mOriginalContentView;
    public TouchableWrapper mTouchView;
    public ImageView mImageView;

    /**
     * Used when the system re-creates the fragment; the mode then comes back from the saved state.
     */
    public MyMapFragment(){
        mInteractionMode = false;
    }

    public MyMapFragment(boolean interactionMode){
        mInteractionMode = interactionMode;
    }

    public static MyMapFragment newInstance(Context context, boolean interactionMode){
        MyMapFragment frag = new MyMapFragment(interactionMode);

        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup parent, Bundle savedInstanceState) {

        // The system re-creates the fragment through the no-argument constructor: its settings come back from the saved state
        if (savedInstanceState != null) {
            mInteractionMode = savedInstanceState.getBoolean("interactionMode");
            double[] latLng = savedInstanceState.getDoubleArray("latLng");
            // The point is read back as the two-element [latitude, longitude] array that
            // onSaveInstanceState writes.
            mLatLng = latLng == null ? null : new LatLng(latLng[0], latLng[1]);
        }
        mOriginalContentView = super.onCreateView(inflater, parent, savedInstanceState);
        mTouchView = new TouchableWrapper(getActivity());
        // The map view is added first and the overlay second, so the overlay sits on top.
        mTouchView.addView(mOriginalContentView);

        // Transparent overlay on top of the map
        mImageView = new ImageView(getActivity());
        mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mImageView.setImageResource(android.R.color.transparent);

        mTouchView.addView(mImageView);

        initMap();

        return mTouchView;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("interactionMode", mInteractionMode);
        if (mLatLng != null) {
            // The point is only saved when it is set, so an absent key restores as null.
            outState.putDoubleArray("latLng", new double[] { mLatLng.latitude, mLatLng.longitude });
        }
    }

    /**
     * Returns the inner map view, not mTouchView, which onCreateView gave back as the fragment's
     * root.
     */
    @Override
    public View getView() {
        return mOriginalContentView;
    }

    /**
     * Only initMap and onSaveInstanceState read this, so setting it after the view exists places
     * no marker.
     */
    public void setLatLng(LatLng latlng){
        mLatLng = latlng;
    }

    private void initMap(){
        // A new geocoder is made each time the view is created, and setNewMarker's background task
        // uses it.
        mGeoCoder = new Geocoder(getActivity());

        mMap = this.getMap();
        // No map without Google Play services
        if (mMap == null) {
            return;
        }

        UiSettings settings = mMap.getUiSettings();
        settings.setAllGesturesEnabled(mInteractionMode);
        settings.setMyLocationButtonEnabled(mInteractionMode);
        // A tap opens the large map only when the host is ItemDetailActivity.
        mMap.setOnMapClickListener(new GoogleMap.OnMapClickListener() {
            @Override
            public void onMapClick(LatLng point) {
                if(getActivity() instanceof ItemDetailActivity){
                    ((ItemDetailActivity)getActivity()).showLargeMap();
                }
            }
        });

        mMap.setMyLocationEnabled(mInteractionMode);

        // Order of preference: the given point, then mLocation, else a fixed fallback view at zoom
        // 10 with no marker.
        if(mLatLng != null){
            setNewMarker(mLatLng, mDefaultZoomLevel);

        }else if(mLocation != null){
            setNewMarker(new LatLng(mLocation.getLatitude(), mLocation.getLongitude()), mDefaultZoomLevel);
        }else{

            CameraUpdate cameraUpdate = CameraUpdateFactory.newLatLngZoom(new LatLng(22.376111, 114.141662), 10);
            mMap.animateCamera(cameraUpdate);
        }
    }

    private void setNewMarker(final LatLng location, final float zoomLevel){

        // The geocoder may ask the network: the name is looked up off the UI thread
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                // Address lines are joined with a space after each, and onPostExecute trims the
                // end. Example: "1 Main St" and "City" give "1 Main St City". A failed lookup
                // returns no text.
                String locationName="";

                try {
                    List<Address> address = mGeoCoder.getFromLocation(location.latitude, location.longitude, 1);

                    if(address != null && !address.isEmpty()){
                        int i=0;
                        Address a = address.get(0);
                        // getMaxAddressLineIndex is inclusive and is -1 when the address has no
                        // lines, in which case the loop does not run.
                        while(i<= a.getMaxAddressLineIndex()){
                            locationName += a.getAddressLine(i).toString() + " ";
                            i++;
                        }
                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
                return locationName;
            }

            @Override
            protected void onPostExecute(String locationName) {
                // Only one marker is kept: the previous one is removed before the new one is
                // added.
                if(mMarker != null){
                    mMarker.remove();
                }
                mMarker = mMap.addMarker(new MarkerOptions().position(location).title(locationName.trim()));

                // The info window opens at once, so the address title shows without a tap.
                mMarker.showInfoWindow();

                // A zoom level of -1 keeps the current zoom
                if(zoomLevel == -1){
                    mMap.moveCamera(CameraUpdateFactory.newLatLng(location));
                }else{
                    mMap.moveCamera(CameraUpdateFactory.newLatLngZoom(location, zoomLevel));
                }
            }
        }.execute();
    }
}
