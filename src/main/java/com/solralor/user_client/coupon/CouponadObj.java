package com.solralor.user_client.coupon;

import android.graphics.Bitmap;

import java.util.List;

/**
 * The coupon ads shown in the coupon list's banner: ids and titles (kept in the couponadinfo
 * table), their details and downloaded pictures.
 */
public class CouponadObj {
	/**
	 * One shared instance for the banner. There is no clear method, so it holds whatever ads were
	 * set last.
	 */
	private static CouponadObj instance = new CouponadObj();

	private int[] id;
	private String[] titles;
	private String[] addetails;
	private List<Bitmap> maps;

	public static CouponadObj getInstance() {
		return instance;
	}

	public void setId(int[] id) {
		this.id = id;
	}

	public String[] getTitles() {
		return titles;
	}

	public void setTitles(String[] titles) {
		this.titles = titles;
	}

	public String[] getAddetails() {
		return addetails;
	}

	public void setAddetails(String[] addetails) {
		this.addetails = addetails;
	}

	public List<Bitmap> getMaps() {
		return maps;
	}

	/**
	 * Keeps the caller's list itself, so changes the caller makes to it later also show here.
	 */
	public void setMaps(List<Bitmap> maps) {
		this.maps = maps;
	}
}
