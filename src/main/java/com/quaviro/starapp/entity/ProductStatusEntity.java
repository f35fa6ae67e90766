/*
 * Order status read from a JSON object.
 */
package com.quaviro.starapp.entity;

import org.json.JSONObject;

/**
 * 订购状态：productStatus 为 "2" 表示已订购，payPhone 为订购的手机号。
 */
public class ProductStatusEntity {
	private String productStatus;
	private String payPhone;

	public String getProductStatus() {
		return productStatus;
	}

	public String getPayPhone() {
		return payPhone;
	}

	/**
	 * Always returns a new entity; with a null obj both fields stay null rather than empty.
	 */
	public static ProductStatusEntity parseProductStatus(JSONObject obj) {
		ProductStatusEntity entity = new ProductStatusEntity();
		if (obj != null) {
			entity.productStatus = obj.optString("productStatus");
			entity.payPhone = obj.optString("payPhone");
		}
		return entity;
	}
}
