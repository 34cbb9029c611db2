/*
 * Shows the details of the order held in the shared OrderInfo singleton and offers follow-up
 * actions on it. onCreate fills three HTML-formatted text views from OrderInfo and uses the order
 * status to choose whether the call button or the action list and account image are visible.
 * initAccount builds a three-row list. Tapping a row starts a worker thread that fetches data over
 * the network and posts arg1 codes to one of three Handlers. The Handlers run on the main thread
 * and show or close the wait popup, report an error or open the next screen.
 */
package com.solralor.user_client.order;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.more.CommentsListActivity;
import com.solralor.user_client.mydriver.DriverBaseInfo;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OrderDetailActivity extends MyActivity {
	private TextView tvOrderTitle;
	private TextView tvPreOrder;
	private TextView tvOrderContact;
	private ListView lvPayoff;	
	private Button btn400;
    private ImageView ivAccount;

    private View btn_back;
	private TextView tvTitle;
	private View btn_next;
    
	/**
	 * Row data for lvPayoff. Each map holds the keys txt1, txt2 and imgtail that the SimpleAdapter
	 * in initAccount binds to the row views.
	 */
	private List<Map<String, Object>> mData;

	private List retLs;
	/**
	 * Reply code from the comment worker thread. It is written before code 4 is posted, and
	 * userHandler compares it with "f", "commented" and "s" when it handles that code.
	 */
	private String ret;
	
	private DatabaseService dbs = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.orderdetail);
        // Records a Umeng analytics event each time this screen is created.
        MobclickAgent.onEvent(this, Constants.FUNC_ORDERDETAIL);
		tvOrderTitle=(TextView)findViewById(R.id.textViewOrderTitle);
		tvPreOrder=(TextView)findViewById(R.id.textViewPreOrder);
		tvOrderContact=(TextView)findViewById(R.id.textViewContact);
		lvPayoff=(ListView)findViewById(R.id.listViewPayoff);
        btn400 = (Button) findViewById(R.id.buttonOrderChange400);
		ivAccount=(ImageView)findViewById(R.id.imageViewAccount);
        
		btn_back = findViewById(R.id.top_back);
		tvTitle = (TextView) findViewById(R.id.top_content);
		btn_next = findViewById(R.id.top_next);
		
		// Sets the shared title bar text to the order-detail caption and hides the title bar's
		// right-hand button.
		tvTitle.setText("订单详情页");
		btn_next.setVisibility(View.GONE);

		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                finish();
			}
		});
		
  	
        btn400.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
            	MobclickAgent.onEvent(OrderDetailActivity.this, Constants.FUNC_ORDERCALL);
                // ACTION_CALL dials at once instead of opening the dialer, so the app must hold
                // the CALL_PHONE permission for this to start.
                Intent phoneIntent = new Intent("android.intent.action.CALL", Uri.parse("tel:4000-123-456"));
    			startActivity(phoneIntent);
            }
        });
		
        // OrderInfo.getInstance() must be filled before this activity starts. Html.fromHtml turns
        // each <br/> into a line break.
        String txt="<html><body>订单编号："+OrderInfo.getInstance().getOrderid()+"<br/>"
				+ "订单状态："+OrderInfo.getInstance().getStatus()+"</body></html>";
		tvOrderTitle.setText(Html.fromHtml(txt));
		
        // The list and its click handling are set up for every status; the branch below only
        // changes visibility.
        initAccount();
        
        // getStatus() must not be null here, since equals is called on it. timetype labels the
        // start time: the departure-time label for accepted and cancelled orders, the start-time
        // label for completed ones. A status matching none of the three leaves the label empty and
        // the views as the layout sets them.
        String timetype="";
        if(OrderInfo.getInstance().getStatus().equals("已受理")){
            timetype="出发时间：";
            btn400.setVisibility(View.VISIBLE);
            lvPayoff.setVisibility(View.GONE);		
            ivAccount.setVisibility(View.GONE);
        }else if(OrderInfo.getInstance().getStatus().equals("已完成")){
            // Only completed orders show the action list and account image, and they hide the call
            // button.
            timetype="开始时间：";
            btn400.setVisibility(View.GONE);
            lvPayoff.setVisibility(View.VISIBLE);		
            ivAccount.setVisibility(View.VISIBLE);
        }else if(OrderInfo.getInstance().getStatus().equals("已取消")){
            timetype="出发时间：";
            btn400.setVisibility(View.GONE);
            lvPayoff.setVisibility(View.GONE);		
            ivAccount.setVisibility(View.GONE);
        }
        
        // Long runs of spaces after each label pad the values into a rough column, and the font
        // tag makes the section header orange and bold.
        txt="<html><body><font color='#F77F19'><b>预定信息：</b></font><br/>下单时间：    "+OrderInfo.getInstance().getCreatetime()+"<br/>"
    				+ "出发地：        "+OrderInfo.getInstance().getStartaddr()+"<br/>"
    				+timetype+OrderInfo.getInstance().getStarttime()+"<br/>"
    				+ "人数：            "+OrderInfo.getInstance().getNumber()+"<br/>"
    				+ "目的地：        "+OrderInfo.getInstance().getEndaddr()+"<br/></body></html>";
    	tvPreOrder.setText(Html.fromHtml(txt));

        // String concatenation prints a null field as the text "null", for example a coupon that
        // was never set.
        txt="<html><body><font color='#F77F19'><b>联系人信息：</b></font><br/>联系人：    "
                +OrderInfo.getInstance().getContactname()+"<br/>"
                + "手机号码："+OrderInfo.getInstance().getContactmobile()+"<br/>"
                + "优惠券：    "+OrderInfo.getInstance().getCoupon()+"</body></html>";
        tvOrderContact.setText(Html.fromHtml(txt));
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(dbs!=null){
	        dbs.close();
	    }
	}
	// msg.arg1: 0 closes the wait popup, 1 reports a network error, 4 opens the result page
	private Handler myHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.arg1){
            case 0:
                AppSetting.closeWaitPopup();
                break;
            case 1:
                AppSetting.showAlertPopup(OrderDetailActivity.this, "联网失败,请稍后再试", true, true, true);
                break;
            // Every worker posts this code first, before its request starts.
            case 2:
                AppSetting.showWaitPopup(OrderDetailActivity.this, "获取结算信息...");
                break;
            case 4:
            {
                Intent intent=new Intent(OrderDetailActivity.this, OrderAccountsActivity.class);
            	OrderDetailActivity.this.startActivity(intent);
            }
                break;
            // No worker sends another arg1; it would reopen the wait popup.
            default:
            	AppSetting.showWaitPopup(OrderDetailActivity.this, "获取结算信息...");
                break;
            }
        }
    };

    /**
     * Receives codes from the driver-row worker. It gets 2 before the request, then 0 followed by
     * 1 on failure, or 0 followed by 4 on success. The wait popup is therefore closed before the
     * alert or the next screen appears. The workers in this file never post code 3.
     */
    private Handler driverHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.arg1){
            case 0:
                AppSetting.closeWaitPopup();
                break;
            case 1:
                AppSetting.showAlertPopup(OrderDetailActivity.this, "联网失败,未查到所属司机信息，请稍后再试！", true, true, true);
                break;
            case 2:
                AppSetting.showWaitPopup(OrderDetailActivity.this, "获取所属司机信息...");
                break;
            case 3:
                AppSetting.showWaitPopup(OrderDetailActivity.this, "没有更新！");
                break;
            case 4:	
            {
                // The DriverBaseInfo parsed by the worker is not put in this intent; only the
                // activity is started.
                Intent intent=new Intent(OrderDetailActivity.this, CommentDriverActivity.class);
            	OrderDetailActivity.this.startActivity(intent);
            }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Receives codes from the comment-row worker in the same order as driverHandler. Code 4
     * branches on the reply stored in ret.
     */
    private Handler userHandler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.arg1){
            case 0:
                AppSetting.closeWaitPopup();
                break;
            case 1:
                AppSetting.showAlertPopup(OrderDetailActivity.this, "联网失败,无法进行点评，请稍后再试！", true, true, true);
                break;
            case 2:
                AppSetting.showWaitPopup(OrderDetailActivity.this, "获取点评信息...");
                break;
            case 3:
                AppSetting.showWaitPopup(OrderDetailActivity.this, "没有更新！");
                break;
            case 4:	
            	// The failure text is shown in an alert the user closes, as the network error is.
            	if(ret.equals("f")){
                    AppSetting.showAlertPopup(OrderDetailActivity.this, "查看此订单用户点评失败，请稍后再试", true, true, true);
            	}else if(ret.equals("commented")){
                    // setCancelable(false) makes the user pick a button. The positive button opens
                    // CommentsListActivity with src "view" and an empty type, and the negative one
                    // only dismisses the dialog.
                    new AlertDialog.Builder(OrderDetailActivity.this).setMessage("您已经点评过了，不能重复点评！").
                		setCancelable(false).
                		setPositiveButton("去看看", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                Intent intent = new Intent(OrderDetailActivity.this,CommentsListActivity.class);
                                Bundle bundle=new Bundle();
                                bundle.putSerializable("src", "view");
                                bundle.putSerializable("type", "");
                                intent.putExtras(bundle);
                                OrderDetailActivity.this.startActivity(intent);
                            }
                        }).setNegativeButton("知道了",null).show();	
                }else if(ret.equals("s")){
                	// Reply "s" lets the user go on to the comment form.
                	Intent intent=new Intent(OrderDetailActivity.this, CommentUserActivity.class);
                    OrderDetailActivity.this.startActivity(intent);
            	}
                break;
            default:
                break;
            }
        }
    };
	
	/**
	 * Builds the three action rows. Each row's txt1 text is also the key the click listener
	 * matches with equals, so a label changed here must be changed in the matching branch below.
	 */
	private void initAccount() {
	    try{
	        mData=new ArrayList<Map<String, Object>>();    
	        Map<String, Object> map=new HashMap<String, Object>();    
	        map.put("txt1", "结算明细");
	        map.put("txt2", "");
	        map.put("imgtail", R.drawable.right_orange);
	        mData.add(map);
	            
	        Map<String, Object> map1=new HashMap<String, Object>(); 
	        map1.put("txt1", "代驾司机");
	        map1.put("txt2", "");
	        map1.put("imgtail", R.drawable.right_orange);
	        mData.add(map1);
	        
	        Map<String, Object> map2=new HashMap<String, Object>(); 
	        map2.put("txt1", "点评本次服务");
	        map2.put("txt2", "");
	        map2.put("imgtail", R.drawable.right_orange);
	        mData.add(map2);
	       
	        // Keys and view ids pair by position: txt1 goes to the order text, txt2 to the status
	        // text, and imgtail's drawable id goes to the arrow ImageView.
	        SimpleAdapter adapter = new SimpleAdapter(this,
	                                                  mData,
	                                                  R.layout.ttp_iterms,                                                            
	                                                  new String[] {"txt1","txt2","imgtail"},
	                                                  new int[] {R.id.textViewOrder,R.id.textViewOrderStatus,R.id.imageViewttpNext}
	                                                 );
	        lvPayoff.setAdapter(adapter);
	        lvPayoff.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                @Override
                public void onItemClick(AdapterView<?> parent, View arg1, int position, long id) {
                    ListView listView = (ListView) parent;
                    // The item is the map added to mData. The cast to HashMap holds because every
                    // row was created as a HashMap.
                    HashMap<String, Object> order = (HashMap<String, Object>) listView.getItemAtPosition(position);
                    // Without a network connection no thread is started; an alert is shown
                    // instead.
                    if(!AppSetting.isNetworkAvailable(OrderDetailActivity.this)){
                        AppSetting.showAlertPopup(OrderDetailActivity.this, "当前网络不可用", true, true, true);
                    }else{
                        final String op=(String)order.get("txt1");
                        if(op.equals("代驾司机")){
                            // Driver lookup. A null reply and a null parse result are both treated
                            // as a network failure (codes 0 then 1), and only a parsed driver
                            // leads to 0 then 4.
                            new Thread(new Runnable() {
                                public void run() {
                                    Message msgStart=new Message();
                                    msgStart.arg1 = 2;
                                    driverHandler.sendMessage(msgStart);
                                    String res="";
                                    try {
                                        res=UrlConfig.getUrlContent(UrlConfig.getDriver());
                                        if(res!=null){
                                            DriverBaseInfo driver=UrlConfig.parseOrderDriver(res);
                                            if(driver==null){
                                                Message msgClose=new Message();
                                                msgClose.arg1 = 0;
                                                driverHandler.sendMessage(msgClose);
                                                Message msgNetErr=new Message();
                                                msgNetErr.arg1 = 1;
                                                driverHandler.sendMessage(msgNetErr);
                                            }else{
                                                Message msgClose=new Message();
                                                msgClose.arg1 = 0;
                                                driverHandler.sendMessage(msgClose);
                                                Message msgView=new Message();
                                                msgView.arg1 = 4;
                                                driverHandler.sendMessage(msgView);
                                            }                                                       
                                        }else{
                                            Message msgClose=new Message();
                                            msgClose.arg1 = 0;
                                            driverHandler.sendMessage(msgClose);
                                            Message msgNetErr=new Message();
                                            msgNetErr.arg1 = 1;
                                            driverHandler.sendMessage(msgNetErr);
                                        }
                                    } catch (Exception e) {
                                        Log.e(e.getMessage());
                                        Message msgClose=new Message();
                                        msgClose.arg1 = 0;
                                        driverHandler.sendMessage(msgClose);
                                        Message msgErr=new Message();
                                        msgErr.arg1 = 1;
                                        driverHandler.sendMessage(msgErr);
                                        e.printStackTrace();
                                    }                                    
                                }
                            }).start();
                        }else if(op.equals("点评本次服务")){
                            // Comment check for the current order id. The reply is reduced by
                            // parseBack to the code userHandler switches on.
                            new Thread(new Runnable() {
                                public void run() {
                                    Message msgStart=new Message();
                                    msgStart.arg1 = 2;
                                    userHandler.sendMessage(msgStart);
                                    String res="";
                                    try {
                                        res=UrlConfig.getUrlContent(UrlConfig.getComments(OrderInfo.getInstance().getOrderid()));
                                        if(res!=null){
                                            // ret is written on this worker thread and read on the
                                            // main thread only after code 4 arrives.
                                            ret=UrlConfig.parseBack(res);
                                            if(ret==null){
                                                Message msgClose=new Message();
                                                msgClose.arg1 = 0;
                                                userHandler.sendMessage(msgClose);
                                                Message msgNetErr=new Message();
                                                msgNetErr.arg1 = 1;
                                                userHandler.sendMessage(msgNetErr);
                                            }else{
                                                Message msgClose=new Message();
                                                msgClose.arg1 = 0;
                                                userHandler.sendMessage(msgClose);
                                                Message msgView=new Message();
                                                msgView.arg1 = 4;
                                                userHandler.sendMessage(msgView);
                                            }                                     
                                        }else{
                                            Message msgClose=new Message();
                                            msgClose.arg1 = 0;
                                            userHandler.sendMessage(msgClose);
                                            Message msgNetErr=new Message();
                                            msgNetErr.arg1 = 1;
                                            userHandler.sendMessage(msgNetErr);
                                        }
                                    } catch (Exception e) {
                                        Log.e(e.getMessage());
                                        Message msgClose=new Message();
                                        msgClose.arg1 = 0;
                                        userHandler.sendMessage(msgClose);
                                        Message msgErr=new Message();
                                        msgErr.arg1 = 1;
                                        userHandler.sendMessage(msgErr);
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }else if(op.equals("结算明细")){
                            // Settlement details. The return value of parseOrderDetail is not
                            // checked, so any non-null reply leads to OrderAccountsActivity.
                            new Thread(new Runnable() {
                                public void run() {
                                    Message msgStart=new Message();
                                    msgStart.arg1 = 2;
                                    myHandler.sendMessage(msgStart);
                                    String res="";
                                    try {
                                        res=UrlConfig.getUrlContent(UrlConfig.orderDetail());
                                        if(res!=null){
                                            UrlConfig.parseOrderDetail(res);
                                            Message msgClose=new Message();
                                            msgClose.arg1 = 0;
                                            myHandler.sendMessage(msgClose);
                                            Message msgView=new Message();
                                            msgView.arg1 = 4;
                                            myHandler.sendMessage(msgView);
                                        }else{
                                            // Here the alert code 1 is posted before the close
                                            // code 0, the reverse of the other two workers.
                                            Message msgNetErr=new Message();
                                            msgNetErr.arg1 = 1;
                                            myHandler.sendMessage(msgNetErr); 
                                            Message msgClose=new Message();
                                            msgClose.arg1 = 0;
                                            myHandler.sendMessage(msgClose);                                                                                
                                        }
                                    } catch (Exception e) {
                                        Log.e(e.getMessage());
                                        // Reported as a network failure, as a null reply is.
                                        Message msgErr=new Message();
                                        msgErr.arg1 = 1;
                                        myHandler.sendMessage(msgErr);
                                        Message msgClose=new Message();
                                        msgClose.arg1 = 0;
                                        myHandler.sendMessage(msgClose);  
                                        Log.e(e.getMessage());
                                        e.printStackTrace();
                                    }
                                }
                            }).start();
                        }
                    }           
                }
	        });
	    }catch(Exception e){
	        Log.e(e.getMessage());
	        e.printStackTrace();
	    }
	}
}
