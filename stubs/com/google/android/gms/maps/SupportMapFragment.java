// Stand-in for Google Play Services' SupportMapFragment: a support Fragment whose view is a plain, tappable map area.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = new View(getActivity());
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMap().click();
            }
        });
        return v;
    }

    public GoogleMap getMap() {
        if (map == null) map = new GoogleMap();
        return map;
    }
}
