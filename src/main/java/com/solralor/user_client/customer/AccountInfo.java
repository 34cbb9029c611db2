/*
 * Holds one shared set of account values as strings: a mobile number, a discount and four
 * remaining balances. The single instance is created when the class loads and returned by
 * getInstance, so every caller reads and writes the same fields, and no accessor synchronizes.
 * ClearAccountInstance resets all six fields to null.
 */
package com.solralor.user_client.customer;

public class AccountInfo {
	private static AccountInfo instance = new AccountInfo();
	
	private String mobile;
	private String remain_discount;
	private String remain_money;
	private String remain_gift;
	private String remain_point;
	private String discount;

	
	public static AccountInfo getInstance() {
		return instance;
	}
	
	
	
	
	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}


	public String getRemain_discount() {
		return remain_discount;
	}


	public void setRemain_discount(String remain_discount) {
		this.remain_discount = remain_discount;
	}


	public String getRemain_money() {
		return remain_money;
	}


	public void setRemain_money(String remain_money) {
		this.remain_money = remain_money;
	}


	public String getRemain_gift() {
		return remain_gift;
	}


	public void setRemain_gift(String remain_gift) {
		this.remain_gift = remain_gift;
	}


	public String getRemain_point() {
		return remain_point;
	}


	public void setRemain_point(String remain_point) {
		this.remain_point = remain_point;
	}


	public String getDiscount() {
		return discount;
	}


	public void setDiscount(String discount) {
		this.discount = discount;
	}


	/**
	 * Sets every field to null on the shared instance rather than replacing the instance, so
	 * references callers already hold see the cleared values.
	 */
	public static void ClearAccountInstance() {
		getInstance().setDiscount(null);
		getInstance().setMobile(null);
		getInstance().setRemain_discount(null);
		getInstance().setRemain_gift(null);
		getInstance().setRemain_money(null);
		getInstance().setRemain_point(null);
	}
}
