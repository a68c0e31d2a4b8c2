/*
 * Runs sign-up: it validates the form, gets a code for the phone number from the server and waits
 * about twenty seconds for the same code to arrive by push message, falling back to a popup where
 * the user types it. A matching code sends the registration request, and then a second request
 * loads the hotel's hours, currency and address. The three AsyncTasks chain in that order and
 * share the form fields, result_msg and the one progress dialog. Timer threads reach the UI only
 * through messageHandler. Results are kept in the default SharedPreferences and in LoginScreen
 * statics.
 */
package com.velvobex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.util.Patterns;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class Registration extends Activity implements OnClickListener
{
	final String TAG="Sign_up";

	EditText edt_username,edt_email,edt_password,edt_phone_number;

	TextView text_name,text_email,text_phone_no,text_password;
	String Error=null;
	Button btn_sign_in;

	/**
	 * One progress dialog shared by all three tasks; each onPreExecute shows it only if it is not
	 * already up, so a chained task reuses it.
	 */
	private CustomeProgressDialog Dialog;

	/**
	 * Filled from the form in onClick and read later by the handler and the popup to build the
	 * registration URL, so they must stay as typed until registration ends.
	 */
	String email,user_name,password,phone_number,result_msg,registration_id,verification_code;

	/**
	 * t polls once a second for the pushed code and timer2 is the 20-second fallback; each cancels
	 * the other when it finishes first.
	 */
	Timer t,timer2;
	SharedPreferences appybite_preference;

	Boolean is_verified=false;

	/**
	 * A launch flagged FLAG_ACTIVITY_BROUGHT_TO_FRONT just finishes, so no second sign-up screen
	 * is built over an existing one.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up_new);

		if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
		{
			finish();
		}
		else
		{
			// A known user_id opens the first tab, but the form is still set up and push
			// registration still starts below.
			if(LoginScreen.user_id != null)
			{
				Intent i= new Intent(Registration.this,TabBarActivity.class);
				i.putExtra("tab_index", "0");
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(i);
			}

			appybite_preference =PreferenceManager.getDefaultSharedPreferences(getApplicationContext());		
			Dialog=new CustomeProgressDialog(this);

			text_name=(TextView)findViewById(R.id.tv_username);
			text_email=(TextView)findViewById(R.id.tv_email);
			text_phone_no=(TextView)findViewById(R.id.tv_phonenumber);
			text_password=(TextView)findViewById(R.id.tv_password);
			Typeface open_sans_bold=Typeface.createFromAsset(getAssets(),"OpenSans_Bold.ttf");
			Typeface open_sans_regular=Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");

			text_name.setTypeface(open_sans_bold);
			text_email.setTypeface(open_sans_bold);
			text_phone_no.setTypeface(open_sans_bold);
			text_password.setTypeface(open_sans_bold);

			edt_username=(EditText)findViewById(R.id.et_username);
			edt_email=(EditText)findViewById(R.id.et_email);
			edt_phone_number=(EditText)findViewById(R.id.et_phonenumber);
			edt_password=(EditText)findViewById(R.id.et_password);

			edt_username.setTypeface(open_sans_regular);
			edt_email.setTypeface(open_sans_regular);
			edt_phone_number.setTypeface(open_sans_regular);
			edt_password.setTypeface(open_sans_regular);


			btn_sign_in=(Button)findViewById(R.id.btn_submit);
			btn_sign_in.setOnClickListener(this);

			// Push registration starts on every fresh create, before the user can press submit.
			c2dmregister();
		}
	}
	/**
	 * Checks run in this order: connectivity, push registration id, empty fields, email format,
	 * then phone length; only a form that passes all of them starts the network work.
	 */
	@Override
	public void onClick(View v)
	{
		if(v==btn_sign_in)
		{
			// The key's own name is the default, so an unregistered device reads "registration_id"
			// and the contains check below treats it as not registered.
			SharedPreferences prefs = getSharedPreferences("myPrefs",MODE_PRIVATE);
			registration_id=prefs.getString("reg_id", "registration_id");

			if(haveInternet())
			{
				if(!registration_id.contains("registration_id"))
				{
					user_name=edt_username.getEditableText().toString();
					email=edt_email.getEditableText().toString();
					password=edt_password.getEditableText().toString();
					phone_number=edt_phone_number.getEditableText().toString();

					// Every empty field is marked, and the last one marked keeps focus, so an
					// empty phone field is focused over an empty name.
					if((user_name == null || user_name.length()==0) || (email == null || email.length()==0) || (password == null || password.length()==0) || (phone_number == null || phone_number.length()==0))
					{
						if(user_name == null || user_name.length()==0)
						{
							edt_username.requestFocus();
							edt_username.setError("Enter your name");
						}
						if(email == null || email.length()==0)
						{
							edt_email.requestFocus();
							edt_email.setError("Enter email id");
						}
						if(password == null || password.length()==0)
						{
							edt_password.requestFocus();
							edt_password.setError("Enter password");
						}
						if(phone_number == null || phone_number.length()==0)
						{
							edt_phone_number.requestFocus();
							edt_phone_number.setError("Enter mobile number");
						}
					}
					else
					{
						if(!validEmail(email))
						{
							edt_email.requestFocus();
							edt_email.setError("Please enter valid email address");
						}
						else if(phone_number.length()<10)
						{
							edt_phone_number.setError("Enter valid mobile number");
						}
						else if(phone_number.length() == 10)
						{
							// Only a length of exactly ten starts verification; shorter is flagged
							// above and longer matches neither branch.
							new MobileNumberVerificationAsyncClass().execute(phone_number);
						}
					}
				}
				else
				{
					// Shown when no push registration id has been stored yet, because the
					// registration URL must carry one.
					AlertDialog dialog=new AlertDialog.Builder(this).create();
					dialog.setMessage("Please Sync Your Gmail_id As Master Account To Get Registration_id For Activating Push Notification.\n\nPath:-\nSettings -> Accounts & Sync -> Add Account");
					dialog.setButton("OK", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							dialog.dismiss();
						}
					});
					dialog.show();	
				}
			}
			else
			{
				Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
			}
		}
	}

	/**Cloud 2 Device Messaging**/
	public void c2dmregister() {
		// The PendingIntent identifies the app to the registration service and sender names the
		// push sender; the id comes back asynchronously, not from this call.
		Intent intent = new Intent("com.google.android.c2dm.intent.REGISTER");
		intent.putExtra("app", PendingIntent.getBroadcast(this, 0, new Intent(),0));
		intent.putExtra("sender", LoginScreen.senderID);
		startService(intent);
	}
	/**
	 * Posts to the registration URL and returns true only when the reply is none of the known
	 * failure texts and holds an id, which becomes LoginScreen.user_id. A null reply returns false
	 * and leaves result_msg as it was.
	 */
	private boolean fetchUserId(String webservice)
	{
		boolean user_id_available=false;
		try
		{
			// the password goes in the POST body, never in the query string
			ArrayList<NameValuePair> params=new ArrayList<NameValuePair>();
			params.add(new BasicNameValuePair("password", password));
			String response=CustomHttpResponse.getResponsePostMethod(webservice, params);
			if(response != null)
			{
				Document doc=CustomDocumentBuilder.getDocumet(response);
				// Plain substring tests on the raw reply, checked in this order, so a reply that
				// contains "fail" anywhere counts as a failure even if it also holds an id.
				if(response.contains("fail"))
				{
					user_id_available=false;
					result_msg="Please fill all the data";
				}
				else if(response.contains("Email_id Not Available"))
				{
					user_id_available=false;
					result_msg="Email already registered. Please use another email id";
				}
				else if(response.contains("Email_id_exist"))
				{
					user_id_available=false;
					result_msg="Email already registered. Please use another email id";
				}
				else
				{
					// If the reply has no id element, item(0) is null and the call below throws;
					// the catch then reports "Try Again".
					Element El_user_id=(Element) doc.getElementsByTagName("id").item(0);
					LoginScreen.user_id=El_user_id.getTextContent();
					user_id_available=true;
				}

			}
			else
			{
				user_id_available=false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			result_msg="Try Again";
			user_id_available=false;
		}
		return user_id_available;
	}

	boolean hotelImagesResult = false;
	/**
	 * Reads the first open_hour, closed_hour, currency and address elements into LoginScreen
	 * statics and returns true only if all four exist.
	 */
	private boolean fetchHotelImages(String webservice)
	{
		boolean success=false;

		try 
		{
			String response=CustomHttpResponse.getResponseGetMethod(webservice);
			if(response != null)
			{

				Document doc=CustomDocumentBuilder.getDocumet(response);
				Element El_open_hour=(Element) doc.getElementsByTagName("open_hour").item(0);
				LoginScreen.opening_time=El_open_hour.getTextContent();


				Element El_closed_hour=(Element) doc.getElementsByTagName("closed_hour").item(0);
				LoginScreen.closing_time=El_closed_hour.getTextContent();

				Element El_currency_type=(Element) doc.getElementsByTagName("currency").item(0);
				LoginScreen.currency_type=El_currency_type.getTextContent();

				Element El_hotel_address=(Element) doc.getElementsByTagName("address").item(0);
				LoginScreen.hotel_address=El_hotel_address.getTextContent();

				success=true;
			}
			else
			{
				success=false;
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
			// For example, a reply with no currency tag throws a NullPointerException whose
			// message may be null; onPostExecute then falls back to "Try Again".
			result_msg=e.getMessage();
			success=false;

		}

		return success;

	}

	/**
	 * Last step of sign-up; its success persists the hotel data and leaves for the dashboard.
	 */
	private class FetchHotelImagesAsyncClass extends AsyncTask<String, Void,Boolean>
	{
		private String Error = null;
		@Override
		protected void onPreExecute() 
		{
			if(!Dialog.isShowing)
			{
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}
		@Override
		protected Boolean doInBackground(String... urls) 
		{
			boolean hotelImagesResult=fetchHotelImages(urls[0]);
			return hotelImagesResult;
		}
		protected void onProgressUpdate(Integer... progress) 
		{
		}
		protected void onPostExecute(Boolean result)
		{
			Toast t = null;
			// Failure keeps the user on this screen with the form intact so submit can be tried
			// again.
			if(!result)
			{
				if(result_msg != null)
				{
					t = Toast.makeText(Registration.this, result_msg, Toast.LENGTH_SHORT);
					t.show();
				}
				else
				{
					t = Toast.makeText(Registration.this, "Try Again", Toast.LENGTH_SHORT);
					t.show();
				}
				if(Dialog.isShowing)
				{
					Dialog.dismiss();
				}
			}
			else
			{
				t = Toast.makeText(Registration.this, "Login Successful", t.LENGTH_SHORT);

				// Stored so the values outlast the LoginScreen statics across restarts.
				SharedPreferences.Editor prefsEditor = appybite_preference.edit();
				prefsEditor.putString("opening_time", LoginScreen.opening_time);
				prefsEditor.putString("closing_time", LoginScreen.closing_time);
				prefsEditor.putString("currency_type", LoginScreen.currency_type);
				prefsEditor.putString("hotel_address", LoginScreen.hotel_address);
				prefsEditor.commit();

				Intent i = new Intent(Registration.this,DashboardHomePage.class);
				startActivity(i);
				if(Dialog.isShowing)
				{
					Dialog.dismiss();
				}
				// Finishing removes sign-up from the back stack once the dashboard is open.
				finish();
			}
		}
	}
	/**
	 * Sends the registration request; success stores the user and starts
	 * FetchHotelImagesAsyncClass.
	 */
	private class UserRegistrationAsyncClass extends AsyncTask<String, Void, Boolean>
	{
		protected void onPreExecute() 
		{
			if(!Dialog.isShowing)
			{
				Dialog.setCancelable(false);
				Dialog.setMessage("In progress...");
				Dialog.show();
			}
		}
		protected Boolean doInBackground(String... urls) 
		{
			boolean isAvailable=fetchUserId(urls[0]);
			return isAvailable;
		}
		protected void onProgressUpdate(Integer... progress) 
		{
		}
		protected void onPostExecute(Boolean result) 
		{
			Toast t=null;
			if(!result)
			{
				if(result_msg != null)
				{
					t = Toast.makeText(Registration.this, result_msg, Toast.LENGTH_SHORT);
					t.show();
					if(Dialog.isShowing)
					{
						Dialog.dismiss();
					}
				}
				else
				{
					t = Toast.makeText(Registration.this, "Try Again", Toast.LENGTH_SHORT);
					t.show();
					if(Dialog.isShowing)
					{
						Dialog.dismiss();
					}
				}
			}
			else
			{
				t = Toast.makeText(Registration.this, "Login Successful", t.LENGTH_SHORT);
				// user_id is the value fetchUserId stored from the reply's id element.
				SharedPreferences.Editor prefsEditor = appybite_preference.edit();
				prefsEditor.putString("user_name", user_name);
				prefsEditor.putString("user_id", LoginScreen.user_id);
				prefsEditor.commit();

				if(Dialog.isShowing)
				{
					Dialog.dismiss();
				}

				// The dialog was dismissed just above, and the next task's onPreExecute shows it
				// again with "Loading...".
				String webservice=getResources().getString(R.string.webservice)+"hotel_logo.php?hotel_id="+LoginScreen.hotel_id;
				new  FetchHotelImagesAsyncClass().execute(webservice);
			}
		}
	}

	/**
	 * Manual fallback when the pushed code did not arrive in time; the typed code must equal the
	 * one the server returned.
	 */
	public void showVerificationPopup()
	{
		final Dialog dialog = new Dialog(Registration.this,android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.verification_popup);

		final EditText edt_verification=(EditText)dialog.findViewById(R.id.edt_verificatin);
		edt_verification.setSelectAllOnFocus(true);
		edt_verification.setSelected(true);
		edt_verification.setEnabled(true);

		Button btn_enter=(Button)dialog.findViewById(R.id.btn_verification_enter);

		btn_enter.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				String verification=edt_verification.getEditableText().toString();

				// verification_code is set by MobileNumberVerificationAsyncClass before this popup
				// can open, because the popup is only reached after that task succeeds.
				if(verification_code.equals(verification))
				{
					SharedPreferences.Editor prefsEditor = appybite_preference.edit();
					// Overwrites the stored server code with "ok" once the user has confirmed it.
					prefsEditor.putString("verification_code", "ok");
					prefsEditor.commit();

					// Same URL as message 2 in messageHandler; a change to either must be made in
					// both. Spaces are stripped from the phone number, which is not URL-encoded,
					// while name and email are.
					String webservice_registration=getResources().getString(R.string.webservice)+"registration_message.php?hotel_id="+LoginScreen.hotel_id+
							"&name="+URLEncoder.encode(user_name)+"&email_id="+URLEncoder.encode(email.trim())+"&phone_no="+
							phone_number.replaceAll(" ", "")+"&city="+URLEncoder.encode("")+
							"&street_no="+URLEncoder.encode("")+
							"&postcode="+URLEncoder.encode("")+"&location="+URLEncoder.encode("")+
							"&house_no="+URLEncoder.encode("")+"&device_unique_id="+C2DMRegistrationReceiver.deviceId+
							"&push_reg_id="+registration_id;
					new UserRegistrationAsyncClass().execute(webservice_registration);

					dialog.dismiss();
				}
				else
				{
					edt_verification.requestFocus();
					edt_verification.setError("Invalid Verification Code");
				}
			}
		});

		ImageView img_close=(ImageView)dialog.findViewById(R.id.img_close);

		img_close.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) 
			{
				// Closing the popup drops the flow without registering; the user must press submit
				// again for a new code.
				dialog.dismiss();
			}
		});

		dialog.show();

		// Back sends the user to the home screen instead of closing the popup, and returning true
		// keeps the dialog from handling the key itself.
		dialog.setOnKeyListener(new OnKeyListener() 
		{
			@Override
			public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) 
			{
				boolean handled = false;
				if (keyCode == KeyEvent.KEYCODE_BACK) 
				{
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					startActivity(intent);
					handled = true;
				}
				return handled;
			}
		});
	}

	/**
	 * Returns false for no network, a network that is not connected, or a roaming one, and also if
	 * the lookup throws.
	 */
	public boolean haveInternet()
	{
		boolean result= false;
		try
		{
			ConnectivityManager conn_manager=(ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info=conn_manager.getActiveNetworkInfo();

			if(info == null || !info.isConnected()||info.isRoaming())
			{
				result=false;
			}
			else
			{
				result=true;
			}
		}
		catch(Exception ex)
		{
			ex.printStackTrace();
		}
		return result;
	}

	/** EMAIL VALIDATION*/
	private boolean validEmail(String email) 
	{
		// Uses the platform's email pattern; the whole string must match, so surrounding spaces
		// fail here even though the URL trims them later.
		Pattern pattern = Patterns.EMAIL_ADDRESS;
		return pattern.matcher(email).matches();
	}
	/**
	 * Asks the server to send a code for the phone number, then waits for it to arrive by push
	 * message.
	 */
	private class MobileNumberVerificationAsyncClass extends AsyncTask<String, Void, Boolean>
	{
		private String Error = null;
		int count=0;
		@Override
		protected void onPreExecute() 
		{
			if(!Dialog.isShowing)
			{
				Dialog.setCancelable(false);
				Dialog.setTitle("Mobile Number Verification");
				Dialog.setMessage("Auto Verifying...");
				Dialog.show();
			}
		}
		@Override
		protected Boolean doInBackground(String... urls) 
		{
			// The number is appended as typed, with no encoding.
			String mobile_no_verification_webservice=getResources().getString(R.string.webservice)+"send_mobile_no.php?phone_no="+urls[0];
			boolean result=false;
			String response = CustomHttpResponse.getResponseGetMethod(mobile_no_verification_webservice);
			if(response != null)
			{
				Document doc=CustomDocumentBuilder.getDocumet(response);
				// an error document, or a reply that is no XML, holds no code
				Element elemen_verification_code=doc == null ? null : (Element)doc.getElementsByTagName("code").item(0);
				if(elemen_verification_code != null)
				{
					verification_code=elemen_verification_code.getTextContent();
					result=true;
				}
			}
			else 
			{
				result=false;
			}
			return result;
		}
		protected void onProgressUpdate(Integer... progress) 
		{
		}
		protected void onPostExecute(Boolean result)
		{
			if(!result)
			{
				if(result_msg != null)
				{
					Toast.makeText(Registration.this, result_msg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(Registration.this, "Try Again", Toast.LENGTH_SHORT).show();
				}
				if(Dialog.isShowing)
				{
					Dialog.dismiss();
				}
			}
			else
			{
				// Stored so the poll below can compare it with the pushed code.
				SharedPreferences.Editor prefsEditor = appybite_preference.edit();
				prefsEditor.putString("verification_code",verification_code);
				prefsEditor.commit();

				timer2 =new Timer();
				t =new Timer();
				// Runs at 0, 1000, 2000 ms and so on on a timer thread; run n sets count to n
				// before the checks.
				t.scheduleAtFixedRate(new TimerTask() 
				{
					public void run() {
						// Poll once a second for the code delivered by push message
						System.out.println("hello "+count);
						count++;
						// Matches once the push receiver's static code equals the stored server
						// code, then message 2 makes the UI thread register.
						if(appybite_preference.getString("verification_code", verification_code).equals(NotificationMessageReciver.verification_code))
						{
							count=0;
							t.cancel();
							timer2.cancel();
							Dialog.dismiss();
							Message msg=Message.obtain();
							msg.what=2;
							messageHandler.sendMessage(msg);
						}
						else if(count>19)
						{
							// count reaches 20 on the run at 19000 ms, so this gives up and
							// cancels timer2 just before its 20000 ms fallback would fire.
							count=0;
							t.cancel();
							timer2.cancel();
							if(Dialog.isShowing)
							{
								Dialog.dismiss();
							}
							Message msg=Message.obtain();
							msg.what=1;
							messageHandler.sendMessage(msg);
						}
					}
				},0,1000);

				// Fallback in case the poll has not finished by 20 seconds; it stops the poll and
				// opens the manual popup.
				timer2.schedule(new TimerTask() 
				{
					public void run() 
					{
						t.cancel();
						if(Dialog.isShowing)
						{
							Dialog.dismiss();
						}
						Message msg=Message.obtain();
						msg.what=1;
						messageHandler.sendMessage(msg);
					}
				},20000);
			}
		}
	}


	/**
	 * Created on the main thread, so its messages run on the UI thread; the timer tasks send
	 * through it because they cannot show dialogs or start tasks themselves.
	 */
	private Handler messageHandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{
			super.handleMessage(msg);
			switch (msg.what) 
			{
			// 1 is a timeout, so the user types the code in the popup.
			case 1:
				showVerificationPopup();
				break;
			// 2 means the pushed code matched, so registration goes ahead without the popup.
			case 2:
				String webservice_registration=getResources().getString(R.string.webservice)+"registration_message.php?hotel_id="+LoginScreen.hotel_id+
				"&name="+URLEncoder.encode(user_name)+"&email_id="+URLEncoder.encode(email.trim())+"&phone_no="+
				phone_number.replaceAll(" ", "")+"&city="+URLEncoder.encode("")+
				"&street_no="+URLEncoder.encode("")+
				"&postcode="+URLEncoder.encode("")+"&location="+URLEncoder.encode("")+
				"&house_no="+URLEncoder.encode("")+"&device_unique_id="+C2DMRegistrationReceiver.deviceId+
				"&push_reg_id="+registration_id;
				new UserRegistrationAsyncClass().execute(webservice_registration);
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Back returns to LoginScreen, clearing anything above it, rather than leaving the app.
	 */
	@Override
	public void onBackPressed() 
	{
		Intent i= new Intent(this,LoginScreen.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	/**
	 * Leaving the screen stops both timers, so no popup or registration starts after it is hidden.
	 */
	@Override
	protected void onStop() {
		super.onStop();
		Dialog.dismiss();
		if(t!=null){
			t.cancel();
		}
		if(timer2!=null){
			timer2.cancel();
		}
		messageHandler.removeCallbacks(null);
	}

	/**
	 * Same teardown as onStop, so even a partly covered screen ends any pending verification wait.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		Dialog.dismiss();
		if(t!=null){
			t.cancel();
		}
		if(timer2!=null){
			timer2.cancel();
		}
		messageHandler.removeCallbacks(null);
	}
}
