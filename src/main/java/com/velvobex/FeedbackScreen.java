/*
 * Collects four star ratings and a comment for one order and sends them to the feedback web
 * service. The order token comes from the launching intent, as FeedbackAlarmReciver supplies it.
 * Each rating bar's listener stores its latest value as a string. On submit, those strings and the
 * URL-encoded comment go into a GET query, which FeedbackSubmitAsynkTask sends off the UI thread.
 * The screen closes on a successful submit or when the user taps no thanks.
 */
package com.velvobex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.Toast;

import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.net.URLEncoder;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class FeedbackScreen extends Activity implements View.OnClickListener {

	EditText edt_comment;
	RatingBar rating_quality = null;
	RatingBar rating_taste = null;
	RatingBar rating_service = null;
	RatingBar rating_communication = null;
	Button btn_submit;
	Button btn_no_thanks;
	String comment = "";
	/**
	 * Ratings start at "0" so an untouched bar reads as unrated; listeners overwrite them with
	 * String.valueOf of the float, so 3.5 stars becomes "3.5".
	 */
	String rate_quality = "0";
	String rate_taste = "0";
	String rate_service = "0";
	String rate_communication = "0";
	SharedPreferences pref;
	private CustomeProgressDialog Dialog;
	String order_token;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.feedback_form);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		order_token = getIntent().getStringExtra("order_token");
		Dialog = new CustomeProgressDialog(this);
		rating_quality = (RatingBar) findViewById(R.id.rating_qty);
		rating_taste = (RatingBar) findViewById(R.id.rating_taste);
		rating_service = (RatingBar) findViewById(R.id.rating_service);
		rating_communication = (RatingBar) findViewById(R.id.rating_communication);
		edt_comment = (EditText) findViewById(R.id.edt_comment);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_no_thanks = (Button) findViewById(R.id.btn_no_thanks);
		btn_submit.setOnClickListener(this);
		btn_no_thanks.setOnClickListener(this);

		rating_quality.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
					@Override
					public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
						rate_quality=String.valueOf(rating);
					}
				});
		
		rating_taste.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				rate_taste=String.valueOf(rating);
			}
		});
		
		rating_service.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				rate_service=String.valueOf(rating);
			}
		});
		
		rating_communication.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
				rate_communication=String.valueOf(rating);
			}
		});
		
		

	}

	public void onClick(View v) {
		if (v == btn_submit) {
			
			comment=edt_comment.getEditableText().toString();
			
			// Submitting is blocked only when the comment is empty and every rating parses to 0.
			// One star, or any text, is enough to send.
			if(comment.length() == 0 && (Double.parseDouble(rate_quality)==0)&&(Double.parseDouble(rate_taste)==0)&&(Double.parseDouble(rate_service)==0)&&(Double.parseDouble(rate_communication)==0)){
				Toast.makeText(this, "Please fill atleast one field", Toast.LENGTH_SHORT).show();
			}
			else {
				// Only the comment is URL-encoded, using the single-argument URLEncoder.encode,
				// which applies the platform default charset and turns spaces into "+". The ids
				// and rating strings are appended as they are.
				String url = getResources().getString(R.string.webservice) + "customer_feedback.php?hotel_id="+pref.getString("hotel_id",LoginScreen.hotel_id)+"&customer_id="+pref.getString("user_id",LoginScreen.user_id)+"&order_token="+order_token+"&quality="+rate_quality+"&taste="+rate_taste+"&service="+rate_service+"&our_communication="+rate_communication+"&comment="+URLEncoder.encode(comment);
				new FeedbackSubmitAsynkTask().execute(url);		
			}
		}
		if (v == btn_no_thanks) {
			// Closes the form without sending anything.
			finish();
		}
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the dialog if the screen is paused while a submit is in flight.
		Dialog.dismiss();
	}
	
	/**
	 * 
	 * *************ASYNC CLASS FOR SUBMITTING FEEDBACK*****************
	 */
	
	private class FeedbackSubmitAsynkTask extends AsyncTask<String, Void, Boolean> {
		private String Error = null;

		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				Dialog.setCancelable(true);
				Dialog.setMessage("In progress...");
				Dialog.show();
			}
		}
		
		/**
		 * Any exception, including a reply with no status element, where item(0) is null, is
		 * caught and reported as false. Only a status of "fail", in any letter case, counts as a
		 * rejection; any other status text counts as success.
		 */
		protected Boolean doInBackground(String... params) {
			Boolean result;
			try {
				String response_body = CustomHttpResponse
								.getResponseGetMethod(params[0]);
				if (response_body != null) {
					Document document = CustomDocumentBuilder.getDocumet(response_body);
					Element element = (Element) document.getElementsByTagName("status").item(0);
					String status = element.getTextContent();
					if (status.equalsIgnoreCase("fail")) {
						result = false;
					} else {
						result = true;
					}
				} else {
					result = false;
				}

			} catch (Exception e) {
				result = false;
				e.printStackTrace();
			}
			return result;
		}
		
		protected void onPostExecute(Boolean result) {
			// On failure the form stays open with its values intact so the user can retry.
			if (!result) {
				Toast.makeText(FeedbackScreen.this, "Error Occurs Try Again", Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}

			} else {
				Toast.makeText(FeedbackScreen.this, "Feedback Submitted", Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
				// Closes the form once the server has accepted the feedback.
				finish();
			}
		}
	}
	
}
