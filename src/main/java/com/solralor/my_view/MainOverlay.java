/*
 * Draws a single marker on a Baidu map with a popup view anchored to it, and records the chosen
 * address in the "settings" preferences under "mAdress_item". Most placement methods clear the
 * item list, build one OverlayItem at the new point and update the popup text. They then move
 * mPopView by setting its MapView.LayoutParams point and call populate so the map re-reads
 * createItem and size. geoPoint and mAdress are shared state: setters and earlier calls fill them,
 * and showDriverMap and showPopAdress reuse them. searchAt starts a lookup through OnlineActivity
 * and stores a placeholder address meanwhile.
 */
package com.solralor.my_view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.ItemizedOverlay;
import com.baidu.mapapi.MapView;
import com.baidu.mapapi.OverlayItem;
import com.solralor.user_client.driver.OnlineActivity;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.SysConfig;
import com.weibo.android.R;

import java.util.ArrayList;

/* 弹出气泡Over */
public class MainOverlay extends ItemizedOverlay<OverlayItem>  {
	
    public MapView mMapView;
    public View mPopView;
    /**
     * Backs createItem and size; every method clears it and adds at most one item, so the map
     * shows zero or one marker.
     */
    private ArrayList<OverlayItem> overlayItems = new ArrayList<OverlayItem>();
    private Location mLastLocation;
    private GeoPoint geoPoint;
	private String mAdress;
	private boolean isDriver;
	public Context context;
	public MainOverlay(Drawable marker, MapView mapView, View popView,Context context,boolean isDriver) {
		
		// boundCenterBottom sets the marker bounds so its bottom centre sits on the point.
		// populate runs on the empty list, so the overlay starts with no marker.
		super(boundCenterBottom(marker));
        mPopView = popView;
        mMapView = mapView;
        this.context=context;
        this.isDriver=isDriver;
        populate();
	}
	public void draw(Canvas canvas,
			MapView mapView,
			boolean shadow)
	{
		// 继承overlay类实现draw接口绘制每个thisOverlay
		super.draw(canvas,mapView,shadow);
	}
	@Override
	protected OverlayItem createItem(int i) {
		 return overlayItems.get(i);
	}
	@Override
	public int size() {
		 return overlayItems.size();
	}
	public void setGeoPoint(GeoPoint geoPoint) {
		this.geoPoint = geoPoint;
	}
	public GeoPoint getGeoPoint() {
		return this.geoPoint;
	}
	public String getAdress() {
		return mAdress;
	}

