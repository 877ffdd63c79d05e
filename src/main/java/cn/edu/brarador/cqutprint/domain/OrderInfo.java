/*
 * Plain mutable holder for one order's fields, one getter and setter each; nothing is checked, so
 * any value, null included, is stored as given.
 */
package cn.edu.brarador.cqutprint.domain;

/**
 * One order in the older order lists.
 */
public class OrderInfo {
	private String orderId;
	private String businessId;
	/**
	 * Kept as the string received; no format is parsed or enforced.
	 */
	private String date;
	/**
	 * Zero until set.
	 */
	private float money;
	private String code;

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public float getMoney() {
		return money;
	}

	public void setMoney(float money) {
		this.money = money;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}
}
