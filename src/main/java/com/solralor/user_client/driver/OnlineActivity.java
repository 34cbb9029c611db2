/*
 * Shows a map on which the user fixes a start place for an order, taken either from a place handed
 * in by the intent or from the first GPS position. The intent path calls
 * mainOverlay.selectListView directly. The GPS path saves the position to preferences, centres the
 * map and asks MKSearch for a reverse geocode, whose answer lands in
 * MySearchListener.onGetAddrResult. That callback refills the shared SysConfig.listData with
 * nearby places, then uses mLocation to tell whether the answer belongs to the GPS position or to
 * a point sent through searchMapPoint. The static mSearch behind searchMapPoint exists only after
 * some instance has run onCreate.
 */
package com.solralor.user_client.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiInfo;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.baidu.mapapi.MapView;
import com.solralor.my_view.IONSetLocation;
import com.solralor.my_view.MainOverlay;
import com.solralor.my_view.MapGestureDetectorOverlay;
import com.solralor.my_view.MyActivity;
import com.solralor.user_client.BMapApiDemoApp;
import com.solralor.user_client.R;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.order.OrderAddActivity;
import com.solralor.user_client.utils.SysConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 在线约: the map to pick the start place. With a place picked in SearchAddrActivity it shows that
 * place; else it takes my position from the location provider, saves it as settings.userPoint
 * (SearchPoiActivity searches around it) and shows it with its address. After a drag MainOverlay
 * asks searchMapPoint for the address at the centre; the places around it fill SysConfig.listData
 * (StartAddressActivity offers them). The popup's book button opens OrderAddActivity with the start
 * address MainOverlay keeps in settings.mAdress_item.
 */
public class OnlineActivity extends MyActivity {

	/**
	 * Static so searchMapPoint can reach it without an instance; each onCreate replaces it with a
	 * search bound to a new listener of the newest activity.
	 */
	private static MKSearch mSearch = null;
	BMapApiDemoApp app = null;

