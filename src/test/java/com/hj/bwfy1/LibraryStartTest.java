/*
 * Checks that the shelf's book table is filled once and then relied on. The first start, with
 * sixteen files in part 1's folder, must write six rows with part 1 at stat 1 and the rest at 0. A
 * second start, after those files are deleted, must still report the same rows. rows reads the
 * table straight from the Library's database file, and covers walks the view tree for cover views;
 * LoginTest reuses covers to reach a part's cover.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.view.ViewGroup;

import com.hj.bwfy1.core.AppConfig;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The first start fills HJbwfy1.db from storage and shows six covers; later starts read the db. */
@RunWith(RobolectricTestRunner.class)
public class LibraryStartTest {

	@Test
	public void firstStartInsertsSixPartsThenLaterStartsReadTheDb() throws Exception {
		// AppConfig.partRoot + 1 is part 1's folder; the expected row 1:1 depends on these files
		// being there at the first start.
		File part1 = new File(AppConfig.partRoot + 1);
		part1.mkdirs();
		for (int i = 0; i < 16; i++) new File(part1, "f" + i).createNewFile();

		Library first = AppRun.start().get();
		assertEquals(6, covers(first.flipper).size());
		assertEquals("1:1 2:0 3:0 4:0 5:0 6:0 ", rows(first));

		// Only the files go and the database stays, so a stat other than 1 on the second start
		// would mean the rows were rebuilt from storage.
		for (File f : part1.listFiles()) f.delete();
		Library second = AppRun.start().get();
		assertEquals(6, covers(second.flipper).size());
		// the stat comes from the db, not from the files that are gone now
		assertEquals("1:1 2:0 3:0 4:0 5:0 6:0 ", rows(second));
	}

	private static String rows(Library library) {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(library.getDatabasePath("HJbwfy1.db").getPath(), null, 0);
		// Ordering by rowid keeps the compared string stable, one "part:stat " pair per row, e.g.
		// "1:1 2:0 " for the first two rows.
		Cursor c = db.rawQuery("select part, stat from books order by rowid", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) sb.append(c.getInt(0)).append(':').append(c.getInt(1)).append(' ');
		c.close();
		db.close();
		return sb.toString();
	}

	/**
	 * Depth-first search that includes the root itself; a view that is not a ViewGroup yields a
	 * list of at most one element.
	 */
	static List<View> covers(View view) {
		List<View> found = new ArrayList<>();
		if (view.getId() == R.id.book_book) found.add(view);
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				found.addAll(covers(((ViewGroup) view).getChildAt(i)));
			}
		}
		return found;
	}
}
