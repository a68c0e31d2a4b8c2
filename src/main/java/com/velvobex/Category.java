/*
 * Holds one menu category's image and thumbnail URLs, title and id as public strings.
 */
package com.velvobex;

public class Category {
	public String image_url;
	public String thumbnail_url;
	public String title;
	public String id;

	public Category() {
	}

	public Category(String image_url, String thumbnail_url, String title,String id) {
		this.image_url = image_url;
		this.thumbnail_url = thumbnail_url;
		this.title = title;
		this.id = id;
	}
}
