/*
 * Fills a ListView made in code with Deals built from PromoDealsDatabase, one per stored id. The
 * adapter gets getParent(), the activity hosting this one, as its context.
 */
package com.velvobex;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ListView;

import com.velvobex.adapter.AdapterofPromoDeals;
import com.velvobex.database.PromoDealsDatabase;

import java.util.ArrayList;

/**
 * The deals tab: the stored promotions, newest first.
 */
public class PromoDealsActivity extends Activity {
	ListView list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		list = new ListView(this);
		setContentView(list);
		list.setAdapter(new AdapterofPromoDeals(getParent(), getPromoList()));
	}

	public ArrayList<Deals> getPromoList() {
		PromoDealsDatabase promo_db = new PromoDealsDatabase(this, null);
		ArrayList<String> id_list = promo_db.getIdList();
		ArrayList<String> subject_list = promo_db.getSubjectList();
		ArrayList<String> message_list = promo_db.getMessageList();
		ArrayList<String> date_list = promo_db.getDateList();
		ArrayList<String> time_list = promo_db.getTimeList();
		promo_db.db_close();

		ArrayList<Deals> deals = new ArrayList<Deals>();
		// The five lists are read separately and joined by index, so they must have the same
		// length and row order; a shorter list throws IndexOutOfBoundsException here.
		for (int i = 0; i < id_list.size(); i++) {
			deals.add(new Deals(id_list.get(i), subject_list.get(i),
					message_list.get(i), date_list.get(i), time_list.get(i)));
		}
		return deals;
	}
}
