/*
 * Stand-in for Google Play services' GoogleMap. No map is drawn (SupportMapFragment shows a plain
 * pane): it keeps what the app tells it, and a gesture on the map is a call to the listener the app
 * set, which the getters below hand out.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {

	public interface OnMarkerDragListener {
		void onMarkerDragStart(Marker marker);

		void onMarkerDrag(Marker marker);

		void onMarkerDragEnd(Marker marker);
	}

	public interface OnMyLocationButtonClickListener {
		boolean onMyLocationButtonClick();
	}

	private final UiSettings mUiSettings = new UiSettings();
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private LatLng mCameraTarget = new LatLng(0, 0);
	private boolean mMyLocationEnabled;
	private OnMarkerDragListener mOnMarkerDragListener;
	private OnMyLocationButtonClickListener mOnMyLocationButtonClickListener;

	public void setMyLocationEnabled(boolean enabled) {
		// No permission check here; Play services throws SecurityException without location
		// permission.
		mMyLocationEnabled = enabled;
	}

	public boolean isMyLocationEnabled() {
		return mMyLocationEnabled;
	}

	public UiSettings getUiSettings() {
		return mUiSettings;
	}

	public void setOnMarkerDragListener(OnMarkerDragListener listener) {
		mOnMarkerDragListener = listener;
	}

	public OnMarkerDragListener getOnMarkerDragListener() {
		return mOnMarkerDragListener;
	}

	public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
		mOnMyLocationButtonClickListener = listener;
	}

	public OnMyLocationButtonClickListener getOnMyLocationButtonClickListener() {
		return mOnMyLocationButtonClickListener;
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options);
		mMarkers.add(marker);
		return marker;
	}

	/**
	 * Play services' GoogleMap offers no such getter.
	 */
	public List<Marker> getMarkers() {
		return mMarkers;
	}

	/** Moves the camera at once; there is nothing to animate. */
	public void animateCamera(CameraUpdate update) {
		mCameraTarget = update.mTarget;
	}

	public LatLng getCameraTarget() {
		return mCameraTarget;
	}
}
