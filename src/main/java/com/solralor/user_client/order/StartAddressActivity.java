/*
 * Lets the user set the start address either by typing or by tapping an entry from
 * SysConfig.listData, where each entry is a map with "address" and "addrinfo" keys. Confirm hands
 * the text back through shared SysConfig fields, not an activity result, and back finishes without
 * changing them.
 */
package com.solralor.user_client.order;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.utils.SysConfig;

import java.util.List;
import java.util.Map;

/**
 * 编辑出发地界面
 * 
 */
public class StartAddressActivity extends MyActivity {

	
	private ListView listAddress;

	private MyAdapter adapter;
	private EditText start_address;
	private View top_Back,top_Next,top_save;
	private TextView top_content,top_save_text;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_address);
		start_address = (EditText)findViewById(R.id.start_address);
		listAddress = (ListView) findViewById(R.id.address_list);
		top_Back = findViewById(R.id.top_back);
		top_Next = findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("编辑出发地");
		top_save = findViewById(R.id.top_save);
		top_save.setVisibility(View.VISIBLE);
		top_save_text = (TextView) findViewById(R.id.top_save_text);
		top_save_text.setText("确定");
		
		// Pre-fills the field from the "startAddress" extra; a missing extra leaves it empty.
		String startAddress = this.getIntent().getStringExtra("startAddress");
		start_address.setText(startAddress);
		
		// Each row shows "addrinfo" in its title view and "address" in its info view.
		adapter = new MyAdapter(
				this,
				SysConfig.listData,
				R.layout.address_items,
				new String[] { "addrinfo", "address"},
				new int[] { R.id.title, R.id.info }
		);

		listAddress.setAdapter(adapter);
		listAddress.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Builds address then addrinfo joined by a comma, so "A" and "B" give "A,B", and
				// replaces whatever was typed.
				String startAddr = (SysConfig.listData.get(position)).get("address").toString() + "," + 
									(SysConfig.listData.get(position)).get("addrinfo").toString();
				start_address.setText(startAddr);
			}
		});
		top_save.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// The flag is set together with the string so the caller can tell a confirmed edit
				// from a plain back press.
				SysConfig.START_ADDRESS_FLAG = true;
				SysConfig.START_ADDRESS_STR = start_address.getText().toString();
				StartAddressActivity.this.finish();
			}
        });
		top_Back.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				StartAddressActivity.this.finish();
			}
        });
	}

	// 适配器
	class MyAdapter extends SimpleAdapter {

		/**
		 * Passes every argument unchanged to SimpleAdapter and adds no behaviour.
		 */
		public MyAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

	}
	
}
