/*
 * Drives the whole download flow through the shelf's buttons against a StandIn server whose files
 * the test truncates or moves while it runs. It checks the shelf, the toasts, the request log and
 * the two databases. Each test starts with emptied storage and removes the app folder afterwards.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.SeekBar;

import com.hj.bwfy1.core.AppConfig;
import com.hj.login.LoginActivity;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Downloading a part from the stand-in publisher, and the branches it rests on. */
@RunWith(RobolectricTestRunner.class)
public class DownloadTest {
	/**
	 * The prefix of the server log lines for part 1, followed by the status code. Counting PART1
	 * plus a code therefore counts the requests that got that answer.
	 */
	static final String PART1 = "files.publisher.example/resource/bwfy/bwfy1_1.hj -> ";

	@Before
	public void storage() throws Exception {
		AppRun.storage();
	}

	@After
	public void clean() {
		AppRun.delete(new File(AppConfig.appRoot));
	}

	@Test
	public void downloadsPartWithSizePromptPauseAndResume() throws Exception {
		try (StandIn server = new StandIn()) {
			Path pkg = server.data.resolve("resource/bwfy/bwfy1_1.hj");
			byte[] all = Files.readAllBytes(pkg);
			// The block size that splits the file into three. A 9000-byte file gives 3001, so the
			// blocks end at 3000, 6001 and 9002, the last one past the end of the file.
			int block = all.length / 3 + 1;
			Library library = AppRun.start().get();
			View part = part(library, 1);

			// cancel at the size prompt ends it: the part is unready, and prompt() sees its buttons
			press(prompt(part, "该文件的大小为 0.01M，立即下载？"), DialogInterface.BUTTON_NEGATIVE);

			// the publisher's file holds only the first two blocks for now: they arrive, the third fails
			AlertDialog size = prompt(part, "立即下载");
			// Cutting the file to 2 * block bytes, 6002 in the example, makes the third block's
			// range start at the end, so it gets a 416 while the first two blocks complete.
			Files.write(pkg, Arrays.copyOf(all, 2 * block));
			press(size, DialogInterface.BUTTON_POSITIVE);
			SeekBar bar = part.findViewById(R.id.book_seekbar);
			AppRun.idleUntil(() -> bar.getProgress() == 2 * block && server.log().contains(PART1 + "416"), 20000);
			assertEquals(View.VISIBLE, part.findViewById(R.id.book_seekbarrl).getVisibility());
			part.findViewById(R.id.book_book).performClick();
			// Integer percent: 200 * 3001 / 9000 = 66, so the toast reads 66%.
			String progress = "下载进度：" + 200 * block / all.length + "%";
			assertEquals(progress, ShadowToast.getTextOfLatestToast());
			part.findViewById(R.id.book_pause).performClick();
			assertEquals(View.GONE, part.findViewById(R.id.book_seekbarrl).getVisibility());
			// A real sleep is needed because a restarted block runs on its own thread, not the
			// looper. The one idle pass after it lets that block's outcome reach the UI.
			Thread.sleep(500); // a block restarted just before the pause fails and ends
			AppRun.idleUntil(() -> true, 0);
			assertEquals(progress, ShadowToast.getTextOfLatestToast()); // a pause is no failure to report
			// Blocks 1 and 2 saved their end plus one, while block 3 never moved from its start at
			// 2 * block. For 9000 bytes, that is "1:3001 2:6002 3:6002 ".
			assertEquals("1:" + block + " 2:" + 2 * block + " 3:" + 2 * block + " ",
					rows(library, "HJbwfy1_DOWNLOAD.db", "select threadid, position from filedown order by threadid"));

			// downloaded again: it resumes from the saved positions, asking only for the third block
			Files.write(pkg, all);
			// Only log lines after this mark count for the resumed run.
			int mark = server.log().length();
			press(prompt(part, "立即下载"), DialogInterface.BUTTON_POSITIVE);
			File dir = new File(AppConfig.partRoot + 1);
			AppRun.idleUntil(() -> ready(library), 30000);
			// split with -1 keeps trailing pieces, so the piece count minus one is the number of
			// 206 answers. There is just one, for block 3.
			assertEquals(1, server.log().substring(mark).split(PART1 + "206", -1).length - 1);
			// The finished part folder holds 16 entries, and the package's .tmp file is gone.
			assertEquals(16, dir.list().length);
			assertFalse(new File(AppConfig.appRoot, "bwfy1_1.hj.tmp").exists());
			part.findViewById(R.id.book_book).performLongClick();
			assertEquals(View.VISIBLE, part.findViewById(R.id.book_deleterl).getVisibility());
		}
	}

	@Test
	public void failedBlocksAreFetchedAgain() throws Exception {
		try (StandIn server = new StandIn()) {
			Path pkg = server.data.resolve("resource/bwfy/bwfy1_1.hj");
			Path away = server.data.resolve("away");
			Library library = AppRun.start().get();
			AlertDialog size = prompt(part(library, 1), "立即下载");
			// Moving the package away before the start makes every block request return a 404.
			Files.move(pkg, away);
			press(size, DialogInterface.BUTTON_POSITIVE);
			// Waits for at least three 404s, then puts the file back. The part can only finish if
			// the failed blocks are fetched again.
			AppRun.idleUntil(() -> server.log().split(PART1 + "404", -1).length > 3, 20000);
			Files.move(away, pkg);
			AppRun.idleUntil(() -> ready(library), 30000);
			assertEquals(16, new File(AppConfig.partRoot + 1).list().length);
		}
	}

