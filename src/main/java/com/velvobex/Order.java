/*
 * Holds an order's title; the no-argument constructor leaves it null, and the other sets it.
 */
package com.velvobex;

public class Order {
	// Title of the order
	public String title;
  /**
   * Default constructor. Initializes an empty Order
   */
  public Order() {

  }
  /**
   * Creates an order with the given title
   * @param text title of the order
   */
  public Order(String text) {
      this.title = text;
  }

}
