/*
 * Drives a Google map and a Street View panorama and keeps them in step. Dragging the pegman
 * marker moves the panorama, panorama moves reposition the marker, and the first location fix or
 * the my-location button moves all three. Direction callbacks (degree and tilt) from
 * DirectionManager steer the panorama camera, offset by a reference tilt mTilt that
 * SeekDialogFragment keeps in shared preferences. Location and direction sources are started in
 * onResume and stopped in onPause, so they run only while the activity is in front. The action bar
 * toggles the map layout or opens the tilt dialog, whose result comes back through onDialogResult.
 */
package jp.co.bravalin.walkstreet;

import android.content.Context;
import android.content.DialogInterface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.UiSettings;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.StreetViewPanoramaCamera;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;

import jp.co.bravalin.walkstreet.location.DirectionManager;
import jp.co.bravalin.walkstreet.location.LocationClientManager;

public class MainActivity extends ActionBarActivity implements OnDialogResultListener {

	private static final String TAG = "WalkStreet";

	//初期座標
	private static final LatLng SYDNEY = new LatLng(-33.87365, 151.20689);
	//ズームサイズ
	private static final float DEFAULT_ZOOM = 15.0f;
	//ダイアログのリクエストコード
	private static final int REQUESTCODE_SEEKBAR_DIALOG = 9001;

	//表示中のダイアログ
	private ButtonDialogFragment mDialogFragment = null;

	//MyLocation取得用
	private LocationClientManager mLCM = null;

	//角度変化取得用
	private DirectionManager mDirectionManager = DirectionManager.getInstance();

	/**
	 * Null until the fragment returns a map; setUpMapIfNeeded retries on every onResume until it
	 * is non-null.
	 */
	private GoogleMap mMap;
	private StreetViewPanorama mSvp;
	/**
	 * Created in setUpMap, so it is null until the map exists; the listeners check it before use.
	 */
	private Marker mMarker;
	//マップを1回動かしたか否か
	private boolean mFirstMove = false;
	/**
	 * Bearing, tilt and time of the last animation sent to the panorama; onDirectionChange
	 * compares new readings against these to throttle updates.
	 */
	private float mPreviousDegree = 0;
	private float mPreviousTilt = 0;
	private long mPreviousTime = 0;

	//シークバーで変更する値なので、Prefs経由で読み込む。これは初期値
	private int mTilt = SeekDialogFragment.DEFAULT_TILT;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// The panorama is set up before the map, so its change listener must tolerate a null
		// mMarker until setUpMap has run.
		setUpStreetViewPanoramaIfNeeded(savedInstanceState);
		setUpMapIfNeeded();
		// Reloads the saved reference tilt, or 45 (DEFAULT_TILT) if none was ever saved.
		mTilt = SeekDialogFragment.restoreDefaultTilt(getApplicationContext());

		// The location client receives mLocationListener here but is only started in onResume.
		mLCM = new LocationClientManager(getApplicationContext(), 5000, 3000, LocationRequest.PRIORITY_HIGH_ACCURACY, mLocationListener);
		mDirectionManager.init(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Retried here because the map fragment may not have produced a map during onCreate.
		setUpMapIfNeeded();
		mLCM.start();
		// Paired with stop in onPause, together with the location client.
		mDirectionManager.start(this, mOnDirectionChangeListener);
		//配置されていないと、前回値を保持してしまうので。
		if (!mDirectionManager.isEnableSensor()) {
			// A reference tilt of 0 matches what SeekDialogFragment saves when the sensor is off.
			mTilt = 0;
			SeekDialogFragment.saveDefaultTilt(getApplicationContext(), mTilt);
		}
		// Only warns; nothing else is blocked while offline.
		if (!checkNetworkConnected(getApplicationContext())) {
			showToast(getApplicationContext(), getResources().getString(R.string.error_network_not_connected));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mDirectionManager.stop();
		mLCM.stop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// true marks the two items handled here; other items fall back to the superclass.
		boolean ret = true;

		// Handle action bar item clicks here. The action bar will
		// automatically handle clicks on the Home/Up button, so long
		// as you specify a parent activity in AndroidManifest.xml.
		int id = item.getItemId();

		if (id == R.id.action_change) {
			toggleStreetViewSize();
		} else if (id == R.id.action_sensor){
			showSeekDialog();
		} else {
			ret = super.onOptionsItemSelected(item);
		}
		return ret;
	}

	private void setUpStreetViewPanoramaIfNeeded(Bundle savedInstanceState) {
		if (mSvp == null) {
			// getStreetViewPanorama can return null, leaving mSvp null; this method is only called
			// from onCreate, so the panorama is not looked up again later.
			mSvp = ((SupportStreetViewPanoramaFragment) getSupportFragmentManager()
                .findFragmentById(R.id.streetviewpanorama)).getStreetViewPanorama();
			if (mSvp != null) {
				// Only need to set the position once, as the streetview fragment will maintain
				// its state.
				if (savedInstanceState == null) {
					mSvp.setPosition(SYDNEY);
				}
				mSvp.setOnStreetViewPanoramaChangeListener(mOnStreetViewPanoramaChangeListener);
			}
		}
	}

	private void setUpMapIfNeeded() {
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager()
					.findFragmentById(R.id.map)).getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		// Reset so the next location callback recenters the newly obtained map; setUpMap runs only
		// when a map is first obtained.
		mFirstMove = false;
		mMap.setMyLocationEnabled(true);
		UiSettings us = mMap.getUiSettings();
		us.setCompassEnabled(true);
		us.setIndoorLevelPickerEnabled(true);
		us.setMyLocationButtonEnabled(true);
		us.setRotateGesturesEnabled(true);
		us.setScrollGesturesEnabled(true);
		us.setTiltGesturesEnabled(true);
		us.setZoomControlsEnabled(true);
		us.setZoomGesturesEnabled(true);

		mMap.setOnMarkerDragListener(mOnMarkerDragListener);
		mMap.setOnMyLocationButtonClickListener(mOnMyLocationButtonClickListener);

		// The marker starts at SYDNEY, the same point the panorama gets on a fresh start, and is
		// draggable so onMarkerDragEnd can move the panorama.
		mMarker = mMap.addMarker(new MarkerOptions()
			.position(SYDNEY)
			.icon(BitmapDescriptorFactory.fromResource(R.drawable.pegman))
			.draggable(true));
	}

