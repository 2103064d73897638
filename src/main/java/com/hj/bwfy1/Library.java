/*
 * Main activity. onCreate shows a full-screen placeholder layout and starts InitTask, while
 * initView later attaches shelves, the background bitmap and the ad banner to the flipper and
 * workspace. The back key walks back through the about page, the flipper's stacked views and a
 * two-press exit. The options menu opens the about page, more apps, login/logout and feedback.
 * Login state lives in the shared static AppConfig.loggedIn. A successful login starts a
 * StatisticsThread that posts device and account fields over HTTP.
 */
package com.hj.bwfy1;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Build.VERSION;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.hj.bwfy1.core.AdBanner;
import com.hj.bwfy1.core.AdPreferences;
import com.hj.bwfy1.core.Animations;
import com.hj.bwfy1.core.AppConfig;
import com.hj.bwfy1.core.BitmapUtils;
import com.hj.bwfy1.core.DateFormatter;
import com.hj.bwfy1.core.NetworkUtil;
import com.hj.bwfy1.error.SoftApplication;
import com.hj.bwfy1.view.BookShelfView;
import com.hj.bwfy1.view.BookView;
import com.hj.bwfy1.view.PlayerView;
import com.hj.bwfy1.view.WorkSpace;
import com.hj.login.LoginActivity;
import com.hj.login.utils.AccountStore;
import com.hzj.beiwaifayu.R;
import com.mobclick.android.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;
import com.umeng.xp.common.ExchangeConstants;
import com.umeng.xp.controller.ExchangeDataService;
import com.umeng.xp.view.ExchangeViewManager;

import d.foy.yyn;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Date;

public class Library extends Activity {

	private SoftApplication app;
	public Menu optionsMenu;
	Context context;
	/**
	 * Screen size is captured once in onCreate and drives every scaled size and offset below.
	 */
	int screenHeight;
	int screenWidth;
	Bitmap background;
	/**
	 * initView and onDestroy iterate the first shelfCount entries, so shelfCount must not exceed
	 * the array length.
	 */
	BookShelfView[] shelves;
	int shelfCount;
	private WorkSpace workspace;
	/**
	 * Its import panel is hidden after a successful login, and onActivityResult clears the field
	 * on every result.
	 */
	public BookView popupView;
	public ViewFlipper flipper;
	/**
	 * Restored when the about page is left; on back, a null value falls back to rootLayout.
	 */
	View previousView;
	public RelativeLayout adLayout;
	/**
	 * Static, so it is shared across instances and replaced on each initView call.
	 */
	public static AdBanner adBanner;
	/**
	 * Set by the about menu item and cleared either by back or by TouchDismissListener.
	 */
	boolean aboutVisible = false;

	private RelativeLayout rootLayout;
	private boolean initialized = false;
	private boolean aboutShown = false;
	private long lastBackPressTime;

