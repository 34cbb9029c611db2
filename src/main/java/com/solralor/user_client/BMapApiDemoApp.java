package com.solralor.user_client;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.MKGeneralListener;
import com.solralor.my_view.MyApplication;
import com.solralor.user_client.log.Log;

/**
 * The application class: holds the map manager the map screens share (created by the first screen
 * that needs it) and the map key.
 */
public class BMapApiDemoApp extends MyApplication {
	public BMapManager mBMapMan = null;
	public String mStrKey;

	@Override
	public void onCreate() {
		// Call super first, because it sets MyApplication's instance.
		super.onCreate();
		mStrKey = getString(R.string.maps_api_key);
	}

	/** Told by the map manager when the network or the key check fails. */
	public static class MyGeneralListener implements MKGeneralListener {

		public void onGetNetworkState(int iError) {
			// iError is the map library's own code and is logged unchanged.
			Log.e("map network error: " + iError);
		}

		public void onGetPermissionState(int iError) {
			// A nonzero code here points at the key in maps_api_key.
			Log.e("map key error: " + iError);
		}
	}
}
