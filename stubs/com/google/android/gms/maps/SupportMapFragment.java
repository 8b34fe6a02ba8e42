// Stand-in for Google Play services' map fragment (no registry serves it): a plain view standing
// for the rendered map, and the GoogleMap that goes with it once that view exists.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {
    private GoogleMap mMap;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = new View(inflater.getContext());
        view.setBackgroundColor(0xFFB3D9A3);
        mMap = new GoogleMap(view);
        return view;
    }

    public final GoogleMap getMap() {
        return mMap;
    }
}
