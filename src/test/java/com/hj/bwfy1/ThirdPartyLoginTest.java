/*
 * Drives QQ and Weibo sign-in from LoginActivity against a StandIn server. On its first sign-in, a
 * third-party id is sent to BindActivity for a result: a wrong password gets an error toast, and
 * the right one binds the id and finishes both screens, leaving the library's menu offering
 * logout. After a logout and with the kept account cleared, the same button signs in with no bind
 * screen at all. A second test runs the sign-in task with no server open and expects the try-again
 * toast.
 */
package com.hj.bwfy1;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;

import com.hj.login.LoginActivity;
import com.hj.login.ThirdPartyLoginTask;
import com.hj.login.sns.BindActivity;
import com.hj.login.utils.AccountStore;
import com.hzj.beiwaifayu.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** QQ and Weibo login, through the bind screen the first time. */
@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest {

	@Test
	public void anUnboundIdIsBoundOnceThenLogsInDirectly() throws Exception {
		try (StandIn server = new StandIn()) {
			Library library = AppRun.start().get();
			// Each pass ends logged out, so the Weibo pass starts from the same state as the QQ
			// one.
			for (int button : new int[] {R.id.logQQ, R.id.logSina}) {
				LoginActivity login = LoginTest.openLogin(library);
				login.findViewById(button).performClick();
				// The click's sign-in finishes asynchronously, so the test polls until an activity
				// has been started for a result, and then takes it.
				AppRun.idleUntil(() -> shadowOf(login).peekNextStartedActivityForResult() != null, 10000);
				IntentForResult started = shadowOf(login).getNextStartedActivityForResult();
				assertEquals(3, started.requestCode);
				// Robolectric records the started intent but launches nothing, so the bind screen
				// is built here from that intent.
				BindActivity bind = Robolectric.buildActivity(BindActivity.class, started.intent).setup().get();
				((TextView) bind.findViewById(R.id.bind_username)).setText("reader");
				((TextView) bind.findViewById(R.id.bind_password)).setText("wrong");
				bind.findViewById(R.id.bind_submit).performClick();
				// The toast reads "wrong username or password"; the bind screen stays open for a
				// second try.
				AppRun.idleUntil(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()), 10000);
				((TextView) bind.findViewById(R.id.bind_password)).setText("secret123");
				bind.findViewById(R.id.bind_submit).performClick();
				AppRun.idleUntil(bind::isFinishing, 10000);
				// Hands the bind screen's result back to the login screen, which must then finish
				// on its own.
				LoginTest.returnResult(login, bind);
				assertTrue(login.isFinishing());
				LoginTest.returnResult(library, login);
				// The menu item's title "注销" means log out, which shows that the library now holds
				// a signed-in account.
				assertEquals("注销", LoginTest.menuItem(library).getTitle());

				// logged out and the kept account cleared, the same id logs in at once: it is bound now
				library.onMenuItemSelected(0, LoginTest.menuItem(library));
				AccountStore.saveLogin("", "", "", false, library);
				LoginActivity again = LoginTest.openLogin(library);
				again.findViewById(button).performClick();
				AppRun.idleUntil(again::isFinishing, 10000);
				// Result 1 comes back straight from the click, and the kept account is the one
				// bound in the first half.
				assertEquals(1, shadowOf(again).getResultIntent().getIntExtra("result", 0));
				assertEquals("reader", AccountStore.getUsername(library));
				assertEquals("1001", AccountStore.getUserId(library));
				LoginTest.returnResult(library, again);
				library.onMenuItemSelected(0, LoginTest.menuItem(library)); // logout for the next
			}
		}
	}

	@Test
	public void anUnreachableServiceSaysTryAgainLater() {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// No StandIn is open in this test, so the request this task makes cannot reach a server.
		new ThirdPartyLoginTask(login).execute(new String[] {"qq", "{}", "someone"});
		// The toast reads "error, try again later".
		AppRun.idleUntil(() -> "出错，稍后重试".equals(ShadowToast.getTextOfLatestToast()), 10000);
	}
}
