/*
 * Tests the launch screen's timing and its activation path, the home grid and its heartbeat, the
 * tab home with its back-to-exit dialog, and the rows of the more and center screens. Most tests
 * click a view and use assertOpens to check which activity class the click started, without
 * building that activity.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.widget.RadioGroup;
import android.widget.TabHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.concurrent.TimeUnit;

import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.ui.AppMainActivity;
import cn.garvetor.app.ui.CaidanActivity;
import cn.garvetor.app.ui.ContactUsActivity;
import cn.garvetor.app.ui.DiaryManagerList;
import cn.garvetor.app.ui.DownloadListActivity;
import cn.garvetor.app.ui.FeedbackActivity;
import cn.garvetor.app.ui.GengduoActivity;
import cn.garvetor.app.ui.JieshaoActivity;
import cn.garvetor.app.ui.KechengjieshaoActivity;
import cn.garvetor.app.ui.LoginActivity;
import cn.garvetor.app.ui.MtpCenterActivity;
import cn.garvetor.app.ui.SplashActivity;
import cn.garvetor.app.ui.TeacherJieshaoActivity;
import cn.garvetor.app.ui.VedioListActivity;
import cn.garvetor.app.ui.YaocaiActivity;
import cn.garvetor.app.ui.ZhenyanmanhuaActivity;
import cn.garvetor.app.ui.ZhongxinjieshaoActivity;

/** Launch, home menu, tab home, more, MTP center. */
public class HomeTest extends AppTestBase {

	@Test
	public void launchWithoutUserOpensHomeAfterThreeSeconds() {
		SplashActivity splash = open(SplashActivity.class);
		// At 2.9 s nothing has started yet. The next 0.1 s crosses 3 s: home is started and the
		// splash finishes.
		ShadowLooper.idleMainLooper(2900, TimeUnit.MILLISECONDS);
		assertNull(started(splash));
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		assertEquals(AppMainActivity.class.getName(), started(splash));
		assertTrue(splash.isFinishing());
	}

	@Test
	public void launchWithSavedUserTakesTheActivationCheck() throws Exception {
		// With a saved user, the splash goes through the activation check. Its answer resets the
		// status from 1 to 0 before home opens.
		loggedIn("splash");
		MTPApplication.activateStatus = 1;
		final SplashActivity splash = open(SplashActivity.class);
		waitFor(() -> started(splash) != null);
		assertEquals(0, MTPApplication.activateStatus);
		assertEquals(AppMainActivity.class.getName(), started(splash));
	}

	@Test
	public void homeItemsOpenTheirScreensAndHeartbeatStarts() throws Exception {
		AppMainActivity main = open(AppMainActivity.class);
		assertOpens(MtpCenterActivity.class, main, main.findViewById(R.id.centerItem));
		assertOpens(YaocaiActivity.class, main, main.findViewById(R.id.audioItem));
		assertOpens(DiaryManagerList.class, main, main.findViewById(R.id.actionItem));
		assertOpens(GengduoActivity.class, main, main.findViewById(R.id.moreItem));
		// Without a user, no task is pending on the main looper, so no heartbeat is scheduled.
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());

		loggedIn("home");
		open(AppMainActivity.class);
		// After a login, a new home screen leaves a delayed task pending, which is taken as the
		// heartbeat.
		assertNotEquals("heartbeat scheduled", Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void tabBarSwitchesTabsAndBackAsksToExit() {
		MTPAppActivity tabs = open(MTPAppActivity.class);
		RadioGroup bar = (RadioGroup) tabs.findViewById(R.id.tabBar);
		Class<?>[] screens = { ZhenyanmanhuaActivity.class, YaocaiActivity.class, CaidanActivity.class,
				JieshaoActivity.class, GengduoActivity.class };
		// Checking from the last button down means every check changes the selection, even for a
		// button already checked.
		for (int i = screens.length - 1; i >= 0; i--) {
			bar.check(bar.getChildAt(i).getId());
			TabHost.TabSpec tab = shadowOf(tabs.getTabHost()).getCurrentTabSpec();
			// Each tab's content is an intent for the screen at the same index in screens.
			assertEquals(screens[i].getName(), shadowOf(tab).getContentAsIntent().getComponent().getClassName());
		}
		// The host shows no tab content, so the tab's screen is built here as a child of the tab home.
		GengduoActivity tab = open(GengduoActivity.class);
		shadowOf(tab).setParent(tabs);
		// handled: a back passed on would close the tab home before the answer
		assertTrue(tab.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertEquals("确定要退出吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// Confirming finishes the tab home, the parent of the tab.
		confirm();
		assertTrue(tabs.isFinishing());
	}

	@Test
	public void moreRowsOpenTheirScreens() {
		GengduoActivity more = open(GengduoActivity.class);
		// assertOpens clears each started intent, so every row is checked on its own.
		assertOpens(FeedbackActivity.class, more, more.findViewById(R.id.feedbackItem));
		assertOpens(LoginActivity.class, more, more.findViewById(R.id.loginItem));
		assertOpens(DownloadListActivity.class, more, more.findViewById(R.id.downloadListItem));
		assertOpens(VedioListActivity.class, more, more.findViewById(R.id.videoListItem));
	}

	@Test
	public void centerRowsOpenTheirScreens() {
		MtpCenterActivity center = open(MtpCenterActivity.class);
		assertOpens(KechengjieshaoActivity.class, center, center.findViewById(R.id.clazzIntroduce));
		assertOpens(ZhongxinjieshaoActivity.class, center, center.findViewById(R.id.companyIntroduce));
		assertOpens(TeacherJieshaoActivity.class, center, center.findViewById(R.id.teacherIntroduce));
		assertOpens(ContactUsActivity.class, center, center.findViewById(R.id.aboutusIntroduce));
		// The intro screen's buttons lead to the same four screens as the center rows.
		JieshaoActivity jieshao = open(JieshaoActivity.class);
		assertOpens(KechengjieshaoActivity.class, jieshao, jieshao.findViewById(R.id.kechengjieshao));
		assertOpens(TeacherJieshaoActivity.class, jieshao, jieshao.findViewById(R.id.jiangshijieshao));
		assertOpens(ZhongxinjieshaoActivity.class, jieshao, jieshao.findViewById(R.id.zhongxinjieshaoBtn));
		assertOpens(ContactUsActivity.class, jieshao, jieshao.findViewById(R.id.aboutusBtn));
	}
}
