/*
 * Checks what Library does at start with a StandIn server's update and statistics answers.
 * newVersion writes the update.json that the server serves; a start then shows a dialog with its
 * desc, and accepting it downloads the url into AppConfig.appRoot while the progress bar shows,
 * then offers to install the file through an ACTION_VIEW intent. Declining the update, a failed
 * download, or declining the install all leave the bar invisible. The statistics test reads the
 * server's log for the posts made at start and after a login result.
 */
package com.hj.bwfy1;

import static android.content.DialogInterface.BUTTON_NEGATIVE;
import static android.content.DialogInterface.BUTTON_POSITIVE;
import static com.hj.bwfy1.DownloadTest.dialog;
import static com.hj.bwfy1.DownloadTest.press;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.hj.bwfy1.core.AppConfig;
import com.hj.login.utils.AccountStore;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

/** The update check and the statistics posts at the start. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {
	/**
	 * The server answers these urls from resource/apk under its data folder, as the byte
	 * comparison in the first test shows.
	 */
	static final String APK = "http://files.publisher.example/resource/apk/";

	@Before
	public void storage() throws Exception {
		AppRun.storage();
	}

	@After
	public void clean() {
		// Deleting the app root keeps an apk downloaded by one test out of the next.
		AppRun.delete(new File(AppConfig.appRoot));
	}

	@Test
	public void newerVersionIsDownloadedAndOffersInstall() throws Exception {
		try (StandIn server = new StandIn()) {
			newVersion(server, APK + "bwfy1.apk");
			Library library = AppRun.start().get();
			// The dialog is found by the desc text that newVersion wrote, and its title reads "new
			// version found".
			AlertDialog asks = dialog("新课");
			assertEquals("发现新版本", shadowOf(asks).getTitle());
			press(asks, BUTTON_POSITIVE);
			assertEquals(View.VISIBLE, library.findViewById(R.id.library_progressbar).getVisibility());
			// This prompt asks whether to install the downloaded version now; accepting it starts
			// the install intent checked below.
			press(dialog("新版本已下载完成，是否立即安装？"), BUTTON_POSITIVE);
			Intent install = shadowOf(library).getNextStartedActivity();
			File apk = new File(AppConfig.appRoot, "bwfy1.apk");
			assertEquals(Intent.ACTION_VIEW, install.getAction());
			assertEquals("application/vnd.android.package-archive", install.getType());
			assertEquals(Uri.fromFile(apk), install.getData());
			// The saved apk must match the served file byte for byte.
			assertArrayEquals(Files.readAllBytes(server.data.resolve("resource/apk/bwfy1.apk")),
					Files.readAllBytes(apk.toPath()));
		}
	}

	@Test
	public void declinedCancelledOrFailedUpdateHidesTheBar() throws Exception {
		try (StandIn server = new StandIn()) {
			// The server answers missing.apk with a 404. At the end, split with a limit of -1
			// gives one more piece than there are matches, so a count of 2 means the url was
			// requested exactly once.
			newVersion(server, APK + "missing.apk");
			// The first start declines the update, so it must fetch nothing.
			AppRun.start();
			press(dialog("新课"), BUTTON_NEGATIVE);

			Library library = AppRun.start().get();
			press(dialog("新课"), BUTTON_POSITIVE);
			// The toast reads "download failed, check the network or the SD card"; the poll allows
			// 20 seconds because the download fails asynchronously.
			AppRun.idleUntil(() -> "下载失败,请检查网络或sd卡。".equals(ShadowToast.getTextOfLatestToast()), 20000);
			assertEquals(View.INVISIBLE, library.findViewById(R.id.library_progressbar).getVisibility());

			newVersion(server, APK + "bwfy1.apk");
			Library third = AppRun.start().get();
			press(dialog("新课"), BUTTON_POSITIVE);
			// The third start downloads the apk and then declines the install, which must hide the
			// bar as well.
			press(dialog("是否立即安装"), BUTTON_NEGATIVE);
			assertEquals(View.INVISIBLE, third.findViewById(R.id.library_progressbar).getVisibility());
			// the missing apk was asked for once: the declined start fetched nothing
			assertEquals(2, server.log().split("missing.apk -> 404", -1).length);
		}
	}

	@Test
	public void statisticsArePostedAtStartAndAfterLogin() throws Exception {
		try (StandIn server = new StandIn()) {
			// The account is stored before the start, yet the start's post carries only rnd and
			// mac; the user and userid fields appear only after the login result.
			AccountStore.saveLogin("alice", "1001", "", false, RuntimeEnvironment.getApplication());
			Library library = AppRun.start().get();
			AppRun.idleUntil(() -> server.log().contains("statistics: rnd=1&mac="), 20000);

			// Menu item 3 starts the login screen for a result, which the next line takes.
			library.onMenuItemSelected(0, new RoboMenuItem(3));
			Intent login = shadowOf(library).getNextStartedActivityForResult().intent;
			// Feeds back result code 1 with the extra "result" set to 1, as a successful login
			// screen would, and this triggers the second post.
			shadowOf(library).receiveResult(login, 1, new Intent().putExtra("result", 1));
			AppRun.idleUntil(() -> server.log().contains("statistics: rnd=1&user=alice&userid=1001&mac="), 20000);
		}
	}

	static void newVersion(StandIn server, String url) throws Exception {
		// The version "2" with a url and a desc is what the start treats as a newer version; desc
		// becomes the dialog's message.
		Files.write(server.data.resolve("update.json"), ("{\"ver\":\"2\",\"url\":\"" + url + "\",\"desc\":\"新课\"}")
				.getBytes(StandardCharsets.UTF_8));
	}
}
