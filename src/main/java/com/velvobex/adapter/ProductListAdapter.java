/*
 * Lists menu products. Each row lets the user pick a quantity that is written to the local cart
 * database, or open a detail screen. When the adapter is built, it looks up the quantity already
 * in the cart for each product, and it keeps those quantities in a list parallel to the product
 * array. Tapping the cart icon checks the current time against two daily opening windows read from
 * preferences. Only inside one of those windows does it show the quantity dialog, whose choice
 * updates the list and inserts or updates the cart row. Tapping the details area starts FoodItem
 * inside the favourites or restaurant activity group, depending on the call_from string given to
 * the constructor.
 */
package com.velvobex.adapter;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.AddToCart;
import com.velvobex.FavoriteGroup;
import com.velvobex.FoodItem;
import com.velvobex.ImageLoader;
import com.velvobex.LoginScreen;
import com.velvobex.Product;
import com.velvobex.R;
import com.velvobex.RestaurantGroup;
import com.velvobex.database.LocalOrderListDatabase;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The inflater is static, so building a new adapter replaces the one every instance uses.
 */
public class ProductListAdapter extends BaseAdapter {
	final String TAG="LazyAdapter1";
	private Activity activity;
	private static LayoutInflater inflater=null;	
	public ImageLoader imageLoader;
	Product[] product=null;
	/**
	 * Holds whichever row getView built most recently, and showQuantityList works through this
	 * shared field rather than the tapped row.
	 */
	ViewHolder holder;
	SharedPreferences currency_preference;	
	/**
	 * One quantity string per product at the same index, filled from the cart database in the
	 * constructor and changed when a quantity is chosen.
	 */
	ArrayList<String> selected_quantity_list=null;
	AddToCart add_cart;
	/**
	 * Index of the chosen entry in the quantity adapter, or -1 when nothing is chosen yet.
	 */
	int spn_position=-1;
	ArrayAdapter<String> adapter=null;
	String call_form;
	
	Typeface open_sans_regular,open_sans_italic,open_sans_bold;
	Bitmap bmp;
	public static class ViewHolder{
		public TextView text,text1,text2,text4;		
		public ImageView image,cart_img,img_extra,img_modify;			
		RelativeLayout layout,layout_details;
	}
	/**
	 * Opens and closes a database connection once per product while filling
	 * selected_quantity_list, so construction costs one query per product.
	 */
	public ProductListAdapter(Activity act,String call_from,Product[] product) {
		activity = act;
		call_form=call_from;
		this.product=product;
		this.selected_quantity_list=new ArrayList<String>();
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		currency_preference=PreferenceManager.getDefaultSharedPreferences(act);
		imageLoader=new ImageLoader(activity.getApplicationContext());

		open_sans_bold=Typeface.createFromAsset(activity.getAssets(), "OpenSans_Bold.ttf");	
		open_sans_italic=Typeface.createFromAsset(activity.getAssets(), "OpenSans_Italic.ttf");	
		open_sans_regular=Typeface.createFromAsset(activity.getAssets(), "OpenSans_Regular.ttf");	
		//Get the quantity already in the cart for each product
		for(int i=0;i<this.product.length;i++){
			selected_quantity_list.add(getQuantityByProductId(this.product[i].product_id));
		}		
	}

