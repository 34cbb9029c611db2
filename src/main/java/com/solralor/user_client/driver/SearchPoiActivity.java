/*
 * Searches for nearby places by keyword, either typed or picked from a saved history, and forwards
 * the matches to SearchAddrActivity. The history is one comma-joined string under "history" in the
 * "history_strs" preferences: onCreate splits it into list rows and autocomplete entries, and
 * save() appends newly typed keywords. save() also starts an asynchronous nearby search and shows
 * a wait popup, which MySearchListener closes when the result arrives. The map manager lives on
 * the application object, and this screen stops it in onPause and starts it in onResume.
 */
package com.solralor.user_client.driver;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.baidu.mapapi.BMapManager;
import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MKAddrInfo;
import com.baidu.mapapi.MKBusLineResult;
import com.baidu.mapapi.MKDrivingRouteResult;
import com.baidu.mapapi.MKPoiResult;
import com.baidu.mapapi.MKSearch;
import com.baidu.mapapi.MKSearchListener;
import com.baidu.mapapi.MKSuggestionResult;
import com.baidu.mapapi.MKTransitRouteResult;
import com.baidu.mapapi.MKWalkingRouteResult;
import com.solralor.my_view.MyActivity;
import com.solralor.user_client.BMapApiDemoApp;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.SysConfig;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * 关键字搜索地址
 */
public class SearchPoiActivity extends MyActivity {
	
	private AutoCompleteTextView actv;
	private ArrayAdapter<String> adapter_history;
	/**
	 * History rows, each a map with one "item" key; besides saved keywords it can hold a
	 * no-history placeholder row and a trailing delete-all row, which the click listener handles
	 * specially.
	 */
	private LinkedList<Map<String,Object>>lists=new LinkedList<Map<String,Object>>();
	private ListView recordList;
	private MyAdapter adapter;
	
	private ImageView searchView;
	private View top_Back;
	private View top_Next;
	private TextView top_content;
	
