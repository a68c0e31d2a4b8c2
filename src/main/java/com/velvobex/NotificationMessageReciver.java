/*
 * Handles incoming SMS that carry order updates as '#'-separated fields, and a plain text carrying
 * a verification code. onReceive joins the message parts and checks that the first field equals
 * LoginScreen.hotel_id. It then branches on the second field: "message" records the text once per
 * order id and shows it in MessageListActivity, while "finished" records it and starts
 * OrderCompleteAsynkTask to close the order on the server. deleteSMS removes each handled SMS from
 * the inbox. The database helpers each open, use and close their own database, and the receiver's
 * fields carry the parsed values from onReceive into the task.
 */
package com.velvobex;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.telephony.SmsMessage;
import android.widget.Toast;

import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.database.MessageDatabase;
import com.velvobex.database.PreviousOrderListDatabase;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NotificationMessageReciver extends BroadcastReceiver {
	Context ctx;
	String message,order_id,order_token;
	/**
	 * Static, so other code can read the last code received; set from the final word of a text
	 * containing "verification code".
	 */
	static String verification_code="";
	String tag,screen;
	SharedPreferences pref = null;
	String dateNow,timeNow;
	@Override
	public void onReceive(Context context, Intent intent) {
		ctx = context;
		String str = "";
		pref = PreferenceManager.getDefaultSharedPreferences(context);
		
		final Calendar currentDate = Calendar.getInstance();
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		// Formatted once per broadcast, as yyyy-MM-dd and 24-hour HH:mm, and stamped on each
		// stored message.
		dateNow = formatter.format(currentDate.getTime());
		SimpleDateFormat m_formatter = new SimpleDateFormat("HH:mm");
		timeNow = m_formatter.format(currentDate.getTime());
		
		Bundle bundle = intent.getExtras();
		SmsMessage[] msgs = null;

		if(bundle != null){
			// retrieve the Sms Message Received
			Object[] pdus = (Object[]) bundle.get("pdus");
			msgs = new SmsMessage[pdus.length];
			// A long SMS arrives as several PDUs; their bodies are joined in order so that the
			// split below sees the full text.
			for(int i=0;i<msgs.length;i++){
				msgs[i] = SmsMessage.createFromPdu((byte[])pdus[i]);
				str+= msgs[i].getMessageBody();
			}
			
			if(str.contains("#")){
				// The field layout is hotelId#tag#..., e.g. "H1#message#Ready#42#tok" gives tag
				// "message", text "Ready", order id "42" and token "tok".
				String str1[] = str.split("#");

				if(str1[0].equalsIgnoreCase(LoginScreen.hotel_id)){
					tag = str1[1];
					if(tag.equalsIgnoreCase("message")){
						message = str1[2];
						order_id = str1[3];
						order_token = str1[4];
						screen = "";
						// An accept flag of "0" marks an order not yet notified; setting it to "1"
						// first means a repeat of the same SMS is only deleted, not stored or
						// shown again.
						if(getAcceptFlagForOrderID(order_id).equalsIgnoreCase("0")){
							updateAcceptFlagForOrderId(order_id, "1");
							insertNotificationMessage(message, dateNow, timeNow, "unread", order_token);
							deleteSMS(str, msgs[0].getOriginatingAddress());
							// A visible list is refreshed through its static context; otherwise
							// the list is started as a new task from this receiver.
							if(MessageListActivity.is_in_fornt == true){
								MessageListActivity.autoRefresh(screen,order_token);
							}
							else{
								callMessageActivity(order_token);
							}
						}else{
							deleteSMS(str, msgs[0].getOriginatingAddress());
						}
					}
					else if(tag.equalsIgnoreCase("finished")){
						message = str1[2];
						order_token = str1[3];
						screen = "";
						// The finished notice is acted on only for a token still present among
						// previous orders; otherwise the SMS is just removed.
						if(getOrderTokenPresent(order_token)){
							insertNotificationMessage(message, dateNow, timeNow, "unread", order_token);
							deleteSMS(str, msgs[0].getOriginatingAddress());
							new OrderCompleteAsynkTask().execute(order_token);
						}else{
							deleteSMS(str, msgs[0].getOriginatingAddress());
						}
					}
				}
			}else if(str.contains("verification code")){
				// Takes the text after the last space, e.g. "... verification code 4821" gives
				// "4821".
				verification_code = str.substring(str.lastIndexOf(" ")+1);
			}
		}
	}

	public void deleteSMS(String msg, String number) {
		try {
			Uri uriSms = Uri.parse("content://sms/inbox");
			Cursor c = ctx.getContentResolver().query(uriSms,
					new String[] { "_id", "address", "body" }, null, null, null);

			if (c != null && c.moveToFirst()) {
				do {
					long id = c.getLong(0);
					String address = c.getString(1);
					String body = c.getString(2);
					// An inbox row is deleted only when its body equals the joined text and its
					// sender equals the first part's originating address, so every copy matching
					// both is removed.
					if (msg.equals(body) && address.equals(number)) {
						ctx.getContentResolver().
						delete(Uri.parse("content://sms/inbox/" + id),null,null);
					} 
				} while (c.moveToNext());
			}
			if (c != null)
				c.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void setFeedbackAlarm(String order_token){
		AlarmManager alarmManager = (AlarmManager) ctx.getSystemService(ctx.ALARM_SERVICE);
		Intent intent_start = new Intent(ctx, FeedbackAlarmReciver.class);
		intent_start.putExtra("order_token", order_token);

		// one alarm per order: its own request code keeps another order's alarm and token
		PendingIntent start_sender = PendingIntent.getBroadcast(ctx, order_token.hashCode(), intent_start, 0);
		// Fires once, one hour (60×60×1000 ms) from now, waking the device, and sends the token to
		// FeedbackAlarmReciver.
		alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + (60*60*1000), start_sender);
	}

	private void callDashboardActivity(){
		Intent i = new Intent(ctx,DashboardHomePage.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		// NEW_TASK is needed because the start comes from a receiver's context rather than from an
		// activity.
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		ctx.startActivity(i);
	}

	private void callMessageActivity(String order_token){
		Intent i = new Intent(ctx,MessageListActivity.class);
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		i.putExtra("order_token", order_token);
		ctx.startActivity(i);
	}

	public void insertNotificationMessage(String message,String date,String time,String status,String order_token){
		MessageDatabase msg_db = new MessageDatabase(ctx);
		msg_db.insert(message, date, time, status, order_token);
		msg_db.db_close();
	}

	public void deleteAllPreviouseOrdersByOrderToken(String order_token){
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx);
		prev_cart.deleteOrderByOrderToken(order_token);
		prev_cart.db_close();
	}

	public void deleteAllLocalCart(){
		LocalOrderListDatabase local_cart = new LocalOrderListDatabase(ctx);
		local_cart.deleteAllEntries();
		local_cart.db_close();
	}

	public String getAcceptFlagForOrderID(String order_id){
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx, null);
		String accept_flag = prev_cart.getAcceptFlagForOrderId(order_id);
		prev_cart.db_close();			
		return accept_flag;
	}

	public void updateAcceptFlagForOrderId(String order_id,String accept_flag){
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx);
		prev_cart.updateAcceptFlag(order_id, accept_flag);
		prev_cart.db_close();
	}

	public Boolean getOrderTokenPresent(String order_token){
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx, null);
		Boolean is_present = prev_cart.getOrderTokenPresent(order_token);
		prev_cart.db_close();			
		return is_present;
	}

	public String getTotalAmount(String order_token){
		PreviousOrderListDatabase prev_cart = new PreviousOrderListDatabase(ctx, null);
		ArrayList<String> price_list = prev_cart.getPriceListForOrderToken(order_token);
		prev_cart.db_close();

		String total_amount = "";
		// Prices are summed as doubles and returned as text, e.g. ["10","2.5"] gives "12.5"; a
		// single price is returned unchanged, and no prices give an empty string.
		for(int i=0;i<price_list.size();i++){
			if(i==0){
				total_amount = price_list.get(i);
			}else{
				total_amount = String.valueOf(
						Double.parseDouble(total_amount) + Double.parseDouble(price_list.get(i)));
			}
		}
		return total_amount;
	}
	private class OrderCompleteAsynkTask extends AsyncTask<String, Void, Boolean>{
		private String Error = null;

		protected void onPreExecute() {
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String responseXml = null;
			Boolean is_success = false;
			
			ArrayList<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("hotel_id", LoginScreen.hotel_id));
			// Saved preferences win over the values held in LoginScreen and FoodItem, which serve
			// only as defaults.
			nameValuePairs.add(new BasicNameValuePair("customer_id", pref.getString("user_id", LoginScreen.user_id)));
			// Uses the receiver's order_token field, which onReceive set before starting the task.
			nameValuePairs.add(new BasicNameValuePair("order_token", order_token));
			nameValuePairs.add(new BasicNameValuePair("table_code", pref.getString("table_code", FoodItem.QRcode)));
			// The total comes from the stored prices, while the tip is fixed at 0.0 and the
			// payment mode at cash.
			nameValuePairs.add(new BasicNameValuePair("total_payment", String.valueOf(getTotalAmount(order_token))));
			nameValuePairs.add(new BasicNameValuePair("tip_percentage", String.valueOf(0.0)));
			nameValuePairs.add(new BasicNameValuePair("payment_mode", "cash"));

			responseXml = CustomHttpResponse.
					getResponsePostMethod(ctx.getString(R.string.webservice) + "closed_cashier.php", nameValuePairs);

			if(responseXml != null){
				CustomDocumentBuilder.getDocumet(responseXml);
				// Success is judged only by the raw text containing <status>1</status>; a null
				// response counts as failure.
				if(responseXml.contains("<status>1</status>")){
					is_success = true;
				}
				else is_success = false;
			}else{
				is_success = false;
			}
			return is_success;
		}
		@Override
		protected void onPostExecute(Boolean result) {
			if(result == false){
				if(Error!=null){
					Toast.makeText(ctx, "Error Occurs Try Again", Toast.LENGTH_SHORT).show();
				}
				else{
					Toast.makeText(ctx, "Try Again", Toast.LENGTH_SHORT).show();
				}
			}
			else{
				// Runs on the UI thread after a successful close: the order's previous-order rows
				// are removed, then the feedback alarm is set and the message list is refreshed or
				// opened.
				deleteAllPreviouseOrdersByOrderToken(order_token);
				Toast.makeText(ctx, "Order Completed", Toast.LENGTH_SHORT).show();
				if(MessageListActivity.is_in_fornt == true){

					if(pref.getString("user_id", LoginScreen.user_id) != null){
						// The dashboard is opened only when a user id is available and the
						// previous-cart screen is in front.
						if(ViewPreviouseCardActivity.is_cart_onfront == true)
							callDashboardActivity();
					}
					setFeedbackAlarm(order_token);
					MessageListActivity.autoRefresh(screen,order_token);
				}
				else{
					if(pref.getString("user_id", LoginScreen.user_id) != null){
						if(ViewPreviouseCardActivity.is_cart_onfront == true)
							callDashboardActivity();
					}
					setFeedbackAlarm(order_token);
					callMessageActivity(order_token);		
				}
			}
		}
	}
}
