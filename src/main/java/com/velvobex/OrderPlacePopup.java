/*
 * Shows a title-less screen whose text ends with the order_id extra of the starting intent; the OK
 * button and the close image both just finish it.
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
 * Confirms a placed order with the order id the server gave it.
 */
public class OrderPlacePopup extends Activity implements View.OnClickListener {
	Button btn_ok;
	ImageView img_close;
	TextView text_order_comfirmation;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.order_place_popup);

		text_order_comfirmation = (TextView) findViewById(R.id.text_order_comfirmation);
		// The order id comes only from the starting intent; nothing here asks the server.
		text_order_comfirmation.setText("Your order has been placed.\nOrder id: "
				+ getIntent().getStringExtra("order_id"));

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
