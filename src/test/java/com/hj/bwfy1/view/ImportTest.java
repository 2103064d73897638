/*
 * Imports a part's .hj package into part 1 through the FileBrowserView that a cover's import
 * button opens. browser() opens that view from the latest dialog, tap() clicks the row whose file
 * has a given name, names() reads the rows, ready() asks BookDatabase whether the first book's
 * stat is 1, and prompt() waits for the search's question about a given folder. The tests cover a
 * wrong and a right package, a package without folder entries and a cut-off one, moving through
 * folders, closing by cancel or back, and the search, which stops at each find.
 */
package com.hj.bwfy1.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.hj.bwfy1.AppRun;
import com.hj.bwfy1.Library;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.BookDatabase;
import com.hj.bwfy1.model.BookPart;
import com.hzj.beiwaifayu.R;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.TreeSet;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Importing a part's package from storage through the file browser, or by its search. */
@RunWith(RobolectricTestRunner.class)
public class ImportTest {

	@After
	public void emptyTheStorage() {
		// Each test writes into external storage, so it is emptied after each one.
		AppRun.delete(new File(AppConfig.externalRoot));
	}

	@Test
	public void tappingThePartsPackageImportsIt() throws Exception {
		AppRun.storage();
		// Part 1's browser is shown both part 1's package and part 2's package, so the wrong one
		// can be tried first.
		Files.copy(AppRun.pack(1).toPath(), new File(AppConfig.externalRoot, "bwfy1_1.hj").toPath());
		Files.copy(AppRun.pack(2).toPath(), new File(AppConfig.externalRoot, "bwfy1_2.hj").toPath());
		Library library = AppRun.start().get();
		FileBrowserView browser = browser(library, 1);
		tap(browser, "bwfy1_2.hj");
		// Part 2's package is refused with "book file error!" and the browser stays open for
		// another choice.
		assertEquals("书本文件错误！", ShadowToast.getTextOfLatestToast());
		tap(browser, "bwfy1_1.hj");
		assertFalse(browser.dialog.isShowing());
		// While the import runs, a tap on the cover only repeats the toast saying the import has
		// begun.
		AppRun.cover(library, 1).performClick();
		assertEquals(library.getString(R.string.beginToImport), ShadowToast.getTextOfLatestToast());
		AppRun.idleUntil(() -> ready(library), 10000);
		// Once the part is ready, its folder holds 16 entries.
		assertEquals(16, new File(AppConfig.partRoot + 1).list().length);
	}

