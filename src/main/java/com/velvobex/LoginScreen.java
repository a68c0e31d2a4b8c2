/*
 * Runs the customer sign-in screen. On creation it requests push registration, offers remembered
 * emails as suggestions, and goes straight to the dashboard when default preferences already hold
 * a user id. Login runs in chained stages: onClick builds the login URL, then UserLoginAsyncClass
 * posts the password and parses the name and id through fetchUserId. On success,
 * FetchHotelImagesAsyncClass reads the hotel hours, currency and address through fetchHotelImages
 * and opens the dashboard. All tasks share one progress dialog and the result_msg field, which
 * carries failure text from the background thread to the UI thread.
 */
package com.velvobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.database.CustomerEmailPasswordDatabase;
import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.database.PreviousOrderListDatabase;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class LoginScreen extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener {
	/**
	 * Sent with every request this screen makes: login, hotel details and forgot password.
	 */
	public static String hotel_id = "1018";

	/**
	 * Filled by fetchUserId from the first id_customer element. It is also the default in the
	 * preference check in onCreate, so while it is still null a missing preference keeps this
	 * screen open.
	 */
	public static String user_id = null;
	public static String user_name;
	/**
	 * Keeps this default until fetchHotelImages overwrites it from the currency element.
	 */
	public static String currency_type = "INR";
	public static String opening_time;
	public static String closing_time;
	public static String hotel_address;
	public static String AUTH = "authentication";

	/**
	 * Failure text written on background threads and shown by each task's onPostExecute. Nothing
	 * here resets it between attempts.
	 */
	String result_msg;
	CustomeProgressDialog Dialog;
	final String TAG = "LoginScreen";
	TextView text_email, text_password, text_forgot_password;
	AutoCompleteTextView edt_email;
	EditText edt_password;
	Button btn_login, btn_sign_up;
	SharedPreferences appybite_preference;
	CheckBox chk_remember_me;
	/**
	 * Decides in the login task's onPostExecute whether the email and password pair is saved or
	 * deleted.
	 */
	Boolean is_remembered = false;
	ArrayList<String> email_list;
	String str_email, str_password;
	String registration_id;
	/**
	 * AsyncTask instances can be executed only once, so the login click replaces a finished one
	 * before starting it again.
	 */
	ForgotPasswordAsncTask forgot_pass_async;
	UserLoginAsyncClass user_login_async;
	FetchHotelImagesAsyncClass fetch_images_async;
	public static String senderID = "YOUR_SENDER_ID";

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_n);
		// When the activity is only brought to the front of an existing task, it closes at once
		// instead of repeating setup and registration.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
			finish();
		} else {
			// register device for push messages
			c2dmregister();
			// create a Typeface from the .ttf file
			Typeface open_sans_bold = Typeface.createFromAsset(getAssets(),
					"OpenSans_Bold.ttf");
			Typeface open_sans_regular = Typeface.createFromAsset(getAssets(),
					"OpenSans_Regular.ttf");
			appybite_preference = PreferenceManager
					.getDefaultSharedPreferences(getApplicationContext());

			email_list = new ArrayList<String>();
			Dialog = new CustomeProgressDialog(this);
			user_login_async = new UserLoginAsyncClass();
			fetch_images_async = new FetchHotelImagesAsyncClass();
			forgot_pass_async = new ForgotPasswordAsncTask();

			text_email = (TextView) findViewById(R.id.tv_email);
			text_password = (TextView) findViewById(R.id.tv_password);
			text_forgot_password = (TextView) findViewById(R.id.text_forgot_password);
			edt_email = (AutoCompleteTextView) findViewById(R.id.et_email);
			edt_password = (EditText) findViewById(R.id.et_password);
			chk_remember_me = (CheckBox) findViewById(R.id.chk_remember_me);
			chk_remember_me.setOnCheckedChangeListener(this);

			text_email.setTypeface(open_sans_bold);
			text_password.setTypeface(open_sans_bold);
			edt_email.setTypeface(open_sans_regular);
			edt_password.setTypeface(open_sans_regular);
			text_forgot_password.setOnClickListener(this);

			btn_login = (Button) findViewById(R.id.btn_login);
			btn_login.setOnClickListener(this);

			btn_sign_up = (Button) findViewById(R.id.btn_sign_up);
			btn_sign_up.setOnClickListener(this);

			// Replaces the empty list created above with the emails stored in the credentials
			// database.
			email_list = getDbEmailList();
			edt_email.setAdapter(new ArrayAdapter<String>(this,
					android.R.layout.simple_dropdown_item_1line, email_list));

			edt_email.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Runs on every edit and fills the password field with whatever the database
					// holds for the text typed so far.
					str_email = edt_email.getText().toString();
					edt_password.setText(getPasswordByEmail(str_email));
					// Ticks the box only on an exact match with a stored email, and never unticks
					// it on a mismatch.
					if (email_list.contains(str_email)) {
						chk_remember_me.setChecked(true);
						is_remembered = true;
					}
				}
			});

			// A stored user id means an earlier login succeeded, so the dashboard opens without
			// asking again.
			if (appybite_preference.getString("user_id", user_id) != null) {

				Intent intent = new Intent(LoginScreen.this,
						DashboardHomePage.class).addFlags(
						Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();

			}

		}
	}

	/**
	 * Separate if blocks rather than else-if, so each branch tests the clicked view on its own.
	 */
	public void onClick(View v) {
		if (v == text_forgot_password) {
			// ask for the registered mobile number

			final Dialog dialog = new Dialog(LoginScreen.this,
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.verification_popup);

			TextView text = (TextView) dialog
					.findViewById(R.id.text_vrification);
			text.setText("Enter your registered mobile number");
			final EditText edt_verification = (EditText) dialog
					.findViewById(R.id.edt_verificatin);
			edt_verification.setInputType(InputType.TYPE_CLASS_NUMBER);
			// The 10-character cap, together with the length check below, means only exactly 10
			// digits are sent.
			InputFilter[] filterArray = new InputFilter[1];
			filterArray[0] = new InputFilter.LengthFilter(10);
			edt_verification.setFilters(filterArray);

			Button btn_enter = (Button) dialog
					.findViewById(R.id.btn_verification_enter);
			btn_enter.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					String mobile_number = edt_verification.getEditableText()
							.toString();
					if (mobile_number.length() == 0
							|| mobile_number == null) {
						edt_verification
								.setError("Please enter registered mobile number");
					} else if (edt_verification.length() < 10) {
						edt_verification.setError("Invalid Mobile Number");
					} else {
						// A new task is created for each request because a task can execute only
						// once.
						ForgotPasswordAsncTask forgot_pass_async = new ForgotPasswordAsncTask();
						forgot_pass_async.execute(mobile_number, hotel_id);
						dialog.dismiss();
					}
				}
			});

			ImageView img_close = (ImageView) dialog
					.findViewById(R.id.img_close);
			img_close.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		if (v == btn_login) {
			
			// the default value means no push registration id was stored yet
			SharedPreferences sharedPref = LoginScreen.this.getSharedPreferences("myPrefs",
					Context.MODE_PRIVATE);
			registration_id = sharedPref.getString("reg_id",
					"registration_id");
			// haveInternet also returns false while roaming, which shows the no-connection toast.
			if(haveInternet())
			{
			// Checked with contains, so a stored value that includes the default text is treated
			// as not registered.
			if (!registration_id.contains("registration_id")) {

			str_email = edt_email.getText().toString();
			str_password = edt_password.getText().toString();
			

			// Each empty field gets its own error. When both are empty, the password field takes
			// focus last.
			if (str_email.length() == 0 || str_email == null || str_password.length() == 0 || str_password == null) {
				if(str_email.length() == 0 || str_email == null){
					edt_email.requestFocus();
					edt_email.setError("Enter your email address");
				}
				if(str_password.length() == 0 || str_password == null){
					edt_password.requestFocus();
					edt_password.setError("Enter your password");
				}
			} else {
				
				StringBuilder sb = new StringBuilder(getResources().getString(
						R.string.webservice));
				sb.append("login_customer_rest.php?");
				sb.append("hotel_id=");
				sb.append(hotel_id);
				sb.append("&email_id=");
				sb.append(URLEncoder.encode(str_email.trim()));
				sb.append("&device_unique_id=");
				sb.append(C2DMRegistrationReceiver.deviceId);
				sb.append("&push_reg_id=");
				sb.append(C2DMRegistrationReceiver.reg_id);
				
				String url = sb.toString();

				// A finished task is replaced, and the RUNNING check ignores further taps while a
				// login is in flight.
				if (user_login_async.getStatus() == AsyncTask.Status.FINISHED) {
					user_login_async = new UserLoginAsyncClass();
				}
				if (user_login_async.getStatus() != AsyncTask.Status.RUNNING) {
					user_login_async.execute(url);
				}

			}
		} else {
			AlertDialog alertDialog = new AlertDialog.Builder(this).create();
		    alertDialog.setMessage("Please Sync Your Gmail_id As Master Account To Get Registration_id For Activating Push Notification.\n\nPath:-\nSettings -> Accounts & Sync -> Add Account");
		    alertDialog.setButton("OK", new DialogInterface.OnClickListener() {
		      public void onClick(DialogInterface dialog, int which) { 
		        dialog.dismiss();
		      }
		    });
		    alertDialog.show();
			
		}
	}else{
		Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
		}

		}

		// Opens registration and closes this screen.
		if (v == btn_sign_up) {

			Intent i = new Intent(LoginScreen.this, Registration.class);
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(i);
			finish();

		}
	}

	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (chk_remember_me.isChecked()) {
			is_remembered = true;
		} else {
			is_remembered = false;
		}

	}

	/**
	 * Asks the push service to register this app with senderID. The PendingIntent identifies the
	 * app, and the result arrives later by broadcast rather than from this call.
	 */
	public void c2dmregister() {
		Intent registrationIntent = new Intent(
				"com.google.android.c2dm.intent.REGISTER");
		registrationIntent.putExtra("app", PendingIntent.getBroadcast(this, 0,
				new Intent(), 0));
		registrationIntent.putExtra("sender", senderID);
		startService(registrationIntent);
	}

	String Error = null;

	private class UserLoginAsyncClass extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Shown only if it is not already showing, so chained tasks reuse the same dialog.
			if (!Dialog.isShowing) {
				Dialog.setCancelable(false);
				Dialog.setMessage("In progress...");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// The network call and XML parsing run off the UI thread. Only the Boolean returns to
			// onPostExecute.
			return fetchUserId(args[0]);
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Boolean result) {
			if (!result) {
				// Shows the specific message set by fetchUserId, or a generic one when none was
				// set.
				if (result_msg != null) {
					Toast.makeText(LoginScreen.this, result_msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginScreen.this, "Error Occur Try Again",
							Toast.LENGTH_SHORT).show();
				}

				if (Dialog.isShowing)
					Dialog.dismiss();
			} else {
				Toast.makeText(LoginScreen.this, "Login Successful", Toast.LENGTH_SHORT);
				// A pair is saved only if that email is not already stored, so a changed password
				// for a stored email is not written. When the box is unticked, any stored pair for
				// the email is removed.
				if (is_remembered) {
					if (!isEmailExist(str_email)) {
						insertToEmailPassword(str_email, str_password);
					}
				} else {
					if (isEmailExist(str_email)) {
						deleteEmailPassword(str_email);
					}
				}

				// Persisting user_id here is what lets the next onCreate skip the login form.
				SharedPreferences.Editor prefsEditor = appybite_preference
						.edit();
				prefsEditor.putString("user_name", user_name);
				prefsEditor.putString("user_id", user_id);
				prefsEditor.commit();

				// Starts the second stage with the hotel details endpoint. The dashboard opens
				// only after that stage succeeds.
				FetchHotelImagesAsyncClass fetch_images_async = new FetchHotelImagesAsyncClass();
				StringBuilder sb = new StringBuilder(getResources().getString(
						R.string.webservice));
				sb.append("hotel_logo.php?hotel_id=");
				sb.append(hotel_id);

				String url = sb.toString();
				fetch_images_async.execute(url);
				if (Dialog.isShowing)
					Dialog.dismiss();
			}
		}
	}

	private class FetchHotelImagesAsyncClass extends
			AsyncTask<String, Void, Boolean> {

		private String Error = null;

		/**
		 * Reuses the dialog if it is already showing from the login stage.
		 */
		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		protected Boolean doInBackground(String... args) {
			try {

				// Any exception from fetchHotelImages is also caught here, giving false and
				// recording its message in Error.
				if (fetchHotelImages(args[0]))
					return true;
				else
					return false;
			} catch (Exception e) {
				e.printStackTrace();
				Error = e.getMessage();
				return false;
			}

		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Boolean result) {
			if (!result) {
				if (result_msg != null) {
					Toast.makeText(LoginScreen.this, result_msg,
							Toast.LENGTH_SHORT).show();
					if (Dialog.isShowing)
						Dialog.dismiss();
				} else {
					Toast.makeText(LoginScreen.this, "Error Occurs Try Again",
							Toast.LENGTH_SHORT).show();
					if (Dialog.isShowing)
						Dialog.dismiss();
				}

			} else {
				Toast.makeText(LoginScreen.this, "Login Successful", Toast.LENGTH_SHORT).show();
				// Saves the hotel details that fetchHotelImages placed in the static fields, so
				// other screens can read them from preferences.
				SharedPreferences.Editor prefsEditor = appybite_preference
						.edit();
				prefsEditor.putString("opening_time", opening_time);
				prefsEditor.putString("closing_time", closing_time);
				prefsEditor.putString("currency_type", currency_type);
				prefsEditor.putString("hotel_address", hotel_address);
				prefsEditor.commit();

				// Clears the order state kept from an earlier session. This needs the second
				// commit, because the first commit only saved the hotel details.
				prefsEditor.remove("order_token");
				prefsEditor.remove("order_type");
				prefsEditor.remove("address");
				prefsEditor.commit();

				Intent i = new Intent(LoginScreen.this, DashboardHomePage.class);
				startActivity(i);
				if (Dialog.isShowing)
					Dialog.dismiss();
				finish();
			}
		}
	}

	private class ForgotPasswordAsncTask extends
			AsyncTask<String, Void, Boolean> {

		private String Error = null;

		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		/**
		 * Builds the request with the phone number as typed. The response is then judged by
		 * substring, with "fail" tested before "Invalid number", and any other non-null response
		 * counts as success.
		 */
		protected Boolean doInBackground(String... args) {
			StringBuilder sb = new StringBuilder(getResources().getString(
					R.string.webservice));
			sb.append("forgot_password.php?");
			sb.append("phone_no=");
			sb.append(args[0]);
			sb.append("&hotel_id=");
			sb.append(hotel_id);

			String url = sb.toString();

			String result = CustomHttpResponse.getResponseGetMethod(url);
			if (result != null) {
				CustomDocumentBuilder.getDocumet(result);

				if (result.contains("fail")) {
					result_msg = "Try Again";
					return false;
				}
				if (result.contains("Invalid number")) {
					result_msg = "Invalid number";
					return false;
				}
			} else
				return false;
			return true;
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		protected void onPostExecute(Boolean result) {
			if (!result) {
				if (result_msg != null) {
					Toast.makeText(LoginScreen.this, result_msg,
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(LoginScreen.this, "Try Again",
							Toast.LENGTH_SHORT).show();
				}

				if (Dialog.isShowing)
					Dialog.dismiss();
			} else {
				Toast.makeText(LoginScreen.this,
						"Please check your inbox for password",
						Toast.LENGTH_LONG).show();

				if (Dialog.isShowing)
					Dialog.dismiss();
			}
		}
	}

	/**
	 * Sends the password as a form field and decides the result by substring matches on the raw
	 * response before reading the first name and id_customer elements. A response missing either
	 * element throws inside the try, which yields false with the exception message as result_msg.
	 */
	private boolean fetchUserId(String url) {

		try {
			// the password goes in the POST body, never in the query string
			ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", str_password));
			String results = CustomHttpResponse.getResponsePostMethod(url, params);

			if (results != null) {

				Document doc = CustomDocumentBuilder.getDocumet(results);

				// "fail" is tested first, so a response containing both texts reports "Please fill
				// all the data".
				if (results.contains("fail")) {
					result_msg = "Please fill all the data";
					return false;
				}
				if (results.contains("Incorrect Email or Password")) {
					result_msg = "Incorrect Email or Password";
					return false;
				}

				user_name = ((Element) doc.getElementsByTagName("name").item(0))
						.getTextContent();
				user_id = ((Element) doc.getElementsByTagName("id_customer").item(0))
						.getTextContent();

			} else
				return false;

		} catch (IllegalArgumentException i) {
			i.printStackTrace();
			result_msg = "Special Characters are not allowed in Email field";
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			Error = e.getMessage();
			result_msg = e.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Reads open_hour, closed_hour, currency and address from the first matching elements into the
	 * static fields. Any missing element or decode error makes it return false with the exception
	 * message.
	 */
	private boolean fetchHotelImages(String url) {

		try {
			String results = CustomHttpResponse.getResponseGetMethod(url);

			if (results != null) {
				Document doc = CustomDocumentBuilder.getDocumet(results);

				opening_time = ((Element) doc.getElementsByTagName("open_hour").item(0))
						.getTextContent();
				closing_time = ((Element) doc.getElementsByTagName("closed_hour").item(0))
						.getTextContent();
				currency_type = ((Element) doc.getElementsByTagName("currency").item(0))
						.getTextContent();
				// The address arrives URL-encoded. For example, 12%2C+Main+Rd decodes as UTF-8 to
				// "12, Main Rd".
				hotel_address = URLDecoder.decode(
						((Element) doc.getElementsByTagName("address").item(0))
								.getTextContent(), "UTF-8");

			} else
				return false;

		} catch (Exception e) {
			e.printStackTrace();
			result_msg = e.getMessage();
			return false;
		}
		return true;
	}

	/**
	 * Returns true only when an active network exists, is connected and is not roaming. Any
	 * exception leaves the result false.
	 */
	public boolean haveInternet() {
		boolean result = false;
		try {

			ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = manager.getActiveNetworkInfo();
			if (info != null) {
				if (info.isConnected() && !info.isRoaming()) {
					result = true;
				} else {
					result = false;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Closing on stop keeps this screen off the back stack once the user leaves it.
	 */
	protected void onStop() {
		super.onStop();
		Dialog.dismiss();
		this.finish();
	}

	/**
	 * Cancels the login and hotel-details tasks held in the fields when they are running. The
	 * forgot-password task is not cancelled here.
	 */
	protected void onPause() {
		super.onPause();
		Dialog.dismiss();
		if (user_login_async.getStatus() == AsyncTask.Status.RUNNING)
			user_login_async.cancel(true);
		if (fetch_images_async.getStatus() == AsyncTask.Status.RUNNING)
			fetch_images_async.cancel(true);
	}

	/**
	 * Each database helper below opens a fresh connection for one operation and closes it straight
	 * after.
	 */
	public void insertToEmailPassword(String email, String password) {

		CustomerEmailPasswordDatabase cust_email_pass_db = new CustomerEmailPasswordDatabase(
				this);
		cust_email_pass_db.insert(email, password);
		cust_email_pass_db.dbClose();
	}

	public void deleteEmailPassword(String email) {

		CustomerEmailPasswordDatabase cust_email_pass_db = new CustomerEmailPasswordDatabase(
				this);
		cust_email_pass_db.deleteEmailPassword(email);
		cust_email_pass_db.dbClose();
	}

	/**
	 * Reports whether a credentials row already exists for this email. Login success uses it to
	 * avoid a second insert.
	 */
	public Boolean isEmailExist(String email) {

		CustomerEmailPasswordDatabase cust_email_pass_db = new CustomerEmailPasswordDatabase(
				this, null);

		Boolean is_exist = cust_email_pass_db.isAlreadyInserted(email);
		cust_email_pass_db.dbClose();

		return is_exist;
	}

	public ArrayList<String> getDbEmailList() {

		CustomerEmailPasswordDatabase cust_email_pass_db = new CustomerEmailPasswordDatabase(
				this, null);
		ArrayList<String> db_email_list = cust_email_pass_db.getEmailIdList();
		cust_email_pass_db.dbClose();
		return db_email_list;
	}

	public String getPasswordByEmail(String email) {

		CustomerEmailPasswordDatabase cust_email_pass_db = new CustomerEmailPasswordDatabase(
				this, null);
		String db_password = cust_email_pass_db.getPasswordById(email);
		cust_email_pass_db.dbClose();
		return db_password;
	}

	/**
	 * Deletes every entry from the local order list database.
	 */
	public void deleteLocalCart() {

		LocalOrderListDatabase local_cart = new LocalOrderListDatabase(this);
		local_cart.deleteAllEntries();
		local_cart.db_close();

	}

	/**
	 * Deletes every entry from the previous order list database.
	 */
	public void deletePreviousCart() {
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(
				this);
		prev_cart.deleteAll();
		prev_cart.db_close();
	}

}
