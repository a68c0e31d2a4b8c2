/*
 * Stand-in for the Facebook Android SDK's AsyncFacebookRunner; FoodItem only creates one.
 */
package facebook.classes;

public class AsyncFacebookRunner {

	private final Facebook facebook;

	public AsyncFacebookRunner(Facebook facebook) {
		this.facebook = facebook;
	}
}
