package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MediaUtil;
import cn.garvetor.app.compoment.WarnCauseEntity;
import cn.garvetor.app.compoment.YaocaiDataEntity;
import cn.garvetor.app.http.Mp3DownloadTools;
import cn.garvetor.app.tools.DownloadTask;
import cn.garvetor.app.tools.DownloadTaskList;
import cn.garvetor.app.tools.GSONTool;
import cn.garvetor.app.tools.MptMp3DownloadAsyncTask;
import cn.garvetor.app.tools.Tools;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;
import cn.garvetor.app.tools.YaocaiTools;
import cn.garvetor.app.ui.DiaryManagerList;
import cn.garvetor.app.ui.DownloadListActivity;
import cn.garvetor.app.ui.LoginActivity;
import cn.garvetor.app.ui.YaocaiActivity;
import cn.garvetor.app.ui.YaocaiDetailActivity;

/** 药材 list, detail, listen, download list, download queue. */
public class YaocaiTest extends AppTestBase {

	private static YaocaiDataEntity yaocai(String id) {
		return YaocaiTools.getInstance().findEntityById(id);
	}

	private static YaocaiDetailActivity detail(YaocaiDataEntity yaocai) throws Exception {
		return open(new Intent(RuntimeEnvironment.getApplication(), YaocaiDetailActivity.class).putExtra("yaocai", yaocai));
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listShowsGroupsAndMarksPractisedItems() {
		WarnCauseEntity cause = new WarnCauseEntity();
		cause.startTime = cause.endTime = "0";
		new YaocaiActionDataBaseHelper(RuntimeEnvironment.getApplication()).insertCauseData("2", cause);
		YaocaiActivity list = open(YaocaiActivity.class);
		ListView view = (ListView) list.findViewById(R.id.yaocaiList);
		View group = view.getAdapter().getView(0, null, view);
		assertEquals(View.VISIBLE, group.findViewById(R.id.dividerItem).getVisibility());
		assertEquals("自我管理", text(group, R.id.dividerItemLabel));
		View first = view.getAdapter().getView(1, null, view);
		View second = view.getAdapter().getView(2, null, view);
		assertEquals("1、明确目标", text(first, R.id.yaocaiItem));
		assertEquals(View.INVISIBLE, first.findViewById(R.id.mark).getVisibility());
		assertEquals(View.VISIBLE, second.findViewById(R.id.mark).getVisibility());
		assertFalse(view.getAdapter().isEnabled(0));

		shadowOf(view).performItemClick(2);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertEquals("2", ((YaocaiDataEntity) next.getSerializableExtra("yaocai")).id);
		assertOpens(DiaryManagerList.class, list, titleButton(list));
	}

	@Test
	public void detailShowsTheItemToAnActiveUserOnly() throws Exception {
		YaocaiDetailActivity locked = detail(yaocai("1"));
		assertEquals("您未登录或没有权限访问该药材，请登录并且授权后使用",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		assertEquals(LoginActivity.class.getName(), started(locked));

		loggedIn("reader");
		MTPApplication.activateStatus = 1;
		YaocaiDetailActivity detail = detail(yaocai("1"));
		assertEquals("1", ((TextView) detail.findViewById(R.id.mark)).getText().toString());
		assertEquals("明确目标", ((TextView) detail.findViewById(R.id.name)).getText().toString());
		assertEquals(2, ((LinearLayout) detail.findViewById(R.id.contentLayout)).getChildCount());
		View secondTip = ((LinearLayout) detail.findViewById(R.id.noticeLayout)).getChildAt(1);
		assertEquals("2", text(secondTip, R.id.no));
		assertEquals("每天早上看一遍目标", text(secondTip, R.id.label));
		assertEquals("每周一上班前", ((TextView) detail.findViewById(R.id.tip)).getText().toString());
		assertEquals("开始练习", text(titleButton(detail), R.id.label));

		YaocaiDetailActivity tools = detail(yaocai("5"));
		assertEquals("诊断工具", title(tools));
		assertEquals(View.GONE, tools.findViewById(R.id.mediaPlay).getVisibility());
		assertEquals(null, titleButton(tools));
	}

	@Test
	public void listenDownloadsPlaysPausesAndSeeks() throws Exception {
		loggedIn("listener");
		MTPApplication.activateStatus = 1;
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(5000, 0));
		final YaocaiDetailActivity detail = detail(yaocai("3"));
		final ImageView play = (ImageView) detail.findViewById(R.id.mediaPlay);
		play.performClick();
		assertEquals(View.VISIBLE, detail.findViewById(R.id.downloadProgress).getVisibility());
		waitFor(() -> "1".equals(play.getTag()));
		assertTrue(Tools.getDownloadCachePath("audio/3.mp3").length() > 0);
		assertEquals(100, ((ProgressBar) detail.findViewById(R.id.downloadProgress)).getProgress());

		SeekBar bar = (SeekBar) detail.findViewById(R.id.progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 3000, true);
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue(bar.getProgress() >= 3000);
		play.performClick();
		assertEquals("2", play.getTag());
		int paused = bar.getProgress();
		ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
		assertEquals(paused, bar.getProgress());
		play.performClick();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		assertTrue("resumed where it paused", bar.getProgress() > paused);

		// a real player refuses any call once released
		ShadowMediaPlayer.setCreateListener((player, shadow) -> shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT));
		MediaUtil released = new MediaUtil();
		released.registerProgressBar(new SeekBar(detail));
		released.create(detail, Tools.getDownloadCachePath("audio/3.mp3").getAbsolutePath());
		released.playMp3();
		released.releasePlayer();
		ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
		released.pauseMp3();

		YaocaiDataEntity missing = GSONTool.getInstance().gson.fromJson(
				GSONTool.getInstance().gson.toJson(yaocai("4")), YaocaiDataEntity.class);
		missing.url = "audio/missing.mp3";
		View retry = detail(missing).findViewById(R.id.mediaPlay);
		retry.performClick();
		waitFor(() -> "由于网络问题，下载失败".equals(ShadowToast.getTextOfLatestToast()));
		int toasts = ShadowToast.shownToastCount();
		retry.performClick();
		waitFor(() -> ShadowToast.shownToastCount() > toasts);
	}

