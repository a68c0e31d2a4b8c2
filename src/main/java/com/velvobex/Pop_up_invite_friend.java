/*
 * Builds one plain-text ACTION_SEND intent with an invitation naming the app. Depending on the
 * button tapped, it aims the intent at one app's package or turns it into an e-mail with a
 * subject. The close image finishes the screen before any intent is built.
 */
package com.velvobex;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Invites a friend to the app through Facebook, Twitter, WhatsApp or e-mail.
 */
public class Pop_up_invite_friend extends Activity implements View.OnClickListener {
	Button btn_facebook, btn_twitter, btn_whatsapp, btn_email;
	ImageView img_close;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pop_up_invite_friend);

		btn_facebook = (Button) findViewById(R.id.btn_facebook);
		btn_twitter = (Button) findViewById(R.id.btn_twitter);
		btn_whatsapp = (Button) findViewById(R.id.btn_whatsapp);
		btn_email = (Button) findViewById(R.id.btn_email);
		img_close = (ImageView) findViewById(R.id.img_close);
		btn_facebook.setOnClickListener(this);
		btn_twitter.setOnClickListener(this);
		btn_whatsapp.setOnClickListener(this);
		btn_email.setOnClickListener(this);
		img_close.setOnClickListener(this);
	}

	public void onClick(View v) {
		if (v == img_close) {
			finish();
			return;
		}
		String invitation = "Try the " + getString(R.string.app_name)
				+ " app to order from our restaurant and book a table.";
		Intent i = new Intent(Intent.ACTION_SEND);
		i.setType("text/plain");
		i.putExtra(Intent.EXTRA_TEXT, invitation);
		if (v == btn_facebook) {
			// A package limits the send to that one app; if it isn't installed, startActivity
			// throws ActivityNotFoundException, which is caught below.
			i.setPackage("com.facebook.katana");
		} else if (v == btn_twitter) {
			i.setPackage("com.twitter.android");
		} else if (v == btn_whatsapp) {
			i.setPackage("com.whatsapp");
		} else if (v == btn_email) {
			// No package is set here, so the message/rfc822 type leaves the choice among the apps
			// that accept it.
			i.setType("message/rfc822");
			i.putExtra(Intent.EXTRA_SUBJECT, "Join me on " + getString(R.string.app_name));
		}
		try {
			startActivity(i);
		} catch (ActivityNotFoundException e) {
			Toast.makeText(this, "The app is not installed", Toast.LENGTH_SHORT).show();
		}
	}
}
