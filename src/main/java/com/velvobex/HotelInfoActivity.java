/*
 * Shows a restaurant's description and opening and closing hours fetched from the web service.
 * onCreate checks connectivity with haveInternet and, if connected, starts
 * FetchContactDetailsAsyncClass. That task shows a non-cancelable dialog and runs getContactList
 * in the background, which parses the XML reply into the desc, open_hour and closed_hour fields.
 * On the UI thread it then formats those fields into the text views. Without a connection, only a
 * toast is shown and nothing is fetched.
 */
package com.velvobex;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class HotelInfoActivity extends Activity implements
		View.OnClickListener {
	final String TAG = "HotelInfoActivity";
	TextView txt_opening_time;
	TextView txt_closing_time;
	TextView text_menu_title;
	TextView txt_description;
	String Error = null;
	String hotel_name;
	String desc;
	String open_hour;
	String closed_hour;
	/**
	 * These lists collect every about_us entry, but the screen only uses the scalar fields above,
	 * which hold the values from the last entry parsed.
	 */
	ArrayList<String> hotel_name_array_list = new ArrayList<String>();
	ArrayList<String> desc_array_list = new ArrayList<String>();
	ArrayList<String> open_hour_array_list = new ArrayList<String>();
	ArrayList<String> closed_hour_array_list = new ArrayList<String>();
	private CustomeProgressDialog Dialog;
	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hotel_info);
		Typeface OSRegular ;
		OSRegular = Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		Dialog = new CustomeProgressDialog(this);
		text_menu_title=(TextView)findViewById(R.id.text_menu_title);
		txt_opening_time=(TextView)findViewById(R.id.txt_opening_time);
		txt_closing_time=(TextView)findViewById(R.id.txt_closing_time);
		txt_description=(TextView)findViewById(R.id.txt_description);
		text_menu_title.setTypeface(OSRegular);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		if(haveInternet()){
		new FetchContactDetailsAsyncClass().execute();
		}else{
			Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
		}
	}
	// ---------------------------------Get
	// Hotel Info--------------------------------------------------

	public Boolean getContactList() {
		// Requests the details for LoginScreen.hotel_id. It pairs the i-th hotel_name, hotel_desc,
		// open_hour and closed_hour across the whole document with the i-th about_us element.
		Boolean success = false;

		String url = getString(R.string.webservice)+ "aboutus_contactus.php?hotel_id="
						+ LoginScreen.hotel_id;
		try {
			String response_body = CustomHttpResponse
					.getResponseGetMethod(url);
			if (response_body != null) {
				Document doc = CustomDocumentBuilder
							.getDocumet(response_body);
				NodeList channel = doc.getElementsByTagName("about_us");
				for (int i = 0; i < channel.getLength(); i++) {
					NodeList item_hotel_name = doc
								.getElementsByTagName("hotel_name");
					Element elmnt_hotel_name = (Element) item_hotel_name
								.item(i);
					hotel_name = elmnt_hotel_name.getTextContent();
					hotel_name_array_list.add(hotel_name);
					NodeList desc_list = doc
								.getElementsByTagName("hotel_desc");
					Element elmnt_desc = (Element) desc_list.item(i);
					desc = elmnt_desc.getTextContent();
					desc_array_list.add(desc);
					NodeList open_hour_list = doc
								.getElementsByTagName("open_hour");
					Element elmnt_open_hour = (Element) open_hour_list
								.item(i);
					open_hour = elmnt_open_hour.getTextContent();
					open_hour_array_list.add(open_hour);
					
					NodeList closing_hour_list = doc
								.getElementsByTagName("closed_hour");
					Element elmnt_closing_hour = (Element) closing_hour_list
								.item(i);
					closed_hour = elmnt_closing_hour.getTextContent();
					closed_hour_array_list.add(closed_hour);
				}

				// False with no about_us elements, which leave open_hour and closed_hour unset.
				success = channel.getLength() > 0;

			} else {
				success = false;
			}

		} catch (Exception e) {
			success = false;
			e.printStackTrace();
			// Error keeps the exception message, but success is already false here, so
			// onPostExecute takes the "Try Again" branch.
			Error = e.getMessage();
		}
		return success;
	}

	// --------------Async Class for getting
	// hotel info---------------

	private class FetchContactDetailsAsyncClass extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				// Not cancelable, so the dialog stays up until the task finishes or onPause
				// dismisses it.
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			return getContactList();
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (!result) {
				Toast.makeText(HotelInfoActivity.this, "Try Again",
							Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			} else {
				if (Error != null) {
					Toast.makeText(HotelInfoActivity.this,
								"Error Occurs Try Again", Toast.LENGTH_SHORT)
								.show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				}

				else {
					// open_hour and closed_hour must each contain a comma: indexOf returns -1
					// otherwise, and substring(0, -1) throws. For example, "10:00,14:00" is split
					// at the first comma and shown as "10:00-14:00"; the closing hours are handled
					// the same way.
					String opening_hour1=open_hour.substring(0, open_hour.indexOf(","));
					String opening_hour2=open_hour.substring(open_hour.indexOf(",")+1);
					String closing_hour1=closed_hour.substring(0, closed_hour.indexOf(","));
					String closing_hour2=closed_hour.substring(closed_hour.indexOf(",")+1);
					
					txt_opening_time.setText(opening_hour1+"-"+opening_hour2);
					txt_closing_time.setText(closing_hour1+"-"+closing_hour2);
					// Decoded twice: the first pass turns escaped entities into markup text, and
					// the second renders it. For example, "&lt;b&gt;x&lt;/b&gt;" becomes
					// "<b>x</b>", which then shows a bold x.
					txt_description.setText(Html.fromHtml(Html.fromHtml(desc).toString()));

					if (Dialog.isShowing) {
						Dialog.dismiss();
					}

				}
			}
		}
	}

	public void onNothingSelected(AdapterView parent) {
		Toast.makeText(this, " Nothing is selected. ", Toast.LENGTH_LONG)
					.show();
	}

	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}

	}

	public boolean haveInternet() {
		// Returns true only when an active network is connected and not roaming; a roaming
		// connection counts as no internet.
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) this
						.getSystemService(Context.CONNECTIVITY_SERVICE);
			 NetworkInfo info = connectivityManager.getActiveNetworkInfo();
				if (info != null) {
					if (info.isConnected()) {
						result = true;
					}
					if (info.isRoaming()) {
						result = false;
					}
				}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the dialog so it is not left showing if the activity pauses mid-fetch.
		Dialog.dismiss();
	}
}
