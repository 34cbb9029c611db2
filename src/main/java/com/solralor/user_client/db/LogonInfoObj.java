/*
 * Keeps the logged-on user's fields in one static shared object that every caller reaches through
 * getInstance. Its mobile field is what MyDriverActivity sends to the server to pick the user's
 * drivers and stories.
 */
package com.solralor.user_client.db;

/**
 * The logged-on user, shared by every screen and kept in the logoninfo table; status 1 means
 * logged on.
 */
public class LogonInfoObj {
	private static LogonInfoObj instance = new LogonInfoObj();

	private int lid;
	private String mobile;
	private int status;
	private String usermobile;
	private String username;

	public static LogonInfoObj getInstance() {
		return instance;
	}

	/**
	 * Replaces the shared object with a blank one, so status drops to 0 and every string becomes
	 * null. References taken before the call still see the old user.
	 */
	public static void ClearLogonInstance() {
		instance = new LogonInfoObj();
	}

	public int getLid() {
		return lid;
	}

	public void setLid(int lid) {
		this.lid = lid;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public String getUsermobile() {
		return usermobile;
	}

	public void setUsermobile(String usermobile) {
		this.usermobile = usermobile;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}
}
