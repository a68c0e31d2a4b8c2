/*
 * Stand-in for the Facebook Android SDK's FacebookError, named by FoodItem's sign-in listener.
 */
package facebook.classes;

public class FacebookError extends RuntimeException {
}
