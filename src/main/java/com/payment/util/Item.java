package com.payment.util;

/**
 * An in-app item with its cost and the value it grants.
 */
public class Item {
	
	public int cost;
	public int value;
    
	/**
	 * Stored as given, with no range checks, so zero or negative values are kept.
	 */
	public Item(int cost, int value) {
    	this.cost = cost;
    	this.value = value;
    }
    
}
