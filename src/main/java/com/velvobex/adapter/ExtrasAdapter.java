/*
 * Lists the extras offered for a food item, each with a title, price, image, quantity and plus and
 * minus buttons. Each button changes the Extra's qty string in the array in place. It also writes
 * the same value into FoodItem.extra_qty_list at the row's position, so that static list must have
 * at least as many entries as the array, in the same order. The minus button stops at "0".
 */
package com.velvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvobex.Extra;
import com.velvobex.FoodItem;
import com.velvobex.ImageLoader;
import com.velvobex.R;

public class ExtrasAdapter extends BaseAdapter {

	final String TAG = "LazyAdapterForExtras";

	private Activity activity;
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	/**
	 * The Extra objects are changed in place, so the caller sharing this array sees the new
	 * quantities.
	 */
	Extra extra[] = null;
	Bitmap bmp;
	/**
	 * A single field that every getView call overwrites, rather than a local holder for each row.
	 */
	ViewHolder holder;
	/**
	 * Scratch value shared by both buttons on every row, and set from the row's qty at the start
	 * of each click.
	 */
	String extra_qty = "0";

	public ExtrasAdapter(Activity a, Extra[] extra1) {
		activity = a;
		extra = extra1;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader = new ImageLoader(activity.getApplicationContext());

	}

	@Override
	public int getCount() {

		return extra.length;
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
		View vi = inflater.inflate(R.layout.extras_layout, null);
		holder = new ViewHolder();
		holder.text_title = (TextView) vi.findViewById(R.id.text_extra_title);
		holder.text_price = (TextView) vi.findViewById(R.id.text_extra_price);
		holder.image = (ImageView) vi.findViewById(R.id.img_extra);
		holder.text_qty = (TextView) vi.findViewById(R.id.text_qty);
		holder.btn_qty_minus = (Button) vi.findViewById(R.id.btn_qty_minus);
		holder.btn_qty_add = (Button) vi.findViewById(R.id.btn_qty_add);

		vi.setTag(holder);
		holder.text_title.setText(extra[position].title);

		holder.text_price.setText(extra[position].price);
		holder.text_qty.setText(extra[position].qty);
		// The quantity is also kept as a tag under the R.id.text_qty key.
		holder.text_qty.setTag(R.id.text_qty, extra[position].qty);

		try {
			holder.image.setTag(extra[position].image_path);
			imageLoader.DisplayImage(extra[position].image_path, holder.image);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.btn_qty_add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// For example, qty "2" becomes "3" and is written to the array and to
				// FoodItem.extra_qty_list, after which notifyDataSetChanged redraws the rows from
				// the array. A non-numeric qty throws NumberFormatException.
				extra_qty = extra[position].qty;
				extra_qty = String.valueOf(Integer.parseInt(extra_qty) + 1);
				extra[position].qty = extra_qty;
				FoodItem.extra_qty_list.set(position, extra_qty);
				notifyDataSetChanged();
				holder.text_qty.setText(extra_qty);

			}

		});

		holder.btn_qty_minus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				extra_qty = extra[position].qty;
				// "1" becomes "0", while "0" stays "0" but is still written back and the list is
				// still refreshed.
				if (!extra_qty.equalsIgnoreCase("0")) {
					extra_qty = String.valueOf(Integer.parseInt(extra_qty) - 1);
				}
				extra[position].qty = extra_qty;
				FoodItem.extra_qty_list.set(position, extra_qty);
				notifyDataSetChanged();
				holder.text_qty.setText(extra_qty);

			}

		});

		return vi;
	}

	public static class ViewHolder {
		public TextView text_title;
		public TextView text_price;
		public TextView text_qty;
		Button btn_qty_add;
		Button btn_qty_minus;
		public ImageView image;

	}

}
