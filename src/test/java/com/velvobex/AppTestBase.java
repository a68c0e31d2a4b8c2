/*
 * Each test runs under Host's class loader with the ContextImpl shadow. setUpHost starts the fake
 * web service, turns off one sandbox flag, runs AsyncTasks in place and clears the app's static
 * state. The helpers then play the outside world (push registration, push messages, an incoming
 * SMS) and the user, who logs in through LoginScreen and opens dashboard tabs. Every helper that
 * triggers work ends with idle(), so queued main-looper tasks have run before the test asserts.
 */
package com.velvobex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.android.sdksandbox.flags.FakeFeatureFlagsImpl;
import com.android.sdksandbox.flags.FeatureFlags;
import com.android.sdksandbox.flags.Flags;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implements;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.MediaInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import webservice.WebService;

/**
 * Does the host's part for the tests: the web service replacement, the platform flag that
 * LocalActivityManager needs, and AsyncTasks run in place.
 */
@RunWith(AppTestBase.Host.class)
@Config(shadows = { AppTestBase.ShadowTarget17ContextImpl.class, ShadowGroupChildActivity.class })
public abstract class AppTestBase {

	/**
	 * Robolectric, with org.apache.http loaded from the class path as a whole (httpclient first),
	 * as a device has one HTTP stack: android-all's few legacy classes of that package, such as its
	 * SSLSocketFactory, don't fit httpclient 4.5's DefaultHttpClient over HTTPS.
	 */
	public static class Host extends RobolectricTestRunner {
		public Host(Class<?> test) throws InitializationError {
			super(test);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Robolectric then neither instruments nor reloads these classes, so the copies on the
			// test class path serve both the app and the tests.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("org.apache.http.").build();
		}
	}

	/** The platform lets apps that target below 21, as this one does, start implicit services. */
	@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
	public static class ShadowTarget17ContextImpl extends ShadowContextImpl {
		@Override
		protected void validateServiceIntent(Intent service) {
			// At targetSdkVersion 21 or above the platform check still runs, so the shadow changes
			// nothing for such apps.
			if (RuntimeEnvironment.getApplication().getApplicationInfo().targetSdkVersion >= 21)
				super.validateServiceIntent(service);
		}
	}

	protected Context context;

	@Before
	public void setUpHost() throws Exception {
		// Started before reset, so reset acts on a running service at the start of every test.
		WebService.start();
		WebService.reset();
		// Flags reads its flags from a static field, so a fake is swapped in by reflection. It
		// starts from the real values, and only FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT is set, to
		// false.
		FeatureFlags flags = ReflectionHelpers.getStaticField(Flags.class, "FEATURE_FLAGS");
		FakeFeatureFlagsImpl fake = new FakeFeatureFlagsImpl(flags);
		fake.setFlag(Flags.FLAG_SANDBOX_ACTIVITY_SDK_BASED_CONTEXT, false);
		ReflectionHelpers.setStaticField(Flags.class, "FEATURE_FLAGS", fake);
		// Runnable::run executes each task on the thread that calls execute, so doInBackground
		// runs at once and only the posted result waits for idle().
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		context = RuntimeEnvironment.getApplication();
		// each test is a fresh start of the app's process
		LoginScreen.user_id = null;
		C2DMRegistrationReceiver.reg_id = null;
		C2DMRegistrationReceiver.deviceId = null;
		RestaurantActivity.rest_id = null;
		RestaurantActivity.discount = null;
		FoodItem.order_code = null;
		FoodItem.order_type = null;
		FoodItem.QRcode = null;
		FoodItem.delivery_address = null;
		FoodItem.modifier_list = "";
		FoodItem.extra_ids = "";
		FoodItem.extra_names = "";
		facebook.classes.Facebook.wallPosts.clear();
		NotificationMessageReciver.verification_code = "";
		C2DMMessageReceiver.screen = "";
		MessageListActivity.is_in_fornt = false;
		ViewPreviouseCardActivity.is_cart_onfront = false;
	}

