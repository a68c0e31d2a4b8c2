/*
 * Stores the line items of a customer's earlier orders in one SQLite table and reads them back,
 * either by order token or by customer. Each row holds one product of an order, with its extras,
 * the order id and token, an accept flag and the customer id, all kept as text. Each instance
 * opens its own connection through OpenHelper in the constructor, and every method works on that
 * connection until db_close is called. Almost every getter reads the whole table and filters rows
 * in Java with a case-insensitive match. Only getDistinctOrderToken and getDistinctOrderId filter
 * in SQL, by customer id.
 */
package com.velvobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class PreviousOrderListDatabase {

    public static final String DATABASE_NAME = "PreviousOrderListDB";
    private static final String TABLE_NAME = "PreviousOrderListTable";
    /**
     * Any change to this number runs onUpgrade on the next open, which drops the table and erases
     * every stored order row.
     */
    private static final int DATABASE_VERSION = 5;
    private Context context;
    final String TAG = "PreviousOrderListDatabase";

    OpenHelper openHelper;

    /**
     * One compiled statement is reused by every insert call, so each call overwrites the previous
     * bindings before it executes.
     */
    private SQLiteStatement insertStmt;
    private SQLiteDatabase previousorderlistdb;

    /**
     * The placeholder order must match bind indexes 1 to 15 in insert. The id column
     * is left out so SQLite assigns the next rowid.
     */
    private static final String INSERT = "insert into "
            + TABLE_NAME
            + "(category_id,product_id,product_name,quantity,price,order_id,modifier_names,extra_status_flag,extra_ids,extra_names,extra_product_id,extra_product_name,order_token,accept_flag,cust_id) values (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";

    /**
     * Opens the database for writing and compiles INSERT once, so this is the constructor that
     * insert needs.
     */
    public PreviousOrderListDatabase(Context context) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        this.previousorderlistdb = openHelper.getWritableDatabase();
        this.insertStmt = this.previousorderlistdb.compileStatement(INSERT);
    }

    /**
     * This constructor does not compile INSERT, so an instance built this way serves reads and
     * deletes only; insert needs the one-argument constructor.
     */
    public PreviousOrderListDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        this.previousorderlistdb = openHelper.getReadableDatabase();
    }

    /**
     * Binds all fifteen values in the column order of INSERT and appends one row. Android's
     * bindString rejects a null value with IllegalArgumentException, so callers must pass a string
     * for every field, even an empty one.
     */
    public void insert(String category_id, String product_id, String product_name, String quantity, String price, String order_id, String modifier_names, String extra_status_flag, String extra_ids, String extra_names, String extra_product_id, String extra_product_name, String order_token, String accept_flag, String cust_id) {

        this.insertStmt.bindString(1, category_id);
        this.insertStmt.bindString(2, product_id);
        this.insertStmt.bindString(3, product_name);
        this.insertStmt.bindString(4, quantity);
        this.insertStmt.bindString(5, price);
        this.insertStmt.bindString(6, order_id);
        this.insertStmt.bindString(7, modifier_names);
        this.insertStmt.bindString(8, extra_status_flag);
        this.insertStmt.bindString(9, extra_ids);
        this.insertStmt.bindString(10, extra_names);
        this.insertStmt.bindString(11, extra_product_id);
        this.insertStmt.bindString(12, extra_product_name);
        this.insertStmt.bindString(13, order_token);
        this.insertStmt.bindString(14, accept_flag);
        this.insertStmt.bindString(15, cust_id);
        this.insertStmt.executeInsert();

    }

    /**
     * A null where clause removes every row in the table but keeps the table itself.
     */
    public void deleteAll() {
        previousorderlistdb.delete(TABLE_NAME, null, null);
    }

    /**
     * Closes the connection and then the helper, after which every other method on this instance
     * fails, so create a new instance to keep working.
     */
    public void db_close() {
        previousorderlistdb.close();
        openHelper.close();
    }


    /**
     * Unlike the getters, this matches in SQL, so the match is exact and case-sensitive. A null
     * token becomes the text "null" through String.valueOf.
     */
    public void deleteOrderByOrderToken(String order_token) {

        String where = "order_token=?";

        previousorderlistdb.delete(TABLE_NAME, where, new String[]{String.valueOf(order_token)});
    }

    /**
     * Counts every row in the table, for all customers and orders together. It counts line items,
     * not distinct orders.
     */
    public int getPreviousOrderCount()
    {
        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{
                "product_id"}, null, null, null, null, null);

        int count = cursor.getCount();
        cursor.close();
        return count;

    }

    /**
     * Scans every row and keeps category_id where order_token equals the argument, ignoring case.
     * The other token getters below follow the same scan-and-filter pattern, one column each.
     */
    public ArrayList<String> getCategoryId(String order_token)
    {
        String db_category_id;
        ArrayList<String> db_category_id_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "category_id"}, null, null, null, null, null);

        // No ORDER BY is given, so list positions follow SQLite's scan order. Lists from different
        // getters for the same token line up by index only as far as that order repeats between
        // queries.
        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);
                if(db_order_token.equalsIgnoreCase(order_token))
                {
                    db_category_id = cursor.getString(1);

                    db_category_id_list.add(db_category_id);
                }
            } while (cursor.moveToNext());
        }

        // The cursor is never null at this point because query returns one. This check only keeps
        // close from being called twice.
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_category_id_list;
    }

    public ArrayList<String> getmodifierList(String order_token) {

        String db_modifier_name;
        ArrayList<String> db_modifier_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{
                "order_token",
                "modifier_names"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);
                if(db_order_token.equalsIgnoreCase(order_token))
                {
                    db_modifier_name = cursor.getString(1);
                    db_modifier_list.add(db_modifier_name);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_modifier_list;
    }

    public ArrayList<String> getExtraStatusList(String order_Token) {

        String db_extra_status;
        ArrayList<String> db_extra_status_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "extra_status_flag"},
                null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);

                if(db_order_token.equalsIgnoreCase(order_Token))
                {
                    db_extra_status = cursor.getString(1);
                    db_extra_status_list.add(db_extra_status);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_extra_status_list;
    }
    public ArrayList<String> getExtraNameList(String order_token) {

        String db_extra_name;
        ArrayList<String> db_extra_name_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "extra_names"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);

                if(db_order_token.equalsIgnoreCase(order_token)) {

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
    public ArrayList<String> getExtraProductNameList(String order_token) {

        String db_extra_product_name;
        ArrayList<String> db_extra_product_name_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{
                "order_token",
                "extra_product_name"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);

                if(db_order_token.equalsIgnoreCase(order_token))
                {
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

    public ArrayList<String> getProductId(String order_token) {
        String db_product_id;
        ArrayList<String> db_product_id_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "product_id"},
                null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);
                if(db_order_token.equalsIgnoreCase(order_token))
                {
                    db_product_id = cursor.getString(1);
                    db_product_id_list.add(db_product_id);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_product_id_list;
    }

    public ArrayList<String> getProductName(String order_token) {
        String db_product_name;
        ArrayList<String> db_product_name_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{
                "order_token",
                "product_name"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                String db_order_token = cursor.getString(0);
                if(db_order_token.equalsIgnoreCase(order_token))
                {
                    db_product_name = cursor.getString(1);
                    db_product_name_list.add(db_product_name);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_product_name_list;
    }

    /**
     * Keeps scanning after a match, so when several rows share the product id the name from the
     * last row scanned wins. Returns null when no row matches.
     */
    public String getProductNameById(String product_id) {
        String db_product_name = null;

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{
                "product_id",
                "product_name"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                String db_product_id = cursor.getString(0);
                if(db_product_id.equalsIgnoreCase(product_id))
                {
                    db_product_name = cursor.getString(1);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_product_name;
    }

    public ArrayList<String> getProductQuantity(String order_tken) {
        String db_product_quantity;
        ArrayList<String> db_product_quantity_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "quantity"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                String db_order_token = cursor.getString(0);
                if(db_order_token.equalsIgnoreCase(order_tken))
                {
                    db_product_quantity = cursor.getString(1);
                    db_product_quantity_list.add(db_product_quantity);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_product_quantity_list;
    }

    /**
     * Returns one price per matching line item, for example three rows for the token give a
     * three-element list. The query and filter are the same as in getPriceListForOrderToken.
     */
    public ArrayList<String> getProductPrice(String order_Token) {
        String db_product_price;
        ArrayList<String> db_product_price_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "price"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);

                if(db_order_token.equalsIgnoreCase(order_Token))
                {
                    db_product_price = cursor.getString(1);
                    db_product_price_list.add(db_product_price);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_product_price_list;
    }

    /**
     * Same query and case-insensitive filter as getProductPrice, returning the price of each line
     * item for the token.
     */
    public ArrayList<String> getPriceListForOrderToken(String order_token)
    {
        String db_product_price;
        ArrayList<String> db_product_price_list = new ArrayList<>();

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_token",
                "price"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {
                String db_order_token = cursor.getString(0);

                if(db_order_token.equalsIgnoreCase(order_token))
                {
                    db_product_price = cursor.getString(1);
                    db_product_price_list.add(db_product_price);
                }
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_product_price_list;
    }

    /**
     * Starts from "0" so an unknown order id yields "0". When several rows share the id, the flag
     * from the last row scanned is returned.
     */
    public String getAcceptFlagForOrderId(String order_id){

        String accept_flag = "0";

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{"order_id",
                "accept_flag"}, null, null, null, null, null);

        if (cursor.moveToFirst()) {
            do {

                String db_order_id = cursor.getString(0);
                if(db_order_id.equalsIgnoreCase(order_id))
                {
                    accept_flag = cursor.getString(1);
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return accept_flag;
    }


    /**
     * Filters by cust_id in SQL with an exact match, then DISTINCT plus GROUP BY order_token
     * yields each token of that customer once.
     */
    public ArrayList<String> getDistinctOrderToken(String cust_id){

        String db_order_token;
        ArrayList<String> db_distict_order_token = new ArrayList<>();

        String where = "cust_id= ?";

        Cursor cursor = previousorderlistdb.query(true,TABLE_NAME, new String[]{
                        "order_token"}, where, new String[]{String.valueOf(cust_id)}, "order_token",

                        null, null, null);

        if (cursor.moveToFirst()) {
            do {
                db_order_token = cursor.getString(0);

                db_distict_order_token.add(db_order_token);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_distict_order_token;

    }

    // One order id per order token of the customer
    public ArrayList<String> getDistinctOrderId(String cust_id){

        String db_order_id;

        String where = "cust_id= ?";

        ArrayList<String> db_distinct_order_id = new ArrayList<>();

        // The query groups by order_token but selects order_id, so SQLite takes order_id from one
        // row of each group. Which row it takes is not fixed here.
        Cursor cursor = previousorderlistdb.query(true,TABLE_NAME, new String[]{
                        "order_id"}, where, new String[]{String.valueOf(cust_id)}, "order_token",

                null, null, null);

        if (cursor.moveToFirst()) {
            do {
                db_order_id = cursor.getString(0);

                db_distinct_order_id.add(db_order_id);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_distinct_order_id;

    }

    /**
     * Sets the flag on every row with this exact order id, that is, on all line items of that
     * order. Errors are only printed, so the caller is not told when the update fails.
     */
    public void updateAcceptFlag(String order_id, String accept_flag)
    {
        try
        {
            String qry = "UPDATE " + TABLE_NAME + " SET accept_flag=?" + " WHERE " + "order_id= ?";
            previousorderlistdb.execSQL(qry, new Object[]{String.valueOf(accept_flag), String.valueOf(order_id)});

        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Counts the rows whose token matches, ignoring case, and returns true when there is at least
     * one.
     */
    public Boolean getOrderTokenPresent(String order_token){

        String db_order_token;
        int count =0;

        Cursor cursor = previousorderlistdb.query(TABLE_NAME, new String[]{
                        "order_token"}, null, null, null, null,null);

        if (cursor.moveToFirst()) {
            do {
                db_order_token = cursor.getString(0);

                if(db_order_token.equalsIgnoreCase(order_token))
                {
                    count = count +1;
                }

            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        if(count!=0)
        {
            return true;
        }
        else
        {
            return false;
        }

    }

    /**
     * Creates the table on first open and rebuilds it from scratch whenever DATABASE_VERSION
     * differs from the stored version.
     */
    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // id INTEGER PRIMARY KEY aliases the SQLite rowid, so inserts that leave it out get
            // the next id automatically.
            db.execSQL("CREATE TABLE " + TABLE_NAME
                    + " (id INTEGER PRIMARY KEY," +
                    "category_id TEXT, product_id TEXT, product_name TEXT, quantity TEXT," +
                    "price TEXT,order_id TEXT,modifier_names TEXT, extra_status_flag TEXT," +
                    " extra_ids TEXT, extra_names TEXT, extra_product_id TEXT," +
                    " extra_product_name TEXT, order_token TEXT,accept_flag TEXT, cust_id TEXT)");

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Dropping and recreating the table loses every row, whatever oldVersion and
            // newVersion are.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }

}
