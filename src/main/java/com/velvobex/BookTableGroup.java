/*
 * Keeps a stack of decor views from activities started through this group's LocalActivityManager.
 * replaceView pushes a view and shows it, and back pops to the view below. onBack removes the
 * entry under the top and leaves the screen as it is.
 */
package com.velvobex;

import android.app.ActivityGroup;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;

/**
 * Hosts the table booking screens in one tab as a stack of decor views, starting with
 * BookTableSessionDetails. Child activities reach this instance through the static group.
 */
public class BookTableGroup extends ActivityGroup {
	final String TAG = "BookTableGroup";
	/**
	 * Static and replaced in every onCreate, so history and group always belong to the group
	 * created most recently.
	 */
	public static ArrayList<View> history;
	public static BookTableGroup group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		history = new ArrayList<View>();
		group = this;
		View view = getLocalActivityManager().startActivity("BookTableSessionDetails",
				new Intent(this, BookTableSessionDetails.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
				.getDecorView();
		replaceView(view);
	}

	public void replaceView(View v) {
		history.add(v);
		setContentView(v);
	}

	/**
	 * Shows the previous view. With one view or fewer left, the whole group finishes.
	 */
	public void back() {
		if (history.size() > 1) {
			history.remove(history.size() - 1);
			setContentView(history.get(history.size() - 1));
		} else {
			finish();
		}
	}

	/**
	 * Drops the view below the top without changing what is shown.
	 */
	public void onBack() {
		if (history.size() > 1) {
			history.remove(history.size() - 2);
		} else {
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Goes through the static group, which is the group created last, and not this instance's
		// own fields.
		group.back();
	}
}
