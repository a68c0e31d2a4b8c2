/*
 * Inflates or reuses a row per order, sets its txtTitle from the array, and colors the row at
 * selectedPosition orange and every other row transparent. setSelectedPosition does not notify the
 * list, so callers must have it redrawn.
 */
package com.velvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.velvobex.Order;
import com.velvobex.R;

/**
 * Rows of the order history. The selected row is drawn apart from the others.
 */
public class OrderListAdapter extends ArrayAdapter<Order> {

	final String TAG = "OrderListAdapter";
	Context context;
	int layoutResourceId;
	Order data[] = null;
	/**
	 * -1 matches no position, so no row is highlighted until one is chosen.
	 */
	int selectedPosition = -1;

	public OrderListAdapter(Context context, int layoutResourceId, Order[] data) {
		super(context, layoutResourceId, data);
		this.layoutResourceId = layoutResourceId;
		this.context = context;
		this.data = data;
	}

	public void setSelectedPosition(int position) {
		selectedPosition = position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		if (row == null) {
			LayoutInflater inflater = ((Activity) context).getLayoutInflater();
			row = inflater.inflate(layoutResourceId, parent, false);
		}

		TextView txtTitle = (TextView) row.findViewById(R.id.txtTitle);
		txtTitle.setText(data[position].title);

		if (position == selectedPosition) {
			row.setBackgroundColor(Color.rgb(255, 165, 0));
		} else {
			// Reused rows keep their last color, so every row that isn't selected must be reset
			// here.
			row.setBackgroundColor(Color.TRANSPARENT);
		}
		return row;
	}
}
