/*
 * Runs LocationClientManager against the LocationClient that forwards to Android's GPS provider,
 * with fixes delivered through a broadcast PendingIntent to a receiver that collects them. A
 * simulated fix arrives once after start(), and a later fix must not arrive after stop(). After a
 * restart followed by a dropped connection, stop() must still return. The private client and
 * callbacks are reached by reflection so the test can make the connection drop.
 */
package jp.co.bravalin.walkstreet.location;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;

import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LocationClientManagerTest {

	@Test
	public void pendingIntentGetsUpdatesUntilStopAndADroppedConnectionIsNoCrash() throws Exception {
		Application context = RuntimeEnvironment.getApplication();
		final List<Location> received = new ArrayList<Location>();
		context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context c, Intent intent) {
				// LocationManager puts each fix in the KEY_LOCATION_CHANGED extra of the
				// broadcast.
				received.add((Location) intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED));
			}
		}, new IntentFilter("walkstreet.LOCATION"), Context.RECEIVER_EXPORTED);
		// setPackage keeps the broadcast inside this app, and FLAG_MUTABLE lets LocationManager
		// add the location extra when it sends.
		PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0,
				new Intent("walkstreet.LOCATION").setPackage(context.getPackageName()), PendingIntent.FLAG_MUTABLE);
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		LocationClientManager manager = new LocationClientManager(context, 5000, 3000, 100, pendingIntent);

		manager.start();
		Location tokyo = new Location(LocationManager.GPS_PROVIDER);
		tokyo.setLatitude(35.68);
		tokyo.setLongitude(139.76);
		shadowOf(locationManager).simulateLocation(tokyo);
		shadowOf(context.getMainLooper()).idle();
		assertEquals(1, received.size());
		assertEquals(35.68, received.get(0).getLatitude(), 0);

		manager.stop();
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		// The fix is restamped with the later clock so it is newer than the first one; it still
		// must not arrive after stop().
		tokyo.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(locationManager).simulateLocation(tokyo);
		shadowOf(context.getMainLooper()).idle();
		assertEquals(1, received.size());

		// The connection drops and the service says so; a later stop() still works.
		manager.start();
		((LocationClient) field(manager, "mLocationClient")).disconnect();
		((GooglePlayServicesClient.ConnectionCallbacks) field(manager, "mConnectionCallbacks")).onDisconnected();
		// A disconnected LocationClient throws IllegalStateException from any remove call, so this
		// stop() returning shows that it made none on the dropped client.
		manager.stop();
	}

	private static Object field(Object object, String name) throws Exception {
		// getDeclaredField looks only at LocationClientManager itself, not its superclasses, and
		// throws NoSuchFieldException if the field is renamed.
		Field field = object.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return field.get(object);
	}
}
