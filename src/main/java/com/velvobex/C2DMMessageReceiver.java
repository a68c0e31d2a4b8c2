/*
 * Handles pushed C2DM messages for a restaurant ordering client. Each RECEIVE broadcast is stamped
 * with the current date and time, then routed by its tag to a branch. Each branch stores the text
 * in the local message or promo tables, updates or removes saved orders, and brings the message
 * list, promo screen or dashboard forward; the default notification sound then plays. A "finished"
 * message starts a background POST that closes the order on the web service. On success the
 * order's saved rows are removed and a feedback alarm is set an hour ahead. The fields ctx, pref,
 * dateNow, timeNow and order_token are filled for each broadcast and shared by the helpers and the
 * task, so onReceive must set them before anything else runs.
 */
package com.velvobex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.database.MessageDatabase;
import com.velvobex.database.PreviousOrderListDatabase;
import com.velvobex.database.PromoDealsDatabase;

import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.BasicResponseHandler;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.xml.sax.InputSource;

public class C2DMMessageReceiver extends BroadcastReceiver {

	final String TAG = "C2DMMessageReceiver";
	String msgTag = "sms";
	/**
	 * Token of the order in the current message; OrderCompleteAsynkTask reads this field later
	 * rather than its execute argument.
	 */
	String order_token;
	String dateNow;
	String timeNow;
	Context ctx;
	/**
	 * Static, so it is shared by all receiver instances: "cart" for finished and decline messages,
	 * empty otherwise, and handed to MessageListActivity.autoRefresh.
	 */
	static String screen = "";
	SharedPreferences pref = null;
	CustomeProgressDialog dialog;
	Boolean is_complete = false;

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();

		is_complete = false;

		ctx = context;
		pref = PreferenceManager.getDefaultSharedPreferences(context);

		dialog = new CustomeProgressDialog(context);

