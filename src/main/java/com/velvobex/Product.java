/*
 * Holds one product's fields, all as strings, price and rating included, so any numeric use has to
 * parse them.
 */
package com.velvobex;

public class Product {
	public String category_name;
	public String category_id;
	public String product_id;
	public String image_url;
	public String title;
	public String description;
	public String price;
	public String rating;
	/**
	 * extra_status and modifier_status are stored as given; this class does not interpret them.
	 */
	public String extra_status;
	public String modifier_status;

	public Product(String category_name, String category_id,
			String product_id, String image_url, String title,
			String description, String price, String rating,
			String extra_status, String modifier_status) {
		this.category_name = category_name;
		this.category_id = category_id;
		this.product_id = product_id;
		this.image_url = image_url;
		this.title = title;
		this.description = description;
		this.price = price;
		this.rating = rating;
		this.extra_status = extra_status;
		this.modifier_status = modifier_status;
	}
}
