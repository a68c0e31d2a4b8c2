/*
 * Lists the dishes of one category chosen on the category screen. onCreate reads the category id
 * and name from the intent, titles the screen with the name and, if the device is online, starts a
 * background task. That task calls getProductList, which fetches the category's menu as XML and
 * fills eight parallel lists. onPostExecute turns those lists into Product objects for the list
 * view and shows the discount banner from the value RestaurantActivity saved. The back button and
 * back key pop the view from RestaurantGroup's history.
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

public class RestaurantFoodItem extends Activity implements View.OnClickListener{
	final String TAG="RestaurantFoodItem";
	TextView text_menu_title;
	 String Error = null;
	ListView list;
	Button btn_back;
	String title,desc,product_id,image,price,rating;
	ArrayList<String> category_id_array_list = new ArrayList<String>();
	
	/**
	 * Parallel lists filled by getProductList: index i in each belongs to the same product.
	 */
	ArrayList<String> title_array_list = new ArrayList<String>();
	ArrayList<String> desc_array_list = new ArrayList<String>();
	ArrayList<String> product_id_array_list = new ArrayList<String>();
	ArrayList<String> image_array_list = new ArrayList<String>();
	ArrayList<String> price_array_list = new ArrayList<String>();
	ArrayList<String> rating_array_list = new ArrayList<String>();
	ArrayList<String> extra_status_list = new ArrayList<String>();
	ArrayList<String> modifier_status_list = new ArrayList<String>();
	Intent comingIntent=null;
	NodeList title_list,desc_list,product_list,img_list,price_list;
	String category_id,category_name;
	Bitmap bmp;
	TextView text_discount;
	String rssurl,link_url_new;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_category);
		comingIntent=getIntent();
		category_id=comingIntent.getStringExtra("category_id");	
		category_name=comingIntent.getStringExtra("category_name");	
		// The progress dialog uses the hosting group activity as its context, like the adapter,
		// toasts and preferences later.
		Dialog=new CustomeProgressDialog(getParent());
		Typeface open_sans_regular=Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		text_menu_title=(TextView)findViewById(R.id.text_menu_title);
		text_discount=(TextView)findViewById(R.id.text_discount);
		text_menu_title.setTypeface(open_sans_regular);
		text_menu_title.setText(category_name);
		list=(ListView)findViewById(R.id.list);
		list.setPadding(0, 0, 0, 0);
		list.setDividerHeight(3);
		// Unlike RestaurantActivity, the fetch runs on every onCreate, with no check that the
		// lists are already filled.
		if(haveInternet()){

			new FetchProductsAsyncClass().execute();

	} else  
	{

		Toast.makeText(this, "No Internet Connection", Toast.LENGTH_LONG).show();

	}
	}
	
	


	/**
	 * Called from doInBackground, off the UI thread. Returns true once a body without "fail" is
	 * parsed, even if it holds no products. A "fail" body sets Error to "No data available" and a
	 * null body leaves Error null; both return false.
	 */
	public boolean getProductList() {
		// The language is fixed to en. Example: hotel 5 and category 12 request
		// dinning_menu.php?hotel_id=5&category_id=12&language=en.
		String new_url = getString(R.string.webservice)+"dinning_menu.php?hotel_id="+LoginScreen.hotel_id+"&category_id="+category_id+"&language=en";
		boolean flag =false;

			String response_body = CustomHttpResponse
					.getResponseGetMethod(new_url);
			if (response_body != null) {
				// Substring test on the whole body, so "fail" anywhere in the reply counts as a
				// failure.
				if (response_body.contains("fail"))
					Error = "No data available";
				else {
					
					Document doc = CustomDocumentBuilder
							.getDocumet(response_body);
					NodeList list_node = doc.getElementsByTagName("list");
					// Each pass over a list element walks every data_list element, reading the
					// i-th title, description, product_id, image, price, rating, extrastatus and
					// modistatus, so those tags must occur at least as often as data_list.
					// Example: one list holding two data_list blocks adds item(0) and item(1) of
					// each tag.
					for (int j = 0; j < list_node.getLength(); j++) {

						NodeList channel = doc.getElementsByTagName("data_list");
						for (int i = 0; i < channel.getLength(); i++) {


							title_list = doc.getElementsByTagName("title");

							title = ((Element) title_list.item(i))
									.getTextContent();
							title_array_list.add(title);
							desc_list = doc.getElementsByTagName("description");
							desc = ((Element) desc_list.item(i)).getTextContent();
							desc_array_list.add(desc);
							product_list = doc.getElementsByTagName("product_id");

							product_id = ((Element) product_list.item(i))
									.getTextContent();
							product_id_array_list.add(product_id);
							img_list = doc.getElementsByTagName("image");
							image = ((Element) img_list.item(i)).getTextContent();
							image_array_list.add(image);						
							price_list = doc.getElementsByTagName("price");
							price= ((Element) price_list.item(i)).getTextContent();
							price_array_list.add(price);
							NodeList rating_list = doc.getElementsByTagName("rating");
							rating= ((Element) rating_list.item(i)).getTextContent();
							rating_array_list.add(rating);
							NodeList extra_node = doc.getElementsByTagName("extrastatus");
							String extra_status = ((Element) extra_node.item(i))
											.getTextContent();
							extra_status_list.add(extra_status );
							NodeList modify_node = doc.getElementsByTagName("modistatus");
							String modify_status = ((Element) modify_node.item(i))
										.getTextContent();
							modifier_status_list.add(modify_status );
						}
				}
				flag =true;
				}

			}
		
	return flag; 
		
	}
	 
	 
	
	private class FetchProductsAsyncClass extends AsyncTask<String, Void, Boolean>{

		@Override
		protected void onPreExecute() {

			// Cancelable, and shown only if it is not already visible.
			if(!Dialog.isShowing)
			{
				Dialog.setCancelable(true);
				Dialog.setMessage("Loading...");
				Dialog.show();		
			}

		}

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean result = getProductList();

			return result;
		}

		protected void onProgressUpdate(Integer... values) {
			
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			if(result){
				if(Dialog.isShowing)Dialog.dismiss();

				// One Product per title, built from the category name and id of the intent plus
				// the i-th entry of every parallel list.
				Product product[] = new Product[title_array_list.size()] ;
				for(int i=0;i<title_array_list.size();i++)
				{
					product[i] = new Product(category_name,category_id,product_id_array_list.get(i),image_array_list.get(i),title_array_list.get(i),desc_array_list.get(i),price_array_list.get(i),rating_array_list.get(i),extra_status_list.get(i),modifier_status_list.get(i));
				}
				adapter = new ProductListAdapter(RestaurantFoodItem.this.getParent(),"",product);
				list.setAdapter(adapter);	
				list.setClickable(false);
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(RestaurantFoodItem.this.getParent());
				// The test uses the saved preference, falling back to the static
				// RestaurantActivity.discount, but the banner text uses the static value. Example:
				// "10" shows "Get 10% discount on your order", while "0" or no value hides the
				// banner.
				if(pref.getString("discount",RestaurantActivity.discount)!=null)
				{
					if(!pref.getString("discount",RestaurantActivity.discount).equalsIgnoreCase("0"))
					{
						text_discount.setVisibility(View.VISIBLE);
						text_discount.setText("Get "+RestaurantActivity.discount+"% discount on your order");
					}else
					{
						text_discount.setVisibility(View.GONE);
					}
				}else
				{
					text_discount.setVisibility(View.GONE);
				}

			} 
			else{
				// Error is set only by a "fail" reply; a null response shows the generic "Try
				// Again".
				if(Error!=null){
					if(Dialog.isShowing)
						Dialog.dismiss();
					Toast.makeText(RestaurantFoodItem.this.getParent(), Error, Toast.LENGTH_SHORT).show();

				}
				else
				{
				if(Dialog.isShowing)Dialog.dismiss();
					Toast.makeText(RestaurantFoodItem.this.getParent(), "Try Again", Toast.LENGTH_SHORT).show();
				}

			}
		}

	}
	ProductListAdapter adapter;
	
	@Override
	public void onClick(View v) {
		if(v==btn_back){
				RestaurantGroup.group.back();
		}
		
	}

	/**
	 * Skips the default handling; back only pops RestaurantGroup's history.
	 */
	@Override
	public void onBackPressed() {
		
		RestaurantGroup.group.back();
	}
	/**
	 * True only for a connected, non-roaming active network; any exception gives false.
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
	CustomeProgressDialog Dialog;
	@Override
	public void onPause() {
	super.onPause();
	// Dismisses the loading dialog whenever the activity pauses, even if the fetch is still
	// running.
	Dialog.dismiss();
	}
}