	@Test
	public void aPackageWithoutFolderEntriesImportsAndARetryRewritesWhatAFailedImportLeft() throws Exception {
		AppRun.storage();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Copies pack 1 into memory, dropping its directory entries; a fresh ZipEntry keeps only
		// the name, so sizes and CRCs are worked out again as each entry is written.
		try (ZipInputStream in = new ZipInputStream(new FileInputStream(AppRun.pack(1)));
				ZipOutputStream out = new ZipOutputStream(bytes)) {
			for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
				if (e.isDirectory()) continue;
				out.putNextEntry(new ZipEntry(e.getName()));
				in.transferTo(out);
			}
		}
		byte[] all = bytes.toByteArray();
		// ISO-8859-1 maps each byte to one char, so indexOf gives the byte offset where the name
		// "1_text.mp3" first appears, and the copy keeps 300 bytes past it.
		File pkg = new File(AppConfig.externalRoot, "bwfy1_1.hj"), mp3 = new File(AppConfig.partRoot + 1, "1_text.mp3");
		// a copy cut off in lesson 1's audio: the import stops there; after a restart the whole copy goes in
		Files.write(pkg.toPath(), Arrays.copyOf(all, new String(all, "ISO-8859-1").indexOf("1_text.mp3") + 300));
		tap(browser(AppRun.start().get(), 1), "bwfy1_1.hj");
		// A non-empty mp3 shows that the cut-off import has begun writing lesson 1's audio before
		// it fails.
		AppRun.idleUntil(() -> mp3.length() > 0, 10000);
		Thread.sleep(300); // the import's thread fails and ends
		Files.write(pkg.toPath(), all);
		Library library = AppRun.start().get();
		tap(browser(library, 1), "bwfy1_1.hj");
		AppRun.idleUntil(() -> ready(library), 10000);
		// The retry leaves the full 648-byte audio, so the partial file from the failed run was
		// rewritten rather than kept or added to.
		assertEquals(16, new File(AppConfig.partRoot + 1).list().length);
		assertEquals(648, mp3.length());
	}

	@Test
	public void theBrowserOpensFoldersAndGoesUpNoFurtherThanTheRoot() throws Exception {
		AppRun.storage();
		new File(AppConfig.externalRoot, "books").mkdir();
		new File(AppConfig.externalRoot, "books/notes.txt").createNewFile();
		new File(AppConfig.externalRoot, "empty").mkdir();
		FileBrowserView browser = browser(AppRun.start().get(), 1);
		// Child 0 of the browser's third child is the control that goes up one folder.
		View parent = ((ViewGroup) browser.getChildAt(2)).getChildAt(0);
		// Only the two folders made here are listed at the root; names() sorts them.
		assertEquals("[books, empty]", names(browser));
		tap(browser, "books");
		assertEquals("[notes.txt]", names(browser));
		// The first click goes from books back to the root; the second, at the root, must change
		// nothing.
		parent.performClick();
		parent.performClick();
		assertEquals("[books, empty]", names(browser));
		tap(browser, "empty");
		// An empty folder gives an empty list rather than an error.
		assertEquals("[]", names(browser));
		parent.performClick();
		assertEquals("[books, empty]", names(browser));
	}

	@Test
	public void cancelOrBackLeavesThePartUnready() throws Exception {
		AppRun.storage();
		Library library = AppRun.start().get();
		// Child 2 of the same group that holds the up control is the one that closes the browser.
		FileBrowserView browser = browser(library, 1);
		((ViewGroup) browser.getChildAt(2)).getChildAt(2).performClick();
		assertFalse(browser.dialog.isShowing());
		browser = browser(library, 1);
		browser.dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(browser.dialog.isShowing());
		// unready again: a tap selects the part instead of saying it is importing
		AppRun.cover(library, 1).performClick();
		// The tap on the cover shows the part's import button again, which is what an unready part
		// does.
		assertTrue(((View) AppRun.cover(library, 1).getParent()).findViewById(R.id.book_downimport).isShown());
	}

	@Test
	public void searchAsksAtEachFindThenSaysNotFound() throws Exception {
		AppRun.storage();
		// Whether /sdcard existed decides the cleanup: only the test folder is removed if it did,
		// and the whole of /sdcard if the test created it.
		boolean hadSdcard = new File("/sdcard").exists();
		File dir = new File("/sdcard/bwfy1-search-test"), deeper = new File(dir, "more");
		deeper.mkdirs();
		Files.copy(AppRun.pack(1).toPath(), new File(dir, "bwfy1_1.hj").toPath());
		Files.copy(AppRun.pack(1).toPath(), new File(deeper, "bwfy1_1.hj").toPath());
		try {
			Library library = AppRun.start().get();
			FileBrowserView browser = browser(library, 1);
			// The control with id 500 starts the search, which finds the package in dir and then
			// in dir/more.
			browser.findViewById(500).performClick();
			AlertDialog first = prompt(dir);
			// While the scan waits for an answer, the status text shows the name of the file it
			// found.
			assertEquals("bwfy1_1.hj", browser.statusText.getText().toString());
			// Declining the first find lets the scan go on to the copy in the deeper folder.
			first.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AlertDialog second = prompt(deeper);
			// The sleep gives the scan's thread time, and idling the looper would show a not-found
			// toast if the scan did not wait for the second answer.
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
			// the scan waits at each find: "not found" comes only after the last answer
			assertNull(ShadowToast.getTextOfLatestToast());
			second.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
			AppRun.idleUntil(() -> library.getString(R.string.connotFind).equals(ShadowToast.getTextOfLatestToast()), 10000);
			// Once the search is over, the status text is hidden.
			assertFalse(browser.statusText.isShown());
			browser.findViewById(500).performClick();
			// Accepting the first find imports it.
			prompt(dir).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			AppRun.idleUntil(() -> ready(library), 10000);
			// The accepted package is gone from its folder after the import.
			assertFalse(new File(dir, "bwfy1_1.hj").exists());
		} finally {
			AppRun.delete(hadSdcard ? dir : new File("/sdcard"));
		}
	}

	private static boolean ready(Library library) {
		// Reads the first book the database lists as part 1; a stat of 1 is the state the tests
		// wait for after an import.
		return ((BookPart) new BookDatabase(library).getBooks().get(0)).getStat() == 1;
	}

	private static FileBrowserView browser(Library library, int part) {
		View cover = AppRun.cover(library, part);
		cover.performClick();
		((View) cover.getParent()).findViewById(R.id.book_import).performClick();
		// The browser is the first child of the latest dialog's content frame.
		return (FileBrowserView) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0);
	}

	/** The names the browser's list shows, sorted. */
	private static String names(FileBrowserView browser) {
		TreeSet<String> names = new TreeSet<>();
		// getView is given no recycled view and no parent. The TreeSet sorts the names and drops
		// any repeats, so the string compares the same whatever the file system's order.
		for (int i = 0; i < browser.adapter.getCount(); i++) names.add(AppRun.screenText(browser.adapter.getView(i, null, null)).trim());
		return names.toString();
	}

	private static void tap(FileBrowserView browser, String name) {
		for (int i = 0; i < browser.files.length; i++) {
			// Positions in files match the list's rows. A name that is not listed gives no click
			// and no error.
			if (browser.files[i].getName().equals(name)) ((ListView) browser.findViewById(700)).performItemClick(null, i, 0);
		}
	}

	private static AlertDialog prompt(File dir) {
		AppRun.idleUntil(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			// The message begins with the found file's full path, which tells the prompt for dir
			// apart from the one for dir/more.
			return d != null && d.isShowing() && shadowOf(d).getMessage().toString().startsWith(dir + "/bwfy1_1.hj");
		}, 10000);
		return ShadowAlertDialog.getLatestAlertDialog();
	}
}
