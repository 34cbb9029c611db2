package com.solralor.user_client.driver;

import com.baidu.mapapi.GeoPoint;
import com.solralor.my_view.MyActivity;

/**
 * The online-booking map.
 */
public class OnlineActivity extends MyActivity {

	public static void searchMapPoint(GeoPoint point) {
	}
}