	// シークバーダイアログのリスナー
	@Override
	public void onDialogResult(int requestCode, int resultCode) {

		switch (requestCode) {
			case REQUESTCODE_SEEKBAR_DIALOG:
				//OKボタンの場合はDialogから最新値を読み込む。
				if (resultCode == DialogInterface.BUTTON_POSITIVE) {
					// The dialog saves the chosen tilt before calling back, so re-reading the
					// preference picks it up; a cancel leaves mTilt unchanged.
					mTilt = SeekDialogFragment.restoreDefaultTilt(getApplicationContext());
				}
				break;
			default:
				//do nothing
				break;
		}

	}

	/**
	 * シークバーのダイアログ表示
	 */
	private void showSeekDialog() {
		// Closes any dialog still open first, so mDialogFragment only ever tracks one dialog.
		dismissOtherDialogFragment();
		// The sensor flag lets the dialog force tilt 0 when no sensor is available.
		SeekDialogFragment df = SeekDialogFragment.newInstance(REQUESTCODE_SEEKBAR_DIALOG, mDirectionManager.isEnableSensor());
		df.show(getSupportFragmentManager(), "seekbar");
		mDialogFragment = df;
	}

	/**
	 * 他のDialogFragmentを終わらせる。
	 */
	private void dismissOtherDialogFragment() {
		if (null != mDialogFragment && mDialogFragment.isShowing()) {
			// Calls onDismiss with the fragment's own Dialog; mDialogFragment keeps the old
			// reference until it is replaced.
			mDialogFragment.onDismiss(mDialogFragment.getDialog());
		}
	}

