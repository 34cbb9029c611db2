/*
 * Shows the About screen with static HTML text and a button that checks for a newer client. The
 * check runs on a worker thread and reports back only through Message codes handled by the
 * handler, which shows the wait popup, closes it, then shows an optional or forced upgrade dialog,
 * an "up to date" alert, or an error toast. Accepting an upgrade starts Downloadapk, which streams
 * the APK to external storage while updating a progress dialog, then opens the system installer.
 */
package com.solralor.user_client.more;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solralor.my_view.MyActivity;
import com.solralor.my_view.MyApplication;
import com.solralor.user_client.R;
import com.solralor.user_client.log.Log;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.SdcardFile;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class AboutActivity extends MyActivity {
	private View btn_back;
	private TextView tvTitle;

	private View btn_next;
	private TextView tvAbout;

	/**
	 * Message codes shared by the worker threads and the handler; the handler dispatches on
	 * msg.what.
	 */
	protected static final int UPDATE_DIALOG = 1;
	protected static final int DOWN_ERROR = 0;
	protected static final int UPDATE_FORCE_DIALOG = 2;
	protected static final int CLOSE_INFO = 3;
	protected static final int CHECKING = 4;
	protected static final int UPDATE_NO = 5;
	private Button btn_update;
	private TextView tvVersion;
	/**
	 * Created on the main thread, so every dialog and popup is shown on the UI thread even when
	 * the message comes from a worker.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Once the user has left the screen, only the wait popup is closed: no dialog is shown
			// for a finished activity.
			if (msg.what != CLOSE_INFO && isFinishing())
				return;
			switch (msg.what) {

			case UPDATE_DIALOG: {
				MobclickAgent.onEvent(AboutActivity.this, Constants.FUNC_VERSION);
				AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
				String uptxt = (String) msg.obj; // desc.txt, fetched by the checking thread
				uptxt = "还在用老版本，该升级喽！\n" + uptxt;
				// Cancelable is false, so the back key cannot dismiss it; "取消" only closes the
				// dialog and keeps the old version running.
				builder.setMessage(uptxt).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
					}
				}).setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						Downloadapk();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}

			case UPDATE_FORCE_DIALOG: {
				MobclickAgent.onEvent(AboutActivity.this, Constants.FUNC_VERSION);
				AlertDialog.Builder builder = new AlertDialog.Builder(AboutActivity.this);
				String uptxt = (String) msg.obj; // desc.txt, fetched by the checking thread
				uptxt += "\n老版本不能用了，赶快升级吧！";
				builder.setMessage(uptxt).setCancelable(false).setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						MobclickAgent.onEvent(AboutActivity.this, Constants.FUNC_VERCANCEL);
						MobclickAgent.onEvent(AboutActivity.this, Constants.DIIDYEXIT);
						// On a forced update, declining exits the whole application instead of
						// returning to the screen.
						MyApplication.getInstance().exit();
					}
				}).setPositiveButton("马上升级", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						MobclickAgent.onEvent(AboutActivity.this, Constants.FUNC_VER_UPDATE);
						Downloadapk();
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
				break;
			}

			case DOWN_ERROR: {
                // Also posted when the version check itself throws, not only when the download
                // fails.
                Toast.makeText(getApplicationContext(), "下载新版本失败", Toast.LENGTH_LONG).show();
				break;
			}
			case CLOSE_INFO: {
				AppSetting.closeWaitPopup();
				break;
			}
			case CHECKING: {
				AppSetting.showWaitPopup(AboutActivity.this, "正在检查版本...");
				break;
			}
			case UPDATE_NO: {
                AppSetting.showAlertPopup(AboutActivity.this, "您已是最新版本！", false, true, true);
				break;
			}

			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		MobclickAgent.onEvent(this, Constants.FUNC_ABOUT);
		btn_back = findViewById(R.id.top_back);
		tvTitle = (TextView) findViewById(R.id.top_content);
		btn_next = findViewById(R.id.top_next);
		tvAbout = (TextView) findViewById(R.id.textViewAbout);
		tvTitle.setText("关于示例");
		btn_next.setVisibility(View.GONE);
		String txt = "";
		txt = txt + "<html><body>";
		txt = txt + "<font color='#F77F19'>";
		txt = txt + "<br/>";
		txt = txt + "中国首款不打电话就能约代驾的客户端软件<br/>";
		txt = txt + "<br/>";
		txt = txt + "中国首家推出时租司机，按时长计费的代驾公司<br/>";
		txt = txt + "<br/>";
		txt = txt + "中国首家用司机端软件实现实时计费的代驾公司<br/>";
		txt = txt + "<br/>";
		txt = txt + "中国首家实现代驾行业双向预付费的代驾公司<br/>";
		txt = txt + "<br/>";
		txt = txt + "<br/>";
		txt = txt + "<br/>";
		txt = txt + "</font>";
		txt = txt + "<table>";
		txt = txt + "<tr>";
		txt = txt + "<td style='line-height:12px;'>";
		txt = txt + "<font color='#F77F19'>";
		txt = txt + "官方网站：www.app-vendor.example";
		txt = txt + "<br/>";
		txt = txt + "新浪微博：@示例代驾<br/>";
		txt = txt + "客服电话：4000000000<br/>";
		txt = txt + "商务合作：010-00000000<br/>";
		txt = txt + "示例科技有限公司 版权所有";
		txt = txt + "<br/>";
		txt = txt + "</font>";
		txt = txt + "</td>";
		txt = txt + "</tr>";
		txt = txt + "</table>";
		txt = txt + "</body></html>";
		tvAbout.setText(Html.fromHtml(txt));
		
		btn_update = (Button) findViewById(R.id.buttonUpdateVer);
		tvVersion = (TextView) findViewById(R.id.textViewVersion);
		tvVersion.setText("当前版本：1.9.0");
		
		btn_back.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				AboutActivity.this.finish();
			}
		});
		btn_update.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MobclickAgent.onEvent(AboutActivity.this, Constants.FUNC_CHECKUPDATE);
				// The check runs off the UI thread because UrlConfig.checkUpdate and getUrlContent
				// do network work.
				new Thread(new Runnable() {
					public void run() {
						Message msgStart = new Message();
						msgStart.what = CHECKING;
						handler.sendMessage(msgStart);
						try {
							int isNew = UrlConfig.checkUpdate();
							// Result codes: 1 means optional upgrade, 2 forced upgrade, 0 or below
							// means current. Any other positive value only closes the popup and
							// shows nothing.
							if (isNew > 0) {
								Message msg = new Message();
								// CLOSE_INFO is queued before the result message, so the wait
								// popup is gone before the dialog appears; the handler processes
								// messages in send order.
								msg.what = CLOSE_INFO;
								handler.sendMessage(msg);
								if (isNew == 1) {
									Message msg1 = new Message();
									msg1.what = UPDATE_DIALOG;
									// The update description is fetched here on the worker thread
									// and travels as msg.obj to the dialog text.
									msg1.obj = UrlConfig.getUrlContent("http://www.app-vendor.example/android/client/desc.txt");
									handler.sendMessage(msg1);
								} else if (isNew == 2) {
									Message msg1 = new Message();
									msg1.what = UPDATE_FORCE_DIALOG;
									msg1.obj = UrlConfig.getUrlContent("http://www.app-vendor.example/android/client/desc.txt");
									handler.sendMessage(msg1);
								}
							} else {
								Message msg = new Message();
								msg.what = CLOSE_INFO;
								handler.sendMessage(msg);
								Message msgend = new Message();
								msgend.what = UPDATE_NO;
								handler.sendMessage(msgend);
							}
						} catch (Exception e) {
							Message msg = new Message();
							msg.what = CLOSE_INFO;
							handler.sendMessage(msg);
							Message msgerr = new Message();
							msgerr.what = DOWN_ERROR;
							handler.sendMessage(msgerr);
							Log.e(e.getMessage());
							e.printStackTrace();
						}
					}
				}).start();
			}
		});
	}


	/**
	 * Returns null when external storage is not mounted or when any step throws; the exception is
	 * logged, not rethrown.
	 */
	private File getFileFromServer(String path, ProgressDialog pd) {
		try {
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
				URL url = new URL(path);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				// Only the connect phase gets the 5000 ms limit; reads are not bounded here.
				conn.setConnectTimeout(5000);
				// 获取到文件的大小
				pd.setMax(conn.getContentLength());
				InputStream is = conn.getInputStream();
				// A fixed file name means each download replaces the previous one, since
				// FileOutputStream truncates.
				File file = new File(SdcardFile.getExternalStoragePath(), "solralor.apk");
				FileOutputStream fos = new FileOutputStream(file);
				BufferedInputStream bis = new BufferedInputStream(is);
				byte[] buffer = new byte[1024];
				int len;
				int total = 0;
				// Each read returns up to 1024 bytes; after three full reads total is 3072 and the
				// bar shows that.
				while ((len = bis.read(buffer)) != -1) {
					fos.write(buffer, 0, len);
					total += len;
					// 获取当前下载量
					pd.setProgress(total);
				}
				fos.close();
				bis.close();
				is.close();
				return file;
			} else {
				return null;
			}
		} catch (Exception e) {
			Log.e(e.getMessage());
			e.printStackTrace();
			return null;
		}
	}

	private void installApk(File file) {
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
		startActivity(intent);
	}

	private void unInstallFile() {
		Uri uri = Uri.parse("package:com.gameclient");
		Intent intent = new Intent(Intent.ACTION_DELETE, uri);
		startActivity(intent);
	}
	
	/**
	 * The progress dialog is shown on the UI thread before the worker starts, and the worker gets
	 * the same dialog to update and dismiss.
	 */
	private void Downloadapk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在升级请稍后……");
		pd.show();
		new Thread() {
			public void run() {
				try {
					File file = getFileFromServer("https://www.app-vendor.example/android/client/SolralorUserClient.apk", pd);
					// Waits three seconds after the download returns before the installer is
					// launched.
					sleep(3000);
					installApk(file);
					pd.dismiss(); // 结束掉进度条对话框
				} catch (Exception e) {
					// Any exception from the download, the wait or starting the installer lands
					// here; the dialog is closed and DOWN_ERROR posts the toast through the
					// handler.
					pd.dismiss(); // 下载失败也要结束掉进度条对话框
					Log.e(e.getMessage());
					Message msg = new Message();
					msg.what = DOWN_ERROR;
					handler.sendMessage(msg);
					e.printStackTrace();
				}
			}
		}.start();

	}



}
