/*
 * Stand-in for Google Play services' StreetViewPanorama. No imagery is shown
 * (SupportStreetViewPanoramaFragment shows a plain pane): it keeps where it stands and which way it
 * looks, and reports each move to its change listener at once.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

public final class StreetViewPanorama {

	public interface OnStreetViewPanoramaChangeListener {
		void onStreetViewPanoramaChange(StreetViewPanoramaLocation location);
	}

	private StreetViewPanoramaLocation mLocation;
	private StreetViewPanoramaCamera mCamera = new StreetViewPanoramaCamera(0, 0, 0);
	private OnStreetViewPanoramaChangeListener mOnStreetViewPanoramaChangeListener;

	/**
	 * This lands on the exact point, while Play services looks for the nearest panorama within 50
	 * metres, which may not exist.
	 */
	public void setPosition(LatLng position) {
		mLocation = new StreetViewPanoramaLocation(position);
		if (mOnStreetViewPanoramaChangeListener != null) {
			mOnStreetViewPanoramaChangeListener.onStreetViewPanoramaChange(mLocation);
		}
	}

	/** Without panorama data, the nearest panorama within radius metres is the point itself. */
	public void setPosition(LatLng position, int radius) {
		setPosition(position);
	}

	public StreetViewPanoramaLocation getLocation() {
		return mLocation;
	}

	public void setOnStreetViewPanoramaChangeListener(OnStreetViewPanoramaChangeListener listener) {
		mOnStreetViewPanoramaChangeListener = listener;
	}

	/** Turns the camera at once; there is nothing to animate. */
	public void animateTo(StreetViewPanoramaCamera camera, long duration) {
		mCamera = camera;
	}

	public StreetViewPanoramaCamera getPanoramaCamera() {
		return mCamera;
	}
}
