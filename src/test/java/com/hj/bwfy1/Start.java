/*
 * Starts the Library activity under Robolectric with native graphics, waits until its start-up
 * work has counted this opening, then prints the screen's text and the number of covers on the
 * shelf and writes a PNG of the whole window. It asserts nothing; it only shows the first screen.
 */
package com.hj.bwfy1;

import android.graphics.Bitmap;
import android.os.Environment;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

/** The start: launches Library, prints what the screen shows and saves a screenshot. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		// a device's storage is mounted; Robolectric's is not until told
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		AppRun.mediaInfo();
		Library library = AppRun.start().get();
		// the update check and the statistics post run before OpenCountTask counts this opening
		AppRun.idleUntil(() -> library.getSharedPreferences("DownloadSettings", 0).getInt("openTimes", 0) > 0, 20000);
		View screen = library.getWindow().getDecorView().getRootView();
		System.out.println("Screen:\n" + AppRun.screenText(screen));
		System.out.println("Covers on the shelf: " + LibraryStartTest.covers(screen).size());
		// The bitmap takes the decor view's laid-out size, and native graphics mode on the class
		// is what makes drawing into it give real pixels.
		Bitmap shot = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new android.graphics.Canvas(shot));
		// The relative path resolves against the working directory, and the target folder must
		// already exist or the stream's constructor throws.
		File file = new File("target/start.png");
		FileOutputStream out = new FileOutputStream(file);
		// PNG is lossless, so the quality argument of 100 is ignored.
		shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("Screenshot: " + file.getAbsolutePath());
	}
}
