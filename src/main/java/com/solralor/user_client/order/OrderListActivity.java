/*
 * Shows the user's orders in a list that is read from a local database and topped up from the
 * server. onCreate sets up the top bar and calls RefreshOrderlist, which works on a background
 * thread. That thread opens a DatabaseService, asks the server for orders newer than the latest
 * stored one and posts arg1 codes to myHandler. On the UI thread, myHandler reacts to each code
 * and then reloads every stored order. getData turns those orders into row maps for MyAdapter. A
 * row click copies its order into the OrderInfo singleton and opens OrderDetailActivity. dbs is
 * shared by the worker thread and the handler, and onDestroy closes it.
 */
package com.solralor.user_client.order;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderListActivity extends MyActivity {
	private View btn_back;
	private View btn_next;
	private View btn_save;
	private TextView tvTitle;
	private TextView tvSave;
	
	private TextView tvNoOrder;
	private ListView orderList;
	
	/**
	 * Holds the parsed server orders. The worker thread sets it before it sends the arg1 4
	 * message, so handler case 4 saves the new list.
	 */
	private List retls=null;    	//server return
	private List dbretls=null;
	private DatabaseService dbs = null;
	private int selectItem=-1; 		//选择的order
	/**
	 * Row maps built by getData and read by MyAdapter; they are replaced each time the handler
	 * reloads from the database.
	 */
	private List<Map<String, Object>> mData;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.orderlist);
		
		MobclickAgent.onEvent(this, Constants.FUNC_ORDERLIST);
		
		tvNoOrder=(TextView) findViewById(R.id.textViewNoOrder);
		orderList=(ListView) findViewById(R.id.listViewOrder);  

		btn_back = findViewById(R.id.top_back);

		tvTitle = (TextView) findViewById(R.id.top_content);
		btn_next=findViewById(R.id.top_next);
		btn_save=findViewById(R.id.top_save);
		tvSave=(TextView) findViewById(R.id.top_save_text);
		
		tvTitle.setText("订单列表");
		tvSave.setText("刷新");
		btn_next.setVisibility(View.GONE);
		btn_save.setVisibility(View.VISIBLE);		
		
		//默认
		tvNoOrder.setVisibility(View.GONE);
		orderList.setVisibility(View.VISIBLE);
		
		btn_back.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				OrderListActivity.this.finish();
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				MobclickAgent.onEvent(OrderListActivity.this, Constants.FUNC_ORDERREFRESH);
				RefreshOrderlist();
			}
		});
		
		// The first refresh runs as soon as the screen is built, so cached orders appear once the
		// first message is handled.
		RefreshOrderlist();
	}
	
	/**
	 * This handler is created while the activity is being constructed on the main thread, so
	 * handleMessage runs there and may touch views. The worker thread sends codes 2 (show wait
	 * popup), 0 (close it), 1 (network failure alert), 4 (save retls and show the list) and 5
	 * (show the empty text).
	 */
	private Handler myHandler = new Handler(){
		public void handleMessage(Message msg){
			switch (msg.arg1) {
			case 0: //关闭等待框
				AppSetting.closeWaitPopup();
				break;
			case 1: //连网失败
				AppSetting.showAlertPopup(OrderListActivity.this, "联网失败,未查到最新订单，请稍后再试！",true, true, true);
				break;
			case 2: //开启等待框
				AppSetting.showWaitPopup(OrderListActivity.this,"获取订单信息...");
				break;
			case 4: //更新订单列表
				tvNoOrder.setVisibility(View.GONE);
				orderList.setVisibility(View.VISIBLE);
				dbs.saveOrderList(retls);	
				break;
			case 5: //无订单
				tvNoOrder.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
				break;
			default: //无内容
				AppSetting.showWaitPopup(OrderListActivity.this,"没有订单更新！");
				break;
			}
			
			// This reload runs after every message, whatever its code. A failed refresh therefore
			// still shows the cached orders. After a successful fetch the codes 2, 0 and 4 arrive,
			// so the list is rebuilt three times, and only the rebuild after 4 includes the new
			// orders.
			dbretls = dbs.findAllOrder();
			// A null result and an empty result are treated alike: the "no order" text replaces
			// the list.
			if(dbretls==null){
				tvNoOrder.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
			}else if(dbretls.size()==0){
				tvNoOrder.setVisibility(View.VISIBLE);
				orderList.setVisibility(View.GONE);
			}else{
				mData=getData(dbretls); //工具类，返回list<Map>
				// A new adapter is set on each reload, so the ListView redraws from the fresh
				// mData.
				orderList.setAdapter(new MyAdapter(OrderListActivity.this));  //使用adpter方法刷新新订单
				
		        //添加单击事件
		        orderList.setOnItemClickListener(new AdapterView.OnItemClickListener(){
					@Override
					public void onItemClick(AdapterView<?> parent, View arg1, int position,long id) {
						// 取得用户选定的结果值，设定哪一列被选定
						selectItem = position;			
						ListView list = (ListView) parent; 
						@SuppressWarnings("unchecked") 
						HashMap<String, Object> order = (HashMap<String, Object>) list.getItemAtPosition(position); 
	
						// These keys match the ones getData writes. Each value is cast to String,
						// so every field handed on here must be a String or null.
						OrderInfo.getInstance().setOrderid((String)order.get("id"));
						OrderInfo.getInstance().setStarttime((String)order.get("starttime"));						
						OrderInfo.getInstance().setStartaddr((String)order.get("startaddr"));
						OrderInfo.getInstance().setEndaddr((String)order.get("endaddr"));
						OrderInfo.getInstance().setNumber((String)order.get("number"));
						OrderInfo.getInstance().setContactmobile((String)order.get("contactmobile"));
						OrderInfo.getInstance().setContactname((String)order.get("contactname"));
						OrderInfo.getInstance().setCoupon((String)order.get("coupon"));
						OrderInfo.getInstance().setStatus((String)order.get("status"));
						OrderInfo.getInstance().setCreatetime((String)order.get("createtime"));

						// The intent carries no extras; the chosen order travels only through the
						// OrderInfo singleton filled above.
						Intent i=new Intent(OrderListActivity.this, OrderDetailActivity.class);
						OrderListActivity.this.startActivity(i);
					}     
				});
			}
		}
	};
	
	private void RefreshOrderlist(){
		new Thread(
				new Runnable(){

					@Override
					public void run() {
						// Each refresh closes the previous DatabaseService and opens a new one
						// before the first message, since the handler reads dbs after every message.
						// onDestroy closes the last one.
						if(dbs!=null)
							dbs.close();
						// The new instance is assigned before the first message is sent, so the
						// handler never reads a closed service from this refresh.
						dbs=new DatabaseService(OrderListActivity.this);
						//开启等待框
						Message m0 = new Message();	
						m0.arg1=2;
						myHandler.sendMessage(m0);
						
						try{
							String orderids;
							// The newest stored creation time and the ids of handled orders become
							// request parameters, so the server is asked only for changes. A
							// missing time becomes an empty string, so the request is still sent.
							// Spaces are replaced with commas: a value with one space reaches the
							// URL with a comma in that place.
							String maxtime=dbs.findCreatetimeOfLastOrder(); //最晚时间
		
							orderids=dbs.findAllHandleOrder();
							if(maxtime==null)
								maxtime="";
							else
								maxtime=maxtime.replace(" ", ",");
							
							// A null response counts as a network failure and sends codes 0 then
							// 1, the same pair that the catch block below sends.
							String rtnjson=UrlConfig.getUrlContent(UrlConfig.orderlist(LogonInfoObj.getInstance().getMobile(), maxtime, orderids));		
							if(rtnjson!=null){	
								retls=UrlConfig.parseOrder(rtnjson);  //List<OrderInfo>

								//关闭等待框
								Message m1 = new Message();	
								m1.arg1=0;
								myHandler.sendMessage(m1);
								
								Message m2 = new Message();	
								m2.arg1=4;
								myHandler.sendMessage(m2);
							}else{
								//关闭等待框
								Message m2 = new Message();	
								m2.arg1=0;
								myHandler.sendMessage(m2);
								
								//连网失败
								Message m5 = new Message();	
								m5.arg1=1;
								myHandler.sendMessage(m5);								
							}							
						}catch(Exception e){
							Log.e(e.getMessage());
							
							//关闭等待框
							Message m2 = new Message();	
							m2.arg1=0;
							myHandler.sendMessage(m2);	
							
							//连网失败
							Message m5 = new Message();	
							m5.arg1=1;
							myHandler.sendMessage(m5);
							e.printStackTrace();
						}
					}
			
		}).start(); //线程结束
	}
	
	//定义数据,返回list<map>格式
	private List<Map<String, Object>> getData(List ls){
		// Every element of ls must be an OrderInfo, or the cast below throws. An empty list gives
		// an empty result.
		List<Map<String, Object>> list=new ArrayList<Map<String, Object>>();
		int i=0;
		for(i=0;i<ls.size();i++){
			OrderInfo orderinfo=new OrderInfo();
			orderinfo=(OrderInfo) ls.get(i);	
			
			// The time label defaults to "departure time". Only a "completed" status (已完成)
			// switches it to "start time", and a null or unknown status keeps the default.
			String timetype="出发时间：";
			if(orderinfo.getStatus()!=null){
				if(orderinfo.getStatus().equals("已受理"))
					timetype="出发时间：";
				else if(orderinfo.getStatus().equals("已完成"))
					timetype="开始时间：";
				else if(orderinfo.getStatus().equals("已取消"))
					timetype="出发时间：";
			}
			
			// Builds the three-line row text: order id, time label with start time, and start
			// address. A null field appears as the text "null".
			String   txt="<html><body>订单编号："+orderinfo.getOrderid()+"<br/>"+timetype+orderinfo.getStarttime()+"<br/>出发地：    "+orderinfo.getStartaddr()+"</body></html>";
			
			Map<String, Object> map=new HashMap<String, Object>();		

			map.put("id", orderinfo.getOrderid());
			map.put("starttime",  orderinfo.getStarttime());
			map.put("startaddr", orderinfo.getStartaddr());
			map.put("endaddr", orderinfo.getEndaddr());
			map.put("number", orderinfo.getNumber());	
			map.put("contactmobile", orderinfo.getContactmobile());
			map.put("contactname", orderinfo.getContactname());			
			map.put("coupon", orderinfo.getCoupon());
			map.put("status", orderinfo.getStatus());	
			map.put("createtime",  orderinfo.getCreatetime());
			
			
			// Stored as the Spanned result of Html.fromHtml. getView calls toString on it, which
			// keeps the line breaks made from the br tags but drops any styling.
			map.put("txt1", Html.fromHtml(txt));
			
			if(orderinfo.getStatus()!=null){
				if(orderinfo.getStatus().equals("已受理"))
					map.put("imgtail", R.drawable.right_orange);
				else if(orderinfo.getStatus().equals("已完成"))
					map.put("imgtail", R.drawable.right_green);
				else if(orderinfo.getStatus().equals("已取消"))
					map.put("imgtail", R.drawable.right_gray);
			}
			list.add(map);
		}
		return list;
	}
	
    //定义适配器
    private class MyAdapter extends BaseAdapter{
    	LayoutInflater inflater=null;
		/**
		 * Caches the row's views in the row's tag, so a recycled row skips findViewById.
		 */
		public class ViewHolder{
            private TextView tvTxt1,tvTxt2;
            private ImageView  ivRight;
        }
    	
    	public MyAdapter (Context context){
    		this.inflater=LayoutInflater.from(context);
    	}
    	
        @Override
        public int getCount() {
            // mData is set before any adapter is created, so the count always reflects the latest
            // reload.
            return mData.size();
        }
        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }
        @Override
        public long getItemId(int position) {
            return position;
        }
        
        @SuppressWarnings("unchecked")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {    
        	HashMap<String, Object> order=(HashMap<String, Object>) getItem(position);
        	
            try{
            	ViewHolder holder=null;
            	// A null convertView means no row can be recycled: one is inflated and tagged with
            	// a new holder. Otherwise the holder stored in the tag is reused.
            	if(convertView==null){
            		Log.d("新建convertView,position="+position);
            		convertView=inflater.inflate(R.layout.ttp_iterms, null);
        			holder=new ViewHolder();
                    holder.tvTxt1=(TextView) convertView.findViewById(R.id.textViewOrder);
                    holder.tvTxt2=(TextView) convertView.findViewById(R.id.textViewOrderStatus);
                    
                    holder.ivRight=(ImageView) convertView.findViewById(R.id.imageViewttpNext); //箭头 
                    convertView.setTag(holder);
            	}else{
            		holder = (ViewHolder) convertView.getTag();   //得到缓存的convertView
        			Log.d("旧的convertView,position="+position);
            	}
        	
                holder.tvTxt1.setTextColor(Color.rgb(255, 255, 255));
                holder.tvTxt1.setText(order.get("txt1").toString());
                // A null status shows an empty text with the grey arrow.
                holder.tvTxt2.setText((String) order.get("status"));
            
                // Comparing from the literal side lets a null status fall through to the last
                // branch. Accepted orders (已受理) get orange text and arrow, completed ones green,
                // and all others grey.
                if("已受理".equals(order.get("status"))){
                    holder.tvTxt2.setTextColor(Color.rgb(247, 127, 25));
                    holder.ivRight.setImageResource(R.drawable.right_orange);
                }else if("已完成".equals(order.get("status"))){
                	holder.tvTxt2.setTextColor(Color.rgb(102, 255, 102));
                	holder.ivRight.setImageResource(R.drawable.right_green);
                }else{
                    holder.tvTxt2.setTextColor(Color.rgb(141, 136, 134));
                	holder.ivRight.setImageResource(R.drawable.right_gray);            	
                }
            }catch(Exception e){ //捕捉异常
            	Log.e("OrderList getView: "+e.getMessage());
        	    e.printStackTrace();
            }

            return convertView;  
        }  
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the DatabaseService opened by the last refresh.
		if (dbs != null)
			dbs.close();
	}
    
    //实机返回键监听
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// Only the first back-key event finishes the screen, since auto-repeats have a nonzero
		// repeat count. Other keys return false without calling the superclass.
		boolean bReturn = false;
		// 按下返回键时关闭当前页面
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0)
		{
			OrderListActivity.this.finish();
			bReturn = true;
		}

		return bReturn;
	}
}
