// Stand-in for the Baidu map SDK's MKSearch: POI search and reverse lookup over the stand-in's
// own place list (poi.txt beside this class), no network.
package com.baidu.mapapi;

import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Each request answers later on the main thread (posted to its Looper), never inside the call.
 * Failures deliver a null result with error 100 (nothing found).
 */
public class MKSearch {

	private static final int TYPE_POI_LIST = 11;
	private static final int ERROR_RESULT_NOT_FOUND = 100;
	/** Reverse lookup: the nearest place must lie within this many metres... */
	private static final int ADDR_MAX_DISTANCE = 5000;
	/** ...and poiList holds the places within this many metres, at most ADDR_MAX_POIS. */
	private static final int ADDR_RADIUS = 2000, ADDR_MAX_POIS = 10;

	private static List<MKPoiInfo> sPlaces;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MKSearchListener mListener;

	/** @return false when the manager or the listener is null */
	public boolean init(BMapManager manager, MKSearchListener listener) {
		mListener = listener;
		return manager != null && listener != null;
	}

	/**
	 * Places whose name or address contains key, within radius metres of centre, nearest first,
	 * to onGetPoiResult(result, 11, 0); none (or a blank key) gives onGetPoiResult(null, 11, 100).
	 * @return 0 when the request is under way, -1 before init
	 */
	public int poiSearchNearBy(String key, GeoPoint centre, int radius) {
		if (mListener == null)
			return -1;
		final MKSearchListener listener = mListener;
		ArrayList<MKPoiInfo> found = new ArrayList<MKPoiInfo>();
		if (key != null && key.trim().length() > 0 && centre != null) {
			String k = key.trim();
			for (MKPoiInfo place : nearest(centre, radius)) {
				if (place.name.contains(k) || place.address.contains(k))
					found.add(place);
			}
		}
		final MKPoiResult result = found.isEmpty() ? null : new MKPoiResult(found);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetPoiResult(result, TYPE_POI_LIST, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/**
	 * The address at a point: the nearest place's address (within 5 km) and the places within
	 * 2 km (at most 10, nearest first), to onGetAddrResult(info, 0); else onGetAddrResult(null, 100).
	 * @return 0 when the request is under way, -1 before init
	 */
	public int reverseGeocode(GeoPoint point) {
		if (mListener == null)
			return -1;
		final MKSearchListener listener = mListener;
		MKAddrInfo info = null;
		if (point != null) {
			List<MKPoiInfo> near = nearest(point, ADDR_MAX_DISTANCE);
			if (!near.isEmpty()) {
				info = new MKAddrInfo();
				info.geoPt = point;
				info.strAddr = near.get(0).address;
				info.poiList = new ArrayList<MKPoiInfo>();
				for (MKPoiInfo place : nearest(point, ADDR_RADIUS)) {
					if (info.poiList.size() < ADDR_MAX_POIS)
						info.poiList.add(place);
				}
			}
		}
		final MKAddrInfo result = info;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onGetAddrResult(result, result == null ? ERROR_RESULT_NOT_FOUND : 0);
			}
		});
		return 0;
	}

	/** Copies of the places within radius metres of centre, nearest first. */
	private static List<MKPoiInfo> nearest(final GeoPoint centre, int radius) {
		List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
		for (MKPoiInfo place : places()) {
			if (distance(centre, place.pt) <= radius) {
				MKPoiInfo copy = new MKPoiInfo();
				copy.name = place.name;
				copy.address = place.address;
				copy.pt = place.pt;
				list.add(copy);
			}
		}
		Collections.sort(list, new Comparator<MKPoiInfo>() {
			@Override
			public int compare(MKPoiInfo a, MKPoiInfo b) {
				return Double.compare(distance(centre, a.pt), distance(centre, b.pt));
			}
		});
		return list;
	}

	/** Great-circle distance in metres. */
	private static double distance(GeoPoint a, GeoPoint b) {
		double lat1 = Math.toRadians(a.getLatitudeE6() / 1E6), lat2 = Math.toRadians(b.getLatitudeE6() / 1E6);
		double dLat = lat2 - lat1;
		double dLng = Math.toRadians((b.getLongitudeE6() - a.getLongitudeE6()) / 1E6);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * 6371000 * Math.asin(Math.sqrt(h));
	}

	/** poi.txt, read once: name, address, latitude, longitude, tab-separated; '#' starts a comment line. */
	private static synchronized List<MKPoiInfo> places() {
		if (sPlaces != null)
			return sPlaces;
		List<MKPoiInfo> list = new ArrayList<MKPoiInfo>();
		InputStream in = MKSearch.class.getResourceAsStream("poi.txt");
		if (in == null)
			throw new IllegalStateException("com/baidu/mapapi/poi.txt is not on the classpath");
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				if (line.trim().length() == 0 || line.startsWith("#"))
					continue;
				String[] f = line.split("\t");
				MKPoiInfo place = new MKPoiInfo();
				place.name = f[0];
				place.address = f[1];
				place.pt = new GeoPoint((int) Math.round(Double.parseDouble(f[2]) * 1E6),
						(int) Math.round(Double.parseDouble(f[3]) * 1E6));
				list.add(place);
			}
			reader.close();
		} catch (IOException e) {
			throw new IllegalStateException("cannot read poi.txt", e);
		}
		sPlaces = list;
		return list;
	}
}
