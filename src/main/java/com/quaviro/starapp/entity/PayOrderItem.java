/*
 * Order details read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * product/order/create 返回的订单。
 */
public class PayOrderItem {
	private long orderId;
	private String productName;
	private String description;
	private String price;

	public long getOrderId() {
		return orderId;
	}

	public String getProductName() {
		return productName;
	}

	public String getDescription() {
		return description;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * A missing orderId reads as 0 and missing strings as "". A null obj leaves the fields unset.
	 * Returns this.
	 */
	public PayOrderItem parseJson(JSONObject obj) {
		if (obj != null) {
			orderId = obj.optLong("orderId");
			productName = obj.optString("productName");
			description = obj.optString("description");
			price = obj.optString("price");
		}
		return this;
	}
}
