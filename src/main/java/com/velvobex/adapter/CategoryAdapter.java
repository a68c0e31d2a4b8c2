/*
 * Lists categories from an array as rows, each with a title and a thumbnail loaded through
 * ImageLoader, and alternates row background and text colour by position. Both fonts are created
 * once in the constructor and reused for every row. Tapping a row starts RestaurantFoodItem with
 * the category id and name inside RestaurantGroup's local activity manager. That activity's decor
 * view is then swapped into the group, so navigation stays within it.
 */
package com.velvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvobex.Category;
import com.velvobex.ImageLoader;
import com.velvobex.R;
import com.velvobex.RestaurantFoodItem;
import com.velvobex.RestaurantGroup;

public class CategoryAdapter extends BaseAdapter {

	final String TAG = "LazyAdapter";

	private Activity activity;
	/**
	 * Static, so each new adapter replaces the inflater shared by all instances.
	 */
	private static LayoutInflater inflater = null;
	public ImageLoader imageLoader;
	Category category_list[] = null;
	Bitmap bmp;
	Typeface open_sans_bold, open_sans_regular;

	public CategoryAdapter(Activity a, Category[] category_list1) {
		activity = a;
		category_list = category_list1;
		inflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The image loader gets the application context rather than the activity itself.
		imageLoader = new ImageLoader(activity.getApplicationContext());
		// Typefaces are read from assets once per adapter instead of once per row.
		open_sans_bold = Typeface.createFromAsset(activity.getAssets(),
				"OpenSans_Bold.ttf");
		open_sans_regular = Typeface.createFromAsset(activity.getAssets(),
				"OpenSans_Regular.ttf");

	}

	@Override
	public int getCount() {

		// The number of rows equals the array length.
		return category_list.length;
	}

	@Override
	public Object getItem(int position) {

		// Returns the index, not the Category.
		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi = inflater.inflate(R.layout.restaurantbar_list, null);
		ViewHolder holder = new ViewHolder();
		holder.layout = (RelativeLayout) vi.findViewById(R.id.rl_1);
		holder.text = (TextView) vi.findViewById(R.id.tv_title_link);
		holder.text_more_info = (TextView) vi
				.findViewById(R.id.text_category_more_info);
		holder.image = (ImageView) vi.findViewById(R.id.img_src);

		// The holder is stored as the tag even though each row is freshly inflated and never
		// reused.
		vi.setTag(holder);

		holder.text.setTypeface(open_sans_bold);
		holder.text_more_info.setTypeface(open_sans_regular);

		// alternate row background and text colours
		if (position % 2 == 0) {
			// Positions 0, 2, 4 and so on are the first, third and fifth rows, so they take this
			// background and the first colour; positions 1, 3 and so on take the else branch.
			holder.layout.setBackgroundResource(R.drawable.new_appy_cust_odd_bg);
			holder.text.setTextColor(Color.parseColor("#016d72"));
			holder.text_more_info.setTextColor(Color.parseColor("#016d72"));
		} else {
			holder.layout.setBackgroundResource(R.drawable.new_appy_cust_even_bg);
			holder.text.setTextColor(Color.parseColor("#454545"));
			holder.text_more_info.setTextColor(Color.parseColor("#454545"));
		}

		holder.text.setText(category_list[position].title);

		try {
			// The thumbnail URL is set as the image's tag before loading. Any exception here is
			// printed and the row is still returned, without its image.
			holder.image.setTag(category_list[position].thumbnail_url);
			imageLoader.DisplayImage(category_list[position].thumbnail_url,
					holder.image);
		} catch (Exception e) {
			e.printStackTrace();
		}

		holder.layout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				Intent l = new Intent(activity, RestaurantFoodItem.class);

				// The category id and title travel as the extras "category_id" and
				// "category_name".
				l.putExtra("category_id", category_list[position].id);
				l.putExtra("category_name", category_list[position].title);
		
				// RestaurantGroup.group is a static reference and must be set before any tap. The
				// activity is started under the id "RestaurantGroup" with FLAG_ACTIVITY_CLEAR_TOP.
				View view = RestaurantGroup.group.getLocalActivityManager()
						.startActivity("RestaurantGroup",
								l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();

				// set the above view in this group view exactly where the
				// intent activity was started from.
				RestaurantGroup.group.replaceView(view);
			}
		});

		return vi;
	}

	/**
	 * Holder for a category row's title, info text, thumbnail and clickable layout.
	 */
	public static class ViewHolder {
		public TextView text;
		public TextView text_more_info;
		public ImageView image;
		public RelativeLayout layout;
	}

}
