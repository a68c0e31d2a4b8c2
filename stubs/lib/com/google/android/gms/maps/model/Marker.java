/*
 * Stand-in for Google Maps v2's Marker: a marker on the map with its position, snippet and title.
 */
package com.google.android.gms.maps.model;

public final class Marker {

	private final LatLng position;
	private final String snippet;
	private String title;

	/**
	 * Public here, unlike Google's Marker, which only addMarker creates.
	 */
	public Marker(LatLng position, String snippet) {
		this.position = position;
		this.snippet = snippet;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public LatLng getPosition() {
		return position;
	}

	public String getSnippet() {
		return snippet;
	}

	public String getTitle() {
		return title;
	}
}
