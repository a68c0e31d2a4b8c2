/*
 * Writes cart lines into the local order database and keeps the current order token in the default
 * shared preferences. insertItemCart makes sure a token exists, multiplies unit price by quantity
 * and stores the line under that token and RestaurantActivity.rest_id. updateProduct rewrites the
 * quantity and total of an existing product. Each database helper opens its own
 * LocalOrderListDatabase and closes it after its single call.
 */
package com.velvobex;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.velvobex.database.LocalOrderListDatabase;

import java.util.Calendar;
import java.util.GregorianCalendar;

public class AddToCart {
	Context context;
	SharedPreferences pref = null;
	SharedPreferences.Editor edit_pref = null;

	public AddToCart(Context context) {
		super();
		this.context = context;
		// Preferences and their editor are fetched once here and reused by every call on this
		// instance.
		pref = PreferenceManager.getDefaultSharedPreferences(this.context);
		edit_pref = pref.edit();
	}

	public void insertItemCart(String category_id, String product_id,
			String product_name, String quantity, String price,
			String modifier_name, String extra_ids, String extra_names,
			String notes) {
		// A new token is made only when no token is stored and FoodItem.order_code is also null,
		// since that static value is the fallback. The current time in milliseconds becomes the
		// token and the table code is reset to "0". commit writes synchronously, so the read below
		// sees the new token.
		if (pref.getString("order_token", FoodItem.order_code) == null) {
			FoodItem.QRcode="0";
			Calendar calender = GregorianCalendar.getInstance();
			FoodItem.order_code = String.valueOf(calender.getTimeInMillis());
			edit_pref.putString("table_code",FoodItem.QRcode);
			edit_pref.putString("order_token", FoodItem.order_code);
			edit_pref.commit();
		}
		
		// Line total as a double string: price "2.5" and quantity "3" give "7.5". A non-integer
		// quantity throws NumberFormatException before anything is stored.
		String total_price = String.valueOf(Double.parseDouble(price)
				* Integer.parseInt(quantity));
		insertItemToCart(category_id, product_id, product_name, quantity,
				total_price,
				pref.getString("order_token", FoodItem.order_code),
				RestaurantActivity.rest_id, modifier_name, extra_ids,
				extra_names, notes);
		Toast.makeText(context, "Item Added to your Order", Toast.LENGTH_SHORT).show();
	}

	public void updateProduct(String product_id, String quantity, String price) {
		// The row for product_id gets the new quantity and its total, replacing the stored values
		// rather than adding to them.
		String totlat_price = String.valueOf(Double.parseDouble(price)
				* Integer.parseInt(quantity));
		updateQuantityN(quantity, product_id);
		updatePriceN(totlat_price, product_id);
		Toast.makeText(context, "Item Added to your Order", Toast.LENGTH_SHORT).show();
	}

	private void insertItemToCart(String category_id, String product_id,
			String product_name, String quantity, String price,
			String order_token, String rest_id, String modifier_name,
			String extra_ids, String extra_names, String notes) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context);
		cart_db.insert(category_id, product_id, product_name,
				quantity, price, order_token, rest_id, modifier_name,
				extra_ids, extra_names, notes);
		cart_db.db_close();
	}

	/**
	 * Reads a product's stored quantity through the two-argument constructor and closes the
	 * database before returning.
	 */
	private String getProductQuantity(String product_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context,
				null);
		String qty = cart_db.getProductQuantityByProductId(product_id);
		cart_db.db_close();
		return qty;
	}

	private String getProductPriceByProductId(String product_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context,
				null);
		String price = cart_db.getProductPriceByProductId(product_id);
		cart_db.db_close();
		return price;
	}

	private void updateQuantityN(String total_qty, String product_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context);
		cart_db.updateQuantityN(total_qty, product_id);
		cart_db.db_close();
	}

	private void updatePriceN(String price, String product_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context);
		cart_db.updatePriceN(price, product_id);
		cart_db.db_close();
	}
}
