package com.solralor.user_client.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.solralor.user_client.R;
import com.solralor.user_client.log.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 文件操作类
 *
 *
 */
public class FileUtils {
	/**
	 * Base directory on external storage, ending in "/", so callers pass paths with no leading
	 * slash; for example "a/" plus "b.txt" gives SDPATH + "a/b.txt".
	 */
	private String SDPATH;

	public String getSDPATH() {
		return SDPATH;
	}
	/**
	 * The path is read once, when the object is built; a later change in the storage mount is not
	 * seen by this instance.
	 */
	public FileUtils() {
		//得到当前外部存储设备的目录
		SDPATH = Environment.getExternalStorageDirectory()+"/";
	}

	/**
	 * 在SD卡上创建文件
	 *
	 * @throws IOException
	 */
	public File creatSDFile(String fileName) throws IOException {
		// createNewFile returns false without throwing if the file already exists, so an existing
		// file is returned as it is and then written over by the caller.
		File file = new File(SDPATH + fileName);
		file.createNewFile();
		return file;
	}

	/**
	 * 在SD卡上创建目录
	 *
	 * @param dirName
	 */
	public File creatSDDir(String dirName) {
		// mkdir creates only the last part of the path; if a parent directory is missing, no
		// directory is made and the result is not checked.
		File dir = new File(SDPATH + dirName);
		dir.mkdir();
		return dir;
	}

	/**
	 * 判断SD卡上的文件是否存在
	 */
	public boolean isFileExist(String fileName) {
		File file = new File(SDPATH + fileName);
		return file.exists();
	}

	/**
	 * 将一个InputStream里面的数据写入到SD卡中
	 */
	public File write2SDFromInput(String path, String fileName,
			InputStream input) {
		// Returns null when the file could not be created or written in full; downFile and
		// downFileIfMissing read null as failure.
		File file = null;
		OutputStream output = null;
		try {
			//创建目录
			creatSDDir(path);
			//创建文件
			file = creatSDFile(path + fileName);

			// The data is copied in 4 KB chunks, so large downloads are never held in memory all
			// at once.
			output = new FileOutputStream(file);
			//读取大文件
			byte[] buffer = new byte[4 * 1024];

			int len;
			while ((len = input.read(buffer)) != -1) {
				output.write(buffer, 0, len);
			}
			output.flush();
		} catch (Exception e) {
			e.printStackTrace();
			file = null;
		} finally {
			try {
				// If creating the directory or the file throws, output is still null here; the
				// NullPointerException this causes is caught and printed by the inner catch.
				output.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	/**
	 * 保存图片到sdcard
	 */
	public void saveMyBitmap(String bitName,Bitmap mBitmap) {  

		//得到SD卡路径
		File f = new File(SDPATH + "SolralorUserClient/"+ bitName + ".jpg"); 
		creatSDDir("SolralorUserClient");
		//创建文件
		try {  
			// Writes to SDPATH + "SolralorUserClient/" + bitName + ".jpg", in the folder made above.
			f.createNewFile();  
		} catch (IOException e) {  
			Log.e("在保存图片时出错：" + e.toString());
		}  

		FileOutputStream fOut = null;  
		try {  
			// If the stream cannot be opened, fOut stays null and the compress and flush calls
			// after it will throw.
			fOut = new FileOutputStream(f);  
		} catch (FileNotFoundException e) {  
			e.printStackTrace();  
		}  
		//写入图片
		mBitmap.compress(Bitmap.CompressFormat.JPEG, 100, fOut);  
		try {  
			fOut.flush();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
		try {  
			fOut.close();  
		} catch (IOException e) {  
			e.printStackTrace();  
		}  
	}  


	public static List<String> readJoke(Context context) {
		List<String> lists = new ArrayList<String>();

		// Returns one list entry for each line of the raw resource "joke", decoded with the
		// platform default charset. A read error ends the list early and returns the lines read so
		// far.
		InputStream in = context.getResources().openRawResource(R.raw.joke);  
		BufferedReader br = new BufferedReader(new InputStreamReader(in));  
		String str = null;  
		try {
			while ((str = br.readLine()) != null) {
				lists.add(str);

			}
			br.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return lists;  
	}

	/**
	 * 根据文件路径删除文件
	 * @param fileName 文件名称
	 */        
	public void deleteFile(String fileName) {
		// Missing files are ignored. The boolean from delete() is discarded, so a failed delete
		// gives no sign to the caller.
		try{
			File file = new File(SDPATH + fileName);
			if (file.exists()) {
				file.delete();
			}
		}catch(Exception e){
			Log.e(e.getMessage());
			e.printStackTrace();
		}
	}
}