	private boolean registered = false;
	private final String openCountKey = "openTimes";
	/**
	 * Starts at 1, and showExitHint increments it, so a value of 2 means an exit hint is pending.
	 */
	private int backPressCount = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only handles request code 1 (the login started from menu item 3) with result code 1, and
		// the "result" extra must be 1; a missing extra defaults to -2.
		if ((resultCode == 1) && (requestCode == 1)) {
			int tag = data.getIntExtra("result", -2);
			if (tag == 1) {
				Toast.makeText(context, R.string.loginSuccess, Toast.LENGTH_SHORT).show();
				AppConfig.loggedIn = true;
				try {
					// Statistics do network I/O, so they run on their own thread, and any failure
					// to start is swallowed.
					StatisticsThread st = new StatisticsThread(this);
					st.start();
				} catch (Exception e) {
				}
				if (optionsMenu != null) {
					// Id 3 is Menu.FIRST + 2, the login/logout entry added in onCreateOptionsMenu.
					optionsMenu.findItem(3).setTitle("注销");
					optionsMenu.findItem(3).setIcon(R.drawable.exit_menu);
				}
				if (popupView != null) {
					BookView.hideView(popupView.getImportPanel());
				}
			}
		}
		// Cleared for every result, including cancelled logins, so a stale popup is never touched
		// later.
		popupView = null;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		// The title feature must be requested before setContentView is called further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().setType(2004);
		getWindow().setFormat(PixelFormat.RGBA_8888);
		context = this;
		screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		screenWidth = getWindowManager().getDefaultDisplay().getWidth();
		app = (SoftApplication) getApplication();
		app.setReportingEnabled(false);
		AppConfig.screenWidth = screenWidth;
		AppConfig.screenHeight = screenHeight;
		// Factors are relative to a 320x480 baseline: a 480x800 screen gives density 1.5 and
		// scaledDensity about 1.67.
		AppConfig.density = (screenWidth / 320f);
		AppConfig.scaledDensity = (screenHeight / 480f);
		// Every launch starts logged out, and only the login result sets this back to true.
		AppConfig.loggedIn = false;
		if (!NetworkUtil.hasSdCard()) {
			Toast.makeText(this, R.string.conNotFindSDCard, 1000).show();
		}
		// A plain layout is shown while InitTask runs, and back returns to it when previousView is
		// null.
		rootLayout = new RelativeLayout(this);
		rootLayout.setBackgroundResource(R.drawable.about_background);
		setContentView(rootLayout);
		new InitTask(this).execute();
		UMFeedbackService.enableNewReplyNotification(this,
				NotificationType.AlertDialog);
		yyn.a(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The menu is kept so onActivityResult can relabel the login item after a successful
		// login.
		optionsMenu = menu;
		menu.add(Menu.NONE, Menu.FIRST, 3, R.string.about).setIcon(
				R.drawable.about);
		menu.add(Menu.NONE, Menu.FIRST + 1, 2, R.string.moreApp).setIcon(
				R.drawable.more_app);
		// Ids 1, 2, 3 and 5 map to cases in onMenuItemSelected. The third argument is display
		// order, so feedback shows first and login/logout last.
		if (!AppConfig.loggedIn) {
			menu.add(Menu.NONE, Menu.FIRST + 2, 4, R.string.login).setIcon(
					R.drawable.login_icon);
		} else {
			menu.add(Menu.NONE, Menu.FIRST + 2, 4, R.string.quit)
			.setIcon(R.drawable.exit_menu);
		}
		menu.add(Menu.NONE, Menu.FIRST + 4, 1, R.string.feedback).setIcon(
				R.drawable.icon_feedback);
		return true;
	}

