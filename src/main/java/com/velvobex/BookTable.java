/*
 * Screen for booking a table, hosted inside BookTableGroup, which is why dialogs and toasts use
 * getParent(). onCreate shows the date, session and party size from the intent, then fetches the
 * free times in CheckAvailabilityAsyncClass. That task's result fills available_time_list, which
 * createUI turns into rows of time buttons. Tapping a time sets food_time, and the book button
 * sends the request through BookTableAsyncClass, closing the screen on success. Both tasks share
 * the progress dialog and report failures through result_msg.
 */
package com.velvobex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class BookTable extends Activity implements View.OnClickListener {
	String TAG = "BookTable";
	TextView text_menu_title, text_date, text_food_type, text_number_people,
			text_user_name;;
	LinearLayout layout_lunch_time;
	Button btn_book, btn_back;
	private CustomeProgressDialog Dialog;

	/**
	 * Parallel lists: index i of each comes from the i-th "time" and "status" elements of the same
	 * response.
	 */
	ArrayList<String> available_time_list = null;
	ArrayList<String> available_status_list = null;

	// Get Coming Intent Extra
	String selected_date, food_type, no_person;

	/**
	 * Message for the failure toast, set by the request methods on the background thread and read
	 * in onPostExecute.
	 */
	String result_msg, Error;

	// Get Login Details
	SharedPreferences customer_preferences;
	String user_nsme;

	/**
	 * Text of the tapped time button. It stays null until the user picks a time, which the book
	 * button checks.
	 */
	String food_time;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Inflated through the parent activity's inflater because this screen runs inside the
		// activity group.
		LayoutInflater inflate = LayoutInflater.from(getParent());
		View viewToLoad = inflate.inflate(R.layout.book_table, null);
		this.setContentView(viewToLoad);

		// Get Intent Extra
		Intent coming_intent = getIntent();

		selected_date = coming_intent.getStringExtra("selected_date");
		food_type = coming_intent.getStringExtra("food_type");
		no_person = coming_intent.getStringExtra("no_person");

		// Initialize Dialog
		Dialog = new CustomeProgressDialog(getParent());

		// Get Login Details
		customer_preferences = PreferenceManager
				.getDefaultSharedPreferences(BookTable.this);
		// Stored login values take priority, and the static values are only fallbacks when nothing
		// is saved.
		LoginScreen.user_id = customer_preferences.getString("user_id",
				LoginScreen.user_id);
		user_nsme = customer_preferences.getString("user_name",
				LoginScreen.user_name);

		Typeface open_sans_bold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Bold.ttf");
		Typeface open_sans_regular = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");

		layout_lunch_time = (LinearLayout) findViewById(R.id.layout_lunch_time);
		btn_book = (Button) findViewById(R.id.btn_book);
		btn_back = (Button) findViewById(R.id.btn_back);
		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		text_date = (TextView) findViewById(R.id.text_date);
		text_food_type = (TextView) findViewById(R.id.text_food_type);
		text_number_people = (TextView) findViewById(R.id.text_number_people);
		text_user_name = (TextView) findViewById(R.id.text_user_name);

		text_menu_title.setTypeface(open_sans_regular);
		text_date.setText(selected_date);
		text_food_type.setText(food_type);
		text_number_people.setText(no_person + " people");
		text_user_name.setText(user_nsme);

		btn_book.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		// call Method check Internet Connection
		if (haveInternet()) {
			// The query carries hotel, date and session, with the session in lower case, so
			// "Dinner" is sent as "dinner".
			String availability_url = getResources().getString(
					R.string.webservice)
					+ "available_times.php?hotel_id="
					+ LoginScreen.hotel_id
					+ "&date=" + selected_date + "&session_type=" + food_type.toLowerCase();
			new CheckAvailabilityAsyncClass().execute(availability_url);
		} else {
			Toast.makeText(getParent(), "No Internet Connection",
					Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void onClick(View v) {
		// Back rebuilds the session details screen inside the group with FLAG_ACTIVITY_CLEAR_TOP
		// and swaps its view in.
		if (v == btn_back) {
			BookTableGroup.group.onBack();
			Intent session_intent = new Intent(getParent(),
					BookTableSessionDetails.class);
			View view = BookTableGroup.group
					.getLocalActivityManager()
					.startActivity("BookTableGroup",
							session_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();

			BookTableGroup.group.replaceView(view);
		}
		if (v == btn_book) {
			// if Internet is Avilable
			if (haveInternet()) {
				// Check If food_time is avilable or not
				if (food_time == null) {
					Toast.makeText(getParent(), "Please Select Time",
							Toast.LENGTH_SHORT).show();
				} else {
					// Send Book Table Request

					String book_table_url = getResources().getString(
							R.string.webservice)
							+ "book_a_table.php?hotel_id="
							+ LoginScreen.hotel_id
							+ "&customer_id="
							+ LoginScreen.user_id
							+ "&session_type="
							+ food_type.toLowerCase()
							+ "&booking_date="
							+ selected_date
							+ "&booking_time="
							+ food_time
							+ "&no_of_person=" + no_person;
					new BookTableAsyncClass().execute(book_table_url);
				}
			} else {
				Toast.makeText(getParent(), "No Internet Connection",
						Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Runs on the background thread, and any body containing "fail" counts as failure. Otherwise
	 * each "available_time" element yields one time and one status, taken from the i-th "time" and
	 * "status" tags of the whole document. For example, three available_time blocks give the first
	 * three times. A null body returns false without a message, and an exception stores its
	 * message for the toast.
	 */
	private boolean getAvailability(String url) {
		try {
			String responseBody = CustomHttpResponse.getResponseGetMethod(url);
			Document doc = null;
			doc = CustomDocumentBuilder.getDocumet(responseBody);
			if (responseBody != null) {
				if (!responseBody.contains("fail")) {
					Element total_table_elem = (Element) doc
							.getElementsByTagName("total_table").item(0);
					String total_table = total_table_elem.getTextContent();
					NodeList table_list = doc
							.getElementsByTagName("available_time");
					for (int i = 0; i < table_list.getLength(); i++) {
						NodeList time_node_list = doc
								.getElementsByTagName("time");
						Element time_elem = (Element) time_node_list.item(i);
						String time = time_elem.getTextContent();
						available_time_list.add(time);

						NodeList time_status_list = doc
								.getElementsByTagName("status");
						Element time_status_elem = (Element) time_status_list
								.item(i);
						String time_status = time_status_elem.getTextContent();
						available_status_list.add(time_status);
					}
					return true;
				}
				result_msg = "Error Occur Try Again";
				return false;
			}
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Error = e.getMessage();
			result_msg = e.getMessage();
			return false;

		}
	}

	/**
	 * Success needs a body without "fail" that contains "Done". A body with neither word leaves
	 * result_msg as it was, so the toast shows any earlier message or the generic text.
	 */
	private Boolean sendBookTableRequest(String url) {
		Boolean success = false;
		try {
			String responseBody = CustomHttpResponse.getResponseGetMethod(url);
			Document doc = null;
			doc = CustomDocumentBuilder.getDocumet(responseBody);
			if (responseBody != null) {
				// check whether the server reported a failure
				if (!responseBody.contains("fail")) {

					if (responseBody.contains("Done")) {
						success = true;
					}
				} else {
					result_msg = "Error occurs Try Again";
					success = false;
				}
			} else {
				success = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			Error = e.getMessage();
			result_msg = e.getMessage();
			success = false;
		}
		return success;
	}

	// AsyncTask for Check Availability
	private class CheckAvailabilityAsyncClass extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// The lists are recreated on the UI thread before the background fill, so a repeated
			// check starts empty.
			available_time_list = new ArrayList<String>();
			available_status_list = new ArrayList<String>();
			// The dialog's isShowing flag is checked so a dialog that is already open is not shown
			// again.
			if (!Dialog.isShowing) {
				Dialog.setCancelable(false);
				Dialog.setMessage("In progress...");
				Dialog.show();

			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return getAvailability(args[0]);
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// On failure, the server or exception message is shown if one was set, otherwise a
			// generic one, and the dialog is dismissed on both paths.
			if (!result) {
				if (result_msg != null) {
					Toast.makeText(getParent(), result_msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getParent(), "Error Occur Try Again",
							Toast.LENGTH_SHORT).show();
				}
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			} else {

				// call Method CreateUI
				createUI(available_time_list, layout_lunch_time);
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			}
		}
	}

	// AsynkTask Class for Book Table
	private class BookTableAsyncClass extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Show Dialog
			if (!Dialog.isShowing) {
				Dialog.setCancelable(false);
				Dialog.setMessage("In progress...");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			return sendBookTableRequest(args[0]);
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (!result) {
				if (result_msg != null) {
					Toast.makeText(getParent(), result_msg, Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(getParent(), "Error Occur Try Again",
							Toast.LENGTH_SHORT).show();
				}
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			} else {
				Toast.makeText(getParent(),
						"Request is forward please wait for confirmation",
						Toast.LENGTH_LONG).show();
				// finish ends this screen after a confirmed request, while the toast says
				// confirmation is still to come.
				finish();

				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Hardware back is handed to the hosting group instead of finishing this activity.
		BookTableGroup.group.back();
	}

	@Override
	public void onPause() {
		super.onPause();
		// The dialog is dismissed whenever the screen pauses, even if a request is still running.
		Dialog.dismiss();
	}

	/**
	 * Lays the time buttons out in rows of three. Each index divisible by three starts a new row
	 * and sets the width used by that row: one third of the screen width minus 30 pixels, which is
	 * 330 px on a 1080 px display. Seven times give rows of 3, 3 and 1.
	 */
	private void createUI(ArrayList<String> time_list, LinearLayout layout) {
		LinearLayout.LayoutParams btn_dimension_param = null;
		LinearLayout row_layout = null;
		final Button btn_array[] = new Button[available_time_list.size()];
		for (int i = 0; i < btn_array.length; i++) {

			if (i % 3 == 0) {
				DisplayMetrics metrics = new DisplayMetrics();
				getWindowManager().getDefaultDisplay().getMetrics(metrics);
				row_layout = new LinearLayout(BookTable.this);
				row_layout.setWeightSum(0);
				LinearLayout.LayoutParams row_param = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
				btn_dimension_param = new LinearLayout.LayoutParams(
						(metrics.widthPixels / 3) - 30,
						android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
				row_param.setMargins(5, 3, 5, 3);

				row_layout.setLayoutParams(row_param);
				layout.addView(row_layout);
				btn_array[i] = new Button(BookTable.this);
				// Ids start at 1 and follow the list index, so the click listener can tell the
				// buttons apart by id.
				btn_array[i].setId(i + 1);
				btn_array[i].setLayoutParams(btn_dimension_param);
				btn_array[i].setTextColor(Color.BLACK);
				btn_array[i].setGravity(Gravity.CENTER);
				btn_array[i]
						.setBackgroundResource(R.drawable.new_appy_cust_time_btn_normal);
				btn_array[i].setText(time_list.get(i));
				row_layout.addView(btn_array[i]);
			} else {
				btn_array[i] = new Button(BookTable.this);
				btn_array[i].setId(i + 1);
				btn_array[i].setLayoutParams(btn_dimension_param);
				btn_array[i].setTextColor(Color.BLACK);
				btn_array[i].setGravity(Gravity.CENTER);
				btn_array[i]
						.setBackgroundResource(R.drawable.new_appy_cust_time_btn_normal);
				btn_array[i].setText(time_list.get(i));
				row_layout.addView(btn_array[i]);
			}
			// set listener
			btn_array[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the tapped button gets the selected background; all others are reset,
					// and its text becomes food_time.
					Button btn = (Button) v;
					for (int i = 0; i < btn_array.length; i++) {
						if (btn_array[i].getId() == btn.getId()) {
							btn_array[i]
									.setBackgroundResource(R.drawable.new_appy_cust_time_btn_over);
							food_time = btn_array[i].getText().toString();
						} else {
							btn_array[i]
									.setBackgroundResource(R.drawable.new_appy_cust_time_btn_normal);
						}
					}
				}
			});
		}

	}

	/**
	 * Returns true only when an active network exists, is connected and is not roaming; the result
	 * comes from that one check.
	 */
	public boolean haveInternet() {
		boolean have_connectedWifi = false;
		boolean have_connectedMobile = false;

		try {
			ConnectivityManager conn_manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn_manager.getActiveNetworkInfo();
			if (info != null && info.isConnected() && !info.isRoaming()) {
				have_connectedWifi = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return have_connectedWifi || have_connectedMobile;
	}
}
