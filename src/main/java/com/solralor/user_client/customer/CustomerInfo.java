/*
 * Holds one process-wide set of customer details as plain string fields behind getters and
 * setters; nothing here validates or stores them anywhere else.
 */
package com.solralor.user_client.customer;

public class CustomerInfo {
	// 单例模式
	private static CustomerInfo instance = new CustomerInfo();
	public static CustomerInfo getInstance(){
		return instance;
	}

	private String name;		//姓名
	private String mobile;		//电话;
	/**
	 * Setters accept any value, null included, and fields start null until set.
	 */
	private String password;	//密码;
	private String confirmpwd;	//确认密码;
	private String gender;		//性别;
	private String authcode;	//验证码;	
	private String geo;			//地点
	private String messagenumber;
	private String drunknumber1;
	private String drunknumber2;
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getMobile() {
		return mobile;
	}
	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
	public String getPassword() {
		return password;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	public String getConfirmpwd() {
		return confirmpwd;
	}
	public void setConfirmpwd(String confirmpwd) {
		this.confirmpwd = confirmpwd;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAuthcode() {
		return authcode;
	}
	public void setAuthcode(String authcode) {
		this.authcode = authcode;
	}
	public String getGeo() {
		return geo;
	}
	public void setGeo(String geo) {
		this.geo = geo;
	}
	
	public String getMessagenumber() {
		return messagenumber;
	}
	public void setMessagenumber(String messagenumber) {
		this.messagenumber = messagenumber;
	}
	public String getDrunknumber1() {
		return drunknumber1;
	}
	public void setDrunknumber1(String drunknumber1) {
		this.drunknumber1 = drunknumber1;
	}
	public String getDrunknumber2() {
		return drunknumber2;
	}
	public void setDrunknumber2(String drunknumber2) {
		this.drunknumber2 = drunknumber2;
	}
}
