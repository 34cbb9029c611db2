/*
 * Shows where the drivers tied to the logged-on mobile are, and runs a shake game. findDrivers
 * fetches the list on a worker thread and hands back to the UI thread through myHandler with arg1
 * 1, where showDrivers rebuilds the map with one MainOverlay and one popup per driver. startShake
 * opens a dialog and registers an accelerometer listener. The first strong reading sets shaking,
 * plays a sound and calls readStory, which fetches a story on a worker thread into the shared
 * ShakeStoryInfo and posts arg1 2. showStory then closes the shake dialog and shows the server's
 * story, or the local joke at the same index.
 */
package com.solralor.user_client.mydriver;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.solralor.my_view.MainOverlay;
import com.solralor.my_view.MyActivity;
import com.solralor.user_client.R;
import com.solralor.user_client.db.LogonInfoObj;
import com.solralor.user_client.utils.AppSetting;
import com.solralor.user_client.utils.Constants;
import com.solralor.user_client.utils.FileUtils;
import com.solralor.user_client.utils.SysConfig;
import com.solralor.user_client.utils.UrlConfig;
import com.umeng.analytics.MobclickAgent;

import java.util.List;
import java.util.Random;

/**
 * 我的司机: the drivers of my open orders on the map, each with a bubble to call him; and shake the
 * phone for a story from the server (one of the app's own jokes when the server has none).
 */
public class MyDriverActivity extends MyActivity {

	private View top_Back, top_Next;
	private TextView top_content;
	private View alertInfo;
	private MapView mMapView;
	/**
	 * Written by the worker thread in findDrivers and read by showDrivers only after its message
	 * arrives.
	 */
	private List<DriverBaseInfo> drivers;

	private SensorManager sensorManager;
	SoundPool soundPool;
	private int shakeSound;
	private Dialog shakeDialog;
	// a story is on its way
	private boolean shaking = false;

	/** arg1 1: the drivers are read; 2: the story is read (arg2 its number). */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any arg1 other than 1 or 2 is ignored.
			switch (msg.arg1) {
			case 1:
				// Closes the wait popup that findDrivers opened before the map is redrawn.
				AppSetting.closeWaitPopup();
				showDrivers();
				break;
			case 2:
				showStory(msg.arg2);
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mydriver);

		top_Back = findViewById(R.id.top_back);
		top_Back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		top_Next = findViewById(R.id.top_next);
		top_Next.setVisibility(View.GONE);
		top_content = (TextView) findViewById(R.id.top_content);
		top_content.setText("我的司机");
		alertInfo = findViewById(R.id.alertInfo);
		mMapView = (MapView) findViewById(R.id.mydriver_MapView);

