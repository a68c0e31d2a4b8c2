/*
 * Drives the cart tab's activity group: items go into the local order database through quickAdd or
 * AddToCart, the cart screen is opened, and its rows, totals and buttons are checked. Orders are
 * then placed against WebService, whose static orders, replies and hours the tests read and set.
 * The tests share that WebService state and the app's SQLite files, so each one sets the hours
 * before ordering and opens each database only briefly, closing it straight after. Once an order
 * goes through, the same tab shows placed orders in an expandable list instead of the cart.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;

import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.database.PreviousOrderListDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class CartTest extends OrderTestBase {

	/**
	 * Asks the adapter for the row and passes no view to reuse, so any position can be read
	 * without a layout pass. A row taken before a delete belongs to the old screen and must not be
	 * reused after it.
	 */
	static View cartRow(Activity cart, int position) {
		ListView list = (ListView) cart.findViewById(R.id.list);
		return list.getAdapter().getView(position, null, list);
	}

	/**
	 * Before anything is added, the cart hides both its order and add-more buttons. The totals
	 * then step from 660 to 420 to 180 as units and lines are deleted.
	 */
	@Test
	public void cartShowsItsLinesAndDeleteTakesOffAUnitThenTheLine() {
		RestaurantGroup menu = openMenu(R.id.btn_restaurant);
		Activity empty = screen(openCart());
		assertEquals(View.GONE, empty.findViewById(R.id.btn_order).getVisibility());
		assertEquals(View.GONE, empty.findViewById(R.id.btn_add_more).getVisibility());

		// Two Paneer Tikka at 240 plus one Veg Spring Roll at 180 give the 660.00 total checked
		// below.
		quickAdd(menu, "3", "101", "Paneer Tikka", "2", "240");
		// as the product screen adds it, with a modifier
		new AddToCart(menu).insertItemCart("3", "102", "Veg Spring Roll", "1", "180", "Full",
				"", "", "");
		// The group is kept so the screen it shows can be fetched again after each delete.
		ViewCardGroup group = openCart();
		Activity cart = screen(group);
		assertTrue(cart instanceof ViewCardActivity);
		assertEquals("INR 660.00", text(cart, R.id.txtPriceValue));
		assertEquals(View.VISIBLE, cart.findViewById(R.id.btn_order).getVisibility());
		View paneer = cartRow(cart, 0);
		assertEquals("Paneer Tikka", text(paneer, R.id.name_text));
		assertEquals("2", text(paneer, R.id.quantity_text));
		assertEquals("480.00", text(paneer, R.id.price_text));
		// A line without a modifier hides its modifier title, while the spring roll line shows its
		// one modifier.
		assertEquals(View.GONE, paneer.findViewById(R.id.text_modifier_title).getVisibility());
		assertEquals("Modifiers: Full", text(cartRow(cart, 1), R.id.text_modifier_title));

		// The first delete takes one unit off a line of two: 660 − 240 = 420, and the quantity
		// drops from 2 to 1.
		paneer.findViewById(R.id.img_delete).performClick();
		// The screen is read from the group again so the assertions see the cart as shown after
		// the delete.
		cart = screen(group);
		assertEquals("INR 420.00", text(cart, R.id.txtPriceValue));
		assertEquals("1", text(cartRow(cart, 0), R.id.quantity_text));
		LocalOrderListDatabase db = new LocalOrderListDatabase(context, null);
		// With one unit left, the stored price goes back to the single-unit 240.0.
		assertEquals("240.0", db.getProductPriceByProductId("101"));
		db.db_close();

		// Deleting a line that holds one unit removes the whole line, leaving only the spring roll
		// at 180.
		cartRow(cart, 0).findViewById(R.id.img_delete).performClick();
		cart = screen(group);
		assertEquals(1, ((ListView) cart.findViewById(R.id.list)).getAdapter().getCount());
		assertEquals("Veg Spring Roll", text(cartRow(cart, 0), R.id.name_text));
		assertEquals("INR 180.00", text(cart, R.id.txtPriceValue));
		db = new LocalOrderListDatabase(context, null);
		assertEquals(Arrays.asList("102"), db.getProductId("1"));
		db.db_close();
	}

	/**
	 * One extra is added to the first starter, and then its cart row is deleted on its own.
	 */
	@Test
	public void deletingTheOnlyExtraTakesItOffItsProduct() {
		openMenu(R.id.btn_restaurant);
		// Opens the Starters row, then the first product's details, then raises the second extra
		// in the gallery once before adding to cart.
		FoodItemTest.click(FoodItemTest.row(RestaurantGroup.group, 0));
		FoodItem item = FoodItemTest.details(RestaurantGroup.group, 0);
		FoodItemTest.extra(item, 1, R.id.btn_qty_add);
		FoodItemTest.click(item.findViewById(R.id.btn_add_cart));
		ViewCardGroup group = openCart();
		Activity cart = screen(group);
		assertEquals("Extras: Cheese dip", text(cartRow(cart, 0), R.id.text_extras_title));

		// Row 1 is the extra's own row under its product. Deleting it leaves the product alone at
		// 240 and hides the product row's extras title.
		cartRow(cart, 1).findViewById(R.id.img_delete).performClick();
		cart = screen(group);
		assertEquals("INR 240.00", text(cart, R.id.txtPriceValue));
		assertEquals(View.GONE,
				cartRow(cart, 0).findViewById(R.id.text_extras_title).getVisibility());
		// The hours are opened all day so the order can be placed. The placed line must then carry
		// an empty extraId.
		WebService.openHour = WebService.closedHour = ALL_DAY;
		orderTakeAway();
		assertEquals("", WebService.orders.values().iterator().next().lines.get(0).extraId);
	}

	@Test
	public void addMoreSwitchesToTheMenuTab() {
		quickAdd(openMenu(R.id.btn_restaurant), "4", "201", "Dal Makhani", "1", "220");
		screen(openCart()).findViewById(R.id.btn_add_more).performClick();

		assertEquals("Restaurant", TabBarActivity.tabHost.getCurrentTabTag());
	}

	/**
	 * Places a take-away order with two lines and follows it through the confirmation popup. The
	 * test also checks how the local databases and preferences look afterwards.
	 */
	@Test
	public void takeAwayOrderIsStoredConfirmedAndSavedLocally() {
		RestaurantGroup menu = openMenu(R.id.btn_restaurant);
		quickAdd(menu, "4", "201", "Dal Makhani", "1", "220");
		// Several modifiers are stored as one string joined by '#'. The note is passed unchanged,
		// including the '&'.
		new AddToCart(menu).insertItemCart("3", "101", "Paneer Tikka", "2", "240",
				"Extra spicy#No onion", "", "", "less oil & salt");
		WebService.openHour = WebService.closedHour = ALL_DAY;
		ViewCardGroup group = orderTakeAway();

		WebService.Order o = WebService.orders.values().iterator().next();
		// The order is checked for customer "1", type take_away, table "0" and restaurant "1".
		assertEquals(Arrays.asList("1", "take_away", "0", "1"),
				Arrays.asList(o.customerId, o.type, o.table, o.restaurant));
		assertEquals(2, o.lines.size());
		assertEquals("Dal Makhani", o.lines.get(0).name);
		// Each line's price is the line total as text, so two Paneer Tikka at 240 become "480.0".
		assertEquals("220.0", o.lines.get(0).price);
		WebService.Line paneer = o.lines.get(1);
		assertEquals(Arrays.asList("Paneer Tikka", "2", "480.0", "less oil & salt",
				"Extra spicy#No onion"),
				Arrays.asList(paneer.name, paneer.quantity, paneer.price, paneer.note,
						paneer.modifier));

		// The confirmation popup is started with the order id. Building it from that intent shows
		// the id at the end of its text, and its OK button finishes it.
		Intent popup = shadowOf(group).getNextStartedActivity();
		assertEquals(o.id, popup.getStringExtra("order_id"));
		OrderPlacePopup shown = Robolectric.buildActivity(OrderPlacePopup.class, popup).setup()
				.get();
		assertTrue(text(shown, R.id.text_order_comfirmation).endsWith(o.id));
		shown.findViewById(R.id.btn_ok).performClick();
		assertTrue(shown.isFinishing());

		// After a successful order the local cart is empty. The order id is listed under customer
		// "1", its product names can be looked up by the order token, and the order_token
		// preference is gone.
		LocalOrderListDatabase cart = new LocalOrderListDatabase(context, null);
		assertEquals(0, cart.getCount());
		cart.db_close();
		PreviousOrderListDatabase placed = new PreviousOrderListDatabase(context, null);
		assertEquals(Arrays.asList(o.id), placed.getDistinctOrderId("1"));
		assertEquals(Arrays.asList("Dal Makhani", "Paneer Tikka"), placed.getProductName(o.token));
		placed.db_close();
		assertNull(PreferenceManager.getDefaultSharedPreferences(context)
				.getString("order_token", null));
	}

	/**
	 * A single spring roll at 180 falls under the 200 minimum and is refused. Adding Dal Makhani
	 * at 220 brings the cart to 400, and the order then reaches the address form.
	 */
	@Test
	public void homeDeliveryNeeds200AndTheAddress() {
		RestaurantGroup menu = openMenu(R.id.btn_home_delivery);
		quickAdd(menu, "3", "102", "Veg Spring Roll", "1", "180");
		WebService.openHour = WebService.closedHour = ALL_DAY;
		order(openCart());
		assertEquals("Order of Rs. 200 & above only to be given",
				text(dialogWith(R.id.text_order_comfirmation).getWindow().getDecorView(),
						R.id.text_order_comfirmation));

		quickAdd(menu, "4", "201", "Dal Makhani", "1", "220");
		ViewCardGroup group = openCart();
		order(group);
		// The form opens with the customer's stored phone number already filled in.
		View form = dialogWith(R.id.edt_phone).getWindow().getDecorView();
		assertEquals("9876543210", text(form, R.id.edt_phone));
		// OK with no address gives a toast and places nothing.
		form.findViewById(R.id.btn_ok).performClick();
		assertEquals("Please give address to place order.", ShadowToast.getTextOfLatestToast());
		// An address with a five-digit phone sets an error on the phone field, and still no order
		// is stored.
		fillAddress(form, "98765");
		form.findViewById(R.id.btn_ok).performClick();
		EditText phone = (EditText) form.findViewById(R.id.edt_phone);
		assertEquals("Invalid Mobile Number", phone.getError().toString());
		assertTrue(WebService.orders.isEmpty());

		// With a ten-digit number the order goes through. Its address is the form fields joined by
		// ", " with the phone last, and the house number is saved to customer "1".
		phone.setText("9876543210");
		form.findViewById(R.id.btn_ok).performClick();
		idle();
		WebService.Order o = WebService.orders.values().iterator().next();
		assertEquals("home", o.type);
		assertEquals("12B, MG Road, Indiranagar, Bengaluru, 560038, 9876543210", o.address);
		assertEquals("12B", WebService.customer("1").houseNo);
		assertEquals(o.id, shadowOf(group).getNextStartedActivity().getStringExtra("order_id"));
	}

	/**
	 * Hours of "00:00,00:00" make the restaurant count as closed, so the order is refused with a
	 * toast. No popup starts, and the single cart line stays.
	 */
	@Test
	public void aRefusedOrFailedOrderKeepsTheCartForTheNextTry() {
		quickAdd(openMenu(R.id.btn_restaurant), "3", "101", "Paneer Tikka", "2", "240");
		WebService.openHour = WebService.closedHour = "00:00,00:00";
		ViewCardGroup group = orderTakeAway();

		assertEquals("Sorry for inconvenience. Restaurant is closed for now.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(WebService.orders.isEmpty());
		assertNull(shadowOf(group).getNextStartedActivity());
		assertEquals(1, cartCount());

		// open now, but the service answers with an error page; the type is take-away already
		WebService.openHour = WebService.closedHour = ALL_DAY;
		WebService.replies.put("new_order_xml1.php", "Internal Server Error");
		group = openCart();
		order(group);
		// The failed reply gives "Try Again", shows no btn_yes dialog and leaves the cart line in
		// place.
		assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
		assertNull(dialogWith(R.id.btn_yes));
		assertEquals(1, cartCount());

		// Once the replies are cleared, the same group orders again without any further prompt.
		// One order is stored and the cart empties.
		WebService.replies.clear();
		order(group);
		assertNull(dialogWith(R.id.btn_yes));
		assertEquals(1, WebService.orders.size());
		assertEquals(0, cartCount());
	}

	/**
	 * Opens the local cart, counts its rows and closes it at once, so no database is left open
	 * between the steps of a test.
	 */
	private int cartCount() {
		LocalOrderListDatabase cart = new LocalOrderListDatabase(context, null);
		int count = cart.getCount();
		cart.db_close();
		return count;
	}

	/**
	 * placeOrder leaves a first order totalling 480.0. A second order of 180 + 220 = 400.0
	 * follows, and the cart tab then lists both with a grand total of 880.0.
	 */
	@Test
	public void placedOrdersListEachOrderWithItsTotalAndTheirSum() {
		placeOrder();
		quickAdd(RestaurantGroup.group, "3", "102", "Veg Spring Roll", "1", "180");
		quickAdd(RestaurantGroup.group, "4", "201", "Dal Makhani", "1", "220");
		orderTakeAway();

		Activity placed = screen(openCart());
		assertTrue(placed instanceof ViewPreviouseCardActivity);
		ExpandableListView list = (ExpandableListView) placed.findViewById(R.id.list);
		ExpandableListAdapter adapter = list.getExpandableListAdapter();
		assertEquals(2, adapter.getGroupCount());
		// Expected totals, indexed in the order the groups appear in the list.
		String[] totals = { "480.0", "400.0" };
		int i = 0;
		// Relies on WebService.orders iterating in the same order as the list's groups. Each
		// header must show that order's id, its total and one child per line.
		for (WebService.Order o : WebService.orders.values()) {
			View header = adapter.getGroupView(i, true, null, list);
			assertEquals("Order id: " + o.id, text(header, R.id.text_order_header));
			assertEquals("Total: " + totals[i], text(header, R.id.text_order_total));
			assertEquals(o.lines.size(), adapter.getChildrenCount(i++));
		}
		// Child 0 of group 1 is the first line of the second order.
		assertEquals("Veg Spring Roll",
				text(adapter.getChildView(1, 0, false, null, list), R.id.name_text));
		assertEquals("INR 880.0", text(placed, R.id.txtPriceValue));
	}
}
