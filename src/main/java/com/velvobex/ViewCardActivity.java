/*
 * Shows the cart for the restaurant in RestaurantActivity.rest_id, built from cart rows in
 * LocalOrderListDatabase and extras rows in ExtrasDatabase, and sends it to the web service as an
 * order. onCreate reads parallel per-column lists from both databases and merges them by index
 * into current_orders and order_place_notes_list, then sums the prices. The order button builds
 * product_xml and opens a confirmation dialog. The order type then picks the path: home delivery
 * needs a total of at least 200, then runs GetCustomerAddressClass, the address form,
 * SubmitAddressAsyncClass and PlaceOrderAsynkTask in turn; any other type goes straight to
 * PlaceOrderAsynkTask. State shared across these steps includes the progress dialog, the home_*
 * fields, product_xml, total_price and the preference keys order_token, order_type, user_id,
 * table_code and address, which a successful order clears.
 */
package com.velvobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.adapter.CurrentOrderAdapter;
import com.velvobex.database.ExtrasDatabase;
import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.database.PreviousOrderListDatabase;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Runs inside a parent activity, so most dialogs, toasts, the preferences and the progress dialog
 * use getParent() as their context rather than this activity.
 */
public class ViewCardActivity extends Activity implements View.OnClickListener {

	TextView text_header_title, text_header_quantity, text_header_price,
			text_delete_text, text_price_value, text_price,
			text_cart_header, text_menu_title;
	Button btn_order, btn_back, btn_add_more;
	String timeNow, dateNow;
	Typeface open_sans_bold, open_sans_regular;
	
	ListView list;
	CurrentOrderAdapter adapter;
	/**
	 * Slots below category_id_array_list.size() hold cart rows and the later slots hold extras
	 * rows, in the same order as order_place_notes_list, so one index reads both.
	 */
	CurrentOrders current_orders[];

	/**
	 * order_id, result_msg and place_order_xml are written by PlaceOrderAsynkTask on its
	 * background thread and read in its onPostExecute.
	 */
	String category_id, product_id, title, quantity, price, place_order_xml,
			result_msg, order_id;

	/**
	 * One progress dialog shared by all three tasks; each onPreExecute shows it only when it is
	 * not already showing, so a task started by another reuses the one on screen.
	 */
	private CustomeProgressDialog Dialog;
	/**
	 * product_xml is rebuilt on each order click and later appended by PlaceOrderAsynkTask; the
	 * home_* fields are filled first by getCustomerAddress and then by the address form.
	 */
	String product_xml = "", final_order_xml = "", home_house_no, home_street,
			home_location, home_city, home_zip_postal, home_phone;
	final String TAG = "ViewCardActivity";
	/**
	 * Sum of every slot's price, compared against 200 to allow home delivery.
	 */
	Double total_price = 0.0;
	SharedPreferences user_prefer = null;
	SharedPreferences.Editor edit = null;

