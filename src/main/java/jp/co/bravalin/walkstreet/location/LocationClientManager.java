/*
 * Wraps a Google Play services LocationClient so location updates go to either a listener or a
 * PendingIntent, whichever constructor was used. The constructors build one LocationRequest from
 * interval, fastest interval and priority. start() creates the client once and connects; the
 * connection callback then requests updates with the stored request. stop() removes the updates
 * through the disconnect callback before disconnecting, and connection failures are ignored.
 */
package jp.co.bravalin.walkstreet.location;

import android.app.PendingIntent;
import android.content.Context;
import android.os.Bundle;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;

public class LocationClientManager {
	/** LocationRequest. */
	private LocationRequest mLocationRequest = null;
	/** Context. */
	private Context mContext;
	
	/**
	 * Created on the first start() and reused by later start() and stop() calls.
	 */
	private LocationClient mLocationClient = null;
	/** 位置情報の更新を受け取るリスナー.*/
	private LocationListener mLocationListener = null;
	/** ＰｅｎｄｉｎｇＩｎｔｅｎｔ. */
	private PendingIntent mLocationPendingIntent = null;
	
	// コールバック
	private GooglePlayServicesClient.OnConnectionFailedListener mOnConnectionFailedListener =
	new GooglePlayServicesClient.OnConnectionFailedListener() {
	    // A failed connection is ignored: no retry is made and no updates are requested.
	    @Override
	    public void onConnectionFailed(ConnectionResult connectionResult) {
	    }
	};

	private GooglePlayServicesClient.ConnectionCallbacks mConnectionCallbacks =
	new GooglePlayServicesClient.ConnectionCallbacks() {
	    @Override
	    public void onConnected(Bundle connectionHint) {
	        // 接続できた
			if (mLocationListener != null)
			{
				// mLocationClient is non-null here, since these callbacks are only registered on
				// the client that start() creates.
				mLocationClient.requestLocationUpdates(mLocationRequest, mLocationListener);
			}
			if (mLocationPendingIntent != null)
			{
				// Each constructor sets only one delivery target and leaves the other null, so
				// only one of the two requests is made.
				mLocationClient.requestLocationUpdates(mLocationRequest, mLocationPendingIntent);
			}
	    }
	    @Override
	    public void onDisconnected() {
			// Removes the updates. stop() calls this before disconnecting; after a dropped
			// connection the client can no longer remove them.
			if (!mLocationClient.isConnected())
			{
				return;
			}
	    	if (mLocationListener != null)
	    	{
	    		mLocationClient.removeLocationUpdates(mLocationListener);
	    	}
	    	if (mLocationPendingIntent != null)
	    	{
	    		mLocationClient.removeLocationUpdates(mLocationPendingIntent);
	    	}
	    }
	};
	
	
	/**
	 * Updates are delivered to pendingIntent; no listener is set.
	 */
	public LocationClientManager(Context context, long interval, long fastestInterval, int priority, PendingIntent pendingIntent)
	{
		init(context, interval, fastestInterval, priority);
		mLocationPendingIntent = pendingIntent;
	}
	
	/**
	 * Updates are delivered to locationListener; no PendingIntent is set.
	 */
	public LocationClientManager(Context context, long interval, long fastestInterval, int priority, LocationListener locationListener)
	{
		init(context, interval, fastestInterval, priority);
		mLocationListener = locationListener;
	}
	
	private void init(Context context, long interval, long fastestInterval, int priority)
	{
		// The intervals are passed through in milliseconds, as LocationRequest expects.
		mLocationRequest = LocationRequest.create()
                .setInterval(interval)
                .setFastestInterval(fastestInterval)
                .setPriority(priority);
		mContext = context;
	}
	
	public void start()
	{
        // setup LocationClient!
        // 新しくLocationClientのインスタンスを作成する
        if (mLocationClient == null) {
            mLocationClient = new LocationClient(
                                    mContext,
                                    mConnectionCallbacks, 
                                    mOnConnectionFailedListener);
        }
        // これでonConnectedになる
        mLocationClient.connect();
	}
	
	public void stop()
	{
        // Calling stop() before start() does nothing, because no client exists yet.
        if (mLocationClient != null) {
        	// Removes the updates first, while still connected: a PendingIntent request would
        	// otherwise outlive the connection.
        	mConnectionCallbacks.onDisconnected();
        	// これで切断される
            mLocationClient.disconnect();
        }
	}
}
