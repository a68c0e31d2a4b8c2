/*
 * Robolectric tests of the map screen that the dashboard's Maps button opens. A Geocoder shadow
 * answers both address lookups from two static fields, which are cleared before each test, and
 * lastKnownLocation seeds the network provider of LocationManager. Each test fills those fields,
 * then calls openMap: it clicks the button, starts the intent that the click produced and idles.
 * The assertions then read the markers, the camera and the polyline from the GoogleMap of the
 * SupportMapFragment. The three cases are a known position, no position until a simulated fix, and
 * a destination that the geocoder knows only by its tail.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Polyline;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Registering the shadow here makes every Geocoder the activity creates use the two methods below,
 * so one static set of answers serves all instances.
 */
@Config(shadows = MapTest.ShadowGeocoderService.class)
public class MapTest extends AppTestBase {

	/**
	 * Google's geocoding service. Robolectric's ShadowGeocoder keeps its answer per Geocoder (the
	 * activity makes its own) and doesn't answer the blocking getFromLocationName, so the test
	 * answers both lookups here.
	 */
	@Implements(Geocoder.class)
	public static class ShadowGeocoderService {
		/**
		 * Every reverse lookup gets this one address, whatever the coordinates; with null the
		 * activity gets an empty list.
		 */
		static Address here;
		/**
		 * Keyed by the trimmed query text; static so that all Geocoder instances share it, which
		 * is why noPlaces must clear it between tests.
		 */
		static final Map<String, Address> places = new HashMap<String, Address>();

		@Implementation
		protected List<Address> getFromLocation(double lat, double lng, int max) {
			// A fresh list on each call, holding at most one address; max is ignored.
			List<Address> found = new ArrayList<Address>();
			if (here != null)
				found.add(here);
			return found;
		}

		@Implementation
		protected List<Address> getFromLocationName(String name, int max) {
			List<Address> found = new ArrayList<Address>();
			// Trimming lets " Demo City-100001", with its leading space, match the key "Demo
			// City-100001" in the last test.
			if (places.containsKey(name.trim()))
				found.add(places.get(name.trim()));
			return found;
		}
	}

	static final String RESTAURANT = "12 Example Street, Sample District, Demo City-100001";

	@Before
	public void noPlaces() {
		// Static fields outlive a test, so without this reset one test's addresses would answer
		// the next test's lookups.
		ShadowGeocoderService.here = null;
		ShadowGeocoderService.places.clear();
	}

	/**
	 * The lines are set at indexes 0, 1, 2 and so on; the first test expects the source snippet to
	 * use them in that order as Address, City and Country.
	 */
	static Address address(double lat, double lng, String... lines) {
		Address a = new Address(Locale.ENGLISH);
		a.setLatitude(lat);
		a.setLongitude(lng);
		for (int i = 0; i < lines.length; i++)
			a.setAddressLine(i, lines[i]);
		return a;
	}

	/**
	 * Must run before openMap so that the activity finds a position when it is created; the
	 * waiting test leaves it out on purpose.
	 */
	void lastKnownLocation(double lat, double lng) {
		Location l = new Location(LocationManager.NETWORK_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, l);
	}

	/**
	 * Kept so a test can read the activity again after later events, as the fix test does after
	 * simulateLocation.
	 */
	ActivityController<MyMapActivity> screen;

	/** Taps the dashboard's Maps button and starts the screen it asks for. */
	MyMapActivity openMap() {
		DashboardHomePage dashboard = Robolectric.buildActivity(DashboardHomePage.class).setup()
				.get();
		dashboard.findViewById(R.id.btn_maps).performClick();
		// The click only records the intent; it is popped here and used to build the map activity,
		// so any extras the dashboard adds reach it.
		Intent intent = shadowOf(dashboard).getNextStartedActivity();
		screen = Robolectric.buildActivity(MyMapActivity.class, intent).setup();
		idle();
		return screen.get();
	}

	static GoogleMap mapOf(MyMapActivity activity) {
		// The fragment is found by R.id.map in the activity's support fragment manager, and the
		// map is taken from it.
		return ((SupportMapFragment) activity.getSupportFragmentManager().findFragmentById(R.id.map))
				.getMap();
	}

	static void assertAt(double lat, double lng, LatLng p) {
		// The 2e-6 degree tolerance absorbs rounding in interpolated points: for example, a
		// quarter step gives 12.9716 + 0.0134 / 4 = 12.97495.
		assertEquals(lat, p.latitude, 2e-6);
		assertEquals(lng, p.longitude, 2e-6);
	}

