/*
 * Each test builds TabBarActivity on tab_index 2, hosts the current tab in a BookTableGroup, and
 * works on the activity that group's LocalActivityManager shows. check fills in the date, session
 * and party size on BookTableSessionDetails and presses check availability. The app then either
 * keeps the session screen and shows a toast, or moves on to BookTable. The fake WebService
 * supplies the clock behind the date and time rules and keeps the bookings made, so tests assert
 * on both the screens and the server's records.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.preference.PreferenceManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class BookTableTest extends AppTestBase {

	static final String CONFIRM = "Request is forward please wait for confirmation";

	@Test
	public void bookADinnerTableFromTheDashboard() {
		DashboardHomePage home = Robolectric.buildActivity(DashboardHomePage.class,
				logIn("asha@example.com", "secret12")).setup().get();
		home.findViewById(R.id.btn_reserve_table).performClick();
		Intent tabs = shadowOf(home).getNextStartedActivity();
		Calendar day = Calendar.getInstance();
		// Three days ahead is inside the 60-day window and clear of today's lunch and dinner
		// cutoffs.
		day.add(Calendar.DATE, 3);
		String date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());

		// two bookings take both tables of 20:00; the third visit is offered the other times only
		for (int round = 1; round <= 2; round++) {
			// Spinner position 1 is Dinner, as the text_food_type assertion confirms; "4" is the
			// party size.
			BookTable table = check(sessionScreen(tabs), day, 1, "4");
			assertEquals(date, text(table, R.id.text_date));
			assertEquals("Dinner", text(table, R.id.text_food_type));
			assertEquals("4 people", text(table, R.id.text_number_people));
			assertEquals("Asha Rao", text(table, R.id.text_user_name));
			List<Button> times = times(table);
			assertEquals("[19:00, 19:30, 20:00, 20:30, 21:00, 21:30]", times.toString());
			LinearLayout slots = (LinearLayout) table.findViewById(R.id.layout_lunch_time);
			// Six times in two rows of three, so the first row holds 19:00, 19:30 and 20:00.
			assertEquals(2, slots.getChildCount());
			assertEquals(3, ((LinearLayout) slots.getChildAt(0)).getChildCount());

			// Index 2 is 20:00; the loop checks that only the pressed button takes the "over"
			// background.
			times.get(2).performClick();
			for (Button b : times)
				assertEquals(b == times.get(2) ? R.drawable.new_appy_cust_time_btn_over
						: R.drawable.new_appy_cust_time_btn_normal,
						shadowOf(b.getBackground()).getCreatedFromResId());
			table.findViewById(R.id.btn_book).performClick();
			idle();

			assertEquals(CONFIRM, ShadowToast.getTextOfLatestToast());
			assertTrue(table.isFinishing());
			// One booking is added per round, so after round 2 there are two 20:00 dinner bookings
			// for customer 1.
			assertEquals(round, WebService.bookings.size());
			WebService.Booking b = WebService.bookings.get(round - 1);
			assertEquals("1 " + date + " dinner 20:00 4",
					b.customerId + " " + b.date + " " + b.session + " " + b.time + " " + b.persons);
		}
		assertEquals("[19:00, 19:30, 20:30, 21:00, 21:30]",
				times(check(sessionScreen(tabs), day, 1, "4")).toString());
	}

	@Test
	public void dateAndPartySizeRules() {
		// Server clock 2030-05-17 14:59; the date rules count days from this day, not from the
		// device's day.
		WebService.clock = new GregorianCalendar(2030, Calendar.MAY, 17, 14, 59).getTime();
		BookTableSessionDetails session = sessionScreen(tabIntent());
		session.findViewById(R.id.btn_check_availability).performClick();
		assertEquals("Please select the date", ShadowToast.getTextOfLatestToast());

		// from the server's day through day 59
		pickDate(session, new GregorianCalendar(2030, Calendar.MAY, 16));
		assertEquals("Please select valid date", ShadowToast.getTextOfLatestToast());
		// July 16 is 60 days after May 17 (14 days to the end of May, 30 in June, 16 in July), one
		// past the last allowed day; July 15, day 59, is accepted.
		pickDate(session, new GregorianCalendar(2030, Calendar.JULY, 16));
		assertEquals("Please select date within 60 days", ShadowToast.getTextOfLatestToast());
		assertEquals("", text(session, R.id.btn_date));
		pickDate(session, new GregorianCalendar(2030, Calendar.JULY, 15));
		assertEquals("2030-07-15", text(session, R.id.btn_date));

		// today, 14:59: lunch may still be booked
		Calendar today = new GregorianCalendar(2030, Calendar.MAY, 17);
		assertEquals(session, check(session, today, 0, "0"));
		assertEquals("Unable to proceed with zero persons", ShadowToast.getTextOfLatestToast());
		ShadowToast.reset();
		// An empty party size gets the same toast as "0"; the reset between the two checks proves
		// the second toast is new.
		assertEquals(session, check(session, today, 0, ""));
		assertEquals("Unable to proceed with zero persons", ShadowToast.getTextOfLatestToast());
		// Position 0 is Lunch; at 14:59 it still passes and the group moves on to BookTable.
		assertTrue(check(session, today, 0, "2") instanceof BookTable);
	}

	@Test
	public void offlineTheDeviceClockServesEveryCheck() {
		// With no active network the session screen warns on start, and the checks below must
		// still run.
		shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		BookTableSessionDetails session = sessionScreen(tabIntent());
		assertEquals("No Internet Connection", ShadowToast.getTextOfLatestToast());

		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 3);
		for (int i = 0; i < 2; i++) {
			ShadowToast.reset();
			assertEquals(session, check(session, day, 1, "0"));
			assertEquals("Unable to proceed with zero persons", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void todayLunchEndsAtThreeAndDinnerAtTen() {
		// At exactly 15:00 today's lunch is refused and dinner still passes; at 22:00 dinner is
		// refused too.
		WebService.clock = new GregorianCalendar(2030, Calendar.MAY, 17, 15, 0).getTime();
		Calendar today = new GregorianCalendar(2030, Calendar.MAY, 17);
		BookTableSessionDetails session = sessionScreen(tabIntent());
		assertEquals(session, check(session, today, 0, "2"));
		assertEquals("Not Valid time for Lunch", ShadowToast.getTextOfLatestToast());
		assertTrue(check(session, today, 1, "2") instanceof BookTable);

		WebService.clock = new GregorianCalendar(2030, Calendar.MAY, 17, 22, 0).getTime();
		session = sessionScreen(tabIntent());
		assertEquals(session, check(session, today, 1, "2"));
		assertEquals("Not Valid time for Dinner", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bookingNeedsATimeAndAFreeTable() {
		// Stored directly in the default shared preferences instead of logging in.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "1")
				.commit();
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DATE, 5);
		BookTable table = check(sessionScreen(tabIntent()), day, 0, "2");
		table.findViewById(R.id.btn_book).performClick();
		assertEquals("Please Select Time", ShadowToast.getTextOfLatestToast());

		// both tables of 12:00 go to others while the screen is open
		for (int i = 0; i < 2; i++) {
			// Added straight to the fake server after the screen has listed its times, so the
			// screen still offers 12:00 and only the booking request finds it full.
			WebService.Booking other = new WebService.Booking();
			other.customerId = "9";
			other.date = new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
			other.session = "lunch";
			other.time = "12:00";
			WebService.bookings.add(other);
		}
		// Index 0 is the first lunch time, 12:00, the time the added bookings fill.
		times(table).get(0).performClick();
		table.findViewById(R.id.btn_book).performClick();
		idle();
		assertEquals("Error occurs Try Again", ShadowToast.getTextOfLatestToast());
		assertFalse(table.isFinishing());
		// The failed request adds no booking, and the screen stays open for another choice.
		assertEquals(2, WebService.bookings.size());
	}

	Intent tabIntent() {
		return new Intent(context, TabBarActivity.class).putExtra("tab_index", "2");
	}

	/** What the real TabHost does with the tab TabBarActivity makes current. */
	BookTableSessionDetails sessionScreen(Intent tabs) {
		TabBarActivity tabBar = Robolectric.buildActivity(TabBarActivity.class, tabs).setup().get();
		Intent tab = shadowOf(shadowOf(tabBar.getTabHost()).getCurrentTabSpec()).getContentAsIntent();
		// The group's onCreate sets the static BookTableGroup.group and starts
		// BookTableSessionDetails inside it.
		Robolectric.buildActivity(BookTableGroup.class, tab).setup();
		idle();
		return (BookTableSessionDetails) BookTableGroup.group.getLocalActivityManager()
				.getCurrentActivity();
	}

	/** Sets the date in the picker btn_date opens and presses its OK button. */
	void pickDate(Activity session, Calendar day) {
		session.findViewById(R.id.btn_date).performClick();
		DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
		picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH),
				day.get(Calendar.DAY_OF_MONTH));
		// The positive button runs the picker's date-set callback, where the session screen
		// applies its date rules.
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	/** Fills in the form and presses "check availability"; returns the group's screen then. */
	<T extends Activity> T check(Activity session, Calendar day, int foodType, String persons) {
		pickDate(session, day);
		((Spinner) session.findViewById(R.id.spn_food_type)).setSelection(foodType);
		((EditText) session.findViewById(R.id.edt_number_people)).setText(persons);
		// Lets posted spinner and text callbacks run before the button is pressed.
		idle();
		session.findViewById(R.id.btn_check_availability).performClick();
		idle();
		@SuppressWarnings("unchecked")
		T current = (T) BookTableGroup.group.getLocalActivityManager().getCurrentActivity();
		return current;
	}

	static List<Button> times(Activity table) {
		// toString lists the button texts, so assertions compare strings such as "[19:00, 19:30]".
		List<Button> buttons = new ArrayList<Button>() {
			@Override
			public String toString() {
				List<CharSequence> texts = new ArrayList<>();
				for (Button b : this)
					texts.add(b.getText());
				return texts.toString();
			}
		};
		LinearLayout slots = (LinearLayout) table.findViewById(R.id.layout_lunch_time);
		// Rows are read top to bottom and buttons left to right, so the list order matches the
		// on-screen order.
		for (int r = 0; r < slots.getChildCount(); r++) {
			LinearLayout row = (LinearLayout) slots.getChildAt(r);
			for (int c = 0; c < row.getChildCount(); c++)
				buttons.add((Button) row.getChildAt(c));
		}
		return buttons;
	}

}
