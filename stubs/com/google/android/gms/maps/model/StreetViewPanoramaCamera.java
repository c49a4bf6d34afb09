/*
 * Stand-in for Google Play services: which way a StreetViewPanorama looks, in degrees.
 */
package com.google.android.gms.maps.model;

public final class StreetViewPanoramaCamera {

	public final float zoom;
	public final float tilt;
	public final float bearing;

	/**
	 * Stored as given; Play services normalises the bearing into [0, 360).
	 */
	public StreetViewPanoramaCamera(float zoom, float tilt, float bearing) {
		this.zoom = zoom;
		this.tilt = tilt;
		this.bearing = bearing;
	}

	public static final class Builder {

		private float mZoom;
		private float mTilt;
		private float mBearing;

		public Builder zoom(float zoom) {
			mZoom = zoom;
			return this;
		}

		public Builder tilt(float tilt) {
			mTilt = tilt;
			return this;
		}

		public Builder bearing(float bearing) {
			mBearing = bearing;
			return this;
		}

		public StreetViewPanoramaCamera build() {
			return new StreetViewPanoramaCamera(mZoom, mTilt, mBearing);
		}
	}
}
