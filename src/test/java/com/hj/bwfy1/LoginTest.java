/*
 * Drives the login screen as the Library's menu and download prompt open it, against a StandIn
 * server started fresh before each test. The server is stopped after each test, and the app root
 * is deleted with it. Four helpers carry the flow: menuItem builds the options menu when first
 * needed and returns item 3; openLogin selects that item and builds the LoginActivity from the
 * intent started for request 1; tryLogin fills the fields and waits for a toast or the screen
 * closing; returnResult hands the result back as the framework would. The tests cover the field
 * controls, validation messages, kept accounts, registration through the web view and the login
 * asked before a part 4 download.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.Spanned;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.hj.bwfy1.core.AppConfig;
import com.hj.login.LoginActivity;
import com.hj.login.RegisterActivity;
import com.hj.login.utils.AccountStore;
import com.hzj.beiwaifayu.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

/** Login, logout, register and forgotten password, and the login that parts 4 to 6 ask for before a download. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
	/**
	 * A new server per test, so each test gets an empty log and an unchanged copy of the data.
	 */
	private StandIn server;
	private ActivityController<Library> controller;
	private Library library;

	@Before
	public void start() throws Exception {
		// The constructor returns only after the server prints that it is ready, so the app never
		// starts before it.
		server = new StandIn();
		AppRun.storage();
		controller = AppRun.start();
		library = controller.get();
	}

	@After
	public void stop() throws Exception {
		server.close();
		// Recursive delete of everything under the app root, so the next test's Library starts
		// without the previous test's account or database.
		delete(new File(AppConfig.appRoot));
	}

	@Test
	public void loginFromTheMenuKeepsTheAccountAndTheMenuSaysLogout() throws Exception {
		LoginActivity login = openLogin(library);
		TextView name = login.findViewById(R.id.etLoginUsername), password = login.findViewById(R.id.etPwd);
		name.setText("someone");
		// btnClear must empty the name field.
		login.findViewById(R.id.btnClear).performClick();
		assertEquals("", name.getText().toString());
		// Each tap of btnShowPwd toggles the password field: the first shows plain text, the
		// second masks it again.
		login.findViewById(R.id.btnShowPwd).performClick();
		assertTrue(password.getTransformationMethod() instanceof HideReturnsTransformationMethod);
		login.findViewById(R.id.btnShowPwd).performClick();
		assertTrue(password.getTransformationMethod() instanceof PasswordTransformationMethod);
		name.setText("reader");
		// Releasing Enter on the name field is expected to move focus to the password field.
		name.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		assertTrue(password.isFocused());
		password.setText("secret123");
		((CheckBox) login.findViewById(R.id.login_remember_info)).setChecked(true);
		// Enter on the password field submits, with remember checked, so the typed password must
		// be kept afterwards.
		password.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER));
		// Waits, up to the given 10000, for the login screen to finish after the server's reply.
		AppRun.idleUntil(login::isFinishing, 10000);
		// Robolectric does not deliver results by itself; without this the Library never learns of
		// the login and the menu title would not change.
		returnResult(library, login);

		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals("注销", menuItem(library).getTitle());
		// The statistics post reaches the server later, so the test waits for a logged request
		// carrying the name and the user id 1001 sent back by the server.
		AppRun.idleUntil(() -> server.log().contains("&user=reader&userid=1001&"), 10000);
		assertEquals("secret123", AccountStore.getPassword(library));
	}

	@Test
	public void logoutFromTheMenuThenTheLoginScreenFillsWhatWasKept() throws Exception {
		LoginActivity login = openLogin(library);
		tryLogin(login, "reader", "secret123");
		returnResult(library, login);

		// Selecting the same menu item while logged in logs out.
		library.onMenuItemSelected(0, menuItem(library));
		assertEquals("已注销", ShadowToast.getTextOfLatestToast());
		assertEquals("登录", menuItem(library).getTitle());
		// AppConfig.loggedIn is static state shared with the Library, which is why MenuExtrasTest
		// resets it after each test.
		assertFalse(AppConfig.loggedIn);
		LoginActivity next = openLogin(library);
		AutoCompleteTextView name = next.findViewById(R.id.etLoginUsername);
		// tryLogin never touches the remember box, so the first login kept the name but not the
		// password.
		assertEquals("reader", name.getText().toString());
		// the password was not remembered
		assertEquals("", ((TextView) next.findViewById(R.id.etPwd)).getText().toString());
		assertFalse(((CheckBox) next.findViewById(R.id.login_remember_info)).isChecked());
		// the saved name completes what is typed
		name.setText("x");
		AppRun.idleUntil(() -> name.getAdapter().getCount() == 0, 5000);
		name.setText("re");
		AppRun.idleUntil(() -> name.getAdapter().getCount() == 1, 5000);
		assertEquals("reader", name.getAdapter().getItem(0));
	}

	@Test
	public void loginSaysWhatIsWrong() throws Exception {
		LoginActivity login = openLogin(library);
		// Each call types both fields afresh; a lone space is expected to count as an empty name.
		assertEquals("用户名不能为空", tryLogin(login, " ", "secret123"));
		assertEquals("密码不能为空", tryLogin(login, "reader", ""));
		// 61 characters is one over the 60 that the messages name, for the name and then for the
		// password.
		assertEquals("用户名不能超过60个字符", tryLogin(login, "r".repeat(61), "secret123"));
		assertEquals("密码不能超过60个字符", tryLogin(login, "reader", "s".repeat(61)));
		// 60 characters pass the checks and go to the server
		assertEquals("用户名和密码不匹配", tryLogin(login, "reader", "s".repeat(60)));
		// With the server stopped but the network still reported as up, the request fails on
		// connecting. After the active network is then marked disconnected, the check made before
		// any request gives its own message.
		server.close();
		assertEquals("网络连接失败", tryLogin(login, "reader", "secret123"));
		ConnectivityManager cm = (ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED));
		assertEquals("没有连接网络", tryLogin(login, "reader", "secret123"));
		// No failed attempt may close the login screen.
		assertFalse(login.isFinishing());
	}

	@Test
	public void registerHandsTheNewNameBackAndItsBackAddressCloses() throws Exception {
		LoginActivity login = openLogin(library);
		// Registration is started for request code 1, the same code the menu uses for the login
		// screen.
		login.findViewById(R.id.btnRegist).performClick();
		IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		WebView web = register.findViewById(R.id.webView);
		WebViewClient client = shadowOf(web).getWebViewClient();
		// the web view's part: its form posts the new account and the server sends it on
		HttpURLConnection post = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		post.setInstanceFollowRedirects(false);
		post.setDoOutput(true);
		// The name is URL-encoded as UTF-8 so the non-ASCII name reaches the server intact and
		// must come back unchanged.
		post.getOutputStream().write(("username=" + URLEncoder.encode("新读者", "UTF-8") + "&password=pw").getBytes());
		String success = post.getHeaderField("Location");
		// The success address must load inside the web view. onPageStarted is then called on it
		// before the address ending in ?back, which is overridden and finishes the screen.
		assertFalse(client.shouldOverrideUrlLoading(web, success));
		client.onPageStarted(web, success, null);
		assertTrue(client.shouldOverrideUrlLoading(web, "https://pass.langportal.example/signup/mobile/Success.aspx?back"));
		assertTrue(register.isFinishing());
		// The register screen's result goes back to the login screen, which must put the new name
		// in the name field.
		shadowOf(login).receiveResult(started.intent, shadowOf(register).getResultCode(), shadowOf(register).getResultIntent());
		assertEquals("新读者", ((TextView) login.findViewById(R.id.etLoginUsername)).getText().toString());

		// A second register screen checks that the back key alone finishes it.
		RegisterActivity again = Robolectric.buildActivity(RegisterActivity.class, started.intent).setup().get();
		again.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(again.isFinishing());
	}

	@Test
	public void forgotPasswordOpensItsPageInTheBrowser() {
		LoginActivity login = openLogin(library);
		TextView link = login.findViewById(R.id.tvForgetPWD);
		((Spanned) link.getText()).getSpans(0, link.length(), ClickableSpan.class)[0].onClick(link);
		Intent browser = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://pass.langportal.example/uc/getpwd", browser.getDataString());
	}

	@Test
	public void partFourDownloadsAfterLoginFromItsPrompt() throws Exception {
		// Index 3 of the covers is the fourth part on the shelf.
		View cover = LibraryStartTest.covers(library.flipper).get(3);
		View book = (View) cover.getParent(), panel = book.findViewById(R.id.book_downimport);
		// Tapping an unready part's cover opens its download/import panel.
		cover.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		book.findViewById(R.id.book_download).performClick();
		// Confirming the first prompt while logged out is expected to start the login screen,
		// possibly after a delay, hence the wait.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		AppRun.idleUntil(() -> shadowOf(library).peekNextStartedActivityForResult() != null, 5000);
		IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		tryLogin(login, "reader", "secret123");
		returnResult(library, login);

		// After logging in, the same taps reach the size prompt instead of the login screen.
		cover.performClick();
		assertEquals(View.VISIBLE, panel.getVisibility());
		// Cleared so the wait below can only be satisfied by a new dialog, not by the earlier
		// prompt.
		ShadowAlertDialog.reset();
		book.findViewById(R.id.book_download).performClick();
		AppRun.idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 10000);
		// the size prompt has the package's size from the part's own bar on the shelf
		assertEquals(Files.size(server.data.resolve("resource/bwfy/bwfy1_4.hj")),
				((SeekBar) book.findViewById(R.id.book_seekbar)).getMax());
		// Confirming the size prompt starts the download; the progress layout turning visible
		// shows it has begun.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		View progress = book.findViewById(R.id.book_seekbarrl);
		AppRun.idleUntil(() -> progress.getVisibility() == View.VISIBLE, 5000);
		controller.destroy(); // leaving the app cancels the download (DownloadTest sees it end)
	}

	@Test
	public void accountKeepsThePasswordOnlyWhenRememberedAndEachNameOnce() {
		AccountStore.saveLogin("reader", "1001", "secret123", true, library);
		assertEquals("secret123", AccountStore.getPassword(library));
		AccountStore.saveLogin("reader", "1001", "secret123", false, library);
		assertEquals("", AccountStore.getPassword(library));
		assertEquals("1001", AccountStore.getUserId(library));
		AccountStore.saveAccountHistory(null, "reader", library);
		AccountStore.saveAccountHistory("reader", "other", library);
		AccountStore.saveAccountHistory("reader,other", "other", library);
		assertEquals("reader,other", AccountStore.getSavedAccounts(library));
	}

	/** The login screen as the menu opens it; the menu is made when first needed, as a menu key would. */
	static LoginActivity openLogin(Library library) {
		// Selecting item 3 while logged out must start the login screen for request 1.
		library.onMenuItemSelected(0, menuItem(library));
		IntentForResult started = shadowOf(library).getNextStartedActivityForResult();
		assertEquals(1, started.requestCode);
		// setup() runs create, start and resume so the views exist and can be clicked.
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
		// Robolectric's getCurrentFocus() reports only what it is given: the window's focused view
		shadowOf(login).setCurrentFocus(login.getWindow().getDecorView().findFocus());
		return login;
	}

	static MenuItem menuItem(Library library) {
		// optionsMenu stays null until onCreateOptionsMenu runs; giving it a RoboMenu fills it,
		// and id 3 is the login/logout item.
		if (library.optionsMenu == null) library.onCreateOptionsMenu(new RoboMenu(library));
		return library.optionsMenu.findItem(3);
	}

	/** Types name and password, taps 登录, and gives the toast it ends with, or "" when the screen closes. */
	static String tryLogin(LoginActivity login, String name, String password) {
		// Cleared before typing so the wait cannot end on a toast from an earlier attempt; "" is
		// returned when the screen finishes instead.
		ShadowToast.reset();
		((TextView) login.findViewById(R.id.etLoginUsername)).setText(name);
		((TextView) login.findViewById(R.id.etPwd)).setText(password);
		login.findViewById(R.id.btnLogin).performClick();
		AppRun.idleUntil(() -> ShadowToast.getLatestToast() != null || login.isFinishing(), 10000);
		return login.isFinishing() ? "" : ShadowToast.getTextOfLatestToast();
	}

	/** Hands the finished screen's result to the activity that started it. */
	static void returnResult(Activity starter, Activity finished) {
		// The finished screen's own launch intent is what receiveResult matches against the
		// starter's pending request.
		shadowOf(starter).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
				shadowOf(finished).getResultIntent());
	}

	static void delete(File f) {
		// listFiles returns null for a plain file or a missing path, so the loop is skipped and
		// only delete runs; a failed delete is ignored.
		File[] files = f.listFiles();
		if (files != null) for (File c : files) delete(c);
		f.delete();
	}
}
