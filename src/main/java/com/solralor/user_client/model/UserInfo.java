package com.solralor.user_client.model;

/**
 * A phone-book contact; the shared instance is the contact last picked in AddContactActivity.
 */
public class UserInfo {
	/**
	 * Holds a null name and number until a contact is picked. Any new UserInfo stays separate from
	 * this shared one.
	 */
	private static UserInfo instance = new UserInfo(null, null);

	public UserInfo(String username, String phonenum) {
		this.username = username;
		this.phonenum = phonenum;
	}

	public static UserInfo getInstance() {
		return instance;
	}

	private String username;
	private String phonenum;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPhonenum() {
		return phonenum;
	}

	public void setPhonenum(String phonenum) {
		this.phonenum = phonenum;
	}
}
