/*
 * Shows every order the user has already placed, grouped by order token, in an expandable list
 * with a combined total. onCreate first reads the distinct tokens and order ids, then sums each
 * token's prices. It then loads one parallel set of item lists per token, and each helper opens
 * its own database, queries it and closes it again. Index i in every list stands for the same
 * order in the adapter. A nested task posts the order to the closed_cashier.php service. On
 * success it clears stored orders and messages, swaps in the cart screen and resets the shared
 * order state.
 */
package com.velvobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.adapter.PlacedOrderAdapter;
import com.velvobex.database.MessageDatabase;
import com.velvobex.database.PreviousOrderListDatabase;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ViewPreviouseCardActivity extends Activity implements
		View.OnClickListener {

	Button btn_order, btn_back;

	/**
	 * Parented to the hosting group activity, since it is built with getParent().
	 */
	private CustomeProgressDialog Dialog;

	TextView text_menu_title, text_header_title, text_cart_header,
			text_price, text_price_value, text_header_price,
			text_header_quantity;

	/**
	 * True while this screen is in the foreground: set in onCreate, onResume and onRestart,
	 * cleared in onPause.
	 */
	public static Boolean is_cart_onfront = false;

	Double total_price = 0.0, tip_value = 0.0;

	String payment_mode = "cash";

	final String TAG = "ViewPreviouseCardActivity";

	SharedPreferences pref = null;
	SharedPreferences.Editor pref_edit = null;

	ExpandableListView list;
	PlacedOrderAdapter adapter;

	/**
	 * The three group_* lists are indexed by group position. group_order_total holds the string
	 * total for each token.
	 */
	ArrayList<String> group_order_token = new ArrayList<String>();
	ArrayList<String> group_order_total = new ArrayList<String>();
	ArrayList<String> group_order_id = new ArrayList<String>();

	/**
	 * Each outer entry holds the database rows for one order token, in the same order as
	 * group_order_token.
	 */
	ArrayList<ArrayList<String>> category_id_array_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> product_id_array_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> title_array_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> quantity_array_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> price_array_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> modifier_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> extras_names_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> extra_status_list = new ArrayList<ArrayList<String>>();
	ArrayList<ArrayList<String>> extra_product_name_list = new ArrayList<ArrayList<String>>();

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_placed_order);

		ViewPreviouseCardActivity.is_cart_onfront = true;

		pref = PreferenceManager.getDefaultSharedPreferences(this);
		pref_edit = pref.edit();

		Dialog = new CustomeProgressDialog(getParent());

		// The stored user id falls back to LoginScreen.user_id when no preference is saved.
		group_order_token = distinctOrderTokenList(pref.getString("user_id",
				LoginScreen.user_id));
		group_order_id = distinctOrderIdList(pref.getString("user_id",
				LoginScreen.user_id));

		for (int i = 0; i < group_order_token.size(); i++) {

			String total = getTotalAmount(group_order_token.get(i));

			group_order_total.add(total);
			// Adds up every order's total, e.g. "12.50" and "7.25" give 19.75.
			total_price += Double.parseDouble(total);

		}

		for (int i = 0; i < group_order_token.size(); i++) {

			category_id_array_list.add(getCategoryId(group_order_token.get(i)));

			product_id_array_list.add(getProductId(group_order_token.get(i)));

			title_array_list.add(getProductName(group_order_token.get(i)));

			quantity_array_list
					.add(getProductQuantity(group_order_token.get(i)));

			price_array_list.add(getProductPrice(group_order_token.get(i)));

			modifier_list.add(getmodifierList(group_order_token.get(i)));

			extra_status_list
					.add(getExtraStatusList(group_order_token.get(i)));

			extras_names_list.add(getExtraNameList(group_order_token.get(i)));

			extra_product_name_list.add(getExtraProductNameList(group_order_token.get(i)));

		}
		
		Typeface open_sans_bold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Bold.ttf"); // Created typeface from that font

		Typeface open_sans_semi_bold = Typeface.createFromAsset(getAssets(),
				"OpenSans_SemiboldItalic.ttf");

		Typeface open_sans_regular = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");

		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		text_cart_header = (TextView) findViewById(R.id.txt_cart_header);
		text_price = (TextView) findViewById(R.id.txtPrice);
		text_price_value = (TextView) findViewById(R.id.txtPriceValue);
		text_header_title = (TextView) findViewById(R.id.name_text);

		text_menu_title.setTypeface(open_sans_regular);
		text_cart_header.setTypeface(open_sans_semi_bold);

		// Rounds to two decimals. Locale.US keeps the '.' separator so Double.valueOf can parse it
		// back, e.g. 19.999 becomes "20.00" and then 20.0.
		total_price = Double.valueOf(String.format(Locale.US, "%.2f", total_price));

		// The display is the currency prefix followed by String.valueOf of the rounded total, so
		// 20.0 shows as "20.0".
		text_price_value.setText(pref.getString("currency_type",
				LoginScreen.currency_type)
				+ " " + String.valueOf(total_price));

		btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setVisibility(View.GONE);

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		list = (ExpandableListView) findViewById(R.id.list);

		// The adapter is only built when at least one order token exists.
		if (category_id_array_list.size() != 0) {

			GroupDetails[] group_details = new GroupDetails[group_order_token
					.size()];

			for (int i = 0; i < group_order_token.size(); i++) {
				// Each group gets its position as a string, its total and its order id. This reads
				// group_order_id by the same index as the token list.
				group_details[i] = new GroupDetails(String.valueOf(i),
						group_order_total.get(i), group_order_id.get(i));
			}

			adapter = new PlacedOrderAdapter(getParent(), group_details,
					title_array_list, quantity_array_list, price_array_list,
					product_id_array_list, modifier_list, extra_status_list,
					extras_names_list, extra_product_name_list);

			list.setAdapter(adapter);

			list.setClickable(true);

		}

		// Opens every group so all items show at once. With no orders the loop does nothing.
		for (int i = 0; i < group_order_token.size(); i++) {

			list.expandGroup(i);

		}

	}

	@Override
	public void onClick(View v) {

		if (v == btn_back) {

			// Goes back through the hosting group so its view stack stays in step.
			ViewCardGroup.group.back();

		}

	}

	/**
	 * Returns true only when an active network exists, is connected and is not roaming. Any
	 * exception leaves it false.
	 */
	public boolean haveInternet() {
		boolean result = false;

		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();
			if (info == null || !info.isConnected() || info.isRoaming()) {
			} else {
				result = true;
			}
		} catch (Exception e) {

			e.printStackTrace();

		}

		return result;
	}

	@Override
	public void onResume() {
		super.onResume();

		ViewPreviouseCardActivity.is_cart_onfront = true;

		// A pending "cart" screen request closes this screen once. The field is cleared first so
		// the next resume does not finish again.
		if (C2DMMessageReceiver.screen.equalsIgnoreCase("cart")) {
			C2DMMessageReceiver.screen = "";
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();

		ViewPreviouseCardActivity.is_cart_onfront = false;

		// Hides the progress dialog so it does not stay up over the next screen.
		Dialog.dismiss();

	}

	@Override
	public void onRestart() {
		super.onRestart();

		ViewPreviouseCardActivity.is_cart_onfront = true;
	}

	/**
	 * Like the helpers below, it opens a fresh PreviousOrderListDatabase for one query and closes
	 * it before returning the list.
	 */
	public ArrayList<String> getmodifierList(String order_token) {

		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> modifier_list = prev_cart_db
				.getmodifierList(order_token);

		prev_cart_db.db_close();

		return modifier_list;
	}

	public ArrayList<String> getExtraStatusList(String order_Token) {
		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> extra_status_list = prev_cart_db
				.getExtraStatusList(order_Token);

		prev_cart_db.db_close();

		return extra_status_list;
	}

	public ArrayList<String> getExtraNameList(String order_token) {
		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> extra_name_list = prev_cart_db
				.getExtraNameList(order_token);

		prev_cart_db.db_close();

		return extra_name_list;
	}
	
	public ArrayList<String> getExtraProductNameList(String order_token)
	{
		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> extra_product_name_list = prev_cart_db
				.getExtraProductNameList(order_token);

		prev_cart_db.db_close();

		return extra_product_name_list;
	}

	public ArrayList<String> getCategoryId(String order_token) {

		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> category_list = prev_cart_db
				.getCategoryId(order_token);

		prev_cart_db.db_close();

		return category_list;
	}

	public ArrayList<String> getProductId(String order_token) {

		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> product_id_list = prev_cart_db
				.getProductId(order_token);

		prev_cart_db.db_close();

		return product_id_list;
	}

	public ArrayList<String> getProductName(String order_token) {

		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> product_name_list = prev_cart_db
				.getProductName(order_token);

		prev_cart_db.db_close();

		return product_name_list;
	}

	public ArrayList<String> getProductQuantity(String order_token) {

		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> quantity_list = prev_cart_db
				.getProductQuantity(order_token);

		prev_cart_db.db_close();

		return quantity_list;
	}

	public ArrayList<String> getProductPrice(String order_token) {

		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> price_list = prev_cart_db.getProductPrice(order_token);

		prev_cart_db.db_close();

		return price_list;
	}

	public void deleteAllPreviouseOrders() {

		// Opens the database with the one-argument constructor, unlike the read helpers.
		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this);

		prev_cart_db.deleteAll();

		prev_cart_db.db_close();

	}

	public void deleteAllNotificationMessages() {

		MessageDatabase msg_db = new MessageDatabase(
				ViewPreviouseCardActivity.this);

		msg_db.deleteAll();

		msg_db.db_close();
	}

	/**
	 * Returns the order tokens for the given customer. Their order sets the group order on screen.
	 */
	public ArrayList<String> distinctOrderTokenList(String cust_id) {

		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> distinct_order_token = prev_cart
				.getDistinctOrderToken(cust_id);

		prev_cart.db_close();

		return distinct_order_token;
	}

	public ArrayList<String> distinctOrderIdList(String cust_id) {

		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> distinct_order_id = prev_cart
				.getDistinctOrderId(cust_id);

		prev_cart.db_close();

		return distinct_order_id;
	}

	/**
	 * Starts from the first price string unchanged and adds the rest as doubles. For example,
	 * ["4.50","3.25"] gives "7.75", ["4.50"] gives "4.50", and an empty list gives "".
	 */
	public String getTotalAmount(String order_token) {

		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(
				ViewPreviouseCardActivity.this, null);

		ArrayList<String> price_list = prev_cart
				.getPriceListForOrderToken(order_token);

		prev_cart.db_close();

		String total_amount = "";

		for (int i = 0; i < price_list.size(); i++) {

			if (i == 0) {

				total_amount = price_list.get(i);

			} else {

				total_amount = String.valueOf(Double.parseDouble(total_amount)
						+ Double.parseDouble(price_list.get(i)));

			}

		}

		return total_amount;

	}

	/**
	 * Reports the current order as completed and, on success, resets the local order state.
	 */
	private class OrderCompleteAsynkTask extends
			AsyncTask<String, Void, Boolean> {

		private String Error = null;

		@Override
		protected void onPreExecute() {

			// Skips showing the dialog when it is already up, so it is never shown twice.
			if (Dialog.isShowing == false) {
				Dialog.setCancelable(false);
				Dialog.setMessage("Order Completed");
				Dialog.show();
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();

			nameValuePairs.add(new BasicNameValuePair("hotel_id",
					LoginScreen.hotel_id));

			nameValuePairs.add(new BasicNameValuePair("customer_id", pref
					.getString("user_id", LoginScreen.user_id)));

			nameValuePairs.add(new BasicNameValuePair("restaurant_type",
					RestaurantActivity.rest_id));

			// Both lookups read the same "order_token" key, so FoodItem.order_code is used only
			// when that key is absent.
			nameValuePairs.add(new BasicNameValuePair("order_token", pref
					.getString("order_token",
							pref.getString("order_token", FoodItem.order_code))));

			nameValuePairs
					.add(new BasicNameValuePair("table_code", pref.getString(
							"table_code", FoodItem.QRcode)));

			// Sends the rounded total from onCreate, with tip_value and payment_mode as held in
			// the fields.
			nameValuePairs.add(new BasicNameValuePair("total_payment",
					String.valueOf(total_price)));

			nameValuePairs.add(new BasicNameValuePair("tip_percentage",
					String.valueOf(tip_value)));

			nameValuePairs.add(new BasicNameValuePair("payment_mode",
					payment_mode));

			nameValuePairs.add(new BasicNameValuePair("order_type", pref
					.getString("order_type", FoodItem.order_type)));

			Boolean success = false;
			try {

				// The URL is the webservice string resource followed by "closed_cashier.php".
				String response = CustomHttpResponse.getResponsePostMethod(
						getString(R.string.webservice) + "closed_cashier.php",
						nameValuePairs);

				if (response != null) {

					// The parsed document is discarded.
					CustomDocumentBuilder.getDocumet(response);

					// Success is decided by whether the raw response contains the character "1"
					// anywhere.
					if (response.contains("1")) {
						success = true;
					} else {
						success = false;
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				// Records that an exception happened so onPostExecute can show a different
				// message. A null response leaves success false with Error still null.
				Error = e.getMessage();
			}

			return success;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			// A false result shows one of two toasts, depending on whether an exception was
			// caught, and dismisses the dialog.
			if (result == false) {

				if (Error != null) {

					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
					Toast.makeText(getParent(), "Error Occurs Try Again",
							Toast.LENGTH_SHORT).show();
				} else {

					Toast.makeText(getParent(), "Try Again", Toast.LENGTH_SHORT)
							.show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}

				}

			} else {

				// Stored previous orders and notification messages are both removed before the
				// view is switched.
				deleteAllPreviouseOrders();

				deleteAllNotificationMessages();

				// Starts the cart screen inside the group with CLEAR_TOP and pushes its view.
				Intent intent = new Intent(getParent(), ViewCardActivity.class);
				// Start the activity's view within the group
				View view = ViewCardGroup.group
						.getLocalActivityManager()
						.startActivity(
								"ViewCardGroup",
								intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				// Replace the view of this ActivityGroup
				ViewCardGroup.group.replaceView(view);

				// Drops the entry below the new cart view, so back() from the cart skips this
				// previous-order screen.
				ViewCardGroup.group.onBack();

				if (Dialog.isShowing) {
					Dialog.dismiss();
				}

				// Clears the shared order fields and then writes the same null values to the
				// stored preferences, so the next order starts from nothing.
				FoodItem.order_type = null;
				FoodItem.QRcode = null;
				FoodItem.order_code = null;
				FoodItem.delivery_address = null;

				pref_edit.putString("table_code", FoodItem.QRcode);

				pref_edit.putString("address", FoodItem.delivery_address);

				pref_edit.putString("order_type", FoodItem.order_type);

				pref_edit.putString("order_token", FoodItem.order_code);

				// commit writes the four keys synchronously before the confirmation toast.
				pref_edit.commit();

				Toast.makeText(getParent(), "Order Completed",
						Toast.LENGTH_SHORT).show();

			}

		}

	}

}