	/**
	 * Taps on the marker are consumed without any further action.
	 */
	@Override
	protected boolean onTap(int i) {
		return true;
	}
	
	
    /**
     * Chooses the popup update by arg1: 2 calls showPopAdress(true), 3 calls showPopAdress(false),
     * and any other value is ignored. The Handler binds to the thread that builds the overlay, so
     * posted messages run there.
     */
    private Handler mHandler =new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case 2:
					showPopAdress(true);
					break;
			case 3:
					showPopAdress(false);
					break;
			}
		}
		
	};
	
	
	/**
	 * 点击移动地图
	 * @param p
	 * @param showPop 是否显示浮动view
	 */
	public void setLocation(GeoPoint p,boolean showPop) {
			// The marker moves to p whether or not the popup is shown.
			this.geoPoint=p;
    	overlayItems.clear();
        OverlayItem item = new OverlayItem(geoPoint, "", "");
        if (showPop) {

		    TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
		    SharedPreferences settings = context.getSharedPreferences("settings", 0);

		    SharedPreferences.Editor editor = settings.edit();
		    
		    if (mAdress != null && !mAdress.equals("")) {
		    	// Shows the text after the first "区"; with none, indexOf gives -1 and the whole
		    	// address is shown. For "A区B" the popup shows "B" while the full "A区B" is stored.
		    	popText.setText(mAdress.substring(mAdress.indexOf("区")+1));
		    
				editor.putString("mAdress_item", mAdress);
				editor.commit();
		    }else{
		    	// An absent address clears both the popup text and the stored value.
		    	popText.setText("");
		    	editor.putString("mAdress_item", "");
				editor.commit();
		    }
    
		    // The popup must already carry MapView.LayoutParams, because they are cast and their
		    // point is moved to the marker before the re-layout.
		    MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
	        geoLP.point = item.getPoint();
	        mMapView.updateViewLayout(mPopView, geoLP);
	        mPopView.setVisibility(View.VISIBLE);
		}
        overlayItems.add(item);
        populate();
	}
	
	/**
	 * 进入移动地图
	 * @param l
	 * @param showPop
	 */
	public void setLocation(Location l,boolean showPop) {
		// A null location leaves the marker, the popup and the stored address unchanged.
		if(l!=null){
			mLastLocation = l;          
			// Degrees are scaled to integer microdegrees with truncation, so latitude 39.5 becomes
			// 39500000.
			geoPoint=new GeoPoint((int)(mLastLocation.getLatitude() * 1E6), (int)(mLastLocation.getLongitude() * 1E6)); 
	    	overlayItems.clear();
	        OverlayItem item = new OverlayItem(geoPoint, "", "");
	        if (showPop) {
			    TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
			    SharedPreferences settings = context.getSharedPreferences("settings", 0);
	
			    SharedPreferences.Editor editor = settings.edit();
			    
			    if (mAdress != null && !mAdress.equals("")) {
					// mAdress is "name,address": the name is shown and the stored value swaps the
					// two parts. Without a comma it is shown and stored as it is.
					popText.setText(mAdress.split(",")[0]);
					// For "Cafe,Main St" the popup shows "Cafe" and "Main St,Cafe" is stored.
					editor.putString("mAdress_item", !mAdress.contains(",") ? mAdress :
							mAdress.split(",", -1)[1]+","+mAdress.split(",")[0]);
					editor.commit();
			    }else{
			    	popText.setText("");
			    	editor.putString("mAdress_item", "");
					editor.commit();
			    }
	    
			    MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
		        geoLP.point = item.getPoint();
		        mMapView.updateViewLayout(mPopView, geoLP);
		        mPopView.setVisibility(View.VISIBLE);
			}
	        overlayItems.add(item);
	        populate();
		}
	}
	
	 /**
	  * 司机地图显示司机点
	  * @param name
	  * @param isLeader
	  */
	public void showDriverMap(String name, boolean isLeader,String callNumber) {
		// Reuses the current geoPoint, so setGeoPoint or another placement must set it first.
		// Unlike the other placements, it leaves the stored address alone. It also shows the call
		// button with callNumber and hides the jump button.
		overlayItems.clear();
    	OverlayItem item = new OverlayItem(geoPoint, "", "");
    	 
    	
    	TextView popTitle = (TextView) mPopView.findViewById(R.id.popview_title);
    	TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
    	
    	TextView driverNumber = (TextView) mPopView.findViewById(R.id.pop_callNumber);
    	driverNumber.setText(callNumber);
    	
    	mPopView.findViewById(R.id.pop_call).setVisibility(View.VISIBLE);
    	popText.setText("呼叫我");
    	if(isLeader){
	    	popTitle.setText("带队司机");
    	}else{
	    	popTitle.setText("司机");
    	}
    	
    	mPopView.findViewById(R.id.pop_jump).setVisibility(View.GONE);
	    MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
        geoLP.point = item.getPoint();
        mMapView.updateViewLayout(mPopView, geoLP);
        mPopView.setVisibility(View.VISIBLE);
        overlayItems.add(item);
        populate();
	}
	
	/**
	 * 提供显示调用
	 * @param mAdress
	 */
	public void setAdress(String mAdress) {
		this.mAdress=mAdress; 
	}
    public void longPress(final MotionEvent event){
    	
    	// Converts the pressed screen pixel to a map point through the map's current projection.
    	geoPoint=mMapView.getProjection().fromPixels((int)event.getX(),(int)event.getY());
    	overlayItems.clear();
        OverlayItem item = new OverlayItem(geoPoint, "", "");
	    TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
	    // The address is cleared first, so the empty branch below always runs and both the popup
	    // text and the stored address become empty.
	    mAdress="";
	    SharedPreferences settings = context.getSharedPreferences("settings", 0);

	    SharedPreferences.Editor editor = settings.edit();
	    
	    if (mAdress != null && !mAdress.equals("")) {
	    	popText.setText(mAdress.substring(mAdress.indexOf("区")+1));
	    
			editor.putString("mAdress_item", mAdress);
			editor.commit();
	    }else{
	    	popText.setText("");
	    	editor.putString("mAdress_item", "");
			editor.commit();
	    }
	    MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
        geoLP.point = item.getPoint();
        mMapView.updateViewLayout(mPopView, geoLP);
        mPopView.setVisibility(View.VISIBLE);
        overlayItems.add(item);
        populate();
        
    }
    
	
	
	/**
	 * 点击地图抬起
	 * @param x
	 * @param y
	 */
    public void searchAt(int x,int y) {
    	
    	// The marker is removed and not re-added; only the popup marks the tapped point while the
    	// lookup runs.
    	overlayItems.clear();
	    TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
	    View progressBar=mPopView.findViewById(R.id.pop_progressBar);
	    
	    progressBar.setVisibility(View.VISIBLE);
	    popText.setText("信息加载中...");
	    // Old search results in SysConfig.listData are dropped when that list exists.
	    if(SysConfig.listData!=null)
	    	SysConfig.listData.clear();
	    
	    SharedPreferences settings = context.getSharedPreferences("settings", 0);
	    SharedPreferences.Editor editor = settings.edit();
		// A placeholder message replaces whatever address was stored before.
		editor.putString("mAdress_item",
				"未读取到位置信息，请手动编辑修改!");
		editor.commit();
	    
		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
        geoLP.point = mMapView.getProjection().fromPixels(x, y);
        mMapView.updateViewLayout(mPopView, geoLP);
        mPopView.setVisibility(View.VISIBLE);
        populate();
        // Starts the lookup for the map point under the pixel (x, y).
        OnlineActivity.searchMapPoint(mMapView.getProjection().fromPixels(x,y));
    }
	

	public void selectListView(String strName,String strAdd, GeoPoint geoPoint) {
		
		this.geoPoint=geoPoint;
    	overlayItems.clear();

		    TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
		    mPopView.findViewById(R.id.pop_progressBar).setVisibility(View.GONE);
		    
		    // The popup shows the name when present, else the address, else nothing.
		    if(strName!=null&&!strName.equals("")){
		    	mAdress=strName;
		    }else if(strAdd!=null&&!strAdd.equals("")){
		    	mAdress=strAdd;
		    }
		    else{
		    	mAdress="";
		    }

		    SharedPreferences settings = context.getSharedPreferences("settings", 0);

		    SharedPreferences.Editor editor = settings.edit();
		    
		    if (mAdress != null && !mAdress.equals("")) {
		    	popText.setText(mAdress);
				// With an address the stored value is "address,name", for example "Main St,Cafe",
				// the same order setLocation(Location) stores. With an empty name it ends in a
				// comma, and without an address it is the name alone.
				if(strAdd!=null&&!strAdd.equals("")){
					editor.putString("mAdress_item", strAdd+","+strName);
				}else{
					editor.putString("mAdress_item", strName);
				}
				editor.commit();
		    }else{
		    	popText.setText("");
		    	editor.putString("mAdress_item", "");
				editor.commit();
		    }
			MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
		        geoLP.point = this.geoPoint;
		        mMapView.updateViewLayout(mPopView, geoLP);
		        mPopView.setVisibility(View.VISIBLE);
	        overlayItems.add(new OverlayItem(this.geoPoint, "", ""));
	        populate();
	}
	
	/**
	 * Hides only the popup; the marker list is kept.
	 */
	public void hidePop() {
		mPopView.setVisibility(View.GONE);
        populate();
	}
	/**
	 * Re-shows the popup at the current geoPoint with the text after "区", as setLocation(GeoPoint)
	 * does, but leaves no marker. Any exception, such as a missing popup view, is logged and
	 * swallowed.
	 */
	private void showPopAdress(boolean showPop) {
		try {
		overlayItems.clear();
	    TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
	    SharedPreferences settings = context.getSharedPreferences("settings", 0);

	    SharedPreferences.Editor editor = settings.edit();
	    
	    if (mAdress != null && !mAdress.equals("")) {
	    	popText.setText(mAdress.substring(mAdress.indexOf("区")+1));
	    
			editor.putString("mAdress_item", mAdress);
			editor.commit();
	    }else{
	    	popText.setText("");
	    	editor.putString("mAdress_item", "");
			editor.commit();
	    }

		MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
        geoLP.point = geoPoint;
        mMapView.updateViewLayout(mPopView, geoLP);
        mPopView.setVisibility(View.VISIBLE);
        populate();
		
		}catch(Exception e){
			Log.e(e.getMessage());
			e.printStackTrace();
		}
	}
	
	/**
	 * 显示自己位置
	 * @param geoPoint
	 */
	public void showSelf(GeoPoint geoPoint,boolean showPop,String mAdress) {
		// The given address replaces the field only when showPop is true.
		this.geoPoint=geoPoint;
    	overlayItems.clear();
        OverlayItem item = new OverlayItem(this.geoPoint, "", "");
        if (showPop) {
        	try {
	    		TextView popText = (TextView) mPopView.findViewById(R.id.popview_tv);
			    mPopView.findViewById(R.id.pop_progressBar).setVisibility(View.GONE);
			    this.mAdress=mAdress;
			    SharedPreferences settings = context.getSharedPreferences("settings", 0);

			    SharedPreferences.Editor editor = settings.edit();
			    
			    if (mAdress != null && !mAdress.equals("")) {
					// The popup shows the part before the first comma while the full string is
					// stored. An empty address stores a placeholder message instead of an empty
					// string.
					popText.setText(mAdress.split(",")[0]);
					
					editor.putString("mAdress_item", mAdress);
					editor.commit();
			    }else{
			    	popText.setText("");
			    	editor.putString("mAdress_item",
	                        "未读取到位置信息，请手动编辑修改!");
			    	editor.commit();
			    }

				MapView.LayoutParams geoLP = (MapView.LayoutParams) mPopView.getLayoutParams();
		        geoLP.point = this.geoPoint;
		        mMapView.updateViewLayout(mPopView, geoLP);
		        mPopView.setVisibility(View.VISIBLE);
        	}catch(Exception e){
				Log.e(e.getMessage());
				e.printStackTrace();
			}
		}
        
		// The marker is added even when showPop is false or the popup update failed.
		this.overlayItems.add(item);       
        populate();
	}

}
