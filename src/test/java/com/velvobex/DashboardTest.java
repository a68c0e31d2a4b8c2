/*
 * Checks the home dashboard. Each button's started intent is captured, and for tab-bar and popup
 * screens the activity is built from that intent and its views are inspected. One logged-in
 * DashboardHomePage is built lazily by tap and reused for the whole test, so the logout checks see
 * the same activity that was tapped. Logout is tested both directly and through the confirmation
 * dialog that appears when the local cart holds items.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.TabHost;
import android.widget.TextView;

import com.velvobex.database.LocalOrderListDatabase;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class DashboardTest extends AppTestBase {

	/**
	 * Null until the first tap in a test, then reused by every later tap.
	 */
	private DashboardHomePage dashboard;

	/**
	 * Builds the dashboard once, from the intent a login returns. Each call clicks the button and
	 * returns the next started intent, which is null when the click started nothing.
	 */
	private Intent tap(int button) {
		if (dashboard == null)
			dashboard = Robolectric.buildActivity(DashboardHomePage.class,
					logIn("asha@example.com", "secret12")).setup().get();
		dashboard.findViewById(button).performClick();
		return shadowOf(dashboard).getNextStartedActivity();
	}

	/**
	 * Fails unless the tapped button targets the expected activity class. Otherwise it builds that
	 * activity from the same intent, so any extras reach it, and runs idle() before returning it.
	 */
	private <T extends Activity> T open(Class<T> screen, int button) {
		Intent intent = tap(button);
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(screen, intent).setup().get();
		idle();
		return activity;
	}


	/** Checks the tab bar that the button opens: its five tabs and the tab it selects. */
	private void assertTabBar(int button, int tab, String parent) {
		// The selected tab index is checked first, and then all five specs by tag, each with a
		// custom indicator and its group or activity class.
		TabBarActivity tabs = open(TabBarActivity.class, button);
		TabHost tabHost = tabs.getTabHost();
		ShadowTabHost host = shadowOf(tabHost);
		assertEquals(tab, tabHost.getCurrentTab());
		String[] tags = { "Restaurant", "Maps", "BookTable", "ViewCart", "PromoDeals" };
		Class<?>[] contents = { RestaurantGroup.class, FavoriteGroup.class, BookTableGroup.class,
				ViewCardGroup.class, PromoDealsActivity.class };
		for (int i = 0; i < 5; i++) {
			TabHost.TabSpec spec = host.getSpecByTag(tags[i]);
			assertTrue(shadowOf(spec).getIndicatorAsView() instanceof TabBarActivity.MyTabIndicator);
			assertEquals(contents[i].getName(),
					shadowOf(spec).getContentAsIntent().getComponent().getClassName());
		}
		// Only the Restaurant tab carries a parent extra: "menu" from the restaurant button and
		// "home" from home delivery. rest_id is "1" exactly when parent is set, and null
		// otherwise.
		Intent restaurant = shadowOf(host.getSpecByTag("Restaurant")).getContentAsIntent();
		assertEquals(parent, restaurant.getStringExtra("parent"));
		assertEquals(parent == null ? null : "1", restaurant.getStringExtra("rest_id"));
	}

	@Test
	public void theButtonsOpenTheirScreens() {
		// Indices 0, 0, 1, 2 and 4 cover every tab except ViewCart (3), which no dashboard button
		// selects.
		assertTabBar(R.id.btn_restaurant, 0, "menu");
		assertTabBar(R.id.btn_home_delivery, 0, "home");
		assertTabBar(R.id.btn_favorites, 1, null);
		assertTabBar(R.id.btn_reserve_table, 2, null);
		assertTabBar(R.id.btn_deals, 4, null);
		// The remaining buttons start standalone activities, and only their target class is
		// checked here.
		assertEquals(MyMapActivity.class.getName(), tap(R.id.btn_maps).getComponent()
				.getClassName());
		assertEquals(OrderHistoryActivity.class.getName(), tap(R.id.btn_order_history)
				.getComponent().getClassName());
		assertEquals(HotelInfoActivity.class.getName(), tap(R.id.btn_about_us).getComponent()
				.getClassName());
		assertEquals(Pop_up_contact_us.class.getName(), tap(R.id.btn_contact_us).getComponent()
				.getClassName());
		assertEquals(Pop_up_invite_friend.class.getName(), tap(R.id.btn_invite_friend)
				.getComponent().getClassName());
	}

	@Test
	public void aboutUsShowsTheHoursAndTheDescription() {
		HotelInfoActivity about = open(HotelInfoActivity.class, R.id.btn_about_us);

		// The hours and description come from WebService's default about-us reply.
		assertEquals("00:00-15:30", text(about, R.id.txt_opening_time));
		assertEquals("15:00-24:00", text(about, R.id.txt_closing_time));
		assertTrue(text(about, R.id.txt_description).startsWith("Velvobex Kitchen serves"));
		about.findViewById(R.id.btn_back).performClick();
		assertTrue(about.isFinishing());

		// a reply without about_us entries is a failure, not a crash
		WebService.replies.put("aboutus_contactus.php", "<about></about>");
		// Reopening from the same dashboard with the stripped reply must end in the failure toast.
		open(HotelInfoActivity.class, R.id.btn_about_us);
		assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void contactUsShowsTheDetails() {
		Pop_up_contact_us contact = open(Pop_up_contact_us.class, R.id.btn_contact_us);

		assertEquals("Velvobex Kitchen", text(contact, R.id.tv_rest_name));
		assertEquals("12 Example Street, Sample District, Demo City-100001",
				text(contact, R.id.tv_rest_address));
		assertEquals("011-2345678", text(contact, R.id.tv_res_tel_details));
		assertEquals("9800000000", text(contact, R.id.tv_res_mob_details));
		assertEquals("contact@velvobex.example", text(contact, R.id.tv_res_email_details));
		assertEquals("http://www.velvobex.example", text(contact, R.id.tv_res_website_details));
		contact.findViewById(R.id.img_close).performClick();
		assertTrue(contact.isFinishing());
	}

	@Test
	public void inviteHandsTheInvitationToEachApp() {
		// Each share button sends ACTION_SEND aimed at one app package. Email has no package, so
		// any app that handles the send can take it. Every invitation text names the app.
		Pop_up_invite_friend invite = open(Pop_up_invite_friend.class, R.id.btn_invite_friend);
		int[] buttons = { R.id.btn_facebook, R.id.btn_twitter, R.id.btn_whatsapp, R.id.btn_email };
		String[] packages = { "com.facebook.katana", "com.twitter.android", "com.whatsapp", null };

		for (int i = 0; i < 4; i++) {
			invite.findViewById(buttons[i]).performClick();
			Intent sent = shadowOf(invite).getNextStartedActivity();
			assertEquals(Intent.ACTION_SEND, sent.getAction());
			assertEquals(packages[i], sent.getPackage());
			assertTrue(sent.getStringExtra(Intent.EXTRA_TEXT).contains("Velvobex"));
		}
		invite.findViewById(R.id.img_close).performClick();
		assertTrue(invite.isFinishing());
	}

	/**
	 * A finished logout opens LoginScreen, finishes the dashboard, removes the user id, user name
	 * and order token preferences, and clears the static LoginScreen.user_id.
	 */
	private void assertLoggedOut(Intent next) {
		assertEquals(LoginScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(dashboard.isFinishing());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertNull(prefs.getString("user_id", null));
		assertNull(prefs.getString("user_name", null));
		assertNull(prefs.getString("order_token", null));
		assertNull(LoginScreen.user_id);
	}

	@Test
	public void logOutWithAnEmptyCart() {
		assertLoggedOut(tap(R.id.btn_logout));
	}

	@Test
	public void logOutWithItemsInTheCartAsksFirst() {
		// One unplaced line in the local cart is enough to make logout ask first.
		LocalOrderListDatabase cart = new LocalOrderListDatabase(context);
		cart.insert("3", "101", "Paneer Tikka", "2", "480.0", "1", "1", "", "", "", "");
		cart.db_close();

		// With items in the cart, the first tap starts no activity and only shows the dialog.
		// Pressing No closes it and leaves the dashboard running.
		assertNull(tap(R.id.btn_logout));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertEquals("Are you sure? Logging out will remove unplaced orders from your cart",
				((TextView) popup.findViewById(R.id.text_order_comfirmation)).getText().toString());
		popup.findViewById(R.id.btn_no).performClick();
		assertFalse(popup.isShowing());
		assertFalse(dashboard.isFinishing());

		tap(R.id.btn_logout);
		// A second tap and Yes log out and also empty the local cart.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();
		assertLoggedOut(shadowOf(dashboard).getNextStartedActivity());
		cart = new LocalOrderListDatabase(context, null);
		assertEquals(0, cart.getCount());
		cart.db_close();
	}
}
