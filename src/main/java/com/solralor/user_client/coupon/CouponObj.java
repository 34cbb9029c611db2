/*
 * Holds one coupon's fields as strings in a static shared object that screens read and write
 * through getInstance. ClearCouponInstance swaps in a blank object, so later getInstance calls see
 * null fields, while a reference taken before the clear keeps the old values.
 */
package com.solralor.user_client.coupon;

/**
 * One coupon of the logged-on user; the shared instance is the coupon chosen in the list.
 */
public class CouponObj {
	/**
	 * Created at class load, so getInstance never returns null.
	 */
	private static CouponObj instance = new CouponObj();

	public static CouponObj getInstance() {
		return instance;
	}

	public static void ClearCouponInstance() {
		instance = new CouponObj();
	}

	private String couponid;
	private String type;
	private String name;
	private String amount;
	private String number;
	private String closedate;

	public String getCouponid() {
		return couponid;
	}

	public void setCouponid(String couponid) {
		this.couponid = couponid;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAmount() {
		return amount;
	}

	public void setAmount(String amount) {
		this.amount = amount;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getClosedate() {
		return closedate;
	}

	public void setClosedate(String closedate) {
		this.closedate = closedate;
	}
}
