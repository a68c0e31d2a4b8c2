/*
 * Helpers that drive the menu, the cart and the order dialogs the way a user would, for tests of
 * ordering and of what comes after. Tab screens are started by hand from the intent of
 * TabBarActivity.tabHost's current tab, dialogs are found by a view they hold, and started screens
 * are popped from the application's queue of started activities. The usual sequence is openMenu,
 * quickAdd, setting WebService's hours, then orderTakeAway or orderHomeDelivery; placeOrder
 * bundles one such run.
 */
package com.velvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;

import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import webservice.WebService;

/** Steps of the menu and the cart, as the user takes them, for tests of ordering and after. */
public abstract class OrderTestBase extends AppTestBase {

	/** A service window from before 00:00 to after 23:59: the order's time is always inside. */
	protected static final String ALL_DAY = ",24:00";

	/**
	 * Logs in, taps the dashboard button (btn_restaurant or btn_home_delivery) and starts tab 0
	 * as the TabHost would; its menu screen sets RestaurantActivity.rest_id. Returns tab 0.
	 */
	protected RestaurantGroup openMenu(int dashboardButton) {
		// Goes through the dashboard, which sets up the TabBarActivity that openCart later needs.
		return openTab(dashboard(), dashboardButton, RestaurantGroup.class);
	}

	/** The product list's quick add: AddToCart as ProductListAdapter calls it. */
	protected static void quickAdd(Activity menu, String category, String product, String title,
			String quantity, String price) {
		// The four trailing empty strings fill the remaining item fields of insertItemCart.
		new AddToCart(menu).insertItemCart(category, product, title, quantity, price, "", "", "",
				"");
	}

	/** Tab 3 made current and started as the TabHost would. */
	protected static ViewCardGroup openCart() {
		// The tab must be made current first, because currentTab() returns the intent of the
		// current tab.
		TabBarActivity.tabHost.setCurrentTab(3);
		return Robolectric.buildActivity(ViewCardGroup.class, currentTab()).setup().get();
	}

	protected static Activity screen(ViewCardGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** btn_order on the cart, then "Yes" in the confirmation. */
	protected static void order(ViewCardGroup group) {
		// Assumes the cart is the group's current screen.
		screen(group).findViewById(R.id.btn_order).performClick();
		dialogWith(R.id.btn_yes).findViewById(R.id.btn_yes).performClick();
		// Idling lets the next popup appear before the caller looks for it.
		idle();
	}

	/** Opens tab 3 and orders the cart as take-away, chosen in the order type popup. */
	protected static ViewCardGroup orderTakeAway() {
		ViewCardGroup group = openCart();
		order(group);
		// The order type popup is told apart from other dialogs by its take-away radio button.
		Dialog type = dialogWith(R.id.rb_take_away);
		((RadioButton) type.findViewById(R.id.rb_take_away)).setChecked(true);
		type.findViewById(R.id.btn_ok).performClick();
		idle();
		return group;
	}

	/** The home delivery address form filled in with this phone number. */
	protected static void fillAddress(View form, String phone) {
		// The values and ids are parallel arrays, in the same order.
		String[] fields = { "12B", "MG Road", "Indiranagar", "Bengaluru", "560038", phone };
		int[] ids = { R.id.edt_house_flat, R.id.edt_street_society, R.id.edt_location,
				R.id.edt_city_town, R.id.edt_zip_postal, R.id.edt_phone };
		for (int i = 0; i < ids.length; i++)
			((EditText) form.findViewById(ids[i])).setText(fields[i]);
	}

	/** Opens tab 3 and orders the cart (home delivery, 200 or more) to a filled-in address. */
	protected static ViewCardGroup orderHomeDelivery() {
		ViewCardGroup group = openCart();
		order(group);
		// The decor view is used so that the form's own OK button is found, not one in another
		// dialog.
		View form = dialogWith(R.id.edt_phone).getWindow().getDecorView();
		fillAddress(form, "9876543210");
		form.findViewById(R.id.btn_ok).performClick();
		idle();
		return group;
	}

	/**
	 * A placed order made through the cart's own code: customer 1 orders two Paneer Tikka
	 * (480.0) of restaurant 1 as take-away. Returns tab 3's group; OrderPlacePopup was started.
	 */
	protected ViewCardGroup placeOrder() {
		quickAdd(openMenu(R.id.btn_restaurant), "3", "101", "Paneer Tikka", "2", "240");
		// The hours are set after the item is added and before the order is placed, so the order
		// is accepted.
		WebService.openHour = WebService.closedHour = ALL_DAY;
		return orderTakeAway();
	}

	/** The next screen of that class started since the last look (others are passed over), or null. */
	protected static Intent started(Class<? extends Activity> screen) {
		Intent i;
		// Every intent popped along the way is discarded, so screens of other classes started
		// before the match can no longer be read; the loop stops at null when the queue is empty.
		do
			i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		while (i != null && !i.getComponent().getClassName().equals(screen.getName()));
		return i;
	}

	/** The newest dialog on screen holding the view. */
	protected static Dialog dialogWith(int id) {
		List<Dialog> shown = ShadowDialog.getShownDialogs();
		// Walks newest first and skips dialogs that were shown but are no longer showing.
		for (int i = shown.size() - 1; i >= 0; i--) {
			if (shown.get(i).isShowing() && shown.get(i).findViewById(id) != null)
				return shown.get(i);
		}
		return null;
	}
}
