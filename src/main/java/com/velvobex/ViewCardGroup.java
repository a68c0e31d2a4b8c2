/*
 * Hosts the cart screens as embedded activities and keeps a static stack of their decor views, so
 * embedded screens can push, pop or prune views through the static group reference. On creation it
 * picks the root screen from two database counts. If there are no local orders but at least one
 * previous order, it shows the previous-order screen, and otherwise the current cart. Back presses
 * pop the stack, and the group finishes once only the root view is left.
 */
package com.velvobex;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.database.PreviousOrderListDatabase;

import java.util.ArrayList;

public class ViewCardGroup extends ActivityGroup  {
	final String TAG = "RestaurantGroup";
	/**
	 * Set in onCreate so embedded activities can reach this group.
	 */
	public static ViewCardGroup group;
	/**
	 * Stack of displayed views with the top at the end. It is recreated empty on each onCreate, so
	 * an older group instance loses its entries.
	 */
	public static ArrayList<View> history;
	View view = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ViewCardGroup.history = new ArrayList<View>();
		group = this;

		// Start the root activity within the group and get its view
		if (getLocalOrdercount() == 0 && getPreviousOrderCount() != 0) {
			view = getLocalActivityManager()
					.startActivity(
							"ViewCardActivity",
							new Intent(ViewCardGroup.this,
									ViewPreviouseCardActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
		} else {
			view = getLocalActivityManager()
					.startActivity(
							"ViewCardActivity",
							new Intent(ViewCardGroup.this,
									ViewCardActivity.class)
									.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
		}
		// Replace the view of this ActivityGroup
		replaceView(view);

	}

	/**
	 * Pushes the view and shows it. Callers must start the activity first and pass its decor view.
	 */
	public void replaceView(View v) {
		
		history.add(v);
		
		setContentView(v);

	}

	/**
	 * Pops the top view and shows the one now on top. With a single view left it finishes the
	 * group instead.
	 */
	public void back() {
		
		if (history.size() > 1) {
		
			history.remove(history.size()-1);
			
			setContentView(history.get(history.size()-1));
			
		} else {
			
			finish();
			
		}

	}
	
	/**
	 * Removes the entry just below the top and leaves the shown view unchanged. A later back()
	 * then skips that screen, e.g. [root, prev, new] becomes [root, new].
	 */
	public void onBack()
	{
		if (history.size() > 1) {
			
			history.remove(history.size()-2);
			
		} else {
			
			finish();
			
		}
	}

	@Override
	public void onBackPressed() {

		group.back();

	}

	public int getPreviousOrderCount() {
		PreviousOrderListDatabase prev_cart_db = new PreviousOrderListDatabase(
				ViewCardGroup.this, null);

		int count = prev_cart_db.getPreviousOrderCount();

		prev_cart_db.db_close();

		return count;

	}

	public int getLocalOrdercount() {
		LocalOrderListDatabase cart_db;
		cart_db = new LocalOrderListDatabase(ViewCardGroup.this, null);
		int count = cart_db.getCount();
		cart_db.db_close();
		return count;

	}

}
