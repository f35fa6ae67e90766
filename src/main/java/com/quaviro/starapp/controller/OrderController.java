/*
 * Hands out one shared OrderController and, lazily, one shared MobileEntity; both accessors are
 * synchronized, so concurrent first calls still create a single instance of each.
 */
package com.quaviro.starapp.controller;

import com.quaviro.starapp.entity.MobileEntity;

public class OrderController {
	private static OrderController orderController = null;
	
	private MobileEntity mobileEntity;

	public static synchronized OrderController getInstance() {
		if (orderController == null)
			synchronized (OrderController.class) {
				orderController = new OrderController();
			}
		return orderController;
	}
	
	public synchronized MobileEntity getMobileEntity(){
		if(mobileEntity == null){
			mobileEntity = new MobileEntity();
		}
		return mobileEntity;
	}
}
