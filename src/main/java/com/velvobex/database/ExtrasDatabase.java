/*
 * Stores extras chosen for cart products in one SQLite table, where each row holds an extra's id,
 * category, name, quantity, price, order token, restaurant id and owning product, all as text.
 * Both constructors open the database through the nested helper and precompile the nine-parameter
 * insert statement. Writers insert, update and delete rows by product and extra id. Readers return
 * one column per call as a list for a given rest_id, or look up a single product and extra pair.
 * Every reader queries the whole table and filters in Java, and dbClose must come last.
 */
package com.velvobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class ExtrasDatabase {
	String TAG = "ExtrasDatabase";

	private static final String DATABASE_NAME = "ExtrasDb";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "ExtrasTable";

	private Context context;

	OpenHelper openHelper;

	private SQLiteDatabase extrasdb;

	private SQLiteStatement insertStmt;
	private static final String INSERT = "insert into "
			+ TABLE_NAME
			+ "(extra_id,caegory_id,extra_name,quantity,price,order_token,rest_id,product_id,product_name) values (?,?,?,?,?,?,?,?,?)";

	/**
	 * getWritableDatabase runs here rather than lazily, so a database that cannot be opened or
	 * created makes construction itself throw.
	 */
	public ExtrasDatabase(Context context) {
		this.context = context;
		openHelper = new OpenHelper(this.context);
		this.extrasdb = openHelper.getWritableDatabase();
		this.insertStmt = this.extrasdb.compileStatement(INSERT);
	}
	
	public ExtrasDatabase(Context context, SQLiteDatabase.CursorFactory object) {
		super();
		this.context = context;
		openHelper = new OpenHelper(this.context);
		this.extrasdb = openHelper.getReadableDatabase();
		this.insertStmt = this.extrasdb.compileStatement(INSERT);
	}

	/**
	 * Parameters bind in the column order of INSERT, so categoy_id lands in caegory_id and so on;
	 * swapping arguments silently stores values in the wrong columns. Nothing prevents a duplicate
	 * product and extra pair, so to change an existing pair use isAlreadyInserted and then
	 * updateExtrasyByProductId instead.
	 */
	public void insert(String extra_id, String categoy_id, String extra_name,
			String quantity,String price, String order_token,String rest_id,String product_id,String product_name) {
		
		
		this.insertStmt.bindString(1, extra_id);
		this.insertStmt.bindString(2, categoy_id);
		this.insertStmt.bindString(3, extra_name);
		this.insertStmt.bindString(4, quantity);
		this.insertStmt.bindString(5, price);
		this.insertStmt.bindString(6, order_token);
		this.insertStmt.bindString(7, rest_id);
		this.insertStmt.bindString(8, product_id);
		this.insertStmt.bindString(9, product_name);
		this.insertStmt.executeInsert();
		
	}
	
	// Removes every row; rest_id does not restrict the delete
	public void deleteAll(String rest_id) {
		String id=rest_id;
		
		this.extrasdb.delete(TABLE_NAME, null, null);
	}
	
	
	
	/**
	 * The int is concatenated into the WHERE clause, and against the TEXT column SQLite applies
	 * text affinity to the literal, so product_id 12 matches the stored '12'. Every extra of that
	 * product is removed, whatever its rest_id.
	 */
	public void deleteItemByProductId(int product_id) {
		
		String delete = "product_id = "+product_id;
		this.extrasdb.delete(TABLE_NAME,
				delete, null);
		
	}
	
	/**
	 * Both values must match exactly, because SQL comparison is case-sensitive here, unlike
	 * isAlreadyInserted. String.valueOf turns a null argument into the text "null".
	 */
	public void deleteExtras(final String EXTRA_ID,final String PRODUCT_ID) {
		
		String delete = "extra_id=? AND product_id = ?";
		this.extrasdb.delete(TABLE_NAME, delete,
				new String[] { String.valueOf(EXTRA_ID), String.valueOf(PRODUCT_ID) });
		
	}
	
	public void dbClose(){
	   extrasdb.close();
		openHelper.close();
		
	}
	
	/**
	 * Returns the caegory_id of every row whose rest_id equals the argument ignoring case, in
	 * cursor order and including duplicates, or an empty list when nothing matches. The other
	 * get...List readers repeat this pattern for one column each. Callers pairing their lists by
	 * index rely on each query giving the same row order and on no writes between the calls.
	 */
	public ArrayList<String> getExtraCategoryIdList(final String rest_id) {
		String db_rest_id = null;
		String db_catrgory_id = null;
		ArrayList<String> db_category_id_list = new ArrayList<String>();
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","caegory_id" }, null, null,
						null, null, null);
		
		// On an empty cursor moveToFirst returns false, which keeps the do-while body from
		// running, since that body assumes a current row.
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
					if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_catrgory_id = cursor.getString(1);
						db_category_id_list.add(db_catrgory_id);
					}
				} while (cursor.moveToNext());
			}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			}
		
		return db_category_id_list;
		
	}
	
	public ArrayList<String> getExtraIdList(final String rest_id) {
		String db_rest_id = null;
		String db_extra_id = null;
		ArrayList<String> db_extra_id_list = new ArrayList<String>();
		
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","extra_id" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
					
					if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_extra_id = cursor.getString(1);
						db_extra_id_list.add(db_extra_id);
					}
				} while (cursor.moveToNext());
			}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return db_extra_id_list;
		
		
	
		
	}
	
	public ArrayList<String> getExtraNameList(final String rest_id) {
		String db_rest_id = null;
		String db_extra_name = null;
		ArrayList<String> db_extra_name_list = new ArrayList<String>();
		
		
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","extra_name" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
					
					if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_extra_name = cursor.getString(1);
						db_extra_name_list.add(db_extra_name);
					}
				} while (cursor.moveToNext());
			}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return db_extra_name_list;
		
	
		
	}
	
	public ArrayList<String> getExtraProductIdList(final String rest_id) {
		String db_rest_id = null;
		String db_extra_product_id = null;
		ArrayList<String> db_extra_product_id_list = new ArrayList<String>();
		
		
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","product_id" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
					
					if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_extra_product_id = cursor.getString(1);
						db_extra_product_id_list.add(db_extra_product_id);
					}
				} while (cursor.moveToNext());
			}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return db_extra_product_id_list;
		

	}
	
	
