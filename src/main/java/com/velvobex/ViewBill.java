package com.velvobex;

/**
 * Model class for one line of a bill.
 */
public class ViewBill
{
    /**
     * All fields stay strings; quantity and price are never parsed here.
     */
    public String title, qty, price;

    public ViewBill() {}

    public ViewBill(String title, String qty, String price)
    {
        this.title = title;
        this.qty = qty;
        this.price = price;
    }
}
