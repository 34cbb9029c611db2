// Stand-in for the Baidu map SDK's MKPoiInfo: one place found by MKSearch.
package com.baidu.mapapi;

/** A place: its name, its address and its point (never null in a search result). */
public class MKPoiInfo {

	public String name;
	public String address;
	public GeoPoint pt;
}
