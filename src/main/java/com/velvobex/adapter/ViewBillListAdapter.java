/*
 * Binds an array of ViewBill items to list rows, showing each item's title, quantity and line
 * total (quantity times unit price) in a bold asset font. Rows are recycled through a ViewHolder
 * kept in the view's tag. Every getView call also appends the parsed quantity and unit price to
 * two parallel lists. calculateTotal sums those lists into a currency-prefixed grand total shown
 * in OrderHistoryDetails.
 */
package com.velvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.velvobex.LoginScreen;
import com.velvobex.OrderHistoryDetails;
import com.velvobex.R;
import com.velvobex.ViewBill;

import java.util.ArrayList;

public class ViewBillListAdapter extends ArrayAdapter<ViewBill> {

	final String TAG = "ViewBillListAdapter";
	Context context;
	int layoutResourceId;
	int int_qty = 0;
	double dprice;
	double original_price;
	String currency=null;
	ViewBill data[] = null;
	ViewHolder holder = null;

	Typeface open_sans_bold;
	
	ArrayList<Double> original_price_list = new ArrayList<Double>();
	ArrayList<Integer> qty_list = new ArrayList<Integer>();
	
	/**
	 * Loads the bold typeface once here, so getView reuses it for every row instead of reading the
	 * asset again per row.
	 */
	public ViewBillListAdapter(Context context, int layoutResourceId,
			ViewBill[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;

		this.data = data;

		open_sans_bold = Typeface.createFromAsset(context.getAssets(),
				"OpenSans_Bold.ttf");
		
		
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// The currency is re-read from default preferences on each call and falls back to
		// LoginScreen.currency_type when none is stored.
		SharedPreferences myPrefs = PreferenceManager.getDefaultSharedPreferences(context);
		currency=myPrefs.getString("currency_type",LoginScreen.currency_type);

	
		if (row == null) {
			// Casting context to Activity means the adapter must be built with an Activity
			// context, not an application context.
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);

			holder = new ViewHolder();

			holder.tv_title = (TextView) row.findViewById(R.id.tv_product_name);
			holder.tv_qty = (TextView) row.findViewById(R.id.tv_qty);
			holder.tv_price = (TextView) row.findViewById(R.id.tv_price);

			holder.tv_title.setTypeface(open_sans_bold);
			holder.tv_qty.setTypeface(open_sans_bold);
			holder.tv_price.setTypeface(open_sans_bold);
			
			row.setTag(holder);
		} else {
			holder = (ViewHolder) row.getTag();
		}

		ViewBill viewBill = data[position];
		// qty and price arrive as strings, and non-numeric values throw NumberFormatException
		// here. Example: qty "3" and price "2.5" give dprice 7.5, shown with two decimals, as 7.50
		// in an English locale.
		int_qty = Integer.parseInt(viewBill.qty);
		dprice = int_qty * Double.parseDouble(viewBill.price);
		
		original_price = Double.parseDouble(viewBill.price);
		
		qty_list.add(int_qty);
		original_price_list.add(original_price);

		holder.tv_title.setText(viewBill.title);
		
		holder.tv_qty.setText(String.valueOf(int_qty));
		
		holder.tv_price.setText(String.format("%.2f", dprice));
		
		
		

		return row;
	}

	private void calculateTotal() {
		
		double total = 0.0;
		for(int i=0; i<qty_list.size();i++){
			int in = qty_list.get(i);
			total = total + (in * original_price_list.get(i));
		}
		
		final String res = String.format("%.2f", total);
		OrderHistoryDetails.tv_total_price.setText(String.valueOf(currency+" "+res));
		
	}
	
	static class ViewHolder {
		TextView tv_title;
		TextView tv_qty;
		TextView tv_price;

		Button btn_add;
		Button btn_minus;
	}
}
