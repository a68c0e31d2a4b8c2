/*
 * Hosts the favorites screen inside an activity group and keeps a stack of shown views, so back
 * returns to the previous view. onCreate starts FavoriteListScreen as a child with the incoming
 * rest_id and pushes its window's view. replaceView pushes a view and shows it. back pops the top
 * view and shows the new top, or finishes when only one view is left. The static group and history
 * fields let child screens reach this instance.
 */
package com.velvobex;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

public class FavoriteGroup extends ActivityGroup {

	public static FavoriteGroup group;
	final String TAG = "favoriteGroup";
	public static ArrayList<View> history;
	String rest_id;
	String result_msg = "";
	String Error = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		rest_id = getIntent().getStringExtra("rest_id");
		
		history = new ArrayList<View>();

		group = this;

		View view = getLocalActivityManager().startActivity("FavoriteListActivity", new Intent(this, FavoriteListScreen.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP).putExtra("rest_id", rest_id)).getDecorView();

		replaceView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	public void onBack() {
		if (history.size() > 1) {
			// Removes the view beneath the top one and leaves the current view on screen; with a
			// single view left, it finishes the group instead.
			history.remove(history.size() - 2);
		} else {
			finish();
		}
	}

	public void onBackPressed() {
		group.back();
	}

	

}
