/*
 * Shows the stored notification messages as a list and, when the C2DMMessageReceiver screen field
 * is "cart", clears the rows for the current order token. onCreate reads the token from the
 * launching intent, loads three lists from MessageDatabase and hands them to
 * ImageAdapterOfMessageList. The static is_in_fornt flag, kept by onResume and onPause, and the
 * static context let a broadcast receiver either refresh this screen through autoRefresh or start
 * it anew.
 */
package com.velvobex;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.velvobex.adapter.ImageAdapterOfMessageList;
import com.velvobex.database.MessageDatabase;

import java.util.ArrayList;

public class MessageListActivity extends ListActivity implements OnClickListener{
	Button btn_ok;
	ArrayList<String> message_list = new ArrayList<String>();
	ArrayList<String> date_list = new ArrayList<String>();
	ArrayList<String> time_list = new ArrayList<String>();
	String order_token = "";
	/**
	 * True only between onResume and onPause; read from outside to decide whether a running list
	 * can be refreshed instead of launched again.
	 */
	static Boolean is_in_fornt = false;
	ImageView img_close;
	/**
	 * Holds the most recently created instance, so autoRefresh and deleteAllNotificationMessages
	 * both depend on onCreate having run at least once.
	 */
	static Context context;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.message_list);
		order_token = getIntent().getStringExtra("order_token");
		context = this;
		
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		
		img_close = (ImageView)findViewById(R.id.img_close);
		img_close.setOnClickListener(this);

		// Each list is read with its own database open and close, and the adapter receives the
		// three side by side, matched by position.
		message_list = getMessageList();
		date_list = getDateList();
		time_list = getTimeList();
		setListAdapter(new ImageAdapterOfMessageList(this,message_list,date_list,time_list));
		if(C2DMMessageReceiver.screen.equalsIgnoreCase("cart")){
			deleteAllNotificationMessages(order_token);
		}
	}

	@Override
	public void onClick(View v) {
		if(v == btn_ok){
			if(C2DMMessageReceiver.screen.equalsIgnoreCase("cart")){
				deleteAllNotificationMessages(order_token);
				C2DMMessageReceiver.screen = "";
			}
			finish();
		}
		if(v == img_close){
			if(C2DMMessageReceiver.screen.equalsIgnoreCase("cart")){
				deleteAllNotificationMessages(order_token);
				C2DMMessageReceiver.screen = "";
			}
			finish();
		}
	}

	@Override
	public void onResume(){
		super.onResume();
		is_in_fornt = true;
	}

	@Override
	public void onPause(){
		super.onPause();
		is_in_fornt = false;
	}
	
	public static void autoRefresh(String screen,String order_token){
		Intent i = new Intent(context,MessageListActivity.class);
		// CLEAR_TOP clears any activities above an existing instance, so the list comes back to
		// the front carrying the new token.
		i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("order_token", order_token);
		context.startActivity(i);
	}

	public ArrayList<String> getMessageList(){
		MessageDatabase msg_db = new MessageDatabase(this, null);
		ArrayList<String> msg_list = msg_db.getMessageList();
		msg_db.db_close();
		return msg_list;
	}
	
	public ArrayList<String> getDateList(){
		MessageDatabase msg_db = new MessageDatabase(this, null);
		ArrayList<String> date_list = msg_db.getDateList();
		msg_db.db_close();
		return date_list;
	}
	
	public ArrayList<String> getTimeList(){
		MessageDatabase msg_db = new MessageDatabase(this, null);
		ArrayList<String> time_list = msg_db.getTimeList();
		msg_db.db_close();
		return time_list;
	}
	
	public static void deleteAllNotificationMessages(String order_token){
		MessageDatabase msg_db = new MessageDatabase(context);
		msg_db.deleteOrderByOrderToken(order_token);
		// Rows stored with an empty token are removed as well as the rows of the given order.
		msg_db.deleteOrderByOrderToken("");
		msg_db.db_close();
	}
}
