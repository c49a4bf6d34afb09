/*
 * Stand-in for Google Play services: the controls and gestures of a GoogleMap. The stand-in map is
 * a plain pane with no controls, so the settings are taken and change nothing.
 */
package com.google.android.gms.maps;

/**
 * Setters only; Play services' UiSettings also has matching is...Enabled getters.
 */
public final class UiSettings {

	public void setCompassEnabled(boolean enabled) {
	}

	public void setIndoorLevelPickerEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setScrollGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}

	public void setZoomControlsEnabled(boolean enabled) {
	}

	public void setZoomGesturesEnabled(boolean enabled) {
	}
}
