/*
 * Stand-in for Google Maps v2's Polyline: a line on the map with its points, width and colour.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class Polyline {

	private final List<LatLng> points;
	private final float width;
	private final int color;

	/**
	 * Public here, unlike Google's Polyline, which only addPolyline creates.
	 */
	public Polyline(List<LatLng> points, float width, int color) {
		this.points = new ArrayList<LatLng>(points);
		this.width = width;
		this.color = color;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public float getWidth() {
		return width;
	}

	public int getColor() {
		return color;
	}
}