	@Test
	public void downloadListShowsDownloadsAndDeletesAfterConfirming() throws Exception {
		File file = Tools.getDownloadCachePath("audio/1.mp3");
		new FileOutputStream(file).close();
		MptMp3DownloadAsyncTask running = new MptMp3DownloadAsyncTask("audio/2.mp3", "2");
		running.isExcuted = true;
		MTPApplication.tasks.put("audio/2.mp3", running);
		DownloadListActivity downloads = open(DownloadListActivity.class);
		ListView list = (ListView) downloads.findViewById(R.id.list);
		View done = list.getAdapter().getView(1, null, list);
		assertEquals(View.VISIBLE, done.findViewById(R.id.mark).getVisibility());
		assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.downloading).getVisibility());
		assertEquals(View.GONE, list.getAdapter().getView(4, null, list).findViewById(R.id.mark).getVisibility());

		done.findViewById(R.id.deletemark).performClick();
		assertEquals("确定要删除该音频吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		assertFalse(file.exists());
		shadowOf(list).performItemClick(4);
		assertEquals(YaocaiDetailActivity.class.getName(), started(downloads));
	}

	@Test
	public void downloadQueueFetchesEachUrlOnce() throws Exception {
		final List<Long> progress = new ArrayList<Long>();
		final DownloadTask task = new DownloadTask();
		task.createDownloadTask("audio/2.mp3", "2");
		task.setOnDownloadListener(new Mp3DownloadTools.MDownloadStateListener() {
			public void onSuccess(String path) {
			}

			public void onProgress(int percent) {
			}

			public void onProgress(long current, long total) {
				progress.add(current);
			}

			public void onFailue() {
			}
		});
		DownloadTask twin = new DownloadTask();
		twin.createDownloadTask("audio/2.mp3", "2");
		DownloadTaskList.getInstance().addTask(task);
		DownloadTaskList.getInstance().addTask(twin);
		assertTrue(DownloadTaskList.getInstance().getTask("audio/2.mp3") == task);
		waitFor(() -> task.state == DownloadTask.STATE_SUC);
		assertEquals(DownloadTask.STATE_WAIT, twin.state);
		assertEquals(100, task.progress);
		assertFalse(progress.isEmpty());
		assertEquals(4032, new File(Tools.createCachePath("audio/2.mp3")).length());
	}
}
