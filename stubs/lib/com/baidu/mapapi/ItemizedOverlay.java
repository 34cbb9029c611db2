// Stand-in for the Baidu map SDK's ItemizedOverlay: a layer of markers, one per item.
package com.baidu.mapapi;

import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

import java.util.ArrayList;

/**
 * Draws the default marker at each item's point. The subclass supplies the items through
 * size()/createItem(int); populate() reads them. A tap on a marker calls onTap(index).
 */
public abstract class ItemizedOverlay<Item extends OverlayItem> extends Overlay {

	/** Hit size around a point when the marker has no bounds. */
	private static final int DEFAULT_HIT = 24;

	private final Drawable mMarker;
	private final ArrayList<Item> mItems = new ArrayList<Item>();
	private int mDownIndex = -1;
	private float mDownX, mDownY;

	/** Keeps the marker only: it calls none of size(), createItem() or populate(). */
	public ItemizedOverlay(Drawable defaultMarker) {
		mMarker = defaultMarker;
	}

	/** Sets the marker's bounds so that its bottom centre sits on the point. */
	protected static Drawable boundCenterBottom(Drawable marker) {
		if (marker != null) {
			int w = marker.getIntrinsicWidth() > 0 ? marker.getIntrinsicWidth() : DEFAULT_HIT;
			int h = marker.getIntrinsicHeight() > 0 ? marker.getIntrinsicHeight() : DEFAULT_HIT;
			marker.setBounds(-w / 2, -h, w - w / 2, 0);
		}
		return marker;
	}

	/** Reads the items anew: createItem(i) for i below size(). */
	protected final void populate() {
		mItems.clear();
		mDownIndex = -1;
		int n = size();
		for (int i = 0; i < n; i++)
			mItems.add(createItem(i));
	}

	protected abstract Item createItem(int i);

	public abstract int size();

	/** An item's marker was tapped; true consumes the tap. */
	protected boolean onTap(int index) {
		return false;
	}

	@Override
	public void draw(Canvas canvas, MapView mapView, boolean shadow) {
		if (shadow || mMarker == null)
			return;
		Projection projection = mapView.getProjection();
		Point p = new Point();
		for (int i = 0; i < mItems.size(); i++) {
			GeoPoint gp = mItems.get(i).getPoint();
			if (gp == null)
				continue;
			projection.toPixels(gp, p);
			canvas.save();
			canvas.translate(p.x, p.y);
			mMarker.draw(canvas);
			canvas.restore();
		}
	}

	/** A down and an up on the same marker without moving past the touch slop is a tap. */
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownIndex = hit(mapView, e.getX(), e.getY());
			mDownX = e.getX();
			mDownY = e.getY();
			return false;
		case MotionEvent.ACTION_UP:
			int index = mDownIndex;
			mDownIndex = -1;
			int slop = ViewConfiguration.get(mapView.getContext()).getScaledTouchSlop();
			if (index >= 0 && Math.abs(e.getX() - mDownX) <= slop && Math.abs(e.getY() - mDownY) <= slop
					&& hit(mapView, e.getX(), e.getY()) == index)
				return onTap(index);
			return false;
		case MotionEvent.ACTION_CANCEL:
			mDownIndex = -1;
			return false;
		default:
			return false;
		}
	}

	/** The topmost item whose marker holds (x, y), or -1. */
	private int hit(MapView mapView, float x, float y) {
		Rect bounds = mMarker != null && !mMarker.getBounds().isEmpty() ? mMarker.getBounds()
				: new Rect(-DEFAULT_HIT / 2, -DEFAULT_HIT, DEFAULT_HIT / 2, 0);
		Point p = new Point();
		for (int i = mItems.size() - 1; i >= 0; i--) {
			GeoPoint gp = mItems.get(i).getPoint();
			if (gp == null)
				continue;
			mapView.getProjection().toPixels(gp, p);
			if (bounds.contains((int) x - p.x, (int) y - p.y))
				return i;
		}
		return -1;
	}
}
