/*
 * Tests the Library's menu extras and its ad banner by starting the app repeatedly in one test, as
 * separate launches would. Before each test, the cached static preferences in AdPreferences are
 * cleared by reflection so each test reads them anew. After each test, ExchangeDataService.apps
 * and AppConfig.loggedIn are restored, because these statics outlive a test. shareDialog,
 * submitFeedback and closeButton find the dialog or button each check needs.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hj.bwfy1.core.AdPreferences;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.DateFormatter;
import com.hj.login.utils.AccountStore;
import com.hzj.beiwaifayu.R;
import com.umeng.fb.UMFeedbackService;
import com.umeng.xp.controller.ExchangeDataService;

import java.lang.reflect.Field;
import java.util.Date;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The share prompt, about, more apps, feedback and the ad banner. */
@RunWith(RobolectricTestRunner.class)
public class MenuExtrasTest {
	/**
	 * Taken when the test object is made, before any test swaps the array, so restoreStatics can
	 * put the same array back.
	 */
	private final String[] apps = ExchangeDataService.apps;

	@Before
	public void freshAdPreferences() throws Exception {
		// a new process loads them anew
		Field prefs = AdPreferences.class.getDeclaredField("prefs");
		prefs.setAccessible(true);
		// A null static field makes AdPreferences load the preferences again; left set, values
		// cached by an earlier test would carry over.
		prefs.set(null, null);
	}

	@After
	public void restoreStatics() {
		ExchangeDataService.apps = apps;
		AppConfig.loggedIn = false;
	}

	@Test
	public void twentiethOpeningAsksToShareAndYesOpensTheChooser() {
		SharedPreferences pref = RuntimeEnvironment.getApplication().getSharedPreferences("DownloadSettings", Context.MODE_PRIVATE);
		// Counter at 18: the first start raises it to 19 without a prompt, and the second start
		// shows the share prompt and resets the counter to 0.
		pref.edit().putInt("openTimes", 18).commit();
		AppRun.start();
		AppRun.idleUntil(() -> pref.getInt("openTimes", 0) == 19, 10000);
		assertNull(shareDialog());

		Library library = AppRun.start().get();
		AppRun.idleUntil(() -> shareDialog() != null, 10000);
		assertEquals(0, pref.getInt("openTimes", -1));
		shareDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs what the click posted to the main looper before the started activity is read.
		shadowOf(library.getMainLooper()).idle();
		Intent chooser = shadowOf(library).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(library.getString(R.string.shareTo), send.getStringExtra(Intent.EXTRA_TEXT));
	}

	private static AlertDialog shareDialog() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Matched by its message, so a latest dialog of another kind is not taken for the share
		// prompt.
		return dialog != null && "分享该应用给大家？".equals(String.valueOf(shadowOf(dialog).getMessage())) ? dialog : null;
	}

	@Test
	public void aboutShowsTheVersionAndATouchOrBackReturnsToTheShelf() {
		Library library = AppRun.start().get();
		// Item 1 replaces the shelf with the about page; after a touch or back key, only the shelf
		// must remain.
		library.onMenuItemSelected(0, new RoboMenuItem(1));
		assertEquals("版本：1.0", ((TextView) library.findViewById(R.id.copyright_version)).getText().toString());
		((View) library.findViewById(R.id.copyright_version).getParent()).dispatchTouchEvent(
				MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertNotNull(library.findViewById(R.id.main_flipper));
		assertNull(library.findViewById(R.id.copyright_version));

		library.onMenuItemSelected(0, new RoboMenuItem(1));
		library.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertNotNull(library.findViewById(R.id.main_flipper));
		assertNull(library.findViewById(R.id.copyright_version));
	}

	@Test
	public void moreAppsOpensTheExchangeList() {
		Library library = AppRun.start().get();
		// Item 2 is expected to open the list dialog of other apps.
		library.onMenuItemSelected(0, new RoboMenuItem(2));
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(list.isShowing());
		assertEquals("更多应用", shadowOf(list).getTitle().toString());
		assertEquals("推荐应用", list.getListView().getAdapter().getItem(0).toString());
	}

	@Test
	public void feedbackSubmitsNotLoggedInOrTheAccountName() {
		Library library = AppRun.start().get();
		// Before any login the contact submitted with the feedback is the not-logged-in text.
		assertEquals("未登录", submitFeedback(library));

		library.onMenuItemSelected(0, new RoboMenuItem(3));
		Intent login = shadowOf(library).getNextStartedActivityForResult().intent;
		// what LoginTask saves on a successful login, then the result it hands back
		AccountStore.saveLogin("reader", "7", "secret123", false, library);
		// Result code 1 with extra "result" = 1 is what the login screen hands back on success.
		shadowOf(library).receiveResult(login, 1, new Intent().putExtra("result", 1));
		assertEquals("reader", submitFeedback(library));
	}

	private static Object submitFeedback(Library library) {
		// Item 5 opens the feedback form; confirming it submits, and idling the looper runs the
		// submission.
		library.onMenuItemSelected(0, new RoboMenuItem(5));
		AlertDialog form = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("意见反馈", shadowOf(form).getTitle().toString());
		form.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(library.getMainLooper()).idle();
		// the listener puts the account under its one key
		return UMFeedbackService.getSubmittedContact().values().iterator().next();
	}

	@Test
	public void closedBannerStaysHiddenOnTheNextStartThatDay() {
		Library library = AppRun.start().get();
		// The banner turns visible only after the start, hence the wait.
		AppRun.idleUntil(() -> library.adLayout.getVisibility() == View.VISIBLE, 5000);
		closeButton(library.adLayout).performClick();
		assertEquals(View.GONE, library.adLayout.getVisibility());
		// Closing it stores today's date as yyyyMMdd; a start on the same date keeps the banner
		// hidden.
		assertEquals(today(), AdPreferences.getAdDate(library));

		Library next = AppRun.start().get();
		shadowOf(next.getMainLooper()).idle();
		assertEquals(View.GONE, next.adLayout.getVisibility());
	}

	@Test
	public void bannerClosedYesterdayShowsAndNoAdsHideIt() {
		// 86400000 ms is one day, so the stored close date is yesterday's and the banner must show
		// again.
		AdPreferences.setAdDate(DateFormatter.formatDate(new Date(System.currentTimeMillis() - 86400000L), "yyyyMMdd"),
				RuntimeEnvironment.getApplication());
		Library library = AppRun.start().get();
		AppRun.idleUntil(() -> library.adLayout.getVisibility() == View.VISIBLE, 5000);

		// With an empty apps array there is nothing to advertise, so the banner must stay gone.
		ExchangeDataService.apps = new String[0];
		Library none = AppRun.start().get();
		shadowOf(none.getMainLooper()).idle();
		assertEquals(View.GONE, none.adLayout.getVisibility());
	}

	private static Button closeButton(RelativeLayout ad) {
		for (int i = 0; i < ad.getChildCount(); i++) {
			// The first Button child of the banner layout is taken as its close button.
			if (ad.getChildAt(i) instanceof Button) return (Button) ad.getChildAt(i);
		}
		throw new AssertionError("no close button");
	}

	private static String today() {
		return DateFormatter.formatDate(new Date(), "yyyyMMdd");
	}
}
