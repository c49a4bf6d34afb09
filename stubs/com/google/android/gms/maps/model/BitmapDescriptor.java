/*
 * Stand-in for Google Play services: the image a marker is drawn with, here the drawable resource it
 * was made from.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

	final int mResourceId;

	BitmapDescriptor(int resourceId) {
		mResourceId = resourceId;
	}
}
