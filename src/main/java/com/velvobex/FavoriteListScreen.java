/*
 * Fetches the customer's favorite products from the web service and lists them, running as a child
 * screen of FavoriteGroup. onCreate sets up the views and empty lists, then starts
 * FavoriteListAsyncClass. That task shows a progress dialog and calls getFavoriteList on a
 * background thread, which fills nine parallel lists from the XML reply. Back on the UI thread, it
 * turns the lists into Product entries for ProductListAdapter, or toasts result_msg on failure.
 * The back key steps through FavoriteGroup's history, while the on-screen back button finishes
 * this activity.
 */
package com.velvobex;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.adapter.ProductListAdapter;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FavoriteListScreen extends Activity implements View.OnClickListener {
	Button btn_back;
	ListView list;
	String TAG = "FavoriteListScreen";
	SharedPreferences pref;
	String result_msg;
	/**
	 * These are parallel lists filled by getFavoriteList: index i of every list belongs to the
	 * same favorite, so all nine must grow together.
	 */
	ArrayList<String> product_name_list = null;
	ArrayList<String> product_description_list = null;
	ArrayList<String> product_id_list = null;
	ArrayList<String> category_id_list = null;
	ArrayList<String> product_image_list = null;
	ArrayList<String> product_price_list = null;
	ArrayList<String> product_rating_list = null;
	ArrayList<String> extra_status_list = null;
	ArrayList<String> modifier_status_list = null;
	TextView text_page_title;
	private CustomeProgressDialog Dialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_category);
		pref = PreferenceManager.getDefaultSharedPreferences(this);
		Typeface open_sans_regular = Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		// Uses the parent activity, the group hosting this screen, as context; the toasts and the
		// adapter below do the same.
		Dialog = new CustomeProgressDialog(getParent());
		text_page_title = (TextView) findViewById(R.id.text_menu_title);
		text_page_title.setTypeface(open_sans_regular);
		text_page_title.setText("Favorites");
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		list = (ListView) findViewById(R.id.list);
		product_name_list = new ArrayList<String>();
		product_description_list = new ArrayList<String>();
		product_id_list = new ArrayList<String>();
		category_id_list = new ArrayList<String>();
		product_image_list = new ArrayList<String>();
		product_price_list = new ArrayList<String>();
		product_rating_list = new ArrayList<String>();
		extra_status_list = new ArrayList<String>();
		modifier_status_list = new ArrayList<String>();

		new FavoriteListAsyncClass().execute();

	}

	/**
	 * Runs on the background thread. It returns true only when a reply came back without the
	 * "fali" or "No Data" markers and was parsed. In every false case, result_msg holds the text
	 * to toast.
	 */
	public boolean getFavoriteList() {

		boolean success = false;

		// The customer id comes from the stored "user_id" preference and falls back to
		// LoginScreen.user_id when no value is stored.
		String url = getString(R.string.webservice)+ "favourite_list.php?hotel_id="+ LoginScreen.hotel_id+ "&customer_id="+ pref.getString("user_id",LoginScreen.user_id);

		String response_body = CustomHttpResponse.getResponseGetMethod(url);

		if (response_body != null) {
			result_msg = "Try Again";
			if (response_body.contains("fali")) {
				success = false;
				result_msg = "Try Again";

			} else {
				if (response_body.contains("No Data")) {
					success = false;
					result_msg = "No data available";

				} else {
					Document doc = CustomDocumentBuilder.getDocumet(response_body);

					NodeList channel = doc.getElementsByTagName("data_list");
					// Each data_list is expected to hold one of every tag read below. The i-th
					// occurrence of each tag in the whole document is paired with the i-th
					// data_list; for example, with two entries the second title, second price and
					// so on form entry 1.
					for (int i = 0; i < channel.getLength(); i++) {
						NodeList title_list = doc.getElementsByTagName("title");
						Element elmnt_title = (Element) title_list.item(i);
						String title = elmnt_title.getTextContent();
						product_name_list.add(title);

						NodeList desc_list = doc .getElementsByTagName("description");
						Element elmnt_desc = (Element) desc_list.item(i);
						String desc = elmnt_desc.getTextContent();
						product_description_list.add(desc);

						NodeList product_list = doc .getElementsByTagName("product_id");
						Element elmnt_product = (Element) product_list.item(i);
						String product_id = elmnt_product.getTextContent();
						product_id_list.add(product_id);

						NodeList node_category_id_list = doc .getElementsByTagName("category_id");
						Element elmnt_category_id = (Element) node_category_id_list
								.item(i);
						String category_id = elmnt_category_id.getTextContent();
						category_id_list.add(category_id);

						NodeList img_list = doc .getElementsByTagName("image");
						Element elmnt_image = (Element) img_list.item(i);
						String image = elmnt_image.getTextContent();
						product_image_list.add(image);

						NodeList price_list = doc .getElementsByTagName("price");
						Element elmnt_price = (Element) price_list.item(i);
						String price = elmnt_price.getTextContent();
						product_price_list.add(price);

						NodeList rating_list = doc .getElementsByTagName("rating");
						Element elmnt_rating = (Element) rating_list.item(i);
						String rating = elmnt_rating.getTextContent();
						product_rating_list.add(rating);

						NodeList extra_node = doc .getElementsByTagName("extrastatus");
						Element extra_status_ele = (Element) extra_node.item(i);
						String extra_status = extra_status_ele.getTextContent();
						extra_status_list.add(extra_status);

						NodeList modify_node = doc .getElementsByTagName("modistatus");
						Element mod_status_ele = (Element) modify_node.item(i);
						String modify_status = mod_status_ele.getTextContent();
						modifier_status_list.add(modify_status);

					}
					// A reply with no data_list elements still counts as success and leads to an
					// empty list.
					success = true;
				}
			}
		} else {
			success = false;
			result_msg = "Try Again";
		}
		return success;
	}

	/**
	 * Finishes this child activity directly; it does not pop the group's view history.
	 */
	public void onClick(View v) {
		if (v == btn_back) {
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key is routed to the group, which shows the previous view or finishes the group
		// when this is the only view.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			FavoriteGroup.group.back();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public void onPause(){
		super.onPause();
		// Dismisses the dialog so it does not outlive the screen if the user leaves while loading.
		Dialog.dismiss();
	}

	// --------------Async Class---------------

	private class FavoriteListAsyncClass extends AsyncTask<String, Void, Boolean> {

		@Override
		protected void onPreExecute() {
			// Sets up and shows the dialog only if it is not already up; it is cancelable, so the
			// user can close it while the request runs.
			if (!Dialog.isShowing) {
				Dialog.setCancelable(true);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... strings) {
			return getFavoriteList();
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(Boolean result) {

			if (result) {
				// The array is sized by category_id_list but reads index i from all nine lists,
				// relying on them having equal length.
				Product product[] = new Product[category_id_list.size()];
				for (int i = 0; i < category_id_list.size(); i++) {
					product[i] = new Product("", category_id_list.get(i),
							product_id_list.get(i), product_image_list.get(i),
							product_name_list.get(i),
							product_description_list.get(i),
							product_price_list.get(i),
							product_rating_list.get(i),
							extra_status_list.get(i),
							modifier_status_list.get(i));

				}

				// The adapter gets the parent activity as context and the "fav" mode string along
				// with the products.
				list.setAdapter(new ProductListAdapter(getParent(), "fav",
						product));

			} else {
				if (result_msg != null) {
					Toast.makeText(getParent(), result_msg, Toast.LENGTH_LONG)
							.show();
				} else {
					Toast.makeText(getParent(), "Try Again", Toast.LENGTH_LONG)
							.show();
				}
			}
			// The dialog is dismissed on both outcomes once results are shown or the error toast
			// is posted.
			if (Dialog.isShowing) {
				Dialog.dismiss();
			}
		}

	}

}
