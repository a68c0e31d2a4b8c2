/*
 * Shows a map with markers for the device's position and a fixed destination address, and draws a
 * walking route between them. onCreate takes the last network location, reverse-geocodes it for
 * the label and marker text, and forward-geocodes the destination. If no location is known yet, it
 * waits, and onLocationChanged recreates the activity once one arrives. setUpMap then places the
 * markers, centres the camera and starts GetDirectionAsyncTask, which fetches the route off the UI
 * thread through getDirections and draws it as a polyline. The coordinates live in the source and
 * destination fields shared by all these steps.
 */
package com.velvobex;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.PolylineOptions;
import com.google.android.maps.GeoPoint;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class MyMapActivity extends FragmentActivity implements LocationListener {
	private SupportMapFragment mMapFragment;
	private GoogleMap mMap;
	private LocationManager locationManager;
	private final String MAP_FRAGMENT_TAG = "map";
	final String TAG = "MainActivity";
	private double source_lat;
	private double source_lng;
	private double destination_lat;
	private double destination_lng;
	/**
	 * Trimmed in place by onCreate when the geocoder finds no match, so the destination marker's
	 * snippet shows the shortened text.
	 */
	String destAddress = "12 Example Street, Sample District, Demo City-100001";
	String sourceAddress = null;
	private MarkerOptions mark_option;
	TextView tv_current_loc;
	SharedPreferences hotel_preference = null;
	/**
	 * Route points in microdegrees, replaced on each GetDirectionAsyncTask run.
	 */
	private ArrayList<GeoPoint> poly_ponts;
	private PolylineOptions rectLine;
	private CustomeProgressDialog dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		hotel_preference = PreferenceManager.getDefaultSharedPreferences(this);

		dialog = new CustomeProgressDialog(MyMapActivity.this);

		tv_current_loc = (TextView) findViewById(R.id.tv_current_loc);


		LinearLayout l = (LinearLayout) findViewById(R.id.zoom);

		locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE); 
		Location location = locationManager.
				getLastKnownLocation(LocationManager.NETWORK_PROVIDER); 

		if(location!=null){
			source_lat = location.getLatitude();
			source_lng = location.getLongitude();

			try {
				Geocoder geocoder = new Geocoder(this, Locale.ENGLISH);
				// Asks for up to five matches, but only the first is used; its first three address
				// lines become street, city and country.
				List<Address> addresses = geocoder.getFromLocation(source_lat, source_lng, 5);
				// the geocoder may know no address for the position
				if (addresses != null && addresses.size() > 0) {
					String address = addresses.get(0).getAddressLine(0);
					String City = addresses.get(0).getAddressLine(1);
					String country = addresses.get(0).getAddressLine(2);
					sourceAddress = "Address: "
							+ address  + " City: " + City
							+ " Country: " + country;

					tv_current_loc.setText(address);
				}

				// Drop the leading address part until the geocoder finds a match, at most 3 times
				List<Address> addressesDest = geocoder.getFromLocationName(destAddress, 2);
				int attempts = 0;
				// Each pass drops everything up to and including the first comma, so the text
				// becomes " Sample District, Demo City-100001", then " Demo City-100001". With no
				// comma left, indexOf gives -1 and substring(0) leaves the text unchanged. If
				// nothing matches, the destination stays at 0,0.
				while (addressesDest.size() == 0 && attempts < 3) {
					destAddress = destAddress.substring(destAddress.indexOf(",") + 1);
					addressesDest = geocoder.getFromLocationName(destAddress, 2);
					attempts++;
				}
				if (addressesDest.size() > 0) {
					destination_lat = addressesDest.get(0).getLatitude();
					destination_lng = addressesDest.get(0).getLongitude();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		else{
			tv_current_loc.setText("Waiting for current location..");
			// the map is set up once onLocationChanged has a location
			return;
		}
		setUpMapIfNeeded();
	}

	private void setUpMapIfNeeded() {
		// Keeps the map from being built twice; getMap can return null while the map is not ready,
		// and then nothing is set up.
		if (mMap == null) {
			mMap = ((SupportMapFragment) getSupportFragmentManager().findFragmentById(R.id.map))
					.getMap();
			if (mMap != null) {
				setUpMap();
			}
		}
	}

	private void setUpMap() {
		mark_option = new MarkerOptions();
		mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
		// Both markers come from the same MarkerOptions object, with position and snippet
		// overwritten before the second add.
		mMap.addMarker(mark_option.position
				(new LatLng(source_lat, source_lng)).snippet(sourceAddress)).setTitle("Source Address");

		mMap.addMarker(mark_option.position
				(new LatLng(destination_lat, destination_lng)).snippet(destAddress)).setTitle("Destination Address");

		// Started before the camera move; the route itself is drawn later, in onPostExecute on the
		// UI thread.
		new GetDirectionAsyncTask().execute();

		GoogleMapOptions map_option = new GoogleMapOptions();
		map_option.zoomControlsEnabled(true).zoomGesturesEnabled(true).rotateGesturesEnabled(true).scrollGesturesEnabled(true);
		mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(source_lat, source_lng), 12));

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Network-provider updates arrive at most every 1000 ms and only after 10 m of movement;
		// onPause removes them again, so none arrive while paused.
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 10, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dialog.dismiss();
		locationManager.removeUpdates(this);
	}
	@Override
	public void onLocationChanged(Location location) {
		// Checked before the fields are overwritten: a null map with both coordinates still 0
		// means onCreate returned early, having no location.
		boolean waiting = mMap == null && source_lat == 0 && source_lng == 0;
		source_lat = location.getLatitude();
		source_lng = location.getLongitude();
		// with no location at the start, the screen is made afresh from this first one
		if (waiting)
			recreate();
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onProviderEnabled(String provider) {

	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {

	}

	private ArrayList<GeoPoint> getDirections(double sourceLat, double sourceLon, double destLat, double destLon) {
		
		// Origin and destination go in as plain decimal degrees, and the Directions API answers in
		// XML with a walking route.
		String directionUrl = "https://maps.googleapis.com/maps/api/directions/xml?"+ 
				"origin="+sourceLat+","+sourceLon+"&destination="+destLat+","+destLon+
				"&sensor=true&mode=walking";

		String tags[] = {"lat","lng"};
		Document doc;
		HttpResponse response;
		
		ArrayList<GeoPoint> list_of_geopoints = new ArrayList<GeoPoint>();

		NodeList nl1,nl2;

		response = CustomHttpResponse.getHttpResponsePostMethod(directionUrl);
		doc = CustomDocumentBuilder.getDocument(response);

		if(doc != null){
			NodeList step_node = doc.getElementsByTagName("step");
			nl1 = doc.getElementsByTagName(tags[0]);
			nl2 = doc.getElementsByTagName(tags[1]);

			// Each step is taken to supply two lat/lng pairs, so the loop reads the first steps×2
			// lat and lng elements in document order and pairs them by index; three steps give six
			// points.
			for(int i = 0; i < step_node.getLength()*2; i++){
				Node node1 = nl1.item(i);
				Node node2 = nl2.item(i);

				double lat = Double.parseDouble(node1.getTextContent());
				double lng = Double.parseDouble(node2.getTextContent());

				// Stored as microdegree integers for GeoPoint, e.g. 12.345678 becomes 12345678;
				// any fraction beyond six places is cut off.
				list_of_geopoints.add(new GeoPoint((int) (lat*1E6),
						(int) (lng*1E6)));
			}
			return list_of_geopoints;
		}else{
			return list_of_geopoints;
		}
	}

	private class GetDirectionAsyncTask extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			// Cleared before the fetch; getDirections returns an empty list when no document is
			// parsed, and then no line is drawn.
			poly_ponts = new ArrayList<GeoPoint>();
			if(!dialog.isShowing){
				dialog.setMessage("Loading Map...");
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... arg0) {
			poly_ponts = getDirections(source_lat, source_lng, destination_lat, destination_lng);
			return true;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			rectLine = new PolylineOptions();
			// Dividing by 1E6 turns the microdegrees back into degrees for LatLng.
			for(int i = 0; i < poly_ponts.size(); i++){

				rectLine.add(new LatLng(poly_ponts.get(i).getLatitudeE6() / 1E6, 
						poly_ponts.get(i).getLongitudeE6() / 1E6));

				// Specifies the thickness
				rectLine.width(5).color(Color.RED);         
			}
			// Adding route on the map
			mMap.addPolyline(rectLine);

			if(dialog.isShowing){
				dialog.dismiss();
			}
		}

	}

}
