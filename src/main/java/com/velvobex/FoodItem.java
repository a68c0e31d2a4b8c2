/*
 * Shows the detail screen for one menu product inside a tab's activity group. It also lets the
 * user like it, favourite it, share it to Facebook, pick modifiers, extras and a quantity, and put
 * it in the local cart. onCreate reads the product from the intent, binds the views and starts
 * LoadContentsAsyncClass. That task's worker thread calls getExtrasModifiers, which fills the
 * status strings and the parallel extra lists, and onPostExecute then pushes them into the views.
 * addToCart runs only inside the opening hours and writes the product and its extras to the local
 * databases, merging with rows already there, before it navigates back. The static strings
 * modifier_list, extra_ids and extra_names, and the static extra_qty_list, carry the current
 * selection and are reset after each add.
 */
package com.velvobex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.adapter.ExtrasAdapter;
import com.velvobex.database.ExtrasDatabase;
import com.velvobex.database.LocalOrderListDatabase;
import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import facebook.classes.AsyncFacebookRunner;
import facebook.classes.DialogError;
import facebook.classes.Facebook;
import facebook.classes.FacebookError;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class FoodItem extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener {
	final String TAG = "FoodItem";
	
	/**
	 * One progress dialog shared by all four async tasks. Each task shows it only when it is not
	 * already showing and dismisses it when it finishes, and onPause also dismisses it.
	 */
	CustomeProgressDialog Dialog;

	Button btn_back, btn_modifiers, btn_facebook_share, btn_like, btn_add_cart;
	ImageView img_food_item, img_fav;
	TextView text_extra_heading, text_menu_title, tv_title, tv_price,
			tv_description, text_description, text_quantity, text_readmore,
			text_like_count;
	Spinner spinner;
	protected ArrayAdapter<CharSequence> mAdapter;
	Typeface open_sans_regular, open_sans_bold, open_sans_semi_bold;
	private AsyncFacebookRunner mAsyncRunner;
	ExtrasAdapter extras_adapter;

	/**
	 * Static, so it refers to the gallery of the most recently created FoodItem.
	 */
	static Gallery extras_horizontal_view;
	EditText edt_notes;

	/**
	 * Must be non-null, since back and add-to-cart compare it with equalsIgnoreCase. "fav" returns
	 * to the favourites group, and any other value returns to the restaurant group.
	 */
	public static String call_from;
	/**
	 * modifier_list, extra_ids and extra_names hold '#'-joined texts for the current selection,
	 * for example "Cheese#Onion". order_code is the fallback when preferences hold no order_token.
	 */
	public static String QRcode = null, order_code = null, order_type = null,
			modifier_list = "", extra_ids = "", extra_names = "",
			delivery_address = null;

	/**
	 * like_count, like_status and fav_status start at "0", so a screen whose load fails still has
	 * parseable values, for example for the like counter increment.
	 */
	String product_id, category_id, category_name, title, rating, price,
			modifier_type, quantity, image, desc, more_desc, notes = "",
			total_quantity_price, call_to, home_house_no = "", home_street = "",
			home_location = "", home_city = "", home_zip_postal = "",
			home_phone, like_count = "0", fav_status = "0", like_status = "0";

	Bitmap bmp = null, bmp_desc = null;

	public static final String APP_ID = "YOUR_FACEBOOK_APP_ID";

	/**
	 * Parallel lists: index i in extra_id_list, extra_title_list, extra_price_list and
	 * extra_image_path_list, and in extra_qty_list, describes the same extra.
	 * modifier_property_list holds the modifier option labels.
	 */
	ArrayList<String> extra_title_list = null, extra_id_list = null,
			extra_image_path_list = null, extra_price_list = null,
			modifier_property_list = null;
	/**
	 * Public and static, so the quantities can be changed outside this activity. addToCart treats
	 * any entry other than "0" as a chosen extra.
	 */
	public static ArrayList<String> extra_qty_list = null;

	private Facebook facebook;
	SharedPreferences pref = null;
	SharedPreferences.Editor edit_pref = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The view, the dialogs and the spinner adapter are built with getParent(), the hosting
		// activity, so this screen assumes it runs embedded in an activity group.
		LayoutInflater inflater = LayoutInflater.from(getParent());
		View view = inflater.inflate(R.layout.food_popup, null); /* Inflating from xml */
		setContentView(view);

		// "description" and "price" must be present, because desc.length() and
		// Double.parseDouble(price) are called on them below.
		Intent i = getIntent();
		category_id = i.getStringExtra("category_id");
		category_name = i.getStringExtra("category_name");
		call_from = i.getStringExtra("call_from");
		product_id = i.getStringExtra("product_id");
		title = i.getStringExtra("title");
		desc = i.getStringExtra("description");
		price = i.getStringExtra("price");
		image = i.getStringExtra("image");
		rating = i.getStringExtra("rating");
		Dialog = new CustomeProgressDialog(getParent());

		// Default preferences supply hotel_id, user_id, currency_type, opening and closing times
		// and order_token. Each read falls back to a LoginScreen static.
		pref = PreferenceManager.getDefaultSharedPreferences(FoodItem.this);
		edit_pref = pref.edit();

		// The lists are created fresh on every onCreate, and this includes the static
		// extra_qty_list, so quantities from an earlier product are dropped.
		extra_title_list = new ArrayList<String>();
		extra_id_list = new ArrayList<String>();
		extra_image_path_list = new ArrayList<String>();
		extra_price_list = new ArrayList<String>();
		modifier_property_list = new ArrayList<String>();
		extra_qty_list = new ArrayList<String>();

		open_sans_regular = Typeface.createFromAsset(getAssets(),
				"OpenSans_Regular.ttf");
		open_sans_bold = Typeface.createFromAsset(getAssets(),
				"OpenSans_Bold.ttf");
		open_sans_semi_bold = Typeface.createFromAsset(getAssets(),
				"OpenSans_SemiboldItalic.ttf");

		// The Facebook client lives with this screen. postOnFacebookWall and onActivityResult both
		// use it.
		facebook = new Facebook(APP_ID);
		mAsyncRunner = new AsyncFacebookRunner(facebook);

		text_menu_title = (TextView) findViewById(R.id.text_menu_title);
		tv_title = (TextView) findViewById(R.id.text_title);
		tv_price = (TextView) findViewById(R.id.text_price);
		tv_description = (TextView) findViewById(R.id.text_description_value);
		text_description = (TextView) findViewById(R.id.text_description);
		text_quantity = (TextView) findViewById(R.id.text_quantity);
		text_extra_heading = (TextView) findViewById(R.id.extra_heading);
		text_readmore = (TextView) findViewById(R.id.text_readmore);
		text_like_count = (TextView) findViewById(R.id.text_like_count);

		img_food_item = (ImageView) findViewById(R.id.img_food_item);
		img_fav = (ImageView) findViewById(R.id.img_fav);
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_facebook_share = (Button) findViewById(R.id.btn_facebook_share);
		btn_like = (Button) findViewById(R.id.btn_like);
		edt_notes = (EditText) findViewById(R.id.edt_mesage_chef);
		btn_add_cart = (Button) findViewById(R.id.btn_add_cart);
		extras_horizontal_view = (Gallery) findViewById(R.id.horizontal_extra_list_view);
		btn_modifiers = (Button) findViewById(R.id.btn_modifier);
		spinner = (Spinner) findViewById(R.id.spn_quantity);

		// The favourite, like count, like state, modifiers and extras come only from this load.
		// Without a connection they keep their defaults and the favourite icon gets no tag.
		if (haveInternet()) {
			new LoadContentsAsyncClass().execute();
		} else {
			Toast.makeText(FoodItem.this, "No Internet Connection",
					Toast.LENGTH_LONG).show();
		}
		text_menu_title.setTypeface(open_sans_regular);
		text_menu_title.setText("Details");
		tv_title.setTypeface(open_sans_bold);
		tv_price.setTypeface(open_sans_bold);
		tv_description.setTypeface(open_sans_regular);
		text_description.setTypeface(open_sans_bold);
		text_extra_heading.setTypeface(open_sans_bold);
		text_quantity.setTypeface(open_sans_bold);
		text_quantity.setText("QUANTITY :");

		// ***********item fav status**********
		img_fav.setOnClickListener(this);

		btn_back.setOnClickListener(this);
		btn_facebook_share.setOnClickListener(this);
		btn_like.setOnClickListener(this);
		btn_add_cart.setOnClickListener(this);
		// Show "read more" only for long descriptions
		if (desc.length() > 70) {
			text_readmore.setVisibility(View.VISIBLE);
		} else {
			text_readmore.setVisibility(View.GONE);
		}
		text_readmore.setOnClickListener(this);

		// *******item modifier status****
		btn_modifiers.setOnClickListener(this);

		tv_title.setText(title);
		// Formats the price to two decimals, so "4.5" shows as "4.50" after the currency. The
		// read-more popup shows the raw price string instead.
		tv_price.setText(LoginScreen.currency_type + " "
				+ String.format("%.2f", Double.parseDouble(price)));
		tv_description.setText(desc);

		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				getParent(), R.array.quantity,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(adapter);

		// Preselects the spinner entry that equals this product's cart quantity.
		// getQuantityByProductId opens the database once per entry. With no match the spinner
		// keeps its first entry, and quantity is set only when onItemSelected reports a selection.
		for (int k = 0; k < adapter.getCount(); k++) {
			if (getQuantityByProductId(product_id).equalsIgnoreCase(
					adapter.getItem(k).toString())) {
				spinner.setSelection(k);
			}
		}
		spinner.setOnItemSelectedListener(this);

		ImageLoader img_loader = new ImageLoader(FoodItem.this);
		// Loads the product image into img_food_item through ImageLoader.
		img_loader.DisplayImage(image, img_food_item);
	}

	public void onClick(View v) {
		// Handlers are separate if blocks keyed on view identity. Each click matches at most one
		// view, because the views are distinct objects.
		if (v == btn_like) {
			// Liking is one way: the request always sends like=1, and a successful reply makes the
			// button unclickable.
			like_status = "1";
			String product_details_url = getResources().getString(
					R.string.webservice)
					+ "customer_like.php?hotel_id="
					+ pref.getString("hotel_id", LoginScreen.hotel_id)
					+ "&product_id="
					+ product_id
					+ "&customer_id="
					+ pref.getString("user_id", LoginScreen.user_id)
					+ "&category_id=" + category_id + "&like=" + like_status;
			new SubmitLikeAsyncClass().execute(product_details_url);
		}

		if (v == img_fav) {
			// The tag is a String ("0" or "1") after loading and an Integer after a toggle.
			// Comparing through toString() handles both. Without a load it is null: no favourite.
			if (img_fav.getTag() == null || img_fav.getTag().toString().equalsIgnoreCase("0")) {
				img_fav.setTag(1);
				img_fav.setBackgroundResource(R.drawable.favorite_red);
			} else {
				img_fav.setTag(0);
				img_fav.setBackgroundResource(R.drawable.favorite_gray);
			}
			// The status sent is the tag after the toggle. A gray icon (tag "0") that is clicked
			// becomes tag 1 and sends status=1. The icon changes before the reply arrives, and a
			// failed request only shows a toast.
			String product_details_url = getResources().getString(
					R.string.webservice)
					+ "add_customer_favourite_item.php?hotel_id="
					+ pref.getString("hotel_id", LoginScreen.hotel_id)
					+ "&product_id="
					+ product_id
					+ "&customer_id="
					+ pref.getString("user_id", LoginScreen.user_id)
					+ "&category_id="
					+ category_id
					+ "&status="
					+ img_fav.getTag().toString();
			new SubmitFavoriteAsyncClass().execute(product_details_url);
		}
		if (v == text_readmore) {
			// **************Custome Dialog***********
			final Dialog dialog = new Dialog(getParent(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.description_popup); /* Inflate from xml */
			// *******Custome Dialog components ****************

			TextView text_product_name = (TextView) dialog
					.findViewById(R.id.text_product_name);
			text_product_name.setTypeface(open_sans_bold);
			text_product_name.setText(title);

			TextView text_product_price = (TextView) dialog
					.findViewById(R.id.text_price);
			text_product_price.setTypeface(open_sans_bold);
			text_product_price.setText(pref
					.getString("currency_type", LoginScreen.currency_type)
					+ " " + price);

			TextView text_product_desc = (TextView) dialog
					.findViewById(R.id.text_product_desc);
			text_product_desc.setTypeface(open_sans_regular);
			text_product_desc.setText(desc);

			ImageView img_close = (ImageView) dialog
					.findViewById(R.id.img_close);
			img_close.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
		if (v == btn_back) {
			// Starts FavoriteListScreen with CLEAR_TOP in the favourites group, swaps in its view,
			// then steps the group back twice. The same sequence appears in onBackPressed and
			// addToCart.
			if (call_from.equalsIgnoreCase("fav")) {
				Intent newAcvt = new Intent(getParent(), FavoriteListScreen.class);
				newAcvt.putExtra("category_id", category_id);
				newAcvt.putExtra("category_name", category_name);
				View intentView = FavoriteGroup.group.getLocalActivityManager()
						.startActivity("FavoriteGroup",
								newAcvt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
						.getDecorView();
				FavoriteGroup.group.replaceView(intentView);

				for (int i = 0; i < 2; i++) {
					FavoriteGroup.group.onBack();
				}
			} else {
				RestaurantGroup.group.back();
			}
		}
		if (v == btn_facebook_share) {
			postOnFacebookWall();
		}
		if (v == btn_add_cart) {
			// Both preferences hold a "start,end" pair in HH:mm: opening_time is the first daily
			// window and closing_time the second. Each needs a comma, because indexOf returning -1
			// makes substring(0, -1) throw.
			String opening_time = pref.getString("opening_time",
					LoginScreen.opening_time);
			String closing_time = pref.getString("closing_time",
					LoginScreen.closing_time);

			String opening1 = opening_time.substring(0,
					opening_time.indexOf(","));
			String opening2 = opening_time.substring(opening_time.indexOf(",") + 1);
			String closing1 = closing_time.substring(0,
					closing_time.indexOf(","));
			String closing2 = closing_time.substring(closing_time.indexOf(",") + 1);

			Calendar currentDate = Calendar.getInstance();
			SimpleDateFormat time_fromatter = new SimpleDateFormat("HH:mm");
			String timeNow = time_fromatter.format(currentDate.getTime());

			long mrng_opening = timeInMilliseconds(opening1);
			long mrng_closing = timeInMilliseconds(opening2);
			long eve_opening = timeInMilliseconds(closing1);
			long eve_closing = timeInMilliseconds(closing2);
			long current_time = timeInMilliseconds(timeNow);

			// Example: opening_time "09:00,14:00" and time 13:30 give 48,600,000, which lies
			// between 32,400,000 and 50,400,000, so the item is added. The comparisons are strict,
			// so exactly 09:00 counts as closed. A window must also end later on the same day.
			if ((current_time > mrng_opening)
					&& (current_time < mrng_closing)) {
				addToCart();
			} else if ((current_time > eve_opening)
					&& (current_time < eve_closing)) {
				addToCart();
			} else {
				Toast.makeText(
						getParent(),
						"Sorry unable to create order right now. Restaurant is closed.",
						Toast.LENGTH_LONG).show();
			}
		}
		if (v == btn_modifiers) {
			// **************Custome Dialog***********
			final Dialog dialog = new Dialog(getParent(),
					android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.setContentView(R.layout.modifier_popup); /* Inflate from xml */
			// *******Custome Dialog components ****************
			TextView text_modifier_header = (TextView) dialog
					.findViewById(R.id.text_modifier_header);
			text_modifier_header.setTypeface(open_sans_bold);
			// Selections are rebuilt each time the popup opens, because createUI makes new
			// unchecked controls.
			modifier_list = "";

			ImageView img_close = (ImageView) dialog
					.findViewById(R.id.img_close);
			img_close.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			LinearLayout modifier_grid = (LinearLayout) dialog
					.findViewById(R.id.modifier_grid);
			// createUI needs modifier_type from the load, because it calls equalsIgnoreCase on it.
			createUI(modifier_property_list.size(), modifier_grid);
			Button btn_ok = (Button) dialog.findViewById(R.id.btn_ok);
			btn_ok.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					dialog.dismiss();
				}
			});

			dialog.show();
		}
	}

	public void onNothingSelected(AdapterView<?> arg0) {

	}

	public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		// quantity is the spinner's text, for example "2", and addToCart passes it to the cart as
		// is.
		quantity = arg0.getItemAtPosition(arg2).toString();
	}

	public boolean haveInternet() {
		// True only when an active network is connected and not roaming. Roaming, no network or
		// any exception give false.
		boolean result = false;

		try {
			ConnectivityManager connManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connManager.getActiveNetworkInfo();

			if (info == null || !info.isConnected()) {
				result = false;
			} else {
				if (!info.isRoaming()) {
					result = true;
				} else {
					result = false;
				}
			}
		} catch (Exception e){
			e.printStackTrace();
		}

		return result;
	}

	// ===========Implementing Normal Backkey Function=========
	@Override
	public void onBackPressed() {
		// Same navigation as btn_back: favourites for "fav", otherwise the restaurant group's
		// back().
		if (call_from.equalsIgnoreCase("fav")) {
			Intent newAcvt = new Intent(getParent(), FavoriteListScreen.class);
			newAcvt.putExtra("category_id", category_id);
			newAcvt.putExtra("category_name", category_name);
			View intentView = FavoriteGroup.group.getLocalActivityManager()
					.startActivity("FavoriteGroup",
							newAcvt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			FavoriteGroup.group.replaceView(intentView);

			for (int i = 0; i < 2; i++) {
				FavoriteGroup.group.onBack();
			}
		} else {
			RestaurantGroup.group.back();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Dismisses the shared progress dialog so it does not stay up over a paused screen.
		Dialog.dismiss();
	}

	public void addToCart() {
		// The chef note is trimmed, so an all-space note is stored as "".
		notes = edt_notes.getText().toString().trim();
		AddToCart add_cart = new AddToCart(getParent());
		// A null from the cart lookup means the product is not in the cart yet, so it gets a new
		// row. Otherwise the product row is updated and its extras are merged.
		if (getIsAlredyProductId(product_id) == null) {
			// Builds '#'-joined ids and names of the extras with a nonzero quantity. Extras 5 (qty
			// 2), 7 (qty 0) and 9 (qty 1) give extra_ids "5#9".
			for (int i = 0; i < extra_qty_list.size(); i++) {
				if (!extra_qty_list.get(i).equalsIgnoreCase("0")) {
					if (extra_ids.length() == 0) {
						extra_ids = extra_id_list.get(i);
						extra_names = extra_title_list.get(i);
					} else {
						extra_ids += "#" + extra_id_list.get(i);
						extra_names += "#" + extra_title_list.get(i);
					}
				}
			}
			// The product row is written before its extras rows.
			add_cart.insertItemCart(category_id, product_id, title, quantity,
					price, modifier_list, extra_ids, extra_names, notes);
			for (int i = 0; i < extra_qty_list.size(); i++) {
				if (!extra_qty_list.get(i).equalsIgnoreCase("0")) {
					// Line price = unit price × quantity, so "1.50" and "2" give "3.0". The rows
					// carry the order token from preferences (or order_code) and
					// RestaurantActivity.rest_id.
					String extra_price = String.valueOf(Double
							.parseDouble(extra_price_list.get(i))
							* Double.parseDouble(extra_qty_list.get(i)));
					insertExtras(extra_id_list.get(i), category_id,
							extra_title_list.get(i), extra_qty_list.get(i),
							extra_price, pref.getString("order_token", order_code),
							RestaurantActivity.rest_id, product_id, title);
				}
			}
		} else {
			// Merge path. An extra already stored for this product gets the new and stored
			// quantities added and is repriced from the unit price: stored 1 + new 2 = 3, and 1.5
			// × 3 = "4.5". Integer.parseInt here requires whole-number quantities.
			String total_quantity = null, total_price = null, db_quantity;
			// Loops over extra_id_list but indexes extra_qty_list, which relies on both lists
			// having the same length as filled by getExtrasModifiers.
			for (int i = 0; i < extra_id_list.size(); i++) {
				if (!extra_qty_list.get(i).equalsIgnoreCase("0")) {
					if (isExtraInserted(product_id, extra_id_list.get(i))) {
						db_quantity = getExtraQuantity(product_id,
								extra_id_list.get(i));
						total_quantity = String.valueOf(Integer
								.parseInt(extra_qty_list.get(i))
								+ Integer.parseInt(db_quantity));
						total_price = String.valueOf(Double
								.parseDouble(extra_price_list.get(i))
								* Integer.parseInt(total_quantity));
						updateExtra(product_id, extra_id_list.get(i),
								total_quantity, total_price);
						if (extra_ids.length() == 0) {
							extra_ids = extra_id_list.get(i);
							extra_names = extra_title_list.get(i);

						} else {
							extra_ids += "#" + extra_id_list.get(i);
							extra_names += "#" + extra_title_list.get(i);
						}
					} else {
						// An extra not stored for this product yet gets a new row, priced as unit
						// price × chosen quantity.
						total_price = String.valueOf(Double
								.parseDouble(extra_price_list.get(i))
								* Integer.parseInt(extra_qty_list.get(i)));
						insertExtras(extra_id_list.get(i), category_id,
								extra_title_list.get(i), extra_qty_list.get(i),
								total_price, pref.getString("order_token", order_code),
								RestaurantActivity.rest_id, product_id, title);
						if (extra_ids.length() == 0) {
							extra_ids = extra_id_list.get(i);
							extra_names = extra_title_list.get(i);

						} else {
							extra_ids += "#" + extra_id_list.get(i);
							extra_names += "#" + extra_title_list.get(i);
						}

					}
				}
			}
			// The product row takes the newly chosen quantity and price. The extras columns
			// receive the ids and names picked on this add.
			add_cart.updateProduct(product_id, quantity, price);
			updateExtraInProductTable(product_id, extra_ids, extra_names);
		}
		// These are static and are appended to in the loops above. Clearing them keeps the next
		// added product from inheriting this product's modifiers and extras.
		modifier_list = "";
		extra_ids = "";
		extra_names = "";

		// After adding, reopens the list the user came from (the favourites or RestaurantFoodItem)
		// with CLEAR_TOP, then steps that group back twice.
		if (call_from.equalsIgnoreCase("fav")) {
			Intent newAcvt = new Intent(getParent(), FavoriteListScreen.class);
			newAcvt.putExtra("category_id", category_id);
			newAcvt.putExtra("category_name", category_name);
			View intentView = FavoriteGroup.group.getLocalActivityManager()
					.startActivity("FavoriteGroup",
							newAcvt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			FavoriteGroup.group.replaceView(intentView);

			for (int i = 0; i < 2; i++) {
				FavoriteGroup.group.onBack();
			}
		} else {
			Intent newAcvt = new Intent(getParent(), RestaurantFoodItem.class);
			newAcvt.putExtra("category_id", category_id);
			newAcvt.putExtra("category_name", category_name);
			View intentView = RestaurantGroup.group.getLocalActivityManager()
					.startActivity("RestaurantGroup",
							newAcvt.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
					.getDecorView();
			RestaurantGroup.group.replaceView(intentView);

			for (int i = 0; i < 2; i++) {
				RestaurantGroup.group.onBack();
			}
		}
	}

	// =======create Dynamic Modifier UI =======
	private void createUI(int size, LinearLayout modifier_grid) {
		LinearLayout row_layout = null;
		LinearLayout.LayoutParams row_param, btn_param = null;

		// "Check Box" (any case) gives multi-select checkboxes, and any other type gives radio
		// buttons. Two controls go per row: an even index starts a new row, and an odd index
		// reuses row_layout and btn_param from the previous step. For example, 5 options give rows
		// [0,1], [2,3] and [4].
		if (modifier_type.equalsIgnoreCase("Check Box")) {

			final CheckBox[] btn_array = new CheckBox[size];
			for (int i = 0; i < btn_array.length; i++) {
				if (i % 2 == 0) {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay()
							.getMetrics(metrics); /* Get phone window width */
					row_layout = new LinearLayout(this);
					row_layout.setGravity(Gravity.CENTER);
					row_param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					// Each checkbox is half the screen width minus 45 px, so a 720 px screen gives
					// 315 px and two fit in a row.
					btn_param = new LinearLayout.LayoutParams(
							(metrics.widthPixels / 2) - 45,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					row_param.setMargins(0, 3, 0, 3);
					row_layout.setLayoutParams(row_param);
					row_layout.setGravity(Gravity.CENTER);
					modifier_grid.addView(row_layout);

					btn_array[i] = new CheckBox(this);
					// Ids start at 1 and follow the option index. The radio handler uses these ids
					// to find the clicked button.
					btn_array[i].setId(i + 1);
					btn_array[i].setLayoutParams(btn_param);
					btn_array[i].setTextColor(Color.BLACK);
					btn_array[i].setText(modifier_property_list.get(i));
					btn_array[i].setGravity(Gravity.CENTER_VERTICAL);
					btn_array[i]
							.setButtonDrawable(R.drawable.new_appy_cust_remember_me_selector);
					row_layout.addView(btn_array[i]);
				} else {
					row_layout.setGravity(Gravity.CENTER);
					btn_array[i] = new CheckBox(this);
					btn_array[i].setId(i + 1);
					btn_array[i].setLayoutParams(btn_param);
					btn_array[i].setTextColor(Color.BLACK);
					btn_array[i].setText(modifier_property_list.get(i));
					btn_array[i].setGravity(Gravity.CENTER_VERTICAL);
					btn_array[i]
							.setButtonDrawable(R.drawable.new_appy_cust_remember_me_selector);
					row_layout.addView(btn_array[i]);
				}

				btn_array[i].setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						CheckBox chk = (CheckBox) arg0;
						// Checking appends the label with '#'. Unchecking rebuilds the list
						// without entries equal (ignoring case) to the label, so unchecking Onion
						// in "Cheese#Onion#Olives" gives "Cheese#Olives". With a single entry,
						// replace leaves "".
						if (chk.isChecked()) {
							if (modifier_list.length() == 0) {
								modifier_list = chk.getText().toString();
							} else {
								modifier_list += "#" + chk.getText();
							}
						} else {
							if (modifier_list.contains("#")) {
								String[] arr = modifier_list.split("#");
								modifier_list = "";
								for (int i = 0; i < arr.length; i++) {
									if (!arr[i].equalsIgnoreCase(chk.getText()
											.toString())) {
										if (modifier_list.length() == 0) {
											modifier_list = arr[i];
										} else {
											modifier_list += "#" + arr[i];
										}
									}
								}
							} else {
								modifier_list = modifier_list.replace(chk
										.getText().toString(), "");
							}
						}
					}
				});
			}
		} else {
			// The radio buttons are not in a RadioGroup, so the click handler enforces the single
			// choice itself.
			final RadioButton[] rdb_array = new RadioButton[size];
			for (int i = 0; i < rdb_array.length; i++) {
				if (i % 2 == 0) {
					row_layout = new LinearLayout(this);
					row_param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					btn_param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT,
							LinearLayout.LayoutParams.WRAP_CONTENT);
					row_param.setMargins(0, 3, 0, 3);
					row_layout.setLayoutParams(row_param);
					row_layout.setGravity(Gravity.CENTER);
					modifier_grid.addView(row_layout);

					rdb_array[i] = new RadioButton(this);
					rdb_array[i].setId(i + 1);
					rdb_array[i].setLayoutParams(btn_param);
					rdb_array[i].setTextColor(Color.BLACK);
					rdb_array[i].setText(modifier_property_list.get(i));
					rdb_array[i].setGravity(Gravity.CENTER_VERTICAL);
					rdb_array[i]
							.setButtonDrawable(R.drawable.new_appy_cust_radio_selector);
					row_layout.addView(rdb_array[i]);
				} else {
					row_layout.setGravity(Gravity.CENTER_VERTICAL);
					rdb_array[i] = new RadioButton(this);
					rdb_array[i].setId(i + 1);
					rdb_array[i].setLayoutParams(btn_param);
					rdb_array[i].setTextColor(Color.BLACK);
					rdb_array[i].setText(modifier_property_list.get(i));
					rdb_array[i].setGravity(Gravity.CENTER_VERTICAL);
					rdb_array[i]
							.setButtonDrawable(R.drawable.new_appy_cust_radio_selector);
					row_layout.addView(rdb_array[i]);
				}
				rdb_array[i].setOnClickListener(new View.OnClickListener() {

					public void onClick(View v) {
						RadioButton rdb = (RadioButton) v;
						// Checks the clicked button by id and unchecks every other button, and
						// modifier_list becomes only that label, for example "Medium".
						for (int k = 0; k < rdb_array.length; k++) {
							if (rdb.getId() == rdb_array[k].getId()) {
								rdb_array[k].setChecked(true);
								modifier_list = rdb_array[k].getText()
										.toString();
							} else {
								rdb_array[k].setChecked(false);
							}
						}
					}
				});
			}
		}
	}

	// Start LoadContentsAsyncClass
	private class LoadContentsAsyncClass extends AsyncTask<String, Void, Boolean> {
		private String Error = null;

		// Here Set the ProgressBar Visible
		protected void onPreExecute() {
			// Shows the shared progress dialog only if another task has not already shown it. It
			// is cancelable, so the user can dismiss it while loading.
			if (!Dialog.isShowing()) {
				Dialog.setCancelable(true);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		// Here make the Http request and get boolean value
		protected Boolean doInBackground(final String... args) {

			// This runs on the worker thread and fills fav_status, like_count, like_status, the
			// modifiers and the extras. onPostExecute applies them on the UI thread.
			if (getExtrasModifiers()) {
				return true;
			} else {
				return false;
			}
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		// After Completing task this method will be called
		protected void onPostExecute(final Boolean result) {
			// On failure the screen keeps its defaults: no favourite tag, no like count, and empty
			// modifier and extra lists.
			if (!result) {
				if (Error != null) {
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				} else {
					Toast.makeText(getParent(), "Try Again", Toast.LENGTH_SHORT)
							.show();
					if (Dialog.isShowing) {
						Dialog.dismiss();
					}
				}
			} else {
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}

				Toast.makeText(getParent(), "Login Successful",
						Toast.LENGTH_SHORT);
				// The tag becomes the server's fav_status string. The icon is gray for "0" and red
				// for any other value.
				img_fav.setTag(fav_status);
				if (fav_status.equalsIgnoreCase("0")) {
					img_fav.setBackgroundResource(R.drawable.favorite_gray);
				} else {
					img_fav.setBackgroundResource(R.drawable.favorite_red);
				}

				// The counter is hidden when the count is "0" and shows the server's text
				// otherwise.
				if (!like_count.equalsIgnoreCase("0")) {
					text_like_count.setVisibility(View.VISIBLE);
					text_like_count.setText(like_count);
				} else {
					text_like_count.setVisibility(View.GONE);
				}

				// A like_status other than "0" means this customer already liked the product, so
				// the button shows as liked and is locked.
				if (!like_status.equalsIgnoreCase("0")) {
					btn_like.setBackgroundResource(R.drawable.like);
					btn_like.setClickable(false);
				} else {
					btn_like.setVisibility(View.VISIBLE);
					btn_like.setBackgroundResource(R.drawable.like_dissabled);
					btn_like.setClickable(true);
				}

				// Wraps the parallel lists into one Extra per index for the horizontal gallery.
				Extra extra[] = new Extra[extra_id_list.size()];
				for (int i = 0; i < extra_id_list.size(); i++) {
					extra[i] = new Extra(extra_id_list.get(i), extra_title_list.get(i),
							extra_price_list.get(i), extra_image_path_list.get(i),
							extra_qty_list.get(i));
				}
				extras_adapter = new ExtrasAdapter(getParent(), extra);
				extras_horizontal_view.setAdapter(extras_adapter);
				bmp = null;
			}
		}
	}
	public Boolean getExtrasModifiers() {
		// Unlike the like and favourite requests, this URL takes hotel_id from LoginScreen, not
		// from preferences. Only customer_id falls back that way.
		String product_desc_url = getResources().getString(R.string.webservice)
				+ "product_desc.php?hotel_id="
				+ LoginScreen.hotel_id
				+ "&product_id="
				+ product_id
				+ "&customer_id="
				+ pref.getString("user_id", LoginScreen.user_id);

		try {
			final String responseBody = CustomHttpResponse
					.getResponseGetMethod(product_desc_url);
			if (responseBody != null) {
				Element e = null;
				// Each status value comes from the first element with its tag. A missing tag gives
				// a null Element, and the resulting exception is caught and returns false.
				Document doc = CustomDocumentBuilder.getDocumet(responseBody);
				
				e = (Element) doc.getElementsByTagName("fav_status").item(0);
				fav_status = e.getTextContent();
			
				e = (Element) doc.getElementsByTagName("likes").item(0);
				like_count = e.getTextContent();

				e = (Element) doc.getElementsByTagName("likes_cus").item(0);
				like_status = e.getTextContent();

				e = (Element) doc.getElementsByTagName("modifier_type").item(0);
				modifier_type = e.getTextContent();
				// Modifier labels are appended in document order. The lists are not cleared here,
				// so they rely on onCreate having just created them.
				NodeList modifier_node = doc.getElementsByTagName("modifier_property");
				for (int i = 0; i < modifier_node.getLength(); i++) {
					modifier_property_list.add(modifier_node.item(i).getTextContent());
				}

				// One <extra> per extra. Its quantity starts at "0" in extra_qty_list, in step
				// with the other extra lists, as ExtrasAdapter and addToCart index them together.
				NodeList extra_node = doc.getElementsByTagName("extra");
				for (int i = 0; i < extra_node.getLength(); i++) {
					e = (Element) extra_node.item(i);
					extra_id_list.add(e.getElementsByTagName("extra_id").item(0).getTextContent());
					extra_title_list.add(e.getElementsByTagName("extra_title").item(0).getTextContent());
					extra_price_list.add(e.getElementsByTagName("extra_price").item(0).getTextContent());
					extra_image_path_list.add(e.getElementsByTagName("extra_image_path").item(0).getTextContent());
					extra_qty_list.add("0");
				}
				return true;
			} else {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}

	}
	// Start SubmitFavoriteAsyncClass
	private class SubmitFavoriteAsyncClass extends AsyncTask<String, Void, Boolean> {
		private String Error = null;

		// Here Set the ProgressBar Visible
		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				Dialog.setCancelable(true);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		// Here make the Http request and get boolean value
		protected Boolean doInBackground(final String... args) {
			try {
				final String responseBody = CustomHttpResponse
						.getResponseGetMethod(args[0]);
				// Only a status of "done" (any case) counts as success. "fali", any other text, a
				// null body or a parse error all give false.
				if (responseBody != null) {
					Element e = null;
					Document doc = CustomDocumentBuilder.getDocumet(responseBody);
					e = (Element) doc.getElementsByTagName("status").item(0);

					if (e.getTextContent().equalsIgnoreCase("fali")) {
						return false;
					} else if (e.getTextContent().equalsIgnoreCase("done")) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		// After Completing task this method will be called
		protected void onPostExecute(final Boolean result) {
			if (!result) {
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
				Toast.makeText(getParent(), "Try Again",
						Toast.LENGTH_SHORT).show();
			} else {
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
				// The message follows the icon's current tag: "1" means it was just added, and
				// anything else means it was removed.
				if (img_fav.getTag().toString().equalsIgnoreCase("1")) {
					Toast.makeText(
							FoodItem.this,
							"Favorite submitted", Toast.LENGTH_SHORT)
							.show();
				} else {
					Toast.makeText(FoodItem.this, "Favorite removed",
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	// Start SubmitLikeAsyncClass
	private class SubmitLikeAsyncClass extends AsyncTask<String, Void, Boolean> {
		private String Error = null;

		// Here Set the ProgressBar Visible
		protected void onPreExecute() {
			if (!Dialog.isShowing) {
				Dialog.setCancelable(true);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		// Here make the Http request and get boolean value
		protected Boolean doInBackground(final String... args) {
			try {
				final String responseBody = CustomHttpResponse
						.getResponseGetMethod(args[0]);
				if (responseBody != null) {
					Element e = null;
					Document doc = CustomDocumentBuilder.getDocumet(responseBody);
					e = (Element) doc.getElementsByTagName("status").item(0);

					if (e.getTextContent().equalsIgnoreCase("fali")) {
						return false;
					} else if (e.getTextContent().equalsIgnoreCase("done")) {
						return true;
					} else {
						return false;
					}
				} else {
					return false;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				return false;
			}
		}

		protected void onProgressUpdate(Integer... progress) {

		}

		// After Completing task this method will be called
		protected void onPostExecute(final Boolean result) {
			if (!result) {
				Toast.makeText(getParent(), "Try Again",
						Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
			} else {
				if (Dialog.isShowing) {
					Dialog.dismiss();
				}
				Toast.makeText(
						FoodItem.this,
						"Marked like", Toast.LENGTH_SHORT).show();
				btn_like.setBackgroundResource(R.drawable.like);
				btn_like.setClickable(false);
				// The counter goes up locally by one after success, so "4" becomes "5". The
				// counter is shown even if it was hidden at zero likes.
				like_count = String.valueOf(Integer.parseInt(like_count) + 1);
				text_like_count.setVisibility(View.VISIBLE);
				text_like_count.setText(like_count);
			}
		}
	}

	public void postOnFacebookWall() {
		// With a valid session it posts at once. Otherwise it authorizes with publish_stream
		// first, and only onComplete goes on to post. Errors and cancel do nothing.
		if (facebook.isSessionValid()) {
			new FacebookWallPostAsyncClass().execute();
		} else {
			facebook.authorize(getParent(), new String[] { "publish_stream" },
					-1, new Facebook.DialogListener() {
						public void onComplete(Bundle values) {
							new FacebookWallPostAsyncClass().execute();
						}

						public void onFacebookError(FacebookError error) {
						}

						public void onError(DialogError e) {
						}

						public void onCancel() {
						}
					});
		}
	}

	// Start FacebookWallPostAsyncClass
	private class FacebookWallPostAsyncClass extends
			AsyncTask<String, Void, Boolean> {
		// Here Set the ProgressBar Visible
		protected void onPreExecute() {
			if (!Dialog.isShowing()) {
				Dialog.setCancelable(true);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		// Here post to the Facebook feed and get boolean value
		protected Boolean doInBackground(final String... args) {
			Bundle parameters = null;
			String response = null;
			try {
				// Requests "me" first and discards the result. Then it posts the title, image URL
				// and description to me/feed. A null, empty or "false" reply counts as failure.
				facebook.request("me");
				parameters = new Bundle();
				parameters.putString("name", title);
				parameters.putString("picture", image);
				parameters.putString("description", desc);

				response = facebook.request("me/feed", parameters, "POST");
				if (response == null || response.equals("")
						|| response.equals("false")) {
					return false;
				} else {
					return true;
				}
			} catch (Exception e) {
				e.printStackTrace();

				return false;
			}
		}

		// After Completing task this method will be called
		protected void onPostExecute(final Boolean result) {
			if (!result) {
				Toast.makeText(getParent(), "Error Occur Try Again",
						Toast.LENGTH_SHORT).show();
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}
			} else {
				Toast.makeText(getParent(), "Post Successful",
						Toast.LENGTH_LONG).show();
				if (Dialog.isShowing()) {
					Dialog.dismiss();
				}
			}
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes results to the Facebook client so an authorize started from postOnFacebookWall
		// can finish.
		facebook.authorizeCallback(requestCode, resultCode, data);
	}

	public void insertExtras(String extra_id, String categoy_id,
			String extra_name, String quantity, String price, String order_token,
			String rest_id, String product_id, String product_name) {
		// Each database helper opens the database, does one operation and closes it again before
		// returning.
		ExtrasDatabase extras_db = new ExtrasDatabase(FoodItem.this);
		extras_db.insert(extra_id, categoy_id, extra_name, quantity, price, order_token, rest_id, product_id, product_name);
		extras_db.dbClose();
	}

	public long timeInMilliseconds(String times) {
		long timeInMilliseconds = 0;
		// matches() requires the whole string to be "digits:digits". "13:30" gives 13 × 3,600,000
		// + 30 × 60,000 = 48,600,000. Text like "1:30 PM" gives 0, and the digits are not
		// range-checked.
		Pattern pattern = Pattern.compile("(\\d+):(\\d+)");
		Matcher m = pattern.matcher(times);
		if (m.matches()) {
			int hours = Integer.parseInt(m.group(1));
			int min = Integer.parseInt(m.group(2));
			long hour_convert = hours * 60L * 60L * 1000L;
			long min_convert = min * 60 * 1000;
			return timeInMilliseconds = hour_convert + min_convert;
		}
		return timeInMilliseconds;
	}

	/**
	 * Returns the stored '#'-joined extra ids for the product's cart row.
	 */
	public String getExtrasIdList(String productid) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(FoodItem.this, null);
		String extra_id_list = cart_db.getProductExtrasIdList(productid);
		cart_db.db_close();
		return extra_id_list;
	}

	/**
	 * Returns the stored '#'-joined extra names for the product's cart row.
	 */
	public String getExtrasNameList(String productid) {
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(FoodItem.this, null);
		String extra_name_list = cart_db.getProductExtrasNameList(productid);
		cart_db.db_close();
		return extra_name_list;
	}

	/**
	 * Tells whether an extras row exists for this product and extra pair. addToCart uses this to
	 * choose between update and insert.
	 */
	public Boolean isExtraInserted(String product_id, String extra_id) {
		ExtrasDatabase extra_db = new ExtrasDatabase(FoodItem.this, null);
		Boolean is_inserted = extra_db.isAlreadyInserted(product_id, extra_id);
		extra_db.dbClose();
		return is_inserted;
	}
	
	/**
	 * Returns the stored quantity as a string, which addToCart parses with Integer.parseInt.
	 */
	public String getExtraQuantity(String product_id, String extra_id){
		ExtrasDatabase extra_db = new ExtrasDatabase(FoodItem.this, null);
		String quantity = extra_db.getExtraQuantityById(product_id, extra_id);
		extra_db.dbClose();
		return quantity;
		
	}
	
	/**
	 * Overwrites the quantity and total price of one product's extra row.
	 */
	public void updateExtra(String product_id, String extra_id, String quantity, String price){
		ExtrasDatabase extra_db = new ExtrasDatabase(FoodItem.this);
		extra_db.updateExtrasyByProductId(product_id, extra_id, quantity, price);
		extra_db.dbClose();
	}
	
	/**
	 * Writes the '#'-joined extra ids and names into the product's cart row.
	 */
	public void updateExtraInProductTable(String product_id, String extra_ids, String extra_names){
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(FoodItem.this);
		cart_db.updateExtars(product_id, extra_ids, extra_names);
		cart_db.db_close();
	}
	/**
	 * addToCart treats a null result as the product not being in the cart.
	 */
	public String getIsAlredyProductId(String product_id){
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(FoodItem.this, null);
		String is_exist = cart_db.getIsAlredyProductId(product_id);
		cart_db.db_close();
		return is_exist;
	}
	/**
	 * The result is compared with each spinner entry in onCreate to preselect the quantity.
	 */
	public String getQuantityByProductId(String product_id){
		LocalOrderListDatabase cart_db = new LocalOrderListDatabase(FoodItem.this, null);
		String quantity = cart_db.getProductQuantityByProductId(product_id);
		cart_db.db_close();
		return quantity;
	}
}
