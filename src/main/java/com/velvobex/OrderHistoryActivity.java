/*
 * Shows a customer's past orders as a list and opens the detail screen for the order tapped.
 * onCreate reads the customer id from the default shared preferences, wires up the views and
 * starts an AsyncTask. That task's background step fetches XML and fills three parallel lists:
 * tokens, dates and order types. onPostExecute then runs on the UI thread and turns those lists
 * into Order rows labelled "date(type)". The lists and result_msg are instance fields written on
 * the background thread and read only after the task finishes. Tapping a row passes the token at
 * the same index to OrderHistoryDetails.
 */
package com.velvobex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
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

import com.velvobex.adapter.OrderListAdapter;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.util.ArrayList;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class OrderHistoryActivity extends ListActivity implements View.OnClickListener{
	
	final String TAG="OrderHistoryActivity";
	ListView listView1;
	/**
	 * Static reference that each onCreate sets to the newest instance; onPostExecute passes it to
	 * the adapter as its context.
	 */
	static Context ctx;
	private CustomeProgressDialog Dialog;
	TextView text_menu_title;
	RelativeLayout rel_list;
	/**
	 * Parallel lists: index i of the token, date and type lists describe the same order, because
	 * fetchOrderList fills all three in one loop iteration.
	 */
	ArrayList<String> order_token_list;
	ArrayList<String> date_list,order_type_list;
	
	/**
	 * Set on every failure path of fetchOrderList and shown as the toast text in onPostExecute.
	 */
	String cust_id=null,result_msg;
	OrderListAdapter adapter;
	Button btn_back;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.pending_tab_screen);

		ctx = this;
		Typeface open_sans_regular=Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		order_token_list=new ArrayList<String>();
		date_list=new ArrayList<String>();
		order_type_list=new ArrayList<String>();
        SharedPreferences prefs=PreferenceManager.getDefaultSharedPreferences(this);
        Dialog=new CustomeProgressDialog(this);
        // Falls back to the literal string "user_id" when no id is stored, and that value goes
        // into the request URL unchanged.
        cust_id=prefs.getString("user_id", "user_id");
        text_menu_title=(TextView)findViewById(R.id.text_menu_title);
        text_menu_title.setTypeface(open_sans_regular);
        btn_back=(Button)findViewById(R.id.btn_back);
        btn_back.setOnClickListener(this);
        rel_list=(RelativeLayout)findViewById(R.id.rel_body);
		listView1 = getListView();

		createListView();
		

	}

	public void createListView() {
		getOrderHistoryFromServer();
	}
	
	private void getOrderHistoryFromServer(){
		if(isNetworkConnected(OrderHistoryActivity.this)){
			String base_url=getResources().getString(R.string.webservice);
			// Example: with hotel_id 5 and customer 12 the URL is the webservice base followed by
			// order_history_list.php?hotel_id=5&customer_id=12.
			String URL=base_url+"order_history_list.php?hotel_id="+LoginScreen.hotel_id+"&customer_id="+cust_id;
			new MyAsyncTask().execute(URL);
		}
		else
		{
			Toast.makeText(OrderHistoryActivity.this, "No Network", Toast.LENGTH_SHORT).show();
		}
	}
	
	private class MyAsyncTask extends AsyncTask<String, Void, Boolean> {
		private String Error = null;

		@Override
		protected void onPreExecute() {
			

			// isShowing is read as a field of the dialog, so a dialog that is already visible is
			// left as it is rather than shown again.
			if (!Dialog.isShowing) {
					Dialog.setCancelable(true);

				Dialog.setMessage("Loading...");
				Dialog.show();
				
			}
		}

		@Override
		protected Boolean doInBackground(String... args) {
			// An exception thrown out of fetchOrderList leaves this false, which onPostExecute
			// treats as a failed fetch.
			boolean myResult = false;

			try {
				String OrderData = args[0];
				myResult = 	fetchOrderList(OrderData);					

			} catch (Exception e) {
				e.printStackTrace();
				this.Error = e.getMessage();
				
			}
			return myResult;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if (!result) {
						
			
				if (Dialog.isShowing) {

					Dialog.dismiss();
				}
				if(result_msg!=null)
				Toast.makeText(OrderHistoryActivity.this, result_msg, Toast.LENGTH_LONG).show();
				else 
				Toast.makeText(OrderHistoryActivity.this, "Try Again", Toast.LENGTH_LONG).show();
			} else {
				
				
				if (Dialog.isShowing) {

					Dialog.dismiss();
				}
				
				// When the response held no list elements, every child of the body layout is
				// removed instead of showing an empty list.
				if(order_token_list.size()>0){
					   
					// Sized from date_list while the check above uses order_token_list; both grow
					// in the same loop, so their sizes match.
					Order[] orders = new Order[date_list.size()];
						for(int i=0;i<date_list.size();i++){
							
							// Server codes are replaced in place with display labels, and any
							// other code passes through unchanged. Example: date D with type
							// "take_away" becomes the row "D(Take Away)".
							if(order_type_list.get(i).equalsIgnoreCase("home")) {
								order_type_list.set(i,"Home Delivery");
							}
							else if(order_type_list.get(i).equalsIgnoreCase("take_away")) {
								order_type_list.set(i,"Take Away");
							}
							else if(order_type_list.get(i).equalsIgnoreCase("inroom")) {
								order_type_list.set(i,"In Room");
							}
							else if(order_type_list.get(i).equalsIgnoreCase("office")) {
								order_type_list.set(i,"Office");
							}
							orders[i]=new Order(date_list.get(i)+"("+order_type_list.get(i)+")");
						}
						adapter = new OrderListAdapter(ctx, R.layout.listview_item_row,
								orders);
						listView1.setAdapter(adapter);
						adapter.setSelectedPosition(0);
						}else{
							if(rel_list!=null)
								rel_list.removeAllViews();
							}
			}	

		}

	}
	
	/**
	 * Runs on the background thread and appends to the shared lists. It returns true for any
	 * non-null response that lacks "fail", even one with zero list elements.
	 */
	private boolean fetchOrderList(String url){
		Document doc;
		NodeList order_nodelist,list_nodelist,ordertoken_nodelist,date_nodelist,order_type_nodelist;
		Element elem;
		String response="";
		try {
			response = CustomHttpResponse.getResponseGetMethod(url);
						
			if(response!=null){
				// A substring check: "fail" anywhere in the body, including inside an order field,
				// is treated as the server's failure reply.
				if(!response.contains("fail")){
				 doc = CustomDocumentBuilder.getDocumet(response);
				 order_nodelist = doc.getElementsByTagName("order_list");
				list_nodelist = doc.getElementsByTagName("list");
				
					// For the i-th list element the i-th order_token, date and order_type in
					// document order are taken, so each list is expected to hold one of each. If
					// one is missing, item(i) is null, the catch returns false, and rows added so
					// far stay in the lists.
					for (int i = 0; i < list_nodelist.getLength(); i++) {

						ordertoken_nodelist = doc.getElementsByTagName("order_token");
						elem = (Element) ordertoken_nodelist.item(i);
						String orderToken = elem.getTextContent();
						order_token_list.add(orderToken);
						
						date_nodelist = doc.getElementsByTagName("date");
						elem = (Element) date_nodelist.item(i);
						String date = elem.getTextContent();
						date_list.add(date);
						
						order_type_nodelist = doc.getElementsByTagName("order_type");
						elem = (Element) order_type_nodelist.item(i);
						String order_type = elem.getTextContent();
						order_type_list.add(order_type);
						

					}
				
					return true;
				}else{
					result_msg="No data available";
					return false;
				}
			}else{
				result_msg="Try Again";
				return false;
			}
					
		} catch (Exception e) {
			e.printStackTrace();
			result_msg="Error try again";
			return false;
		}
		
	}
	/**
	 * Static, so the last tapped position is shared by all instances.
	 */
	static int list_position;

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		list_position = position;
		adapter.setSelectedPosition(list_position);
		adapter.notifyDataSetChanged();
		Intent i=new Intent(OrderHistoryActivity.this, OrderHistoryDetails.class);
		// The token at the tapped row's index; OrderHistoryDetails reads it back under the
		// "order_token" extra key.
		i.putExtra("order_token", order_token_list.get(position).toString());
		startActivity(i);


	}
	private boolean  isNetworkConnected(Context context) {
	    ConnectivityManager cm = (ConnectivityManager)
	    context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    // False when there is no active network, or when that network is not both available and
	    // connected.
	    return cm.getActiveNetworkInfo() != null &&
	    cm.getActiveNetworkInfo().isAvailable() &&
	    cm.getActiveNetworkInfo().isConnected();
	    }

	@Override
	public void onClick(View v) {
		// Only the back button is registered with this listener.
		if(v==btn_back)
			finish();
		
	}
	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the progress dialog whenever the screen leaves the foreground; onPostExecute
		// checks isShowing before it dismisses again.
		Dialog.dismiss();
	}
}
