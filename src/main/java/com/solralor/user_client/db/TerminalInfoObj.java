/*
 * Holds the phone's identity in one eagerly created static object reached through getInstance.
 * Each field starts at its Java default (0 or null) until a caller fills it, and nothing here
 * clears or replaces the shared object.
 */
package com.solralor.user_client.db;

/**
 * The phone the app runs on, kept in the terminalinfo table and sent with log-on and confirm.
 */
public class TerminalInfoObj {
	private static TerminalInfoObj instance = new TerminalInfoObj();

	/**
	 * t_id and os_type are ints, so a value never set reads as 0 rather than null.
	 */
	private int t_id;
	private String mac_id;
	private String phone_number;
	private int os_type;
	private String os_version;
	private String type;

	public static TerminalInfoObj getInstance() {
		return instance;
	}

	public int getT_id() {
		return t_id;
	}

	public void setT_id(int t_id) {
		this.t_id = t_id;
	}

	public String getMac_id() {
		return mac_id;
	}

	public void setMac_id(String mac_id) {
		this.mac_id = mac_id;
	}

	public String getPhone_number() {
		return phone_number;
	}

	public void setPhone_number(String phone_number) {
		this.phone_number = phone_number;
	}

	public int getOs_type() {
		return os_type;
	}

	public void setOs_type(int os_type) {
		this.os_type = os_type;
	}

	public String getOs_version() {
		return os_version;
	}

	public void setOs_version(String os_version) {
		this.os_version = os_version;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
