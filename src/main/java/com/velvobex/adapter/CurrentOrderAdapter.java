/*
 * Shows the cart rows. An entry with extra_status "0" is a product with its modifiers and extras;
 * an entry with "1" is an extra attached to a product and is shown as "title(product name)". The
 * delete icon lowers the quantity by one and recomputes the total price from the unit price. When
 * the quantity is 1, the entry is removed instead: a product loses its LocalOrderListDatabase row
 * and its extras, while an extra is deleted from ExtrasDatabase and dropped from its product's
 * '#'-separated id and name lists. After every change, ViewCardActivity is restarted inside
 * ViewCardGroup so the cart is rebuilt from the databases. Each database helper method opens a
 * connection, does one operation and closes it.
 */
package com.velvobex.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvobex.CurrentOrders;
import com.velvobex.ImageLoader;
import com.velvobex.LoginScreen;
import com.velvobex.R;
import com.velvobex.ViewCardActivity;
import com.velvobex.ViewCardGroup;
import com.velvobex.database.ExtrasDatabase;
import com.velvobex.database.LocalOrderListDatabase;

public class CurrentOrderAdapter extends BaseAdapter {

	public ImageLoader imageLoader;
	Context context;
	/**
	 * The rows' status, quantity and price are all strings and are parsed when needed.
	 */
	CurrentOrders current_order[] = null;
	final String TAG = "LazyAdapterViewCard";
	Bitmap bmp;

	private LayoutInflater mInflater = null;
	SharedPreferences currency_preferences;
	Typeface open_sans_bold, open_sans_regular;

	public CurrentOrderAdapter(Context context,
			CurrentOrders[] current_order1) {
		this.context = context;
		current_order = current_order1;
		mInflater = LayoutInflater.from(this.context);
		currency_preferences = PreferenceManager
				.getDefaultSharedPreferences(context);
		open_sans_bold = Typeface.createFromAsset(context.getAssets(),
				"OpenSans_Bold.ttf");
		open_sans_regular = Typeface.createFromAsset(context.getAssets(),
				"OpenSans_Regular.ttf");

	}

	@Override
	public int getCount() {

		return current_order.length;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		// A fresh row is inflated for each call and convertView is ignored.
		View vi = mInflater.inflate(R.layout.view_card, null);

		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) vi.findViewById(R.id.name_text);
		holder.text1 = (TextView) vi.findViewById(R.id.quantity_text);
		holder.text2 = (TextView) vi.findViewById(R.id.price_text);

		holder.text3 = (TextView) vi.findViewById(R.id.text_modifier_value);
		holder.text4 = (TextView) vi.findViewById(R.id.text_extras_value);
		holder.text5 = (TextView) vi.findViewById(R.id.text_extras_title);
		holder.text6 = (TextView) vi.findViewById(R.id.text_modifier_title);

		holder.image = (ImageView) vi.findViewById(R.id.img_delete);
		holder.image.setFocusable(true);
		holder.image.setClickable(true);

		vi.setTag(holder);

		holder.text.setTypeface(open_sans_bold);
		holder.text1.setTypeface(open_sans_bold);
		holder.text2.setTypeface(open_sans_bold);

		holder.text3.setTypeface(open_sans_regular);
		holder.text4.setTypeface(open_sans_regular);
		holder.text5.setTypeface(open_sans_regular);
		holder.text6.setTypeface(open_sans_regular);

