/*
 * Exercises the product details screen FoodItem as reached from the Menu tab's activity group.
 * Helpers walk from the dashboard to the Starters list, open a product's details, and drive its
 * quantity spinner, modifiers popup, extras gallery and buttons. Results are checked in the views
 * and toasts, in WebService's likes and favourites, in Facebook.wallPosts, and directly in the
 * LocalOrderListDB and ExtrasDb files read through rows(). FoodItem keeps the current choice in
 * static fields (modifier_list, extra_qty_list, call_from), so the tests assert those directly.
 */
package com.velvobex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.Dialog;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;

import facebook.classes.Facebook;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import webservice.WebService;

public class FoodItemTest extends AppTestBase {

	/**
	 * Long enough that the details screen is expected to show "read more" for it, unlike the short
	 * spring roll description.
	 */
	static final String TIKKA = "Cottage cheese cubes marinated in yoghurt and spices, grilled in the"
			+ " tandoor and served with mint chutney and onion rings.";

	/**
	 * Set by openStarter and used later by tests that open another tab from the same dashboard.
	 */
	DashboardHomePage home;

	/** Logs in, opens Menu, the Starters row and the details of the product at that row. */
	FoodItem openStarter(int row) {
		// Row 0 of the menu list is the Starters row. Its product list then replaces it in the
		// group.
		home = dashboard();
		openTab(home, R.id.btn_restaurant, RestaurantGroup.class);
		click(row(RestaurantGroup.group, 0));
		return details(RestaurantGroup.group, row);
	}

	/**
	 * The activity the group's local manager is currently showing, which changes with each click
	 * that navigates.
	 */
	static Activity current(ActivityGroup group) {
		return group.getLocalActivityManager().getCurrentActivity();
	}

	/** The row at that position of the list the group shows (idle() runs the layout). */
	static View row(ActivityGroup group, int position) {
		// The content view's first child is the shown activity's window. ListView children exist
		// only for laid-out rows, so position counts visible children.
		View shown = ((ViewGroup) group.findViewById(android.R.id.content)).getChildAt(0);
		return ((ListView) shown.findViewById(R.id.list)).getChildAt(position);
	}

	/** Taps the details area of the product row the group shows. */
	static FoodItem details(ActivityGroup group, int row) {
		// Opening details replaces the list in the group, so the new current activity is the
		// FoodItem.
		click(row(group, row).findViewById(R.id.layout_details));
		return (FoodItem) current(group);
	}

	/**
	 * Runs idle() after every click so the work a click queues is done before the next check.
	 */
	static void click(View v) {
		v.performClick();
		idle();
	}

	static int background(View v) {
		// Resource id the background drawable was made from, for comparing with R.drawable values.
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/** Opens the modifiers popup and returns the buttons createUI put in its grid. */
	static List<TextView> modifiers(FoodItem item) {
		// The popup's grid holds one ViewGroup per row of buttons. They are flattened row by row,
		// so the list index follows reading order.
		click(item.findViewById(R.id.btn_modifier));
		ViewGroup grid = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.modifier_grid);
		List<TextView> buttons = new ArrayList<TextView>();
		for (int r = 0; r < grid.getChildCount(); r++) {
			for (int i = 0; i < ((ViewGroup) grid.getChildAt(r)).getChildCount(); i++)
				buttons.add((TextView) ((ViewGroup) grid.getChildAt(r)).getChildAt(i));
		}
		return buttons;
	}

	/** Taps a +/- button of the extra at that position in the gallery. */
	static void extra(FoodItem item, int position, int button) {
		Gallery gallery = (Gallery) item.findViewById(R.id.horizontal_extra_list_view);
		// Gallery children are only the visible items, so the position is offset by the first
		// visible one. For example, position 1 with item 0 first gives child 1.
		click(gallery.getChildAt(position - gallery.getFirstVisiblePosition()).findViewById(button));
	}

