// Stand-in for the Baidu map SDK's MKPoiResult: the places of one POI search.
package com.baidu.mapapi;

import java.util.ArrayList;

/** The matches, nearest to the search centre first. */
public class MKPoiResult {

	private final ArrayList<MKPoiInfo> mPois;

	MKPoiResult(ArrayList<MKPoiInfo> pois) {
		mPois = pois;
	}

	public ArrayList<MKPoiInfo> getAllPoi() {
		return mPois;
	}
}
