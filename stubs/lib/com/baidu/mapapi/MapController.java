// Stand-in for the Baidu map SDK's MapController: moves and zooms a MapView.
package com.baidu.mapapi;

/** Obtained from MapView.getController(). */
public class MapController {

	private final MapView mMapView;

	MapController(MapView mapView) {
		mMapView = mapView;
	}

	public void setCenter(GeoPoint point) {
		mMapView.moveTo(point);
	}

	/** Moves at once (the stand-in does not animate). */
	public void animateTo(GeoPoint point) {
		mMapView.moveTo(point);
	}

	/** Zoom level 3 (world) to 19 (street); returns the level set after clamping. */
	public int setZoom(int zoomLevel) {
		return mMapView.zoomTo(zoomLevel);
	}
}
