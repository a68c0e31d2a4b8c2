package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvobex.database.MessageDatabase;
import com.velvobex.database.PreviousOrderListDatabase;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class PushMessageTest extends OrderTestBase {

	private static final long HOUR = 60 * 60 * 1000;

	/** A placed order made through the cart; the screens it started are passed over. */
	private WebService.Order placed() {
		placeOrder();
		started(MessageListActivity.class);
		return WebService.orders.values().iterator().next();
	}

	private void push(String tag, String text, WebService.Order o) {
		deliverPush("tag", tag, "message", text, "order_id", o.id, "order_token", o.token);
	}

	/** The stored messages, oldest first, as "message|status|token". */
	private List<String> messages() {
		new MessageDatabase(context).db_close();
		List<String> rows = new ArrayList<>();
		try (SQLiteDatabase db = context.openOrCreateDatabase("MessageDb", 0, null);
				Cursor c = db.rawQuery("select message, status, order_token from MessageTable order by id", null)) {
			while (c.moveToNext())
				rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
		}
		return rows;
	}

	private boolean present(String token) {
		PreviousOrderListDatabase db = new PreviousOrderListDatabase(context, null);
		boolean present = db.getOrderTokenPresent(token);
		db.db_close();
		return present;
	}

	private String acceptFlag(String orderId) {
		PreviousOrderListDatabase db = new PreviousOrderListDatabase(context, null);
		String flag = db.getAcceptFlagForOrderId(orderId);
		db.db_close();
		return flag;
	}

	private ScheduledAlarm alarm() {
		return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm();
	}

	/** The messages screen the intent opens, in front. */
	private static MessageListActivity open(Intent intent) {
		assertEquals(MessageListActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MessageListActivity.class, intent).setup().get();
	}

	private static List<String> shown(MessageListActivity screen) {
		ListView list = screen.getListView();
		ListAdapter rows = list.getAdapter();
		List<String> texts = new ArrayList<>();
		for (int i = 0; i < rows.getCount(); i++) {
			String dateTime = text(rows.getView(i, null, list), R.id.text_date_time);
			assertTrue(dateTime, dateTime.matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));
			texts.add(text(rows.getView(i, null, list), R.id.text_message));
		}
		return texts;
	}

	@Test
	public void orderAcceptedPushIsStoredOnceAndOpensTheMessages() {
		WebService.Order o = placed();
		assertEquals("0", acceptFlag(o.id));
		push("order_message", "Your order is accepted", o);

		assertEquals("1", acceptFlag(o.id));
		assertEquals(Arrays.asList("Your order is accepted|unread|" + o.token), messages());
		MessageListActivity screen = open(started(MessageListActivity.class));
		assertEquals(Arrays.asList("Your order is accepted"), shown(screen));

		push("order_message", "Your order is accepted", o);
		assertEquals(1, messages().size());
		assertNull(started(MessageListActivity.class));
	}

	@Test
	public void bookingConfirmationsAreStoredWithoutTokenAndListedNewestFirst() {
		deliverPush("tag", "booking_confirmation", "message", "Table booked for 20:00");
		assertEquals(Arrays.asList("Table booked for 20:00|unread|"), messages());
		Intent intent = started(MessageListActivity.class);
		assertEquals("", intent.getStringExtra("order_token"));
		MessageListActivity screen = open(intent);

		// with the messages in front, they are opened afresh
		deliverPush("tag", "booking_confirmation", "message", "Table for 4 confirmed");
		intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags());
		screen = open(intent);
		assertEquals(Arrays.asList("Table for 4 confirmed", "Table booked for 20:00"), shown(screen));

		screen.findViewById(R.id.btn_ok).performClick();
		assertTrue(screen.isFinishing());
		assertEquals(2, messages().size());
	}

	@Test
	public void orderFinishedPushClosesTheOrderAndSetsTheFeedbackAlarm() {
		WebService.Order o = placed();
		// the cashier refuses an order already paid: its answer names the order, 1001
		o.paid = true;
		push("order_finished", "Thank you", o);
		assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
		assertTrue(present(o.token));
		assertNull(alarm());
		assertNull(started(MessageListActivity.class));

		o.paid = false;
		long before = System.currentTimeMillis();
		push("order_finished", "Thank you for dining with us", o);
		long after = System.currentTimeMillis();
		assertTrue(o.paid);
		assertEquals(Arrays.asList("480.0", "0.0", "cash"),
				Arrays.asList(o.totalPayment, o.tip, o.paymentMode));
		assertFalse(present(o.token));
		assertEquals("Order Completed", ShadowToast.getTextOfLatestToast());
		ScheduledAlarm alarm = alarm();
		assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
		assertTrue(alarm.getTriggerAtMs() >= before + HOUR && alarm.getTriggerAtMs() <= after + HOUR);
		Intent feedback = shadowOf(alarm.operation).getSavedIntent();
		assertEquals(FeedbackAlarmReciver.class.getName(), feedback.getComponent().getClassName());
		assertEquals(o.token, feedback.getStringExtra("order_token"));

		// the messages show the order's messages once and clear them
		Intent intent = started(MessageListActivity.class);
		assertEquals(o.token, intent.getStringExtra("order_token"));
		MessageListActivity screen = open(intent);
		assertEquals(Arrays.asList("Thank you for dining with us", "Thank you"), shown(screen));
		assertTrue(messages().isEmpty());
		screen.findViewById(R.id.img_close).performClick();
		assertTrue(screen.isFinishing());
	}

	@Test
	public void twoOrdersFinishedBySmsEachGetTheirFeedbackAlarm() {
		WebService.Order first = placed();
		quickAdd(RestaurantGroup.group, "4", "201", "Dal Makhani", "1", "220");
		orderTakeAway();
		Iterator<WebService.Order> both = WebService.orders.values().iterator();
		both.next();
		WebService.Order second = both.next();
		deliverSms("1018#finished#Thank you#" + first.token);
		deliverSms("1018#finished#Thank you#" + second.token);

		List<String> tokens = new ArrayList<>();
		for (ScheduledAlarm alarm : shadowOf((AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms())
			tokens.add(shadowOf(alarm.operation).getSavedIntent().getStringExtra("order_token"));
		assertEquals(Arrays.asList(first.token, second.token), tokens);
	}

	@Test
	public void orderDeclinedPushDeletesThePlacedOrder() {
		WebService.Order o = placed();
		push("order_decline", "Sorry, we are out of Paneer", o);
		assertEquals(Arrays.asList("Sorry, we are out of Paneer|unread|" + o.token), messages());
		assertFalse(present(o.token));
		assertEquals(o.token, started(MessageListActivity.class).getStringExtra("order_token"));
	}

	@Test
	public void orderSmsAcceptsAndFinishesTheOrder() {
		WebService.Order o = placed();
		deliverSms("1019#message#Accepted#" + o.id + "#" + o.token);
		assertEquals("0", acceptFlag(o.id));
		assertTrue(messages().isEmpty());

		deliverSms("1018#message#Your order is accepted#" + o.id + "#" + o.token);
		assertEquals("1", acceptFlag(o.id));
		assertEquals(Arrays.asList("Your order is accepted|unread|" + o.token), messages());
		MessageListActivity screen = open(started(MessageListActivity.class));

		// an order the cashier closed already is refused, and stays
		o.paid = true;
		deliverSms("1018#finished#Thank you#" + o.token);
		assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
		assertTrue(present(o.token));
		o.paid = false;

		deliverSms("1018#finished#Thank you#" + o.token);
		assertTrue(o.paid);
		assertEquals("480.0", o.totalPayment);
		assertFalse(present(o.token));
		assertEquals(o.token, shadowOf(alarm().operation).getSavedIntent().getStringExtra("order_token"));
		// the messages in front are opened afresh for the order
		assertEquals(o.token, shadowOf(screen).getNextStartedActivity().getStringExtra("order_token"));
	}
}
