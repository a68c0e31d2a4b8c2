/*
 * Stand-in for the Facebook Android SDK's DialogError, named by FoodItem's sign-in listener.
 */
package facebook.classes;

public class DialogError extends Throwable {
}
