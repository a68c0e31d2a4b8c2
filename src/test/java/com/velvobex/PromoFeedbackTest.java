/*
 * Tests of features driven by push messages. A "todays special" push is stored in
 * PromoDealsDatabase and opens PromoMessage; the Deals tab lists such promos, opens them and
 * deletes them. A "finished" push schedules an alarm whose PendingIntent opens FeedbackScreen, and
 * the ratings it submits are recorded on the WebService order. Started screens are taken with
 * started() and built from their own intents.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.RatingBar;

import com.velvobex.database.PromoDealsDatabase;

import java.util.Arrays;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class PromoFeedbackTest extends OrderTestBase {

	private void pushSpecial(String title, String message) {
		// deliverPush takes alternating keys and values.
		deliverPush("tag", "todays special", "title", title, "message", message);
	}

	private PromoDealsDatabase promos() {
		// Each call opens a new database helper, which the caller must close.
		return new PromoDealsDatabase(context, null);
	}

	@Test
	public void todaysSpecialPushIsStoredAndShown() {
		// The message is stored with its separator as received; PromoMessage shows that separator
		// as a line break.
		pushSpecial("Weekend offer", "20% off!*!*!*Sat and Sun");
		PromoDealsDatabase db = promos();
		assertEquals(Arrays.asList("Weekend offer"), db.getSubjectList());
		assertEquals(Arrays.asList("20% off!*!*!*Sat and Sun"), db.getMessageList());
		db.db_close();

		Intent intent = started(PromoMessage.class);
		assertEquals("Weekend offer", intent.getStringExtra("title"));
		PromoMessage shown = Robolectric.buildActivity(PromoMessage.class, intent).setup().get();
		assertEquals("Weekend offer", text(shown, R.id.text_subject));
		assertEquals("20% off\nSat and Sun", text(shown, R.id.text_promo_msg));
		shown.findViewById(R.id.btn_ok).performClick();
		// OK finishes the screen.
		assertTrue(shown.isFinishing());
	}

	@Test
	public void dealsTabListsOpensAndDeletesPromos() {
		pushSpecial("Weekend offer", "20% off!*!*!*Sat and Sun");
		pushSpecial("Diwali", "Free sweets");
		DashboardHomePage home = Robolectric.buildActivity(DashboardHomePage.class,
				logIn("asha@example.com", "secret12")).setup().get();
		home.findViewById(R.id.btn_deals).performClick();
		TabBarActivity tabs = Robolectric.buildActivity(TabBarActivity.class,
				started(TabBarActivity.class)).setup().get();
		// tab 4 started as the TabHost does, in the tab bar's LocalActivityManager
		tabs.getLocalActivityManager().startActivity("PromoDeals", currentTab());
		// Looked up under the same id it was started with.
		PromoDealsActivity deals = (PromoDealsActivity) tabs.getLocalActivityManager()
				.getActivity("PromoDeals");

		ListAdapter rows = deals.list.getAdapter();
		assertEquals(2, rows.getCount());
		// The newest promo, Diwali, comes first.
		assertEquals("Diwali", text(rows.getView(0, null, deals.list), R.id.text_subject));
		View weekend = rows.getView(1, null, deals.list);
		assertEquals("Weekend offer", text(weekend, R.id.text_subject));
		assertEquals("20% off\nSat and Sun", text(weekend, R.id.text_message));
		// The date is shown as yyyy-MM-dd HH:mm.
		assertTrue(text(weekend, R.id.text_date_time).matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d"));

		weekend.findViewById(R.id.msg_details).performClick();
		Intent open = started(PromoMessage.class);
		assertEquals("Weekend offer", open.getStringExtra("title"));
		// The intent carries the raw stored text; only the screen replaces the separator.
		assertEquals("20% off!*!*!*Sat and Sun", open.getStringExtra("msg"));

		// Row 0 is Diwali, so deleting it leaves only the weekend offer.
		rows.getView(0, null, deals.list).findViewById(R.id.img_delete).performClick();
		AlertDialog ask = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals("Do you want to delete the message?", shadowOf(ask).getMessage().toString());
		// idle() lets the deletion finish before the same adapter object is checked; its count
		// drops from 2 to 1.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(1, rows.getCount());
		PromoDealsDatabase db = promos();
		assertEquals(Arrays.asList("Weekend offer"), db.getSubjectList());
		db.db_close();
	}

	@Test
	public void feedbackAlarmOpensTheFormThatSendsTheRatings() throws Exception {
		placeOrder();
		// placeOrder makes exactly one order, so the first value is that order.
		WebService.Order o = WebService.orders.values().iterator().next();
		deliverPush("tag", "finished", "message", "Thank you", "order_token", o.token);
		// the alarm goes off
		shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE))
				.getNextScheduledAlarm().operation.send();
		idle();
		Intent intent = started(FeedbackScreen.class);
		assertEquals(o.token, intent.getStringExtra("order_token"));

		FeedbackScreen form = Robolectric.buildActivity(FeedbackScreen.class, intent).setup().get();
		form.findViewById(R.id.btn_submit).performClick();
		// Submitting with nothing filled in is refused and sends nothing.
		assertEquals("Please fill atleast one field", ShadowToast.getTextOfLatestToast());
		assertNull(o.feedback);

		((RatingBar) form.findViewById(R.id.rating_qty)).setRating(4);
		((RatingBar) form.findViewById(R.id.rating_taste)).setRating(3.5f);
		((RatingBar) form.findViewById(R.id.rating_service)).setRating(5);
		((EditText) form.findViewById(R.id.edt_comment)).setText("Great food & quick");
		form.findViewById(R.id.btn_submit).performClick();
		idle();
		assertEquals("Feedback Submitted", ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// The ratings are sent as float strings, and the untouched our_communication is sent as
		// "0"; Map.equals compares the entries whatever the map type.
		assertEquals(Map.of("quality", "4.0", "taste", "3.5", "service", "5.0",
				"our_communication", "0", "comment", "Great food & quick"), o.feedback);

		// A second form from the same intent; "no thanks" only closes it.
		form = Robolectric.buildActivity(FeedbackScreen.class, intent).setup().get();
		form.findViewById(R.id.btn_no_thanks).performClick();
		assertTrue(form.isFinishing());
	}
}
