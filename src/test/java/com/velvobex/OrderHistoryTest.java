/*
 * Tests of order history and bill details, built on real orders placed through the OrderTestBase
 * steps and recorded in WebService.orders. history() opens the list from the dashboard. bill()
 * builds the details screen and holds its AsyncTask work until setup has finished, the way a
 * background thread would. The main test checks newest-first order, moving the row highlight and
 * the bill's figures under a decimal-comma locale. The second test covers an account with no
 * orders and a token that matches no order.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class OrderHistoryTest extends OrderTestBase {

	/** btn_order_history on the dashboard, and the screen it starts. */
	static OrderHistoryActivity history(DashboardHomePage home) {
		home.findViewById(R.id.btn_order_history).performClick();
		OrderHistoryActivity history = Robolectric.buildActivity(OrderHistoryActivity.class,
				shadowOf(home).getNextStartedActivity()).setup().get();
		idle();
		return history;
	}

	/** The bill screen, its load run after onCreate as on a background thread. */
	static OrderHistoryDetails bill(Intent intent) {
		// overrideExecutor collects the tasks so that onCreate and the rest of setup finish first.
		// The executor is restored to Runnable::run before the collected tasks run, so tasks
		// started later run inline.
		List<Runnable> background = new ArrayList<>();
		ShadowPausedAsyncTask.overrideExecutor(background::add);
		OrderHistoryDetails bill = Robolectric.buildActivity(OrderHistoryDetails.class, intent)
				.setup().get();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		background.forEach(Runnable::run);
		idle();
		return bill;
	}

	static View row(ListActivity screen, int position) {
		ListView list = screen.getListView();
		// A null convertView makes the adapter build a fresh row, so no layout pass is needed and
		// the colour reflects the adapter's current state.
		return list.getAdapter().getView(position, null, list);
	}

	static int color(View row) {
		// The cast throws if the row's background is not a ColorDrawable.
		return ((ColorDrawable) row.getBackground()).getColor();
	}

	@Test
	public void historyListsBothOrdersAndATapOpensTheBillWithItsTotals() {
		RestaurantGroup menu = openMenu(R.id.btn_home_delivery);
		quickAdd(menu, "3", "101", "Paneer Tikka", "2", "240");
		quickAdd(menu, "3", "102", "Veg Spring Roll", "1", "180");
		// The window is opened only before ordering, so both orders are accepted.
		WebService.openHour = WebService.closedHour = ALL_DAY;
		orderHomeDelivery();
		quickAdd(menu, "4", "201", "Dal Makhani", "1", "220");
		orderTakeAway();
		Iterator<WebService.Order> placed = WebService.orders.values().iterator();
		// The test takes the first recorded order as the home delivery and the second as the
		// take-away, matching the order in which they were placed.
		WebService.Order home = placed.next(), takeAway = placed.next();

		OrderHistoryActivity history = history(
				Robolectric.buildActivity(DashboardHomePage.class).setup().get());
		assertEquals(2, history.getListView().getAdapter().getCount());
		// Row 0 holds the newer take-away order: the list is newest first.
		assertEquals(takeAway.date + " " + takeAway.time + "(Take Away)",
				text(row(history, 0), R.id.txtTitle));
		assertEquals(home.date + " " + home.time + "(Home Delivery)",
				text(row(history, 1), R.id.txtTitle));
		// The first row starts highlighted; a click moves the highlight to the row clicked.
		int highlight = color(row(history, 0));
		assertNotEquals(highlight, color(row(history, 1)));

		// Clicks row 1, the home order, and starts its bill with that order's token.
		history.getListView().performItemClick(row(history, 1), 1, 1);
		assertEquals(highlight, color(row(history, 1)));
		assertNotEquals(highlight, color(row(history, 0)));
		Intent opened = shadowOf(history).getNextStartedActivity();
		assertEquals(home.token, opened.getStringExtra("order_token"));

		// on a device whose locale writes a decimal comma
		Locale locale = Locale.getDefault();
		// The German locale writes a decimal comma; the finally block restores the default so
		// other tests are not affected.
		Locale.setDefault(Locale.GERMANY);
		OrderHistoryDetails bill;
		try {
			// The background load runs inside bill(), so all formatting happens under the German
			// locale.
			bill = bill(opened);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals(1, ((ViewGroup) bill.findViewById(R.id.rel_body)).getChildCount());
		assertEquals(2, bill.getListView().getAdapter().getCount());
		String[][] lines = { { "Paneer Tikka", "2", "480.00" }, { "Veg Spring Roll", "1", "180.00" } };
		for (int i = 0; i < lines.length; i++) {
			View line = row(bill, i);
			assertEquals(lines[i][0], text(line, R.id.tv_product_name));
			assertEquals(lines[i][1], text(line, R.id.tv_qty));
			// Line prices keep a decimal point, while the tax, discount and grand total below use
			// the locale's comma.
			assertEquals(lines[i][2], text(line, R.id.tv_price));
		}
		// 660 + 5% tax = 693, less 10% discount = 623.70, rounded
		assertEquals(" 660.00", text(bill, R.id.total_amount_value));
		assertEquals("Service Tax (5%)", text(bill, R.id.tax_service));
		assertEquals(" +33,00", text(bill, R.id.tax_service_value));
		assertEquals("Discount (10%)", text(bill, R.id.discount));
		// The 10% discount is taken from the taxed 693, not from 660, which would give 66.
		assertEquals(" -69,30", text(bill, R.id.discount_value));
		assertEquals("Grand Total : INR 624,00", text(bill, R.id.grandtotal));
		// The table number shown is the one WebService recorded for the order.
		assertEquals("Table Number:" + home.table, text(bill, R.id.txttable));
	}

	@Test
	public void withoutOrdersTheBodyIsEmptiedAndAnUnknownBillIsAnError() {
		OrderHistoryActivity history = history(Robolectric.buildActivity(DashboardHomePage.class,
				logIn("asha@example.com", "secret12")).setup().get());
		// With no orders, the body is emptied to zero children.
		assertEquals(0, ((ViewGroup) history.findViewById(R.id.rel_body)).getChildCount());

		// Token "0" matches no placed order, so loading the bill fails with a toast.
		bill(new Intent(context, OrderHistoryDetails.class).putExtra("order_token", "0"));
		assertEquals("Error Occur Try Again", ShadowToast.getTextOfLatestToast());
	}
}
