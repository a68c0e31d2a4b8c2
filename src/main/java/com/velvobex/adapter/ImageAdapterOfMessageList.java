/*
 * Shows a list of messages, each row pairing a message with its date and time read at the same
 * index from three parallel lists. getCount uses only the message list, so the date and time lists
 * must hold at least as many entries or getView throws IndexOutOfBoundsException.
 */
package com.velvobex.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velvobex.R;

import java.util.ArrayList;

public class ImageAdapterOfMessageList extends BaseAdapter {
	String TAG="ImageAdapter";
	Bitmap bmp;
	int currentHour;
	int currentMinute;
	Context mContext;
	int count=0;
	LayoutInflater mInflater=null;
	String quantity,notes,category_added_to_cart;
	ViewHolder2 holder2 = null;
	Dialog dialog;
	Boolean flag=false;
	int index;
	ArrayList<String> message_list,date_list,time_list;
	public ImageAdapterOfMessageList(Context context,ArrayList<String> message_list,ArrayList<String> date_list,ArrayList<String> time_list) {
		mContext = context;
		// The caller's lists are kept by reference, so changes the caller makes show after
		// notifyDataSetChanged.
		this.message_list=message_list;
		this.date_list=date_list;
		this.time_list=time_list;
		mInflater = LayoutInflater.from(context);
	}
	public int getCount() {
		return message_list.size();
	}
	/**
	 * Returns the position itself rather than the message, so callers of getItem get an Integer.
	 */
	public Object getItem(int position) {
		return position;
	}
	public long getItemId(int position) {
		return position;
	}
	/**
	 * Inflates a new row on every call and ignores convertView, so no row view is reused.
	 */
	public View getView(final int position, View convertView, ViewGroup parent){
		convertView = mInflater.inflate(R.layout.message_details, null);
		holder2 = new ViewHolder2();
		holder2.text_message=(TextView) convertView.findViewById(R.id.text_message);
		holder2.text_date_time=(TextView) convertView.findViewById(R.id.text_date_time);
		holder2.text_message.setText(message_list.get(position));
		// Joins date and time with one space, so "12/03" and "10:15" show as "12/03 10:15".
		holder2.text_date_time.setText(date_list.get(position)+" "+time_list.get(position));		
		return convertView;
	}	

	static class ViewHolder2{
		TextView text_message,text_date_time;		
	}
}
