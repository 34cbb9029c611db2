/*
 * Holds app-wide mutable state in public static fields that any class reads and writes directly:
 * search results, jokes, coupons, map-picking flags and a contact index. The object from
 * getInstance has no instance fields, so all shared state lives in the statics.
 */
package com.solralor.user_client.utils;

import com.baidu.mapapi.MKPoiInfo;
import com.solralor.user_client.coupon.CouponObj;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 系统公共类
 *
 */
public class SysConfig
{
	//用户数据库
	public static final String DATABASE_NAME="SolralorClientDb";
	
	public static final int DATABASE_VERSION=2;
	
	/**
	 * Created when the class loads, so getInstance never returns null.
	 */
	private static SysConfig instance = new SysConfig();
	
	//搜索地址返回值
	public static List<MKPoiInfo> result;
	
	//笑话
	public static List<String> jokes = new ArrayList<String>();
	
	//优惠券
	public static List<CouponObj> couponList = new ArrayList<CouponObj>();
	
	//订单添加起点选地图
	public static boolean START_ADDRESS_FLAG=false;
	public static String START_ADDRESS_STR="";
	
	//优惠券地图选值
	public static List<Map<String, Object>> listData = new ArrayList<Map<String,Object>>();  
	public static boolean listData_flag=false;
	// 地图中心点坐标
	public static boolean is_move_map=false;
	// 查找司机
	public static boolean is_popup_search=false;
	public static boolean driverFlag=true;
	
	public static boolean is_contact_add=false;
	public static boolean my_is_contact_add=false;
	//添加联系人的集合下标
	public static int phone_index=0;
	
	public static SysConfig getInstance()
	{
		return instance;
	}
	

	
}
