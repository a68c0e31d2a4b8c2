/*
 * Stand-in for the Facebook Android SDK's Facebook class, which FoodItem uses to share a dish.
 * Facebook sign-in and its Graph API can't be had here: authorize signs in at once, and a post to
 * "me/feed" is kept in wallPosts, where a test can read it.
 */
package facebook.classes;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class Facebook {

	public static final List<Bundle> wallPosts = new ArrayList<Bundle>();

	private boolean sessionValid;

	public interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}

	public Facebook(String appId) {
	}

	public boolean isSessionValid() {
		return sessionValid;
	}

	public void authorize(Activity activity, String[] permissions, int activityCode,
			DialogListener listener) {
		sessionValid = true;
		listener.onComplete(new Bundle());
	}

	/**
	 * Does nothing, unlike the SDK, which finishes a sign-in from the activity result here.
	 */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	public String request(String graphPath) {
		// Always returns "{}" with no network call, unlike the SDK.
		return "{}";
	}

	/** FoodItem posts only to "me/feed"; the post is kept and its id returned. */
	public String request(String graphPath, Bundle parameters, String httpMethod) {
		wallPosts.add(new Bundle(parameters));
		return "{\"id\":\"" + wallPosts.size() + "\"}";
	}
}
