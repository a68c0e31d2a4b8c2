/*
 * Shows the line items and bill totals for one order, whose token arrives in the launching intent.
 * An AsyncTask fetches XML. On the background thread, fetchOrderList stores the customer and bill
 * fields and fills seven parallel product lists. onPostExecute builds ViewBill rows from the name,
 * quantity and price lists, then computes the displayed amounts from the server's total_amount.
 * The tax percent is added to that total, the discount percent is taken off the taxed amount, and
 * the grand total is rounded to whole units.
 */
package com.velvobex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.adapter.ViewBillListAdapter;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.util.ArrayList;
import java.util.Locale;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderHistoryDetails extends ListActivity implements View.OnClickListener{

	final String TAG="OrderHistoryDetails";
	static Context ctx;
	private CustomeProgressDialog Dialog;
	TextView name_text, quantity_text, price_text;
	TextView text_menu_title;

	/**
	 * These static views are reassigned in each onCreate, so they point at the most recently
	 * created instance.
	 */
	public static TextView tv_total_price = null;
	public static ListView listView1;
	public static RelativeLayout liner_list;
	TextView text_cart_header,txttable,tv_tax,tv_total,text_discount,tv_viewbill,tv_title,tv_final_amount;

	Button btn_ok,btn_back;
	TextView text_total_amount_value,text_sales_tax_value,text_discount_value;

	/**
	 * total accumulates quantity times price over the rows in onPostExecute; final_total holds the
	 * rounded grand total.
	 */
	double total=0,final_total=0.0;
	Intent comingIntent=null;
	ViewBillListAdapter adapter;
	
	String order_token;
	
	/**
	 * Raw strings taken from the customer_details element. onPostExecute parses discount,
	 * total_amount and sales_tax as numbers without a catch, so each must hold a numeric string.
	 */
	String delivery_charges,discount,total_amount,sales_tax,table_number,customer_name;
	
	TextView tv_delivery_charges=null,tv_final_amount_value=null;

	/**
	 * Parallel lists in which index j comes from the j-th tag of each name; only name, quantity
	 * and price feed the bill rows.
	 */
	ArrayList<String> product_name_list=new ArrayList<String>();
	ArrayList<String> quantity_list=new ArrayList<String>();
	ArrayList<String> price_list=new ArrayList<String>();
	ArrayList<String> product_id_list=new ArrayList<String>();
	ArrayList<String> product_category_id_list=new ArrayList<String>();
	ArrayList<String> product_rating_list=new ArrayList<String>();
	ArrayList<String> product_fav_status_list=new ArrayList<String>();


	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_history_details);
	
		ctx = this;
		comingIntent = this.getIntent();
		// Token put in the extras by OrderHistoryActivity; it goes into the request URL as it is.
		order_token = comingIntent.getStringExtra("order_token");
		Dialog=new CustomeProgressDialog(this);
		btn_back=(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		btn_ok=(Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		
		
		text_menu_title=(TextView)findViewById(R.id.text_menu_title);
		
		
		name_text = (TextView) findViewById(R.id.name_text);
		quantity_text = (TextView) findViewById(R.id.quantity_text);
		price_text = (TextView) findViewById(R.id.price_text);
		text_cart_header = (TextView) findViewById(R.id.txt_cart_header);

		txttable=(TextView)findViewById(R.id.txttable);
		tv_total_price = (TextView) findViewById(R.id.total_amount);
		tv_final_amount_value=(TextView)findViewById(R.id.grandtotal);
		
		tv_tax = (TextView) findViewById(R.id.tax_service);
		text_discount = (TextView) findViewById(R.id.discount);
		text_total_amount_value= (TextView) findViewById(R.id.total_amount_value);
		text_sales_tax_value= (TextView) findViewById(R.id.tax_service_value);
		text_discount_value= (TextView) findViewById(R.id.discount_value);

		Typeface open_sans_regular=Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");     
        text_menu_title.setTypeface(open_sans_regular);

		liner_list = (RelativeLayout) findViewById(R.id.rel_body);
		// get a reference to the ListView holder
		listView1 = this.getListView();

		createListView();

	}

	public void createListView() {
		getHistoryDetailsFromServer();

	}
	
	private void getHistoryDetailsFromServer(){
		
		if(isNetworkConnected(OrderHistoryDetails.this)){
			String base_url=getResources().getString(R.string.webservice);
			// Example: hotel_id 5 and token T give the base followed by
			// order_details_for_customer.php?hotel_id=5&order_token=T.
			String URL=base_url+"order_details_for_customer.php?hotel_id="+LoginScreen.hotel_id+"&order_token="+order_token;
			new MyAsyncTask().execute(URL);
		}
		else
		{
			Toast.makeText(OrderHistoryDetails.this, "No Network", Toast.LENGTH_SHORT).show();
		}
		
	}
	
	private class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String Error = null;

		@Override
		protected void onPreExecute() {
			
			if (!Dialog.isShowing) {
				Dialog.setCancelable(true);
				Dialog.setMessage("In progress...");
				Dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// fetchOrderList already catches its own exceptions, so this catch only guards the
			// call itself and leaves the result false.
			Boolean myResult = false;

			try {
				String URL = args[0];
				myResult = fetchOrderList(URL);

			} catch (Exception e) {
				e.printStackTrace();
				this.Error = e.getMessage();
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (result) {
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
				// With no products the body layout is emptied, but the code still sets an empty
				// adapter and fills in the totals.
				if (product_name_list.size() <= 0) {
					if (liner_list != null)
						liner_list.removeAllViews();
				}
				ViewBill[] bill_lines = new ViewBill[product_name_list.size()];
				for(int i=0;i<product_name_list.size();i++){
					bill_lines[i]=new ViewBill(product_name_list.get(i), quantity_list.get(i), price_list.get(i));
					// Quantity must be an integer string and price a decimal string; for example
					// "2" and "3.50" add 7.0 to total.
					int m=Integer.parseInt(quantity_list.get(i));
					double p=Double.parseDouble(price_list.get(i));
					total+=(m * p);
				}
				adapter = new ViewBillListAdapter(ctx,
						R.layout.view_history_details_list_cell, bill_lines);
				listView1.setAdapter(adapter);
				
				// Rounds to two decimals through a Locale.US string, so the decimal point parses
				// back whatever the device locale.
				total=Double.parseDouble(String.format(Locale.US, "%.2f", total));
				
				tv_tax.setText("Service Tax ("+sales_tax+"%)");
				text_discount.setText("Discount ("+discount+"%)");
				
				// total_amount is reformatted to two decimals first, so tax and discount are
				// worked out from this rounded value. Both are parsed back, so they are
				// formatted with a decimal point whatever the device's locale.
				total_amount=String.format(Locale.US, "%.2f",Double.parseDouble(total_amount));
				text_total_amount_value.setText(" " + total_amount);
				
				// Worked example: total_amount 100.00, sales_tax 5 and discount 10 give d = 105.0.
				// The tax shows +5.00 and the discount, 10% of 105, shows -10.50. final_total =
				// round(94.5) = 95, shown as 95.00.
				double d=Double.parseDouble(total_amount)+Double.parseDouble(sales_tax)*Double.parseDouble(total_amount)/100;
				// These amounts use the default locale in String.format, since they are only
				// displayed and never parsed back.
				text_sales_tax_value.setText(" +" + String.format("%.2f",(Double.parseDouble(sales_tax)*Double.parseDouble(total_amount)/100)));
				text_discount_value.setText(" -" + String.format("%.2f",(Double.parseDouble(discount)*d/100)));
				
				// Math.round drops the fraction, so the grand total is always shown with .00.
				final_total=Math.round(d-(Double.parseDouble(discount)*d/100));
				// Currency comes from the "currency_type" preference, falling back to
				// LoginScreen.currency_type.
				tv_final_amount_value.setText("Grand Total : "+PreferenceManager.getDefaultSharedPreferences(OrderHistoryDetails.this)
						.getString("currency_type",LoginScreen.currency_type) +" "+ String.format("%.2f",final_total));
				txttable.setText("Table Number:" + table_number);
			} else {
				Toast.makeText(OrderHistoryDetails.this, "Error Occur Try Again", Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			}

		}

	}
	
	/**
	 * Background-thread parser that returns true only for a non-null body without "fail". Every
	 * other case, including any exception, returns false.
	 */
	private boolean fetchOrderList(String url){
		try {
			Document doc;
			NodeList product_nodelist=null,customerdetails_nodelist,customer_name_nodelist,delivery_charges_nodelist,
			discount_nodelist,total_amount_nodelist,sales_tax_nodelist,table_no_nodelist,productmain_nodelist,
			product_id_nodelist,product_name_nodelist,quantity_nodelist,price_nodelist,category_id_nodelist,
			rating_nodelist,favorite_status_nodelist;
			Element elem1;
			
			String responseBody = CustomHttpResponse.getResponseGetMethod(url);
			
			if (responseBody != null) {
				doc = CustomDocumentBuilder.getDocumet(responseBody);
				if (!responseBody.contains("fail")) {
					
					customerdetails_nodelist=doc.getElementsByTagName("customer_details");
					
					// The fields are overwritten for each customer_details element, so with
					// several the last one wins. With none they stay null, and parsing
					// total_amount in onPostExecute then throws.
					for(int i=0;i<customerdetails_nodelist.getLength();i++){
						customer_name_nodelist=doc.getElementsByTagName("customer_name");
						delivery_charges_nodelist=doc.getElementsByTagName("delivery_charges");
				 		discount_nodelist=doc.getElementsByTagName("discount_percent");
				 		total_amount_nodelist=doc.getElementsByTagName("total_amount");
				 		sales_tax_nodelist=doc.getElementsByTagName("sales_tax");
				 		table_no_nodelist=doc.getElementsByTagName("table_no");
				 		
				 		elem1=(Element)customer_name_nodelist.item(i);
				 		customer_name=elem1.getTextContent();
				 		
				 		elem1=(Element)delivery_charges_nodelist.item(i);
				 		delivery_charges=elem1.getTextContent();
				 		
				 		elem1=(Element)discount_nodelist.item(i);
				 		discount=elem1.getTextContent();
				 		
				 		elem1=(Element)total_amount_nodelist.item(i);
				 		total_amount=elem1.getTextContent();
				 		
				 		elem1=(Element)sales_tax_nodelist.item(i);
				 		sales_tax=elem1.getTextContent();
				 		
				 		elem1=(Element)table_no_nodelist.item(i);
				 		table_number=elem1.getTextContent();
					}
					
					// product_nodelist is assigned only inside this loop. With no product_list
					// element it stays null, and the getLength call below throws, which the catch
					// turns into false.
					productmain_nodelist=doc.getElementsByTagName("product_list");
					for(int k=0;k<productmain_nodelist.getLength();k++){
						product_nodelist=doc.getElementsByTagName("product");
					}
					
					// Each field is the j-th tag of its name across the whole document, so every
					// product needs all seven child tags for the indexes to line up.
					for(int j=0;j<product_nodelist.getLength();j++){
						product_id_nodelist=doc.getElementsByTagName("product_id");
						product_name_nodelist=doc.getElementsByTagName("product_name");
						quantity_nodelist=doc.getElementsByTagName("quantity");
						price_nodelist=doc.getElementsByTagName("price");
						rating_nodelist=doc.getElementsByTagName("rating");
						category_id_nodelist=doc.getElementsByTagName("category_id");
						favorite_status_nodelist=doc.getElementsByTagName("favorite_status");
						
						// A missing tag makes item(j) null. The resulting exception returns false
						// and leaves the lists partly filled.
						String product_id=((Element)product_id_nodelist.item(j)).getTextContent();
						product_id_list.add(product_id);
						
						String product_name=((Element)product_name_nodelist.item(j)).getTextContent();
						product_name_list.add(product_name);
						
						String quantity=((Element)quantity_nodelist.item(j)).getTextContent();
						quantity_list.add(quantity);

						String price=((Element)price_nodelist.item(j)).getTextContent();
						price_list.add(price);
						
						String rating=((Element)rating_nodelist.item(j)).getTextContent();
						product_rating_list.add(rating);
						
						String category_id=((Element)category_id_nodelist.item(j)).getTextContent();
						product_category_id_list.add(category_id);
						
						String favorite_status=((Element)favorite_status_nodelist.item(j)).getTextContent();
						product_fav_status_list.add(favorite_status);

					}
					return true;
				}else{
					return false;
				}
			}
		} 
		
		catch (Exception e) {
			e.printStackTrace();
					
		}
		// Reached after any caught exception and when the response body is null.
		return false;
	}

	private boolean  isNetworkConnected(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)
	    context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    return cm.getActiveNetworkInfo() != null &&
	    cm.getActiveNetworkInfo().isAvailable() &&
	    cm.getActiveNetworkInfo().isConnected();
	    }

	@Override
	public void onClick(View v) {
		// Both the back and OK buttons close the screen.
		if(v==btn_back)
			finish();
		if(v==btn_ok)
			finish();
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress dialog whenever the screen leaves the foreground; onPostExecute
		// checks isShowing before dismissing again.
		Dialog.dismiss();
	}

}
