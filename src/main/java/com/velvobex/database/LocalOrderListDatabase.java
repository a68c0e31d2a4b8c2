/*
 * Stores cart lines for orders in a local SQLite table, one row per product line, with its
 * category, quantity, price, restaurant id, modifiers, extras and notes all kept as text. The
 * constructor opens the database through the nested helper, which creates the table on first open,
 * and every method then shares that one handle. Most getters read the whole table and filter in
 * Java, returning one list entry per matching row, while updates and deletes match on product_id,
 * rest_id or id. db_close releases the handle and the helper, so it has to be the last call made
 * on an instance.
 */
package com.velvobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class LocalOrderListDatabase
{
	final String TAG = "Database of LocalOrderList";
	/**
	 * Single handle opened by the constructor and used by every query, insert, update and delete
	 * below.
	 */
	private SQLiteDatabase localorderlistdb;
	OpenHelper openHelper;
	/**
	 * Compiled once and reused; each insert call rebinds all eleven parameters, so no value
	 * carries over from the previous row.
	 */
	private SQLiteStatement insertStmt;
	private Context context;
	public static final String DATABASE_NAME = "LocalOrderListDB";
	private static final String TABLE_NAME = "LocalOrderListTable";
	private static final int DATABASE_VERSION = 1;
	/**
	 * The column order here must match the bind indexes 1 to 11 in insert. id is left
	 * out so SQLite assigns it.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + "(category_id,product_id,product_name,quantity,price,order_token,rest_id,modifier_name,extra_ids,extra_names,notes)" + " values (?,?,?,?,?,?,?,?,?,?,?)";

	/**
	 * The insert statement is compiled once here and reused by every insert call.
	 */
	public LocalOrderListDatabase(Context context)
	{
		this.context = context;
		openHelper = new OpenHelper(this.context);
		// On the first run getWritableDatabase calls OpenHelper.onCreate, so the table exists
		// before any other method runs.
		localorderlistdb = openHelper.getWritableDatabase();
		insertStmt = localorderlistdb.compileStatement(INSERT);
	}

	/**
	 * This constructor leaves insertStmt null, so insert needs an instance built with
	 * the other constructor.
	 */
	public LocalOrderListDatabase(Context context, SQLiteDatabase.CursorFactory factory)
	{
		this.context = context;
		openHelper = new OpenHelper(this.context);
		localorderlistdb = openHelper.getReadableDatabase();
	}

	/**
	 * Adds exactly one row per call; callers must pass a non-null string for every field, even
	 * empty notes or extras, because bindString throws on null.
	 */
	public void insert(String category_id, String product_id, String product_name, String quantity, String price, String order_token, String rest_id, String modifier_name, String extra_ids, String extra_names, String notes)
	{
		insertStmt.bindString(1, category_id);
		insertStmt.bindString(2, product_id);
		insertStmt.bindString(3, product_name);
		insertStmt.bindString(4, quantity);
		insertStmt.bindString(5, price);
		insertStmt.bindString(6, order_token);
		insertStmt.bindString(7, rest_id);
		insertStmt.bindString(8, modifier_name);
		insertStmt.bindString(9, extra_ids);
		insertStmt.bindString(10, extra_names);
		insertStmt.bindString(11, notes);
		insertStmt.executeInsert();
	}

	/**
	 * Deletes every row whose rest_id equals the argument exactly; String.valueOf turns a null
	 * rest_id into the text "null", so null removes only rows stored with that literal text.
	 */
	public void deleteAll(String rest_id)
	{
		String where = "rest_id = ?";
		localorderlistdb.delete(TABLE_NAME, where, new String[] { String.valueOf(rest_id) });
	}

	// delete all records
	public void deleteAllEntries()
	{
		localorderlistdb.delete(TABLE_NAME, null, null);
	}

	/**
	 * Closes the database first, then the helper; any later call on this instance fails because
	 * the handle is closed.
	 */
	public void db_close()
	{
		localorderlistdb.close();
		openHelper.close();
	}

	/**
	 * Scans every row without a WHERE clause and keeps category_id where rest_id matches
	 * case-insensitively, e.g. stored "R12" matches the argument "r12". Duplicates are kept, one
	 * entry per matching row. A null rest_id matches nothing, since equalsIgnoreCase returns false
	 * for null.
	 */
	public ArrayList<String> getCategoryId(String rest_id)
	{

		ArrayList<String> db_category_id_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "category_id" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				// db_rest_id is non-null for rows written by insert, because
				// bindString refuses null.
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_category_id = cursor.getString(1);
					db_category_id_list.add(db_category_id);
				}
			} while (cursor.moveToNext());

			
		}
		// On an empty table moveToFirst is false, so the loop is skipped and an empty list is
		// returned once the cursor is closed.
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_category_id_list;

	}

	/**
	 * Same case-insensitive rest_id scan as getCategoryId, returning the extra_ids column of each
	 * matching row.
	 */
	public ArrayList<String> getExtraIdList(String rest_id)
	{

		ArrayList<String> db_extra_id_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "extra_ids" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_extra_id = cursor.getString(1);
					db_extra_id_list.add(db_extra_id);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_extra_id_list;

	}

	/**
	 * Same rest_id scan, returning extra_names; an empty list means no row matched.
	 */
	public ArrayList<String> getExtraNameList(String rest_id)
	{

		ArrayList<String> db_extra_name_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "extra_names" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_extra_name = cursor.getString(1);
					db_extra_name_list.add(db_extra_name);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_extra_name_list;

	}

	public ArrayList<String> getNotesList(String rest_id)
	{

		ArrayList<String> db_notes_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "notes" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_notes = cursor.getString(1);
					db_notes_list.add(db_notes);
				}

			} while (cursor.moveToNext());
		}
		

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_notes_list;

	}

	/**
	 * Same rest_id scan, returning modifier_name for each matching row.
	 */
	public ArrayList<String> getmodifierList(String rest_id)
	{

		ArrayList<String> db_modifier_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "modifier_name" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_modifier_name = cursor.getString(1);
					db_modifier_list.add(db_modifier_name);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_modifier_list;

	}

	/**
	 * Counts every row in the table, whatever its rest_id; the selected column does not change the
	 * number.
	 */
	public int getCount()
	{
		Cursor cursor;
		int count = 0;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "category_id" }, null, null, null, null, null);
		count = cursor.getCount();
		
		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return count;
	}

	public ArrayList<String> getProductId(String rest_id)
	{
		ArrayList<String> db_product_id_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "product_id" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_product_id = cursor.getString(1);
					db_product_id_list.add(db_product_id);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_product_id_list;
	}

	public ArrayList<String> getProductName(String rest_id)
	{
		ArrayList<String> db_product_name_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "product_name" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_product_name = cursor.getString(1);
					db_product_name_list.add(db_product_name);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_product_name_list;
	}

	/**
	 * Same rest_id scan, returning quantity as the stored text, not as a number.
	 */
	public ArrayList<String> getProductQuantityByRestId(String rest_id)
	{
		ArrayList<String> db_product_quantity_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "quantity" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_db = cursor.getString(0);
				if (db_rest_db.equalsIgnoreCase(rest_id))
				{
					String db_product_quantity = cursor.getString(1);
					db_product_quantity_list.add(db_product_quantity);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_product_quantity_list;
	}

	/**
	 * Returns product_image for every row with no rest_id filter; insert never binds that column,
	 * so rows it wrote give null entries, because getString returns null for NULL.
	 */
	public ArrayList<String> getProductImage()
	{
		ArrayList<String> db_product_image_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_image" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_product_image = cursor.getString(0);
				db_product_image_list.add(db_product_image);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_product_image_list;
	}

	public ArrayList<String> getProductPrice(String rest_id)
	{
		ArrayList<String> db_product_price_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "rest_id", "price" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_rest_id = cursor.getString(0);
				if (db_rest_id.equalsIgnoreCase(rest_id))
				{
					String db_product_price = cursor.getString(1);
					db_product_price_list.add(db_product_price);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_product_price_list;
	}

	/**
	 * Returns the order_token of every row, unfiltered, so the list has as many entries as
	 * getCount reports.
	 */
	public ArrayList<String> getOrderToken()
	{
		ArrayList<String> db_order_token_list = new ArrayList<String>();
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "order_token" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_order_token = cursor.getString(0);
				db_order_token_list.add(db_order_token);
			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return db_order_token_list;
	}

	/**
	 * Removes every row whose product_id matches the number. Because product_id is a TEXT column,
	 * SQLite turns the literal into text before comparing, so a stored "42" matches 42 but "042"
	 * does not.
	 */
	public void deleteItem(int id)
	{
		String where = "product_id = " + id;
		localorderlistdb.delete(TABLE_NAME, where, null);

	}

	/**
	 * Sets the quantity of the row whose id column matches the given value.
	 */
	public void deleteItemByQuantity(int product_id, int quantity)
	{
		// Both values are quoted, but id has INTEGER affinity, so SQLite converts the text '7' to
		// 7 before comparing and updates the row with id 7; quantity is stored as text.
		String qry = "UPDATE " + TABLE_NAME + " SET quantity = '" + String.valueOf(quantity) + "' WHERE id= '" + String.valueOf(product_id) + "'";
		localorderlistdb.execSQL(qry);
	}

	/**
	 * Sets the quantity of the row with the given id.
	 * 
	 * @param id_to_delete
	 * @param quantity
	 */
	private void updateQuantityById(int id_to_delete, String quantity)
	{
		// Any SQL failure is printed and swallowed, so the caller cannot tell whether the row
		// changed.
		try
		{
			String qry = "UPDATE " + TABLE_NAME + " SET quantity = ? WHERE id= '" + id_to_delete + "'";
			localorderlistdb.execSQL(qry, new Object[] { String.valueOf(quantity) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Sets quantity on every row sharing this product_id, not on just one line; errors are only
	 * printed. The arguments come product_id first, then quantity, the reverse of updateQuantityN.
	 */
	public void updateQuantity(String product_id, String total_quantity)
	{
		try
		{
			
			String qry = "UPDATE " + TABLE_NAME + " SET quantity = ? WHERE product_id= ?";
			localorderlistdb.execSQL(qry, new Object[] { String.valueOf(total_quantity), String.valueOf(product_id) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Same update as updateQuantity but with quantity first, so swapped arguments write the id
	 * into quantity without any error.
	 */
	public void updateQuantityN(String quantity, String product_id)
	{
		try
		{
			String qry = "UPDATE " + TABLE_NAME + " SET quantity = ? WHERE product_id = ?";
			localorderlistdb.execSQL(qry, new Object[] { String.valueOf(quantity), String.valueOf(product_id) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Sets price on all rows sharing the product_id; as in the other updates, failures are printed
	 * and otherwise ignored.
	 */
	public void updatePriceN(String price, String product_id)
	{
		try
		{
			String qry = "UPDATE " + TABLE_NAME + " SET price = ? WHERE product_id = ?";
			localorderlistdb.execSQL(qry, new Object[] { String.valueOf(price), String.valueOf(product_id) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	/**
	 * Compares trimmed names exactly and case-sensitively, so a stored " Pizza " matches "Pizza"
	 * but "pizza" does not. The scan does not stop at a match, so when several rows share a name
	 * the last one visited wins; null means no row matched.
	 */
	public String getProductQuantity(String productName)
	{
		Cursor cursor;
		String quantity = null;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_name", "quantity" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String product_name = cursor.getString(0);
				product_name = product_name.trim();
				if (product_name.equals(productName.trim()))
				{
					quantity = cursor.getString(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return quantity;
	}

	// static class for helper
	private static class OpenHelper extends SQLiteOpenHelper
	{

		/**
		 * Opens LocalOrderListDB at version 1 with the default cursor factory.
		 */
		OpenHelper(Context context)
		{
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db)
		{
			// id is INTEGER PRIMARY KEY, so SQLite fills it when insert leaves it out; every other
			// column, quantity and price included, is TEXT, so numbers come back as strings.
			db.execSQL("CREATE TABLE " + TABLE_NAME
					+ " (id INTEGER PRIMARY KEY," + "category_id TEXT, product_id TEXT, product_name TEXT, quantity TEXT, price TEXT, order_token TEXT, rest_id TEXT, modifier_name TEXT, extra_ids TEXT, extra_names TEXT, notes TEXT, product_image TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
		{
			// Raising DATABASE_VERSION drops the table and recreates it empty, discarding every
			// saved order line.
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

	/**
	 * Writes both extras columns on every row with this product_id; String.valueOf stores a null
	 * argument as the text "null".
	 */
	public void updateExtars(String product_id, String extra_ids, String extra_names)
	{
		try
		{
			String qry = "UPDATE " + TABLE_NAME + " SET extra_ids=?,extra_names=? WHERE product_id= ?";
			localorderlistdb.execSQL(qry, new Object[] { String.valueOf(extra_ids), String.valueOf(extra_names), String.valueOf(product_id) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	
	/**
	 * Returns extra_names of the last row whose product_id matches case-insensitively, or "" when
	 * none matches, unlike the price and notes lookups, which return null.
	 */
	public  String  getProductExtrasNameList(String  product_id){

		String extra_name_list = "";
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_id", "extra_names" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_product_id = cursor.getString(0);
				if (db_product_id.equalsIgnoreCase(product_id))
				{
					extra_name_list = cursor.getString(1);	
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return extra_name_list;

	}
	
	/**
	 * Same lookup as getProductExtrasNameList, but for extra_ids; "" means no match.
	 */
	public  String  getProductExtrasIdList(String  product_id){

		String extra_id_list = "";
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_id", "extra_ids" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_product_id = cursor.getString(0);
				if (db_product_id.equalsIgnoreCase(product_id))
				{
					extra_id_list = cursor.getString(1);	
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return extra_id_list;

	}
	
	/**
	 * Returns the product_id itself when at least one row has it, and null otherwise, so a
	 * non-null result means the product is already stored; an exception also yields null.
	 */
	public String getIsAlredyProductId(String product_id){
		String proid = null;
		Cursor cursor;
		try
		{
			String qry = "SELECT product_id FROM "+TABLE_NAME+" WHERE product_id= ?";
			cursor = localorderlistdb.rawQuery(qry, new String[] { String.valueOf(product_id) });
			int count=0;
			cursor.getCount();
			if (cursor.moveToFirst())
			{
				proid= cursor.getString(0);
				count=count+1;
				// Only the first row is needed, so the cursor is closed right after reading it,
				// just as the else branch closes it when there are no rows.
				cursor.close();
				
			}
			else
			{
				if (cursor != null && !cursor.isClosed())
				{
					cursor.close();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		
		return proid;
	}
	
	/**
	 * Linear scan comparing the integer id; id is the primary key, so at most one row matches, and
	 * null comes back when none does.
	 */
	public  String  getProductQuantityById(int  id_to_delete){

		String quantity = null;
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "id", "quantity" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				int id =cursor.getInt(0);
				if (id==id_to_delete)
				{
					quantity = cursor.getString(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return quantity;

	}
	
	/**
	 * Exact, case-sensitive product_id match in which the last matching row wins; returns ""
	 * rather than null when nothing matches.
	 */
	public  String  getProductQuantityByProductId(String  product_id){

		String quantity = "";
		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_id", "quantity" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_product_id = cursor.getString(0);
				if (db_product_id.equals(product_id)){
					quantity = cursor.getString(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		return quantity;

	}
	
	/**
	 * Same scan as getProductQuantityByProductId, but returns null when no row matches.
	 */
	public  String  getProductPriceByProductId(String  product_id){
		String price = null;

		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_id", "price" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_product_id = cursor.getString(0);
				if (db_product_id.equals(product_id)){
					price = cursor.getString(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		
		return price;

	}
	
	/**
	 * Returns the notes of the last row with this product_id, or null if there is none.
	 */
	public  String  getNotesByProductId(String  product_id){
		String notes = null;

		Cursor cursor;
		cursor = localorderlistdb.query(TABLE_NAME, new String[] { "product_id", "notes" }, null, null, null, null, null);
		if (cursor.moveToFirst())
		{
			do
			{
				String db_product_id = cursor.getString(0);
				if (db_product_id.equals(product_id)){
					notes = cursor.getString(1);
				}

			} while (cursor.moveToNext());
		}

		if (cursor != null && !cursor.isClosed())
		{
			cursor.close();
		}
		
		return notes;

	}
	
	/**
	 * Sets quantity and price in one statement for all rows with this product_id, so a failing
	 * statement changes neither column.
	 */
	public void updateQuantityByProductId(String product_id, String quantity,String price)
	{
		try
		{
			
			String qry = "UPDATE " + TABLE_NAME + " SET quantity=?," +
														"price=?" +
															" WHERE product_id= ?";
			localorderlistdb.execSQL(qry, new Object[] { String.valueOf(quantity), String.valueOf(price), String.valueOf(product_id) });
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

}
