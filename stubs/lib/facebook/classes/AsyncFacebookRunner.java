/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner; FoodItem only creates one.
 */
package facebook.classes;

public class AsyncFacebookRunner {

	/**
	 * Ignores its argument.
	 */
	public AsyncFacebookRunner(Facebook facebook) {
	}
}
