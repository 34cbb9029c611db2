/*
 * Shows a list of user comments and a header whose buttons and info text depend on the "src"
 * extra; the comments come from a local database and are refreshed from the server. onCreate sets
 * up the header, opens the DatabaseService and starts a worker thread. The worker asks the
 * database for its newest comment times, fetches comments over the network and parses them into
 * retls. It reports only through commentHandler on the main thread. The handler saves retls on
 * success, then reloads every stored comment, turns each into a row map with getData and binds the
 * rows through a fresh MyAdapter.
 */
package com.solralor.user_client.more;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.solralor.user_client.R;
import com.solralor.user_client.db.CommentsInfo;
import com.solralor.user_client.db.DatabaseService;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.order.CommentUserActivity;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.UrlConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommentsListActivity extends Activity{
	
	private LinearLayout llComments;
	private TextView tvSave;
	private TextView tvTitle;
	private View btn_back;
	private TextView tvBack;
	private View btn_next;
	private TextView tvInfo;
	private TextView tvOther;
	private ListView lvComments;
	private View btn_save;
	
	/**
	 * Row maps built by getData; MyAdapter reads this field directly, so it is replaced before
	 * each new adapter is set.
	 */
	private List<Map<String, Object>> mData;
	private String commentsSrc;
	private String commentType;
	
	private List dbretls = null;
	/**
	 * Comments parsed by the worker thread and read by the handler on code 4, which the worker
	 * posts only after assigning this and finding it non-null.
	 */
	private List retls;
	private DatabaseService dbs = null;
	private String ret;
	
	/**
	 * Message codes in arg1: 0 closes the wait popup, 1 reports a failed fetch, 2 shows the wait
	 * popup and 4 saves retls. Anything else, such as the 3 the worker sends for a null reply or
	 * parse result, shows the no-new-comments alert.
	 */
	private Handler commentHandler = new Handler() {        
        @SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {   
        	// Once the user has left the screen, only the wait popup is closed: no dialog is shown
        	// for a finished activity, and the fetched list is left for the next visit.
        	if (msg.arg1 != 0 && isFinishing())
        		return;
        	switch (msg.arg1) {
    		case 0:
    			AppSetting.closeWaitPopup();		// 关闭等待提示框
    			break;

    		case 1:
    			// 联网失败提示
    			AppSetting.showAlertPopup(CommentsListActivity.this,
    					"联网失败,未查到最近评论,请稍后再试！", true, true, true);
    			break;
    		case 2:
    			// 等待提示
    			AppSetting.showWaitPopup(CommentsListActivity.this, "获取用户点评信息...");
    			break;
    		case 4:
    			dbs.saveCommentsList(retls);
    			break;
    		default:
    			AppSetting.showAlertPopup(CommentsListActivity.this, "没有获得更新的点评信息！", true, true, true);
    			break;
    		}
        	// Runs after every message that gets past the first check, including 0 and 2, so the
        	// stored comments are shown while the fetch is still waiting and shown again once new
        	// ones are saved. A null or empty result returns and leaves whatever adapter the list
        	// already has.
        	dbretls = dbs.findAllComments();
			if(dbretls == null || dbretls.size() == 0){
				return;
			}
        	mData = getData(dbretls);
        	// A new adapter is set each time instead of notifying the old one; it reads mData,
        	// which was assigned just above.
        	MyAdapter adapter = new MyAdapter(CommentsListActivity.this);
        	lvComments.setAdapter(adapter);
	
        };
    };
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.commentslist);
		
		Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        // The intent must carry extras with a "src" string: a missing bundle throws here, and a
        // missing src throws at the first equals below.
        commentsSrc = (String) bundle.getSerializable("src");
        commentType = (String) bundle.getSerializable("type");
        
		btn_back = this.findViewById(R.id.top_back);
		tvTitle = (TextView) this.findViewById(R.id.top_content);
		btn_next = this.findViewById(R.id.top_next);
		tvBack = (TextView) this.findViewById(R.id.top_back_text);
		tvSave = (TextView) this.findViewById(R.id.top_save_text);
		btn_save = this.findViewById(R.id.top_save);
		
		tvTitle.setText("用户点评");
		tvInfo=(TextView) this.findViewById(R.id.tvCommentsInfo);
		lvComments=(ListView) this.findViewById(R.id.listViewComments);
		llComments=(LinearLayout) this.findViewById(R.id.linearLayoutComments);
		tvOther=(TextView) this.findViewById(R.id.textViewOther);
		// Four src values are handled: onekey shows the text held by the CommentsInfo singleton,
		// commit shows a fixed thank-you text, and view and driverview hide the info block. Only
		// driverview shows the save button, relabelled, which opens CommentUserActivity. Any other
		// value keeps the layout's own visibility.
		if(commentsSrc.equals("onekey")){
			btn_next.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			tvBack.setText("回详情页");
			llComments.setVisibility(View.VISIBLE);
			tvInfo.setText(CommentsInfo.getInstance().getComments());
			tvOther.setVisibility(View.VISIBLE);
		}else if(commentsSrc.equals("commit")){
			btn_next.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			tvBack.setText("回详情页");
			llComments.setVisibility(View.VISIBLE);
			tvInfo.setText("感谢您对嘀嘀代驾的服务进行点评，我们正在对点评内容的合法性进行审核，稍后您的点评会在用户点评中显示。谢谢");
			tvOther.setVisibility(View.VISIBLE);
		}else if(commentsSrc.equals("view")){
			btn_next.setVisibility(View.GONE);
			btn_save.setVisibility(View.GONE);
			tvBack.setText("返回");
			llComments.setVisibility(View.GONE);
			tvInfo.setVisibility(View.GONE);
			tvOther.setVisibility(View.GONE);
		}else if(commentsSrc.equals("driverview")){
			btn_next.setVisibility(View.GONE);
			btn_save.setVisibility(View.VISIBLE);
			tvBack.setText("返回");
			tvSave.setText("评论");
			llComments.setVisibility(View.GONE);
			tvInfo.setVisibility(View.GONE);
			tvOther.setVisibility(View.GONE);
		}
		// Hides the next button whatever src is, including values that none of the branches above
		// match.
		btn_next.setVisibility(View.GONE);
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				CommentsListActivity.this.finish();
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {
				Intent intent = new Intent(CommentsListActivity.this, CommentUserActivity.class);
				startActivity(intent);
			}
		});
		
		
		// Every path sends code 0 before the result code. The close is queued ahead of the result,
		// so the wait popup is gone before any alert is shown.
		// dbs is made here, before the worker can post a message, since the handler reads it on
		// every message.
		dbs = new DatabaseService(CommentsListActivity.this);
		new Thread(new Runnable() {			// 新开个线程联网取点评列表
	        public void run() {
	        	
        		// 等待提示
        		Message msgStart = new Message();
        		msgStart.arg1 = 2;
        		commentHandler.sendMessage(msgStart);
	        	try {
	        		
	        		// The newest comment times held in the database, passed to
	        		// UrlConfig.CommentsList to build the request. A null becomes an empty string,
	        		// and each space is swapped for a comma, so a value "x y" is sent as "x,y".
	        		String createtime_max = dbs.findCreatetimeOfLastComments();
	        		String createtime_max_one = dbs.findCreatetimeOfLastOneComments();
	        		if(createtime_max == null) createtime_max = "";
	        		else createtime_max = createtime_max.replace(" ", ",");
	        		if(createtime_max_one == null) createtime_max_one = "";
	        		else createtime_max_one = createtime_max_one.replace(" ", ",");
	        		
		        	String retJson = UrlConfig.getUrlContent(UrlConfig.CommentsList(createtime_max, createtime_max_one));
		        	if (retJson != null) {
		        		// A null parse result and a null reply both post code 3, which the handler
		        		// shows as the no-new-comments alert rather than as a network failure.
		        		retls = UrlConfig.parseCommentsList(retJson);
		        		if(retls == null){
		        			// 关闭等待提示
	        				Message msgClose = new Message();
	        				msgClose.arg1 = 0;
	        				commentHandler.sendMessage(msgClose);
	        				
		        			Message msgNetErr = new Message();
			        		msgNetErr.arg1 = 3;
			        		commentHandler.sendMessage(msgNetErr);
		        		}else{
		        			// 关闭等待提示
	        				Message msgClose = new Message();
	        				msgClose.arg1 = 0;
	        				commentHandler.sendMessage(msgClose);
	        				
		        			Message msgView = new Message();
			        		msgView.arg1 = 4;
			        		commentHandler.sendMessage(msgView);
		        		}
		        	} else {		// 网络异常
		        		// 关闭等待提示
        				Message msgClose = new Message();
        				msgClose.arg1 = 0;
        				commentHandler.sendMessage(msgClose);
        				
		        		Message msgNetErr = new Message();
		        		msgNetErr.arg1 = 3;
		        		commentHandler.sendMessage(msgNetErr);
		        	}

	        	} catch (Exception e) {
	        		// An exception from the database reads, the fetch or the parse lands here and
	        		// posts code 1, the network-failure alert.
	        		Log.e(e.getMessage());
	        		// 关闭等待提示
	        		Message msgClose = new Message();
    				msgClose.arg1 = 0;
    				commentHandler.sendMessage(msgClose);
    				
    				Message msgErr = new Message();
		        	msgErr.arg1 = 1;
		        	commentHandler.sendMessage(msgErr);
	        		e.printStackTrace();
	        	}
	        }
	    }).start();
		
	}
	
	/* 返回要显示的数据列表，格式为：每一行为一个Map（相当于某条记录），而每条记录里面有多个key，每个key对应自己的value */

    private List<Map<String, Object>> getData(List ls) {

        // Turns each CommentsInfo in ls into a HashMap with the keys mobile, orderid, comments and
        // date, keeping the order of ls. MyAdapter.getView casts items to HashMap and reads
        // exactly these keys. Every element of ls must be a CommentsInfo or the cast throws.
        List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();	//整个list
        
    	for (int i = 0; i < ls.size(); i++) {
    		CommentsInfo c = new CommentsInfo();
    		c = (CommentsInfo) ls.get(i);

    		Map<String, Object> map;

    		map = new HashMap<String, Object>();	//这个map代表整个ls中的一条记录（一个item）
    		
    		String mobile = "用户" + c.getMobile(); 
    		String orderid = "订单" + c.getOrderid();
    		String src = "";
    		// Source codes map to labels: "1" to 短信, "2" to 网站 and "3" to 客户端. A null or any other
    		// code leaves the label empty. For example, source "3" gives a date line of 来自客户端, two
    		// spaces, then the comment time.
    		if(c.getSource() != null && c.getSource() != ""){
    			if(c.getSource().equals("1")) src = "短信";
    			else if(c.getSource().equals("2")) src = "网站";
    			else if(c.getSource().equals("3")) src = "客户端";
    		}
    		String src_date = "来自" + src + "  " + c.getCommentstime(); 
    		
    		map.put("mobile", mobile);
            map.put("orderid", orderid);
            map.put("comments", c.getComments());
            map.put("date", src_date);
            list.add(map);
        }

        return list;

    }
    
    /**
     * Adapter over mData, which it reads through the enclosing activity rather than holding its
     * own list; there is one row per map, with the position as item id.
     */
    private class MyAdapter extends BaseAdapter {
    	
    	LayoutInflater inflater = null;
    	
    	public MyAdapter(Context context){
    		inflater = LayoutInflater.from(context);
    	}
    	
    	public int getCount() {      
            return mData.size();  
        }
    	
    	public Object getItem(int position) {
    		 return mData.get(position);  
    	}
    	
    	public long getItemId(int position) {
    		return position;
    	}
    			    
        public View getView(int position, View convertView, ViewGroup parent) {
        
            // The cast holds because getData builds every row as a HashMap.
            HashMap comments = (HashMap)this.getItem(position);

            // A null value under any of the four keys makes toString throw; the exception is
            // caught below and logged, and the row is still returned.
            try {
	            // A new row view is inflated and bound; a recycled convertView is rebound to this
	            // position through its ViewHolder.
	            if (convertView == null) {
	            		
	            	com.solralor.user_client.log.Log.d("新建convertView,position=" + position);
	            	convertView = inflater.inflate(R.layout.comments_items, null);
	            	ViewHolder vHolder = new ViewHolder();
	        		vHolder.tvTopTxt1 = (TextView) convertView.findViewById(R.id.tv_comments_mobile);
	        		vHolder.tvTopTxt2 = (TextView) convertView.findViewById(R.id.tv_comments_orderid);
	        		vHolder.tvMidTxt = (TextView) convertView.findViewById(R.id.tv_comments_comments);
	        		vHolder.tvBottomTxt = (TextView) convertView.findViewById(R.id.tv_comments_date);
	        		
					vHolder.tvTopTxt1.setText(comments.get("mobile").toString());
					vHolder.tvTopTxt2.setText(comments.get("orderid").toString());
					vHolder.tvMidTxt.setText(comments.get("comments").toString());
					vHolder.tvBottomTxt.setText(comments.get("date").toString());
	        		
					convertView.setTag(vHolder);
	            } else {
	            	ViewHolder tag = (ViewHolder) convertView.getTag();
	            	com.solralor.user_client.log.Log.d("旧的convertView,position=" + position);
	            	tag.tvTopTxt1.setText(comments.get("mobile").toString());
	            	tag.tvTopTxt2.setText(comments.get("orderid").toString());
	            	tag.tvMidTxt.setText(comments.get("comments").toString());
	            	tag.tvBottomTxt.setText(comments.get("date").toString());
	            }
	            
            } catch (Exception e) {
            	com.solralor.user_client.log.Log.e("CommentsList getView: " + e.getMessage());
            	e.printStackTrace();
            }
        
            return convertView;  
        }
        
        /**
         * Holds the four row TextViews and is attached with setTag, so a recycled row skips the
         * findViewById lookups.
         */
        public class ViewHolder {
        	private TextView tvTopTxt1;
        	private TextView tvTopTxt2;
        	private TextView tvMidTxt;
        	private TextView tvBottomTxt;
        }
        
    }
    
    @Override
    protected void onDestroy() {
    	super.onDestroy();
    	// dbs is made in onCreate, before the worker starts.
    	if (dbs != null) dbs.close();
    }
}
