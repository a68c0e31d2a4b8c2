/*
 * Covers the login screen: the launch form and its push registration request, and skipping
 * straight to the dashboard when a user id is stored. It also covers storing the push registration
 * id, the preferences a login leaves, the refusal messages, the remember-me list, and the
 * forgot-password dialog that records a text in WebService.smsOutbox. A login pressed with no push
 * registration stops at an alert, so the remember-me test delivers a registration before it
 * presses login.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class LoginScreenTest extends AppTestBase {

	@Test
	public void launchShowsTheFormAndAsksForPushRegistration() {
		// Launching shows the email field and login button and starts the registration service
		// with senderID. No activity is started.
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();

		assertTrue(login.findViewById(R.id.btn_login).isShown());
		assertTrue(login.findViewById(R.id.et_email).isShown());
		Intent register = shadowOf(login).getNextStartedService();
		assertEquals("com.google.android.c2dm.intent.REGISTER", register.getAction());
		assertEquals(LoginScreen.senderID, register.getStringExtra("sender"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void launchWithAStoredUserGoesToTheDashboard() {
		// A stored user_id makes launch go straight to the dashboard and finish the login screen.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putString("user_id", "1")
				.commit();
		ActivityController<LoginScreen> controller = Robolectric.buildActivity(LoginScreen.class)
				.setup();

		Intent next = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(DashboardHomePage.class.getName(), next.getComponent().getClassName());
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void pushRegistrationIsStored() {
		// The delivered id ends up both in the "myPrefs" reg_id preference and in the static
		// reg_id.
		deliverPushRegistration("APA91-reg");

		assertEquals("APA91-reg", context.getSharedPreferences("myPrefs", Context.MODE_PRIVATE)
				.getString("reg_id", null));
		assertEquals("APA91-reg", C2DMRegistrationReceiver.reg_id);
	}

	@Test
	public void logInStoresTheCustomerAndTheRestaurantSettings() {
		// The customer's email is changed to a '+' address to show that such an address logs in.
		WebService.customer("1").email = "asha+food@example.com";
		Intent next = logIn("asha+food@example.com", "secret12");

		assertEquals(DashboardHomePage.class.getName(), next.getComponent().getClassName());
		android.content.SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(context);
		assertEquals("1", prefs.getString("user_id", null));
		assertEquals("Asha Rao", prefs.getString("user_name", null));
		// The hours are stored as WebService serves them, the currency as "INR", and the customer
		// record receives push id "push-id-1".
		assertEquals(WebService.openHour, prefs.getString("opening_time", null));
		assertEquals(WebService.closedHour, prefs.getString("closing_time", null));
		assertEquals("INR", prefs.getString("currency_type", null));
		assertEquals("push-id-1", WebService.customer("1").pushId);
	}

	@Test
	public void logInRefusals() {
		// A wrong password returns no next intent and shows a toast. Pressing login with empty
		// fields sets an error on both fields.
		assertNull(logIn("asha@example.com", "wrong"));
		assertEquals("Incorrect Email or Password", ShadowToast.getTextOfLatestToast());

		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((Button) login.findViewById(R.id.btn_login)).performClick();
		assertEquals("Enter your email address",
				((EditText) login.findViewById(R.id.et_email)).getError().toString());
		assertEquals("Enter your password",
				((EditText) login.findViewById(R.id.et_password)).getError().toString());
	}

	@Test
	public void logInWithoutPushRegistrationShowsTheSyncAlert() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText("asha@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("secret12");
		((Button) login.findViewById(R.id.btn_login)).performClick();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(alert).getMessage().toString().startsWith("Please Sync Your Gmail_id"));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void rememberMeOffersTheEmailAndFillsThePassword() {
		// Logging in with remember-me checked saves the email for autocomplete. Typing it on the
		// next launch fills in the password and leaves the box checked, and a login with the box
		// unchecked empties the list.
		deliverPushRegistration("push-id-1");
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText("asha@example.com");
		((EditText) login.findViewById(R.id.et_password)).setText("secret12");
		((CheckBox) login.findViewById(R.id.chk_remember_me)).setChecked(true);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		idle();

		LoginScreen again = Robolectric.buildActivity(LoginScreen.class).setup().get();
		AutoCompleteTextView email = (AutoCompleteTextView) again.findViewById(R.id.et_email);
		assertEquals("asha@example.com", email.getAdapter().getItem(0));
		email.setText("asha@example.com");
		assertEquals("secret12",
				((EditText) again.findViewById(R.id.et_password)).getText().toString());
		assertTrue(((CheckBox) again.findViewById(R.id.chk_remember_me)).isChecked());

		// unchecked, the next login forgets it
		((CheckBox) again.findViewById(R.id.chk_remember_me)).setChecked(false);
		((Button) again.findViewById(R.id.btn_login)).performClick();
		idle();
		LoginScreen third = Robolectric.buildActivity(LoginScreen.class).setup().get();
		assertEquals(0, ((AutoCompleteTextView) third.findViewById(R.id.et_email)).getAdapter()
				.getCount());
	}

	/**
	 * Taps the forgot-password link and types the number into the latest dialog. After entering,
	 * it runs idle() and returns the dialog so its field error can be read.
	 */
	private Dialog openForgotPassword(LoginScreen login, String number) {
		((TextView) login.findViewById(R.id.text_forgot_password)).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(R.id.edt_verificatin)).setText(number);
		((Button) dialog.findViewById(R.id.btn_verification_enter)).performClick();
		idle();
		return dialog;
	}

	@Test
	public void forgotPasswordTextsThePasswordToARegisteredNumber() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		openForgotPassword(login, "9876543210");

		assertEquals("Please check your inbox for password", ShadowToast.getTextOfLatestToast());
		assertEquals(1, WebService.smsOutbox.size());
		assertEquals("9876543210", WebService.smsOutbox.get(0).phone);
		assertTrue(WebService.smsOutbox.get(0).text.endsWith("secret12"));
	}

	@Test
	public void forgotPasswordRefusals() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		Dialog dialog = openForgotPassword(login, "98765");
		assertEquals("Invalid Mobile Number",
				((EditText) dialog.findViewById(R.id.edt_verificatin)).getError().toString());

		openForgotPassword(login, "9000000000");
		assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
		assertTrue(WebService.smsOutbox.isEmpty());
	}
}
