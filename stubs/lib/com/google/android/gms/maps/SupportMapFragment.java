/*
 * Stand-in for Google Maps v2's SupportMapFragment. Google's map renderer can't be had here: the
 * fragment shows a plain view, and getMap() gives a GoogleMap that only keeps what is put on it.
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

	private final GoogleMap map = new GoogleMap();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return new FrameLayout(inflater.getContext());
	}

	/**
	 * Always returns the same non-null map, unlike Google's SupportMapFragment, which can return
	 * null.
	 */
	public GoogleMap getMap() {
		return map;
	}
}
