/*
 * Backs an expandable list of placed orders. Each group is one GroupDetails entry, and its
 * children are the order's line items. Every child field comes from its own list of lists indexed
 * as [group][child], so all of them must line up with the group array. getGroupView shows each
 * order's id and total. getChildView shows each item's name, quantity and price, along with
 * modifiers and extras for ordinary items.
 */
package com.velvobex.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.velvobex.GroupDetails;
import com.velvobex.ImageLoader;
import com.velvobex.LoginScreen;
import com.velvobex.R;

import java.util.ArrayList;

/**
 * Inflates new group and child rows on each call, so the ViewHolder stored in a row's tag is never
 * read back.
 */
public class PlacedOrderAdapter extends BaseExpandableListAdapter {
	final String TAG="LazyAdapterViewCard";
	GroupDetails[] distinct_order_token=null;
	ArrayList<String> distinct_order_total=null;
	/**
	 * Parallel nested lists: the outer index is the group position and the inner index is the
	 * child position. title_array_list alone sets the child count, so each other list needs at
	 * least as many entries per group.
	 */
	ArrayList<ArrayList<String>> title_array_list=null,quantity_array_list=null,price_array_list=null,product_id_array_list=null,modifier_list=null,
			extra_status_list=null,extras_name_list=null,extra_product_name_list=null;
	Context context;
	private LayoutInflater mInflater;
	SharedPreferences currency_preferences;
	private Activity activity;
	public ImageLoader imageLoader;
	Typeface open_sans_bold,open_sans_regular;
	Bitmap bmp;

	public static class ViewHolder{
		public TextView text;
		public TextView text1;
		public TextView text2;
		public TextView text_modifier;
		public TextView text_modifier_values;
		public TextView text_extras;
		public TextView text_extras_value;

		public TextView text_order_header;
		public TextView text_order_total;
	}

	/**
	 * Builds both typefaces from assets once here, so rows do not reload fonts each time they are
	 * drawn.
	 */
	public PlacedOrderAdapter(Context context,GroupDetails[] distinct_order_token,ArrayList<ArrayList<String>> title_array_list,
			ArrayList<ArrayList<String>> quantity_array_list,ArrayList<ArrayList<String>> price_array_list,
			ArrayList<ArrayList<String>> product_id_array_list,ArrayList<ArrayList<String>> modifier_list,
			ArrayList<ArrayList<String>> extra_status_list,ArrayList<ArrayList<String>> extras_name_list,
			ArrayList<ArrayList<String>> extra_product_name_list) {
		this.context=context;
		distinct_order_total=new ArrayList<String>();

		// The caller's arrays and lists are kept by reference.
		this.distinct_order_token=distinct_order_token;
		this.title_array_list=title_array_list;
		this.quantity_array_list=quantity_array_list;
		this.price_array_list=price_array_list;
		this.product_id_array_list=product_id_array_list;
		this.modifier_list=modifier_list;
		this.extra_status_list=extra_status_list;
		this.extras_name_list=extras_name_list;
		this.extra_product_name_list=extra_product_name_list;
		
		mInflater = LayoutInflater.from(context);
		currency_preferences=PreferenceManager.getDefaultSharedPreferences(context);

		open_sans_bold=Typeface.createFromAsset(context.getAssets(), "OpenSans_Bold.ttf");
		open_sans_regular=Typeface.createFromAsset(context.getAssets(), "OpenSans_Regular.ttf");
	}

	/**
	 * Returns the item title, which comes from the same list that getChildrenCount sizes.
	 */
	@Override
	public Object getChild(int group_position, int child_position) {
		return title_array_list.get(group_position).get(child_position);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * An extra_status of "0" marks an ordinary item, which shows its modifiers and extras. Any
	 * other value marks an extra, shown as "title(extra product name)" with every modifier and
	 * extras view hidden.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.view_plcaed_order_row, null);
		ViewHolder holder = new ViewHolder();
		holder.text = (TextView) convertView.findViewById(R.id.name_text);
		holder.text1 = (TextView) convertView.findViewById(R.id.quantity_text);
		holder.text2 = (TextView) convertView.findViewById(R.id.price_text);
		holder.text_modifier=(TextView)convertView.findViewById(R.id.text_modifier_title);
		holder.text_modifier_values=(TextView)convertView.findViewById(R.id.text_modifier_value);
		holder.text_extras=(TextView)convertView.findViewById(R.id.text_extras_title);
		holder.text_extras_value=(TextView)convertView.findViewById(R.id.text_extras_value);
		convertView.setTag(holder);
		holder.text.setTypeface(open_sans_bold);
		holder.text1.setTypeface(open_sans_bold);
		holder.text2.setTypeface(open_sans_bold);
		holder.text_modifier.setTypeface(open_sans_regular);
		holder.text_modifier_values.setTypeface(open_sans_regular);
		holder.text_extras.setTypeface(open_sans_regular);
		holder.text_extras_value.setTypeface(open_sans_regular);
		
