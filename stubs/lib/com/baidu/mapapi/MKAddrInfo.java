// Stand-in for the Baidu map SDK's MKAddrInfo: the result of a reverse lookup (MKSearch.reverseGeocode).
package com.baidu.mapapi;

import java.util.ArrayList;

/** The point looked up, the address there and the places around it. */
public class MKAddrInfo {

	/** The point that was looked up. */
	public GeoPoint geoPt;
	/** The nearest place's address, e.g. "北京市东城区东长安街8号". */
	public String strAddr;
	/** Places around the point, nearest first (may be empty). */
	public ArrayList<MKPoiInfo> poiList;
}