	@Override
	protected void onDestroy() {

		boolean hasDownload = false;
		// Cancels pending downloads on every shelf, and hasDownload records whether any shelf
		// reported one.
		for (int i = 0; i < shelfCount; i++) {
			if (shelves != null && shelves[i] != null) {
				if (shelves[i].cancelAllDownloads()) {
					hasDownload = true;
				}
			}
		}
		super.onDestroy();
		if (!hasDownload) {
			android.os.Process.myPid();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is always consumed. The branches are tried in order: leave the about page, handle
		// exit when only the shelf view is in the flipper, pop the second view, or let the player
		// on the third view go back.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (aboutShown) {
				if (previousView == null) {
					setContentView(rootLayout);
				} else {
					setContentView(previousView);
				}
				aboutShown = false;
			} else if (aboutVisible) {
				if (previousView == null) {
					setContentView(rootLayout);
				} else {
					setContentView(previousView);
				}
				aboutVisible = false;
			} else if (flipper != null && flipper.getChildCount() == 1) {
				// A second back press within two seconds closes the activity
				if (backPressCount == 2) {
					boolean lag = false;
					// Example: a hint at t=0 and a press at t=1500 ms finish the activity, while a
					// press at t=2500 ms resets the count and shows the hint again, restarting the
					// two-second window.
					if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
						lag = true;
					}
					if (lag) {
						backPressCount = 1;
						showExitHint();
					} else {
						finish();
					}
				} else {
					showExitHint();
				}
			} else if (flipper != null && flipper.getChildCount() == 2) {
				// Rightward animations slide the previous view back in, and removing child 1
				// afterwards leaves one child so the exit branch applies next.
				flipper.setInAnimation(Animations.stepLeftIn);
				flipper.setOutAnimation(Animations.stepRightOut);
				flipper.showPrevious();
				flipper.removeViewAt(1);
			} else if (flipper != null && flipper.getChildCount() == 3) {
				((PlayerView) flipper.getChildAt(2)).goBack();
			}
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Stamps the time and raises the count, so the next back press within two seconds closes the
	 * activity.
	 */
	private void showExitHint() {
		lastBackPressTime = System.currentTimeMillis();
		Toast.makeText(this, getResources().getString(R.string.back_again_exit), Toast.LENGTH_SHORT).show();
		backPressCount++;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		// Ids match the Menu.FIRST-based ids from onCreateOptionsMenu: 1 about, 2 more apps, 3
		// login/logout, 5 feedback.
		switch (item.getItemId()) {
		case 1:
			aboutVisible = true;
			View aboutView = View.inflate(getLibrary(), R.layout.about_us, null);
			setContentView(aboutView);
			// Any touch on the about page restores previousView through TouchDismissListener.
			aboutView.setOnTouchListener(new TouchDismissListener(this));

			TextView textView = (TextView) aboutView.findViewById(R.id.copyright_version);
			PackageManager pm = getLibrary().getPackageManager();
			try {
				PackageInfo packageInfo = pm.getPackageInfo(
						getLibrary().getPackageName(), 0);
				textView.setText("版本：" + packageInfo.versionName);
			} catch (NameNotFoundException e) {
				e.printStackTrace();
			}
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textView
					.getLayoutParams();
			// Puts the version text 17/40 of the screen height from the top, for example 340 px on
			// an 800 px screen.
			params.topMargin = (screenHeight * 17 / 40);
			textView.setLayoutParams(params);
			break;
		case 2:
			ExchangeDataService exchangeDataService = new ExchangeDataService();
			exchangeDataService.autofill = 0;
			ExchangeConstants.full_screen = true;
			// testBtn is looked up in the current content view, registered with the exchange view
			// manager, then clicked programmatically; any exception from the click is ignored.
			ImageView im = (ImageView) findViewById(R.id.testBtn);
			ExchangeViewManager exchangeViewManager = new ExchangeViewManager(Library.this, exchangeDataService);
			exchangeViewManager.addView(7, im, Library.this
					.getResources().getDrawable(R.drawable.icon));

			try {
				im.performClick();
			} catch (Exception e) {

			}
			break;
		case 3:
			// Logout only clears the flag and relabels this item; no account data is removed in
			// this method.
			if (AppConfig.loggedIn) {
				Toast.makeText(this, R.string.quitSuccess, Toast.LENGTH_SHORT).show();
				item.setTitle("登录");
				item.setIcon(R.drawable.login_icon);
				AppConfig.loggedIn = false;
			} else {
				Intent login = new Intent(this, LoginActivity.class);
				// Request code 1 routes the login result back to onActivityResult.
				startActivityForResult(login, 1);
			}
			break;
		case 4:
			shareText(getResources().getString(R.string.shareTo));
			break;
		case 5:
			UMFeedbackService.setGoBackButtonVisible();
			// The listener adds account contact details at the moment feedback is submitted.
			UMFeedbackService.setFeedBackListener(new FeedbackContactListener(this));
			UMFeedbackService.openUmengFeedbackSDK(this);
			break;
		}
		return super.onMenuItemSelected(featureId, item);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onStart() {
		super.onStart();

	}

	@Override
	protected void onStop() {
		// flipper is set only by initView, which also sets workspace, so this check guards the
		// workspace call.
		if (flipper != null) {
			workspace.saveCurrentPage();
		}

		super.onStop();
	}

	public Bitmap getBackground() {
		// Scales the backdrop to full width and to the screen height minus a 45/480 title bar, for
		// example 800 - 75 = 725 px tall.
		Bitmap b = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.library_back),
				screenWidth, screenHeight - screenHeight * 45 / 480);
		Bitmap background = Bitmap.createBitmap(screenWidth, b.getHeight(), Config.ARGB_4444);
		// Each shelf is 11/40 of the screen width wide with a 1:5 height ratio, for example 132x26
		// px at 480 px width.
		Bitmap shelf = BitmapUtils.scaleBitmap(BitmapFactory.decodeResource(
				getResources(), R.drawable.library_shelf), screenWidth * 11 / 40, screenWidth * 11 / 200);
		Canvas canvas = new Canvas(background);
		Paint shelfPaint = new Paint();