		// A status of "0" marks a product row and "1" an extra row. Any other value leaves the
		// name and quantity views with their layout defaults.
		if (current_order[position].extra_status.equalsIgnoreCase("0")) {

			holder.text.setText(current_order[position].title);

			holder.text1.setText(current_order[position].quantity);

			// An empty modifier string hides both modifier views. Otherwise the list is appended
			// to the label's own text with '#' turned into ',', so "Large#Spicy" appears as the
			// label followed by " Large,Spicy". Appending to getText only works once because the
			// row is always freshly inflated.
			if (current_order[position].modifiers.equalsIgnoreCase("")) {

				holder.text3.setVisibility(View.GONE);
				holder.text6.setVisibility(View.GONE);

			} else {
				holder.text6.setText(holder.text6.getText()
						+ " "
						+ current_order[position].modifiers.replace("#",
								","));

			}
			// Same rule for extras: if none, both views are hidden; otherwise the '#'-separated
			// titles are appended to the label with ',' in place of '#'.
			if (current_order[position].extra_title.equalsIgnoreCase("")) {

				holder.text4.setVisibility(View.GONE);
				holder.text5.setVisibility(View.GONE);

			} else {

				holder.text5.setText(holder.text5.getText()
						+ " "
						+ current_order[position].extra_title.replace(
								"#", ","));

			}

		} else if (current_order[position].extra_status.equalsIgnoreCase("1")) {

			// For example, title "Cheese" with extra_product_name "Burger" shows "Cheese(Burger)".
			// Extra rows never show modifier or extra details.
			holder.text.setText(current_order[position].title + "("
					+ current_order[position].extra_product_name + ")");
			holder.text1.setText(current_order[position].quantity);

			holder.text3.setVisibility(View.GONE);
			holder.text4.setVisibility(View.GONE);
			holder.text5.setVisibility(View.GONE);
			holder.text6.setVisibility(View.GONE);

		}

		// Refreshes the static LoginScreen.currency_type from default preferences, and keeps its
		// current value when the key is absent.
		LoginScreen.currency_type = currency_preferences.getString("currency_type",
				LoginScreen.currency_type);

		// The stored price is parsed and shown with two decimals in the default locale, so "12.5"
		// becomes 12.50. A non-numeric price throws NumberFormatException.
		holder.text2.setText(String.format("%.2f",Double.parseDouble(current_order[position].price)));

		holder.image.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				if (current_order[position].extra_status.equalsIgnoreCase("0")) {
					// price holds the row total, so the unit price is total divided by quantity.
					// For example, quantity "3" with price "9.0" gives a unit price of 3.0, a new
					// quantity of "2" and a new total of "6.0".
					if (Integer.parseInt(current_order[position].quantity) != 1) {
						String single_item_price = String.valueOf(Double
								.parseDouble(current_order[position].price)
								/ Double
										.parseDouble(current_order[position].quantity));
						String total_item_quantity = String.valueOf(Integer
								.parseInt(current_order[position].quantity) - 1);
						String item_total_price = String.valueOf(Double
								.parseDouble(single_item_price)
								* Integer.parseInt(total_item_quantity) );
						
						updateQuantityByProductId(
								current_order[position].product_id,
								total_item_quantity, item_total_price);

					} else {
						// The product row is removed by its numeric id, and then every extra
						// stored under that product id is removed too.
						deleteProductItem(Integer
								.parseInt(current_order[position].product_id));
						deleteExtraByProductId(current_order[position].product_id); // if
																					// product
																					// contain
																					// extra
																					// delete
																					// from
																					// extra

					}

				} else {

					// Same arithmetic as for products, but the new quantity and total go to the
					// extras table. On an extra row, extra_product_id holds the parent product's
					// id and product_id holds the extra's own id.
					if (Integer.parseInt(current_order[position].quantity) != 1) {

						String single_item_price = String.valueOf(Double
								.parseDouble(current_order[position].price)
								/ Double
										.parseDouble(current_order[position].quantity));
						String total_item_quantity = String.valueOf(Integer
								.parseInt(current_order[position].quantity) - 1);
						String item_total_price = String.valueOf(Double
								.parseDouble(single_item_price)
								* Integer.parseInt(total_item_quantity));

						updateExtras(
								current_order[position].extra_product_id,
								current_order[position].product_id,
								total_item_quantity, item_total_price);

					} else {

						// The parent product's id and name lists are read before the extra's row
						// is deleted. The name list must have at least as many '#' entries as the
						// id list, because names are read at the same index.
						String old_extra_ids_list = getExtraIdsListFromProduct(current_order[position].extra_product_id);
						String old_extra_name_list = getExtraNameListFromProduct(current_order[position].extra_product_id);

						String extra_ids[] = old_extra_ids_list.split("#");
						String extra_name[] = old_extra_name_list.split("#");

						String new_extra_ids_list = "", new_extra_name_list = "";

						deleteExtraByExtraId(
								current_order[position].product_id,
								current_order[position].extra_product_id);
						for (int j = 0; j < extra_ids.length; j++) {


							// Every entry but this extra is kept.
							if (!extra_ids[j].equalsIgnoreCase(current_order[position].product_id)) {

								// The first kept entry starts each list without a leading '#', and
								// later ones are joined with '#'. For example, ids "4#7#9" with
								// names "Cheese#Bacon#Egg", removing extra 7, give "4#9" and
								// "Cheese#Egg". A duplicate of the removed id is dropped as well.
								if ((new_extra_ids_list).length() == 0) {

									new_extra_ids_list = extra_ids[j];
									new_extra_name_list = extra_name[j];

								} else {

									new_extra_ids_list = new_extra_ids_list + "#"
											+ extra_ids[j];
									new_extra_name_list = new_extra_name_list + "#"
											+ extra_name[j];
								}

							} 
						}

						// //// update the extras products id and name
						// in the product table, once, empty when none is left
						updateExtrasInProductTable(current_order[position].extra_product_id,
								new_extra_ids_list, new_extra_name_list);

					}
				}

