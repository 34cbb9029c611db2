/*
 * Formats messages with a timestamp and the caller's class, method and line, then sends them to
 * Android logcat under a fixed or given tag. Only e() also appends the formatted text to a file on
 * external storage through writelog, whose name depends on the terminal's MAC id. All state is
 * static; the held instance adds nothing to the calls.
 */
package com.solralor.user_client.log;

import android.os.Environment;
import android.text.format.Time;

import com.solralor.user_client.db.TerminalInfoObj;
import com.solralor.user_client.utils.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.RandomAccessFile;

public class Log {
	
	
	
	
	public static final String TAG = "SOLRALOR ------ ";
	/**
	 * Created eagerly at class load; every logging method is static and does not use it.
	 */
	private static Log instance = new Log();

	/**
	 * Log单例，用于从外部获取唯一实例。
	 * */
	public static Log getInstance() {
		return instance;
	}

	public static void v(String msg) {
		android.util.Log.v(TAG, appendMsgAndInfo(msg));
	}

	public static void v(String tag, String msg) {
		android.util.Log.v(tag, appendMsgAndInfo(msg));
	}

	public static void d(String msg) {
		android.util.Log.v(TAG, appendMsgAndInfo(msg));
	}

	public static void i(String msg) {
		android.util.Log.v(TAG, appendMsgAndInfo(msg));
	}

	public static void w(String msg) {
		android.util.Log.v(TAG, appendMsgAndInfo(msg));
	}

	/**
	 * appendMsgAndInfo runs twice here, so the logcat line and the file line can carry timestamps
	 * that differ by a second.
	 */
	public static void e(String msg) {
		android.util.Log.v(TAG, appendMsgAndInfo(msg));
		writelog(appendMsgAndInfo(msg));
	}
	
	/**
	 * 获取当前详细信息:包括执行当前方法的类名，方法名，行数，时间。
	 */
	private static String getCurrentInfo(){
		String curtime = "";
		
		Time mTime = new Time();
        mTime.setToNow();
		int year = mTime.year;
		// Time.month counts from 0, so January becomes 1.
		int month = mTime.month + 1;
		int date = mTime.monthDay;
		int hour = mTime.hour;
		int minute = mTime.minute;
		int second = mTime.second;
		// Fields are not zero-padded: hour 9, minute 7, second 4 print as "9:7:4".
		curtime = String.valueOf(year) + "-" +
                   String.valueOf(month) + "-" + 
                   String.valueOf(date) + " " + 
                   String.valueOf(hour) + ":" + 
                   String.valueOf(minute) + ":" + 
                   String.valueOf(second);
		
		final StackTraceElement[] stackTrace = Thread.currentThread().getStackTrace();
		// The depth is fixed, so reaching getCurrentInfo through any chain other than a public
		// logging method, then appendMsgAndInfo, reports a different frame.
		StackTraceElement targetEle = stackTrace[5];
		curtime += "(" + targetEle.getClassName() + "." + targetEle.getMethodName() + ":" + targetEle.getLineNumber() + ")";
									
		return curtime;
	}
    /**
	 * 获取当前详细信息和相应的msg内容，
	 */
	private static String appendMsgAndInfo(String msg){
		
		return getCurrentInfo() + " " + msg;
	}
	
	public static void writelog(String msg) {
		try{
			if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				String logpath = "";
				String macId = TerminalInfoObj.getInstance().getMac_id();
				// A null or empty MAC id falls back to a shared file name without the suffix.
				if(macId != null && !macId.equals("")){
					logpath = "/SolralorUserClient/diidylog_" + macId + ".log";
				}else{
					logpath = "/SolralorUserClient/diidylog.log";
				}

				File file = new File(Environment.getExternalStorageDirectory(), logpath);
				FileUtils fileUtils = new FileUtils();
				if(!fileUtils.isFileExist(logpath)) {
					fileUtils.creatSDDir("SolralorUserClient");
					file = fileUtils.creatSDFile(logpath);
				}
			    RandomAccessFile raf = new RandomAccessFile(file, "rw");
				// Seeking to the current length makes each write append rather than overwrite.
				raf.seek(file.length());
				raf.write(msg.getBytes());
				raf.write('\n');
				raf.close();
			}
		} catch (FileNotFoundException e) {
			// Failures go through v(), which does not call writelog, so a write error cannot
			// recurse.
			v(e.toString());
			e.printStackTrace();
		} catch (Exception e) {
			v(e.toString());
			e.printStackTrace();
		}
		
	}
}
