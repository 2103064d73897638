/*
 * Drives the player's display settings dialog, opened by the control at child path 0, 0, 2 of
 * PlayerView, and checks what it shows, what it saves in the "Settings" preferences and how it
 * restyles the lesson text. shows() pins the mapping between values and bars: text-size progress
 * is 10 × (size − 10) and line-spacing progress is 10 × spacing, so size 12 is 20 and spacing 5 is
 * 50. saved() prints the preferences sorted by key so that the strings compare the same every
 * time. Each test readies part 1 and empties storage afterwards.
 */
package com.hj.bwfy1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.bwfy1.AppRun;
import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.AppConfig;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.TreeMap;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The player's settings dialog: font, play mode, text size and line spacing. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	@After
	public void emptyTheStorage() {
		AppRun.delete(new File(AppConfig.externalRoot));
	}

	@Test
	public void saveAppliesTheSettingsAndKeepsThem() throws Exception {
		AppRun.storage(1);
		Library library = AppRun.start().get();
		PlayerView player = AppRun.openLesson(library, 1, 0);
		Dialog dialog = settings(player);
		// the first opening in a player shows the values in force: the defaults on a 320-wide screen
		shows(dialog, 12, 5);
		// These two choices are saved as font 2 and play mode 2.
		dialog.findViewById(R.id.radio2_text).performClick();
		dialog.findViewById(R.id.radio8).performClick();
		// Progress 100 gives size 100 / 10 + 10 = 20, and progress 40 gives spacing 4.
		bar(dialog, R.id.textsize_seekbar).setProgress(100);
		bar(dialog, R.id.linespacing_seekbar).setProgress(40);
		dialog.findViewById(R.id.setting_sure).performClick();
		assertFalse(dialog.isShowing());
		assertEquals("{font=2, lineSpacing=4, playMode=2, textSize=20}", saved(library));
		// Child path 0, 2, 0, 0, 0 is the first line of the first page.
		TextView line = (TextView) child(player, 0, 2, 0, 0, 0);
		assertEquals("Bonjour, Marie !", line.getText().toString());
		// Font 2 is shown as monospace.
		assertEquals(Typeface.MONOSPACE, line.getTypeface());
		assertEquals(20f, line.getTextSize(), 0);
		assertEquals(4f, line.getLineSpacingExtra(), 0);
		// play mode 2: the end of the text audio goes on with the words audio
		player.playButton.performClick();
		// 700 ms runs past the 648 ms text track, so playback goes on only if mode 2 started the
		// words track.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(700));
		assertTrue(player.player.mediaPlayer.isPlaying());

		// settings() returns the player's one dialog, so the dialog variable from above still
		// refers to it.
		settings(player);
		shows(dialog, 20, 4);
		// a new start's first opening shows the saved values
		shows(settings(AppRun.openLesson(AppRun.start().get(), 1, 0)), 20, 4);
	}

	@Test
	public void cancelAndBackDiscardWhileDefaultResets() throws Exception {
		AppRun.storage(1);
		Library library = AppRun.start().get();
		PlayerView player = AppRun.openLesson(library, 1, 0);
		Dialog dialog = settings(player);
		bar(dialog, R.id.textsize_seekbar).setProgress(100);
		dialog.findViewById(R.id.setting_cancel).performClick();
		// Cancel closes the dialog without saving, and the next opening shows size 12 again.
		assertFalse(dialog.isShowing());
		settings(player);
		assertEquals("大小: 12", ((TextView) dialog.findViewById(R.id.textsize)).getText().toString());
		bar(dialog, R.id.textsize_seekbar).setProgress(100);
		// Back discards as cancel does, so nothing at all has been saved yet.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
		assertEquals("{}", saved(library));

		settings(player);
		dialog.findViewById(R.id.radio1).performClick();
		dialog.findViewById(R.id.radio7_text).performClick();
		// Progress 180 would be spacing 18, but the default button that follows resets every field
		// before save.
		bar(dialog, R.id.linespacing_seekbar).setProgress(180);
		dialog.findViewById(R.id.setting_default).performClick();
		dialog.findViewById(R.id.setting_sure).performClick();
		// The defaults are font 0, spacing 5, play mode 0 and size 12.
		assertEquals("{font=0, lineSpacing=5, playMode=0, textSize=12}", saved(library));
	}

	@Test
	public void saveRestylesALessonWhoseEntriesFailedToParse() throws Exception {
		AppRun.storage(1);
		// the part's list in place of lesson 1's text: its entries lack the text's fields
		Files.copy(new File(AppConfig.partRoot + 1, "list").toPath(), new File(AppConfig.partRoot + 1, "1_text").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		PlayerView player = AppRun.openLesson(AppRun.start().get(), 1, 0);
		assertEquals("文件被损坏", ShadowToast.getTextOfLatestToast());
		Dialog dialog = settings(player);
		bar(dialog, R.id.textsize_seekbar).setProgress(100);
		dialog.findViewById(R.id.setting_sure).performClick();
		assertFalse(dialog.isShowing());
		// Even after the failed parse, the view at path 0, 2, 2, 0, 0 takes the saved size of 20.
		assertEquals(20f, ((TextView) child(player, 0, 2, 2, 0, 0)).getTextSize(), 0);
	}

	private static Dialog settings(PlayerView player) {
		child(player, 0, 0, 2).performClick();
		// The dialog must be showing after the click, so a wrong path fails here instead of later.
		assertTrue(player.displaySettings.dialog.isShowing());
		return player.displaySettings.dialog;
	}

	private static void shows(Dialog dialog, int textSize, int lineSpacing) {
		assertEquals("大小: " + textSize, ((TextView) dialog.findViewById(R.id.textsize)).getText().toString());
		assertEquals("行间距: " + lineSpacing, ((TextView) dialog.findViewById(R.id.linespacing)).getText().toString());
		assertEquals(10 * (textSize - 10), bar(dialog, R.id.textsize_seekbar).getProgress());
		assertEquals(10 * lineSpacing, bar(dialog, R.id.linespacing_seekbar).getProgress());
	}

	private static SeekBar bar(Dialog dialog, int id) {
		return (SeekBar) dialog.findViewById(id);
	}

	private static String saved(Library library) {
		SharedPreferences settings = library.getSharedPreferences("Settings", 0);
		// TreeMap orders the keys, so the map prints in a fixed order, for example "{font=2,
		// lineSpacing=4, playMode=2, textSize=20}".
		return new TreeMap<>(settings.getAll()).toString();
	}

	private static View child(View view, int... path) {
		// Each index picks a child of the view before it; a wrong path throws a ClassCastException
		// or a NullPointerException.
		for (int i : path) view = ((ViewGroup) view).getChildAt(i);
		return view;
	}
}
