/*
 * Stand-in for Google Play services: a camera move for GoogleMap.animateCamera.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

	final LatLng mTarget;

	CameraUpdate(LatLng target) {
		mTarget = target;
	}
}
