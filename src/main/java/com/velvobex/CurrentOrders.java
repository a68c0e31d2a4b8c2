/*
 * Holds one ordered item as public strings, with quantity and price left for callers to parse,
 * plus the fields of an attached extra product. The full constructor takes them in field order,
 * from category_id to extra_id.
 */
package com.velvobex;

public class CurrentOrders {
	public String category_id;
	public String title;
	public String quantity;
	public String price;
	public String product_id;
	public String modifiers;
	public String extra_title;
	public String extra_product_id;
	public String extra_product_name;
	public String extra_status;
	public String extra_id;

	public CurrentOrders() {}
	
	public CurrentOrders(String category_id,String title,String quantity,String price,String product_id,String modifiers,
				String extra_title,String extra_product_id,String extra_product_name,String extra_status, String extra_id) {
		this.category_id = category_id;
		this.title = title;
		this.quantity = quantity;
		this.price = price;
		this.product_id = product_id;
		this.modifiers = modifiers;
		this.extra_title = extra_title;
		this.extra_product_id = extra_product_id;
		this.extra_product_name = extra_product_name;
		this.extra_status = extra_status;
		this.extra_id = extra_id;
	}
}