	public int getCount() {
		return product.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) {
		// Inflates a new row on each call and ignores convertView, and it replaces the shared
		// holder each time.
		View vi = inflater.inflate(R.layout.fooditem, null);				
		holder = new ViewHolder();
		holder.layout=(RelativeLayout) vi.findViewById(R.id.rl_1);
		holder.text = (TextView) vi.findViewById(R.id.tv_title_link);
		holder.text1 = (TextView) vi.findViewById(R.id.tv_desc_new);
		holder.text2 = (TextView) vi.findViewById(R.id.tv_price_new);
		holder.layout_details=(RelativeLayout) vi.findViewById(R.id.layout_details);
		holder.text4=(TextView) vi.findViewById(R.id.text_qty);
		
		holder.image = (ImageView) vi.findViewById(R.id.img_src);
		holder.cart_img=(ImageView) vi.findViewById(R.id.img_spinner);
		holder.img_extra=(ImageView) vi.findViewById(R.id.img_extra);
		holder.img_modify=(ImageView) vi.findViewById(R.id.img_modifier);
		
		vi.setTag(holder);
		holder.text.setTypeface(open_sans_bold);
		holder.text1.setTypeface(open_sans_regular);
		holder.text2.setTypeface(open_sans_bold);				
		holder.text4.setTypeface(open_sans_regular);
		holder.text1.setTextColor(Color.parseColor("#5e5e5e"));
		holder.text2.setTextColor(Color.parseColor("#a3140e"));
		
		// Rows 0, 2, 4 and so on get the first background, a blue cart icon and a teal title. Odd
		// rows get the second background and a dark grey title.
		if(position%2 ==0){
			holder.layout.setBackgroundResource(R.drawable.new_appy_cust_odd_bg);
			holder.cart_img.setImageResource(R.drawable.cart_blue);	
			holder.text.setTextColor(Color.parseColor("#016d72"));			

		}else{
			holder.layout.setBackgroundResource(R.drawable.new_appy_cust_even_bg);
			holder.cart_img.setImageResource(R.drawable.cart_black);
			holder.text.setTextColor(Color.parseColor("#454545"));									
		}	
		
		if(product[position].extra_status.equalsIgnoreCase("0")){
			holder.img_extra.setVisibility(View.GONE);
		}else{
			holder.img_extra.setVisibility(View.GONE);
		}
		
		if(product[position].modifier_status.equalsIgnoreCase("0")){
			holder.img_modify.setVisibility(View.GONE);
		}else{
			holder.img_modify.setVisibility(View.GONE);
		}

		
		holder.text.setText(product[position].title);
		holder.text1.setText(product[position].description);
		// Updates the shared static currency with the saved preference and keeps the current value
		// as the default. The price then shows as that currency, a space and two decimals, so "7"
		// becomes "<currency> 7.00".
		LoginScreen.currency_type = currency_preference.getString("currency_type", LoginScreen.currency_type);
		holder.text2.setText(LoginScreen.currency_type+ " " + String.format("%.2f", Double.parseDouble(product[position].price)));	
		holder.text4.setText(selected_quantity_list.get(position));
		try{
			// The string "no" marks a product without an image. In that case the image view is
			// removed and the title is widened. Any exception in this block is only printed, so
			// the row still appears.
			if(!product[position].image_url.equalsIgnoreCase("no")) {
				
				holder.image.setTag(product[position].image_url);
				imageLoader.DisplayImage(product[position].image_url, holder.image);
			}else {
				holder.text.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
				holder.text1.setWidth(30);
				holder.image.setVisibility(View.GONE);
			}
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		// Ordering is allowed only inside the opening hours. Otherwise a toast is shown and no
		// dialog opens.
		holder.cart_img.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	
				String opening_time = currency_preference.getString("opening_time", LoginScreen.opening_time);
				String closing_time = currency_preference.getString("closing_time", LoginScreen.closing_time);
				// Each preference holds two "HH:mm" times joined by a comma. opening_time gives
				// the first window's start and end, and closing_time gives the second window's. A
				// value without a comma makes indexOf return -1, and substring then throws.
				String opening1 = opening_time.substring(0, opening_time.indexOf(","));
				String opening2 = opening_time.substring(opening_time.indexOf(",")+1);	
				String closing1 = closing_time.substring(0, closing_time.indexOf(","));
				String closing2 = closing_time.substring(closing_time.indexOf(",")+1);

				Calendar c = Calendar.getInstance();
				SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm");
				String timeNow = time_formatter.format(c.getTime());

				// Converts every time to milliseconds since midnight so the values compare as
				// numbers. Any string that is not digits, a colon and digits becomes 0.
				long mrng_opening= timeInMilliseconds(opening1);
				long mrng_closing= timeInMilliseconds(opening2);
				long eve_opening= timeInMilliseconds(closing1);
				long eve_closing= timeInMilliseconds(closing2);
				long current_time = timeInMilliseconds(timeNow);	

				// The comparisons are strict, so the exact start and end minutes count as closed.
				// For example, with windows "09:00,14:00" and "18:00,22:00", a time of 13:15
				// (47,700,000) lies between 32,400,000 and 50,400,000, so the dialog opens.
				if((current_time > mrng_opening && current_time < mrng_closing) || (current_time > eve_opening && current_time < eve_closing)) {
					showQuantityList(position);
				}else {
					Toast.makeText(activity, "Sorry unable to create order right now. Restaurant is closed.", Toast.LENGTH_LONG).show();	
				}

			}
		});

		// Passes the product's fields as extras and starts FoodItem inside the owning group's
		// local activity manager, then swaps in the new activity's decor view as the group's
		// content.
		holder.layout_details.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {	       
				Intent intent = new Intent(activity, FoodItem.class);	   
				intent.putExtra("category_id", product[position].category_id);
				intent.putExtra("category_name", product[position].category_name);
				intent.putExtra("call_from", call_form);
				intent.putExtra("product_id", product[position].product_id);
				intent.putExtra("title", product[position].title);
				intent.putExtra("description", product[position].description);
				intent.putExtra("price", product[position].price);
				intent.putExtra("image", product[position].image_url);
				intent.putExtra("rating", product[position].rating);
				
				// The match on "fav" ignores case. Any other call_from value uses the restaurant
				// group.
				if(call_form.equalsIgnoreCase("fav")){
					View view = FavoriteGroup.group.getLocalActivityManager() .startActivity("FavoriteGroup",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					FavoriteGroup.group.replaceView(view);
				}else{
					View view = RestaurantGroup.group.getLocalActivityManager() .startActivity("RestaurantGroup",intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
					RestaurantGroup.group.replaceView(view);
				}
				         
			}
		});

		return vi;
	}	

	/**
	 * Shows a single-choice dialog of quantities taken from the R.array.quantity resource. The
	 * row's stored quantity is preselected when it appears in that array.
	 */
	public void showQuantityList(final int position) {    
		// Turns off clicks on the holder's cart icon until a quantity is chosen, and the dialog's
		// click handler turns them back on.
		holder.cart_img.setClickable(false);	
		String[] data=activity.getResources().getStringArray(R.array.quantity);
		adapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_dropdown_item, data);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		notifyDataSetChanged();	
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setTitle("Select Quantity");

		// An empty quantity means the product is not in the cart yet, so no entry is preselected.
		// A stored value missing from the array also gives -1 from getPosition.
		if(selected_quantity_list.get(position).length()!=0){
			spn_position=adapter.getPosition(selected_quantity_list.get(position));
		}else{
			spn_position=-1;	
		}	

		// On selection, stores the chosen quantity for this product and redraws the list. It then
		// inserts a new cart row when the database reports no row for the product id, and
		// otherwise updates the quantity and price of the existing row.
		builder.setSingleChoiceItems(adapter, spn_position, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int item) {   
				add_cart=new AddToCart(activity);

				spn_position=item;
				String quantity=adapter.getItem(spn_position);
				selected_quantity_list.set(position, quantity);	
				notifyDataSetChanged();
				holder.cart_img.setClickable(true);
				// A null result from the lookup means the product id is not in the cart yet.
				if(getIsAlredyProductId(product[position].product_id)== null){
					add_cart.insertItemCart(product[position].category_id, product[position].product_id, product[position].title, 
							selected_quantity_list.get(position), product[position].price,"","","","");
				}else{
					add_cart.updateProduct(product[position].product_id, selected_quantity_list.get(position), product[position].price);					
				}
				dialog.dismiss();	
			}
		});
		AlertDialog alert = builder.create();	
		// Checks the preselected entry again on the built dialog's list view before showing it.
		alert.getListView().setItemChecked(spn_position, true);
		alert.show();	
	}

	/**
	 * Opens a database connection, reads the cart quantity for one product and closes the
	 * connection before returning.
	 */
	public String getQuantityByProductId(String product_id){
		LocalOrderListDatabase cart_db=new LocalOrderListDatabase(activity, null);
		String quantity=cart_db.getProductQuantityByProductId(product_id);
		cart_db.db_close();
		return quantity;	
	}

	/**
	 * Returns the database's result for this product id, which the dialog treats as "not in cart"
	 * when it is null.
	 */
	public String getIsAlredyProductId(String product_id){
		LocalOrderListDatabase cart_db=new LocalOrderListDatabase(activity, null);
		String is_exist=cart_db.getIsAlredyProductId(product_id);
		cart_db.db_close();
		return is_exist;
	}

	// Converts "HH:mm" to milliseconds since midnight; 0 if it doesn't match
	public long timeInMilliseconds(String time) {
		// matches() must cover the whole string, so "09:30" works, but "09:30 AM" or "9.30"
		// returns 0.
		Pattern pattern = Pattern.compile("(\\d+):(\\d+)" );  
		Matcher matcher = pattern.matcher(time);
		long ms;	

		if (matcher.matches()) {
			int hrs = Integer.parseInt(matcher.group(1));
			int min = Integer.parseInt(matcher.group(2));

			// For example, "09:30" gives 9 × 3,600,000 + 30 × 60,000 = 34,200,000 ms.
			ms = (hrs * 60L * 60L * 1000L) + (min * 60 * 1000);

			return ms;
		}
		else {
			return 0;
		}
	} 
	
}
