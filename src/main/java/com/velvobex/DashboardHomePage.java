/*
 * Runs the home screen. onCreate sets the layout, sets the system Wi-Fi sleep policy to never, and
 * binds every button to onClick, which opens the matching screen, mostly TabBarActivity with a
 * tab_index extra choosing the tab. Logout first checks the local cart and asks for confirmation
 * when it holds entries; confirming empties the cart. logout then clears the stored session keys
 * and the static session fields of other activities before returning to the login screen.
 */
package com.velvobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvobex.database.LocalOrderListDatabase;

public class DashboardHomePage extends Activity implements View.OnClickListener {

	String branch_address;
	String branch_id;
	String branch_name;

	Button btn_restaurant, btn_home_delivery, btn_maps, btn_view_order, btn_favorites, btn_reserve_table, btn_about_us,
			btn_contact_us, btn_invite_friend, btn_deals, btn_logout;

	SharedPreferences pref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dashboard_home_page);

		Settings.System.putInt(getContentResolver(), //Keep the wifi connection alive...
				Settings.System.WIFI_SLEEP_POLICY,
				Settings.System.WIFI_SLEEP_POLICY_NEVER);

		pref = PreferenceManager.getDefaultSharedPreferences(this);

		// Restaurant
		btn_restaurant = (Button) findViewById(R.id.btn_restaurant);
		btn_restaurant.setOnClickListener(this);

		// Home Delivery
		btn_home_delivery = (Button) findViewById(R.id.btn_home_delivery);
		btn_home_delivery.setOnClickListener(this);

		// Maps
		btn_maps = (Button) findViewById(R.id.btn_maps);
		btn_maps.setOnClickListener(this);

		// View Order
		btn_view_order = (Button) findViewById(R.id.btn_order_history);
		btn_view_order.setOnClickListener(this);

		// Favorites
		btn_favorites = (Button) findViewById(R.id.btn_favorites);
		btn_favorites.setOnClickListener(this);

		// Reserve Table
		btn_reserve_table = (Button) findViewById(R.id.btn_reserve_table);
		btn_reserve_table.setOnClickListener(this);

		// About us
		btn_about_us = (Button) findViewById(R.id.btn_about_us);
		btn_about_us.setOnClickListener(this);

		// Contact us
		btn_contact_us = (Button) findViewById(R.id.btn_contact_us);
		btn_contact_us.setOnClickListener(this);

		// Invite friends
		btn_invite_friend = (Button) findViewById(R.id.btn_invite_friend);
		btn_invite_friend.setOnClickListener(this);

		// Deals
		btn_deals = (Button) findViewById(R.id.btn_deals);
		btn_deals.setOnClickListener(this);

		// logout
		btn_logout = (Button) findViewById(R.id.btn_logout);
		btn_logout.setOnClickListener(this);
	}

	/**
	 * Each button is compared by reference in its own if, so exactly one branch runs for a known
	 * button and other views do nothing.
	 */
	@Override
	public void onClick(View v) {

		if (v == btn_deals) {
			// The tab is chosen by the tab_index string: deals use "4", the menu buttons "0",
			// favorites "1" and reservations "2". CLEAR_TOP with SINGLE_TOP reuses an existing
			// TabBarActivity instead of stacking a new one.
			Intent i = new Intent(DashboardHomePage.this, TabBarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("tab_index", "4");
			startActivity(i);
		}

		if (v == btn_logout) {
			// A non-empty local cart asks first, since confirming deletes it; an empty cart logs
			// out at once.
			if (localCartGetCount() != 0) {
				logoutConfirmationPopup();
			} else {
				logout();
			}
		}

		if (v == btn_restaurant) {
			// Restaurant and home delivery open the same tab with rest_id "1" and differ only in
			// the parent extra, "menu" or "home".
			Intent i = new Intent(DashboardHomePage.this, TabBarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("parent", "menu");
			i.putExtra("rest_id", "1");
			i.putExtra("tab_index", "0");
			startActivity(i);
		}

		if (v == btn_home_delivery) {
			Intent i = new Intent(DashboardHomePage.this, TabBarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("parent", "home");
			i.putExtra("rest_id", "1");
			i.putExtra("tab_index", "0");
			startActivity(i);
		}

		if (v == btn_favorites) {
			Intent i = new Intent(DashboardHomePage.this, TabBarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("tab_index", "1");
			startActivity(i);
		}

		if (v == btn_contact_us) {
			Intent i = new Intent(this, Pop_up_contact_us.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}

		if (v == btn_about_us) {
			Intent i = new Intent(DashboardHomePage.this, HotelInfoActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
		}

		if (v == btn_reserve_table) {
			Intent i = new Intent(DashboardHomePage.this, TabBarActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			i.putExtra("tab_index", "2");
			startActivity(i);
		}

		if (v == btn_invite_friend) {
			Intent i = new Intent(DashboardHomePage.this,Pop_up_invite_friend.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}

		if (v == btn_maps) {
			Intent i = new Intent(DashboardHomePage.this, MyMapActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}

		if (v == btn_view_order) {
			Intent i = new Intent(DashboardHomePage.this, OrderHistoryActivity.class);
			i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(i);
		}
	}

	/**
	 * Shows the shared confirmation layout full-screen and translucent, with logout text. Yes
	 * dismisses it, empties the local cart and logs out; no and the close icon only dismiss it.
	 */
	public void logoutConfirmationPopup() {
		// Declared final so the anonymous click listeners below can dismiss it.
		final Dialog dialog = new Dialog(this, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.place_order_confirmation);
		TextView text = (TextView) dialog.findViewById(R.id.text_order_comfirmation);
		text.setText("Are you sure? Logging out will remove unplaced orders from your cart");
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		btn_yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				deleteLocalCart();
				logout();
			}
		});

		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);
		btn_no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.show();

	}

	/**
	 * Removes the session keys from the default preferences and nulls the matching static fields.
	 * Both must be cleared to end the session, since readers such as the push receiver fall back
	 * from the stored user_id to LoginScreen.user_id.
	 */
	public void logout() {
		SharedPreferences user_id_pref = PreferenceManager.getDefaultSharedPreferences(DashboardHomePage.this);
		SharedPreferences.Editor prefsEditor = user_id_pref.edit();
		prefsEditor.remove("user_name");
		prefsEditor.remove("user_id");
		prefsEditor.remove("order_type");
		prefsEditor.remove("order_token");
		prefsEditor.remove("branch_id");
		prefsEditor.remove("branch_address");
		LoginScreen.user_id = null;
		RestaurantActivity.rest_id = null;
		FoodItem.order_type = null;
		FoodItem.order_code = null;
		// commit writes synchronously, so the keys are gone before the login screen starts.
		prefsEditor.commit();

		Intent i = new Intent(DashboardHomePage.this, LoginScreen.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		// finish closes the dashboard so it is not left in the back stack behind the login screen.
		finish();

	}

	/**
	 * Empties the local cart through LocalOrderListDatabase.deleteAll, passing "1".
	 */
	public void deleteLocalCart() {
		LocalOrderListDatabase local_cart = new LocalOrderListDatabase(DashboardHomePage.this);
		local_cart.deleteAll("1");
	}

	/**
	 * Opens the local cart database, reads its entry count and closes it; logout asks for
	 * confirmation only when this is non-zero.
	 */
	public int localCartGetCount() {
		LocalOrderListDatabase local_cart = new LocalOrderListDatabase(DashboardHomePage.this, null);
		int count = local_cart.getCount();
		local_cart.db_close();
		return count;
	}
}
