/*
 * Checks the shelf's per-cover panels, the deletion of a ready part and the keeping of the shelf
 * page. Part 1 is prepared in storage as the ready part, while part 2 stays unready. The panels
 * are siblings of a cover under its parent, which panel and shown reach. Storage is emptied after
 * each test.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.BookDatabase;
import com.hj.bwfy1.model.BookPart;
import com.hj.bwfy1.view.WorkSpace;
import com.hzj.beiwaifayu.R;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** Selecting a part, deleting a ready part, the shelf page kept over a stop. */
@RunWith(RobolectricTestRunner.class)
public class ShelfTest {

	@After
	public void emptyTheStorage() {
		AppRun.delete(new File(AppConfig.externalRoot));
	}

	@Test
	public void selectTogglesThePanelOfThePartsState() throws Exception {
		AppRun.storage(1);
		Library library = AppRun.start().get();
		// Only part 1 was prepared, so cover 1 is ready and cover 2 is not.
		View ready = AppRun.cover(library, 1), unready = AppRun.cover(library, 2);
		unready.performClick();
		assertTrue(shown(unready, R.id.book_downimport));
		// A second tap hides the panel again, while a long press opens it.
		unready.performClick();
		assertFalse(shown(unready, R.id.book_downimport));
		unready.performLongClick();
		assertTrue(shown(unready, R.id.book_downimport));
		// Long-pressing another cover closes the open panel, so only one panel shows at a time.
		ready.performLongClick();
		assertTrue(shown(ready, R.id.book_deleterl));
		assertFalse(shown(unready, R.id.book_downimport));

		unready.performClick();
		// After the download starts, tapping the cover shows the pause panel with a progress
		// toast, 0% at first.
		panel(unready, R.id.book_download).performClick();
		unready.performClick();
		assertTrue(shown(unready, R.id.book_pauserl));
		assertEquals("下载进度：0%", ShadowToast.getTextOfLatestToast());
		// Pausing returns the cover to the download/import panel on the next tap.
		panel(unready, R.id.book_pause).performClick();
		unready.performClick();
		assertTrue(shown(unready, R.id.book_downimport));
	}

	@Test
	public void deletingAReadyPartRemovesItsFilesAndKeepsItsRow() throws Exception {
		AppRun.storage(1);
		Library library = AppRun.start().get();
		View cover = AppRun.cover(library, 1);
		cover.performLongClick();
		panel(cover, R.id.book_delete).performClick();
		// The part's folder goes, but the table keeps all six rows with part 1 set back to stat 0,
		// so the cover offers download again.
		assertFalse(new File(AppConfig.partRoot + 1).exists());
		assertEquals(6, new BookDatabase(library).getBooks().size());
		assertEquals(0, ((BookPart) new BookDatabase(library).getBooks().get(0)).getStat());
		cover.performClick();
		assertTrue(shown(cover, R.id.book_downimport));
	}

	@Test
	public void theShelfPageIsKeptOverAStop() throws Exception {
		AppRun.storage();
		SQLiteDatabase db = new BookDatabase(AppRun.start().get()).getWritableDatabase();
		// a seventh part gives the shelf a second page
		db.execSQL("insert into books (part, stat, url) values (?, ?, ?)", new Object[] {7, 0, "bwfy1_7.hj"});
		db.close();
		ActivityController<Library> run = AppRun.start();
		// Swiping by -200 moves to the second page; pause and stop must save it so the next start
		// restores it.
		AppRun.swipe(run.get().findViewById(R.id.library_workspace), -200);
		run.pause().stop();
		WorkSpace shelf = AppRun.start().get().findViewById(R.id.library_workspace);
		// Rules out a zero width, which would make the scroll check trivially true.
		assertTrue(shelf.getWidth() > 0);
		assertEquals(shelf.getWidth(), shelf.getScrollX());
	}

	private static View panel(View cover, int id) {
		return ((View) cover.getParent()).findViewById(id);
	}

	private static boolean shown(View cover, int id) {
		return panel(cover, id).getVisibility() == View.VISIBLE;
	}
}
