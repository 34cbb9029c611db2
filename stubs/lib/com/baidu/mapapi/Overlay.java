// Stand-in for the Baidu map SDK's Overlay: a layer that MapView draws and hands touches to.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.view.MotionEvent;

/** Base of every map layer; by default it draws nothing and consumes no touch. */
public abstract class Overlay {

	/**
	 * Called by MapView for each touch, the last added overlay first.
	 * @return true to consume the event (no later overlay and no panning sees it)
	 */
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		return false;
	}

	/** Called by MapView on each redraw, in the order the overlays were added; shadow is always false. */
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
	}
}