	/**
	 * マップ⇔ストリートビューをトグルする。
	 */
	private void toggleStreetViewSize() {
		LinearLayout layout = (LinearLayout) findViewById(R.id.layout_map);
		int visible = layout.getVisibility();

		// Any state other than VISIBLE, including INVISIBLE, switches to VISIBLE; GONE also frees
		// the layout's space.
		if (View.VISIBLE == visible) {
			layout.setVisibility(View.GONE);
		} else {
			layout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 最後に取得したロケーション情報を返す。無ければnull
	 */
	private LatLng getCurrentLocation() {

		LocationManager locManager = (LocationManager) getSystemService(LOCATION_SERVICE);
		// The passive provider yields the last fix any provider obtained without requesting a new
		// one; the result is null if none is cached.
		Location location = locManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);

		LatLng latlng = null;
		if (location != null) {
			latlng = new LatLng(location.getLatitude(), location.getLongitude());
		}

		return latlng;
	}


	/**
	 * 現在地にマップを移動させる。
	 */
	private void moveToCurrentLocation(LatLng latLng) {

		// A null location falls back to SYDNEY, for example when no last known location exists.
		latLng = latLng == null ? SYDNEY : latLng;

		// Each target is null-checked because the map, panorama and marker are created separately
		// and may not exist yet.
		if (mMap != null) {
			mMap.animateCamera(CameraUpdateFactory.newLatLng(latLng));
		}
		if (mSvp != null) {
			mSvp.setPosition(latLng);
		}
		if (mMarker != null) {
			mMarker.setPosition(latLng);
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	///  ネットワーク確認
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * ネットワークに接続されているか確認する。
	 *
	 * @return 接続されていればtrue
	 */
	private static boolean checkNetworkConnected(Context context) {
		boolean bConnected = false;

		ConnectivityManager connectivityManager
				= (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// The result is true only if an active network exists and reports isConnected; any missing
		// step leaves it false.
		if (connectivityManager != null) {
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null) {
				if (networkInfo.isConnected()) {
					bConnected = true;
				}
			}
		}

		return bConnected;
	}


	/**
	 * Toastを表示する。
	 *
	 */
	private static void showToast(Context context, String string) {

		// Null or empty strings show nothing.
		if (!TextUtils.isEmpty(string)) {
			Toast.makeText(
					context,
					string,
					Toast.LENGTH_LONG)
					.show();
		}
	}


	///////////////////////////////////////////////////////////////////////////////////////////////
	///  以下リスナー
	///////////////////////////////////////////////////////////////////////////////////////////////

	/**
	 * MyLocationが変化した時に呼び出される。
	 */
	private LocationListener mLocationListener
		= new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {

			LatLng current = null;
			//もしnullならシドニーを表示
			if (location != null) {
				current = new LatLng(location.getLatitude(), location.getLongitude());
			}

			//初回だけ移動
			if (!mFirstMove) {
				moveToCurrentLocation(current);
				// Later fixes are ignored, so the view only jumps on the first fix until setUpMap
				// resets the flag.
				mFirstMove = true;
			}
		}
	};

	private StreetViewPanorama.OnStreetViewPanoramaChangeListener mOnStreetViewPanoramaChangeListener =
		new StreetViewPanorama.OnStreetViewPanoramaChangeListener() {
			@Override
			public void onStreetViewPanoramaChange(StreetViewPanoramaLocation streetViewPanoramaLocation) {
				// No marker exists until the map was available.
				if (streetViewPanoramaLocation != null && mMarker != null) {
					mMarker.setPosition(streetViewPanoramaLocation.position);
				}
			}
		};

	private GoogleMap.OnMarkerDragListener mOnMarkerDragListener = new GoogleMap.OnMarkerDragListener() {
		@Override
		public void onMarkerDragStart(Marker marker) {
			//doNothing
		}

		@Override
		public void onMarkerDrag(Marker marker) {
			//doNothing
		}

		@Override
		public void onMarkerDragEnd(Marker marker) {
			// The second argument is the search radius in meters for the nearest panorama to the
			// drop point.
			mSvp.setPosition(marker.getPosition(), 150);
		}
	};

	private GoogleMap.OnMyLocationButtonClickListener mOnMyLocationButtonClickListener = new GoogleMap.OnMyLocationButtonClickListener() {
		@Override
		public boolean onMyLocationButtonClick() {
			moveToCurrentLocation(getCurrentLocation());
			// Returning false lets the map's default behavior run as well, centering the camera on
			// the user's location.
			return false;
		}
	};


	private DirectionManager.OnDirectionChangeListener mOnDirectionChangeListener = new DirectionManager.OnDirectionChangeListener() {

		@Override
		public void onDirectionChange(final float degree, final float tilt) {

			// elapsedRealtime is monotonic, so the one-second gate is unaffected by wall-clock
			// changes.
			final long current = SystemClock.elapsedRealtime();
			boolean changed = false;

			// At most one animation per second: readings within 1000 ms of the last animation are
			// ignored.
			if (mSvp != null &&  current - mPreviousTime > 1000) {

				// The bearing must move more than 15 degrees from the last animated bearing.
				if (Math.abs(degree - mPreviousDegree) > 15) {
					changed = true;
				}

				// Maps the sensor tilt, relative to the reference mTilt, onto -90..90. With mTilt
				// 45, tilt 45 gives 0, tilt 75 gives 90*-sin(30°) = -45, and tilt 15 gives 45; the
				// int cast truncates toward zero.
				float currentTilt = (int)(90 * -Math.sin(Math.toRadians(tilt - mTilt)));

				// The tilt must move more than 20 from the last animated tilt.
				if (Math.abs(currentTilt - mPreviousTilt) > 20) {
					changed = true;
				}

				if (changed) {
					// Keeps the current zoom and animates over 1000 ms, matching the one-second
					// gate.
					mSvp.animateTo(new StreetViewPanoramaCamera.Builder()
						.zoom(mSvp.getPanoramaCamera().zoom)
						.tilt(currentTilt)
						.bearing(degree)
						.build(), 1000);
					// Baselines update only when an animation is sent, so small drifts add up
					// until they cross a threshold.
					mPreviousTime = current;
					mPreviousDegree = degree;
					mPreviousTilt = currentTilt;
				}
			}
		}
	};


}