	/**
	 * The cart-row lists below are read by the same index i in onCreate, so the cart queries must
	 * return the same number of rows in the same order; the extras lists likewise among
	 * themselves.
	 */
	ArrayList<String> category_id_array_list = new ArrayList<String>();
	ArrayList<String> product_id_array_list = new ArrayList<String>();
	ArrayList<String> title_array_list = new ArrayList<String>();
	ArrayList<String> quantity_array_list = new ArrayList<String>();
	ArrayList<String> price_array_list = new ArrayList<String>();
	ArrayList<String> order_token_list = new ArrayList<String>();
	ArrayList<String> modifier_list = new ArrayList<String>();
	ArrayList<String> extra_id_list_from_productdb = new ArrayList<String>();
	ArrayList<String> extra_name_list_from_productdb = new ArrayList<String>();
	ArrayList<String> notes_list = new ArrayList<String>();
	ArrayList<String> extra_category_id_list = new ArrayList<String>();
	ArrayList<String> extra_id_list = new ArrayList<String>();
	ArrayList<String> extra_name_list = new ArrayList<String>();
	ArrayList<String> extra_product_id_list = new ArrayList<String>();
	ArrayList<String> extra_product_name_list = new ArrayList<String>();
	ArrayList<String> extra_quantity_list = new ArrayList<String>();
	ArrayList<String> extra_price_list = new ArrayList<String>();
	ArrayList<String> order_place_notes_list = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.view_card_category);
		// Preferences come from the parent's context; the keys read here also serve as
		// fallbacks-first storage, with static fields on FoodItem and LoginScreen used as
		// defaults.
		user_prefer = PreferenceManager
				.getDefaultSharedPreferences(ViewCardActivity.this.getParent());
		edit = user_prefer.edit();

		Dialog = new CustomeProgressDialog(this.getParent());

		// Each getter opens its own database connection, runs one query filtered by the restaurant
		// id and closes it before the next.
		category_id_array_list = this.getCategoryId(RestaurantActivity.rest_id);// getting
																				// category
																				// id
																				// from
																				// local_cart_db
		product_id_array_list = this.getProductId(RestaurantActivity.rest_id);// getting
																				// product
																				// id
																				// from
																				// local_cart_db
		title_array_list = this.getProductName(RestaurantActivity.rest_id);// getting
																			// product
																			// title
																			// from
																			// local_cart_db
		quantity_array_list = this
				.getProductQuantityByRestId(RestaurantActivity.rest_id);// getting
																		// product
																		// quantity
																		// from
																		// local_cart_db
		price_array_list = this.getProductPrice(RestaurantActivity.rest_id);// getting
																			// product
																			// price
																			// from
																			// local_cart_db
		modifier_list = this.getmodifierList(RestaurantActivity.rest_id);
		extra_id_list_from_productdb = this
				.getExtraIdListFromProductDb(RestaurantActivity.rest_id);
		extra_name_list_from_productdb = this
				.getExtraNameListFromProductdb(RestaurantActivity.rest_id);
		notes_list = this.getNotesList(RestaurantActivity.rest_id);
		extra_category_id_list = getExtraCategoryIdList(RestaurantActivity.rest_id);
		extra_id_list = getExtraIdList(RestaurantActivity.rest_id);
		extra_name_list = getExtraNameList(RestaurantActivity.rest_id);
		extra_product_name_list = getExtraProductNameList(RestaurantActivity.rest_id);
		extra_quantity_list = getExtraQuantityList(RestaurantActivity.rest_id);
		extra_price_list = getExtraPriceList(RestaurantActivity.rest_id);
		extra_product_id_list = getExtraProductIdList(RestaurantActivity.rest_id);

		// Sized for both sources; for example 3 cart rows and 2 extras give length 5, cart rows in
		// slots 0 to 2 and extras in slots 3 and 4.
		current_orders = new CurrentOrders[category_id_array_list.size()
				+ extra_category_id_list.size()];

		for (int i = 0; i < category_id_array_list.size(); i++) {
			// Cart rows and extras rows differ in their constant arguments: a cart row passes "0"
			// in the tenth position where an extras row passes "1".
			current_orders[i] = new CurrentOrders(category_id_array_list.get(i), 
					title_array_list.get(i), 
					quantity_array_list.get(i),
					price_array_list.get(i), 
					product_id_array_list.get(i),
					modifier_list.get(i), 
					extra_name_list_from_productdb.get(i), 
					"0", "",
					"0", 
					extra_id_list_from_productdb.get(i));

			// A null note is replaced by an empty string because URLEncoder.encode throws a
			// NullPointerException on null when the order XML is built.
			if (notes_list.get(i) == null) {
				notes_list.set(i, "");
			}
			order_place_notes_list.add(notes_list.get(i));
		}

		for (int i = 0; i < extra_category_id_list.size(); i++) {
			current_orders[category_id_array_list.size() + i] = new CurrentOrders(
					extra_category_id_list.get(i), extra_name_list.get(i),
					extra_quantity_list.get(i), extra_price_list.get(i),
					extra_id_list.get(i), "0", "", extra_product_id_list.get(i),
					extra_product_name_list.get(i), "1", "0");
			// Extras carry no note, but an empty entry is still added so order_place_notes_list
			// keeps one entry per slot of current_orders.
			order_place_notes_list.add("");
		}

		text_cart_header = (TextView) findViewById(R.id.txt_cart_header);
		text_price = (TextView) findViewById(R.id.txtPrice);
		text_price_value = (TextView) findViewById(R.id.txtPriceValue);

		text_header_title = (TextView) findViewById(R.id.name_text);
		text_header_quantity = (TextView) findViewById(R.id.quantity_text);
		text_header_price = (TextView) findViewById(R.id.price_text);
		text_delete_text = (TextView) findViewById(R.id.delete_text);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);

		open_sans_bold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Bold.ttf");
		Typeface.createFromAsset(
				getAssets(), "OpenSans_SemiboldItalic.ttf");
		open_sans_regular = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");

		text_menu_title.setTypeface(open_sans_regular);

		// Sums every slot, extras included; a price that is not a number makes Double.parseDouble
		// throw and stops onCreate. For example prices "120.50" and "80" give 200.5.
		for (int i = 0; i < current_orders.length; i++) {
			total_price = total_price + Double.parseDouble(current_orders[i].price);
		}

		// Shows the currency prefix from preferences, or LoginScreen.currency_type when unset,
		// then a space and the total with two decimals, so 200.5 prints as "200.50".
		text_price_value.setText((user_prefer.getString("currency_type",
				LoginScreen.currency_type) + " ")
				+ String.format("%.2f", total_price));

		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);

		btn_order = (Button) findViewById(R.id.btn_order);
		btn_order.setOnClickListener(this);

		btn_add_more = (Button) findViewById(R.id.btn_add_more);
		btn_add_more.setOnClickListener(this);

		list = (ListView) findViewById(R.id.list);
		// An empty cart gets no adapter and hides the order and add-more buttons, so the order
		// path cannot start with nothing to send.
		if (current_orders.length != 0) {
			adapter = new CurrentOrderAdapter(getParent(), current_orders);
			list.setAdapter(adapter);
			list.setClickable(true);
			btn_order.setVisibility(View.VISIBLE);
			btn_add_more.setVisibility(View.VISIBLE);
		} else {
			btn_order.setVisibility(View.GONE);
			btn_add_more.setVisibility(View.GONE);
		}

		// Date (yyyy-MM-dd) and 24-hour time (HH:mm) are taken once when the screen opens and sent
		// with the order, so an order placed later still carries this moment.
		Calendar currentDate = Calendar.getInstance();
		SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");
		dateNow = date_formatter.format(currentDate.getTime());

		SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm");
		timeNow = time_formatter.format(currentDate.getTime());

	}

	@Override
	public void onClick(View v) {
		// Switches the shared tab host to its first tab so the user can pick more dishes.
		if (v == btn_add_more) {
			TabBarActivity.tabHost.setCurrentTab(0);
		}

		if (v == btn_back) {
			// Clears the static user id before closing the screen.
			LoginScreen.user_id = null;
			finish();

		}
		if (v == btn_order) {
			
			// Both strings are reset here; without this a second tap would append the products
			// again to the previous XML.
			product_xml = "";
			final_order_xml = "";

			// haveInternet also reports false while roaming, so no order is built then.
			if (haveInternet()) {
				// for xml
				for (int i = 0; i < current_orders.length; i++) {
					try {
						// Free-text values are URL-encoded, so a space becomes "+" and "<" or "&"
						// become percent escapes and cannot break the markup; ids, quantity and
						// price go in as stored.
						product_xml += "<product>"
								+ "<category_id>"
								+ current_orders[i].category_id
								+ "</category_id>"
								+ "<extra_status>"
								+ current_orders[i].extra_status
								+ "</extra_status>"
								+ "<product_id>"
								+ current_orders[i].product_id
								+ "</product_id>"
								+ "<product_name>"
								+ URLEncoder.encode(current_orders[i].title,
										"UTF-8")
								+ "</product_name>"
								+ "<quantity>"
								+ current_orders[i].quantity
								+ "</quantity>"
								+ "<product_price>"
								+ current_orders[i].price
								+ "</product_price>"
								+ "<note>"
								+ URLEncoder.encode(
										order_place_notes_list.get(i), "UTF-8")
								+ "</note>"
								+ "<extra_id>"
								+ URLEncoder.encode(current_orders[i].extra_id,
										"UTF-8")
								+ "</extra_id>"
								+ "<modifier>"
								+ URLEncoder.encode(
										current_orders[i].modifiers, "UTF-8")
								+ "</modifier>"
								+ "<extra_product_id>"
								+ current_orders[i].extra_product_id
								+ "</extra_product_id>"
								+ "</product>";
					} catch (UnsupportedEncodingException e) {
						// UTF-8 is a charset every Java platform must support, so this branch is
						// not expected to run.
						e.printStackTrace();
					}
				}

				// The stored order token falls back to FoodItem.order_code; with neither present
				// no order is attempted.
				if (user_prefer.getString("order_token", FoodItem.order_code) == null) {
					Toast.makeText(getParent(),
							"Unable to place order please add some dish to prepare order", Toast.LENGTH_SHORT).show();
					
				} else {
					orderConfirmationPopup();
					
				}

			} else {
				Toast.makeText(this, "No Internet Connection",
						Toast.LENGTH_LONG).show();
			}

		}

	}

	// for order place confirnation
	public void orderConfirmationPopup() {
		// Confirmation dialog; only its yes button starts the order path, no and the close image
		// just dismiss it.
		final Dialog dialog = new Dialog(this.getParent(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.place_order_confirmation);

		dialog.setContentView(R.layout.place_order_confirmation);
		TextView text_header = (TextView) dialog
				.findViewById(R.id.text_order_comfirmation);
		Button btn_yes = (Button) dialog.findViewById(R.id.btn_yes);
		Button btn_no = (Button) dialog.findViewById(R.id.btn_no);

		text_header.setText("Would you like to confirm the order?");

		btn_yes.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// With no stored or static order type, the user is first asked to choose one in
				// selectOrderType.
				if (user_prefer.getString("order_type", FoodItem.order_type) != null) {

					if (user_prefer.getString("order_type", FoodItem.order_type)
							.equalsIgnoreCase("home")) {
						// Home delivery needs a total of 200 or more: 199.99 shows the
						// minimum-order message and stops, 200.00 continues.
						if (total_price < 200) {
							orderHomeDeliveryValidationPopup();
							dialog.dismiss();
						} else {
							// fetch the user's stored address before asking
							// for the delivery address
							String url = getResources().getString(R.string.webservice)
									+ "user_info.php?hotel_id="
									+ LoginScreen.hotel_id + "&user_id="
									+ user_prefer.getString("user_id",
											LoginScreen.user_id);
							// Starts the chain GetCustomerAddressClass, then
							// showHomeDeliveryPopup, then SubmitAddressAsyncClass, then
							// PlaceOrderAsynkTask, each step started from the previous one's
							// result.
							new GetCustomerAddressClass().execute(url);
							dialog.dismiss();
						}
					} else {
						// Any order type other than "home" (compared ignoring case) is placed
						// directly with no address step.
						new PlaceOrderAsynkTask().execute();
						dialog.dismiss();
					}

				} else {
					dialog.dismiss();
					selectOrderType();
				}

			}
		});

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

	// show popup for getting user address
	public void showHomeDeliveryPopup() {
		// show dailogue
		final Dialog address_dialog = new Dialog(this.getParent(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		// The Android window feature must be requested before setContentView or the call throws.
		address_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		address_dialog.setContentView(R.layout.home_address);

		ImageView img_close = (ImageView) address_dialog.findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				address_dialog.dismiss();
			}
		});
		
		final EditText edt_house = (EditText) address_dialog
				.findViewById(R.id.edt_house_flat);
		final EditText edt_street = (EditText) address_dialog
				.findViewById(R.id.edt_street_society);
		final EditText edt_location = (EditText) address_dialog
				.findViewById(R.id.edt_location);
		final EditText edt_city = (EditText) address_dialog
				.findViewById(R.id.edt_city_town);
		final EditText edt_zip = (EditText) address_dialog
				.findViewById(R.id.edt_zip_postal);
		final EditText edt_phone = (EditText) address_dialog
				.findViewById(R.id.edt_phone);

		// Prefills the form with the address fetched by getCustomerAddress, or with the values
		// typed on an earlier attempt.
		edt_house.setText(home_house_no);
		edt_street.setText(home_street);
		edt_location.setText(home_location);
		edt_city.setText(home_city);
		edt_zip.setText(home_zip_postal);
		edt_phone.setText(home_phone);

		// click on ok button & getting user home address
		Button btn_ok = (Button) address_dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				home_house_no = edt_house.getEditableText().toString();
				home_street = edt_street.getEditableText().toString();
				home_location = edt_location.getEditableText().toString();
				home_city = edt_city.getEditableText().toString();
				home_zip_postal = edt_zip.getEditableText().toString();
				home_phone = edt_phone.getEditableText().toString();

				// House, street, location and phone are required; city and postal code may be
				// empty.
				if (home_house_no.length() == 0 || home_street.length() == 0
						|| home_location.length() == 0
						|| home_phone.length() == 0) {
					Toast.makeText(ViewCardActivity.this.getParent(),
							"Please give address to place order.",
							Toast.LENGTH_LONG).show();
				} else {
					// Only the length is checked, not that the characters are digits: "98765"
					// shows the error and keeps the form open, any ten characters pass.
					if (home_phone.length() < 10) {
						edt_phone.setError("Invalid Mobile Number");
					} else {
						// Parts are joined with ", ", so an empty city gives two commas in a row;
						// the result is saved under "address" before the request uses it.
						FoodItem.delivery_address = home_house_no + ", "
								+ home_street + ", " + home_location + ", "
								+ home_city + ", " + home_zip_postal + ", "
								+ home_phone;
						edit.putString("address", FoodItem.delivery_address);
						edit.commit();

						// Each address part is URL-encoded; customer_address is read back from the
						// preference just committed, falling back to the static value.
						String url = null;
						try {
							url = getResources().getString(
									R.string.webservice)
									+ "home_delivery.php?hotel_id="
									+ LoginScreen.hotel_id
									+ "&customer_id="
									+ user_prefer.getString("user_id",
											LoginScreen.user_id)
									+ "&restaurant_type="
									+ RestaurantActivity.rest_id
									+ "&order_token="
									+ user_prefer.getString("order_token",
											FoodItem.order_code)
									+ "&house_no="
									+ URLEncoder.encode(home_house_no, "UTF-8")
									+ "&street_no="
									+ URLEncoder.encode(home_street, "UTF-8")
									+ "&location="
									+ URLEncoder.encode(home_location, "UTF-8")
									+ "&city="
									+ URLEncoder.encode(home_city, "UTF-8")
									+ "&postcode="
									+ URLEncoder.encode(home_zip_postal,
											"UTF-8")
									+ "&customer_address="
									+ URLEncoder.encode(user_prefer.getString(
											"address", FoodItem.delivery_address),
											"UTF-8");
						} catch (Resources.NotFoundException e) {
							e.printStackTrace();
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}

						// The form closes as soon as the request starts; its outcome is handled by
						// SubmitAddressAsyncClass.
						new SubmitAddressAsyncClass().execute(url);

						address_dialog.dismiss();
					}
				}
			}
		});

		address_dialog.show();

	}

	/**
	 * Runs on a background thread; true only when the reply has no "fail" text and every field was
	 * read. Each field takes the first element of its tag, and a missing tag throws, is caught and
	 * returns false, leaving the fields read before it already overwritten.
	 */
	public boolean getCustomerAddress(String url) {
		boolean success = false;
		String response;

		try {

			response = CustomHttpResponse.getResponseGetMethod(url);

			Document doc = CustomDocumentBuilder.getDocumet(response);

			if (response.contains("fail")) {
			
			} else {
				((Element) doc.getElementsByTagName("name").item(0))
						.getTextContent();
				home_location = ((Element) doc.getElementsByTagName("location")
						.item(0)).getTextContent();
				home_house_no = ((Element) doc.getElementsByTagName("house_no")
						.item(0)).getTextContent();
				home_street = ((Element) doc.getElementsByTagName("street")
						.item(0)).getTextContent();
				home_zip_postal = ((Element) doc.getElementsByTagName(
						"postcode").item(0)).getTextContent();
				home_city = ((Element) doc.getElementsByTagName("city").item(0))
						.getTextContent();
				home_phone = ((Element) doc.getElementsByTagName("phone_no")
						.item(0)).getTextContent();
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * Runs on a background thread; any reply without the text "fail" counts as success, and an
	 * exception from the request or the parse returns false. The parsed document is not inspected.
	 */
	public boolean sendAddress(String url) {
		boolean success = false;
		String response;
		try {

			response = CustomHttpResponse.getResponseGetMethod(url);

			CustomDocumentBuilder.getDocumet(response);
			if (response.contains("fail")) {

			} else {
				success = true;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return success;
	}

	/**
	 * show popup for select delivery method
	 * */
	public void selectOrderType() {
		// Asks for the order type; the two radio buttons are kept exclusive by listeners that
		// uncheck the other one when one is checked.
		final Dialog dialog = new Dialog(this.getParent(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.choose_delivery_method);

		TextView text_header_msg = (TextView) dialog.findViewById(R.id.text_heder_msg);
		text_header_msg.setTypeface(open_sans_bold);

		ImageView img_close = (ImageView) dialog.findViewById(R.id.img_close);
		img_close.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		final RadioButton rd_home_delivery = (RadioButton) dialog
				.findViewById(R.id.rb_home_delivery);
		final RadioButton rd_take_away = (RadioButton) dialog
				.findViewById(R.id.rb_take_away);

		rd_home_delivery.setTypeface(open_sans_regular);
		rd_take_away.setTypeface(open_sans_regular);

		rd_home_delivery.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						if (rd_home_delivery.isChecked()) {
							rd_take_away.setChecked(false);
						}

					}
				});

		rd_take_away.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (rd_take_away.isChecked()) {
					rd_home_delivery.setChecked(false);
				}

			}
		});

		// With neither option checked the OK button does nothing and the dialog stays open.
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				if (rd_home_delivery.isChecked()) {
					// The choice goes both to the static field and to preferences, so a later
					// confirmation finds it and skips this dialog.
					FoodItem.order_type = "home";
					edit.putString("order_type", FoodItem.order_type);
					edit.commit();

					if (total_price < 200) {
						orderHomeDeliveryValidationPopup();
						dialog.dismiss();
					} else {
						// fetch the user's stored address before asking
						// for the delivery address
						String url = getResources().getString(R.string.webservice)
								+ "user_info.php?hotel_id="
								+ LoginScreen.hotel_id + "&user_id="
								+ user_prefer.getString("user_id",
										LoginScreen.user_id);
						new GetCustomerAddressClass().execute(url);
						dialog.dismiss();
					}
				} else if (rd_take_away.isChecked()) {
					FoodItem.order_type = "take_away";
					edit.putString("order_type", FoodItem.order_type);
					edit.commit();
					new PlaceOrderAsynkTask().execute();
					dialog.dismiss();
				}

			}
		});

		dialog.show();
	}

	// when order Price is less than 200/-
	public void orderHomeDeliveryValidationPopup() {
		// Shows the minimum-order message; the text is set only below 200, the only case in which
		// the callers open it.
		final Dialog dialog = new Dialog(this.getParent(),
				android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.setContentView(R.layout.order_place_popup);
		TextView text_header = (TextView) dialog
				.findViewById(R.id.text_order_comfirmation);
		Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);

		if (total_price < 200) {
			text_header.setText("Order of Rs. 200 & above only to be given");
		}

		btn_ok.setOnClickListener(new View.OnClickListener() {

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

	@Override
	public void onBackPressed() {
		// Back is handed to the activity group that hosts this screen instead of the default
		// finish.
		ViewCardGroup.group.back();
	}

	// When open any activity, activity A comes to pause
	@Override
	public void onPause() {
		super.onPause();
		// Hides the progress dialog when another activity covers this one; the tasks check whether
		// it is showing before they dismiss it.
		Dialog.dismiss();
	}

	/**
	 * False when there is no active network, it is not connected, the device is roaming, or the
	 * lookup throws.
	 */
	public boolean haveInternet() {
		boolean result = false;

		try {
			ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn_manager.getActiveNetworkInfo();
			if (info == null || !info.isConnected()) {
				result = false;
			} else {
				if (!info.isRoaming()) {
					result = true;
				} else {
					// if the device is roaming.
					result = false;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return result;
		}
		return result;
	}

	/**
	 * Sends the typed address; on success without an error it starts PlaceOrderAsynkTask and then
	 * dismisses the progress dialog.
	 */
	private class SubmitAddressAsyncClass extends
			AsyncTask<String, Void, Boolean> {
		private String Error = null;

		protected void onPreExecute() {
			if (Dialog.isShowing) {

			} else {
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		protected Boolean doInBackground(final String... args) {

			boolean result = false;
			try {
				result = sendAddress(args[0]);

			} catch (Exception e) {
				e.printStackTrace();
				Error = e.getMessage();

				result = false;
			}
			return result;
		}

		protected void onPostExecute(final Boolean result) {
			// A failed submission shows "Try Again" and leaves the cart and form values as they
			// were for another attempt.
			if (!result) {
				Toast.makeText(ViewCardActivity.this.getParent(), "Try Again", Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			} else {
				if (Error != null) {
					
				} else {
					new PlaceOrderAsynkTask().execute();

					if (Dialog.isShowing) {
						Dialog.dismiss();
					}

				}

			}
		}
	}

	/**
	 * Fetches the user's stored address; on success it opens the address form, on failure it shows
	 * "Try Again" and the order path stops.
	 */
	private class GetCustomerAddressClass extends
			AsyncTask<String, Void, Boolean> {
		private String Error = null;

		protected void onPreExecute() {
			if (Dialog.isShowing) {

			} else {
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		protected Boolean doInBackground(final String... args) {

			boolean result = false;
			try {
				// getCustomerAddress catches its own exceptions and returns false, so a failure
				// reaches onPostExecute as result false.
				result = getCustomerAddress(args[0]);

			} catch (Exception e) {
				e.printStackTrace();
				Error = e.getMessage();

				result = false;
			}
			return result;
		}

		protected void onPostExecute(final Boolean result) {
			if (!result) {
				Toast.makeText(ViewCardActivity.this.getParent(), "Try Again", Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			} else {
				if (Error != null) {
					Toast.makeText(ViewCardActivity.this.getParent(), "Try Again", Toast.LENGTH_SHORT)
							.show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				} else {
					showHomeDeliveryPopup();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				}
			}
		}

	}

	/**
	 * Builds the full order XML, posts it and records the order id on success; onPostExecute then
	 * archives the cart and resets the order state.
	 */
	private class PlaceOrderAsynkTask extends
			AsyncTask<String, Void, Boolean> {
		private String Error = null;

		@Override
		protected void onPreExecute() {
			if (Dialog.isShowing) {
				
			} else {
				Dialog.setCancelable(false);
				Dialog.setMessage("Placing Order.....");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(final String... params) {

			boolean result = false;
			// Header values come from preferences with static fallbacks; the table number is
			// stored under "table_code".
			place_order_xml = "<order_data>"
					+ "<user_id>"
					+ user_prefer.getString("user_id", LoginScreen.user_id)
					+ "</user_id>"
					+ "<hotel_id>"
					+ LoginScreen.hotel_id
					+ "</hotel_id>"
					+ "<order_token>"
					+ user_prefer.getString("order_token", FoodItem.order_code)
					+ "</order_token>"
					+ "<order_type>"
					+ user_prefer.getString("order_type", FoodItem.order_type)
					+ "</order_type>"
					+ "<table_no>"
					+ user_prefer.getString("table_code", FoodItem.QRcode)
					+ "</table_no>"
					+ "<restaurant_type>"
					+ RestaurantActivity.rest_id
					+ "</restaurant_type>"
					+ "<date>"
					+ dateNow
					+ "</date>"
					+ "<time>"
					+ timeNow
					+ "</time>";
			// product_xml was built by the order click; each path that starts this task begins at
			// that click.
			final_order_xml = place_order_xml + product_xml + "</order_data>";

			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole XML is posted as a single form field named "data".
			nameValuePairs.add(new BasicNameValuePair("data", final_order_xml));

			String response = CustomHttpResponse
					.getResponsePostMethod(
							getString(R.string.webservice) + "new_order_xml1.php",
							nameValuePairs);

			// A null reply leaves result false with neither Error nor result_msg set by this run,
			// so onPostExecute falls to "Try Again".
			if (response != null) {
				Document doc = CustomDocumentBuilder.getDocumet(response);

					// Order of checks matters: "fail" is tested first, so a reply containing both
					// "fail" and "Restaurant is closed" is a failure with no reason message.
					if (response.contains("fail")) {
						result = false;
					} else if (response
							.contains("No Cashier is login please try later")) {
						result_msg = "No Cashier is login please try later. Sorry for inconvenience";
						result = false;
					} else if (response.contains("Restaurant is closed")) {
						result_msg = "Sorry for inconvenience. Restaurant is closed for now.";
						result = false;
					} else if (doc == null || doc.getElementsByTagName("status").getLength() == 0) {
						// no XML, or no order id: the order is not known to be placed
						Error = "No order id in the reply";
						result = false;
					} else {

						// delete all from cart db(local db) after order placed
						// susseffully
						DeleteAllFromLocalCart(RestaurantActivity.rest_id);
						// deleting all from extras db after order placed
						// susseffully
						extraDbDeleteAll(RestaurantActivity.rest_id);
						
						// The order id is the text of the first status element; the previous
						// branch has already ensured one exists.
						NodeList status_list = doc.getElementsByTagName("status");
						order_id = ((Element) status_list.item(0)).getTextContent();
						result_msg = "order placed susseffully";
						result = true;
					}
			}

			return result;
		}

		@Override
		protected void onPostExecute(final Boolean result) {
			// Each slot, cart row or extra, becomes one row in the previous-order database tagged
			// with the new order id, the token, the user id and an accept flag of "0".
			if (result) {
				for (int i = 0; i < current_orders.length; i++) {
					// inserting data into prvious_cart db after craate order
					// susseffully****************
					previouseOrderInsert(
							current_orders[i].category_id,
							current_orders[i].product_id,
							current_orders[i].title,
							current_orders[i].quantity,
							current_orders[i].price,
							order_id,
							current_orders[i].modifiers,
							current_orders[i].extra_status,
							current_orders[i].extra_id,
							current_orders[i].extra_title,
							current_orders[i].extra_product_id,
							current_orders[i].extra_product_name,
							user_prefer.getString("order_token",
									FoodItem.order_code), "0",
							user_prefer.getString("user_id",
									LoginScreen.user_id));
				}

				// delete all from cart db
				DeleteAllFromLocalCart(RestaurantActivity.rest_id);
				// deleting all from extras db after order placed susseffully
				extraDbDeleteAll(RestaurantActivity.rest_id);
				// make all static variables null after order placed susseffully
				FoodItem.order_type = null;
				// Clearing the statics matters because they are the fallback values for the
				// preference reads in this class.
				FoodItem.QRcode = null;
				FoodItem.order_code = null;
				FoodItem.delivery_address = null;
				// save them to shared prefrences**************
				edit.putString("table_code", FoodItem.QRcode);
				edit.putString("order_token", FoodItem.order_code);
				edit.putString("order_type", FoodItem.order_type);
				edit.putString("address", FoodItem.delivery_address);
				edit.commit();

				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}
				Intent i = new Intent(ViewCardActivity.this.getParent(),
						OrderPlacePopup.class);
				// Opens the result screen with the order id, then closes the cart screen.
				i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				i.putExtra("order_id", order_id);
				ViewCardActivity.this.startActivity(i);
				finish();
			} else {

				// An Error keeps the screen open for another try; a refusal message also closes
				// the cart screen; anything else shows "Try Again".
				if (Error != null) {
					Toast.makeText(ViewCardActivity.this, "Try Again", Toast.LENGTH_SHORT)
							.show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				} else if (result_msg != null) {
					// the order was refused: the cart stays for a later try
					Toast.makeText(ViewCardActivity.this.getParent(), result_msg,
							Toast.LENGTH_LONG).show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
					// After showing the refusal reason the cart screen closes.
					finish();
				} else {
					Toast.makeText(ViewCardActivity.this.getParent(), "Try Again", Toast.LENGTH_LONG)
							.show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				}
			}
		}

	}

	// Method to get extras category_id from extras database
	public ArrayList<String> getExtraCategoryIdList(String rest_id) {
		// Each extras getter opens ExtrasDatabase, runs one query for the restaurant and closes it
		// before returning the list.
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_category_list = extras_db
				.getExtraCategoryIdList(rest_id);
		extras_db.dbClose();

		return extra_category_list;
	}

	// Method to get extras ids from extras database
	public ArrayList<String> getExtraIdList(String rest_id) {
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_id_list = extras_db.getExtraIdList(rest_id);
		extras_db.dbClose();

		return extra_id_list;
	}

	// Method to get extras names from extras database
	public ArrayList<String> getExtraNameList(String rest_id) {
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_name_list = extras_db
				.getExtraNameList(rest_id);
		extras_db.dbClose();

		return extra_name_list;
	}

	// Method to get extra product names from extras database
	public ArrayList<String> getExtraProductNameList(String rest_id) {
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_product_name_list = extras_db
				.getExtraProductNameList(rest_id);
		extras_db.dbClose();

		return extra_product_name_list;
	}

	// Method to get extras quantity from extras database
	public ArrayList<String> getExtraQuantityList(String rest_id) {
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_quantity_list = extras_db
				.getExtraQuantityList(rest_id);
		extras_db.dbClose();

		return extra_quantity_list;
	}

	// Method to get extras price from extras database
	public ArrayList<String> getExtraPriceList(String rest_id) {
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_price_list = extras_db
				.getExtraPriceList(rest_id);
		extras_db.dbClose();

		return extra_price_list;
	}

	// Method to get extras product_id from extras database
	public ArrayList<String> getExtraProductIdList(String rest_id) {
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		ArrayList<String> extra_product_id_list = extras_db
				.getExtraProductIdList(rest_id);
		extras_db.dbClose();

		return extra_product_id_list;
	}

	// for deleting all data from extras db of selected restaurnat
	public void extraDbDeleteAll(String rest_id) {
		// Removes the extras rows for one restaurant only.
		ExtrasDatabase extras_db = new ExtrasDatabase(this, null);
		extras_db.deleteAll(rest_id);
		extras_db.dbClose();
	}

	// for deleting all data from prev_cart db
	public void previouseOrderDbDeleteAll() {
		// Clears the whole previous-order database, with no restaurant filter.
		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				this);
		prev_cart_db.deleteAll();
		prev_cart_db.db_close();
	}

	// for inserting the data into previous_order_list db
	public void previouseOrderInsert(String category_id, String product_id,
			String product_name, String quantity, String price,
			String order_id, String modifieer_list, String extra_status,
			String extra_ids, String extras_names, String extra_product_id,
			String extra_product_name, String order_token,
			String accept_flag, String cust_id) {
		// Opens and closes the database for each row, so archiving N slots opens it N times.
		PreviousOrderListDatabase previouse_cart_db = new PreviousOrderListDatabase(
				this);
		previouse_cart_db.insert(category_id, product_id,
				product_name, quantity, price, order_id, modifieer_list,
				extra_status, extra_ids, extras_names, extra_product_id,
				extra_product_name, order_token, accept_flag, cust_id);
		previouse_cart_db.db_close();
	}

	// for getting category_id from local database
	public ArrayList<String> getCategoryId(String rest_id) {
		// Each cart getter opens LocalOrderListDatabase, runs one query for the restaurant and
		// closes it before returning.
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> category_id_list = cart_db.getCategoryId(rest_id);
		cart_db.db_close();

		return category_id_list;
	}

	// for getting product_id from local database
	public ArrayList<String> getProductId(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> product_id_list = cart_db.getProductId(rest_id);
		cart_db.db_close();

		return product_id_list;
	}

	// for getting title from local database
	public ArrayList<String> getProductName(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> product_name_list = cart_db.getProductName(rest_id);
		cart_db.db_close();

		return product_name_list;
	}

	// for getting quantity from local databes
	public ArrayList<String> getProductQuantityByRestId(String rest_id) {
		// Uses the one-argument constructor, unlike the other cart getters.
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this);
		ArrayList<String> quantity_list = cart_db
				.getProductQuantityByRestId(rest_id);
		cart_db.db_close();

		return quantity_list;
	}

	// for getting price from local database
	public ArrayList<String> getProductPrice(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> price_list = cart_db.getProductPrice(rest_id);
		cart_db.db_close();

		return price_list;
	}

	// for getting modifier from local database
	public ArrayList<String> getmodifierList(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> modifier_list = cart_db.getmodifierList(rest_id);
		cart_db.db_close();

		return modifier_list;
	}

	// for getting extras names from local database
	public ArrayList<String> getExtraNameListFromProductdb(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> extra_ids_list = cart_db.getExtraNameList(rest_id);
		cart_db.db_close();

		return extra_ids_list;
	}

	// for getting extras ids from local database
	public ArrayList<String> getExtraIdListFromProductDb(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> extra_ids_list = cart_db.getExtraIdList(rest_id);
		cart_db.db_close();

		return extra_ids_list;
	}

	// for getting notes from local database
	public ArrayList<String> getNotesList(String rest_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this, null);
		ArrayList<String> notes_list = cart_db.getNotesList(rest_id);
		cart_db.db_close();

		return notes_list;
	}

	// for deleting all data from local database
	public void DeleteAllFromLocalCart(String rest_id) {
		// Removes the cart rows for one restaurant only.
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(this);
		cart_db.deleteAll(rest_id);
		cart_db.db_close();
	}
}
