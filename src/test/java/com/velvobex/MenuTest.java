/*
 * Robolectric tests of the restaurant menu: the category list, the product list, the back button,
 * and quick add to the cart from a product row. Helpers open the RestaurantGroup tab from the
 * dashboard and then read the current activity of its LocalActivityManager, so each screen is the
 * one the group made current. Tests set WebService.replies, openHour and closedHour to shape the
 * service's answers; the assertions show that the default replies give two categories with a 10%
 * discount. Cart effects are checked in LocalOrderListDatabase and in the default
 * SharedPreferences.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TabHost;

import com.velvobex.database.LocalOrderListDatabase;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class MenuTest extends AppTestBase {

	/**
	 * Logs in, taps the dashboard button (R.id.btn_restaurant or btn_home_delivery) and starts
	 * the tab TabBarActivity made current, as the real TabHost would; returns RestaurantGroup's
	 * current screen, the categories.
	 */
	protected RestaurantActivity openCategories(int button) {
		openTab(dashboard(), button, RestaurantGroup.class);
		// RestaurantGroup.group is static; the cast holds only while the categories screen is the
		// group's current activity.
		return (RestaurantActivity) RestaurantGroup.group.getLocalActivityManager()
				.getCurrentActivity();
	}

	/** Opens the restaurant's categories and taps the category row at the given position. */
	protected RestaurantFoodItem openProducts(int categoryRow) {
		// The row comes from the restaurant flow, so the products always belong to that order
		// type; idle() lets the click switch the group's screen before it is read.
		row(openCategories(R.id.btn_restaurant), categoryRow).performClick();
		idle();
		return (RestaurantFoodItem) RestaurantGroup.group.getLocalActivityManager()
				.getCurrentActivity();
	}

	/** The row the screen's list laid out at that position (idle() runs the layout). */
	protected static View row(Activity screen, int position) {
		// getChildAt counts only laid-out children, so positions are relative to the first visible
		// row, and a position past them gives null.
		return ((ListView) screen.findViewById(R.id.list)).getChildAt(position);
	}

	@Test
	public void restaurantListsTheCategoriesWithTheDiscount() {
		RestaurantActivity categories = openCategories(R.id.btn_restaurant);

		// getCount counts the adapter's items, unlike row(), which sees only laid-out views.
		assertEquals(2, ((ListView) categories.findViewById(R.id.list)).getCount());
		assertEquals("Starters", text(row(categories, 0), R.id.tv_title_link));
		assertEquals("Main Course", text(row(categories, 1), R.id.tv_title_link));
		// The banner lies outside the list, so it is searched from the decor view.
		assertEquals("Get 10% discount on your order", text(categories.getWindow().getDecorView(),
				R.id.text_discount));
		assertTrue(categories.findViewById(R.id.text_discount).isShown());
		// The restaurant button leaves order_type unset; compare with
		// homeDeliveryStoresTheOrderType.
		assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("order_type",
				null));
	}

	@Test
	public void aRestaurantWithoutADiscountShowsNoBanner() {
		// A reply with one category and no discount element, which hides the banner.
		WebService.replies.put("category_list_rest.php", "<categories><category_info>"
				+ "<category_id>3</category_id><category_name>Starters</category_name>"
				+ "<category_image>http://localhost/images/category_3.png</category_image>"
				+ "<category_thumbnail>http://localhost/images/category_3_thumb.png"
				+ "</category_thumbnail></category_info></categories>");
		RestaurantActivity categories = openCategories(R.id.btn_restaurant);

		assertEquals("Starters", text(row(categories, 0), R.id.tv_title_link));
		assertFalse(categories.findViewById(R.id.text_discount).isShown());
	}

	@Test
	public void homeDeliveryStoresTheOrderType() {
		openCategories(R.id.btn_home_delivery);

		// Home delivery sets both the stored preference and the static FoodItem.order_type.
		assertEquals("home", PreferenceManager.getDefaultSharedPreferences(context)
				.getString("order_type", null));
		assertEquals("home", FoodItem.order_type);
	}

	@Test
	public void aRestaurantWithoutCategoriesSaysSo() {
		// Built directly with rest_id "2", skipping the dashboard; the toast shows that the
		// service has no categories for that restaurant.
		Robolectric.buildActivity(RestaurantGroup.class,
				new Intent(context, RestaurantGroup.class).putExtra("rest_id", "2")).setup();
		idle();

		assertEquals("No data available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aCategoryListsItsProductsAndBackReturns() {
		RestaurantFoodItem products = openProducts(0);

		assertEquals("Starters", text(products.getWindow().getDecorView(), R.id.text_menu_title));
		assertEquals(2, ((ListView) products.findViewById(R.id.list)).getCount());
		View tikka = row(products, 0), roll = row(products, 1);
		assertEquals("Paneer Tikka", text(tikka, R.id.tv_title_link));
		assertTrue(text(tikka, R.id.tv_desc_new).startsWith("Cottage cheese cubes"));
		assertEquals("INR 240.00", text(tikka, R.id.tv_price_new));
		// A product not yet in the cart shows an empty quantity.
		assertEquals("", text(tikka, R.id.text_qty));
		assertEquals(View.VISIBLE, tikka.findViewById(R.id.img_src).getVisibility());
		assertEquals("INR 180.00", text(roll, R.id.tv_price_new));
		assertEquals(View.GONE, roll.findViewById(R.id.img_src).getVisibility());
		// The second row has no image (GONE), so its title and description take the full width of
		// the details column; a width of zero would make the equality checks meaningless.
		int rowWidth = roll.findViewById(R.id.layout_details).getWidth();
		assertTrue(rowWidth > 0);
		assertEquals(rowWidth, roll.findViewById(R.id.tv_title_link).getWidth());
		assertEquals(rowWidth, roll.findViewById(R.id.tv_desc_new).getWidth());
		assertTrue(products.findViewById(R.id.text_discount).isShown());

		products.findViewById(R.id.btn_back).performClick();
		// Back leaves one entry in the group's history.
		assertEquals(1, RestaurantGroup.history.size());
		View categories = RestaurantGroup.group.getLocalActivityManager()
				.getActivity("RestaurantActivity").getWindow().getDecorView();
		// assertSame checks that the group shows the categories' existing decor view again, the
		// same object, not a new one.
		assertSame(categories, ((ViewGroup) RestaurantGroup.group.findViewById(
				android.R.id.content)).getChildAt(0));
	}

	private AlertDialog tapCart(RestaurantFoodItem products, int row) {
		row(products, row).findViewById(R.id.img_spinner).performClick();
		// Returns the newest AlertDialog, which is an older dialog if the tap opened none; the
		// closed-hours test relies on this.
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void quickAddStoresACartLineAndASecondAddUpdatesIt() {
		RestaurantFoodItem products = openProducts(0);
		AlertDialog quantities = tapCart(products, 0);
		// Ten choices with "1" first, so position 2 picks quantity 3.
		assertEquals(10, quantities.getListView().getCount());
		assertEquals("1", quantities.getListView().getItemAtPosition(0));
		shadowOf(quantities).clickOnItem(2);
		idle();

		assertEquals("Item Added to your Order", ShadowToast.getTextOfLatestToast());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String token = prefs.getString("order_token", null);
		assertNotNull(token);
		assertEquals("0", prefs.getString("table_code", null));
		LocalOrderListDatabase cart = new LocalOrderListDatabase(context, null);
		assertEquals(Arrays.asList("101"), cart.getProductId("1"));
		assertEquals(Arrays.asList("3"), cart.getProductQuantityByRestId("1"));
		// The stored price is the line total, 3 × 240 = 720.0, kept under restaurant "1" with the
		// order token just saved.
		assertEquals(Arrays.asList("720.0"), cart.getProductPrice("1"));
		assertEquals(Arrays.asList(token), cart.getOrderToken());
		assertEquals("3", text(row(products, 0), R.id.text_qty));

		AlertDialog again = tapCart(products, 0);
		// The dialog preselects the current quantity 3 at position 2; picking position 1 changes
		// the same line to 2, priced 2 × 240 = 480.0, and keeps the token.
		assertEquals(2, again.getListView().getCheckedItemPosition());
		shadowOf(again).clickOnItem(1);
		idle();

		assertEquals(Arrays.asList("2"), cart.getProductQuantityByRestId("1"));
		assertEquals(Arrays.asList("480.0"), cart.getProductPrice("1"));
		assertEquals(Arrays.asList(token), cart.getOrderToken());
		assertEquals("2", text(row(products, 0), R.id.text_qty));
		cart.db_close();
	}

	@Test
	public void quickAddOutsideTheServiceWindowsStoresNothing() {
		// A service window that starts and ends at 00:00, so the order's time is never inside it.
		WebService.openHour = "00:00,00:00";
		WebService.closedHour = "00:00,00:00";
		RestaurantFoodItem products = openProducts(1);

		// Captured before the tap; assertSame then shows that the tap opened no quantity dialog.
		AlertDialog loading = ShadowAlertDialog.getLatestAlertDialog();
		assertSame(loading, tapCart(products, 0));
		assertEquals("Sorry unable to create order right now. Restaurant is closed.",
				ShadowToast.getTextOfLatestToast());
		LocalOrderListDatabase cart = new LocalOrderListDatabase(context, null);
		// No cart line and no order token are stored when the restaurant is closed.
		assertEquals(0, cart.getCount());
		cart.db_close();
		assertNull(PreferenceManager.getDefaultSharedPreferences(context).getString("order_token",
				null));
	}
}
