/*
 * Holds one driver's fields, all as strings, as they come from the server. geo holds "lat,lng" in
 * degrees and leader holds "1" for the leading driver, as MyDriverActivity parses them.
 * getInstanceOrder hands out one shared object for the order being viewed.
 */
package com.solralor.user_client.mydriver;

/**
 * A driver: the one serving the order being viewed (getInstanceOrder), or one of the positions of my drivers.
 */
public class DriverBaseInfo {
	/**
	 * Created once at class load and never replaced, so every caller of getInstanceOrder reads and
	 * overwrites the same object.
	 */
	private static DriverBaseInfo instanceOrder = new DriverBaseInfo();

	public static DriverBaseInfo getInstanceOrder() {
		return instanceOrder;
	}

	private String driverid;
	private String name;
	private String cardno;
	private String comment;
	private String number;
	private String mobile;
	private String geo;
	private String status;
	private String leader;

	public String getDriverid() {
		return driverid;
	}

	public void setDriverid(String driverid) {
		this.driverid = driverid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCardno() {
		return cardno;
	}

	public void setCardno(String cardno) {
		this.cardno = cardno;
	}

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getGeo() {
		return geo;
	}

	public void setGeo(String geo) {
		this.geo = geo;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getLeader() {
		return leader;
	}

	public void setLeader(String leader) {
		this.leader = leader;
	}
}
