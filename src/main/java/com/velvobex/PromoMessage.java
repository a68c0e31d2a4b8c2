/*
 * Reads the title and msg extras of the starting intent into two text views; OK and the close
 * image both finish the screen.
 */
package com.velvobex;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows one promotion: its subject and its message, where "!*!*!*" marks a line break.
 */
public class PromoMessage extends Activity implements View.OnClickListener {
	Button btn_ok;
	ImageView img_close;
	TextView text_subject, text_promo_msg;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.promo_message);

		text_subject = (TextView) findViewById(R.id.text_subject);
		text_promo_msg = (TextView) findViewById(R.id.text_promo_msg);
		text_subject.setText(getIntent().getStringExtra("title"));
		String msg = getIntent().getStringExtra("msg");
		// A missing msg leaves the layout's text unchanged. Every marker is replaced, so
		// "a!*!*!*b" shows as two lines, a and b.
		if (msg != null) {
			text_promo_msg.setText(msg.replace("!*!*!*", "\n"));
		}

		btn_ok = (Button) findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(this);
		img_close = (ImageView) findViewById(R.id.img_close);
		img_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == btn_ok || v == img_close) {
			finish();
		}
	}
}