		// Only C2DM RECEIVE broadcasts are handled; any other action sets the fields above and
		// does nothing else.
		if ("com.google.android.c2dm.intent.RECEIVE".equals(action)) {
            String payload = intent.getStringExtra("payload");
            // Date and time are taken once, before handleMessage, because every insert it makes
            // stores dateNow (yyyy-MM-dd) and timeNow (24-hour HH:mm).
            Calendar currentDate = Calendar.getInstance();
            SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");
            dateNow = date_formatter.format(currentDate.getTime());
            SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm");
            timeNow = time_formatter.format(currentDate.getTime());

			handleMessage(intent);
			// The sound plays for every received message whatever its tag, including tags no
			// branch handled.
			createNotification(context, payload);
		}
	}

	/**
	 * Routes on substrings of the tag, tested in order, so a tag containing both "message" and
	 * "finished" takes only the message branch. A tag matching no branch stores nothing. The tag
	 * is returned unchanged.
	 */
	private String handleMessage(Intent intent) {

		String tag = intent.getStringExtra("tag");

		String msg;

		if (tag.contains("message")) {
			msg = intent.getStringExtra("message");
			String order_id = intent.getStringExtra("order_id");
			order_token = intent.getStringExtra("order_token");
			screen="";
			// Only an order whose accept flag is still "0" is handled, and the flag is set to "1"
			// first, so a repeated push for the same order_id stores no second message.
			if(getAcceptFlagForOrderID(order_id).equalsIgnoreCase("0"))
			{
				updateAcceptFlagForOrderId(order_id, "1");
				insertNotificationMessage(msg, dateNow, timeNow, "unread", order_token);
				if(dialog.isShowing){
					dialog.dismiss();
					// If the message list is already in front it reloads in place, otherwise it is
					// started with the token.
					if (MessageListActivity.is_in_fornt) {
						MessageListActivity.autoRefresh(screen,order_token);
					} else {
						callMessageActivity(order_token);
					}
				}else{
					if (MessageListActivity.is_in_fornt) {
						MessageListActivity.autoRefresh(screen,order_token);
					} else {
						callMessageActivity(order_token);
					}
				}
			}
		} else if (tag.contains("finished")) {
			msg = intent.getStringExtra("message");
			screen = "cart";
			order_token = intent.getStringExtra("order_token");			
			// Completion is ignored unless a saved order with this token exists, so a repeat after
			// its rows are deleted does nothing.
			if(getOrderTokenPresent(order_token)){
				insertNotificationMessage(msg, dateNow, timeNow, "unread", order_token);
				// The order is closed off the main thread, and its rows are deleted only after the
				// server confirms, in onPostExecute.
				new OrderCompleteAsynkTask().execute(order_token);
			}
		} else if (tag.contains("decline")) {
			msg = intent.getStringExtra("message");
			screen = "cart";
			order_token = intent.getStringExtra("order_token");
			if(getOrderTokenPresent(order_token)){
				insertNotificationMessage(msg, dateNow, timeNow, "unread", order_token);
				// A declined order loses its saved rows at once, with no server call.
				deleteAllPreviouseOrdersByOrderToken(order_token);
				if (MessageListActivity.is_in_fornt) {
					// The dashboard opens only when a user id is known (from preferences, or else
					// LoginScreen.user_id) and the cart screen is in front; the message list is
					// still refreshed or started afterwards.
					if (pref.getString("user_id", LoginScreen.user_id) != null
							&& ViewPreviouseCardActivity.is_cart_onfront) {
						callDashboardActivity();
					}
					MessageListActivity.autoRefresh(screen,order_token);
				} else {
					if (pref.getString("user_id", LoginScreen.user_id) != null
							&& ViewPreviouseCardActivity.is_cart_onfront) {
						callDashboardActivity();
					}
					callMessageActivity(order_token);
				}
			}
		} else if (tag.contains("todays special")) {
			String title = intent.getStringExtra("title");
			msg = intent.getStringExtra("message");
			screen="";
			// Promos are stored as "read" and shown at once in PromoMessage, whose title and msg
			// extras carry the text.
			insertPromoDeals(title, msg, dateNow, timeNow, "read");
			if(dialog.isShowing){
				dialog.dismiss();
				
				Intent i = new Intent(ctx, PromoMessage.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", title);
				i.putExtra("msg", msg);
				ctx.startActivity(i);
			}else{
				
				Intent i = new Intent(ctx, PromoMessage.class);
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				i.putExtra("title", title);
				i.putExtra("msg", msg);
				ctx.startActivity(i);
			}
		} else if (tag.contains("booking_confirmation")) {
			msg = intent.getStringExtra("message");
			screen = "";
			// Booking confirmations carry no order token, so the message is stored and shown with
			// an empty token.
			insertNotificationMessage(msg, dateNow, timeNow, "unread", "");
			if(dialog.isShowing){
				dialog.dismiss();
				if (MessageListActivity.is_in_fornt) {
					MessageListActivity.autoRefresh(screen,"");
				} else {
					callMessageActivity("");
				}
			}else{
				if (MessageListActivity.is_in_fornt) {
					MessageListActivity.autoRefresh(screen,"");
				} else {
					callMessageActivity("");
				}
			}
		}

		return tag;
	}

	/**
	 * Schedules one wake-up broadcast to FeedbackAlarmReciver carrying the order token, 60 * 60 *
	 * 1000 = 3,600,000 ms (one hour) after the call; ctx must already be set by onReceive.
	 */
	public void setFeedbackAlarm(String order_token) {
		AlarmManager am = (AlarmManager) ctx.getSystemService(Context.ALARM_SERVICE);

		Intent intent_start = new Intent(ctx, FeedbackAlarmReciver.class);
		intent_start.putExtra("order_token", order_token);
		// one alarm per order: its own request code keeps another order's alarm and token
		PendingIntent start_sender = PendingIntent.getBroadcast(ctx, order_token.hashCode(),	intent_start, 0);

		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60 * 60 * 1000),	start_sender);
	}

	/**
	 * Plays the default notification ringtone once; the message argument is not used.
	 */
	private void createNotification(Context context, String message) {
		Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
		Ringtone r = RingtoneManager.getRingtone(context, notification);
		r.play();
	}

	/**
	 * Opens the message list in a new task, clearing any activities above an existing instance,
	 * and passes the token to show.
	 */
	private void callMessageActivity(String order_token) {
		Intent i = new Intent(ctx, MessageListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("order_token", order_token);
		ctx.startActivity(i);
	}

	private void callDashboardActivity() {
		Intent i = new Intent(ctx, DashboardHomePage.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	/**
	 * Each database helper below creates its own database object, does one operation and closes
	 * it, so no connection is kept between calls.
	 */
	public void insertNotificationMessage(String msg, String date, String time,	String status, String order_token) {
		MessageDatabase msg_db = new MessageDatabase(ctx);
		msg_db.insert(msg, date, time, status, order_token);
		msg_db.db_close();
	}

	public void deleteAllPreviouseOrdersByOrderToken(String order_token) {
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx);
		prev_cart.deleteOrderByOrderToken(order_token);
		prev_cart.db_close();
	}

	@SuppressWarnings("unused")
	public void deleteAllLocalCart() {
		LocalOrderListDatabase local_cart = new LocalOrderListDatabase(ctx);
		local_cart.deleteAllEntries();
		local_cart.db_close();
	}

	/**
	 * Sums the saved prices for an order by parsing the strings as doubles: for "2.50" and "3" the
	 * total is "2.50", then 2.5 + 3 gives "5.5". A single price is returned as stored, unparsed.
	 * An order with no prices gives an empty string, and a non-numeric price throws
	 * NumberFormatException.
	 */
	public String getTotalAmount(String order_token) {
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx, null);
		ArrayList<String> price_list = prev_cart.getPriceListForOrderToken(order_token);
		prev_cart.db_close();
		String total_amount = "";
		for (int i = 0; i < price_list.size(); i++) {
			if (i == 0) {
				total_amount = price_list.get(i);
			} else {
				total_amount = String.valueOf(Double.parseDouble(total_amount) + Double.parseDouble(price_list.get(i)));
			}
		}
		return total_amount;
	}
	
	/**
	 * Returns whatever accept flag the previous-order table holds for this id; handleMessage
	 * compares it with "0".
	 */
	public String getAcceptFlagForOrderID(String order_id) {
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx, null);
		String accept_flag = prev_cart.getAcceptFlagForOrderId(order_id);
		prev_cart.db_close();
		return accept_flag;
	}
	
	public Boolean getOrderTokenPresent(String order_token) {
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx, null);
		Boolean is_present = prev_cart.getOrderTokenPresent(order_token);
		prev_cart.db_close();
		return is_present;
	}
	
	public void updateAcceptFlagForOrderId(String order_id, String accept_flag) {
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx);
		prev_cart.updateAcceptFlag(order_id, accept_flag);
		prev_cart.db_close();
	}

	public void insertPromoDeals(String subject, String message, String date, String time, String status) {
		PromoDealsDatabase promo_db = new PromoDealsDatabase(ctx);
		promo_db.insert(subject, message, date, time, status);
		promo_db.db_close();
	}

	/**
	 * Posts the close-order request and reports the result on the main thread; the token it closes
	 * is the order_token field, set by handleMessage just before execute.
	 */
	private class OrderCompleteAsynkTask extends AsyncTask<String, Void, Boolean> {

		/**
		 * Set only when doInBackground throws, so onPostExecute can tell a failed request from a
		 * refused one.
		 */
		private String Error = null;

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {

			// Form fields for closed_cashier.php: customer id and table code fall back to static
			// values when preferences lack them. The total comes from getTotalAmount, the tip is
			// fixed at 0.0 and the payment mode at cash.
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			Boolean validate = false;

			nameValuePairs.add(new BasicNameValuePair("hotel_id", LoginScreen.hotel_id));
			nameValuePairs.add(new BasicNameValuePair("customer_id", pref.getString("user_id", LoginScreen.user_id)));
			nameValuePairs.add(new BasicNameValuePair("order_token", order_token));
			nameValuePairs.add(new BasicNameValuePair("table_code", pref.getString("table_code", FoodItem.QRcode)));
			nameValuePairs.add(new BasicNameValuePair("total_payment", String.valueOf(getTotalAmount(order_token))));
			nameValuePairs.add(new BasicNameValuePair("tip_percentage", String.valueOf(0.0)));
			nameValuePairs.add(new BasicNameValuePair("payment_mode", "cash"));

			try {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(ctx.getString(R.string.webservice) + "closed_cashier.php");
				httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs));

				ResponseHandler<String> responseHandler = new BasicResponseHandler();
				// BasicResponseHandler returns the body as a string and throws for a non-2xx
				// status, which lands in the catch below.
				String response = httpClient.execute(httpPost, responseHandler);
				httpClient.getConnectionManager().shutdown();

				if (response != null) {
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					// Refuse DOCTYPE declarations where the parser supports it
					try {
						dbf.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
					} catch (ParserConfigurationException ignored) {
					}
					DocumentBuilder db = dbf.newDocumentBuilder();
					InputSource is = new InputSource();
					is.setCharacterStream(new StringReader(response));
					// Parsing only checks that the reply is well-formed XML; the document is
					// discarded, and a malformed reply throws into the catch. Success is then a
					// plain substring test for status 1.
					db.parse(is);
					if (response.contains("<status>1</status>"))
						validate = true;
					else
						validate = false;
				} else {
					validate = false;
				}

			} catch (Exception e) {
				// Any failure, whether network, HTTP or parse, yields false, with Error holding
				// the exception message.
				e.printStackTrace();
				Error = e.getMessage();
				validate = false;
			}
			return validate;
		}

		@Override
		protected void onPostExecute(Boolean result) {

			// Two failure toasts: one after an exception, the other for a reply without status 1
			// or with no body.
			if (!result) {
				if (Error != null) {
					if (dialog.isShowing) {
						dialog.dismiss();
						Toast.makeText(ctx, "Error Occurs Try Again", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, "Error Occurs Try Again", Toast.LENGTH_SHORT).show();
					}
				} else {
					if (dialog.isShowing) {
						dialog.dismiss();
						Toast.makeText(ctx, "Try Again", Toast.LENGTH_SHORT).show();
					} else {
						Toast.makeText(ctx, "Try Again", Toast.LENGTH_SHORT).show();
					}
				}
			} else {
				// Saved rows are removed only once the server confirms, so a failed close leaves
				// them in place for another attempt.
				deleteAllPreviouseOrdersByOrderToken(order_token);
				if (dialog.isShowing) {
					dialog.dismiss();
				}
				Toast.makeText(ctx, "Order Completed", Toast.LENGTH_SHORT).show();
				if (MessageListActivity.is_in_fornt) {
					if (pref.getString("user_id", LoginScreen.user_id) != null
							&& ViewPreviouseCardActivity.is_cart_onfront) {
						callDashboardActivity();
					}
					// In both branches the feedback alarm is set before the message list is
					// refreshed or opened.
					setFeedbackAlarm(order_token);
					MessageListActivity.autoRefresh(screen,order_token);
				} else {
					if (pref.getString("user_id", LoginScreen.user_id) != null
							&& ViewPreviouseCardActivity.is_cart_onfront) {
						callDashboardActivity();
					}
					setFeedbackAlarm(order_token);
					callMessageActivity(order_token);
				}
			}
		}

	}
}
