/*
 * Stand-in for Google Play services: a marker on a GoogleMap.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private LatLng mPosition;
	private final BitmapDescriptor mIcon;
	private final boolean mDraggable;

	public Marker(MarkerOptions options) {
		mPosition = options.mPosition;
		mIcon = options.mIcon;
		mDraggable = options.mDraggable;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public void setPosition(LatLng position) {
		mPosition = position;
	}

	public boolean isDraggable() {
		return mDraggable;
	}

	/** The drawable resource the marker is drawn with. */
	public int getIconResourceId() {
		return mIcon.mResourceId;
	}
}
