/*
 * Holds one extra's id, title, price, image path and quantity as public strings, set field by
 * field or through the full constructor.
 */
package com.velvobex;

public class Extra {
	
	public String id;
	public String title;
	public String price;
	public String image_path;
	public String qty;
	
	public Extra(){
		
	}
	
	public Extra (String id, String title, String price, String image_path , String qty){
		this.id=id;
		this.title=title;
		this.price=price;
		this.image_path=image_path;
		this.qty=qty;
		
		
	}

}
