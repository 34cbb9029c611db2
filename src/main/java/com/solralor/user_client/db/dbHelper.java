/*
 * Creates and versions the app's local SQLite database. onCreate builds seven tables: logoninfo,
 * client_terminalinfo, client_operation, helpinfo, couponadinfo, orderinfo and customer_comments.
 * onUpgrade drops all seven and calls onCreate again. Column names for the first five tables come
 * from the constants below, while the last two are written as literal SQL.
 */
package com.solralor.user_client.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class dbHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "SolralorClientDb";
	private static final int DATABASE_VERSION = 1;

	// 通用字段
	private static final String KEY_ID1 = "t_id";// 终端信息表主建
	private static final String KEY_ID2 = "op_id";// 用户操作信息表主建
	private static final String KEY_ID = "lid";// 登录主建
	
	// Database Table 1
	private static final String TABLE_NAME = "logoninfo"; // info table mobile

	private static final String MOBILE = "mobile"; // 手机号
	private static final String STATUS = "status"; // 登录状态
	private static final String USERMOBILE = "usermobile";
	private static final String USERNAME = "username";
	private static final String MESSAGENUMBER = "messagenumber";
	private static final String DRUNKNUMBER1 = "drunknumber1";
	private static final String DRUNKNUMBER2 = "drunknumber2";

	// Database Table 2
	private static final String TABLE_NAME1 = "client_terminalinfo";

	/**
	 * Shared by two tables: client_terminalinfo declares it varchar(32) and client_operation
	 * declares it integer(32).
	 */
	private static final String MAC_ID = "mac_id"; // mac地址
	private static final String PHONE_NUMBER = "phone_number"; // 手机号
	private static final String OS_TYPE = "os_type"; // 终端类型
	private static final String OS_VERSION = "os_version"; // ROM版本
	/**
	 * Also reused: varchar(32) in client_terminalinfo and integer(10) in client_operation.
	 */
	private static final String TYPE = "type"; // App类别
	
	// Database Table 3
	private static final String TABLE_NAME2 = "client_operation";

	private static final String MODULE_ID = "module_id"; // 功能模块
	private static final String OP_DESC = "op_desc"; // op描述信息
	private static final String OP_TIME = "op_time"; // op时间
	private static final String NET_MODE = "net_mode"; // 联网模式
	private static final String CHANNEL = "channel"; // 渠道

	// Database table 4
	private static final String TABLE_NAME3 = "helpinfo";

	private static final String HELP_ID = "helpid"; // 帮助id
	/**
	 * Names a column in both helpinfo and couponadinfo.
	 */
	private static final String TITLE = "title"; // 标题
	private static final String ANSWER = "answer"; // 回答
	
	// Database table 5
	private static final String TABLE_NAME4 = "couponadinfo";

	private static final String COUPONAD_ID = "couponad_id"; // 优惠广告id
	
	/**
	 * The database is opened as SolralorClientDb at DATABASE_VERSION. Raising that number makes
	 * SQLiteOpenHelper call onUpgrade on existing installs.
	 */
	public dbHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	/**
	 * SQLiteOpenHelper calls this only when the database file has no schema yet; "if not exists"
	 * makes a repeated run skip tables that are already present instead of failing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Table 1
		String DATABASE_CREATE = " create table if not exists " + TABLE_NAME
				+ " (" + KEY_ID + " integer primary key autoincrement,"
				+ MOBILE + " varchar(15), " + STATUS + " integer(15), " + USERMOBILE + " varchar(15), " + USERNAME + " varchar(15), "
				+ MESSAGENUMBER + " varchar(15), " + DRUNKNUMBER1 + " varchar(15), " + DRUNKNUMBER2 + " varchar(15)" + ");";
		// SQLite accepts these declared sizes but does not enforce them, so a varchar(15) column
		// stores longer text unchanged.
		db.execSQL(DATABASE_CREATE);

		// Table 2
		DATABASE_CREATE = " create table if not exists " + TABLE_NAME1 + " ("
				+ KEY_ID1 + " integer primary key autoincrement," + MAC_ID
				+ " varchar(32), " + PHONE_NUMBER + " varchar(15), " + OS_TYPE
				+ " integer(15)," + OS_VERSION + " varchar(32), " + TYPE + " varchar(32)" + "); ";
		db.execSQL(DATABASE_CREATE);

		// Table 3
		DATABASE_CREATE = " create table if not exists " + TABLE_NAME2 + " ("
				+ KEY_ID2 + " integer primary key autoincrement," + MODULE_ID
				+ " varchar(32), " + TYPE + " integer(10), " + OP_DESC
				+ " varchar(256), " + OP_TIME + " datetime," + MAC_ID + " integer(32)," + NET_MODE + " varchar(32)," + CHANNEL + " varchar(32)" + "); ";
		db.execSQL(DATABASE_CREATE);
		
		// Table 4
		DATABASE_CREATE = " create table if not exists " + TABLE_NAME3 + " ("
				+ HELP_ID + " integer primary key autoincrement," + TITLE
				+ " varchar(256), " + ANSWER + " varchar(512)" + "); ";
		db.execSQL(DATABASE_CREATE);
		
		// Table 5
		DATABASE_CREATE = " create table if not exists " + TABLE_NAME4 + " ("
				+ COUPONAD_ID + " integer primary key autoincrement," + TITLE
				+ " varchar(256)" + "); ";
		db.execSQL(DATABASE_CREATE);
		
		// Table 6
		DATABASE_CREATE = " create table if not exists orderinfo (oid integer primary key autoincrement,orderid varchar(20),usermobile varchar(15), driverid integer(11), starttime varchar(20), startaddr varchar(30), endaddr varchar(30), number integer(11), coupon varchar(64),contactmobile varchar(15),contactname varchar(20),createtime varchar(20),status varchar(15),receivable decimal(18,2),account_coupon decimal(18,2),account_discount decimal(18,2),account_giftcard decimal(18,2),account_mywallet decimal(18,2),account_money decimal(18,2),discount decimal(18,2),received decimal(18,2));";
		// SQLite gives decimal(18,2) numeric affinity rather than fixed-point storage, so amounts
		// are read back as integers or reals.
		db.execSQL(DATABASE_CREATE);
		
		// Table 7
		DATABASE_CREATE = " create table if not exists customer_comments (c_id integer primary key autoincrement,mobile varchar(15),orderid varchar(20), comments varchar(512), comments_type int(10), comments_time varchar(20),source int(10));";
		db.execSQL(DATABASE_CREATE);
	}

	/**
	 * Runs when DATABASE_VERSION is higher than the stored version. Every table is dropped before
	 * it is rebuilt, so all local rows are lost on any upgrade; for example, moving from 1 to 2
	 * empties orderinfo and logoninfo.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME);
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME1);
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME2);
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME3);
		db.execSQL(" DROP TABLE IF EXISTS " + TABLE_NAME4); 
		db.execSQL(" DROP TABLE IF EXISTS orderinfo");
		db.execSQL(" DROP TABLE IF EXISTS customer_comments");
		// Rebuilds through onCreate so an upgraded database ends up with the same tables as a
		// fresh install.
		onCreate(db);
	}
}
