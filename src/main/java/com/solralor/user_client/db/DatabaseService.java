/*
 * Keeps a local SQLite store for the user client: logon state, terminal and operation records,
 * help entries, coupon ad titles, orders and customer comments. Each table has a create method
 * using "if not exists", save and update methods that bind values from shared singletons such as
 * LogonInfoObj, OrderInfo and CommentsInfo or from passed objects, and find methods that read rows
 * back into those singletons or into new lists. All access goes through one dbHelper, whose
 * database handle each method fetches on its own. Tables must be created before they are used, and
 * saveLogonInfo must run before updateLogonInfo so the singleton holds the row id the update
 * matches.
 */
package com.solralor.user_client.db;

import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.solralor.user_client.coupon.CouponadObj;
import com.solralor.user_client.customer.CustomerInfo;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.order.OrderInfo;

import java.util.ArrayList;
import java.util.List;

public class DatabaseService {
	
    //登录信息表
    private static final String KEY_ID = "lid";
    /**
     * Column names of logoninfo as laid out in createLogonInfoTable; select builds its column list
     * from KEY_ID, MOBILE and STATUS, so a rename here must match the create statement.
     */
    private static final String MOBILE = "mobile";
    private static final String STATUS = "status";
    private static final String TABLE_NAME = "logoninfo";
    private static final String USERMOBILE ="usermobile";
    private static final String USERNAME ="username";
    private static final String MESSAGENUMBER="messagenumber";
    private static final String DRUNKNUMBER1="drunknumber1";
    private static final String DRUNKNUMBER2="drunknumber2";
    
    //用户终端信息表
    private static final String KEY_ID1 = "t_id";
    private static final String MAC_ID = "mac_id";
    private static final String PHONE_NUMBER = "phone_number";
    private static final String OS_TYPE = "os_type";
    private static final String OS_VERSION = "os_version";
    private static final String TYPE = "type";
    private static final String TABLE_NAME1 = "client_terminalinfo";
    
    //用户操作信息表
    private static final String KEY_ID2 = "op_id";
    private static final String MODULE_ID = "module_id";
    private static final String OP_DESC = "op_desc";
    private static final String OP_TIME = "op_time";
    private static final String NET_MODE = "net_mode";
    private static final String CHANNEL = "channel";
    private static final String TABLE_NAME2 = "client_operation";
    
    //用户帮助信息表
    private static final String HELP_ID = "helpid";
    private static final String TITLE = "title";
    private static final String ANSWER = "answer";
    private static final String TABLE_NAME3 = "helpinfo";
    
    //用户优惠券广告表
    private static final String COUPONAD_ID = "couponad_id";
    private static final String TABLE_NAME4 = "couponadinfo";

	/**
	 * Every method asks this helper for a readable or writable handle per call rather than holding
	 * a SQLiteDatabase, so a handle closed by closeDatabase or close is reopened by the helper on
	 * the next request.
	 */
	private dbHelper dbHelper;
	         
	public DatabaseService(Context context){
		
		dbHelper = new dbHelper(context);
	}
	
	/**
	 * The table name is concatenated into the SQL text, so it must be a plain identifier; a
	 * missing table is not an error because of IF EXISTS.
	 */
	public void dropTable(String tableName) {
		
		dbHelper.getWritableDatabase().execSQL("DROP TABLE IF EXISTS " + tableName);
		
	}
		
	/**
	 * Deleting every row keeps the table and its schema; for the AUTOINCREMENT tables SQLite keeps
	 * the counter in sqlite_sequence, so new rows continue numbering after the highest id ever
	 * used rather than restarting at 1.
	 */
	public void truncateTable(String tableName) {

		dbHelper.getWritableDatabase().execSQL("delete from " + tableName);
		
	}
	
	/**
	 * Closes the helper's writable handle; a later getWritableDatabase call on the helper opens a
	 * new one.
	 */
	public void closeDatabase(String DatabaseName) {

		dbHelper.getWritableDatabase().close();
		
	}
	
