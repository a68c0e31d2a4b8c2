/*
 * Stand-in for Google Maps v2's GoogleMapOptions, with the settings MyMapActivity makes (it never
 * applies them to a map, so the stand-in keeps nothing).
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	/**
	 * These setters keep nothing, unlike Google's GoogleMapOptions, which stores each setting.
	 */
	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
		return this;
	}
}
