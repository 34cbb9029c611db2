/*
 * Lists the nearby places found by a keyword search and passes the one the user picks to the
 * driver-finding tabs. The places come from the static SysConfig.result, which SearchPoiActivity
 * fills before it starts this screen. Each place becomes one row map: its title and details are
 * shown, and its point string is kept for the click. Picking a row, the top back view or the back
 * key each start another screen and finish this one.
 */
package com.solralor.user_client.driver;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.MKPoiInfo;
import com.solralor.my_view.MyActivity;
import com.solralor.my_view.MyListView;
import com.solralor.user_client.R;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.SysConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 搜索地址列表
 */
public class SearchAddrActivity extends MyActivity {
	/**
	 * Row maps in result order, each with "title", "details" and "point"; the click listener reads
	 * them back by index.
	 */
	private LinkedList<Map<String,Object>>lists=new LinkedList<Map<String,Object>>();
	public List<MKPoiInfo>result;
	
	private MyListView lsAddr;
	private MyAdapter adapter;
	private View top_Back;
	private View top_Next;
	private TextView top_content;
	private int r=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.searchaddr);
		
		top_Back=findViewById(R.id.top_back);
		top_Next=findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_content=(TextView)findViewById(R.id.top_content);
		top_content.setText("选择出发地");
		top_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchAddrActivity.this,SearchPoiActivity.class);
				SearchAddrActivity.this.startActivity(intent);
				SearchAddrActivity.this.finish();
			}
		});
		// Found before the rows are built, so the click listener below has its list even when
		// building them fails.
		lsAddr=(MyListView)findViewById(R.id.lsAddr);
		// Any failure here, such as SysConfig.result being null, is logged and leaves the list
		// empty instead of closing the screen.
		try{
			result=SysConfig.result;
			for(int i=0;i<result.size();i++){
				MKPoiInfo result_one=result.get(i);
				Map<String,Object> map=new HashMap<String, Object>();
				map.put("title", result_one.name+"附近");
				map.put("details", result_one.address);
				// The point is stored as "latitudeE6,longitudeE6" in integer microdegrees, so
				// 39.90923 degrees of latitude shows as about 39909230.
				map.put("point", result_one.pt.getLatitudeE6()+","+result_one.pt.getLongitudeE6());
				lists.add(map);
			}
			adapter=new MyAdapter(this, lists, R.layout.poi_items,
					new String[]{"title","details"}, new int[]{R.id.poi_title,R.id.poi_details});
			lsAddr.setAdapter(adapter);
		}catch (Exception e) {
			Log.e(e.getMessage());
			e.printStackTrace();
		}
		
		lsAddr.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				SysConfig.is_popup_search=true;
				Intent intent=new Intent(SearchAddrActivity.this,TabFindDriver.class);
				// The click position is shifted down by one before indexing lists, so row position
				// 1 reads lists.get(0).
				intent.putExtra("title", lists.get(position-1).get("title").toString());
				// A missing address is sent as an empty string instead of null, while title and
				// point are always set when the rows are built.
				intent.putExtra("details", lists.get(position-1).get("details")==null?"":lists.get(position-1).get("details").toString());
				intent.putExtra("point", lists.get(position-1).get("point").toString());
				SearchAddrActivity.this.startActivity(intent);
				SearchAddrActivity.this.finish();
			}
		});
		
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first press is handled, not auto-repeats; it reopens the keyword search, and
		// any other key returns false so default handling goes on.
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent=new Intent(SearchAddrActivity.this,SearchPoiActivity.class);
			SearchAddrActivity.this.startActivity(intent);
			SearchAddrActivity.this.finish();
			return true;
		}
		return false;
	}
	
	class MyAdapter extends SimpleAdapter{
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
		}
	}
	
}
