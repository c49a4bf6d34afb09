/*
 * Stand-in for Google Play services' SupportStreetViewPanoramaFragment: a plain blue-grey pane
 * where the panorama would be, and one StreetViewPanorama for the fragment's life.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class SupportStreetViewPanoramaFragment extends Fragment {

	private final StreetViewPanorama mStreetViewPanorama = new StreetViewPanorama();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View pane = new View(getActivity());
		pane.setBackgroundColor(Color.rgb(0x78, 0x90, 0x9C));
		return pane;
	}

	/**
	 * Never null here; Play services gives null before the view exists.
	 */
	public StreetViewPanorama getStreetViewPanorama() {
		return mStreetViewPanorama;
	}
}