	protected static void idle() {
		// Runs every task already due on the paused main looper, but not tasks delayed to a later
		// time.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Google's push service answering the app's C2DM REGISTER request. */
	protected void deliverPushRegistration(String registrationId) {
		// The broadcast reaches only receivers whose filter lists this category; the id travels in
		// the registration_id extra.
		context.sendBroadcast(new Intent("com.google.android.c2dm.intent.REGISTRATION")
				.addCategory("com.velvobex").putExtra("registration_id", registrationId));
		idle();
	}

	/** Google's push service delivering a message; extras are name, value pairs. */
	protected void deliverPush(String... extras) {
		Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.velvobex");
		// Extras come in pairs: ("a", "1", "b", "2") puts a=1 and b=2. An odd count indexes past
		// the end.
		for (int i = 0; i < extras.length; i += 2)
			push.putExtra(extras[i], extras[i + 1]);
		// the device's notification sound, which the receiver plays
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context,
				RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)), new MediaInfo());
		context.sendBroadcast(push);
		idle();
	}

	/** The phone network: delivers the text as a 3GPP SMS-DELIVER PDU (UCS-2). */
	protected void deliverSms(String text) {
		// UTF_16BE uses two bytes per character, so "Hi" gives a 4-byte body and the length byte
		// written last in the header is 4.
		byte[] body = text.getBytes(StandardCharsets.UTF_16BE);
		ByteArrayOutputStream pdu = new ByteArrayOutputStream();
		// no SMSC; SMS-DELIVER; sender 9000000001; PID 0; DCS UCS-2; 13-01-01 12:34:56 +0; UDL
		pdu.writeBytes(new byte[] { 0x00, 0x04, 0x0A, (byte) 0x81, 0x09, 0x00, 0x00, 0x00, 0x10,
				0x00, 0x08, 0x31, 0x10, 0x10, 0x21, 0x43, 0x65, 0x00, (byte) body.length });
		pdu.writeBytes(body);
		context.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
				.putExtra("pdus", new Object[] { pdu.toByteArray() }).putExtra("format", "3gpp"));
		idle();
	}

	/** Logs in through LoginScreen as the program does; returns the started screen's intent. */
	protected Intent logIn(String email, String password) {
		// Delivered first, so the login screen starts after the app has received a registration
		// id.
		deliverPushRegistration("push-id-1");
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		((EditText) login.findViewById(R.id.et_email)).setText(email);
		((EditText) login.findViewById(R.id.et_password)).setText(password);
		((Button) login.findViewById(R.id.btn_login)).performClick();
		// idle() lets the login request's result reach the main thread. getNextStartedActivity is
		// null if LoginScreen started nothing.
		idle();
		return shadowOf(login).getNextStartedActivity();
	}

	/** Logs in as the seed customer and shows the dashboard that LoginScreen starts. */
	protected DashboardHomePage dashboard() {
		return Robolectric.buildActivity(DashboardHomePage.class,
				logIn("asha@example.com", "secret12")).setup().get();
	}

	/**
	 * Taps the dashboard button and starts the tab TabBarActivity makes current, as the real
	 * TabHost would (Robolectric's starts none); returns that tab's activity.
	 */
	protected static <T extends Activity> T openTab(DashboardHomePage home, int button,
			Class<T> tab) {
		home.findViewById(button).performClick();
		// Built from the intent the dashboard started, which sets the static
		// TabBarActivity.tabHost that currentTab reads.
		Robolectric.buildActivity(TabBarActivity.class, shadowOf(home).getNextStartedActivity())
				.setup();
		T activity = Robolectric.buildActivity(tab, currentTab()).setup().get();
		idle();
		return activity;
	}

	protected static Intent currentTab() {
		// Reads the static tabHost, so the result reflects the TabBarActivity built last.
		return shadowOf(shadowOf(TabBarActivity.tabHost).getCurrentTabSpec()).getContentAsIntent();
	}

	protected static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	protected static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}
}
