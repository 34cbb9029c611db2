// Stand-in for the Baidu map SDK's Projection: converts between map points and view pixels.
package com.baidu.mapapi;

import android.graphics.Point;

/** Pixel coordinates are relative to the MapView's top-left corner. */
public interface Projection {

	GeoPoint fromPixels(int x, int y);

	/** Fills out (a new Point when out is null) and returns it. */
	Point toPixels(GeoPoint in, Point out);
}