		// equalsIgnoreCase throws NullPointerException if the stored status is null, so each entry
		// must be a non-null string.
		if(extra_status_list.get(groupPosition).get(childPosition).equalsIgnoreCase("0")){
			holder.text.setText(title_array_list.get(groupPosition).get(childPosition));
			// An empty string means the item has no modifiers, so both the modifier label and its
			// value are removed from the layout.
			if(modifier_list.get(groupPosition).get(childPosition).equalsIgnoreCase("")){
				holder.text_modifier.setVisibility(View.GONE);
				holder.text_modifier_values.setVisibility(View.GONE);
			}else{
				// Modifiers are stored joined by '#', so "Cheese#Onion" displays as
				// "Cheese,Onion".
				holder.text_modifier_values.setText(modifier_list.get(groupPosition).get(childPosition).replace("#", ","));	
			}
			if(extras_name_list.get(groupPosition).get(childPosition).equalsIgnoreCase("")){
				holder.text_extras.setVisibility(View.GONE);
				holder.text_extras_value.setVisibility(View.GONE);
			}else{
				holder.text_extras_value.setText(extras_name_list.get(groupPosition).get(childPosition).replace("#", ","));	
			}
		}else{
			// For example, title "Fries" with extra product name "Burger" shows as
			// "Fries(Burger)".
			holder.text.setText(title_array_list.get(groupPosition).get(childPosition)+"("+
					extra_product_name_list.get(groupPosition).get(childPosition)+")");
			holder.text_modifier.setVisibility(View.GONE);
			holder.text_extras.setVisibility(View.GONE);
			holder.text_modifier_values.setVisibility(View.GONE);
			holder.text_extras_value.setVisibility(View.GONE);
		}
		
		holder.text1.setText(quantity_array_list.get(groupPosition).get(childPosition));
		// Refreshes the shared static LoginScreen.currency_type from preferences and keeps the
		// current value when no preference is saved. The price text below does not use it.
		LoginScreen.currency_type = currency_preferences.getString("currency_type", LoginScreen.currency_type);
		// Formats the stored price to two decimals, so "4.5" shows as "4.50". A non-numeric price
		// throws NumberFormatException. The decimal separator follows the default locale.
		holder.text2.setText(String.format("%.2f", Double.parseDouble(price_array_list.get(groupPosition).get(childPosition))));
		return convertView;
	}

	/**
	 * The child count comes from the title list, which is the list the other nested lists must
	 * match.
	 */
	@Override
	public int getChildrenCount(int groupPosition) {
		return title_array_list.get(groupPosition).size();
	}

	
	/**
	 * Returns the GroupDetails object itself, while getGroupId returns the position.
	 */
	@Override
	public Object getGroup(int groupPosition) {
		return distinct_order_token[groupPosition];
	}

	@Override
	public int getGroupCount() {
		return distinct_order_token.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Reads order_id and total straight from the GroupDetails at this position and adds fixed
	 * "Order id: " and "Total: " prefixes.
	 */
	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		convertView = mInflater.inflate(R.layout.group_view_order, null);
		ViewHolder holder = new ViewHolder();
		holder.text_order_header=(TextView) convertView.findViewById(R.id.text_order_header);
		holder.text_order_total=(TextView) convertView.findViewById(R.id.text_order_total);
		convertView.setTag(holder);
		holder.text_order_header.setTypeface(open_sans_bold);
		holder.text_order_total.setTypeface(open_sans_bold);
		GroupDetails group_details=distinct_order_token[groupPosition];
		holder.text_order_header.setText("Order id: "+group_details.order_id);
		holder.text_order_total.setText("Total: "+group_details.total);		
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
}
