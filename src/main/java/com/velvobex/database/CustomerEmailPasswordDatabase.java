/*
 * Keeps email and password pairs in one SQLite table, opened through the nested SQLiteOpenHelper
 * when an instance is built. The one-argument constructor opens a writable database and
 * precompiles the insert statement that insert reuses. The two-argument one opens via
 * getReadableDatabase and compiles nothing. Lookups read every row and compare emails ignoring
 * case in Java, the delete compares in SQL, and dbClose ends use of the instance.
 */
package com.velvobex.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;

public class CustomerEmailPasswordDatabase {
	String TAG = "EmailPasswordDatabase";

	private static final String DATABASE_NAME = "EmailPasswordDB";
	private static final int DATABASE_VERSION = 1;
	private static final String TABLE_NAME = "EmailPasswordTable";

	private Context context;

	OpenHelper openHelper;

	private SQLiteDatabase EmailPassworddb;

	private SQLiteStatement insertStmt;
	private static final String INSERT = "insert into "
			+ TABLE_NAME
			+ "(email_id,password) values (?,?)";

	public CustomerEmailPasswordDatabase(Context context) {
		this.context = context;
		openHelper = new OpenHelper(this.context);
		this.EmailPassworddb = openHelper.getWritableDatabase();
		this.insertStmt = this.EmailPassworddb.compileStatement(INSERT);
	}
	
	/**
	 * The CursorFactory argument is not used, and insertStmt stays null, so call insert only on
	 * instances from the other constructor.
	 */
	public CustomerEmailPasswordDatabase(Context context, SQLiteDatabase.CursorFactory object) {
		super();
		this.context = context;
		openHelper = new OpenHelper(this.context);
		this.EmailPassworddb = openHelper.getReadableDatabase();
	}

	
	/**
	 * Rebinds both parameters of the shared compiled statement on every call. No uniqueness is
	 * enforced, so inserting the same email twice gives two rows; isAlreadyInserted can be checked
	 * first.
	 */
	public void insert(String email_id,String password) {
		this.insertStmt.bindString(1, email_id);
		this.insertStmt.bindString(2, password);
		this.insertStmt.executeInsert();
	}

	public void deleteAll() {
		this.EmailPassworddb.delete(TABLE_NAME, null, null);
	}

/**
 * SQL equality on TEXT is case-sensitive by default, unlike the lookups below, and String.valueOf
 * turns a null email into the text "null".
 */
public void deleteEmailPassword(final String email) {
		
		String delete = "email_id= ?";
		this.EmailPassworddb.delete(TABLE_NAME, delete, new String[] { String.valueOf(email) });
		
	}

	
	public void dbClose(){
		EmailPassworddb.close();
		openHelper.close();
		
	}
	
	
	 public boolean isAlreadyInserted(final String email) {
		
		 boolean is_inserted = false;
		 
		final Cursor cursor = 
				this.EmailPassworddb.query(TABLE_NAME, new String[] { "email_id" }, null, null,
						null, null, null);
		
		
		if (cursor.moveToFirst()) {
			do {
				String db_email = cursor.getString(0);
				
				if(db_email.equalsIgnoreCase(email)){
					is_inserted = true;
				}
				
			} while (cursor.moveToNext());
		}
		
		if (cursor != null && !cursor.isClosed()) {
			cursor.close();
		}
		return is_inserted;
		
	}
	
	 
	 public ArrayList<String> getEmailIdList() {
			 
			 String db_email_id = null;
			 
			 ArrayList<String> db_email_id_list = new ArrayList<String>();
				
			 final Cursor cursor = 
						this.EmailPassworddb.query(TABLE_NAME, new String[] { "email_id" }, null, null,
								null, null, null);
			 
			 if(cursor.getCount()> 0){
			 if (cursor.moveToFirst()) {
					do {
						db_email_id = cursor.getString(0);
						db_email_id_list.add(db_email_id);
						
					} while (cursor.moveToNext());
				}
			 }
			 
			 if (cursor != null && !cursor.isClosed()) {
					cursor.close();
				}
			 return db_email_id_list;
			 
			}
	 
	 /**
	  * Gives the password of the last row whose email matches ignoring case, or an empty string
	  * when none does. Example: rows (u1, p1) and (U1, p2) with input u1 return p2.
	  */
	 public String getPasswordById(String email) {
		 
		 String db_email_id = null;
		 String db_password = "";
		 
		 final Cursor cursor = 
					this.EmailPassworddb.query(TABLE_NAME, new String[] { "email_id", "password" }, null, null,
							null, null, null);
		 
		 
		 if(cursor.getCount()> 0){
			 
		 if (cursor.moveToFirst()) {
				do {
					db_email_id = cursor.getString(0);
					
					if(db_email_id.equalsIgnoreCase(email)){
						db_password = cursor.getString(1);
					}
					
					
				} while (cursor.moveToNext());
			}
		 }
		
		 if (cursor != null && !cursor.isClosed()) {
			 cursor.close();
			}
		 
		 return db_password;
		 
		}
	 
	


	private static class OpenHelper extends SQLiteOpenHelper {

		OpenHelper(Context context) {
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL("CREATE TABLE " + TABLE_NAME + " (id INTEGER PRIMARY KEY, "
					+ "email_id TEXT,password TEXT)");
		}

		/**
		 * Any version change drops the table and recreates it empty, so stored pairs are lost.
		 */
		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
			onCreate(db);
		}
	}

}