	/**
	 * Opens the file read-only by path and joins each row's columns with '|'. A null column after
	 * the first would appear as the text "null", and empty strings give adjacent bars.
	 */
	List<String> rows(String database, String query) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(context.getDatabasePath(database).getPath(),
				null, SQLiteDatabase.OPEN_READONLY);
		Cursor c = db.rawQuery(query, null);
		List<String> rows = new ArrayList<String>();
		while (c.moveToNext()) {
			String row = c.getString(0);
			for (int i = 1; i < c.getColumnCount(); i++)
				row += "|" + c.getString(i);
			rows.add(row);
		}
		c.close();
		db.close();
		return rows;
	}

	/**
	 * Columns in this order: product, quantity, line price, modifiers, extra ids, extra names,
	 * note, restaurant. Rows come in insertion order.
	 */
	List<String> cart() {
		return rows("LocalOrderListDB", "SELECT product_id, quantity, price, modifier_name, extra_ids,"
				+ " extra_names, notes, rest_id FROM LocalOrderListTable ORDER BY id");
	}

	/**
	 * caegory_id is the column name as the table has it.
	 */
	List<String> extras() {
		return rows("ExtrasDb", "SELECT product_id, extra_id, extra_name, quantity, price, caegory_id,"
				+ " rest_id FROM ExtrasTable ORDER BY id");
	}

	@Test
	public void detailsShowTheProductAndItsStateFromTheBackend() {
		WebService.likes.put("7", new ArrayList<String>(Arrays.asList("101")));
		WebService.favourites.put("1", new ArrayList<String>(Arrays.asList("101")));
		FoodItem item = openStarter(0);

		assertEquals("Paneer Tikka", text(item, R.id.text_title));
		assertEquals("INR 240.00", text(item, R.id.text_price));
		assertEquals(TIKKA, text(item, R.id.text_description_value));
		assertEquals("1", ((Spinner) item.findViewById(R.id.spn_quantity)).getSelectedItem());
		View fav = item.findViewById(R.id.img_fav), like = item.findViewById(R.id.btn_like);
		assertEquals("1", fav.getTag());
		assertEquals(R.drawable.favorite_red, background(fav));
		assertEquals("1", text(item, R.id.text_like_count));
		assertTrue(like.isClickable());
		assertEquals(R.drawable.like_dissabled, background(like));
		assertEquals(2, ((Gallery) item.findViewById(R.id.horizontal_extra_list_view)).getCount());

		// The popup's price is "INR 240", without the two decimals the details screen shows.
		click(item.findViewById(R.id.text_readmore));
		Dialog popup = ShadowDialog.getLatestDialog();
		assertTrue(popup.isShowing());
		assertEquals("Paneer Tikka", text(popup.getWindow().getDecorView(), R.id.text_product_name));
		assertEquals("INR 240", text(popup.getWindow().getDecorView(), R.id.text_price));
		assertEquals(TIKKA, text(popup.getWindow().getDecorView(), R.id.text_product_desc));

		// a short description has no "read more"; no favourite, no likes
		popup.dismiss();
		click(item.findViewById(R.id.btn_back));
		FoodItem roll = details(RestaurantGroup.group, 1);
		assertEquals("Veg Spring Roll", text(roll, R.id.text_title));
		assertEquals(View.GONE, roll.findViewById(R.id.text_readmore).getVisibility());
		assertEquals("0", roll.findViewById(R.id.img_fav).getTag());
		assertEquals(R.drawable.favorite_gray, background(roll.findViewById(R.id.img_fav)));
		assertEquals(View.GONE, roll.findViewById(R.id.text_like_count).getVisibility());
		assertEquals(0, ((Gallery) roll.findViewById(R.id.horizontal_extra_list_view)).getCount());
	}

	@Test
	public void addToCartStoresQuantityNoteModifiersAndExtrasAndUpdatesTheSameProduct() {
		FoodItem item = openStarter(0);
		((Spinner) item.findViewById(R.id.spn_quantity)).setSelection(1);
		((EditText) item.findViewById(R.id.edt_mesage_chef)).setText(" Less oil ");
		click(modifiers(item).get(1));
		extra(item, 0, R.id.btn_qty_add);
		extra(item, 0, R.id.btn_qty_add);
		extra(item, 0, R.id.btn_qty_minus);
		assertEquals(Arrays.asList("1", "0"), FoodItem.extra_qty_list);
		click(item.findViewById(R.id.btn_add_cart));

		assertEquals("Item Added to your Order", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("101|2|480.0|No onion|501|Mint chutney|Less oil|1"), cart());
		assertEquals(Arrays.asList("101|501|Mint chutney|1|20.0|3|1"), extras());
		// the product list is shown again, with the quantity in the cart
		assertEquals(2, RestaurantGroup.history.size());
		// The list shown again reports the cart quantity 2 on the product's row.
		assertEquals("2", text(row(RestaurantGroup.group, 0), R.id.text_qty));

		// Reopening restores quantity 2 and extra 0 at 1. Selection 2 gives 3 × 240 = 720.0, extra
		// 0 rises to 2 at 40.0 and extra 1 to 1 at 35.0, and the same cart row is updated with
		// '#'-joined ids and names.
		item = details(RestaurantGroup.group, 0);
		Spinner quantity = (Spinner) item.findViewById(R.id.spn_quantity);
		assertEquals("2", quantity.getSelectedItem());
		quantity.setSelection(2);
		extra(item, 0, R.id.btn_qty_add);
		extra(item, 1, R.id.btn_qty_add);
		click(item.findViewById(R.id.btn_add_cart));

		assertEquals(Arrays.asList("101|3|720.0|No onion|501#502|Mint chutney#Cheese dip|Less oil|1"),
				cart());
		assertEquals(Arrays.asList("101|501|Mint chutney|2|40.0|3|1", "101|502|Cheese dip|1|35.0|3|1"),
				extras());

		// the next product gets none of them
		click(details(RestaurantGroup.group, 1).findViewById(R.id.btn_add_cart));
		// The spring roll row has empty modifier, extras and note, and ExtrasDb still holds only
		// the two rows for 101.
		assertEquals("102|1|180.0|||||1", cart().get(1));
		assertEquals(2, extras().size());
	}

	@Test
	public void addToCartOutsideTheServiceWindowsIsRefused() {
		WebService.openHour = "00:00,00:00";
		WebService.closedHour = "00:00,00:00";
		FoodItem item = openStarter(0);
		extra(item, 0, R.id.btn_qty_add);
		click(item.findViewById(R.id.btn_add_cart));

		assertEquals("Sorry unable to create order right now. Restaurant is closed.",
				ShadowToast.getTextOfLatestToast());
		assertTrue(cart().isEmpty());
		assertSame(item, current(RestaurantGroup.group));
	}

	@Test
	public void modifiersAreCheckBoxesOrRadioButtonsAndTheChoiceReachesModifierList() {
		FoodItem item = openStarter(0);
		List<TextView> boxes = modifiers(item);
		assertEquals(2, boxes.size());
		assertTrue(boxes.get(0) instanceof CheckBox);
		assertEquals("Extra spicy", boxes.get(0).getText().toString());
		assertEquals("No onion", boxes.get(1).getText().toString());
		click(boxes.get(0));
		click(boxes.get(1));
		assertEquals("Extra spicy#No onion", FoodItem.modifier_list);
		click(boxes.get(0));
		assertEquals("No onion", FoodItem.modifier_list);
		modifiers(item);
		assertEquals("", FoodItem.modifier_list);

		click(item.findViewById(R.id.btn_back));
		// For 102 the modifiers are radio buttons. Only the last one chosen stays checked and ends
		// up in modifier_list.
		List<TextView> radios = modifiers(details(RestaurantGroup.group, 1));
		assertTrue(radios.get(0) instanceof RadioButton);
		assertEquals("Half", radios.get(0).getText().toString());
		click(radios.get(0));
		click(radios.get(1));
		assertEquals("Full", FoodItem.modifier_list);
		assertFalse(((RadioButton) radios.get(0)).isChecked());
		assertTrue(((RadioButton) radios.get(1)).isChecked());
	}

	@Test
	public void likeIsSentOnceAndRaisesTheCount() {
		WebService.likes.put("7", new ArrayList<String>(Arrays.asList("101")));
		FoodItem item = openStarter(0);
		click(item.findViewById(R.id.btn_like));

		assertEquals("Marked like", ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("101"), WebService.likes.get("1"));
		assertEquals("2", text(item, R.id.text_like_count));
		assertFalse(item.findViewById(R.id.btn_like).isClickable());

		click(item.findViewById(R.id.btn_back));
		item = details(RestaurantGroup.group, 0);
		assertEquals("2", text(item, R.id.text_like_count));
		assertFalse(item.findViewById(R.id.btn_like).isClickable());
		assertEquals(R.drawable.like, background(item.findViewById(R.id.btn_like)));
	}

	@Test
	public void favouriteOnAndOffAndTheFavouritesListFollows() {
		FoodItem item = openStarter(0);
		openTab(home, R.id.btn_favorites, FavoriteGroup.class);
		assertEquals("No data available", ShadowToast.getTextOfLatestToast());

		click(item.findViewById(R.id.img_fav));
		assertEquals("Favorite submitted", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.favorite_red, background(item.findViewById(R.id.img_fav)));
		assertEquals(Arrays.asList("101"), WebService.favourites.get("1"));

		openTab(home, R.id.btn_favorites, FavoriteGroup.class);
		assertEquals("Paneer Tikka", text(row(FavoriteGroup.group, 0),
				R.id.tv_title_link));
		// Details opened from favourites set call_from to "fav", and tapping the heart there
		// removes the favourite.
		FoodItem fav = details(FavoriteGroup.group, 0);
		assertEquals("fav", FoodItem.call_from);
		assertEquals("1", fav.findViewById(R.id.img_fav).getTag());
		click(fav.findViewById(R.id.img_fav));
		assertEquals("Favorite removed", ShadowToast.getTextOfLatestToast());
		assertTrue(WebService.favourites.get("1").isEmpty());

		// adding from there stores the product and shows the favourites again, now empty
		click(fav.findViewById(R.id.btn_add_cart));
		// One unit at 240.0 is stored with no extras, note or modifiers. The group goes back to
		// its list alone, which now has nothing to show.
		assertEquals(Arrays.asList("101|1|240.0|||||1"), cart());
		assertTrue(current(FavoriteGroup.group) instanceof FavoriteListScreen);
		assertEquals(1, FavoriteGroup.history.size());
		assertEquals("No data available", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void favouriteWithoutALoadedStateAddsIt() {
		// A failed product_desc.php reply leaves no favourite state loaded, and tapping the heart
		// then adds the favourite.
		WebService.replies.put("product_desc.php", "<response><status>fail</status></response>");
		FoodItem item = openStarter(0);
		click(item.findViewById(R.id.img_fav));

		assertEquals(R.drawable.favorite_red, background(item.findViewById(R.id.img_fav)));
		assertEquals(Arrays.asList("101"), WebService.favourites.get("1"));
	}

	@Test
	public void shareOnFacebookSignsInAndPostsTheProduct() {
		FoodItem item = openStarter(0);
		click(item.findViewById(R.id.btn_facebook_share));

		assertEquals("Post Successful", ShadowToast.getTextOfLatestToast());
		assertEquals(1, Facebook.wallPosts.size());
		Bundle post = Facebook.wallPosts.get(0);
		assertEquals("Paneer Tikka", post.getString("name"));
		assertEquals("http://localhost/images/product_101.png", post.getString("picture"));
		assertEquals(TIKKA, post.getString("description"));
	}
}
