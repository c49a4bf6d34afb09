/*
 * Checks DirectionManager's mapping of a heading in degrees to a compass name. It also checks that
 * start() refuses to run until init() has been called and both an accelerometer and a magnetic
 * sensor exist. The mapping uses the shared instance from getInstance(), while the start checks
 * use a fresh instance made through the private constructor.
 */
package jp.co.bravalin.walkstreet.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSensor;

import java.lang.reflect.Constructor;

@RunWith(RobolectricTestRunner.class)
public class DirectionManagerTest {

	@Test
	public void directionStringsFollowTheRanges() {
		DirectionManager dm = DirectionManager.getInstance();
		// The headings fall into four 90-degree sectors centred on the cardinal points: north
		// covers 315 up to 45, east 45 up to 135, south 135 up to 225 and west 225 up to 315.
		assertEquals("north", dm.getDirectionString(0));
		assertEquals("north", dm.getDirectionString(44.9f));
		assertEquals("east", dm.getDirectionString(45));
		assertEquals("east", dm.getDirectionString(134.9f));
		assertEquals("south", dm.getDirectionString(135));
		assertEquals("west", dm.getDirectionString(225));
		assertEquals("west", dm.getDirectionString(314.9f));
		assertEquals("north", dm.getDirectionString(315));
		assertEquals("north", dm.getDirectionString(359));
	}

	@Test
	public void startFailsBeforeInitAndWithoutBothSensors() throws Exception {
		Constructor<DirectionManager> constructor = DirectionManager.class.getDeclaredConstructor();
		constructor.setAccessible(true);
		DirectionManager dm = constructor.newInstance();
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		// start() fails before init(), even with a started activity.
		assertFalse(dm.start(activity, null));
		assertFalse(dm.isEnableSensor());

		Context context = RuntimeEnvironment.getApplication();
		SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		dm.init(context);
		// init() is done, but the shadowed SensorManager has no sensors yet.
		assertFalse(dm.start(activity, null));
		assertFalse(dm.isEnableSensor());

		// With the magnetic sensor alone, start() fails and stop() still removes its listener.
		shadowOf(sensorManager).addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
		assertFalse(dm.start(activity, null));
		assertFalse(dm.isEnableSensor());
		dm.stop();
		assertEquals(0, shadowOf(sensorManager).getListeners().size());
	}
}
