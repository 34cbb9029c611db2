/*
 * Lists the help entries stored in the local database and opens a detail screen for the one
 * tapped. getData turns each HelpInfo row into a map whose title, empty second line and arrow icon
 * are bound to the row views, while the answer rides along unbound. The click handler reads the
 * title and the answer back out of that map and passes them to HelpDetailActivity under the keys
 * that screen reads.
 */
package com.solralor.user_client.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.HelpInfo;
import com.solralor.user_client.utils.Constants;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HelpActivity extends MyActivity{
	private View btn_back;
	private View btn_next;
	
	private TextView tvTitle;
	private ListView lvHelp;
	private List<Map<String,Object>> mData;
	/**
	 * Opened by getData and held until onDestroy closes it.
	 */
	private DatabaseService dbs = null;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.help);
		MobclickAgent.onEvent(this, Constants.FUNC_HELP);
		btn_back = findViewById(R.id.top_back);
		btn_next = findViewById(R.id.top_next);

		tvTitle = (TextView) findViewById(R.id.top_content);
		btn_next.setVisibility(View.GONE);
		tvTitle.setText("帮助");
		lvHelp = (ListView)findViewById(R.id.listViewHelp);

		/* 返回键监听 */
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		mData = getData();

		// The from keys and the view ids pair by position; "answer" is not listed, so it lives
		// only in the map.
		SimpleAdapter adapter = new SimpleAdapter(this, mData,
				R.layout.ttp_iterms, new String[] { "txt1", "txt2",
						"imgtail" }, new int[] { R.id.textViewOrder,
						R.id.textViewOrderStatus, R.id.imageViewttpNext });

		lvHelp.setAdapter(adapter);
		lvHelp.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ListView listView = (ListView) parent;
				// SimpleAdapter returns the row's own map, and getData builds every map as a
				// HashMap, so this cast holds.
				HashMap<String, Object> helpinfo = (HashMap<String, Object>) listView
						.getItemAtPosition(position);
				Intent intent = new Intent(HelpActivity.this,
						HelpDetailActivity.class);
				Bundle bundle = new Bundle();

				bundle.putSerializable("helptitle", (String) helpinfo
						.get("txt1"));
				bundle.putSerializable("helpdetail", (String) helpinfo
						.get("answer"));
				intent.putExtras(bundle);
				startActivity(intent);
			}
		});
	}
	private List<Map<String, Object>> getData() {
		List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
		List<HelpInfo> ls = new ArrayList<HelpInfo>();
		dbs = new DatabaseService(this);
		ls = dbs.findAllHelp();
		// A null result from findAllHelp gives an empty list, and so an empty screen.
		if (ls != null) {
			for (int i = 0; i < ls.size(); i++) {
				HelpInfo helpinfo = ls.get(i);
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("answer", helpinfo.getAnswer());
				map.put("txt1", helpinfo.getTitle());
				map.put("txt2", "");
				// A drawable resource id; SimpleAdapter sets it as the image of imageViewttpNext.
				map.put("imgtail", R.drawable.right_orange);
				list.add(map);
			}
		}
		return list;
	}
	
	protected void onDestroy() {
		 super.onDestroy();
		 if (dbs != null)
			 dbs.close();  

	 }
}
