/*
 * Reads text files and HTTP responses into strings and reports the external storage path and free
 * space. It also downloads URLs into files under the external storage root through FileUtils.
 * Read, downStr and the two download methods log errors and return a fallback (empty or partial
 * string, -1) instead of throwing. readHelpFile and getInputStreamFromUrl pass IOException to the
 * caller.
 */
package com.solralor.user_client.utils;

import android.os.Environment;
import android.os.StatFs;

import com.solralor.user_client.db.HelpInfo;
import com.solralor.user_client.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;

/**
 * 文件类
 *
 */
public class SdcardFile
{
	/**
	 * 读取文件
	 *
	 * @param filePath 文件路径(包含文件名)
	 */
	public static String Read(String filePath) {
		FileInputStream fin;
		String res="";
		try {
			fin = new FileInputStream(filePath);
			// The buffer is sized by available() and filled by a single read call, then decoded as
			// UTF-8; if the file cannot be opened, the empty string from above is returned.
			int length = fin.available();
			byte[] buffer = new byte[length];
			fin.read(buffer);
			res = EncodingUtils.getString(buffer, "UTF-8");
			fin.close();
		} catch (FileNotFoundException e) {
			Log.e(e.getMessage());
			e.printStackTrace();
		} catch (Exception e) {
			Log.e(e.getMessage());
			e.printStackTrace();
		}
		return res;
	}
	public static String getExternalStoragePath(){
		//存储器挂载状态
		String SDState = Environment.getExternalStorageState();
		//判断sdcard是否存在且可写
		if(SDState.equals(Environment.MEDIA_MOUNTED) && Environment.getExternalStorageDirectory().canWrite()){
			File path1 = Environment.getExternalStorageDirectory(); //取得sdcard文件路径
			return path1.getPath();
		}	    
		// Returns null when storage is not mounted or not writable, so callers must check before
		// building paths from the result.
		return null;
	}

	public static long getAvailableStore(String filePath){
		StatFs statFs = new StatFs(filePath);
		//获取block的SIZE
		long blocSize = statFs.getBlockSize();
		//可使用的Block的数量
		long availaBlock = statFs.getAvailableBlocks();
		// Both counts are held as long before multiplying, so large volumes do not overflow int;
		// for example, 1000 free blocks of 4096 bytes give 4,096,000.
		return availaBlock*blocSize;
	}
	/**
	 * 读取URL
	 * @param strURL
	 */
	public static String downStr(String strURL) {
		StringBuffer sb = new StringBuffer();
		BufferedReader in = null;
		try {
			URL url = new URL(strURL);
			HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
			in = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
			String inputLine = null;
			// Lines are appended without their line breaks, so a multi-line response comes back
			// joined into one string.
			while ((inputLine = in.readLine()) != null) {
				sb.append(inputLine);
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				Log.e(e.getMessage());
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
	/**
	 * Returns 1 without network access when path + fileName already exists under the storage root.
	 * It returns 0 after a successful download, and -1 if the stream cannot be opened or the write
	 * fails.
	 */
	public static int downFileIfMissing(String strURL,String path,String fileName) {
		InputStream is=null;
		File file=null;
		int result = -1;
		try {
			FileUtils fileUtils = new FileUtils();
			
			//判断文件是否存在
			if(fileUtils.isFileExist(path + fileName)){
				return 1;
			}
			
			is = getInputStreamFromUrl(strURL);
			file = fileUtils.write2SDFromInput(path, fileName, is);
			if(file == null){
				return result;
			}else{
				result = 0;
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				Log.e(e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}
	/**
	 * Same as downFileIfMissing but always downloads and writes over any existing file; returns 0 or -1.
	 */
	public static int downFile(String strURL,String path,String fileName) {
		
		InputStream is=null;
		File file=null;
		int result=-1;
		try {
			FileUtils fileUtils = new FileUtils();
			
			is = getInputStreamFromUrl(strURL);
			file = fileUtils.write2SDFromInput(path, fileName, is);
			if(file == null){
				return result;
			}else{
				result = 0;
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			e.printStackTrace();
		} finally {
			try {
				is.close();
			} catch (Exception e) {
				Log.e(e.getMessage());
				e.printStackTrace();
			}
		}
		return result;
	}
	
	/**
	 * Opens a connection with default settings, which makes a GET request; the caller owns the
	 * returned stream and must close it, as both download methods do in finally.
	 */
	public static InputStream getInputStreamFromUrl(String urlStr)
	throws MalformedURLException, IOException {
		URL url = new URL(urlStr);
		HttpURLConnection urlConn = (HttpURLConnection) url.openConnection();
		return urlConn.getInputStream();
	}
	
	/**
	 * 读取SD卡上的文本文件
	 *
	 * @param filePath 文件路径(包含文件名)
	 */
	public static List<HelpInfo> readHelpFile(String filePath) throws IOException {
		List<HelpInfo> helpList = new ArrayList<HelpInfo>();
		FileInputStream fis;

		FileUtils fileUtils = new FileUtils();
		// 得到SD路径
		String path = fileUtils.getSDPATH();

		// The path is relative to the external storage root, and the text is decoded as GBK,
		// unlike the UTF-8 used by Read.
		fis = new FileInputStream(path + filePath);
		InputStreamReader reader = new InputStreamReader(fis, "GBK");
		BufferedReader bufferedReader = new BufferedReader(reader);

		while (true) {
			String instring = bufferedReader.readLine();
			if (instring == null) {
				break;
			}
			instring = instring.trim();
			if(instring.length()!=0){
				HelpInfo help = new HelpInfo();
				// 每行格式为 标题:答案
				String[] helps = instring.split(":", 2);
				String title = "";
				String answer = "";
				if (helps.length > 1) {
					title = helps[0];
					answer = helps[1];
				}
				help.setAnswer(answer);
				help.setTitle(title);
				helpList.add(help);
				
				Log.v("帮助信息：" + title);
			}
		}
		reader.close();
		return helpList;
	}
}
