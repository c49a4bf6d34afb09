/*
 * Drives MainActivity under Robolectric and checks how it ties the map, its pegman marker and the
 * Street View panorama to GPS fixes, compass readings and menu actions. launch() must run first in
 * each test, because it fills the controller, activity, map, panorama and marker fields that the
 * helpers read. fix(), pitch() and face() push fake events through Robolectric's shadows, and
 * assertCamera() and assertAllAt() read the results back. A compass reading moves the camera only
 * once ShadowSystemClock has advanced, so tests advance the clock before turning the device.
 */
package jp.co.bravalin.walkstreet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.SystemClock;
import android.view.Menu;
import android.view.View;
import android.widget.RadioGroup;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * SYDNEY is where everything starts before any fix, and where the My Location button sends
	 * everything when there is no last-known location.
	 */
	private static final LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
	private static final LatLng TOKYO = new LatLng(35.68, 139.76);
	private static final LatLng OSAKA = new LatLng(34.69, 135.50);

	private final Context mContext = RuntimeEnvironment.getApplication();
	private final SensorManager mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
	private final LocationManager mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
	private final Sensor mAccelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private final Sensor mMagnetic = ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD);

	private ActivityController<MainActivity> mController;
	private MainActivity mActivity;
	private GoogleMap mMap;
	private StreetViewPanorama mSvp;
	private Marker mMarker;

	/**
	 * Starts MainActivity as Android does, on a device with a compass or without one. The compass
	 * reads upright and facing north before the first second has passed, so it moves nothing yet.
	 */
	private void launch(boolean withCompass) {
		// The sensors are added before setup() so that they exist when the activity starts;
		// launch(false) leaves the device with no compass at all.
		if (withCompass) {
			shadowOf(mSensorManager).addSensor(mAccelerometer);
			shadowOf(mSensorManager).addSensor(mMagnetic);
		}
		mController = Robolectric.buildActivity(MainActivity.class).setup();
		mActivity = mController.get();
		mMap = ((SupportMapFragment) mActivity.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
		mSvp = ((SupportStreetViewPanoramaFragment) mActivity.getSupportFragmentManager()
				.findFragmentById(R.id.streetviewpanorama)).getStreetViewPanorama();
		mMarker = mMap.getMarkers().get(0);
		if (withCompass) {
			pitch(0);
			face(0);
		}
	}

	private void fix(LatLng latLng) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latLng.latitude);
		location.setLongitude(latLng.longitude);
		// The fix is stamped with the current clock, so a fix sent after advanceBy is newer than
		// the ones before it.
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		shadowOf(mLocationManager).simulateLocation(location);
		// This runs whatever the location delivery posted to the main looper, so the activity has
		// handled the fix before the caller asserts.
		shadowOf(mActivity.getMainLooper()).idle();
	}

	private void sense(Sensor sensor, double x, double y, double z) {
		shadowOf(mSensorManager).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(sensor).setValues(new float[] {(float) x, (float) y, (float) z}).build());
	}

	/** The device upright, its top tilted back by pitch degrees. */
	private void pitch(double pitch) {
		double p = Math.toRadians(pitch);
		// Gravity reads along +y when the device is upright and shifts into +z as the top tips
		// back; pitch(30) sends (0, 8.50, 4.905).
		sense(mAccelerometer, 0, 9.81 * Math.cos(p), 9.81 * Math.sin(p));
	}

	/** The device upright and facing the heading, in a level field. */
	private void face(double heading) {
		double h = Math.toRadians(heading);
		// The field is a 20-unit horizontal one: facing north (0) it runs along -z, out of the
		// device's back, and facing east (90) it runs along -x, to the device's left.
		sense(mMagnetic, -20 * Math.sin(h), 0, -20 * Math.cos(h));
	}

	private void assertCamera(float bearing, float tilt) {
		StreetViewPanoramaCamera camera = mSvp.getPanoramaCamera();
		// Bearing gets a small tolerance because face() goes through sine and cosine; tilt is
		// matched exactly, since the expected tilts are whole numbers.
		assertEquals(bearing, camera.bearing, 0.01);
		assertEquals(tilt, camera.tilt, 0);
	}

	private void assertAllAt(LatLng latLng) {
		assertEquals(latLng, mMap.getCameraTarget());
		assertEquals(latLng, mSvp.getLocation().position);
		assertEquals(latLng, mMarker.getPosition());
	}

	private Dialog openTiltDialog() {
		shadowOf(mActivity).clickMenuItem(R.id.action_sensor);
		// Idling lets the dialog that the menu click started actually show before the latest
		// dialog is read.
		shadowOf(mActivity.getMainLooper()).idle();
		return ShadowDialog.getLatestDialog();
	}

	private int checkedTilt(Dialog dialog) {
		return ((RadioGroup) dialog.findViewById(R.id.radiogroup_tilt)).getCheckedRadioButtonId();
	}

	@Test
	public void startsWithMapBesidePanoramaAndMenu() {
		launch(true);
		assertEquals(SYDNEY, mMarker.getPosition());
		assertTrue(mMarker.isDraggable());
		assertEquals(R.drawable.pegman, mMarker.getIconResourceId());
		assertEquals(SYDNEY, mSvp.getLocation().position);
		assertTrue(mMap.isMyLocationEnabled());
		assertEquals(View.VISIBLE, mActivity.findViewById(R.id.layout_map).getVisibility());
		Menu menu = new RoboMenu(mActivity);
		mActivity.onCreateOptionsMenu(menu);
		assertEquals(2, menu.size());
		assertEquals(R.id.action_change, menu.getItem(0).getItemId());
		assertEquals(R.id.action_sensor, menu.getItem(1).getItemId());
		// No toast is expected, because Robolectric's connectivity reports a connected network
		// unless a test removes it, as the last test does.
		assertNull(ShadowToast.getLatestToast());
	}

	@Test
	public void firstLocationFixMovesEverythingOnce() {
		launch(true);
		fix(TOKYO);
		assertAllAt(TOKYO);
		// The clock moves on so the Osaka fix is newer, yet only the first fix may move the views,
		// so they stay at Tokyo.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
		fix(OSAKA);
		assertAllAt(TOKYO);
	}

	@Test
	public void myLocationButtonMovesToLastKnownLocationOrSydney() {
		launch(true);
		fix(TOKYO);
		GoogleMap.OnMyLocationButtonClickListener button = mMap.getOnMyLocationButtonClickListener();
		// A Tokyo fix has already arrived, but with no passive last-known location the button
		// still sends everything to SYDNEY.
		shadowOf(mLocationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, null);
		// Returning false leaves the map's own button behaviour to run as well, as the map API
		// defines for this listener.
		assertFalse(button.onMyLocationButtonClick());
		assertAllAt(SYDNEY);

		Location osaka = new Location(LocationManager.NETWORK_PROVIDER);
		osaka.setLatitude(OSAKA.latitude);
		osaka.setLongitude(OSAKA.longitude);
		// This is a network fix filed under the passive provider: the button reads the passive
		// provider's last-known location, whatever its source.
		shadowOf(mLocationManager).setLastKnownLocation(LocationManager.PASSIVE_PROVIDER, osaka);
		assertFalse(button.onMyLocationButtonClick());
		assertAllAt(OSAKA);
	}

	@Test
	public void droppingTheMarkerMovesThePanoramaAndTheMarkerFollows() {
		launch(true);
		GoogleMap.OnMarkerDragListener drag = mMap.getOnMarkerDragListener();
		drag.onMarkerDragStart(mMarker);
		mMarker.setPosition(OSAKA);
		drag.onMarkerDrag(mMarker);
		mMarker.setPosition(TOKYO);
		drag.onMarkerDragEnd(mMarker);
		assertEquals(TOKYO, mSvp.getLocation().position);
		assertEquals(TOKYO, mMarker.getPosition());
	}

	@Test
	public void walkingInThePanoramaMovesTheMarker() {
		launch(true);
		mSvp.setPosition(OSAKA);
		assertEquals(OSAKA, mMarker.getPosition());
	}

	@Test
	public void compassTurnsThePanoramaCamera() {
		launch(true);
		// This reading comes inside the first second, so it moves nothing on its own; face(90)
		// after the wait carries both the pitch and the heading.
		pitch(30);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		// Offset 45: (int) (-90 sin(30 - 45)) = 23.
		assertCamera(90, 23);
	}

	@Test
	public void compassMovesTheCameraAtMostOnceASecond() {
		launch(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		// With offset 45 and the device upright, (int) (-90 sin(0 - 45)) = (int) 63.6 = 63.
		assertCamera(90, 63);
		// 1000 ms after the last move is still too soon, while 1001 ms lets face(180) through, so
		// the gap must exceed a second.
		ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
		face(180);
		assertCamera(90, 63);
		ShadowSystemClock.advanceBy(Duration.ofMillis(1));
		face(180);
		assertCamera(180, 63);
	}

	@Test
	public void compassMovesTheCameraOnlyPastFifteenDegreesOfHeadingOrTwentyOfTilt() {
		launch(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		assertCamera(90, 63);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		// 104.5 is 14.5 degrees from 90 and moves nothing. With no further wait, 106, which is 16
		// away, moves the camera: a reading that changes nothing does not restart the one-second
		// wait.
		face(104.5);
		assertCamera(90, 63);
		face(106);
		assertCamera(106, 63);
		// Drifts add up against the last animation, not the last reading.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(120);
		assertCamera(106, 63);
		face(122);
		assertCamera(122, 63);

		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90); // facing east, the level field stays put while the device pitches
		// face(90) just turned the camera back from 122, so another wait is needed before the
		// pitch readings may move it.
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		pitch(16.1); // (int) (-90 sin(16.1 - 45)) = 43: 20 from 63
		assertCamera(90, 63);
		pitch(16.9); // 42: 21 from 63
		assertCamera(90, 42);
	}

	@Test
	public void menuTogglesTheMap() {
		launch(true);
		View layoutMap = mActivity.findViewById(R.id.layout_map);
		shadowOf(mActivity).clickMenuItem(R.id.action_change);
		assertEquals(View.GONE, layoutMap.getVisibility());
		shadowOf(mActivity).clickMenuItem(R.id.action_change);
		assertEquals(View.VISIBLE, layoutMap.getVisibility());
	}

	@Test
	public void tiltDialogSavesTheCheckedTiltAsTheOffset() {
		launch(true);
		Dialog dialog = openTiltDialog();
		assertEquals(R.id.radiobutton_45, checkedTilt(dialog));
		((RadioGroup) dialog.findViewById(R.id.radiogroup_tilt)).check(R.id.radiobutton_60);
		dialog.findViewById(R.id.button_save).performClick();
		shadowOf(mActivity.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals(60, SeekDialogFragment.restoreDefaultTilt(mContext));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		// Offset 60: (int) (-90 sin(0 - 60)) = 77.
		assertCamera(90, 77);

		// A restart keeps the saved offset.
		mController.pause().stop().destroy();
		launch(true);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		assertCamera(90, 77);
	}

	@Test
	public void tiltDialogCancelKeepsTheOffsetAndReopeningClosesTheOpenDialog() {
		launch(true);
		Dialog first = openTiltDialog();
		Dialog second = openTiltDialog();
		assertFalse(first.isShowing());
		assertTrue(second.isShowing());
		((RadioGroup) second.findViewById(R.id.radiogroup_tilt)).check(R.id.radiobutton_90);
		// Cancelling after checking 90 must leave the saved 45 in place, so the camera still gets
		// 63.
		second.findViewById(R.id.button_cancel).performClick();
		shadowOf(mActivity.getMainLooper()).idle();
		assertFalse(second.isShowing());
		assertEquals(45, SeekDialogFragment.restoreDefaultTilt(mContext));
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		assertCamera(90, 63);
	}

	@Test
	public void withoutCompassTheOffsetIsZeroAndTheDialogSavesZero() {
		// 60 is on file before the activity starts; without a compass it must read back as 0, and
		// the dialog may save nothing else.
		SeekDialogFragment.saveDefaultTilt(mContext, 60);
		launch(false);
		assertEquals(0, SeekDialogFragment.restoreDefaultTilt(mContext));
		Dialog dialog = openTiltDialog();
		assertEquals(R.id.radiobutton_0, checkedTilt(dialog));
		((RadioGroup) dialog.findViewById(R.id.radiogroup_tilt)).check(R.id.radiobutton_60);
		dialog.findViewById(R.id.button_save).performClick();
		assertEquals(0, SeekDialogFragment.restoreDefaultTilt(mContext));
	}

	@Test
	public void tiltDialogResetsASavedTiltOutsideTheFive() {
		// 50 is not one of the dialog's choices, so the dialog checks 0 and stores 0 in its place.
		SeekDialogFragment.saveDefaultTilt(mContext, 50);
		launch(true);
		Dialog dialog = openTiltDialog();
		assertEquals(R.id.radiobutton_0, checkedTilt(dialog));
		assertEquals(0, SeekDialogFragment.restoreDefaultTilt(mContext));
	}

	@Test
	public void resumeWarnsWithoutNetworkAndPauseStopsLocationAndCompass() {
		ConnectivityManager connectivity = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(connectivity).setActiveNetworkInfo(null);
		launch(true);
		assertEquals(mActivity.getString(R.string.error_network_not_connected), ShadowToast.getTextOfLatestToast());

		// animateTo() replaces the camera object, so assertSame below proves that no turn was made
		// while paused.
		StreetViewPanoramaCamera camera = mSvp.getPanoramaCamera();
		mController.pause();
		fix(TOKYO);
		ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
		face(90);
		assertEquals(SYDNEY, mSvp.getLocation().position);
		assertEquals(SYDNEY, mMarker.getPosition());
		assertSame(camera, mSvp.getPanoramaCamera());

		mController.resume();
		// This fix still counts as the first one, since the fix sent while paused did not count.
		fix(TOKYO);
		assertAllAt(TOKYO);
	}
}
