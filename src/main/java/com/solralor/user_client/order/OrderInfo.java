/*
 * Holds an order's fields as strings in two process-wide instances. getInstance returns the one
 * OrderDetailActivity reads, and getInstanceNewOrder returns a second one that is kept apart. Both
 * are created when the class loads and are freely mutable, so every reader sees any setter call
 * made elsewhere. Each Clear method sets all fields of its own instance back to null and leaves
 * the other instance untouched.
 */
package com.solralor.user_client.order;

public class OrderInfo {

	/**
	 * Both instances are created once at class load and never replaced, so a reference to either
	 * stays valid for the life of the process.
	 */
	private static OrderInfo instance = new OrderInfo();
	/**
	 * A second, independent record; writes to it never affect getInstance().
	 */
	private static OrderInfo instanceNew = new OrderInfo();
	// 订单号
	private String orderid;
	private String driverid;
	// 下单时间
	private String createtime;
	// 预定信息
	private String starttime;
	private String startaddr;
	private String endaddr;
	private String number;
	
	// 联系信息
	private String usermobile;
	private String contactmobile;
	private String contactname;
	private String coupon;

	// 结算
	private String receivable;
	private String discount;
	private String received;
	// 账户
	private String account_money;
	private String account_coupon;
	private String account_giftcard;
	private String account_mywallet;
	private String account_discount;
	/**
	 * OrderDetailActivity compares this text with the accepted, completed and cancelled labels to
	 * decide which views to show.
	 */
	private String status;

	/**
	 * Every caller gets the same object, so a setter call here changes the order every screen
	 * sees.
	 */
	public static OrderInfo getInstance(){
		return instance;
	}
	
	public static OrderInfo getInstanceNewOrder(){
		return instanceNew;
	}
	
	
	public String getOrderid() {
		return orderid;
	}

	public void setOrderid(String orderid) {
		this.orderid = orderid;
	}

	public String getDriverid() {
		return driverid;
	}

	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}

	public String getStarttime() {
		return starttime;
	}

	public void setStarttime(String starttime) {
		this.starttime = starttime;
	}

	public String getStartaddr() {
		return startaddr;
	}

	public void setStartaddr(String startaddr) {
		this.startaddr = startaddr;
	}

	public String getEndaddr() {
		return endaddr;
	}

	public void setEndaddr(String endaddr) {
		this.endaddr = endaddr;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	
	
	public String getUsermobile() {
		return usermobile;
	}

	public void setUsermobile(String usermobile) {
		this.usermobile = usermobile;
	}

	public String getCoupon() {
		return coupon;
	}

	public void setCoupon(String coupon) {
		this.coupon = coupon;
	}
	
	
	public String getContactmobile() {
		return contactmobile;
	}

	public void setContactmobile(String contactmobile) {
		this.contactmobile = contactmobile;
	}

	public String getContactname() {
		return contactname;
	}

	public void setContactname(String contactname) {
		this.contactname = contactname;
	}

	
	
	public String getReceivable() {
		return receivable;
	}

	public void setReceivable(String receivable) {
		this.receivable = receivable;
	}

	public String getAccount_coupon() {
		return account_coupon;
	}

	public void setAccount_coupon(String account_coupon) {
		this.account_coupon = account_coupon;
	}

	public String getAccount_discount() {
		return account_discount;
	}

	public void setAccount_discount(String account_discount) {
		this.account_discount = account_discount;
	}

	public String getAccount_giftcard() {
		return account_giftcard;
	}

	public void setAccount_giftcard(String account_giftcard) {
		this.account_giftcard = account_giftcard;
	}

	public String getAccount_mywallet() {
		return account_mywallet;
	}

	public void setAccount_mywallet(String account_mywallet) {
		this.account_mywallet = account_mywallet;
	}

	
	
	
	public String getDiscount() {
		return discount;
	}

	public void setDiscount(String discount) {
		this.discount = discount;
	}

	public String getReceived() {
		return received;
	}

	public void setReceived(String received) {
		this.received = received;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
	

	public String getAccount_money() {
		return account_money;
	}

	public void setAccount_money(String account_money) {
		this.account_money = account_money;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	/**
	 * Sets all twenty fields of the getInstance() record to null, status included.
	 * OrderDetailActivity calls equals on the status, so the status must be set again before that
	 * screen opens.
	 */
	public static void ClearOrderInstance() {
		OrderInfo.getInstance().setAccount_coupon(null);
		OrderInfo.getInstance().setAccount_discount(null);
		OrderInfo.getInstance().setAccount_giftcard(null);
		OrderInfo.getInstance().setAccount_money(null);	
		OrderInfo.getInstance().setAccount_mywallet(null);	
		OrderInfo.getInstance().setContactmobile(null);
		OrderInfo.getInstance().setContactname(null);
		OrderInfo.getInstance().setCoupon(null);
		OrderInfo.getInstance().setCreatetime(null);
		OrderInfo.getInstance().setDiscount(null);
		OrderInfo.getInstance().setDriverid(null);
		OrderInfo.getInstance().setEndaddr(null);
		OrderInfo.getInstance().setNumber(null);
		OrderInfo.getInstance().setOrderid(null);
		OrderInfo.getInstance().setReceivable(null);
		OrderInfo.getInstance().setReceived(null);
		OrderInfo.getInstance().setStartaddr(null);
		OrderInfo.getInstance().setStarttime(null);
		OrderInfo.getInstance().setStatus(null);
		OrderInfo.getInstance().setUsermobile(null);
	}
	
	/**
	 * Clears all twenty fields of the getInstanceNewOrder() record and leaves the getInstance()
	 * record as it is.
	 */
	public static void ClearNewOrderInstance() {
		OrderInfo.getInstanceNewOrder().setAccount_coupon(null);
		OrderInfo.getInstanceNewOrder().setAccount_discount(null);
		OrderInfo.getInstanceNewOrder().setAccount_giftcard(null);
		OrderInfo.getInstanceNewOrder().setAccount_money(null);	
		OrderInfo.getInstanceNewOrder().setAccount_mywallet(null);	
		OrderInfo.getInstanceNewOrder().setContactmobile(null);
		OrderInfo.getInstanceNewOrder().setContactname(null);
		OrderInfo.getInstanceNewOrder().setCoupon(null);
		OrderInfo.getInstanceNewOrder().setCreatetime(null);
		OrderInfo.getInstanceNewOrder().setDiscount(null);
		OrderInfo.getInstanceNewOrder().setDriverid(null);
		OrderInfo.getInstanceNewOrder().setEndaddr(null);
		OrderInfo.getInstanceNewOrder().setNumber(null);
		OrderInfo.getInstanceNewOrder().setOrderid(null);
		OrderInfo.getInstanceNewOrder().setReceivable(null);
		OrderInfo.getInstanceNewOrder().setReceived(null);
		OrderInfo.getInstanceNewOrder().setStartaddr(null);
		OrderInfo.getInstanceNewOrder().setStarttime(null);
		OrderInfo.getInstanceNewOrder().setStatus(null);
		OrderInfo.getInstanceNewOrder().setUsermobile(null);
	}
	
}