		// Draws a 3x2 grid. Columns sit at 3/80, 57/160 and 27/40 of the width, and rows at 0.3
		// width plus 1/9 or 2/5 of the height. At 480x800 the columns are 18, 171 and 324 px and
		// the rows 232 and 464 px.
		canvas.drawBitmap(shelf, screenWidth * 3 / 80, screenWidth * 0.3f
				+ (screenHeight / 9), shelfPaint);
		canvas.drawBitmap(shelf, screenWidth * 57 / 160, screenWidth * 0.3f
				+ (screenHeight / 9), shelfPaint);
		canvas.drawBitmap(shelf, screenWidth * 27 / 40, screenWidth * 0.3f
				+ (screenHeight / 9), shelfPaint);
		canvas.drawBitmap(shelf, screenWidth * 3 / 80, screenWidth * 0.3f
				+ (screenHeight * 2 / 5), shelfPaint);
		canvas.drawBitmap(shelf, screenWidth * 57 / 160, screenWidth * 0.3f
				+ (screenHeight * 2 / 5), shelfPaint);
		canvas.drawBitmap(shelf, screenWidth * 27 / 40, screenWidth * 0.3f
				+ (screenHeight * 2 / 5), shelfPaint);
		canvas.save(8);
		canvas.restore();
		return background;
	}

	/**
	 * Sends plain text through the system chooser, so the user picks the target app.
	 */
	void shareText(String shareText) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_TEXT, shareText);
		intent.setType("text/plain");
		startActivity(Intent.createChooser(intent, "分享到哪里？"));
	}

	// Reads the crash log left by SoftApplication and deletes it afterwards
	public void checkErrorLog() {
		File crashFile = new File(SoftApplication.errorLogPath);
		String errorLog = null;
		FileInputStream fs = null;
		try {
			if (crashFile.exists()) {
				// The buffer is sized from the file length and filled with one read. The finally
				// block deletes the file whether or not reading succeeded, so a log is read at
				// most once.
				byte[] bytes = new byte[(int) crashFile.length()];
				fs = new FileInputStream(crashFile);
				fs.read(bytes);
				errorLog = new String(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (fs != null) {
					fs.close();
				}
				if (crashFile.exists()) {
					crashFile.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void closeAd(View v) {
		// Stores today's date in yyyyMMdd form through AdPreferences before hiding the ad area.
		AdPreferences.setAdDate(DateFormatter.formatDate(new Date(), "yyyyMMdd"), this);
		adLayout.setVisibility(View.GONE);
	}

	public void initView(View libraryLayout) {
		flipper = (ViewFlipper) libraryLayout.findViewById(R.id.main_flipper);
		workspace = (WorkSpace) libraryLayout.findViewById(R.id.library_workspace);
		RelativeLayout titleLayout = (RelativeLayout) libraryLayout.findViewById(R.id.library_title);
		// Title bar height is 45 times scaledDensity, for example 75 px on an 800 px screen.
		titleLayout.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, (int) (45 * AppConfig.scaledDensity)));
		ImageView libraryViewImage;
		// shelves must already hold shelfCount views, and each one becomes a workspace page sized
		// to the screen.
		for (int i = 0; i < shelfCount; i++) {
			workspace.addView(shelves[i], screenWidth, screenHeight);
		}
		workspace.setPageChangeListener(new LibraryPageListener(this));
		libraryViewImage = (ImageView) libraryLayout.findViewById(R.id.library_background);

		libraryViewImage.setImageBitmap(background);
		libraryViewImage.setBackgroundResource(R.drawable.library_back);
		ProgressBar progressBar = (ProgressBar) libraryLayout.findViewById(R.id.library_progressbar);
		RelativeLayout.LayoutParams proParams = (RelativeLayout.LayoutParams) progressBar.getLayoutParams();
		// The progress bar is 40 units scaled by width density, for example 60 px square at 480 px
		// width.
		proParams.height = (int) (40 * AppConfig.density);
		proParams.width = (int) (40 * AppConfig.density);
		progressBar.setLayoutParams(proParams);
		adLayout = (RelativeLayout) libraryLayout.findViewById(R.id.library_ad);
		RelativeLayout ad0Layout = (RelativeLayout) libraryLayout.findViewById(R.id.library_ad0);
		// The static adBanner is rebuilt around this layout's two ad containers.
		adBanner = new AdBanner(adLayout, ad0Layout, this);
	}

	// Posts device and account statistics; the response is only logged
	public String getHttpPostResponse(String phoneName, String mac) {
		// Builds a form-encoded body with these fields: rnd; user and userid only when logged in;
		// mac; phonename; fixed ostype and apptype; and the network type.
		String apptype = "29";
		String user = null;
		String userId = null;
		try {
			if (AppConfig.loggedIn) {
				user = AccountStore.getUsername(this);
				userId = AccountStore.getUserId(this);
			}
			StringBuilder sb = new StringBuilder();
			sb.append("rnd=1");
			if (user != null || userId != null) {
				sb.append("&user=");
				try {
					// Only the username is URL-encoded; userid, mac and phoneName are appended as
					// they are.
					sb.append(URLEncoder.encode(user, "UTF-8"));
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
					sb.append(URLEncoder.encode(user));
				}
				sb.append("&userid=");
				sb.append(userId);
			}
			sb.append("&mac=");
			sb.append(mac);
			sb.append("&phonename=");
			sb.append(phoneName);
			sb.append("&ostype=1");
			sb.append("&apptype=");
			sb.append(apptype);
			sb.append("&nettype=");
			sb.append(NetworkUtil.getNetworkType(context));
			String urlParameters = sb.toString();
			Log.i("postLog=========", urlParameters);
			// Network failures are caught and printed here, and the method returns null in every
			// case.
			try {
				HttpURLConnection httpCon = (HttpURLConnection) new URL(
						"http://api.example/app/api/client_Utility.ashx?")
				.openConnection();
				httpCon.setDoOutput(true);
				httpCon.setDoInput(true);
				httpCon.setRequestMethod("POST");
				httpCon.setUseCaches(false);
				httpCon.setInstanceFollowRedirects(true);
				httpCon.setRequestProperty("Content-Type",
						"application/x-www-form-urlencoded");
				httpCon.connect();
				DataOutputStream dos = new DataOutputStream(
						httpCon.getOutputStream());
				dos.writeBytes(urlParameters);
				dos.flush();
				dos.close();

				InputStream is = httpCon.getInputStream();
				int size = 1024 * 16;
				ByteArrayOutputStream bytestream = new ByteArrayOutputStream();
				byte[] buffer = new byte[size];
				int len = 0;
				// Reads the response in 16 KB chunks until end of stream.
				while ((len = is.read(buffer)) != -1) {
					bytestream.write(buffer, 0, len);
				}
				bytestream.close();
				is.close();
				byte[] data = bytestream.toByteArray();

				String value = new String(data);
				Log.i("postLog=========", "value=" + value);
				httpCon.disconnect();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			Log.e("error", e.toString());
		}
		return null;
	}

	public void setRegisterState(boolean registered) {
		this.registered = registered;
	}

	public void statistics() {
		String mac = null;

		// Runs only when a network is available. It does blocking I/O, which is why
		// StatisticsThread calls it off the UI thread.
		if (NetworkUtil.isNetworkAvailable(getLibrary())) {
			WifiManager wm = (WifiManager) getSystemService(Context.WIFI_SERVICE);
			mac = wm.getConnectionInfo().getMacAddress();
			// Phone name is the device model and the Android release, joined by a space.
			String phoneName = Build.MODEL + " " + VERSION.RELEASE;
			getHttpPostResponse(phoneName, mac);
		}
	}

	/**
	 * Returns this activity, for helpers that need the Library as a Context.
	 */
	public Library getLibrary() {
		return this;
	}
}
