/*
 * Holds a position, a total and an order id as public strings; the constructor stores the position
 * in the posiion field.
 */
package com.velvobex;

public class GroupDetails {
	
	public String posiion;
	public String total;
	public  String order_id;
	
	public GroupDetails(){
		
	}
	
	public GroupDetails(String position, String total	, String order_id){
		super();
		this.posiion=position;
		this.total=total;
		this.order_id=order_id;
	}  

}
