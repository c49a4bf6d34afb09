/*
 * Stand-in for Google Play services: how often LocationClient is asked for fixes. The stand-in
 * client always asks Android's GPS provider at the interval, so the fastest interval and the
 * priority are taken and not used.
 */
package com.google.android.gms.location;

public final class LocationRequest {

	public static final int PRIORITY_HIGH_ACCURACY = 100;

	/**
	 * Starts at 0 here, while Play services' create() defaults to one hour.
	 */
	private long mInterval;

	public static LocationRequest create() {
		return new LocationRequest();
	}

	public LocationRequest setInterval(long millis) {
		mInterval = millis;
		return this;
	}

	public LocationRequest setFastestInterval(long millis) {
		return this;
	}

	public LocationRequest setPriority(int priority) {
		return this;
	}

	long getInterval() {
		return mInterval;
	}
}
