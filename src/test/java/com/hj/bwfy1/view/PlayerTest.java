/*
 * Opens lessons of part 1 in PlayerView and drives its audio through Robolectric's MediaPlayer
 * shadow and the paused main looper. start() readies part 1 and doubles lesson 1's words audio, so
 * the text track lasts 648 ms and the words track 1296 ms. end() plays and runs the looper 700 ms,
 * past the end of the text track, so the end-of-track handling runs. tap() sends a down and an up
 * at three quarters of the seek bar, with no looper run between them. The tests cover pages, play,
 * pause, seeking, switching tracks, a damaged lesson, a missing audio file, and play modes 0 and 1
 * across the part's three lessons.
 */
package com.hj.bwfy1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;

import com.hj.bwfy1.AppRun;
import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.AppConfig;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

/** A lesson in the player, its audio, and what the end of a track does by play mode. */
@RunWith(RobolectricTestRunner.class)
public class PlayerTest {

	@After
	public void emptyTheStorage() {
		AppRun.delete(new File(AppConfig.externalRoot));
	}

	@Test
	public void aLessonShowsItsTitleAndThreePagesByTabOrSwipe() throws Exception {
		Library library = start();
		PlayerView player = AppRun.openLesson(library, 1, 1);
		// The timers' "00:00" lines are removed, so the text checked is the title, the three tabs
		// and the three pages.
		assertEquals("2.Merci\n课文\n词汇\n讲解\nMerci beaucoup.\n非常感谢。\nDe rien.\n不客气。\nmerci\n     谢谢\nDe rien 是对感谢的回答。\n\n",
				AppRun.screenText(player).replaceAll("00:00\n", ""));
		// The view with id 1 is the second tab, so page 1 becomes current.
		player.findViewById(1).performClick();
		assertEquals(1, player.currentPage);
		View pages = ((ViewGroup) player.getChildAt(0)).getChildAt(2);
		// A swipe of -200 moves forward a page, and +200 moves back.
		AppRun.swipe(pages, -200);
		assertEquals(2, player.currentPage);
		AppRun.swipe(pages, 200);
		assertEquals(1, player.currentPage);

		// Eight bytes in place of lesson 3's text make that lesson fail to load. Key 4 is
		// KEYCODE_BACK, which returns to the lesson list, where row 2 is lesson 3.
		Files.write(new File(AppConfig.partRoot + 1, "3_text").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		library.onKeyDown(4, null);
		((ListView) library.flipper.getChildAt(1).findViewById(R.id.lesson_list)).performItemClick(null, 2, 0);
		AppRun.idleUntil(() -> library.getString(R.string.fileIsDamaged).equals(ShadowToast.getTextOfLatestToast()), 10000);
		// The failed load adds no player: the flipper still holds only its two children.
		assertEquals(2, library.flipper.getChildCount());
	}

	@Test
	public void audioPlaysPausesSeeksAndSwitchesTrack() throws Exception {
		PlayerView player = AppRun.openLesson(start(), 1, 0);
		// Child 2 of the playback bar is the seek bar; its progress runs from 0 to 100.
		SeekBar bar = (SeekBar) player.playbackBar.getChildAt(2);
		player.playButton.performClick();
		MediaPlayer audio = player.player.mediaPlayer;
		assertTrue(audio.isPlaying());
		assertEquals(648, audio.getDuration());
		// 324 ms is half of the 648 ms track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(324));
		// the timer moves the bar: half the track has played
		AppRun.idleUntil(() -> bar.getProgress() >= 50, 5000);
		player.playButton.performClick();
		assertFalse(audio.isPlaying());
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() * 3 / 4, 1, 0));
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(bar.getProgress() > 60);
		// Progress is a percentage of the duration. For example, progress 70 gives 648 × 70 / 100
		// = 453 ms in integer arithmetic.
		assertEquals(648 * bar.getProgress() / 100, audio.getCurrentPosition());

