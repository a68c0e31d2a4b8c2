/*
 * Builds the app's five-tab screen. Each tab gets an inflated indicator layout and an intent. The
 * first tab hosts RestaurantGroup with the rest_id and parent extras forwarded; the others open
 * the favorites, table booking, cart and promo screens. After all tabs are added, the tab_index
 * extra selects the starting tab.
 */
package com.velvobex;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TabHost;

public class TabBarActivity extends TabActivity {
	/**
	 * Static, so it holds the tab host of the most recently created instance.
	 */
	static TabHost tabHost;
	TabHost.TabSpec spec1, spec2, spec3, spec4,spec5;
	Intent intent;
	String rest_id,parent;
	String tab_index="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		Intent coming_intent=getIntent();
		rest_id=coming_intent.getStringExtra("rest_id");
		tab_index=coming_intent.getStringExtra("tab_index");
		parent=coming_intent.getStringExtra("parent");
		tabHost = getTabHost();
		setDefaultTab(tab_index);
		// The intent field is reassigned before each tab, so every spec gets its own new Intent.
		intent = new Intent().setClass(this, RestaurantGroup.class);
		intent.putExtra("rest_id", rest_id);
		intent.putExtra("parent", parent);
		spec1 = tabHost.newTabSpec("Restaurant")
                .setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_restaurant))
                .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
		
		tabHost.addTab(spec1);
        intent = new Intent().setClass(this, FavoriteGroup.class);
             
         spec2 = tabHost.newTabSpec("Maps")
                     .setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_favorites))
                     .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec2);
		intent = new Intent().setClass(this, BookTableGroup.class);
             
         spec3 = tabHost.newTabSpec("BookTable")
                     .setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_book_table))
                     .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec3);
        intent = new Intent().setClass(this, ViewCardGroup.class);
         
         spec4 = tabHost.newTabSpec("ViewCart")
                 .setIndicator(new MyTabIndicator(this, R.layout.tab_indicator_view_cart))
                 .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
         
         tabHost.addTab(spec4);
         intent = new Intent().setClass(this, PromoDealsActivity.class);    
        spec5 = tabHost.newTabSpec("PromoDeals")
                     .setIndicator(new MyTabIndicator(this, R.layout.tab_indictor_deals))
                     .setContent(intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        tabHost.addTab(spec5);
        
        // tab_index must be a decimal string, since Integer.parseInt throws NumberFormatException
        // for null or non-numeric text. Tabs are indexed in the order they were added, so "0"
        // opens Restaurant and "3" opens ViewCart.
        tabHost.setCurrentTab(Integer.parseInt(tab_index));
       }
      
	
	
	/**
	 * Tab indicator view: a LinearLayout with the given layout resource inflated into it as
	 * children.
	 */
	public static class MyTabIndicator extends LinearLayout {
		public MyTabIndicator(Context context, int layoutResId) {
			super(context);
			LayoutInflater.from(context).inflate(layoutResId, this);
		}
	}

}