	/**
	 * Because of "if not exists", calling this on a device that already has the table does
	 * nothing, so a changed column list here never reaches an existing table. SQLite does not
	 * enforce the varchar lengths, so a longer string is stored whole.
	 */
	public void createLogonInfoTable() {

		String DATABASE_CREATE = " create table if not exists logoninfo " +
				"(lid integer primary key autoincrement," +
				"mobile varchar(15)," +
				" status integer(15)," +
				" usermobile varchar(15)," +
				" username varchar(15)," +
				" messagenumber varchar(15)," +
				" drunknumber1 varchar(15)," +
				" drunknumber2 varchar(15)" + 
				");";
		// Column order here (lid, mobile, status, usermobile, username, messagenumber,
		// drunknumber1, drunknumber2) is what findAllLogonInfo and findLogonInfo rely on when they
		// read cursor indexes 0 to 7.
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);

	}
	
	public void createTerminalInfoTable(){
		
		// findAllTerminalInfo and findTerminalInfo read this layout by position, t_id at index 0
		// through type at index 5.
		String DATABASE_CREATE = " create table if not exists client_terminalinfo " +
				"(t_id integer primary key autoincrement," + 
				"mac_id varchar(32)," +
				" phone_number varchar(15)," +
				" os_type integer(15)," +
				"os_version varchar(32)," +
				" type varchar(32)" +
				"); ";
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
		
	}
	
	public void createOperationTable(){
		
		// Index order matters for findAllOperation and findClientOperation, which read op_id at 0
		// through channel at 7.
		String DATABASE_CREATE = " create table if not exists client_operation " +
				"(op_id integer primary key autoincrement," +
				"module_id varchar(32)," +
				" type integer(10)," +
				" op_desc varchar(256)," +
				" op_time datetime," +
				"mac_id integer(32)," +
				"net_mode varchar(32)," +
				"channel varchar(32)" +
				"); ";
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
	}
	
	public void createHelpInfoTable() {
		
		// findAllHelp and findHelpinfo read helpid, title and answer as indexes 0, 1 and 2.
		String DATABASE_CREATE = " create table if not exists helpinfo " +
				"(helpid integer primary key autoincrement," +
				"title varchar(256)," +
				" answer varchar(512)); ";
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
	}
	
	public void createCouponadInfoTable() {
		
		// findAllCouponad reads couponad_id at index 0 and title at index 1.
		String DATABASE_CREATE = " create table if not exists couponadinfo " +
				"(couponad_id integer primary key autoincrement," +
				"title varchar(256)); ";
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
	}
	
	public void createOrderInfoTable(){
		
		// Column positions 1 to 20 (orderid through received) are read by index in findAllOrder;
		// oid at 0 is the local row id. orderid has no unique constraint, so the same order can
		// appear in several rows. The decimal columns take NUMERIC affinity and are read back with
		// getString.
		String DATABASE_CREATE = " create table if not exists orderinfo " +
				"(oid integer primary key autoincrement," +
				"orderid varchar(20)," +
				"usermobile varchar(15)," +
				" driverid integer(11)," +
				" starttime datetime," +
				" startaddr varchar(30)," +
				" endaddr varchar(30)," +
				" number integer(11)," +
				" coupon varchar(64)," +
				"contactmobile varchar(15)," +
				"contactname varchar(20)," +
				"createtime varchar(15)," +
				"status varchar(15)," +
				"receivable decimal(18,2)," +
				"account_coupon decimal(18,2)," +
				"account_discount decimal(18,2)," +
				"account_giftcard decimal(18,2)," +
				"account_mywallet decimal(18,2)," +
				"account_money decimal(18,2)," +
				"discount decimal(18,2)," +
				"received decimal(18,2)" +
				");";
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
	}
	
	public void createCustomerCommentsTable(){
		
		// findAllComments reads mobile to source as indexes 1 to 6, and the "last comments"
		// queries read comments_time at index 5.
		String DATABASE_CREATE = " create table if not exists customer_comments " +
				"(c_id integer primary key autoincrement," +
				"mobile varchar(15)," +
				"orderid varchar(20)," +
				" comments varchar(512)," +
				" comments_type int(10)," +
				" comments_time varchar(20)," +
				"source int(10)" +
				");";
		dbHelper.getWritableDatabase().execSQL(DATABASE_CREATE);
	}

	/**
	 * Binds the logon fields from LogonInfoObj and the three counters from CustomerInfo, in the
	 * same order as the column list.
	 */
	public void saveLogonInfo(){
		
		dbHelper.getWritableDatabase().execSQL(
				"insert into logoninfo ( mobile, status,usermobile,username,messagenumber,drunknumber1,drunknumber2) values(?,?,?,?,?,?,?)", new Object[] {
                        LogonInfoObj.getInstance().getMobile(),
                        LogonInfoObj.getInstance().getStatus(),
                        LogonInfoObj.getInstance().getUsermobile(),
                        LogonInfoObj.getInstance().getUsername(),
                        CustomerInfo.getInstance().getMessagenumber(),
                        CustomerInfo.getInstance().getDrunknumber1(),
                        CustomerInfo.getInstance().getDrunknumber2()});
		// Reads last_insert_rowid on the same connection right after the insert, so the
		// singleton's lid equals the new row's lid; updateLogonInfo matches on that value, so
		// skipping this would make later updates hit no row.
		LogonInfoObj.getInstance().setLid((int) DatabaseUtils.longForQuery(dbHelper.getWritableDatabase(), "select last_insert_rowid()", null));
	}
	
	/**
	 * Unlike the other inserts, t_id is given explicitly; a value that already exists in
	 * client_terminalinfo breaks the primary key and execSQL throws an SQLException.
	 */
	public void saveTerminalInfo(){
		
		dbHelper.getWritableDatabase().execSQL(
				"insert into client_terminalinfo (t_id,mac_id, phone_number,os_type,os_version,type) values(?,?,?,?,?,?)",new Object[]{
						TerminalInfoObj.getInstance().getT_id(),
						TerminalInfoObj.getInstance().getMac_id(),
						TerminalInfoObj.getInstance().getPhone_number(),
						TerminalInfoObj.getInstance().getOs_type(),
						TerminalInfoObj.getInstance().getOs_version(),
						TerminalInfoObj.getInstance().getType()});
		
		
	}
	
	/**
	 * All eight values, including op_id, come from the shared ClientOperationObj instance; a
	 * duplicate op_id fails the primary key the same way as in saveTerminalInfo.
	 */
	public void saveOperation(ClientOperationObj coObj){
		
		dbHelper.getWritableDatabase().execSQL(
				"insert into client_operation (op_id,module_id, type,op_desc,op_time,mac_id,net_mode,channel) values(?,?,?,?,?,?,?,?)", new Object[]{
						ClientOperationObj.getInstance().getOp_id(),
						ClientOperationObj.getInstance().getModule_id(),
						ClientOperationObj.getInstance().getType(),
						ClientOperationObj.getInstance().getOp_desc(),
						ClientOperationObj.getInstance().getOp_time(),
						ClientOperationObj.getInstance().getMac_id(),
						ClientOperationObj.getInstance().getNet_mode(),
						ClientOperationObj.getInstance().getChannel()});
		
	}
	
	/**
	 * helpid is left out, so SQLite assigns the next autoincrement id.
	 */
	public void saveHelpInfo(){
		
		dbHelper.getWritableDatabase().execSQL(
				"insert into helpinfo (title, answer) values (?,?)", new Object[]{
						HelpInfo.getInstance().getTitle(),
						HelpInfo.getInstance().getAnswer()});
		
	}
	
	/**
	 * Each title becomes its own row and each execSQL commits on its own, so a failure part way
	 * leaves the earlier titles stored.
	 */
	public void saveCouponadInfo(){
		
		if(CouponadObj.getInstance().getTitles().length>0){
			
			for (int i=0;i<CouponadObj.getInstance().getTitles().length;i++){
				
				dbHelper.getWritableDatabase().execSQL(
						"insert into couponadinfo (title) values (?)", new Object[]{
								CouponadObj.getInstance().getTitles()[i]});
			}				
		}
		
		
	}
	
	/**
	 * Values come from OrderInfo.getInstance(), the shared current order; saveNewOrderInfo uses
	 * the separate getInstanceNewOrder instance with the same column order.
	 */
	public void saveOrderInfo(){
		
		dbHelper.getWritableDatabase().execSQL(
				"insert into orderinfo (orderid,usermobile,driverid,starttime,startaddr,endaddr,number," +
				"coupon,contactmobile,contactname,createtime,status,receivable,account_coupon,account_discount,account_giftcard,account_mywallet," +
				"account_money,discount,received) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
						OrderInfo.getInstance().getOrderid(),
						OrderInfo.getInstance().getUsermobile(),
						OrderInfo.getInstance().getDriverid(),
						OrderInfo.getInstance().getStarttime(),
						OrderInfo.getInstance().getStartaddr(),
						OrderInfo.getInstance().getEndaddr(),
						OrderInfo.getInstance().getNumber(),
						OrderInfo.getInstance().getCoupon(),
						OrderInfo.getInstance().getContactmobile(),
						OrderInfo.getInstance().getContactname(),
						OrderInfo.getInstance().getCreatetime(),
						OrderInfo.getInstance().getStatus(),
						OrderInfo.getInstance().getReceivable(),
						OrderInfo.getInstance().getAccount_coupon(),
						OrderInfo.getInstance().getAccount_discount(),
						OrderInfo.getInstance().getAccount_giftcard(),
						OrderInfo.getInstance().getAccount_mywallet(),
						OrderInfo.getInstance().getAccount_money(),
						OrderInfo.getInstance().getDiscount(),
						OrderInfo.getInstance().getReceived()});
		
	}
	
	/**
	 * Only the stored mobile is masked; the other comment fields are written as held by the
	 * CommentsInfo singleton.
	 */
	public void saveCustomerComments(){
		
		String mobile= CommentsInfo.getInstance().getMobile();	
		String maskedMobile = "";
		String head_mobile = "";
		String end_mobile ="";
		// A null or empty mobile skips masking and stores the empty string.
		if(mobile != null && !mobile.equals("")){
			head_mobile = mobile.substring(0, 3);	//获取手机号前3位
			// Example: "13812345678" has length 11, so substring(7, 10) gives "567" and the stored
			// value is "138****567". The mobile needs at least four characters, or substring
			// throws StringIndexOutOfBoundsException.
			end_mobile = mobile.substring(mobile.length()-4, mobile.length()-1);	//获取手机号倒数第4到第2位
			maskedMobile = head_mobile+"****"+end_mobile;
		}
		dbHelper.getWritableDatabase().execSQL(
				"insert into customer_comments (mobile,orderid,comments,comments_type,comments_time,source) values(?,?,?,?,?,?)", new Object[]{
						maskedMobile,
						CommentsInfo.getInstance().getOrderid(),
						CommentsInfo.getInstance().getComments(),
						CommentsInfo.getInstance().getCommentstype(),
						CommentsInfo.getInstance().getCommentstime(),
						CommentsInfo.getInstance().getSource()});
		
	}
	
	/**
	 * Rows are matched on orderid, not on oid, so no match changes nothing and several rows with
	 * that orderid are all overwritten. The orderid value is bound last to fill the final
	 * placeholder.
	 */
	public void updateOrderInfo(OrderInfo orderinfo){
		
		dbHelper.getWritableDatabase().execSQL(
				"update orderinfo set usermobile=?, driverid=?, starttime=?, startaddr=?, endaddr=?, number=?, coupon = ?, contactmobile =?," +
				"contactname=?, createtime=?,status=?, receivable=?,account_coupon=?,account_discount=?," +
				"account_giftcard=?,account_mywallet=?,account_money=?,discount=?,received=? where orderid =?", new Object[]{
						orderinfo.getUsermobile(),
						orderinfo.getDriverid(),
						orderinfo.getStarttime(),
						orderinfo.getStartaddr(),
						orderinfo.getEndaddr(),
						orderinfo.getNumber(),
						orderinfo.getCoupon(),
						orderinfo.getContactmobile(),
						orderinfo.getContactname(),
						orderinfo.getCreatetime(),
						orderinfo.getStatus(),
						orderinfo.getReceivable(),
						orderinfo.getAccount_coupon(),
						orderinfo.getAccount_discount(),
						orderinfo.getAccount_giftcard(),
						orderinfo.getAccount_mywallet(),
						orderinfo.getAccount_money(),
						orderinfo.getDiscount(),
						orderinfo.getReceived(),
						orderinfo.getOrderid()});
	}
	
	/**
	 * Refreshes the current user's orders: every locally stored order with status '已受理' for the
	 * logged-in mobile is deleted first, then each list entry is inserted as a new row. A null
	 * list leaves the table untouched.
	 */
	public void saveOrderList(List orderLs){
		
		if(orderLs!=null){
			
			String[] orderids = findArrayHandleOrder();	//查询出所有已受理的orderid数组
			
			if(orderids.length>0){
				
				for (int j=0;j<orderids.length;j++){
					
					// Deleting by orderid removes every row sharing that id, so an accepted order
					// that appears again in orderLs is not stored twice.
					dbHelper.getWritableDatabase().execSQL(
							"delete from orderinfo where orderid=?", new Object[]{
									orderids[j]});
				}
			}
			
			for (int i=0;i<orderLs.size();i++){
				
				// The fresh OrderInfo is replaced at once by the list element; the cast throws
				// ClassCastException if the list holds anything other than OrderInfo.
				OrderInfo orderinfo = new OrderInfo();
				orderinfo = (OrderInfo) orderLs.get(i);
				dbHelper.getWritableDatabase().execSQL(
						"insert into orderinfo (orderid,usermobile,driverid,starttime,startaddr,endaddr,number," +
						"coupon,contactmobile,contactname,createtime,status,receivable,account_coupon,account_discount,account_giftcard,account_mywallet," +
						"account_money,discount,received) " +
						"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
								orderinfo.getOrderid(),
								orderinfo.getUsermobile(),
								orderinfo.getDriverid(),
								orderinfo.getStarttime(),
								orderinfo.getStartaddr(),
								orderinfo.getEndaddr(),
								orderinfo.getNumber(),
								orderinfo.getCoupon(),
								orderinfo.getContactmobile(),
								orderinfo.getContactname(),
								orderinfo.getCreatetime(),
								orderinfo.getStatus(),
								orderinfo.getReceivable(),
								orderinfo.getAccount_coupon(),
								orderinfo.getAccount_discount(),
								orderinfo.getAccount_giftcard(),
								orderinfo.getAccount_mywallet(),
								orderinfo.getAccount_money(),
								orderinfo.getDiscount(),
								orderinfo.getReceived()});
			}
		}

	}
	
	/**
	 * Same insert as saveOrderInfo, but every value comes from OrderInfo.getInstanceNewOrder().
	 */
	public void saveNewOrderInfo(){
		
		dbHelper.getWritableDatabase().execSQL(
				"insert into orderinfo (orderid,usermobile,driverid,starttime,startaddr,endaddr,number," +
				"coupon,contactmobile,contactname,createtime,status,receivable,account_coupon,account_discount,account_giftcard,account_mywallet," +
				"account_money,discount,received) " +
				"values(?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)", new Object[]{
						OrderInfo.getInstanceNewOrder().getOrderid(),
						OrderInfo.getInstanceNewOrder().getUsermobile(),
						OrderInfo.getInstanceNewOrder().getDriverid(),
						OrderInfo.getInstanceNewOrder().getStarttime(),
						OrderInfo.getInstanceNewOrder().getStartaddr(),
						OrderInfo.getInstanceNewOrder().getEndaddr(),
						OrderInfo.getInstanceNewOrder().getNumber(),
						OrderInfo.getInstanceNewOrder().getCoupon(),
						OrderInfo.getInstanceNewOrder().getContactmobile(),
						OrderInfo.getInstanceNewOrder().getContactname(),
						OrderInfo.getInstanceNewOrder().getCreatetime(),
						OrderInfo.getInstanceNewOrder().getStatus(),
						OrderInfo.getInstanceNewOrder().getReceivable(),
						OrderInfo.getInstanceNewOrder().getAccount_coupon(),
						OrderInfo.getInstanceNewOrder().getAccount_discount(),
						OrderInfo.getInstanceNewOrder().getAccount_giftcard(),
						OrderInfo.getInstanceNewOrder().getAccount_mywallet(),
						OrderInfo.getInstanceNewOrder().getAccount_money(),
						OrderInfo.getInstanceNewOrder().getDiscount(),
						OrderInfo.getInstanceNewOrder().getReceived()});
		
	}
	
	/**
	 * Matches on the lid that saveLogonInfo or a find method stored in LogonInfoObj; if that id
	 * has no row, the update affects nothing and raises no error.
	 */
	public void updateLogonInfo(){
		
		dbHelper.getWritableDatabase().execSQL(
				"update logoninfo set mobile=?, status=?, usermobile=?, username=?, messagenumber=?, drunknumber1=?, drunknumber2 = ? where lid=?", new Object[]{
						LogonInfoObj.getInstance().getMobile(),
						LogonInfoObj.getInstance().getStatus(),
						LogonInfoObj.getInstance().getUsermobile(),
						LogonInfoObj.getInstance().getUsername(),
						CustomerInfo.getInstance().getMessagenumber(),
						CustomerInfo.getInstance().getDrunknumber1(),
						CustomerInfo.getInstance().getDrunknumber2(),
						LogonInfoObj.getInstance().getLid()});
	}

	/**
	 * All bound values, including the t_id in the where clause, come from the TerminalInfoObj
	 * singleton.
	 */
	public void updateTerminalInfo(TerminalInfoObj terminalInfo){
		
		dbHelper.getWritableDatabase().execSQL(
				"update client_terminalinfo set mac_id=?, phone_number=?, os_type=?, os_version=?, type=? where t_id=?", new Object[]{
						TerminalInfoObj.getInstance().getMac_id(),
						TerminalInfoObj.getInstance().getPhone_number(),
						TerminalInfoObj.getInstance().getOs_type(),
						TerminalInfoObj.getInstance().getOs_version(),
						TerminalInfoObj.getInstance().getType(),
						TerminalInfoObj.getInstance().getT_id()});
		
	}
	
	/**
	 * Values and the op_id key all come from the ClientOperationObj singleton.
	 */
	public void updateOperation(ClientOperationObj coObj){
		
		dbHelper.getWritableDatabase().execSQL(
				"update client_operation set module_id=?, type=?, op_desc=?, op_time=?, mac_id=?, net_mode=?,channel=? where op_id=?", new Object[]{
						ClientOperationObj.getInstance().getModule_id(),
						ClientOperationObj.getInstance().getType(),
						ClientOperationObj.getInstance().getOp_desc(),
						ClientOperationObj.getInstance().getOp_time(),
						ClientOperationObj.getInstance().getMac_id(),
						ClientOperationObj.getInstance().getNet_mode(),
						ClientOperationObj.getInstance().getChannel(),
						ClientOperationObj.getInstance().getOp_id()});
		
	}
	
	/**
	 * Title, answer and the helpid key are read from the HelpInfo singleton.
	 */
	public void updateHelpinfo (HelpInfo helps) {
		
		dbHelper.getWritableDatabase().execSQL(
				"update helpinfo set title=?, answer=? where helpid=?", new Object[]{
						HelpInfo.getInstance().getTitle(),
						HelpInfo.getInstance().getAnswer(),
						HelpInfo.getInstance().getId()});
		
	}
	
	public void deleteItemData(String tableName, Integer id){
		
		// Every table's integer primary key (lid, t_id, op_id, helpid, ...) is its rowid.
		dbHelper.getWritableDatabase().execSQL(
				"delete from "+ tableName +" where rowid=?", new Object[]{id});
		
	}
	
	/**
	 * Returns an open cursor of lid, mobile and status sorted by the given column in descending
	 * order, so the table must have those three columns and keyid must be a column name, as it is
	 * concatenated into the ORDER BY text. The caller owns the cursor and must close it.
	 */
	public Cursor select(String tablename, String keyid){
		
		String[] columns = {KEY_ID,MOBILE,STATUS};
		
		SQLiteDatabase db = dbHelper.getReadableDatabase();
		
		Cursor cursor = db.query(tablename, columns, null, null, null, null, " "+keyid+" desc" );
		
		return cursor;	
	}
	
	/**
	 * Loads only the first row of logoninfo into LogonInfoObj and CustomerInfo; with no rows, both
	 * singletons keep their previous values.
	 */
	public void findAllLogonInfo(String tablename){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from logoninfo", new String[]{});
		
		cursor.moveToFirst();
		
		if(cursor.getCount()>0){
			
			LogonInfoObj.getInstance().setLid(cursor.getInt(0));
			LogonInfoObj.getInstance().setMobile(cursor.getString(1));
			LogonInfoObj.getInstance().setStatus(cursor.getInt(2));
			LogonInfoObj.getInstance().setUsermobile(cursor.getString(3));
			LogonInfoObj.getInstance().setUsername(cursor.getString(4));
			CustomerInfo.getInstance().setMessagenumber(cursor.getString(5));
			CustomerInfo.getInstance().setDrunknumber1(cursor.getString(6));
			CustomerInfo.getInstance().setDrunknumber2(cursor.getString(7));
		}
		cursor.close();
	}
	
	/**
	 * Copies only the first terminal row into TerminalInfoObj; an empty table leaves the singleton
	 * unchanged.
	 */
	public void findAllTerminalInfo(String tablename){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from client_terminalinfo", new String[]{});
		
		cursor.moveToFirst();
		
		if(cursor.getCount()>0){
			
			TerminalInfoObj.getInstance().setT_id(cursor.getInt(0));
			TerminalInfoObj.getInstance().setMac_id(cursor.getString(1));
			TerminalInfoObj.getInstance().setPhone_number(cursor.getString(2));
			TerminalInfoObj.getInstance().setOs_type(cursor.getInt(3));
			TerminalInfoObj.getInstance().setOs_version(cursor.getString(4));
			TerminalInfoObj.getInstance().setType(cursor.getString(5));
		}
	}
	
	/**
	 * Copies only the first operation row into ClientOperationObj; an empty table leaves it
	 * unchanged.
	 */
	public void findAllOperation(String tablename){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from client_operation", new String[]{});
		
		cursor.moveToFirst();
		
		if(cursor.getCount()>0){
			
			ClientOperationObj.getInstance().setOp_id(cursor.getInt(0));
			ClientOperationObj.getInstance().setModule_id(cursor.getString(1));
			ClientOperationObj.getInstance().setType(cursor.getInt(2));
			ClientOperationObj.getInstance().setOp_desc(cursor.getString(3));
			ClientOperationObj.getInstance().setOp_time(cursor.getString(4));
			ClientOperationObj.getInstance().setMac_id(cursor.getString(5));
			ClientOperationObj.getInstance().setNet_mode(cursor.getString(6));
			ClientOperationObj.getInstance().setChannel(cursor.getString(7));
		}
		
	}
	
	/**
	 * Builds a new HelpInfo per row in table order. On an exception the error is logged and the
	 * list built so far is returned, so an empty list can mean no rows or a failed read.
	 */
	public List findAllHelp(){
		
		List ls = new ArrayList();
		
		try{
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from helpinfo", new String[]{});	
			
			cursor.moveToFirst();
			
			for (int i=0;i<cursor.getCount();i++){
				
				HelpInfo helpinfo = new HelpInfo();
				helpinfo.setId(cursor.getInt(0));
				helpinfo.setTitle(cursor.getString(1));
				helpinfo.setAnswer(cursor.getString(2));
								
				ls.add(helpinfo);
				
				cursor.moveToNext();		
			}
		}catch (Exception e) {
			Log.e("读取帮助信息数据库列表异常："+e.getMessage());
			e.printStackTrace();
		}
		
		return ls;
		
	}

	/**
	 * Reads up to maxAd rows into fixed arrays of length 5. Example: 7 rows give len 5 and the
	 * last two rows are not read; 3 rows give len 3 and slots 3 and 4 keep 0 and null.
	 */
	public CouponadObj findAllCouponad(){
		
		CouponadObj cadObj = new CouponadObj();
		try{
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from couponadinfo", new String[]{});	

			cursor.moveToFirst();
			int maxAd = 5;	//最多显示5条广告信息
			
			int len = maxAd;
			if(cursor.getCount()>maxAd){
				len = maxAd;
			}else{
				len = cursor.getCount();
			}
				
			int[] id = new int[maxAd];		//广告ID 数组
			String[] titles = new String[maxAd];	//广告名称 数组
			
			for (int i=0;i<len;i++){			
				id[i] = cursor.getInt(0);
				titles[i] = cursor.getString(1);
				cursor.moveToNext();		
			}
			// The arrays are stored on the shared CouponadObj instance; the returned object is the
			// one constructed at the start of the method.
			CouponadObj.getInstance().setId(id);
			CouponadObj.getInstance().setTitles(titles);
			CouponadObj.getInstance().setId(id);
			CouponadObj.getInstance().setTitles(titles);
		}catch (Exception e) {
			Log.e("读取优惠券广告数据库列表异常："+e.getMessage());
			e.printStackTrace();
		}		
		return cadObj;		
	}
	
	/**
	 * Lists the orders whose usermobile equals the logged-in mobile, newest starttime first and
	 * then by status ascending. starttime is compared as stored, so the order is chronological
	 * only if all rows use the same format. On failure the partial list is returned after logging.
	 */
	public List findAllOrder(){
		
		List ls = new ArrayList();
		
		try{
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from orderinfo where usermobile = ? order by starttime desc,status asc",
							new String[]{String.valueOf(LogonInfoObj.getInstance().getMobile())});
			
			cursor.moveToFirst();
			
			for (int i=0;i<cursor.getCount();i++){
				
				OrderInfo orderinfo = new OrderInfo();
				// Index 0 is oid and is skipped; indexes 1 to 20 follow the column order of
				// createOrderInfoTable.
				orderinfo.setOrderid(cursor.getString(1));
				orderinfo.setUsermobile(cursor.getString(2));
				orderinfo.setDriverid(cursor.getString(3));
				orderinfo.setStarttime(cursor.getString(4));
				orderinfo.setStartaddr(cursor.getString(5));
				orderinfo.setEndaddr(cursor.getString(6));
				orderinfo.setNumber(cursor.getString(7));
				orderinfo.setCoupon(cursor.getString(8)); 
				orderinfo.setContactmobile(cursor.getString(9));
				orderinfo.setContactname(cursor.getString(10));
				orderinfo.setCreatetime(cursor.getString(11));
				orderinfo.setStatus(cursor.getString(12));
				orderinfo.setReceivable(cursor.getString(13));
				orderinfo.setAccount_coupon(cursor.getString(14));
				orderinfo.setAccount_discount(cursor.getString(15));
				orderinfo.setAccount_giftcard(cursor.getString(16));
				orderinfo.setAccount_mywallet(cursor.getString(17));
				orderinfo.setAccount_money(cursor.getString(18));
				orderinfo.setDiscount(cursor.getString(19));
				orderinfo.setReceived(cursor.getString(20));
				
				ls.add(orderinfo);
				cursor.moveToNext();		
			}
			cursor.close();
		}catch (Exception e) {
			Log.e("读取订单信息数据库列表异常："+e.getMessage());
			e.printStackTrace();
		}
		
		return ls;
		
	}

	/**
	 * Loads the logon row with the given lid into LogonInfoObj and CustomerInfo; String.valueOf
	 * turns a null id into the text "null", which matches no row, so the singletons stay
	 * unchanged.
	 */
	public void findLogonInfo(Integer id){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from logoninfo where lid=?", new String[]{String.valueOf(id)});
		
		cursor.moveToFirst();
		
		if(cursor.getCount()>0){
			LogonInfoObj.getInstance().setLid(cursor.getInt(0));
			LogonInfoObj.getInstance().setMobile(cursor.getString(1));
			LogonInfoObj.getInstance().setStatus(cursor.getInt(2));
			LogonInfoObj.getInstance().setUsermobile(cursor.getString(3));
			LogonInfoObj.getInstance().setUsername(cursor.getString(4));
			CustomerInfo.getInstance().setMessagenumber(cursor.getString(5));
			CustomerInfo.getInstance().setDrunknumber1(cursor.getString(6));
			CustomerInfo.getInstance().setDrunknumber2(cursor.getString(7));
			
		}
		
	}

	/**
	 * A missing t_id leaves TerminalInfoObj as it was.
	 */
	public void findTerminalInfo(Integer id){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from client_terminalinfo where t_id=?", new String[]{String.valueOf(id)});
		
		cursor.moveToFirst();
		
		if(cursor.getCount()>0){
			TerminalInfoObj.getInstance().setT_id(cursor.getInt(0));
		        TerminalInfoObj.getInstance().setMac_id(cursor.getString(1));
		        TerminalInfoObj.getInstance().setPhone_number(cursor.getString(2));
		        TerminalInfoObj.getInstance().setOs_type(cursor.getInt(3));
		        TerminalInfoObj.getInstance().setOs_version(cursor.getString(4));
		        TerminalInfoObj.getInstance().setType(cursor.getString(5));			
		}	
	}
		
	public void findClientOperation(Integer id){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from client_operation where op_id=?", new String[]{String.valueOf(id)});
		
		// A new cursor sits before the first row, so moveToNext both moves to row 0 and reports
		// whether there is one.
		if(cursor.moveToNext()){
			
			ClientOperationObj.getInstance().setOp_id(cursor.getInt(0));
			ClientOperationObj.getInstance().setModule_id(cursor.getString(1));
			ClientOperationObj.getInstance().setType(cursor.getInt(2));
			ClientOperationObj.getInstance().setOp_desc(cursor.getString(3));
			ClientOperationObj.getInstance().setOp_time(cursor.getString(4));
			ClientOperationObj.getInstance().setMac_id(cursor.getString(5));
			ClientOperationObj.getInstance().setNet_mode(cursor.getString(6));
			ClientOperationObj.getInstance().setChannel(cursor.getString(7));
		}
	}

	public void findHelpinfo(Integer id){
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from helpinfo where helpid=?", new String[]{String.valueOf(id)});
		
		// With no row for that helpid, HelpInfo keeps its previous values.
		if(cursor.moveToNext()){		
			HelpInfo.getInstance().setId(cursor.getInt(0));
			HelpInfo.getInstance().setTitle(cursor.getString(1));
			HelpInfo.getInstance().setAnswer(cursor.getString(2));
		}	
	}
	
	/**
	 * count(*) always yields exactly one row, so getLong(0) has a value to read even when the
	 * table is empty. The table name is concatenated into the SQL.
	 */
	public long getDataCount(String tableName){
		
		Cursor cursor=dbHelper.getReadableDatabase().rawQuery("select count(*) from "+tableName, null);
		
		cursor.moveToFirst();
		
		long count = cursor.getLong(0);
		cursor.close();
		return count;
		
	}
	
	/**
	 * 数据存储关闭
	 */
	public void close() {
		
		 if(dbHelper!=null){  
	            dbHelper.close();  
	        }  
	}
	
	/**
	 * Returns the createtime text of the logged-in user's order with the greatest createtime, or
	 * null when that user has no orders. createtime is varchar, so "greatest" is by text
	 * comparison.
	 */
	public String findCreatetimeOfLastOrder(){
		
		String createtime = null;
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from orderinfo where usermobile = ? order by createtime desc limit 1",
							new String[]{String.valueOf(LogonInfoObj.getInstance().getMobile())});
		
		cursor.moveToFirst();
		
		if (cursor.getCount()>0){
			
			// Index 11 is the createtime column in the orderinfo layout.
			createtime= cursor.getString(11);
			
		}
		
		return createtime;
		
	}
	
	
	/**
	 * Joins the orderids of the user's accepted orders, newest createtime first, with commas.
	 * Example: rows "A1" then "B2" give "A1,B2"; no rows or an exception give null.
	 */
	public String findAllHandleOrder(){
		
		String orderids=null;
		
		try{
			
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from orderinfo where status = '已受理' and usermobile = ? order by createtime desc",
								new String[]{String.valueOf(LogonInfoObj.getInstance().getMobile())});
			
			cursor.moveToFirst();
			
			for (int i=0;i<cursor.getCount();i++){
				
				String orderid = cursor.getString(1);
				if(i==0){				
					orderids = orderid;					
				}else {			
					orderids = orderids+","+orderid;					
				}							
				cursor.moveToNext();		
			}
		}catch(Exception e){
			Log.e(e.getMessage());
			e.printStackTrace();
			orderids=null;
		}
		return orderids;
	}
	
	/**
	 * Same query as findAllHandleOrder but returned as an array; no rows give an empty array, and
	 * an exception gives null.
	 */
	public String[] findArrayHandleOrder(){
		
		String[] orderids=null;
		
		try{
			
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from orderinfo where status = '已受理' and usermobile = ? order by createtime desc",
								new String[]{String.valueOf(LogonInfoObj.getInstance().getMobile())});
			
			cursor.moveToFirst();
			
			orderids = new String[cursor.getCount()];
			
			for (int i=0;i<cursor.getCount();i++){
				
				String orderid = cursor.getString(1);				
				orderids[i] = orderid;				
				cursor.moveToNext();		
			}
		}catch(Exception e){
			Log.e(e.getMessage());
			e.printStackTrace();
			orderids=null;
		}
		return orderids;
	}

    /**
     * Unlike saveCustomerComments, mobiles are stored exactly as received, without masking. A null
     * list does nothing; each element must be a CommentsInfo or the cast throws.
     */
    public void saveCommentsList(List commentsls){

        if(commentsls!=null) {

            for (int i = 0; i < commentsls.size(); i++) {

                CommentsInfo commentinfo = new CommentsInfo();
                commentinfo = (CommentsInfo) commentsls.get(i);
                dbHelper.getWritableDatabase().execSQL(
                        "insert into customer_comments (mobile,orderid,comments,comments_type,comments_time,source) values(?,?,?,?,?,?)", new Object[]{
                                commentinfo.getMobile(),
                                commentinfo.getOrderid(),
                                commentinfo.getComments(),
                                commentinfo.getCommentstype(),
                                commentinfo.getCommentstime(),
                                commentinfo.getSource()});
            }
        }
    }
	
	/**
	 * Returns comments_time (index 5) of the newest row whose comments_type is 0 or empty, or null
	 * when none exists. Because comments_type has integer affinity, SQLite converts the literal
	 * '0' to the number 0 before comparing.
	 */
	public String findCreatetimeOfLastComments(){
		
		String createtime = null;
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from customer_comments where comments_type = '0' or comments_type = '' order by comments_time desc limit 1", new String[]{});
		
		cursor.moveToFirst();
		
		if (cursor.getCount()>0){			
			createtime= cursor.getString(5);	
		}	
		return createtime;
		
	}
	
	/**
	 * Same as findCreatetimeOfLastComments but for comments_type 1, 2 or 3; comments_time is
	 * varchar, so "newest" is by text order.
	 */
	public String findCreatetimeOfLastOneComments(){
		
		String createtime = null;
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from customer_comments where comments_type = '1' or comments_type = '2' or comments_type = '3' order by comments_time desc limit 1", new String[]{});
		
		cursor.moveToFirst();
		
		if (cursor.getCount()>0){			
			createtime= cursor.getString(5);	
		}	
		return createtime;
		
	}
	
	/**
	 * Returns all comments newest comments_time first; index 0, c_id, is not copied. On an
	 * exception the partial list is returned after logging.
	 */
	public List findAllComments(){
		
		List ls = new ArrayList();
		
		try{
			Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from customer_comments order by comments_time desc", new String[]{});
			
			cursor.moveToFirst();
			
			for (int i=0;i<cursor.getCount();i++){
				
				CommentsInfo commentsinfo = new CommentsInfo();
				commentsinfo.setMobile(cursor.getString(1));
				commentsinfo.setOrderid(cursor.getString(2));
				commentsinfo.setComments(cursor.getString(3));
				commentsinfo.setCommentstype(cursor.getString(4));
				commentsinfo.setCommentstime(cursor.getString(5));
				commentsinfo.setSource(cursor.getString(6));

				ls.add(commentsinfo);
				cursor.moveToNext();		
			}
		}catch (Exception e) {
			Log.e("读取订单信息数据库列表异常："+e.getMessage());
			e.printStackTrace();
		}	
		return ls;		
	}
	
	/**
	 * True when at least one comment row carries this orderid. A null orderid becomes the text
	 * "null" through String.valueOf, so it matches only a row whose orderid is that literal text.
	 */
	public boolean isCommentsed(String orderid) {
		
		boolean flag = false;
		
		Cursor cursor = dbHelper.getWritableDatabase().rawQuery("select * from customer_comments where orderid = ?",
				new String[]{String.valueOf(orderid)});
		
		cursor.moveToFirst();
		
		if (cursor.getCount()>0){			
			flag = true;	
		}	
		cursor.close();
		return flag;	
	}
}
