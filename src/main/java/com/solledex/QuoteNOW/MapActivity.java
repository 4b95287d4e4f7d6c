/*
 * Shows either a street view or a map fragment at coordinates taken from the intent, inside the
 * base_ll layout; the "Key_Street_View" extra chooses which one. Missing coordinates default to 0,
 * 0.
 */
package com.solledex.QuoteNOW;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.widget.LinearLayout;

import com.google.android.gms.maps.model.LatLng;

public class MapActivity extends GridParentActivity{

	private boolean isStreetView = false;

	private LinearLayout layoutMap;

	private float mLatitude, mLongitude;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.linear_layout);
		// bindLayoutObjects must run before init, because init uses the container's id.
		bindLayoutObjects();
		init();
	}
	
	private void init(){
		mLatitude = getIntent().getFloatExtra("KEY_Latitude", 0);
		mLongitude = getIntent().getFloatExtra("KEY_Longitude", 0);
		isStreetView = getIntent().getBooleanExtra("Key_Street_View", false);
		if (isStreetView){
			StreetViewFragment mStreetViewFragment = StreetViewFragment.newInstance(mLatitude, mLongitude);
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			// The "STREETVIEW" and "MAP" tags let the added fragment be looked up by tag.
			fragmentTransaction.add(layoutMap.getId(), mStreetViewFragment, "STREETVIEW");
			fragmentTransaction.commit();
		}else{
			MyMapFragment mMapFragment = MyMapFragment.newInstance(this, true);
			// The float coordinates are widened to double for LatLng.
			mMapFragment.setLatLng(new LatLng(mLatitude, mLongitude));
			FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
			fragmentTransaction.add(layoutMap.getId(), mMapFragment, "MAP");
			fragmentTransaction.commit();
		}
	}

	private void bindLayoutObjects(){
		layoutMap = (LinearLayout)findViewById(R.id.base_ll);
		
	}
}
