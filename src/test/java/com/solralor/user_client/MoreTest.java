/*
 * Tests More's entries: feedback sending, the about screen's update check with its APK download
 * and forced-update exit, the update notes screen, help and the guide. Most tests reach More
 * through the more helper, which logs a user on and opens it from the main screen. setUp mounts
 * external storage for the help file and the APK; tearDown sets the server's offered version back
 * to 1.9.0, the version the app reports, so later tests see no update.
 */
package com.solralor.user_client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.NetworkOnMainThreadException;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.solralor.user_client.more.HelpActivity;
import com.solralor.user_client.more.MoreActivity;
import com.solralor.user_client.more.UpdateActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

	@Before
	public void setUp() {
		Steps.reset();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
	}

	@After
	public void tearDown() {
		Steps.server("/standin/version/1.9.0");
	}

	private static MoreActivity more(String mobile) {
		Steps.loggedOn(mobile, "pw123456");
		Activity main = Steps.launchToMain();
		main.findViewById(R.id.btnMore).performClick();
		return Steps.next(main);
	}

	/** Taps the row of More's settings list with the given text and opens the screen it starts. */
	private static <T extends Activity> T row(Activity more, String text) {
		Steps.clickRow(more, R.id.listViewSetting, text);
		return Steps.next(more);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// Returns null while no alert is showing, so waitFor conditions can poll it without their
		// own null check.
		return d == null || !d.isShowing() ? null : shadowOf(d).getMessage().toString();
	}

	@Test
	public void feedbackIsSentAndEmptyOrFailedSendsAreRefused() throws Exception {
		Activity feedback = row(more("13900080011"), "意见反馈");
		EditText text = feedback.findViewById(R.id.editTextFeedback);
		View send = feedback.findViewById(R.id.top_save);
		send.performClick();
		// An empty text is refused with a toast.
		assertEquals("未输入意见或建议，不能提交!", Steps.toast());

		text.setText("   "); // sent, but the server answers f
		send.performClick();
		// The server's failure reply is reported with a dialog naming a phone line for feedback.
		Steps.waitFor(() -> "可能由于网络原因没有成功提交。您也可以拨打4001234567进行反馈。".equals(Steps.dialogMessage()));

		text.setText("司机很准时，赞");
		send.performClick();
		Steps.waitFor(() -> "提交成功！我们会认真参考您的建议，非常感谢！".equals(Steps.dialogMessage()));
		// The stored entry ends with the text; it may carry more before it.
		assertTrue(new JSONObject(Steps.server("/standin/state?mobile=13900080011")).getJSONArray("feedback").getString(0)
				.endsWith("司机很准时，赞"));
	}

	@Test
	public void feedbackKeepsItsSpacesSlashesAndQuestionMarks() throws Exception {
		Activity feedback = row(more("13900080014"), "意见反馈");
		((EditText) feedback.findViewById(R.id.editTextFeedback)).setText("司机 很准时, 1/2 小时就到了?");
		feedback.findViewById(R.id.top_save).performClick();
		Steps.waitFor(() -> "提交成功！我们会认真参考您的建议，非常感谢！".equals(Steps.dialogMessage()));
		assertTrue(new JSONObject(Steps.server("/standin/state?mobile=13900080014")).getJSONArray("feedback").getString(0)
				.endsWith(" 司机 很准时, 1/2 小时就到了?"));
	}

	@Test
	public void aVersionWithATwoDigitPartIsOfferedAsAnUpdate() {
		// 1.10.0 is newer than 1.9.0 only when parts compare as numbers, 10 against 9; as strings
		// "1.10.0" sorts before "1.9.0".
		Steps.server("/standin/version/1.10.0");
		Activity about = row(more("13900080015"), "关于嘎嘎");
		about.findViewById(R.id.buttonUpdateVer).performClick();
		Steps.waitFor(() -> dialogText() != null && dialogText().startsWith("还在用老版本，该升级喽！"));
	}

	@Test
	public void feedbackLeftWhileSendingShowsNoDialogOnTheGoneScreen() throws Exception {
		Activity feedback = row(more("13900080016"), "意见反馈");
		((EditText) feedback.findViewById(R.id.editTextFeedback)).setText("thanks");
		feedback.findViewById(R.id.top_save).performClick();
		// The screen is left right after sending; once the server has the text, the sleep and idle
		// let the reply arrive and be handled, and no dialog may appear for the finished screen.
		feedback.findViewById(R.id.top_back).performClick();
		Steps.waitFor(() -> Steps.server("/standin/state?mobile=13900080016").contains("thanks"));
		Thread.sleep(300); // the reply reaches the screen
		Steps.idle(10);
		assertNull(Steps.dialogMessage());
	}

	@Test
	public void aboutChecksForUpdatesDownloadsTheApkAndAForcedOneCancelledExits() throws Exception {
		MoreActivity more = more("13900080012");
		Activity about = row(more, "关于嘎嘎");
		assertEquals("当前版本：1.9.0", text(about, R.id.textViewVersion));
		assertTrue(text(about, R.id.textViewAbout).contains("中国首款不打电话就能约代驾的客户端软件"));
		View check = about.findViewById(R.id.buttonUpdateVer);
		check.performClick();
		// With the offered version equal to the installed one the check reports the app is
		// current.
		Steps.waitFor(() -> "您已是最新版本！".equals(Steps.dialogMessage()));

		Steps.server("/standin/version/2.0.0");
		check.performClick();
		Steps.waitFor(() -> dialogText() != null && dialogText().startsWith("还在用老版本，该升级喽！\n1. "));
		assertTrue(dialogText().contains("新增司机位置地图与摇一摇故事"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
		// The progress dialog appears after the positive button; its max and progress are later
		// checked against the file size.
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Steps.waitFor(() -> shadowOf(about).peekNextStartedActivity() != null); // the installer, after the download
		Intent install = shadowOf(about).getNextStartedActivity();
		File apk = new File(Environment.getExternalStorageDirectory(), "solralor.apk");
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getPath(), install.getData().getPath());
		assertEquals(204800, apk.length());
		// The file starts with the ZIP local header signature followed by the served text, read as
		// ISO-8859-1 so each byte maps to one char.
		assertTrue(new String(Files.readAllBytes(apk.toPath()), "ISO-8859-1").startsWith("PK\003\004standin apk 2.0.0"));
		assertEquals(204800, progress.getMax());
		assertEquals(204800, progress.getProgress());

		Steps.server("/standin/version/2.0.0/force");
		check.performClick();
		Steps.waitFor(() -> dialogText() != null && dialogText().endsWith("\n老版本不能用了，赶快升级吧！"));
		// For a forced update the negative button exits, finishing both the about screen and More
		// under it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Steps.idle(10);
		assertTrue(about.isFinishing());
		assertTrue(more.isFinishing());
	}

	@Test
	public void aFailedDownloadClosesItsProgressDialog() {
		Activity about = row(more("13900080017"), "关于嘎嘎");
		Steps.server("/standin/version/2.0.0");
		about.findViewById(R.id.buttonUpdateVer).performClick();
		Steps.waitFor(() -> dialogText() != null && dialogText().startsWith("还在用老版本，该升级喽！"));
		// Unmounting after the offer and before accepting makes the download fail.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED); // nowhere to save the APK
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Steps.idle(10);
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		Steps.waitFor(() -> !progress.isShowing()); // after the 3 s the app waits before installing
	}

	@Test
	public void updateScreenShowsTheNewVersionsNotes() {
		Steps.server("/standin/version/2.1.0");
		// Throws NetworkOnMainThreadException on any connect from the main looper's thread, so the
		// notes show only if fetched elsewhere; checkPermission is empty so nothing else,
		// including removing the manager in finally, is blocked.
		System.setSecurityManager(new SecurityManager() { // as on Android: no network on the main thread
			public void checkPermission(Permission p) {
			}

			public void checkConnect(String host, int port) {
				if (Looper.getMainLooper().isCurrentThread()) {
					throw new NetworkOnMainThreadException();
				}
			}
		});
		try {
			Activity update = Steps.start(new Intent(RuntimeEnvironment.getApplication(), UpdateActivity.class));
			Steps.waitFor(() -> text(update, R.id.update_app_text).contains("新版本2.1.0"));
			assertTrue(text(update, R.id.update_app_text).contains("订单列表与服务器同步更快"));
		} finally {
			System.setSecurityManager(null);
		}
	}

	@Test
	public void helpFromMoreListsTheEntriesTheStartupDownloadedAndATapShowsTheAnswer() {
		Activity main = Steps.launchToMain();
		File marker = new File(Environment.getExternalStorageDirectory(), "SolralorUserClient/help.txt");
		// The help file is written during startup, so the test waits for it before opening help.
		Steps.waitFor(marker::exists);
		main.findViewById(R.id.btnMore).performClick();
		HelpActivity help = row(Steps.next(main), "使用帮助");
		ListView lv = help.findViewById(R.id.listViewHelp);
		assertEquals(7, lv.getCount());
		assertEquals("为什么要登录", ((Map<?, ?>) lv.getItemAtPosition(1)).get("txt1"));
		// Position 1 is tapped with a null view, and the detail screen shows that entry's title
		// and answer.
		lv.performItemClick(null, 1, 1);
		Activity detail = Steps.next(help);
		assertEquals("为什么要登录", text(detail, R.id.textViewHelpTitle));
		assertEquals("查看优惠券、订单和我的司机需要先登录，登录后会回到您要去的页面。", text(detail, R.id.textViewHelpDetail));
	}

	@Test
	public void guideFromMoreReturnsToMore() {
		MoreActivity more = more("13900080013");
		NavigationActivity guide = row(more, "新手引导");
		ViewFlipper pages = guide.findViewById(R.id.ScrollLayout);
		// Three taps on the current page precede the start button, which must finish the guide
		// without starting another screen and leave More open.
		for (int i = 0; i < 3; i++) {
			pages.getCurrentView().performClick();
		}
		guide.findViewById(R.id.startBtn).performClick();
		assertTrue(guide.isFinishing());
		assertNull(Steps.nextName(guide));
		assertTrue(!more.isFinishing());
	}
}
