// Stand-in for the Baidu map SDK's MapView: a plain map (background and grid lines, no tiles)
// with a centre, a zoom level, overlays and child views pinned to map points.
package com.baidu.mapapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Projection: linear around the view centre, 360/(256·2^zoom) degrees of longitude per pixel and
 * that times cos(latitude) degrees of latitude. Touches go to the overlays, the last added first;
 * a drag that none consumes pans the map. Children need MapView.LayoutParams.
 */
public class MapView extends ViewGroup {

	private static final int MIN_ZOOM = 3, MAX_ZOOM = 19, GRID = 100;

	private GeoPoint mCenter = new GeoPoint(39909230, 116397428);
	private int mZoom = 15;
	private final List<Overlay> mOverlays = new ArrayList<Overlay>();
	private final MapController mController = new MapController(this);
	private final Paint mGridPaint = new Paint();
	private float mLastX, mLastY;
	private boolean mDragging;

	private final Projection mProjection = new Projection() {
		@Override
		public GeoPoint fromPixels(int x, int y) {
			double lat = mCenter.getLatitudeE6() / 1E6 + (getHeight() / 2.0 - y) * degLatPerPixel();
			double lng = mCenter.getLongitudeE6() / 1E6 + (x - getWidth() / 2.0) * degLngPerPixel();
			return new GeoPoint((int) Math.round(lat * 1E6), (int) Math.round(lng * 1E6));
		}

		@Override
		public Point toPixels(GeoPoint in, Point out) {
			if (out == null)
				out = new Point();
			double dLat = (in.getLatitudeE6() - mCenter.getLatitudeE6()) / 1E6;
			double dLng = (in.getLongitudeE6() - mCenter.getLongitudeE6()) / 1E6;
			out.x = (int) Math.round(getWidth() / 2.0 + dLng / degLngPerPixel());
			out.y = (int) Math.round(getHeight() / 2.0 - dLat / degLatPerPixel());
			return out;
		}
	};

	public MapView(Context context) {
		this(context, null);
	}

	public MapView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setWillNotDraw(false);
		mGridPaint.setColor(0xFFD6D2C8);
		mGridPaint.setStrokeWidth(1);
	}

	/** Never null, also before layout (then the view centre is pixel 0,0). */
	public Projection getProjection() {
		return mProjection;
	}

	/** The live list: add overlays here, then invalidate() to redraw. */
	public List<Overlay> getOverlays() {
		return mOverlays;
	}

	public MapController getController() {
		return mController;
	}

	public GeoPoint getMapCenter() {
		return mCenter;
	}

	void moveTo(GeoPoint point) {
		if (point == null)
			return;
		mCenter = point;
		requestLayout();
		invalidate();
	}

	int zoomTo(int zoom) {
		mZoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, zoom));
		requestLayout();
		invalidate();
		return mZoom;
	}

	private double degLngPerPixel() {
		return 360.0 / (256.0 * (1 << mZoom));
	}

	private double degLatPerPixel() {
		return degLngPerPixel() * Math.cos(Math.toRadians(mCenter.getLatitudeE6() / 1E6));
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		boolean consumed = false;
		Overlay[] overlays = mOverlays.toArray(new Overlay[mOverlays.size()]);
		for (int i = overlays.length - 1; i >= 0 && !consumed; i--)
			consumed = overlays[i].onTouchEvent(e, this);
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastX = e.getX();
			mLastY = e.getY();
			mDragging = false;
			break;
		case MotionEvent.ACTION_MOVE:
			float dx = e.getX() - mLastX, dy = e.getY() - mLastY;
			if (!mDragging && !consumed
					&& Math.hypot(dx, dy) > ViewConfiguration.get(getContext()).getScaledTouchSlop())
				mDragging = true;
			if (mDragging && !consumed) {
				moveTo(mProjection.fromPixels(Math.round(getWidth() / 2f - dx), Math.round(getHeight() / 2f - dy)));
				mLastX = e.getX();
				mLastY = e.getY();
			}
			break;
		default:
			break;
		}
		return true;
	}

	/** A plain background with grid lines fixed to the map, then each overlay. */
	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(0xFFF2EFE9);
		int w = getWidth(), h = getHeight();
		double wx = mCenter.getLongitudeE6() / 1E6 / degLngPerPixel();
		double wy = mCenter.getLatitudeE6() / 1E6 / degLatPerPixel();
		for (double x = mod(w / 2.0 - wx, GRID); x < w; x += GRID)
			canvas.drawLine((float) x, 0, (float) x, h, mGridPaint);
		for (double y = mod(h / 2.0 + wy, GRID); y < h; y += GRID)
			canvas.drawLine(0, (float) y, w, (float) y, mGridPaint);
		Overlay[] overlays = mOverlays.toArray(new Overlay[mOverlays.size()]);
		for (Overlay overlay : overlays)
			overlay.draw(canvas, this, false);
	}

	private static double mod(double a, double m) {
		double r = a % m;
		return r < 0 ? r + m : r;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	/** Each child at its point (or at x,y in view pixels when point is null), then aligned. */
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Point p = new Point();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE)
				continue;
			LayoutParams lp = (LayoutParams) child.getLayoutParams();
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (lp.point != null)
				mProjection.toPixels(lp.point, p);
			else
				p.set(0, 0);
			int x = p.x + lp.x, y = p.y + lp.y;
			switch (lp.alignment & Gravity.HORIZONTAL_GRAVITY_MASK) {
			case Gravity.CENTER_HORIZONTAL: x -= w / 2; break;
			case Gravity.RIGHT: x -= w; break;
			default: break;
			}
			switch (lp.alignment & Gravity.VERTICAL_GRAVITY_MASK) {
			case Gravity.CENTER_VERTICAL: y -= h / 2; break;
			case Gravity.BOTTOM: y -= h; break;
			default: break;
			}
			child.layout(x, y, x + w, y + h);
		}
	}

	@Override
	protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
		return p instanceof LayoutParams;
	}

	@Override
	protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
		return new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, null, LayoutParams.TOP_LEFT);
	}

	@Override
	public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
		return new LayoutParams(getContext(), attrs);
	}

	@Override
	protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
		return new LayoutParams(p.width, p.height, null, LayoutParams.TOP_LEFT);
	}

	/** Places a child at a map point, offset by x/y pixels and aligned to the point. */
	public static class LayoutParams extends ViewGroup.LayoutParams {

		public static final int TOP_LEFT = Gravity.TOP | Gravity.LEFT;
		public static final int CENTER = Gravity.CENTER;
		public static final int BOTTOM_CENTER = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;

		public GeoPoint point;
		public int x;
		public int y;
		public int alignment;

		public LayoutParams(int width, int height, GeoPoint point, int alignment) {
			this(width, height, point, 0, 0, alignment);
		}

		public LayoutParams(int width, int height, GeoPoint point, int x, int y, int alignment) {
			super(width, height);
			this.point = point;
			this.x = x;
			this.y = y;
			this.alignment = alignment;
		}

		public LayoutParams(Context context, AttributeSet attrs) {
			super(context, attrs);
			alignment = TOP_LEFT;
		}
	}
}
