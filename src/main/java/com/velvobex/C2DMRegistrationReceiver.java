/*
 * Stores the C2DM registration id the platform returns. When a REGISTRATION broadcast carries no
 * error, the id and the device's ANDROID_ID are kept in static fields, and the id is written to
 * the private "myPrefs" preferences under "reg_id".
 */
package com.velvobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

public class C2DMRegistrationReceiver extends BroadcastReceiver {

	final String TAG = "C2DMRegistrationReceiver";
	/**
	 * Static copies last only while the process lives; the preference entry outlasts it.
	 */
	public static String reg_id;
	public static String deviceId;
Context context;
SharedPreferences prefs;
	
	private String toServerRegistrationId;
	private String toServerDeviceId;
	
	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		
		
		if ("com.google.android.c2dm.intent.REGISTRATION".equals(action)) {
			// a failed registration carries an error and no id: the stored id stays
			if (intent.getStringExtra("error") != null)
				return;
			reg_id = intent.getStringExtra("registration_id");
            
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        
            saveRegistrationId(context, reg_id);
        }
	}

	/**
	 * commit writes synchronously, so the id is stored before the receiver returns.
	 */
	private void saveRegistrationId( Context context , String registrationId )
	{
		SharedPreferences myPrefs = context.getSharedPreferences("myPrefs",
		Context.MODE_PRIVATE);
		SharedPreferences.Editor prefsEditor = myPrefs.edit();
		prefsEditor.putString( "reg_id" , registrationId );
		prefsEditor.commit();
	}
	

	
}