		findViewById(R.id.driver_location).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findDrivers();
			}
		});
		findViewById(R.id.driver_shake).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startShake();
			}
		});

		sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
		// maxStreams 1, so only one shake sound plays at a time.
		soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 0);
		shakeSound = soundPool.load(this, R.raw.shake, 1);
		// The local jokes are read once into the shared list. readStory's index comes from nextInt
		// over the list's size, which needs at least one joke.
		if (SysConfig.jokes.isEmpty())
			SysConfig.jokes.addAll(FileUtils.readJoke(this));

		findDrivers();
	}

	@Override
	protected void onDestroy() {
		sensorManager.unregisterListener(shakeListener);
		soundPool.release();
		super.onDestroy();
	}

	private void findDrivers() {
		MobclickAgent.onEvent(this, Constants.FUNC_MYDRIVER_POS);
		AppSetting.showWaitPopup(this, "司机位置查询中...");
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The logged-on mobile selects the drivers; showDrivers treats a null result and
				// an empty one alike.
				drivers = UrlConfig.parsePositionDriver(UrlConfig.getUrlContent(UrlConfig
						.positionDriver(LogonInfoObj.getInstance().getMobile())));
				Message msg = new Message();
				msg.arg1 = 1;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	/** Each driver at his place ("lat,lng") with his bubble; the leader in the middle. */
	private void showDrivers() {
		// Old popups and overlays are dropped first, so pressing the location button again does
		// not stack markers.
		mMapView.removeAllViews();
		mMapView.getOverlays().clear();
		if (drivers == null || drivers.size() < 1) {
			alertInfo.setVisibility(View.VISIBLE);
			mMapView.invalidate();
			return;
		}
		alertInfo.setVisibility(View.GONE);
		Drawable marker = getResources().getDrawable(R.drawable.driver_lable);
		for (final DriverBaseInfo driver : drivers) {
			// Example: geo "30.5,114.25" gives GeoPoint(30500000, 114250000).
			String[] geo = driver.getGeo().split(",");
			GeoPoint gp = new GeoPoint((int) (Double.parseDouble(geo[0]) * 1E6), (int) (Double.parseDouble(geo[1]) * 1E6));
			// Each driver gets its own popup view and overlay; all of them share the one marker
			// drawable.
			View popView = LayoutInflater.from(this).inflate(R.layout.overlay_popup, null);
			mMapView.addView(popView, new MapView.LayoutParams(MapView.LayoutParams.WRAP_CONTENT,
					MapView.LayoutParams.WRAP_CONTENT, null, MapView.LayoutParams.BOTTOM_CENTER));
			MainOverlay overlay = new MainOverlay(marker, mMapView, popView, this, true);
			overlay.setGeoPoint(gp);
			overlay.showDriverMap(driver.getName(), "1".equals(driver.getLeader()), driver.getMobile());
			mMapView.getOverlays().add(overlay);
			// driver is final per loop turn, so each call button dials its own driver.
			popView.findViewById(R.id.pop_call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					call(driver.getMobile());
				}
			});
			// Centres on the leader. With several leaders the last one wins; with none the map
			// keeps its centre.
			if ("1".equals(driver.getLeader()))
				mMapView.getController().setCenter(gp);
		}
	}

	private void call(final String mobile) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(android.R.drawable.ic_dialog_info);
		builder.setTitle("提示");
		builder.setMessage("确认呼叫司机" + mobile + "?");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// ACTION_CALL dials at once rather than opening the dialer, so the confirm dialog
				// is the only step before the call.
				startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + mobile)));
			}
		});
		builder.create().show();
	}

	/** Shows the shake prompt and listens to the accelerometer while it is open. */
	private void startShake() {
		MobclickAgent.onEvent(this, Constants.FUNC_MYDRIVER_SHAKE);
		View layout = LayoutInflater.from(this).inflate(R.layout.shake, null);
		shakeDialog = new AlertDialog.Builder(this).create();
		// The sensor is released whenever the dialog closes, including when showStory dismisses
		// it.
		shakeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				sensorManager.unregisterListener(shakeListener);
			}
		});
		shakeDialog.show();
		// Content is set after show(), because the dialog builds its window content when shown.
		shakeDialog.getWindow().setContentView(layout);
		sensorManager.registerListener(shakeListener, sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_NORMAL);
	}

	private SensorEventListener shakeListener = new SensorEventListener() {
		@Override
		public void onSensorChanged(SensorEvent event) {
			// A shake: more than 15 m/s² on an axis (gravity alone gives 9.8).
			float[] v = event.values;
			// Example: a reading of (2, 16, 9.8) passes on the second axis. shaking blocks further
			// readings until showStory clears it, so one shake fetches one story.
			if (!shaking && (Math.abs(v[0]) > 15 || Math.abs(v[1]) > 15 || Math.abs(v[2]) > 15)) {
				shaking = true;
				soundPool.play(shakeSound, 1, 1, 0, 0, 1);
				// The index lies in [0, size) of the local jokes and doubles as the story number
				// sent to the server.
				readStory(new Random().nextInt(SysConfig.jokes.size()));
			}
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};

	private void readStory(final int number) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Cleared first: if parsing leaves the description null, showStory falls back to
				// the local joke.
				ShakeStoryInfo.getInstance().setDescription(null);
				UrlConfig.parseShake(UrlConfig.getUrlContent(UrlConfig.shake(LogonInfoObj.getInstance().getMobile(),
						"" + number)));
				Message msg = new Message();
				msg.arg1 = 2;
				// The index travels with the message, so the fallback joke is the one matching the
				// number asked for.
				msg.arg2 = number;
				myHandler.sendMessage(msg);
			}
		}).start();
	}

	private void showStory(int number) {
		// Reset before the dialog is dismissed; dismissing it unregisters the sensor through its
		// listener.
		shaking = false;
		shakeDialog.dismiss();
		ShakeStoryInfo story = ShakeStoryInfo.getInstance();
		View layout = LayoutInflater.from(this).inflate(R.layout.shake_info, null);
		((TextView) layout.findViewById(R.id.shakeInfo)).setText(story.getDescription() != null
				? story.getDescription() + "\n\n答案：" + story.getAnswer() : SysConfig.jokes.get(number));
		Dialog dialog = new AlertDialog.Builder(this).create();
		dialog.show();
		dialog.getWindow().setContentView(layout);
	}
}
