/*
 * Collects a table booking request (date, meal type, number of people) and opens the BookTable
 * screen inside BookTableGroup when the inputs pass its checks. On creation it fetches the
 * server's date and time on a background task and stores them in server_date and server_time. The
 * date picker listener, the spinner listener and the click handler then share that state through
 * str_selected_date, food_type and server_date. Dates are limited to a 60-day window starting from
 * the server date, and same-day bookings are refused once the current hour passes the lunch or
 * dinner cutoff.
 */
package com.velvobex;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.velvobex.http.response.CustomDocumentBuilder;
import com.velvobex.http.response.CustomHttpResponse;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class BookTableSessionDetails extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener{
	
	String TAG = "BookTableSessionDetails";
	
	Button btn_date, btn_check_availability,btn_back ;
	Spinner spn_food_type;
	String food_type,str_selected_date;
	EditText  edt_person;
	
	TextView text_menu_title, text_date, text_food_type,text_no_people;
	
	private CustomeProgressDialog Dialog;
	String server_date, server_time;
	String result_msg;
	String Error;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity runs inside a parent activity, and that parent's context is used for
		// inflating, the progress dialog, the date picker and every toast.
		LayoutInflater mInflater = LayoutInflater.from(this.getParent());
		View viewToLoad = mInflater.inflate(R.layout.book_table_session_details,null);
		this.setContentView(viewToLoad);
		
		Typeface open_sans_bold = Typeface.createFromAsset(getAssets(),"OpenSans_Bold.ttf");
		Typeface open_sans_regular = Typeface.createFromAsset(getAssets(),"OpenSans_Regular.ttf");
		
		
		Dialog= new CustomeProgressDialog(this.getParent());

		text_menu_title = (TextView)findViewById(R.id.text_menu_title);
		text_date = (TextView)findViewById(R.id.text_date);
		text_food_type = (TextView)findViewById(R.id.text_food_type);
		text_no_people = (TextView)findViewById(R.id.text_no_people);
		
		
		text_menu_title.setTypeface(open_sans_regular);
		text_date.setTypeface(open_sans_bold);
		text_food_type.setTypeface(open_sans_bold);
		text_no_people.setTypeface(open_sans_bold);
		
		
		btn_back =(Button)findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		
		btn_date = (Button)findViewById(R.id.btn_date);
		btn_date.setOnClickListener(this);

		spn_food_type = (Spinner)findViewById(R.id.spn_food_type);
		ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(
				this, R.array.food_type_array, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spn_food_type.setAdapter(adapter);
		spn_food_type.setOnItemSelectedListener(this);

		edt_person = (EditText) findViewById(R.id.edt_number_people);

		btn_check_availability =(Button)findViewById(R.id.btn_check_availability);
		btn_check_availability.setOnClickListener(this);
		
		// The server time is fetched only when a network is connected and not roaming; otherwise
		// server_date stays null and the click handler falls back to the device clock.
		if (haveInternet() == true)
		{
			String url_server_date_time = this.getResources().getString(R.string.webservice)+"server_time.php";
			new ServerDateTimeAsyncClass().execute(url_server_date_time);
		}
		else
		{
			Toast.makeText(this.getParent(), "No Internet Connection", Toast.LENGTH_SHORT).show();
		}
		
	}
	//----------------------------------------- btn & spinner click -------------------------------------
	@Override
	public void onClick(View v) {

		if(v == btn_back)
		{
			finish();
		}
		if (v == btn_date)
		{
			showDialog(DATE_DIALOG_ID);
		}

		if(v == btn_check_availability)
		{

			// An empty field becomes "0" below, but any other text goes straight to
			// Integer.parseInt in the checks that follow.
			String no_person = edt_person.getEditableText().toString();
			// an empty field means no persons
			if (no_person.length() == 0)
				no_person = "0";

			if(str_selected_date!=null)
			{
				Calendar currentDate = Calendar.getInstance();
				SimpleDateFormat date_formatter = new SimpleDateFormat("yyyy-MM-dd");
				
				String current_date = date_formatter.format(currentDate.getTime());
				
				SimpleDateFormat time_formatter = new SimpleDateFormat("HH:mm");
				String current_time;
				String current_hour;
				
				
				// When the server date or time is missing, the device clock is used instead and
				// stored in server_date, so later checks and the date picker also use the device date.
				if(server_date==null || server_time==null){
					server_date = current_date;
					current_time = time_formatter.format(currentDate.getTime());
					// Takes the hour before the colon, e.g. "09:30" gives "09", which parses to 9.
					current_hour = current_time.substring(0, current_time.indexOf(":"));
				
				}else{
					// Assumes server_time starts with the hour followed by a colon, e.g. "14:05"
					// gives an hour of 14.
					current_hour = server_time.substring(0, server_time.indexOf(":"));
				}
				// Only a booking for the current date is checked against the meal cutoffs; a later
				// date skips straight to the person-count check.
				if (str_selected_date.equalsIgnoreCase(server_date))
				{
					if(food_type.equalsIgnoreCase("Lunch"))
					{
						// Lunch is accepted while the hour is below 15, so 14 passes and 15 is
						// refused.
						if ((Integer.parseInt(current_hour)<15))
						{
							if(Integer.parseInt(no_person)!=0)
							{
								Intent l = new Intent(BookTableSessionDetails.this.getParent(),BookTable.class);

								l.putExtra("selected_date", str_selected_date);
								l.putExtra("food_type", food_type);
								l.putExtra("no_person", no_person);

								// Starts BookTable under the id "BookTableGroup" in the group's
								// local activity manager and swaps its window into the group, so
								// the booking screen replaces this one in the same tab.
								View view =  BookTableGroup.group.getLocalActivityManager().startActivity("BookTableGroup",l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
								BookTableGroup.group.replaceView(view);
							}
							else
							{
								Toast.makeText(this.getParent(), "Unable to proceed with zero persons", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this.getParent(), "Not Valid time for Lunch", Toast.LENGTH_SHORT).show();
						}
					}

					if(food_type.equalsIgnoreCase("Dinner"))
					{
						// Dinner is accepted while the hour is below 22, so 21 passes and 22 is
						// refused.
						if ((Integer.parseInt(current_hour)<22))
						{
							if(Integer.parseInt(no_person)!=0)
							{
								Intent l = new Intent(BookTableSessionDetails.this.getParent(),BookTable.class);

								l.putExtra("selected_date", str_selected_date);
								l.putExtra("food_type", food_type);
								l.putExtra("no_person", no_person);

								View view =  BookTableGroup.group.getLocalActivityManager().startActivity("BookTableGroup",l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
								BookTableGroup.group.replaceView(view);
							}
							else
							{
								Toast.makeText(this.getParent(), "Unable to proceed with zero persons", Toast.LENGTH_LONG).show();
							}
						}
						else
						{
							Toast.makeText(this.getParent(), "Not Valid time for Dinner", Toast.LENGTH_SHORT).show();
						}
					}
				}else
				{
					if(Integer.parseInt(no_person)!=0)
					{
						Intent l = new Intent(BookTableSessionDetails.this.getParent(),BookTable.class);
						l.putExtra("selected_date", str_selected_date);
						l.putExtra("food_type", food_type);
						l.putExtra("no_person", no_person);
						
						View view =  BookTableGroup.group.getLocalActivityManager().startActivity("BookTableGroup",l.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)).getDecorView();
						BookTableGroup.group.replaceView(view);
					}
					else
					{
						Toast.makeText(this.getParent(), "Unable to proceed with zero persons", Toast.LENGTH_LONG).show();
					}
				}
			}else
			{
				Toast.makeText(this.getParent(), "Please select the date", Toast.LENGTH_SHORT).show();
			}
		}	
	}

	//----------------------------------------- DatePickerDialog -------------------------------------

	private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
		// Validates the picked date against a reference date, which is the server date when known
		// and the device date otherwise.
		public void onDateSet(DatePicker view, int year, int monthOfYear,int dayOfMonth) {

			Calendar current_calender = GregorianCalendar.getInstance();

			if(server_date!=null)
			{
				// server_date is split on its first and last dashes as year-month-day; the month
				// is 1-based, hence the minus one when it is set on the Calendar.
				String server_year = server_date.substring(0,server_date.indexOf("-"));
				String server_month = server_date.substring(server_date.indexOf("-")+1,server_date.lastIndexOf("-"));
				String server_day = server_date.substring(server_date.lastIndexOf("-")+1);
				// Only year, month and day are set, so the time of day stays the device's current
				// time, which all three dates below share.
				current_calender.set(Integer.parseInt(server_year), Integer.parseInt(server_month)-1, Integer.parseInt(server_day));
			}
			
			Date current_date = current_calender.getTime();

			// The limit is 60 days after the reference date; because before() is strict, the last
			// allowed day is 59 days after it.
			current_calender.add(Calendar.DATE,60);
			Date limit_date = current_calender.getTime();

			// Reusing the same calendar keeps the hour, minute, second and millisecond equal to
			// the reference's, so picking the reference day compares as equal below.
			current_calender.set(year,monthOfYear,dayOfMonth);
			Date selected_date = current_calender.getTime();

			if (selected_date.after(current_date)||selected_date.equals(current_date))
			{
				if (selected_date.before(limit_date))
				{
					String selected_month;
					// Pads the month to two digits, e.g. monthOfYear 2 becomes "03", while 11
					// becomes "12".
					if ((String.valueOf(monthOfYear+1).length())==1)
					{
						selected_month = "0"+String.valueOf(monthOfYear+1);
					}
					else
					{
						selected_month = String.valueOf(monthOfYear+1);
					}

					String selected_day;
					if ((String.valueOf(dayOfMonth).length())==1)
					{
						selected_day = "0"+String.valueOf(dayOfMonth);
					}
					else
					{
						selected_day = String.valueOf(dayOfMonth);
					}
					// The yyyy-MM-dd form matches server_date, so the click handler can compare
					// the two strings directly.
					str_selected_date = String.valueOf(year)+"-"+selected_month+"-"+String.valueOf(selected_day);
					btn_date.setText(str_selected_date );	
				}
				else
				{
					// Clearing the selection makes the click handler ask for a date again instead
					// of using a rejected one.
					str_selected_date = null;
					btn_date.setText("");
					Toast.makeText(BookTableSessionDetails.this.getParent(), "Please select date within 60 days", Toast.LENGTH_SHORT).show();
				}
			}
			else
			{
				str_selected_date = null;
				btn_date.setText("");
				Toast.makeText(BookTableSessionDetails.this.getParent(), "Please select valid date",Toast.LENGTH_SHORT).show();
			}
		}
	};
	/**
	 * Dialog id passed to showDialog and matched in onCreateDialog.
	 */
	static final int DATE_DIALOG_ID = 0;

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Stores the spinner's label text; the click handler compares it case-insensitively with
		// "Lunch" and "Dinner".
		food_type = parent.getItemAtPosition(position).toString();
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}
	//----------------------------------------- Date dialog -------------------------------------
	@Override
	protected Dialog onCreateDialog(int id)
	{

		Dialog dialog;
		Calendar c =Calendar.getInstance();

		int cyear = c.get(Calendar.YEAR);
		int cmonth = c.get(Calendar.MONTH);
		int cday = c.get(Calendar.DATE);

		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);

		switch (id)
		{        
		case DATE_DIALOG_ID:
			// The picker opens on the device's current date, not the server date.
			dialog = new DatePickerDialog(this.getParent(),dateSetListener,cyear, cmonth, cday);
			return dialog;

		}
		// Any id other than the date dialog gets no dialog.
		return null;
	}
	//----------------------------------------- Server date time -------------------------------------

	private Boolean getServerDateTime(String url_server_date_time)
	{
		// Returns true only when a response arrives, parses, and contains no "fail"; a null
		// response returns false without setting result_msg.
		Boolean success = false;

		try
		{

			String response_get_server_date_time =  CustomHttpResponse.getResponseGetMethod(url_server_date_time);
			if (response_get_server_date_time!=null)
			{
				Document doc_for_server_date_time= CustomDocumentBuilder.getDocumet(response_get_server_date_time);
				// Any occurrence of "fail" anywhere in the raw response text counts as failure,
				// even after the document has parsed.
				if (response_get_server_date_time.contains("fail"))
				{
					result_msg =  "Error occurs Try Again";
					success = false;
				}
				else
				{
					// Reads the first server_date and server_time elements. This runs on the
					// background thread, and the UI thread reads both fields later.
					server_date = ((Element)doc_for_server_date_time.getElementsByTagName("server_date").item(0)).getTextContent();
					server_time = ((Element)doc_for_server_date_time.getElementsByTagName("server_time").item(0)).getTextContent();
					success = true;
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Error = e.getMessage();
			result_msg = e.getMessage();
			success = false;
		}

		return success;
	}


	//----------------------------------------- OnCreate Server Hit -------------------------------------
	private class ServerDateTimeAsyncClass extends AsyncTask<String, Void, Boolean>
	{
		@Override
		protected void onPreExecute() {

			// Skips setup if the shared progress dialog is already on screen.
			if(!Dialog.isShowing)
			{
				Dialog.setCancelable(false);
				Dialog.setMessage("Loading...");
				Dialog.show();
			}
		}

		protected Boolean doInBackground(final String... args)
		{
			// The single URL passed to execute is the only argument used.
			return  getServerDateTime(args[0]);
		}

		protected void onProgressUpdate(Integer... progress) {
		}

		@Override
		protected void onPostExecute(final Boolean result) {

			// On failure the toast shows result_msg when set, or a generic message otherwise; the
			// dialog is dismissed on both paths.
			if (!result)
			{
				if (result_msg!=null)
				{
					Toast.makeText(BookTableSessionDetails.this.getParent(), result_msg, Toast.LENGTH_SHORT).show();
				}
				else
				{
					Toast.makeText(BookTableSessionDetails.this.getParent(), "Error Occur Try Again", Toast.LENGTH_SHORT).show();
				}
				if (Dialog.isShowing)
				{
					Dialog.dismiss();
				}
			}
			else
			{
				if (Dialog.isShowing)
				{
					Dialog.dismiss();
				}
			}
		}
	}	

	//----------------------------------------- Activity Global Function -------------------------------------

	@Override
	public void onBackPressed()
	{
		// Back navigation is handed to the group, which manages the stacked screens.
		BookTableGroup.group.back();
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// Dismisses the progress dialog when the activity pauses, so it does not stay on screen.
		Dialog.dismiss();
	}
	
	public boolean haveInternet()
	{

		boolean result = false;
		try
		{        
			ConnectivityManager conn_manager =(ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = conn_manager.getActiveNetworkInfo();
			// A roaming connection is treated the same as no connection.
			if(info==null|| !info.isConnected()||info.isRoaming())
			{          
				result = false;
			}
			else
			{          
				result = true;
			}
		}
		catch(Exception e)
		{
			// Any error while checking connectivity leaves the result false.
			e.printStackTrace();
		}
		return result;
	}

}