	private MapView mMapView;
	private View popView;
	private MainOverlay mainOverlay;
	private LocationManager locationManager;
	// my position, kept until its address is known
	private Location mLocation;
	private Handler mHandler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.online);

		app = (BMapApiDemoApp) this.getApplication();
		// The map manager lives on the application and is built only once; later screens reuse it
		// and just start it again.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MySearchListener());

		mMapView = (MapView) findViewById(R.id.poisearch_MapView);
		mMapView.getController().setZoom(16);
		popView = LayoutInflater.from(this).inflate(R.layout.overlay_popup, null);
		// Added to the map once and hidden; the same view is handed to mainOverlay below.
		mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
				MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
		popView.setVisibility(View.GONE);
		mainOverlay = new MainOverlay(getResources().getDrawable(R.drawable.my_location), mMapView, popView, this, false);
		mMapView.getOverlays().add(mainOverlay);
		mMapView.getOverlays().add(new MapGestureDetectorOverlay(mainOverlay, this));

		popView.findViewById(R.id.pop_jump).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the start address at click time, so the order screen gets whatever was
				// stored last, or an empty string when nothing is stored.
				SharedPreferences settings = getSharedPreferences("settings", 0);
				Intent intent = new Intent(OnlineActivity.this, OrderAddActivity.class);
				intent.putExtra("startAddr", settings.getString("mAdress_item", ""));
				startActivity(intent);
			}
		});
		findViewById(R.id.search_edit_frame).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(OnlineActivity.this, SearchPoiActivity.class));
				// This map is finished, so showing it again means a fresh start that runs onCreate
				// again.
				finish();
			}
		});
		findViewById(R.id.top_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goMain();
			}
		});

		String title = getIntent().getStringExtra("title");
		// The flag is cleared at once, so a later start without a picked place falls back to GPS.
		// If the flag is set but no title came, GPS is used and the flag stays set.
		if (SysConfig.is_popup_search && title != null) {
			// A place picked in SearchAddrActivity; its point is "latE6,lngE6".
			SysConfig.is_popup_search = false;
			// Example: point "39915000,116404000" gives GeoPoint(39915000, 116404000), that is,
			// degrees times a million.
			String[] point = getIntent().getStringExtra("point").split(",");
			GeoPoint gp = new GeoPoint(Integer.parseInt(point[0]), Integer.parseInt(point[1]));
			mMapView.getController().setCenter(gp);
			mainOverlay.selectListView(title, getIntent().getStringExtra("details"), gp);
		} else {
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			// Time 0 and distance 0 ask for every update; the listener removes itself after the
			// first one.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
		}
	}

	/**
	 * Looks up the address at a point (MainOverlay after a drag); the answer comes to
	 * onGetAddrResult.
	 */
	public static void searchMapPoint(GeoPoint point) {
		// mLocation is null for these lookups unless a GPS answer is still pending, so their
		// results take the res.geoPt branch of onGetAddrResult.
		mSearch.reverseGeocode(point);
	}

	private void goMain() {
		startActivity(new Intent(this, SolralorUserClientMainActivity.class));
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The first press of back goes to the main screen instead of only finishing. Repeats of
		// that press are ignored, and every other key returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goMain();
			return true;
		}
		return false;
	}

	@Override
	protected void onPause() {
		// The shared map manager is stopped while this screen is hidden and started again in
		// onResume.
		app.mBMapMan.stop();
		super.onPause();
	}

	@Override
	protected void onResume() {
		app.mBMapMan.start();
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// locationManager is set only on the GPS path, hence the null check.
		if (locationManager != null)
			locationManager.removeUpdates(locationListener);
		super.onDestroy();
	}

	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// The first fix is enough: save it and look up its address.
			locationManager.removeUpdates(this);
			// Stored in plain degrees, for example "39.915,116.404".
			getSharedPreferences("settings", 0).edit()
					.putString("userPoint", location.getLatitude() + "," + location.getLongitude()).commit();
			// Set before the search is sent, so onGetAddrResult knows the answer is for this
			// position.
			mLocation = location;
			// Degrees to microdegrees: 39.915 becomes 39915000; the int cast drops any fraction.
			GeoPoint gp = new GeoPoint((int) (location.getLatitude() * 1E6), (int) (location.getLongitude() * 1E6));
			mMapView.getController().setCenter(gp);
			mSearch.reverseGeocode(gp);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	/** Shows my position with its address ("name,address") on the map. */
	private class SetLocation implements IONSetLocation {
		private String adress;
		private Location location;

		@Override
		public void setAdress(String string) {
			adress = string;
		}

		@Override
		public void setLocation(Location location) {
			this.location = location;
		}

		/**
		 * Posted through mHandler, which was created with the activity, so the overlay is changed
		 * on that handler's thread rather than in the search callback.
		 */
		@Override
		public void run() {
			mainOverlay.setAdress(adress);
			mainOverlay.setLocation(location, true);
		}
	}

	private class MySearchListener implements MKSearchListener {
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error) {
			// Cleared even when the lookup failed, so a failure leaves the list empty;
			// listData_flag is set in every case.
			SysConfig.listData.clear();
			String adress = "";
			if (res != null) {
				for (MKPoiInfo poi : res.poiList) {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("addrinfo", poi.name);
					map.put("address", poi.address);
					SysConfig.listData.add(map);
				}
				adress = res.strAddr;
			}
			SysConfig.listData_flag = true;
			popView.findViewById(R.id.pop_progressBar).setVisibility(View.GONE);
			if (mLocation != null) {
				// MainOverlay.setLocation shows the name and keeps "address,name".
				SetLocation setLocation = new SetLocation();
				// Example: strAddr "X Road 1" with first place "Y Mall" gives "Y Mall,X Road 1".
				// With no places it gives "X Road 1,X Road 1". An empty address, as after a failed
				// lookup, stays empty.
				if (!adress.equals(""))
					adress = (res.poiList.isEmpty() ? adress : res.poiList.get(0).name) + "," + adress;
				setLocation.setAdress(adress);
				setLocation.setLocation(mLocation);
				// Cleared so that later answers, from searchMapPoint, go to the branch below.
				mLocation = null;
				mHandler.post(setLocation);
			} else if (res != null) {
				mainOverlay.setAdress(adress);
				// Answer to a searchMapPoint lookup: the overlay gets the bare address and the
				// geocoded point.
				mainOverlay.setLocation(res.geoPt, true);
			} else {
				((TextView) popView.findViewById(R.id.popview_tv)).setText("未读取到位置信息");
			}
		}

		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {
		}

		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error) {
		}

		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
		}

		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error) {
		}

		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {
		}

		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {
		}
	}
}
