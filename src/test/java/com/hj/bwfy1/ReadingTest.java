/*
 * Opens parts prepared in storage through AppRun and checks the lesson list, the handling of a
 * missing or damaged list, and the back key. The flipper's child count gives the depth: 1 for the
 * shelf, 2 with a lesson list, 3 with the player. Storage is emptied after each test so prepared
 * parts do not leak into the next test.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.widget.ListView;

import com.hj.bwfy1.core.AppConfig;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A ready part's lesson list, and the back key from the player down to the exit. */
@RunWith(RobolectricTestRunner.class)
public class ReadingTest {

	@After
	public void emptyTheStorage() {
		// Removes every prepared part, so the next test sees empty storage.
		AppRun.delete(new File(AppConfig.externalRoot));
	}

	@Test
	public void aReadyPartListsItsLessonsAndBackReturnsToTheShelf() throws Exception {
		AppRun.storage(1, 2);
		Library library = AppRun.start().get();
		ListView list = AppRun.openPart(library, 1);
		// Part 1 is expected to list three lessons; row 2 renders as the third lesson's two lines.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("lesson 3 再见\n    Au revoir\n", AppRun.screenText(list.getAdapter().getView(2, null, list)));
		// The list's back button drops the flipper to the shelf alone.
		library.flipper.getChildAt(1).findViewById(R.id.lessonlist_back).performClick();
		assertEquals(1, library.flipper.getChildCount());
		// Row 1 of part 2 only shows a toast; the flipper keeps just the shelf and the list.
		AppRun.openPart(library, 2).performItemClick(null, 1, 0);
		assertEquals("第五课为复习课程，没有具体课文内容。", ShadowToast.getTextOfLatestToast());
		assertEquals(2, library.flipper.getChildCount());
	}

	@Test
	public void aMissingOrDamagedListSaysSo() throws Exception {
		AppRun.storage(1, 2);
		Library library = AppRun.start().get();
		// Part 1's list file is removed and part 2's is overwritten with eight bytes; both must
		// give the damaged-list toast and leave only the shelf.
		new File(AppConfig.partRoot + 1, "list").delete();
		Files.write(new File(AppConfig.partRoot + 2, "list").toPath(), new byte[] {1, 2, 3, 4, 5, 6, 7, 8});
		for (int part = 1; part <= 2; part++) {
			ShadowToast.reset();
			AppRun.cover(library, part).performClick();
			AppRun.idleUntil(() -> library.getString(R.string.listFileDamaged).equals(ShadowToast.getTextOfLatestToast()), 10000);
			assertEquals(1, library.flipper.getChildCount());
		}
	}

	@Test
	public void backGoesFromPlayerToListToShelfThenASecondBackExits() throws Exception {
		AppRun.storage(1);
		Library library = AppRun.start().get();
		AppRun.openLesson(library, 1, 0);
		// From the player, back leaves 2 children and then 1.
		for (int children = 2; children >= 1; children--) {
			back(library);
			assertEquals(children, library.flipper.getChildCount());
		}
		// On the shelf the first back only shows a toast, and the second finishes the activity.
		back(library);
		assertEquals(library.getString(R.string.back_again_exit), ShadowToast.getTextOfLatestToast());
		assertFalse(library.isFinishing());
		back(library);
		assertTrue(library.isFinishing());
	}

	private static void back(Library library) {
		library.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}
}
