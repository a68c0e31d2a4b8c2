/*
 * Receives a broadcast carrying an order_token extra and opens FeedbackScreen for that order. The
 * new-task flag is needed because startActivity is called from a receiver's context rather than
 * from an activity.
 */
package com.velvobex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class FeedbackAlarmReciver extends BroadcastReceiver {
	
	 @Override
	    public void onReceive(Context context, Intent intent)
	    {
		 String order_Token=intent.getExtras().getString("order_token");
	    
		 	Intent i= new Intent(context, FeedbackScreen.class);
			i.putExtra("order_token", order_Token);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(i);
		        
	    }

}
