package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;

import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Collectors;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedLooper;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class RegistrationTest extends AppTestBase {

	/** LoginScreen's btn_sign_up, as the user reaches the form. */
	private Registration openSignUp() {
		deliverPushRegistration("push-id-2");
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		login.findViewById(R.id.btn_sign_up).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		return Robolectric.buildActivity(Registration.class, next).setup().get();
	}

	private static void submit(Registration reg, String email, String phone) {
		((EditText) reg.findViewById(R.id.et_username)).setText("Ravi Kumar");
		((EditText) reg.findViewById(R.id.et_email)).setText(email);
		((EditText) reg.findViewById(R.id.et_phonenumber)).setText(phone);
		((EditText) reg.findViewById(R.id.et_password)).setText("pass1234");
		reg.findViewById(R.id.btn_submit).performClick();
		idle();
	}

	/** The phone network: delivers the gateway's last text. */
	private void deliverSms() {
		deliverSms(WebService.smsOutbox.get(WebService.smsOutbox.size() - 1).text);
	}

	/** Runs what Registration's timer threads post to the main thread, for up to ms. */
	private static void waitUntil(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			((ShadowPausedLooper) shadowOf(Looper.getMainLooper())).poll(Math.max(1, end - System.currentTimeMillis()));
			idle();
		}
	}

	private static List<Dialog> verificationPopups() {
		return ShadowDialog.getShownDialogs().stream()
				.filter(d -> d.findViewById(R.id.edt_verificatin) != null)
				.collect(Collectors.toList());
	}

	@Test
	public void signUpVerifiedByTheSmsGoesToTheDashboard() {
		Registration reg = openSignUp();
		submit(reg, "ravi@example.com", "9123456780");
		assertEquals("9123456780", WebService.smsOutbox.get(0).phone);
		deliverSms();
		waitUntil(() -> shadowOf(reg).peekNextStartedActivity() != null, 3000);

		assertEquals(DashboardHomePage.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertTrue(verificationPopups().isEmpty());
		WebService.Customer c = WebService.customers.get(WebService.customers.size() - 1);
		assertEquals("Ravi Kumar", c.name);
		assertEquals("ravi@example.com", c.email);
		assertEquals("9123456780", c.phone);
		assertEquals("push-id-2", c.pushId);
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		assertEquals(c.id, prefs.getString("user_id", null));
		assertEquals("Ravi Kumar", prefs.getString("user_name", null));

		// logged out, the new credentials log in
		prefs.edit().remove("user_id").commit();
		LoginScreen.user_id = null;
		Intent next = logIn("ravi@example.com", "pass1234");
		assertEquals(DashboardHomePage.class.getName(), next.getComponent().getClassName());
		assertEquals(c.id, prefs.getString("user_id", null));
	}

	@Test
	public void withoutTheSmsOnePopupTakesTheTypedCode() {
		Registration reg = openSignUp();
		submit(reg, "ravi@example.com", "9123456780");
		long started = System.currentTimeMillis();
		waitUntil(() -> !verificationPopups().isEmpty(), 21000);
		// past timer2's 20 s: no second popup
		waitUntil(() -> false, started + 20500 - System.currentTimeMillis());
		assertEquals(1, verificationPopups().size());

		Dialog popup = verificationPopups().get(0);
		EditText code = (EditText) popup.findViewById(R.id.edt_verificatin);
		code.setText("0");
		popup.findViewById(R.id.btn_verification_enter).performClick();
		assertEquals("Invalid Verification Code", code.getError().toString());
		assertNull(shadowOf(reg).getNextStartedActivity());

		String text = WebService.smsOutbox.get(0).text;
		code.setText(text.substring(text.lastIndexOf(' ') + 1));
		popup.findViewById(R.id.btn_verification_enter).performClick();
		idle();
		assertEquals(DashboardHomePage.class.getName(),
				shadowOf(reg).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ravi@example.com",
				WebService.customer(LoginScreen.user_id).email);
	}

	@Test
	public void signUpWithALogInHalfDoneOpensTheMenuTab() {
		LoginScreen.user_id = "1";
		Intent next = shadowOf(openSignUp()).getNextStartedActivity();
		Robolectric.buildActivity(TabBarActivity.class, next).setup();

		assertEquals("Restaurant", TabBarActivity.tabHost.getCurrentTabTag());
	}

	@Test
	public void signUpRefusals() {
		Registration reg = openSignUp();
		submit(reg, "ravi@", "9123456780");
		assertEquals("Please enter valid email address",
				((EditText) reg.findViewById(R.id.et_email)).getError().toString());
		submit(reg, "ravi@example.com", "912345");
		assertEquals("Enter valid mobile number",
				((EditText) reg.findViewById(R.id.et_phonenumber)).getError().toString());
		assertTrue(WebService.smsOutbox.isEmpty());

		// the SMS gateway is down: the service answers an error document without a code
		WebService.replies.put("send_mobile_no.php", "<response><status>fail</status></response>");
		submit(reg, "ravi@example.com", "9123456780");
		assertEquals("Try Again", ShadowToast.getTextOfLatestToast());
		assertTrue(verificationPopups().isEmpty());
		WebService.replies.clear();
		ShadowToast.reset();

		submit(reg, "asha@example.com", "9123456780");
		deliverSms();
		waitUntil(() -> ShadowToast.shownToastCount() > 0, 3000);
		assertEquals("Email already registered. Please use another email id",
				ShadowToast.getTextOfLatestToast());
		assertEquals(1, WebService.customers.size());
		assertNull(shadowOf(reg).getNextStartedActivity());
	}
}