				// The adapter's array is never changed here, so the cart view is rebuilt instead:
				// ViewCardActivity is restarted with FLAG_ACTIVITY_CLEAR_TOP and its decor view
				// replaces the group's content. ViewCardGroup.group must be set before any tap.
				Intent i = new Intent(ViewCardGroup.group.getBaseContext(),
						ViewCardActivity.class);

				View view = ViewCardGroup.group.getLocalActivityManager()
						.startActivity("ViewCardGroup",
								i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				ViewCardGroup.group.replaceView(view);

				ViewCardGroup.group.onBack();

			}
		});

		return vi;
	}

	/**
	 * Holder for the name, quantity, price, the modifier and extra views with their labels, and
	 * the delete icon.
	 */
	public static class ViewHolder {
		public TextView text;
		public TextView text1;
		public TextView text2;
		public TextView text3;
		public TextView text4;
		public ImageView image;
		public TextView text5;
		public TextView text6;

	}

	public void updateQuantityByProductId(String product_id, String quantity,
			String price) {

		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context);

		// Writes the already-decremented quantity and recomputed total for the product id.
		cart_db.updateQuantityByProductId(product_id, quantity, price);
		cart_db.db_close();
	}

	public void deleteProductItem(int id) {

		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context);
		// Takes the id already parsed to int by the caller.
		cart_db.deleteItem(id);
		cart_db.db_close();
	}

	public void deleteExtraByProductId(String product_id) {
		ExtrasDatabase extra_db = new ExtrasDatabase(context);
		// The product id is parsed to int here, so a non-numeric id throws before any delete.
		extra_db.deleteItemByProductId(Integer.parseInt(product_id));
		extra_db.dbClose();
	}

	
	/*
	 * Get the '#'-separated extra ids list of the product from the local
	 * order list
	 */
	public String getExtraIdsListFromProduct(String product_id){
		// Read-only lookup through the two-argument constructor with null, unlike the writing
		// helpers. The connection is closed before the list is returned.
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context, null);
		String extra_id_list = cart_db.getProductExtrasIdList(product_id);
		cart_db.db_close();
		return extra_id_list;
	}

	
	/*
	 * Get the '#'-separated extra names list of the product from the local
	 * order list
	 */
	public String getExtraNameListFromProduct(String product_id) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context, null);
		String extra_name_list = cart_db.getProductExtrasNameList(product_id);
		cart_db.db_close();
		return extra_name_list;
	}
	
	/*
	 * Delete the extra from the extras database
	 */
	public void deleteExtraByExtraId(String product_id, String extra_product_id){
		
		ExtrasDatabase extra_db = new ExtrasDatabase(context);
		// Removes the one extra identified by both ids, not every extra of the product.
		extra_db.deleteExtras(product_id, extra_product_id);
		extra_db.dbClose();
	}
	
	/*
	 *  Update the extra names and ids for the product in product database 
	 */
	public void updateExtrasInProductTable(String product_id, String extra_ids, String extra_names){
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(context);
		// Replaces the product's stored extra id and name lists with the rebuilt ones, which may
		// be empty.
		cart_db.updateExtars(product_id, extra_ids, extra_names);
		cart_db.db_close();
	}
	
	
	public void updateExtras(String extra_product_id, String product_id, String quantity, String price){
		
		ExtrasDatabase extra_db = new ExtrasDatabase(context);
		// Passes the extra row's extra_product_id first and its product_id second, with the new
		// quantity and total.
		extra_db.updateExtrasyByProductId(extra_product_id, product_id, quantity, price);
		extra_db.dbClose();
	}

	
}