public ArrayList<String> getExtraProductNameList(final String rest_id) {
		
		String db_rest_id = null;
		String db_extra_product_name = null;
		ArrayList<String> db_extra_product_name_list = new ArrayList<String>();
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","product_name" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
					if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_extra_product_name = cursor.getString(1);
						db_extra_product_name_list.add(db_extra_product_name);
					}
					
				
				} while (cursor.moveToNext());
			}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return db_extra_product_name_list;
		
	}

 /**
  * Quantities come back as the stored strings, so parsing them is left to the caller.
  */
 public ArrayList<String> getExtraQuantityList(final String rest_id) {
		
		String db_rest_id = null;
		String db_extra_quantity = null;
		ArrayList<String> db_extra_quantity_list = new ArrayList<String>();
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","quantity" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
				if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_extra_quantity = cursor.getString(1);
						db_extra_quantity_list.add(db_extra_quantity);
					}
					
				
				} while (cursor.moveToNext());
			}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return db_extra_quantity_list;
		
	}
	
public ArrayList<String> getExtraPriceList(final String rest_id) {
		
		String db_rest_id = null;
		String db_extra_price = null;
		ArrayList<String> db_extra_price_list = new ArrayList<String>();
		
		final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "rest_id","price" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
				do {
					db_rest_id = cursor.getString(0);
					
				if(db_rest_id.equalsIgnoreCase(rest_id)){
						db_extra_price = cursor.getString(1);
						db_extra_price_list.add(db_extra_price);
					}
					
				} while (cursor.moveToNext());
			}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return db_extra_price_list;
		
	}

/**
 * Sets quantity and price on every row matching both ids, using exact SQL comparison. execSQL
 * returns no row count, so a pair that does not exist changes nothing and reports nothing. SQL
 * errors are caught and only printed, so the caller cannot tell that the update failed.
 */
public void updateExtrasyByProductId(final String PRODUCT_ID,final String EXTRA_ID,final String QUANTITY,final String PRICE) {
		
		try {
		
			
			String qry = "UPDATE "+TABLE_NAME+" SET quantity=?,price=? WHERE product_id= ? AND extra_id=?";
			
				this.extrasdb.execSQL(qry, new Object[] { String.valueOf(QUANTITY), String.valueOf(PRICE),
						String.valueOf(PRODUCT_ID), String.valueOf(EXTRA_ID) });
			
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}

/**
 * Returns true if any row matches both ids ignoring case, and keeps scanning after a match.
 * Example: a stored row ("7","3") gives true for input ("7","3") and false for ("7","4").
 */
public boolean isAlreadyInserted(final String product_id,final String extra_id) {
		
		 boolean is_inserted = false;
		 
		 String db_product_id = null;
		 String db_extra_id = null;
		 
		 
	final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "product_id","extra_id" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
			db_product_id = cursor.getString(0);
			db_extra_id = cursor.getString(1);
			
			if(db_product_id.equalsIgnoreCase(product_id)&& db_extra_id.equalsIgnoreCase(extra_id)){
				is_inserted = true;
			}
				
			 }
			while (cursor.moveToNext());
			
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return is_inserted;
		
	}

/**
 * Returns "0" when no row matches, otherwise the quantity string of the last matching row in
 * cursor order. Example: a single row (5, 2, "3") with input ("5","2") returns "3".
 */
public String getExtraQuantityById(final String product_id,final String extra_id) {
	
	String quanity = "0"; 
	String db_product_id = null;
	String db_erxtra_id = null;
	 
	 
	final Cursor cursor = 
				this.extrasdb.query(TABLE_NAME, new String[] { "product_id","extra_id","quantity" }, null, null,
						null, null, null);
		
		if (cursor.moveToFirst()) {
			do {
			db_product_id = cursor.getString(0);
			db_erxtra_id = cursor.getString(1);
			
			if(db_product_id.equalsIgnoreCase(product_id)&& db_erxtra_id.equalsIgnoreCase(extra_id)){
				quanity = cursor.getString(2);
			}
			}
			 while (cursor.moveToNext());
			
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
			
		}
		return quanity;
	
	
}

	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, "
					+ "extra_id TEXT,caegory_id TEXT,extra_name TEXT,quantity TEXT,price TEXT,order_token TEXT,rest_id TEXT,product_id TEXT,product_name TEXT)");
		}

		/**
		 * A version bump drops the table and recreates it empty, discarding all stored extras.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}


}
