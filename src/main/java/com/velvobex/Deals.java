/*
 * Holds one stored promotion's fields as strings; PromoDealsActivity builds one from each index of
 * the database's parallel lists.
 */
package com.velvobex;

public class Deals {
	public String id;
	public String subject;
	public String message;
	public String date;
	public String time;

	public Deals(String id, String subject, String message, String date,
			String time) {
		this.id = id;
		this.subject = subject;
		this.message = message;
		this.date = date;
		this.time = time;
	}
}
