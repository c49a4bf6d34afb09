/*
 * Stand-in for Google Play services' LocationClient. The fused location service of the Play
 * services app is not here, so the client hands on to Android's own LocationManager and its GPS
 * provider. connect() reports to the callbacks at once. disconnect() reports nothing, as
 * onDisconnected() is for a connection that drops; listener updates end with the connection, while
 * PendingIntent updates stay until they are removed. Updates are requested and removed only while
 * connected.
 */
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.common.GooglePlayServicesClient;

import java.util.HashMap;
import java.util.Map;

public class LocationClient {

	private final LocationManager mLocationManager;
	private final GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks;
	private final Map<LocationListener, android.location.LocationListener> mListeners =
			new HashMap<LocationListener, android.location.LocationListener>();
	private boolean mConnected = false;

	/**
	 * The failure listener is dropped, since connect() cannot fail here; Play services calls it
	 * when a connection attempt fails.
	 */
	public LocationClient(Context context, GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks,
			GooglePlayServicesClient.OnConnectionFailedListener onConnectionFailedListener) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		mConnectionCallbacks = connectionCallbacks;
	}

	public void connect() {
		mConnected = true;
		mConnectionCallbacks.onConnected(null);
	}

	public void disconnect() {
		mConnected = false;
		for (android.location.LocationListener forward : mListeners.values()) {
			mLocationManager.removeUpdates(forward);
		}
		mListeners.clear();
	}

	public boolean isConnected() {
		return mConnected;
	}

	private void checkConnected() {
		if (!mConnected) {
			throw new IllegalStateException("Not connected. Call connect() and wait for onConnected().");
		}
	}

	public void requestLocationUpdates(LocationRequest request, final LocationListener listener) {
		checkConnected();
		android.location.LocationListener forward = new android.location.LocationListener() {
			@Override
			public void onLocationChanged(Location location) {
				listener.onLocationChanged(location);
			}
		};
		mListeners.put(listener, forward);
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
				forward, Looper.getMainLooper());
	}

	public void requestLocationUpdates(LocationRequest request, PendingIntent callbackIntent) {
		checkConnected();
		mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getInterval(), 0,
				callbackIntent);
	}

	public void removeLocationUpdates(LocationListener listener) {
		checkConnected();
		android.location.LocationListener forward = mListeners.remove(listener);
		if (forward != null) {
			mLocationManager.removeUpdates(forward);
		}
	}

	public void removeLocationUpdates(PendingIntent callbackIntent) {
		checkConnected();
		mLocationManager.removeUpdates(callbackIntent);
	}
}
