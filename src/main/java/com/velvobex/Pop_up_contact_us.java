/*
 * Opens a title-less screen, shows a non-cancelable progress dialog and fetches the contact page
 * for LoginScreen.hotel_id on a background thread. The XML answer is parsed into doc, and the main
 * thread then reads it through getValue to fill six text views. A failed request, unparsable XML
 * or an answer without an about_us element ends in a "Try Again" toast instead.
 */
package com.velvobex;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import org.w3c.dom.Document;

/**
 * Shows the restaurant's contact details, fetched from aboutus_contactus.php.
 */
public class Pop_up_contact_us extends Activity implements View.OnClickListener {
	final String TAG = "Pop_up_contact_us";
	TextView tv_rest_name, tv_rest_address, tv_res_tel_details,
			tv_res_mob_details, tv_res_email_details, tv_res_website_details;
	ImageView img_close;
	/**
	 * Written by doInBackground and read by onPostExecute, which runs only after it, on the main
	 * thread.
	 */
	Document doc;
	private CustomeProgressDialog Dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_up_contact_us);
		Dialog = new CustomeProgressDialog(this);

		tv_rest_name = (TextView) findViewById(R.id.tv_rest_name);
		tv_rest_address = (TextView) findViewById(R.id.tv_rest_address);
		tv_res_tel_details = (TextView) findViewById(R.id.tv_res_tel_details);
		tv_res_mob_details = (TextView) findViewById(R.id.tv_res_mob_details);
		tv_res_email_details = (TextView) findViewById(R.id.tv_res_email_details);
		tv_res_website_details = (TextView) findViewById(R.id.tv_res_website_details);
		img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(this);

		new FetchContactDetailsAsyncClass().execute();
	}

	private String getValue(String tag) {
		// Takes the text of the first element with that tag anywhere in the document.
		return doc.getElementsByTagName(tag).item(0).getTextContent();
	}

	private class FetchContactDetailsAsyncClass extends
			AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				// Non-cancelable, so the dialog can't be dismissed while the request runs.
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			String url = getString(R.string.webservice)
					+ "aboutus_contactus.php?hotel_id=" + LoginScreen.hotel_id;
			String response_body = CustomHttpResponse.getResponseGetMethod(url);
			if (response_body == null)
				return false;
			doc = CustomDocumentBuilder.getDocumet(response_body);
			// Requires an about_us element, so well-formed XML of another shape also counts as a
			// failure.
			return doc != null && doc.getElementsByTagName("about_us").getLength() > 0;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (Dialog.isShowing) {
				Dialog.dismiss();
			}
			if (!result) {
				Toast.makeText(Pop_up_contact_us.this, "Try Again",
						Toast.LENGTH_SHORT).show();
			} else {
				tv_rest_name.setText(getValue("hotel_name"));
				tv_rest_address.setText(getValue("address"));
				tv_res_tel_details.setText(getValue("telephone"));
				tv_res_mob_details.setText(getValue("mobile"));
				tv_res_email_details.setText(getValue("email"));
				tv_res_website_details.setText(getValue("website"));
			}
		}
	}

	public void onClick(View v) {
		if (v == img_close) {
			finish();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismissing here keeps the dialog from staying up when the screen leaves before the task
		// ends.
		Dialog.dismiss();
	}
}
