package com.velvobex;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The start (not part of the test run): opens the launcher activity under Robolectric, the app's
 * host here, with the web service replacement running, answers the app's push registration as
 * Google's service would, and prints what the screen shows. README names the command.
 */
public class Start extends AppTestBase {

	@Test
	public void start() {
		LoginScreen login = Robolectric.buildActivity(LoginScreen.class).setup().get();
		Intent register = shadowOf(login).getNextStartedService();
		System.out.println("Push registration asked for: " + register.getAction());
		deliverPushRegistration("reg-" + System.currentTimeMillis());
		System.out.println("Push registration id stored: " + context
				.getSharedPreferences("myPrefs", Context.MODE_PRIVATE).getString("reg_id", null));
		System.out.println("The screen of " + login.getClass().getSimpleName() + ":");
		print(login.getWindow().getDecorView());
	}

	private void print(View view) {
		if (view.getVisibility() != View.VISIBLE)
			return;
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			if (text.getText().length() > 0)
				System.out.println("  " + text.getText());
			else if (text.getHint() != null)
				System.out.println("  [" + text.getHint() + "]");
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
				print(((ViewGroup) view).getChildAt(i));
		}
	}
}