	MKSearch mSearch = null;
	BMapApiDemoApp app=null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.search_poi);
		
		app=(BMapApiDemoApp)this.getApplication();
		// The manager is created and initialised with the app key only once per application, and
		// later visits reuse it.
		if (app.mBMapMan == null) {
			app.mBMapMan = new BMapManager(getApplication());
			app.mBMapMan.init(app.mStrKey, new BMapApiDemoApp.MyGeneralListener());
		}
		app.mBMapMan.start();
		
		mSearch = new MKSearch();
		mSearch.init(app.mBMapMan, new MySearchListener());
		
		actv=(AutoCompleteTextView)findViewById(R.id.actv);
		searchView=(ImageView)findViewById(R.id.searchImageView);
		actv.setThreshold(1);
		SharedPreferences sp=getSharedPreferences("history_strs", Context.MODE_PRIVATE);
		// When nothing has been saved, the default is the placeholder alone, so the list shows one
		// row that does nothing when clicked.
		String strs=sp.getString("history", "暂无历史记录...");
		// String.split drops trailing empty strings, so a stored "a,b," gives ["a","b"]; the loop
		// below still skips empty entries left between doubled commas.
		String[] arrays=strs.split(",");
		
		top_Back=findViewById(R.id.top_back);
		top_Next=findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_content=(TextView)findViewById(R.id.top_content);
		top_content.setText("搜索出发地");
		
		for(int i=0;i<arrays.length;i++){
			if(!arrays[i].equals("")){
				Map<String,Object> map=new HashMap<String, Object>();
				map.put("item", arrays[i]);
				lists.add(map);
			}
		}
		
		for(int i=0; i<lists.size(); i++) {
			System.out.print(lists.get(i) + ",");
		}
		
		// A delete-all row is appended when there is real history: one entry that is not the
		// placeholder, several entries starting with the placeholder, or several entries not
		// already ending in delete-all. For example, a stored "placeholder,park," splits into
		// [placeholder, park], which matches the second case and ends as [park, delete-all].
		if((lists.size()==1 && !lists.get(0).get("item").toString().equals("暂无历史记录...")) ||
				(lists.size()>1 && lists.get(0).get("item").toString().equals("暂无历史记录...")) ||
				(lists.size()>1 && !lists.get(lists.size()-1).get("item").toString().equals("删除所有记录"))){
			Map<String,Object> map=new HashMap<String, Object>();
			map.put("item", "暂无历史记录...");
			// remove compares maps by content, so this deletes the first row equal to {item:
			// placeholder}, if there is one; the same map object is then cleared and reused as the
			// delete-all row.
			lists.remove(map);
			map.clear();
			map.put("item", "删除所有记录");
			lists.add(map);
		}
		
		recordList=(ListView)findViewById(R.id.history_record_list);
		adapter=new MyAdapter(this, lists, R.layout.history_record_list_item, new String[]{"item"}, new int[]{R.id.record_item});
		recordList.setAdapter(adapter);
		
		recordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Unlike SearchAddrActivity, the click position is used directly as the list
				// index.
				String address=lists.get(position).get("item").toString();
				System.out.println("----------position-----"+position+"----------address----------"+address);
				if(address.equals("暂无历史记录...")){
				}else if(address.equals("删除所有记录")){
					SharedPreferences sp=getSharedPreferences("history_strs", Context.MODE_PRIVATE);
					SharedPreferences.Editor editor=sp.edit();
					// The reset value keeps the placeholder followed by a comma, so keywords that
					// save() appends come after it, as in "placeholder,park,".
					editor.putString("history", "暂无历史记录...,");
					editor.commit();
					lists.clear();
					Map<String,Object> map=new HashMap<String, Object>();
					map.put("item", "暂无历史记录...");
					lists.add(map);
					adapter.notifyDataSetChanged();
				}else{
					// A picked history entry is searched for directly and is not added to the
					// history again.
					save(address);
				}
			}
		});
		
		top_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent=new Intent(SearchPoiActivity.this,TabFindDriver.class);
				SearchPoiActivity.this.startActivity(intent);
				SearchPoiActivity.this.finish();
			}
		});
		
		// The autocomplete source is the raw split array, placeholder included, cut to its first
		// 50 entries below.
		adapter_history = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arrays);
		
		if(arrays.length>50){
			String[] arrays2=new String[50];
			System.arraycopy(arrays, 0, arrays2, 0, 50);
			adapter_history = new ArrayAdapter<String>(this, android.R.layout.simple_dropdown_item_1line, arrays2);
		}
		
		actv.setAdapter(adapter_history);
		
		searchView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The literal "search" tells save() to use the typed text and record it in the
				// history.
				save("search");
			}
		});
	}
	
	@Override  
    protected void onPause() {  
        BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();  
        app.mBMapMan.stop();  
        super.onPause();  
    }  
      
	@Override  
    protected void onResume() {  
        BMapApiDemoApp app = (BMapApiDemoApp)this.getApplication();  
        app.mBMapMan.start();  
        super.onResume();  
    }
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0){
			Intent intent=new Intent(SearchPoiActivity.this,TabFindDriver.class);
			SearchPoiActivity.this.startActivity(intent);
			SearchPoiActivity.this.finish();
			return true;
		}
		return false;
	}

	/**
	 * Runs a nearby search for the typed keyword when address is "search", or for the given
	 * history entry otherwise, and records a new typed keyword first.
	 */
	private void save(String address){
		String keyword=actv.getText().toString();
		if(address.equals("search")){
			SharedPreferences sp=getSharedPreferences("history_strs", Context.MODE_PRIVATE);
			String save_Str=sp.getString("history", "");
			String[] arrays=save_Str.split(",");
			
			boolean flag=true;
			// The keyword is appended only if no saved entry equals it exactly, so repeated
			// searches do not pile up.
			for(int i=0;i<arrays.length;i++){
				if(arrays[i].equals(keyword))
					flag=false;
			}
			if(flag){
				StringBuilder sb=new StringBuilder(save_Str);
				sb.append(keyword+",");
				sp.edit().putString("history", sb.toString()).commit();
			}
		}
		
		SharedPreferences sharedPreferences=getSharedPreferences("settings", Context.MODE_PRIVATE);
		// The centre comes from "userPoint" in "settings" as degrees "latitude,longitude", with a
		// fixed default; each part is scaled by 1E6 and truncated, so 116.397428 becomes about
		// 116397428.
		String strPoint=sharedPreferences.getString("userPoint", "39.90923,116.397428");
		GeoPoint point = new GeoPoint((int)(Double.parseDouble(strPoint.split(",")[0])*1E6),(int)(Double.parseDouble(strPoint.split(",")[1])*1E6));
		if(address.equals("search"))
			mSearch.poiSearchNearBy(keyword, point, 50*1000);
		else
			mSearch.poiSearchNearBy(address, point, 50*1000);
		// This popup stays up until onGetPoiResult closes it.
		AppSetting.showWaitPopup(SearchPoiActivity.this, "关键字搜索中...");
	}
	
	private class MyAdapter extends SimpleAdapter{
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) 
		{
			super(context, data, resource, from, to);
		}
	}
	
	private class MySearchListener implements MKSearchListener{
		@Override
		public void onGetAddrResult(MKAddrInfo res, int error){}
		@Override
		public void onGetBusDetailResult(MKBusLineResult arg0, int arg1) {}
		@Override
		public void onGetDrivingRouteResult(MKDrivingRouteResult res, int error){}
		@Override
		public void onGetPoiResult(MKPoiResult res, int type, int error) {
			// Null and empty results end in the same failure alert, and the wait popup is closed
			// first in both cases.
			if (res==null) {
				AppSetting.closeWaitPopup();
				AppSetting.showAlertPopup(SearchPoiActivity.this, "关键字搜索失败", true, true, true);
				return;
			}
			AppSetting.closeWaitPopup();
			if(res.getAllPoi()==null || res.getAllPoi().size()<1){
				AppSetting.showAlertPopup(SearchPoiActivity.this, "关键字搜索失败", true, true, true);
				return;
			}else{
				// SearchAddrActivity reads this static list in its onCreate, so it has to be set
				// before that activity starts.
				SysConfig.result=res.getAllPoi();
				Intent intent=new Intent(SearchPoiActivity.this,SearchAddrActivity.class);
				SearchPoiActivity.this.startActivity(intent);
				SearchPoiActivity.this.finish();
			}
		}
		@Override
		public void onGetSuggestionResult(MKSuggestionResult res, int error){}
		@Override
		public void onGetTransitRouteResult(MKTransitRouteResult res, int error) {}
		@Override
		public void onGetWalkingRouteResult(MKWalkingRouteResult res, int error) {}
	}
	
}
