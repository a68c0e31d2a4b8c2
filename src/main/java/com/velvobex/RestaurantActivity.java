/*
 * Shows a restaurant's food categories inside the restaurant tab's activity group. onCreate reads
 * the restaurant id and caller from the intent and wires the views. Once the window is attached, a
 * background task calls getCategoryList, which fetches an XML category list over HTTP and fills
 * four parallel lists plus the static discount. onPostExecute turns those lists into Category
 * objects for the list view, saves the discount to default preferences and shows or hides the
 * discount banner. The back button and back key pop views from RestaurantGroup's shared history.
 */
package com.velvobex;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.adapter.CategoryAdapter;
import com.velvobex.http.response.CustomHttpResponse;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class RestaurantActivity extends Activity implements View.OnClickListener{
	final String TAG="RestaurantActivity";
	TextView text_menu_title;
	 String Error = null;
	ListView list;
	Button btn_back;
	/**
	 * Static, so RestaurantFoodItem can read the discount from the last category fetch; rest_id is
	 * likewise shared across instances.
	 */
	public static String rest_id,discount;
	String title,item_id,category_image,category_thumbnail,image_url;
	Bitmap bmp;
	TextView text_discount;
	CategoryAdapter adapter;
	/**
	 * Parallel lists: index i in each holds the id, name, image and thumbnail of the same
	 * category. Nothing here clears them, so a second fetch would append to them.
	 */
	ArrayList<String> id_array_list = new ArrayList<String>();
	ArrayList<String> title_array_list = new ArrayList<String>();
	ArrayList<String> category_image_array_list = new ArrayList<String>();
	ArrayList<String> category_thumbnail_array_list = new ArrayList<String>();
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_category);
		Intent coming_intent=getIntent();
		rest_id=coming_intent.getStringExtra("rest_id");
		String parent=coming_intent.getStringExtra("parent");
		// The dialog uses the hosting group activity (getParent) as its context, as do the
		// adapter, toasts and preferences below.
		dialog = new CustomeProgressDialog(getParent());
		if(parent!=null)
		{
			// When opened from the home screen, the order type "home" is stored both in the static
			// FoodItem field and in default preferences.
			if(parent.equalsIgnoreCase("home"))
			{
				SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(RestaurantActivity.this);
				SharedPreferences.Editor edit = preferences.edit();
				FoodItem.order_type="home";
				edit.putString("order_type",FoodItem.order_type);
				edit.commit();
			}			
		}
		// With no rest_id extra, the request falls back to restaurant "1".
		if(rest_id==null)
			rest_id="1";
		Typeface open_sans_regular=Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		text_menu_title=(TextView)findViewById(R.id.text_menu_title);	
		text_discount=(TextView)findViewById(R.id.text_discount);
		text_menu_title.setTypeface(open_sans_regular);
	
		text_menu_title.setText("Categories");
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		list=(ListView)findViewById(R.id.list);
		}
	
	@Override
	public void onAttachedToWindow() {
		super.onAttachedToWindow();
			// load the categories only once
			if(haveInternet())
			{
				// Fetch only while the lists are empty, so re-attaching the window does not append
				// duplicate categories.
				if(id_array_list.size()==0)
				new FetchCategoriesAsyncClass().execute();
			}
			else
				Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();
			
	}
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dismissed here and in onPause, so the progress dialog does not stay up once this view
		// leaves the window.
		dialog.dismiss();
		
	}
	
	/**
	 * Runs on the AsyncTask worker thread, so it touches no views. Error is set only for the
	 * "fail" and "Not Available" replies; a null body or a caught exception returns false with
	 * Error unchanged, which onPostExecute shows as "Try Again".
	 */
	public Boolean getCategoryList()
	{
		
		// Example: hotel_id 5 and rest_id 2 request
		// <webservice>category_list_rest.php?hotel_id=5&restaurant_id=2.
		String new_url = getString(R.string.webservice)+"category_list_rest.php?hotel_id="+LoginScreen.hotel_id+"&restaurant_id="+rest_id;
		 String response_body;
			try {
				response_body = CustomHttpResponse
						.getResponseGetMethod(new_url);
				if (response_body != null) {	
					// escape bare ampersands so the response parses as XML
					response_body = response_body.replaceAll(
			                "&([^;]+(?!(?:\\w|;)))", "&amp;$1");
					// After escaping, "Fish & Chips" becomes "Fish &amp; Chips", while an existing
					// "&amp;" is left as is. Both checks are substring matches on the whole body,
					// and "fail" is tested first.
					if (response_body.contains("fail"))
					{
						Error="Try Again";
						return false;
					}
					else if (response_body.contains("Not Available"))
					{
						Error="No data available";
						return false;
					}
					else {
						DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
						DocumentBuilder db;
						
							db = dbf.newDocumentBuilder();
						
						Document doc = db.parse(new InputSource(
								new StringReader(response_body)));
 						// Only the first discount_percent element is read; a null discount later
 						// hides the banner.
 						NodeList node_discount = doc
								.getElementsByTagName("discount_percent");
						// a restaurant without a discount may send no discount_percent
						discount = node_discount.getLength() == 0 ? null : ((Element) node_discount.item(0))
										.getTextContent();
						NodeList channel = doc
								.getElementsByTagName("category_info");
						// One pass per category_info element, taking the i-th category_id,
						// category_name, category_image and category_thumbnail, so each of those
						// tags must occur at least as often as category_info. Example: three
						// category_info blocks read item(0) to item(2) of every tag.
						for (int i = 0; i < channel.getLength(); i++) {

							NodeList item_id_node = doc
									.getElementsByTagName("category_id");
							item_id = ((Element) item_id_node.item(i))
									.getTextContent();
					
							id_array_list.add(item_id);
							NodeList title_node = doc
									.getElementsByTagName("category_name");

							title = ((Element) title_node.item(i))
									.getTextContent();
							new String(title.getBytes("UTF-8"));							
							title_array_list.add(title);
							NodeList category_image_node = doc
									.getElementsByTagName("category_image");

							category_image = ((Element) category_image_node.item(i))
									.getTextContent();
						
							category_image_array_list.add(category_image);
							NodeList category_thumbnail_node = doc
									.getElementsByTagName("category_thumbnail");

							category_thumbnail = ((Element) category_thumbnail_node.item(i))
									.getTextContent();
							category_thumbnail_array_list.add(category_thumbnail); 
						}
					}

				} else {
					
					return false;
				}
				
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			} catch (SAXException e) {
				e.printStackTrace();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			} catch (ParserConfigurationException e) {
				e.printStackTrace();
				return false;
			}
			
		return true;
	}
	
	
	
	private class FetchCategoriesAsyncClass extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {
			if(!dialog.isShowing)
			{
				 // Cancelable, so the user can dismiss the spinner while the request runs.
				 dialog.setCancelable(true);
				 dialog.setMessage("Loading...");
				 dialog.show();				
			}
			
		}
        
		@Override
		protected Boolean doInBackground(String... args) {
			Boolean success= getCategoryList();
			return success;
		}
		 
		@Override
		protected void onPostExecute(Boolean success) {
			if(success)
			{
				if(RestaurantActivity.this.dialog.isShowing()) RestaurantActivity.this.dialog.dismiss();
				// One Category per parsed name, pairing entries by index across the four lists.
				Category category_list[] = new Category[title_array_list.size()];
				for(int i=0;i<title_array_list.size();i++)
				{
					
					category_list[i] = new Category(category_image_array_list.get(i),category_thumbnail_array_list.get(i),title_array_list.get(i),id_array_list.get(i));
				}
				adapter = new CategoryAdapter(RestaurantActivity.this.getParent(), category_list);
				list.setAdapter(adapter);
				list.setClickable(true);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RestaurantActivity.this.getParent());
				SharedPreferences.Editor edit = pref.edit();
				
				// putString with null removes the key, so getString then returns its default, the
				// static discount, which is also null.
				edit.putString("discount",discount);
				edit.commit();
				// Example: discount "15" shows "Get 15% discount on your order", while "0" or null
				// hides the banner. The zero test compares strings, so only the exact text "0"
				// hides it.
				if(pref.getString("discount",discount)!=null)
				{
					if(!pref.getString("discount",discount).equalsIgnoreCase("0"))
					{
						text_discount.setVisibility(View.VISIBLE);
						text_discount.setText("Get "+discount+"% discount on your order");
					}else
					{
						text_discount.setVisibility(View.GONE);
					}
				}else
				{
					text_discount.setVisibility(View.GONE);
				}
			}else
			{
				if(Error!=null)
				{
					
					Toast.makeText(RestaurantActivity.this.getParent(), Error, Toast.LENGTH_SHORT).show();
					if(RestaurantActivity.this.dialog.isShowing()) RestaurantActivity.this.dialog.dismiss();
				} else
				{

					Toast.makeText(RestaurantActivity.this.getParent(), "Try Again", Toast.LENGTH_SHORT).show();
					if(RestaurantActivity.this.dialog.isShowing()) RestaurantActivity.this.dialog.dismiss();
				}
				
			}
		}
		 
	}
                                                                                        
	public void onNothingSelected(AdapterView parent) {
		Toast.makeText(this, " Nothing is selected. ", Toast.LENGTH_LONG).show();
	}

	@Override
	public void onClick(View v) {
		if(v==btn_back){
				// Pops this view off the group's history; if it is the only view left, the group
				// finishes.
				RestaurantGroup.group.back();
		}
		
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		RestaurantGroup.group.back();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			RestaurantGroup.group.back();
			// handled: the key's release would call onBackPressed, which goes back again
			return true;
		}
        
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * True only for a connected, non-roaming active network. A null network, roaming or any
	 * exception gives false, so onAttachedToWindow shows the toast instead of fetching.
	 */
	public boolean haveInternet() {
		boolean result = false;
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isConnected()) {
				if (networkInfo.isRoaming()) {
					result = false;
				} else {
					result = true;
				}
			} else {
				result = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	CustomeProgressDialog dialog;
	@Override
	public void onPause() {
	super.onPause();
	dialog.dismiss();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
}
