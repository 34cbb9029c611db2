/*
 * Checks the My driver screen under Robolectric for a logged-on user. A test first builds
 * server-side state through Steps.server, such as an order and the drivers assigned to it. It then
 * opens the screen from the main menu and waits for the drivers' answer before checking the map.
 * Each driver shows as one popup and one overlay on the map, and the first one assigned is the
 * leader; with none, an alert text shows instead. Another test sends accelerometer events to check
 * the shake sound, the story dialog and the removal of the listener.
 */
package com.solralor.user_client.mydriver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.widget.TextView;

import com.baidu.mapapi.GeoPoint;
import com.baidu.mapapi.MapView;
import com.solralor.user_client.R;
import com.solralor.user_client.SolralorUserClientMainActivity;
import com.solralor.user_client.Steps;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import java.net.URLEncoder;

@RunWith(RobolectricTestRunner.class)
public class MyDriverTest {

	@Before
	public void setUp() {
		Steps.reset();
	}

	/** The logged-on user opens My driver from the main screen; waits for the drivers' answer. */
	private static MyDriverActivity myDriver() {
		SolralorUserClientMainActivity main = Steps.launchToMain();
		main.findViewById(R.id.imageButtonMydriver).performClick();
		MyDriverActivity my = Steps.next(main);
		Steps.waitFor(() -> Steps.dialogMessage() == null);
		return my;
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	@Test
	public void myDriversAreOnTheMapAndTheirBubbleCallsThem() throws Exception {
		// URLEncoder turns each "/" into %2F, so the replace restores the slashes that separate
		// the path fields while the rest stays encoded. The date's space is written as %20 by
		// hand.
		String mobile = "13900090001";
		Steps.loggedOn(mobile, "123456");
		Steps.server(("/client/commitorder/2030-01-01%2020:00:00/" + URLEncoder.encode("天安门/2人/无/无/无/无/", "UTF-8") + mobile)
				.replace("%2F", "/"));
		// The order id is read back from the user's state, taking the first order.
		String order = new JSONObject(Steps.server("/standin/state?mobile=" + mobile)).getJSONArray("orders")
				.getJSONObject(0).getString("orderid");
		// The driver assigned first becomes the leader on the map.
		Steps.server("/standin/assign?order=" + order + "&name=Zhang&mobile=13900090051&geo=39.9112,116.4016");
		Steps.server("/standin/assign?order=" + order + "&name=Li&mobile=13900090052&geo=39.9085,116.4039");

		MyDriverActivity my = myDriver();
		MapView map = my.findViewById(R.id.mydriver_MapView);
		assertEquals(View.GONE, my.findViewById(R.id.alertInfo).getVisibility());
		// Each driver adds one popup child and one overlay.
		assertEquals(2, map.getChildCount());
		assertEquals(2, map.getOverlays().size());
		View leader = map.getChildAt(0), other = map.getChildAt(1);
		assertEquals("带队司机", text(leader, R.id.popview_title));
		assertEquals("13900090051", text(leader, R.id.pop_callNumber));
		assertEquals("呼叫我", text(leader, R.id.popview_tv));
		assertEquals(View.GONE, leader.findViewById(R.id.pop_jump).getVisibility());
		assertEquals("司机", text(other, R.id.popview_title));
		assertEquals("13900090052", text(other, R.id.pop_callNumber));
		// The map centres on the leader: 39.9112 and 116.4016 degrees times 1E6 give 39911200 and
		// 116401600 microdegrees.
		assertEquals(new GeoPoint(39911200, 116401600), map.getMapCenter());

		// The leader's call button asks for confirmation first; the positive answer dials the
		// leader's number.
		leader.findViewById(R.id.pop_call).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
		Intent dial = shadowOf(my).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900090051", dial.getDataString());
	}

	@Test
	public void withNoDriverTheScreenSaysSo() {
		Steps.loggedOn("13900090002", "123456");
		MyDriverActivity my = myDriver();
		// This user has no order set up, so the alert shows and the map has no popups.
		assertEquals(View.VISIBLE, my.findViewById(R.id.alertInfo).getVisibility());
		assertEquals(0, ((MapView) my.findViewById(R.id.mydriver_MapView)).getChildCount());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text wraps as on a phone
	public void shakingThePhonePlaysTheSoundAndShowsAWholeStory() {
		// The accelerometer must be added to the shadow SensorManager before the screen opens, so
		// that the screen can find it.
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		shadowOf(sensors).addSensor(accelerometer);
		Steps.loggedOn("13900090003", "123456");
		MyDriverActivity my = myDriver();
		my.findViewById(R.id.driver_shake).performClick();
		// Turning shake on registers exactly one sensor listener.
		assertEquals(1, shadowOf(sensors).getListeners().size());

		// The values 19, 4 and 9.8 give a magnitude of about 21.7 m/s², more than twice the 9.8 of
		// gravity at rest.
		shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
				.setSensor(accelerometer).setValues(new float[] { 19f, 4f, 9.8f }).build());
		// The shake sound is checked on the activity's soundPool field through its shadow.
		assertTrue(shadowOf(my.soundPool).wasResourcePlayed(R.raw.shake));
		// The story text arrives later, so this polls until it contains the answer part.
		Steps.waitFor(() -> text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.shakeInfo).contains("答案："));
		ShakeStoryInfo story = ShakeStoryInfo.getInstance();
		assertEquals(story.getDescription() + "\n\n答案：" + story.getAnswer(),
				text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.shakeInfo));
		// A single shake unregisters the listener.
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		Steps.idle(100);
		TextView info = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.shakeInfo);
		// The laid-out text must fit within the view's height minus its top and bottom padding, so
		// the whole story shows without being cut off.
		assertTrue(info.getLayout().getHeight() <= info.getHeight() - info.getTotalPaddingTop() - info.getTotalPaddingBottom());
	}
}
