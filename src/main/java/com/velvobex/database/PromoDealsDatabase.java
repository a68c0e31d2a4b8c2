/*
 * Keeps promotional messages (subject, message, date, time, status) in one SQLite table. Rows are
 * added through a compiled insert and removed by id. Each column is read back as its own list, all
 * sorted newest first. Because every getter uses the same id DESC order, index i refers to the
 * same message across lists as long as nothing changes between the calls. An id from getIdList can
 * then be passed to deleteById.
 */
package com.velvobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class PromoDealsDatabase {

    private static final String DATABASE_NAME = "PromoMessageDb";
    private static final String TABLE_NAME = "PromoMessageTable";
    private static final int DATABASE_VERSION = 1;
    private Context context;
    String TAG = "PromoMessageDatabase";

    OpenHelper openHelper;

    private SQLiteStatement insertStmt;
    private SQLiteDatabase promo_message_db;

    /**
     * The id column is left out, so SQLite assigns the next rowid and newer messages get larger
     * ids.
     */
    private static final String INSERT = "insert into " + TABLE_NAME
            +
            "(subject,message,date,time,status) values (?,?,?,?,?)";

    public PromoDealsDatabase(Context context) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        this.promo_message_db = openHelper.getWritableDatabase();
        this.insertStmt = this.promo_message_db.compileStatement(INSERT);
    }

    /**
     * Unlike the one-argument constructor, this one opens through getReadableDatabase, yet it
     * still compiles INSERT. That helper call normally returns the same writable connection, so
     * insert works from either constructor.
     */
    public PromoDealsDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
        this.context = context;
        openHelper = new OpenHelper(this.context);
        this.promo_message_db = openHelper.getReadableDatabase();
        this.insertStmt = this.promo_message_db.compileStatement(INSERT);
    }

    /**
     * Appends one message. Each of the five values must be non-null, because bindString rejects
     * null.
     */
    public void insert(String subject, String message, String date, String time, String status) {
        this.insertStmt.bindString(1, subject);
        this.insertStmt.bindString(2, message);
        this.insertStmt.bindString(3, date);
        this.insertStmt.bindString(4, time);
        this.insertStmt.bindString(5, status);
        this.insertStmt.executeInsert();
    }

    /**
     * The id is bound as text. SQLite's integer affinity on the id column still matches a numeric
     * string such as "7" to row 7.
     */
    public void deleteById(String id) {
        String where = "id=?";
        promo_message_db.delete(TABLE_NAME, where, new String[]{String.valueOf(id)});
    }

    /**
     * Closes the connection and the helper, after which this instance can no longer query or
     * insert.
     */
    public void db_close() {
        promo_message_db.close();
        openHelper.close();
    }

    /**
     * Sorting by id DESC puts the most recently inserted message first, for example ids 1, 2 and 3
     * come back as 3, 2, 1.
     */
    public ArrayList<String> getSubjectList() {
        String db_subject;
        ArrayList<String> db_subject_list = new ArrayList<>();

        Cursor cursor = promo_message_db.query(TABLE_NAME, new String[]{
                        "subject"}, null, null,
                null, null, "id" + " DESC");

        if (cursor.moveToFirst()) {
            do {
                db_subject = cursor.getString(0);
                db_subject_list.add(db_subject);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_subject_list;
    }

    public ArrayList<String> getMessageList() {
        String db_message;
        ArrayList<String> db_message_list = new ArrayList<>();

        Cursor cursor = promo_message_db.query(TABLE_NAME, new String[]{
                        "message"}, null, null,
                null, null, "id" + " DESC");

        if (cursor.moveToFirst()) {
            do {
                db_message = cursor.getString(0);
                db_message_list.add(db_message);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_message_list;
    }

    public ArrayList<String> getDateList() {
        String db_date;
        ArrayList<String> db_date_list = new ArrayList<>();

        Cursor cursor = promo_message_db.query(TABLE_NAME, new String[]{
                        "date"}, null, null,
                null, null, "id" + " DESC");

        if (cursor.moveToFirst()) {
            do {
                db_date = cursor.getString(0);
                db_date_list.add(db_date);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_date_list;
    }

    public ArrayList<String> getTimeList() {
        String db_Time;
        ArrayList<String> db_Time_list = new ArrayList<>();

        Cursor cursor = promo_message_db.query(TABLE_NAME, new String[]{
                        "time"}, null, null,
                null, null, "id" + " DESC");

        if (cursor.moveToFirst()) {
            do {
                db_Time = cursor.getString(0);
                db_Time_list.add(db_Time);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_Time_list;
    }

    /**
     * Returns the row ids as strings in the same newest-first order, so position i identifies the
     * message at position i of the other lists.
     */
    public ArrayList<String> getIdList() {
        String db_id;
        ArrayList<String> db_id_list = new ArrayList<>();

        Cursor cursor = promo_message_db.query(TABLE_NAME, new String[]{
                        "id"}, null, null,
                null, null, "id" + " DESC");

        if (cursor.moveToFirst()) {
            do {
                db_id = cursor.getString(0);
                db_id_list.add(db_id);
            } while (cursor.moveToNext());
        }

        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }

        return db_id_list;
    }

    private static class OpenHelper extends SQLiteOpenHelper {

        OpenHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Declaring id INTEGER PRIMARY KEY makes it the rowid, so ids are assigned on insert
            // and ordering by id follows insert order.
            db.execSQL("CREATE TABLE " + TABLE_NAME
                    + " (id INTEGER PRIMARY KEY, subject TEXT, message TEXT,date TEXT,time TEXT,status TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Any version change drops the table and recreates it empty, so stored messages are
            // lost.
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
            onCreate(db);
        }
    }
}