		// Child 4 opens the menu overlay, and its option 1 switches to the words track, which is
		// 1296 ms long and starts playing at once.
		player.playbackBar.getChildAt(4).performClick();
		assertTrue(player.menuOverlay.isShown());
		((ViewGroup) player.menuOverlay.getChildAt(0)).getChildAt(1).performClick();
		assertFalse(player.menuOverlay.isShown());
		assertTrue(audio.isPlaying());
		assertEquals(1296, audio.getDuration());
	}

	@Test
	public void aTapSeeksAtOnceAndBackWhileTheNextLessonLoadsLeavesItSafely() throws Exception {
		Library library = start();
		PlayerView player = AppRun.openLesson(library, 1, 0);
		SeekBar bar = (SeekBar) player.playbackBar.getChildAt(2);
		// Playing and then pausing leaves a prepared, paused track for the tap to seek.
		player.playButton.performClick();
		player.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// a bar made on the UI thread reports the tap's progress before the tap ends
		tap(bar);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(bar.getProgress() > 60);
		// The same percentage rule as above, reached here without a looper run between the tap's
		// down and up.
		assertEquals(648 * bar.getProgress() / 100, player.player.mediaPlayer.getCurrentPosition());

		// the next lesson is damaged; back while it loads shows the released player, back again leaves it
		Files.write(new File(AppConfig.partRoot + 1, "2_text").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		// Ending the track shows the next button that the next line needs.
		end(player);
		player.nextButton.performClick();
		// Going back closes the loading dialog while the damaged lesson 2 is still loading; the
		// tap on the bar that follows must not throw.
		player.loadingDialog.onBackPressed();
		assertFalse(player.loadingDialog.isShowing());
		tap(bar);
		library.onKeyDown(4, null);
		// the failed load goes back once more, to the shelf
		AppRun.idleUntil(() -> library.flipper.getDisplayedChild() == 0, 10000);
		// The flipper still holds two children, so the failed player was not left in it.
		assertEquals(2, library.flipper.getChildCount());
	}

	@Test
	public void aMissingAudioFileIsNotTakenForTheEndOfTheTrack() throws Exception {
		Library library = start();
		// Removing lesson 1's text audio makes the player's calls fail once the play button is
		// pressed.
		new File(AppConfig.partRoot + 1, "1_text.mp3").delete();
		PlayerView player = AppRun.openLesson(library, 1, 0);
		// as on a device, a call in the wrong state gives an error, which calls the completion listener
		shadowOf(player.player.mediaPlayer).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE);
		player.playButton.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// The playback bar stays shown, whereas the real end of a track hides it, as the next test
		// shows.
		assertTrue(player.playbackBar.isShown());
	}

	@Test
	public void atTheEndModeZeroOffersRestartPreviousAndNextOverThePartsThreeLessons() throws Exception {
		PlayerView player = AppRun.openLesson(start(), 1, 0);
		end(player);
		// In mode 0 the end of a track hides the bar and offers back, next and cancel.
		assertFalse(player.playbackBar.isShown());
		// Back from the first lesson wraps around to the part's last lesson.
		player.backButton.performClick();
		title(player, "3.Au revoir");
		end(player);
		// Next from the last lesson wraps around to the first.
		player.nextButton.performClick();
		title(player, "1.Bonjour");
		end(player);
		assertTrue(player.cancelButton.isShown());
		// Cancel plays the same lesson again, shows the bar and hides next.
		player.cancelButton.performClick();
		assertTrue(player.player.mediaPlayer.isPlaying());
		assertTrue(player.playbackBar.isShown());
		assertFalse(player.nextButton.isShown());
	}

	@Test
	public void atTheEndModeOneLoadsTheNextLessonOverThePartsThreeLessons() throws Exception {
		Library library = start();
		// Mode 1 is written to the "Settings" preferences before the player opens.
		library.getSharedPreferences("Settings", 0).edit().putInt("playMode", 1).commit();
		// Lesson index 2 is the part's last, so the next lesson wraps around to "1.Bonjour" and
		// starts playing without being asked.
		PlayerView player = AppRun.openLesson(library, 1, 2);
		end(player);
		title(player, "1.Bonjour");
		AppRun.idleUntil(() -> player.player.mediaPlayer.isPlaying(), 5000);
	}

	/** Part 1 ready, its lesson 1's words audio twice as long as the text audio to tell them apart. */
	private static Library start() throws Exception {
		AppRun.storage(1);
		Path words = new File(AppConfig.partRoot + 1, "1_words.mp3").toPath();
		// The whole file is read before anything is appended, so appending it to itself doubles it
		// exactly.
		Files.write(words, Files.readAllBytes(words), StandardOpenOption.APPEND);
		return AppRun.start().get();
	}

	private static void end(PlayerView player) {
		// The check keeps end() from pausing a track that is already playing.
		if (!player.player.mediaPlayer.isPlaying()) player.playButton.performClick();
		// 700 ms is past the 648 ms text track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
	}

	/** A quick tap at three quarters of the bar: its up comes before the looper runs again. */
	private static void tap(SeekBar bar) {
		for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
			// No looper run between the two events, so any handling posted by the down runs only
			// after the up.
			bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, bar.getWidth() * 3 / 4, 1, 0));
		}
	}

	private static void title(PlayerView player, String title) {
		// The lesson's title is the first line of the player's text, so the check waits until a
		// load has finished.
		AppRun.idleUntil(() -> AppRun.screenText(player).startsWith(title + "\n"), 10000);
	}
}
