package com.solledex.QuoteNOW;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Street view page of MapActivity. The street view renderer of Play services is not available
 * here, so this stand-in view only shows the position.
 */
public class StreetViewFragment extends Fragment {

	public static StreetViewFragment newInstance(float latitude, float longitude) {
		StreetViewFragment fragment = new StreetViewFragment();
		Bundle data = new Bundle();
		data.putFloat("KEY_Latitude", latitude);
		data.putFloat("KEY_Longitude", longitude);
		fragment.setArguments(data);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		TextView tvPosition = new TextView(getActivity());
		tvPosition.setGravity(Gravity.CENTER);
		tvPosition.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		tvPosition.setText(getString(R.string.Map_Choose_Street_View) + "\n" + getArguments().getFloat("KEY_Latitude") + ", "
				+ getArguments().getFloat("KEY_Longitude"));
		return tvPosition;
	}
}
