/*
 * Watches touches on the map so it can hide the popup when a touch begins. After a drag or fling
 * ends, it searches at the screen centre through MainOverlay.searchAt. A GestureDetector feeds the
 * listener callbacks, which only update singletouch, and the ones that return a value all return
 * false. onTouchEvent then reads singletouch on finger-up to tell a tap or press apart from a
 * drag.
 */
package com.solralor.my_view;

import android.app.Activity;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.baidu.mapapi.MapView;
import com.baidu.mapapi.Overlay;

/**
 * 地图手势滑动、长按以及平移
 */
public class MapGestureDetectorOverlay extends Overlay implements GestureDetector.OnGestureListener {


	private Activity context;
	private MainOverlay mainOverlay;
	public MapGestureDetectorOverlay(MainOverlay main,Activity context) {
			mainOverlay=main;
			this.context=context;
	}
	/**
	 * Becomes true after a press, a long press or a tap is reported, and false after a scroll or
	 * fling. onDown leaves it unchanged, so it keeps the last gesture's value until one of those
	 * callbacks runs.
	 */
	private boolean singletouch=false;

	
	// overlay在其上运行手势探测器
	private GestureDetector gestureDetector = new GestureDetector(
	    MapGestureDetectorOverlay.this);
	
	
	/**
	 * 手势探测器未处理且非单击时，抬起手指即在屏幕中心查询位置
	 * @param e
	 * @param mapView
	 * @return
	 */
	@Override
	public boolean onTouchEvent(MotionEvent e, MapView mapView) {
		
		boolean response;
		response = gestureDetector.onTouchEvent(e);
		if (!response) {
			
			if (!singletouch) {
				int action = e.getAction();
				if(action==MotionEvent.ACTION_UP){
					// The centre is half the display size, for example (240, 400) on a 480×800
					// display.
					mainOverlay.searchAt((context.getWindowManager().getDefaultDisplay().getWidth())/2,
	                		(context.getWindowManager().getDefaultDisplay().getHeight())/2);
				}
			}
		}
		
		return response;
	}
	
	/**
	 * android.view.GestureDetector.OnGestureListener.onDown()的实现方法
	 * @param e
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		// Every new touch hides the popup, even one that ends as a tap.
		mainOverlay.hidePop();
		return false;
		
	}

	/**
	 * android.view.GestureDetector.OnGestureListener.onFling()的实现方法
	 * @param motionevent
	 * @param e2
	 * @param velocityX
	 * @param velocityY
	 */
	@Override
	public boolean onFling(MotionEvent motionevent, MotionEvent e2,
	    float velocityX, float velocityY) {
		singletouch=false;
	  return false;
	}
	
	/**
	 * android.view.GestureDetector.OnGestureListener.onLongPress()的实现方法
	 * @param event 事件参数
	 */
	@Override
	public void onLongPress(MotionEvent event) {	
		singletouch=true;
		
	}
	
	/**
	 * android.view.GestureDetector.OnGestureListener.onScroll()的实现方法
	 * @param e1 事件参数
	 * @param e2 事件参数
	 * @param distanceX x方向上的长度
	 * @param distanceY y方向上的长度
	 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
	    float distanceY) {
		singletouch=false;
	  return false;
	}
	@Override
	public void onShowPress(MotionEvent arg0) {
		singletouch=true;
	}
	
	/**
	 * android.view.GestureDetector.OnGestureListener.onSingleTapUp()的实现方法
	 * @param event 事件参数
	 */
	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		singletouch=true;
	  return false;
	}
	
	/**
	 * 是否可以长按
	 * @return 是否可以长按
	 */
	public boolean isLongpressEnabled() {

	  return gestureDetector.isLongpressEnabled();
	}
	
	/**
	 * 设置是否可以长按
	 * @param b 是否可以长按
	 */
	public void setIsLongpressEnabled(boolean b) {
	  gestureDetector.setIsLongpressEnabled(b);
	}

}
