/*
 * Plain holder for one product on sale, filled through setters.
 */
package com.quaviro.starapp.entity;

/**
 * 可购买的商品，价格保持服务器给的字符串。
 */
public class PaySaleItem {
	private long id;
	private String productName;
	private String description;
	/**
	 * Kept exactly as text, so no rounding or number formatting touches it.
	 */
	private String price;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getProductName() {
		return productName;
	}

	public void setProductName(String productName) {
		this.productName = productName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}
}
