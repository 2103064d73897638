/*
 * Checks CrashHandler together with the next start. A thread that dies writes the log, a start
 * with a network reads and removes it, and a start without a network leaves it in place.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import com.hj.bwfy1.error.SoftApplication;

import java.io.File;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An uncaught exception writes the error log; the next start reads and deletes it. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
	private File log;

	@Before
	public void logInTheAppsDataDir() {
		// SoftApplication puts it under Environment.getDataDirectory(), which here is the host's
		// own /data: the tests keep it in the app's data dir of this run instead
		log = new File(RuntimeEnvironment.getApplication().getDataDir(), "file/error.log");
		// The path is a static on SoftApplication, so it is set before each test starts anything
		// that reads it.
		SoftApplication.errorLogPath = log.getPath();
	}

	@Test
	public void uncaughtExceptionWritesTheLogAndTheNextStartDeletesIt() throws Exception {
		crash();
		String text = new String(Files.readAllBytes(log.toPath()), "UTF-8");
		// The first line is the package name followed by the thread's name, "crasher", as set
		// below.
		assertTrue(text, text.startsWith("com.hzj.beiwaifayu crasher"));
		assertTrue(text, text.contains("IllegalStateException: boom"));

		AppRun.start();
		AppRun.idleUntil(() -> !log.exists(), 10000);
	}

	@Test
	public void startWithoutNetworkKeepsTheLog() throws Exception {
		crash();
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		AppRun.start();
		// openTimes reaching 1 is the sign that the start has gone far enough to assert on.
		AppRun.idleUntil(() -> app.getSharedPreferences("DownloadSettings", 0).getInt("openTimes", 0) == 1, 10000);
		assertTrue(log.exists());
	}

	private static void crash() throws InterruptedException {
		Thread crasher = new Thread(() -> {
			throw new IllegalStateException("boom");
		}, "crasher");
		crasher.start();
		// The uncaught handler runs on the dying thread before that thread ends, so join returns
		// only after the log is written.
		crasher.join();
	}
}