	@Test
	public void mapShowsWhereTheCustomerIsTheRestaurantAndTheWalkBetween() {
		lastKnownLocation(12.9716, 77.5946);
		ShadowGeocoderService.here = address(12.9716, 77.5946, "4 MG Road", "Bengaluru", "India");
		// Keyed by the full RESTAURANT text, so the first forward lookup of the destination
		// succeeds and nothing is shortened.
		ShadowGeocoderService.places.put(RESTAURANT, address(12.985, 77.605));

		MyMapActivity activity = openMap();

		assertEquals("4 MG Road",
				((TextView) activity.findViewById(R.id.tv_current_loc)).getText().toString());
		GoogleMap map = mapOf(activity);
		assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());
		Marker source = map.getMarkers().get(0), destination = map.getMarkers().get(1);
		assertEquals(2, map.getMarkers().size());
		assertEquals("Source Address", source.getTitle());
		assertEquals("Address: 4 MG Road City: Bengaluru Country: India", source.getSnippet());
		assertAt(12.9716, 77.5946, source.getPosition());
		assertEquals("Destination Address", destination.getTitle());
		assertEquals(RESTAURANT, destination.getSnippet());
		assertAt(12.985, 77.605, destination.getPosition());
		// The camera centres on the customer, not on the midpoint of the route.
		assertAt(12.9716, 77.5946, map.getCameraTarget());
		assertEquals(12f, map.getCameraZoom(), 0);
		// about 1.9 km: the replacement walks it in 4 straight steps, each from its start to its end
		assertEquals(1, map.getPolylines().size());
		Polyline route = map.getPolylines().get(0);
		assertEquals(Color.RED, route.getColor());
		assertEquals(5f, route.getWidth(), 0);
		List<LatLng> points = route.getPoints();
		assertEquals(8, points.size());
		for (int i = 0; i < 8; i++) {
			// Integer division maps i = 0..7 to steps 0,1,1,2,2,3,3,4, so each pair of points is
			// one segment's start and end. For example, i = 3 gives step 2 and latitude 12.9716 +
			// 0.0134 * 2 / 4 = 12.9783.
			int step = (i + 1) / 2;
			assertAt(12.9716 + (12.985 - 12.9716) * step / 4, 77.5946 + (77.605 - 77.5946) * step / 4,
					points.get(i));
		}
	}

	@Test
	public void withoutALastKnownLocationTheMapWaitsForTheFirstFix() {
		ShadowGeocoderService.places.put(RESTAURANT, address(12.985, 77.605));
		MyMapActivity activity = openMap();

		// With no last known position and no address, the screen shows this text and draws
		// nothing.
		assertEquals("Waiting for current location..",
				((TextView) activity.findViewById(R.id.tv_current_loc)).getText().toString());
		assertTrue(mapOf(activity).getMarkers().isEmpty());
		assertTrue(mapOf(activity).getPolylines().isEmpty());

		// the first fix, at a place the geocoder knows no address for
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(12.9716);
		fix.setLongitude(77.5946);
		// simulateLocation hands the fix to the registered listeners; `here` is null, so the
		// reverse lookup is empty, yet both markers and the route still appear.
		shadowOf((LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE))
				.simulateLocation(fix);
		idle();
		// Read through the controller kept by openMap, which still holds the activity that got the
		// fix.
		GoogleMap map = mapOf(screen.get());
		assertEquals(2, map.getMarkers().size());
		assertAt(12.9716, 77.5946, map.getMarkers().get(0).getPosition());
		assertAt(12.985, 77.605, map.getMarkers().get(1).getPosition());
		assertAt(12.9716, 77.5946, map.getCameraTarget());
		assertEquals(8, map.getPolylines().get(0).getPoints().size());
	}

	@Test
	public void anAddressTheGeocoderDoesNotKnowIsShortenedUntilItDoes() {
		lastKnownLocation(12.9716, 77.5946);
		ShadowGeocoderService.here = address(12.9716, 77.5946, "4 MG Road", "Bengaluru", "India");
		// Only the text after RESTAURANT's last comma is known. The expected snippet, " Demo
		// City-100001", shows that the leading parts are dropped until a lookup succeeds, and that
		// the leading space is kept.
		ShadowGeocoderService.places.put("Demo City-100001", address(12.98, 77.6));

		Marker destination = mapOf(openMap()).getMarkers().get(1);

		assertEquals(" Demo City-100001", destination.getSnippet());
		assertAt(12.98, 77.6, destination.getPosition());
	}
}
