/*
 * Keeps a local log of text messages, each with a date, time, read status and order token, in one
 * SQLite table. Either constructor opens the database through the nested helper and compiles the
 * insert once. The list getters return columns ordered by id descending, so entries at the same
 * index in getMessageList, getDateList and getTimeList belong to the same row while the table is
 * unchanged. updateStatus and getStatus handle the read flag, and db_close ends use of the
 * instance.
 */
package com.velvobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class MessageDatabase

{
	String TAG = "MessageDatabase";
	private SQLiteDatabase Messagedb;
	OpenHelper openHelper;
	private SQLiteStatement insertStmt;
	private Context context;
	private static final String DATABASE_NAME = "MessageDb";
	private static final String TABLE_NAME = "MessageTable";
	private static final int DATABASE_VERSION = 2;
	/**
	 * Columns are listed in bind order; the last parameter of insert fills order_token.
	 */
	private static final String INSERT = "insert into " + TABLE_NAME + "(message,date,time,status,order_token)" + " values (?,?,?,?,?)";

	public MessageDatabase(Context context) {
		this.context = context;
		openHelper = new OpenHelper(this.context);
		Messagedb = openHelper.getWritableDatabase();
		insertStmt = Messagedb.compileStatement(INSERT);
	}

	public MessageDatabase(Context context, SQLiteDatabase.CursorFactory factory) {
		this.context = context;
		openHelper = new OpenHelper(this.context);
		Messagedb = openHelper.getReadableDatabase();
		insertStmt = Messagedb.compileStatement(INSERT);
	}

	/**
	 * Every argument must be non-null because bindString rejects null; id is left for SQLite to
	 * assign.
	 */
	public void insert(String message, String date, String time, String status, String order_toke) {
		insertStmt.bindString(1, message);
		insertStmt.bindString(2, date);
		insertStmt.bindString(3, time);
		insertStmt.bindString(4, status);
		insertStmt.bindString(5, order_toke);
		insertStmt.executeInsert();
	}

	// delete all records
	public void deleteAll() {
		Messagedb.delete(TABLE_NAME, null, null);
	}
	
	public void deleteOrderByOrderToken(String order_token) {
		// Removes all messages for one order token; String.valueOf turns a null token into the
		// text "null".
		String where="order_token=?"; Messagedb.delete(TABLE_NAME, where, new String[] { String.valueOf(order_token) });
	}

	public void db_close() {
		Messagedb.close();
		openHelper.close();
	}

	public ArrayList<String> getMessageList() {
		ArrayList<String> db_message_list = new ArrayList<String>();
		Cursor cursor;
		// With id DESC the row with the highest id comes first, which is normally the most
		// recently inserted message.
		cursor = Messagedb.query(TABLE_NAME, new String[] { "message", "id" }, null, null, null, null, "id DESC");
		if (cursor.moveToFirst()) {
			do {
				String message = cursor.getString(0);
				db_message_list.add(message);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return db_message_list;

	}
	
	public ArrayList<String> getDateList() {
		ArrayList<String> db_date_list = new ArrayList<String>();
		Cursor cursor;
		cursor = Messagedb.query(TABLE_NAME, new String[] { "date" }, null, null, null, null, "id DESC");
		if (cursor.moveToFirst()) {
			do {
				String date = cursor.getString(0);
				db_date_list.add(date);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return db_date_list;

	}
	
	public ArrayList<String> getTimeList() {
		ArrayList<String> db_time_list = new ArrayList<String>();
		Cursor cursor;
		cursor = Messagedb.query(TABLE_NAME, new String[] { "time" }, null, null, null, null, "id DESC");
		if (cursor.moveToFirst()) {
			do {
				String time = cursor.getString(0);
				db_time_list.add(time);
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return db_time_list;

	}
	
	/**
	 * Counts all messages, read or unread.
	 */
	public int getCount(){
		Cursor cursor;
		cursor = Messagedb.query(TABLE_NAME, new String[] { "time" }, null, null, null, null, null);
		int count = cursor.getCount();
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return count;
		
	}
	
	/**
	 * Each row overwrites has_unread, so the result reflects only the status of the last row the
	 * cursor visits, with no ORDER BY set; an empty table gives false.
	 */
	public boolean getStatus(){
		Boolean has_unread = false;
		Cursor cursor;
		cursor = Messagedb.query(TABLE_NAME, new String[] { "status" }, null, null, null, null, null);
		if (cursor.moveToFirst()) {
			do {
				String status = cursor.getString(0);
				
				if(status.equalsIgnoreCase("unread")){
					has_unread=true;
					
				}else {
					has_unread=false;
					
				}
			} while (cursor.moveToNext());
		}
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return has_unread;
		
	}
	
	public void updateStatus()
	{
		try
		{
			// Marks every message as read, with no filter on order token.
			String qry = "UPDATE " + TABLE_NAME + " SET status = 'read'";
			Messagedb.execSQL(qry);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}

	
	// static class for helper
	private static class OpenHelper extends SQLiteOpenHelper {
		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			// This is the version 2 schema; onUpgrade rebuilds the table from it, so stored
			// messages are lost whenever the version changes.
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, message TEXT,date TEXT,time TEXT,status TEXT, order_token TEXT)");
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}
}
