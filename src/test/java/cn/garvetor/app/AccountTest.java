/*
 * Drives the account screens end to end against the test server held by the base class. It covers
 * the registration checks and a successful registration, a failed and then a successful login, the
 * stored user surviving a restart, and logout. It also covers the two web sign-in pages carrying
 * the verification code, and the heartbeat that logs the user out once the same account logs in on
 * another device.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.TimeUnit;

import cn.garvetor.app.compoment.LoginHttpEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MtpUser;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.ui.AppMainActivity;
import cn.garvetor.app.ui.LoginActivity;
import cn.garvetor.app.ui.LoginWebView;
import cn.garvetor.app.ui.RegistActivity;

/** Register, log in and out, web login, heartbeat. */
public class AccountTest extends AppTestBase {

	/**
	 * Fills a text field by id, as a user typing would.
	 */
	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	@Test
	public void registerChecksThenCreatesTheAccountAndLogsIn() throws Exception {
		LoginActivity login = open(LoginActivity.class);
		assertOpens(RegistActivity.class, login, titleButton(login));
		Intent registIntent = new Intent(login, RegistActivity.class);
		final RegistActivity regist = Robolectric.buildActivity(RegistActivity.class, registIntent).setup().get();
		View registBtn = regist.findViewById(R.id.registBtn);
		// Each row gives account, password, repeat and the expected toast: an empty account, a
		// password trimmed to five characters, and a repeat that differs.
		String[][] cases = { { " ", "123456", "123456", "账号不能为空" }, { "newbie", " 12345 ", "12345", "密码长度不能小于6位" },
				{ "newbie", "123456", "123457", "重复密码不一致" } };
		for (String[] c : cases) {
			type(regist, R.id.account, c[0]);
			type(regist, R.id.password, c[1]);
			type(regist, R.id.repassword, c[2]);
			registBtn.performClick();
			assertEquals(c[3], ShadowToast.getTextOfLatestToast());
		}
		// Account and password keep "newbie" and "123456" from the last case; the leading space in
		// the repeat must be trimmed for the two to match.
		type(regist, R.id.repassword, " 123456");
		registBtn.performClick();
		waitFor(() -> regist.isFinishing());
		assertEquals("123456", server.accounts.get("newbie").password);

		// The registration result is passed to the login screen by hand, and the login screen then
		// logs the new account in and closes.
		shadowOf(login).receiveResult(registIntent, Activity.RESULT_OK, shadowOf(regist).getResultIntent());
		waitFor(() -> login.isFinishing());
		assertEquals("newbie", MTPApplication.user.account);
	}

	@Test
	public void loginKeepsTheUserShowsItAndLogoutClearsIt() throws Exception {
		loggedIn("keeper");
		MTPApplication.user.logout(RuntimeEnvironment.getApplication());
		final LoginActivity login = open(LoginActivity.class);
		type(login, R.id.account, "keeper");
		// A wrong password must show the server's error code and message in the toast.
		type(login, R.id.password, "wrong1");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> "登录失败:1001:账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));

		// Set to 1 first, so the wait below shows that a successful login resets it to 0.
		MTPApplication.activateStatus = 1;
		type(login, R.id.password, "secret1");
		login.findViewById(R.id.loginBtn).performClick();
		waitFor(() -> login.isFinishing() && MTPApplication.activateStatus == 0);
		assertEquals("keeper", MtpUser.getData(login).account);

		// A restart reads the stored user back.
		MTPApplication.user = null;
		RuntimeEnvironment.getApplication().onCreate();
		LoginActivity again = open(LoginActivity.class);
		// The logged-in screen names the account and shows the check entry instead of the form.
		assertEquals("您已经登录了keeper账号", ((TextView) again.findViewById(R.id.loginedView)).getText().toString());
		assertEquals(View.VISIBLE, again.findViewById(R.id.check).getVisibility());

		// Logout asks for confirmation; after it, both the in-memory user id and the stored user
		// are gone and the login form is back.
		again.findViewById(R.id.logout).performClick();
		confirm();
		assertNull(MTPApplication.user.id);
		assertNull(MtpUser.getData(again));
		assertEquals(View.VISIBLE, again.findViewById(R.id.loginContentLayout).getVisibility());
	}

	@Test
	public void webLoginShowsTheSignInPageWithTheCode() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class,
				new Intent().putExtra("code", "5678")).setup().get();
		// Parallel arrays: the button, the expected page and the expected title, for QQ and for
		// Sina.
		int[] buttons = { R.id.qqLoginBtn, R.id.sinaLoginBtn };
		String[] pages = { "login.html", "sina.html" };
		String[] titles = { "QQ登录", "新浪微博登录" };
		for (int i = 0; i < 2; i++) {
			login.findViewById(buttons[i]).performClick();
			LoginWebView web = open(shadowOf(login).getNextStartedActivity());
			assertEquals(titles[i], title(web));
			WebView view = (WebView) ((ViewGroup) web.findViewById(R.id.baseContentView)).getChildAt(0);
			String url = shadowOf(view).getLastLoadedUrl();
			// The code given to LoginActivity travels as the vcode query parameter.
			assertEquals(server.url() + "/index.php/login/" + pages[i] + "?vcode=5678", url);
			// The page is fetched over real HTTP to check that the server put the code into it.
			try (InputStream in = new URL(url).openStream()) {
				assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("5678"));
			}
		}
	}

	@Test
	public void heartbeatRepeatsUntilTheAccountIsUsedElsewhere() throws Exception {
		loggedIn("beater");
		// home opened twice: both calls join the one heartbeat loop
		Robolectric.buildActivity(AppMainActivity.class).setup();
		Robolectric.buildActivity(AppMainActivity.class).setup();
		// Counted after both screens start, so only heartbeats sent from here on are compared.
		int sent = server.heartbeats.get();
		for (int i = 0; i < 2; i++) {
			// Running the main looper for 3 s fires the heartbeat that is due.
			ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
			// each reply schedules the next heartbeat 3 s later
			waitFor(() -> shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > 0);
		}
		// Two rounds give exactly two more heartbeats, so the second screen did not start a second
		// loop.
		assertEquals(sent + 2, server.heartbeats.get());
		// Logs the same account in from another device through the session request with no
		// callback; the server records the new device.
		LoginHttpEntity other = new LoginHttpEntity();
		other.addParam("account", "beater");
		other.addParam("password", "secret1");
		other.addParam("device", "another-device");
		HttpSessionRequest.request(other, null);
		waitFor(() -> "another-device".equals(server.accounts.get("beater").device));

		// The next heartbeat finds the account taken, which clears the user in memory and in
		// storage and starts a relogin intent.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		waitFor(() -> MTPApplication.user == null);
		assertNull(MtpUser.getData(RuntimeEnvironment.getApplication()));
		Intent relogin = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals("relogin", relogin.getStringExtra("type"));
		// Delivering that intent to the home screen must open LoginActivity.
		AppMainActivity main = Robolectric.buildActivity(AppMainActivity.class).setup().newIntent(relogin).get();
		assertEquals(LoginActivity.class.getName(), started(main));
	}
}
