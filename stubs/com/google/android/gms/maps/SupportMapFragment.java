/*
 * Stand-in for Google Play services' SupportMapFragment: a plain green pane where the map would be,
 * and one GoogleMap for the fragment's life.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportMapFragment extends Fragment {

	private final GoogleMap mMap = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pane = new View(getActivity());
		pane.setBackgroundColor(Color.rgb(0xC8, 0xE6, 0xC9));
		return pane;
	}

	/**
	 * Never null here; Play services gives null before the view exists.
	 */
	public GoogleMap getMap() {
		return mMap;
	}
}
