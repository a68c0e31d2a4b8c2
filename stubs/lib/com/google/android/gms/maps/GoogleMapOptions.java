/*
 * Stand-in for Google Maps v2's GoogleMapOptions, with the settings MyMapActivity makes.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	private boolean zoomControls, zoomGestures, rotateGestures, scrollGestures;

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		zoomControls = enabled;
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		zoomGestures = enabled;
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		rotateGestures = enabled;
		return this;
	}

	public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
		scrollGestures = enabled;
		return this;
	}
}
