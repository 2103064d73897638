/*
 * Test helpers that drive the real app under Robolectric. They set up storage and media first,
 * launch Library, then reach parts, lessons and the player through the same taps a user makes. All
 * waiting goes through idleUntil, which runs the main looper while background work proceeds in
 * real time.
 */
package com.hj.bwfy1;

import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.view.PlayerView;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** Runs the app as Android does: Library launched, its tasks and threads let finish. */
public final class AppRun {

	/** Idles the main looper until the condition holds, or fails after the time given. */
	public static void idleUntil(BooleanSupplier condition, long millis) {
		long end = System.currentTimeMillis() + millis;
		while (true) {
			// Idling before the check lets posted results land first. The 20 ms sleep gives worker
			// threads time between passes, and a time of 0 gives exactly one pass.
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Launches Library and waits until InitTask has put up the shelf. */
	public static ActivityController<Library> start() {
		// setup() takes the activity through create, start, resume and visible, as a real launch
		// does.
		ActivityController<Library> controller = Robolectric.buildActivity(Library.class).setup();
		Library library = controller.get();
		idleUntil(() -> library.findViewById(R.id.main_flipper) != null, 20000);
		return controller;
	}

	/** The texts of the visible TextViews below the view, one a line. */
	public static String screenText(View view) {
		StringBuilder sb = new StringBuilder();
		collect(view, sb);
		return sb.toString();
	}

	private static void collect(View view, StringBuilder sb) {
		// A hidden view hides its whole subtree, so its children are skipped too. Text is gathered
		// depth-first in child order.
		if (view.getVisibility() != View.VISIBLE) return;
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) collect(group.getChildAt(i), sb);
		}
	}

	/** Gives Robolectric's MediaPlayer each audio file's duration as a decoder reckons it: its size at its MP3 frames' bitrate. */
	public static void mediaInfo() {
		DataSource.setFileDescriptorTransform((fd, offset) -> {
			try {
				FileChannel file = new FileInputStream(fd).getChannel();
				ByteBuffer header = ByteBuffer.allocate(4);
				file.read(header, 0);
				// The bit with value 8 in the second header byte chooses between the two rate
				// tables, and the top four bits of the third byte index into the chosen table.
				int[] kbps = (header.get(1) & 8) != 0 ? new int[] {0, 32, 40, 48, 56, 64, 80, 96, 112, 128, 160, 192, 224, 256, 320}
						: new int[] {0, 8, 16, 24, 32, 40, 48, 56, 64, 80, 96, 112, 128, 144, 160};
				// Bytes times 8 divided by kilobits per second gives milliseconds: a 16000-byte
				// file at 128 kbps lasts 16000 * 8 / 128 = 1000 ms.
				int millis = (int) (file.size() * 8 / kbps[(header.get(2) & 0xff) >> 4]);
				// The returned key names the registered info, so all files of the same duration
				// map to one entry.
				ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("mp3 " + millis), new ShadowMediaPlayer.MediaInfo(millis, 0));
				return "mp3 " + millis;
			} catch (IOException e) {
				throw new UncheckedIOException(e);
			}
		});
	}

	/** A mounted, emptied emulated storage, with the parts given unpacked from their sample packages as an import leaves them. */
	public static void storage(int... parts) throws IOException {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Deleting first makes each run start from an empty tree, whatever an earlier test left
		// behind.
		delete(new File(AppConfig.externalRoot));
		new File(AppConfig.externalRoot).mkdirs();
		for (int part : parts) {
			try (ZipInputStream zip = new ZipInputStream(new FileInputStream(pack(part)))) {
				for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
					// Entries land under appRoot's res folder with the paths they have in the
					// package, and Files.copy reads the zip stream only to the end of the current
					// entry.
					File f = new File(AppConfig.appRoot + "/res/" + e.getName());
					if (e.isDirectory()) f.mkdirs();
					else Files.copy(zip, f.toPath());
				}
			}
		}
	}

	public static File pack(int part) {
		return new File("stubs/server/data/resource/bwfy/bwfy1_" + part + ".hj");
	}

	public static void delete(File f) {
		// listFiles gives null for a plain file or a missing path, and that ends the recursion.
		File[] children = f.listFiles();
		if (children != null) for (File c : children) delete(c);
		f.delete();
	}

	public static View cover(Library library, int part) {
		return LibraryStartTest.covers(library.flipper).get(part - 1);
	}

	/** Taps a ready part's cover and waits for its lesson list. */
	public static ListView openPart(Library library, int part) {
		cover(library, part).performClick();
		// The lesson list is the flipper's second child, pushed on top of the shelf.
		idleUntil(() -> library.flipper.getChildCount() == 2, 10000);
		return library.flipper.getChildAt(1).findViewById(R.id.lesson_list);
	}

	/** Opens a lesson, by its row in the part's list, in the player. */
	public static PlayerView openLesson(Library library, int part, int row) {
		// Durations must be known before the player opens its audio, so mediaInfo runs first.
		mediaInfo();
		openPart(library, part).performItemClick(null, row, 0);
		idleUntil(() -> library.flipper.getChildCount() == 3, 10000);
		return (PlayerView) library.flipper.getChildAt(2);
	}

	/** A quick fling of dx pixels across the middle of the view. */
	public static void swipe(View view, int dx) {
		int x = (view.getWidth() - dx) / 2, y = view.getHeight() / 2;
		int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
		// Events 20 ms apart go to x, x + dx/2, x + dx and x + dx. With a width of 480 and dx of
		// 200, that is 140, 240, 340 and 340, centred on 240.
		for (int i = 0; i < 4; i++) view.dispatchTouchEvent(MotionEvent.obtain(0, 20 * i, actions[i], x + dx * Math.min(i, 2) / 2, y, 0));
	}
}