	@Test
	public void noServerSaysConnectFailed() {
		Library library = AppRun.start().get();
		View part = part(library, 1);
		// No StandIn runs here, so the size request itself cannot connect.
		prompt(part, null);
		AppRun.idleUntil(() -> "连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 20000);
		part.findViewById(R.id.book_book).performClick();
		// A failed request leaves the part unready, still offering download and import.
		assertEquals(View.VISIBLE, part.findViewById(R.id.book_downimport).getVisibility());
	}

	@Test
	public void aReplyWithNoLengthOrAFailedDownloadSaysConnectFailed() throws Exception {
		try (StandIn server = new StandIn()) {
			Path pkg = server.data.resolve("resource/bwfy/bwfy1_1.hj");
			byte[] all = Files.readAllBytes(pkg);
			Files.write(pkg, new byte[0]); // a reply that gives no size to ask about
			Library library = AppRun.start().get();
			View part = part(library, 1);
			prompt(part, null);
			AppRun.idleUntil(() -> "连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 20000);

			// the app's folder is gone from storage when the download starts: its file can't be made
			Files.write(pkg, all);
			AlertDialog size = prompt(part, "立即下载");
			// Toasts are cleared first, because the same message was just shown and would satisfy
			// the wait at once.
			ShadowToast.reset();
			AppRun.delete(new File(AppConfig.appRoot));
			press(size, DialogInterface.BUTTON_POSITIVE);
			AppRun.idleUntil(() -> "连接失败，请检查网络".equals(ShadowToast.getTextOfLatestToast()), 20000);
			part.findViewById(R.id.book_book).performClick();
			assertEquals(View.VISIBLE, part.findViewById(R.id.book_downimport).getVisibility());
		}
	}

	@Test
	public void partsFourToSixAskForLoginFirst() {
		Library library = AppRun.start().get();
		View part = part(library, 4);
		press(prompt(part, "下载该分册需要先登录，现在登录吗？"), DialogInterface.BUTTON_POSITIVE);
		ShadowActivity.IntentForResult login = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(LoginActivity.class.getName(), login.intent.getComponent().getClassName());
		assertEquals(1, login.requestCode);

		// not logged in, nothing downloads: the part stays unready, and asks again
		press(prompt(part, "需要先登录"), DialogInterface.BUTTON_NEGATIVE);
		// Cancelling the second prompt starts nothing, so tapping the cover shows the unready
		// part's buttons again.
		part.findViewById(R.id.book_book).performClick();
		assertEquals(View.VISIBLE, part.findViewById(R.id.book_downimport).getVisibility());
	}

	/** Part n's view on the shelf. */
	static View part(Library library, int n) {
		// The cover's parent view holds the part's other buttons and its seek bar.
		return (View) AppRun.cover(library, n).getParent();
	}

	/**
	 * Taps the part's cover and its download button, then waits for the prompt whose message holds
	 * the text (none when text is null).
	 */
	static AlertDialog prompt(View part, String text) {
		part.findViewById(R.id.book_book).performClick();
		// The download and import buttons show only for a part that is not yet ready, so this
		// check fails early on a ready part.
		assertEquals(View.VISIBLE, part.findViewById(R.id.book_downimport).getVisibility());
		part.findViewById(R.id.book_download).performClick();
		return text == null ? null : dialog(text);
	}

	/** Presses the dialog's button and lets its listener run. */
	static void press(AlertDialog dialog, int button) {
		dialog.getButton(button).performClick();
		// One idle pass lets the click's posted work run, such as a listener's dialog or the start
		// of a task.
		AppRun.idleUntil(() -> true, 0);
	}

	/** Waits for a showing dialog whose message holds the text. */
	static AlertDialog dialog(String text) {
		AppRun.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// Only the newest dialog is checked, so an older dialog that is still showing never
			// matches.
			return d != null && d.isShowing() && String.valueOf(shadowOf(d).getMessage()).contains(text);
		}, 20000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	/** The rows the query gives, columns joined by ':', each row ending in ' '. */
	static String rows(Library library, String db, String sql) {
		SQLiteDatabase d = SQLiteDatabase.openDatabase(library.getDatabasePath(db).getPath(), null, 0);
		Cursor c = d.rawQuery(sql, null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			for (int i = 0; i < c.getColumnCount(); i++) sb.append(i > 0 ? ":" : "").append(c.getString(i));
			sb.append(' ');
		}
		c.close();
		d.close();
		return sb.toString();
	}

	static boolean ready(Library library) {
		// A part's row in books has stat 1 once the part is ready, and exactly one row is
		// expected.
		return rows(library, "HJbwfy1.db", "select stat from books where part = 1").equals("1 ");
	}
}
