/*
 * Hosts the restaurant tab's screens as views in one window and keeps a back stack of them.
 * onCreate starts RestaurantActivity through the local activity manager and pushes its view. Child
 * screens reach this instance through the static group field to push or pop views.
 */
package com.velvobex;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class RestaurantGroup extends ActivityGroup {
	final String TAG="RestaurantGroup";
	public static ArrayList<View> history;
	public static RestaurantGroup group;
	String Error=null;
	String result_msg="";
	String rest_id,parent;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent coming_intent=getIntent();
		rest_id=coming_intent.getStringExtra("rest_id");
		parent=coming_intent.getStringExtra("parent");
		history = new ArrayList<View>();
		group = this;
		View view = getLocalActivityManager().startActivity("RestaurantActivity",
				new Intent(this, RestaurantActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("rest_id", rest_id).putExtra("parent", parent))
				.getDecorView();
		replaceView(view);
	}
	
	public void replaceView(View v) {
		
		history.add(v);
		setContentView(v);
	}
	public void back() {
		// Example: history [A, B, C] becomes [A, B] and B is shown; with one view left, the group
		// finishes.
		if(history.size() > 1)
		{	
			
			history.remove(history.size()-1);
			setContentView(history.get(history.size()-1));
		}else {
			finish();
		}
	}
	
	public void onBack() {
		
		  if (history.size() > 1) {
			  
              // Drops the view below the top without changing what is shown: [A, B, C] becomes [A,
              // C].
              history.remove(history.size() - 2);
         } else {
              finish();
         }
	}

	@Override
	public void onBackPressed() {
		group.back();
	}
	
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
}
