/*
 * Tests the content screens against MtpServer. Each test opens an activity, waits on the main
 * looper for the server's reply, and checks texts, bitmap widths, started intents and what the
 * server received. Two helpers cover failure cases: fails runs an action with the server stopped
 * and waits for the failure toast. leaveWhileLoading keeps the request pool busy so a loading
 * dialog stays up, then checks that leaving the screen dismisses it. Before every test, AdView's
 * static ad request is replaced by an empty one.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import cn.garvetor.app.compoment.AdEntity;
import cn.garvetor.app.compoment.AdRequestEntity;
import cn.garvetor.app.compoment.CaidanViewPagerAdapter;
import cn.garvetor.app.compoment.VideoItemEntity;
import cn.garvetor.app.compoment.view.AdView;
import cn.garvetor.app.http.ClientPool;
import cn.garvetor.app.tools.Tools;
import cn.garvetor.app.ui.CaidanActivity;
import cn.garvetor.app.ui.FeedbackActivity;
import cn.garvetor.app.ui.QuestionAndAnswer;
import cn.garvetor.app.ui.VedioListActivity;
import cn.garvetor.app.ui.VideoPlayActivity;
import cn.garvetor.app.ui.ZhenyanmanhuaActivity;

/** Video list, video, feedback, cartoon, 学吧 pages, answer, ad bar. */
public class ContentTest extends AppTestBase {

	@Before
	public void noAds() {
		// AdView keeps its ads in a static field: only the ad bar test fetches them
		AdRequestEntity none = new AdRequestEntity();
		// An empty, non-null list. The ad bar test sets the field back to null before the screens
		// fetch ads.
		none.data = new AdEntity[0];
		ReflectionHelpers.setStaticField(AdView.class, "adRequest", none);
	}

	private static String text(View v) {
		return ((TextView) v).getText().toString();
	}

	private static int width(View image) {
		Object d = ((ImageView) image).getDrawable();
		// Anything but a loaded bitmap counts as 0, so waits on width(...) == 200 keep polling
		// until the picture has arrived.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : 0;
	}

	/** Keeps the app's requests waiting, behind tasks that hold the pool's threads, until the latch opens. */
	private static CountDownLatch holdRequests() {
		final CountDownLatch latch = new CountDownLatch(1);
		// Four blocking tasks are queued ahead of the screen's request. While the pool has no free
		// thread, the request cannot run until countDown.
		for (int i = 0; i < 4; i++) {
			ClientPool.getInstance().submit(() -> {
				try {
					latch.await();
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
				}
			});
		}
		return latch;
	}

	/** Leaving the screen while its request is pending takes its loading dialog with it. */
	private static void leaveWhileLoading(Class<? extends Activity> screen) {
		CountDownLatch latch = holdRequests();
		try {
			ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen).setup();
			// The loading dialog is the latest dialog, and it stays up because its request cannot
			// complete while the latch is closed.
			Dialog loading = ShadowDialog.getLatestDialog();
			assertTrue(loading.isShowing());
			controller.pause().stop().destroy();
			assertFalse(loading.isShowing());
		} finally {
			// Released in finally, so a failed assertion does not leave pool threads blocked for
			// later tests.
			latch.countDown();
		}
	}

	/** The action, with the stand-in stopped, ends in the toast. */
	private static void fails(Runnable action, String toast) throws Exception {
		// offline restarts the server even when the toast never appears and waitFor fails.
		offline(() -> {
			action.run();
			waitFor(() -> toast.equals(ShadowToast.getTextOfLatestToast()));
			return null;
		});
	}

	@Test
	public void videoListShowsServerTitlesAndOpensThePlayer() throws Exception {
		VedioListActivity screen = open(VedioListActivity.class);
		ListView list = screen.findViewById(R.id.list);
		// The server lists two videos. The count is polled because the adapter fills only when the
		// reply arrives.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("第一课：如何设定团队目标", text(list.getAdapter().getView(0, null, list)));
		assertEquals("第二课：与下属做一对一沟通", text(list.getAdapter().getView(1, null, list)));
		// Position 1 is the second row, so the started intent carries the second video, whose path
		// is checked.
		list.performItemClick(null, 1, 0);
		Intent intent = shadowOf(screen).getNextStartedActivity();
		assertEquals(VideoPlayActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("video/course2.mp4", ((VideoItemEntity) intent.getSerializableExtra("video")).path);
	}

	/**
	 * Builds the player from an explicit intent carrying only a path.
	 */
	private static VideoPlayActivity player(String path) throws Exception {
		VideoItemEntity video = new VideoItemEntity();
		video.path = path;
		return open(new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class).putExtra("video", video));
	}

	private static void assertPlays(VideoPlayActivity screen, File file) {
		VideoView video = screen.findViewById(R.id.videoView);
		assertEquals(file.getAbsolutePath(), shadowOf(video).getVideoPath());
		assertTrue(video.isPlaying());
	}

	@Test
	public void videoPlaysFromCacheOrDownloadsFirst() throws Exception {
		// A one-byte file at the cache path counts as cached, so the player plays it at once
		// without downloading.
		File cached = Tools.getDownloadCachePath("video/course1.mp4");
		Files.write(cached.toPath(), new byte[] { 1 });
		assertPlays(player("video/course1.mp4"), cached);

		VideoPlayActivity screen = player("video/course2.mp4");
		// Switches to landscape before the video is prepared, so onConfigurationChanged runs on
		// that path. Portrait is restored for the checks that follow.
		RuntimeEnvironment.setQualifiers("+land");
		screen.onConfigurationChanged(screen.getResources().getConfiguration()); // not prepared yet
		RuntimeEnvironment.setQualifiers("+port");
		ProgressBar bar = screen.findViewById(R.id.downloadProgress);
		View play = screen.findViewById(R.id.mediaPlay);
		// With the server stopped, the download fails with this toast and the progress bar is
		// hidden again.
		fails(play::performClick, "由于网络问题，下载失败");
		assertEquals(View.GONE, bar.getVisibility());
		// A player opened afresh for the same path also starts with its progress container hidden.
		assertEquals(View.GONE, player("video/course2.mp4").findViewById(R.id.progressContainer).getVisibility());
		play.performClick();
		assertEquals(View.VISIBLE, bar.getVisibility());
		// The bar is shown while downloading and hidden at the end, where its progress must read
		// 100.
		waitFor(() -> bar.getVisibility() == View.GONE);
		assertEquals(100, bar.getProgress());
		File file = Tools.getDownloadCachePath("video/course2.mp4");
		// The downloaded cache file must have the same size as the file the server serves.
		assertEquals(Files.size(Path.of("stubs/data/files/video/course2.mp4")), file.length());
		assertPlays(screen, file);
	}

	@Test
	public void feedbackSendsTheTextAndCloses() throws Exception {
		FeedbackActivity screen = open(FeedbackActivity.class);
		View submit = titleButton(screen);
		submit.performClick();
		// With empty content, the click shows no dialog.
		assertNull(ShadowDialog.getLatestDialog());
		((EditText) screen.findViewById(R.id.content)).setText("多开短会");
		// A failed send keeps the screen open with its text, so the retry below resends it.
		fails(submit::performClick, "网络异常");
		assertFalse(screen.isFinishing());
		submit.performClick();
		waitFor(() -> screen.isFinishing());
		// Only the successful send reached the server.
		assertEquals(1, server.feedback.size());
		assertEquals("多开短会", server.feedback.get(0).get("feedbackmsg"));
	}

	@Test
	public void cartoonShowsTodayTheProverbAndThePicture() throws Exception {
		ZhenyanmanhuaActivity screen = open(ZhenyanmanhuaActivity.class);
		// The date label shows today in this pattern.
		assertEquals(new SimpleDateFormat("yyyy年MM月dd日").format(new Date()), text(screen.findViewById(R.id.dateView)));
		// 200 is the width of the served cartoon bitmap; the loop polls until it has loaded.
		waitFor(() -> width(screen.findViewById(R.id.manhuaView)) == 200);
		assertEquals("管理者的时间要花在最重要的事上，而不是最紧急的事上。", text(screen.findViewById(R.id.zhenyanView)));
		fails(() -> open(ZhenyanmanhuaActivity.class), "请求失败");
		// Runs after fails, so the server is back up; only the held pool keeps the request
		// pending.
		leaveWhileLoading(ZhenyanmanhuaActivity.class);
	}

	@Test
	public void learnPagesComeFromTheServerWithHeaderAndArrows() throws Exception {
		CaidanActivity screen = open(CaidanActivity.class);
		ViewPager pager = screen.findViewById(R.id.viewPager);
		View left = screen.findViewById(R.id.leftNotice), right = screen.findViewById(R.id.rightNotice);
		// The server returns three pages. arrows[i] gives the left and right arrow visibility on
		// page i: the left arrow is hidden on the first page, the right arrow on the last.
		waitFor(() -> pager.getAdapter().getCount() == 3);
		String[] headers = { "开好一次短会", "新任主管的第一课", "目标与团队图示" };
		int[][] arrows = { { View.INVISIBLE, View.VISIBLE }, { View.VISIBLE, View.VISIBLE }, { View.VISIBLE, View.INVISIBLE } };
		for (int i = 0; i < 3; i++) {
			if (i > 0) {
				right.performClick();
			}
			assertEquals(i, pager.getCurrentItem());
			assertEquals(headers[i], text(screen.findViewById(R.id.headerTitle)));
			assertEquals(arrows[i][0], left.getVisibility());
			assertEquals(arrows[i][1], right.getVisibility());
			if (i == 1) { // all three pages are built now
				Set<String> texts = new HashSet<>();
				for (int c = 0; c < 3; c++) {
					View content = pager.getChildAt(c).findViewById(R.id.content);
					// A page without a content view counts as "". Only the first six characters
					// are compared, in a set, so the order of the pager's children does not
					// matter.
					texts.add(content == null ? "" : text(content).substring(0, 6));
				}
				assertEquals(Set.of("", "会前写清楚要", "刚从骨干升为"), texts);
			}
		}
		// The last page carries two pictures. Both must load before their layout is checked.
		ViewGroup images = pager.findViewById(R.id.imageBars);
		assertEquals(2, images.getChildCount());
		waitFor(() -> width(images.getChildAt(0)) == 200 && width(images.getChildAt(1)) == 200);
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // layout passes
		// The first picture is as wide as its container.
		assertEquals(images.getWidth(), images.getChildAt(0).getWidth());
		new CaidanViewPagerAdapter(screen).recycle(); // no picture page built
		// Stepping back from the last page lands on the middle page and shows the right arrow
		// again.
		left.performClick();
		assertEquals(1, pager.getCurrentItem());
		assertEquals(View.VISIBLE, right.getVisibility());
		fails(() -> open(CaidanActivity.class), "暂时没有数据");
		leaveWhileLoading(CaidanActivity.class);
	}

	@Test
	public void answerEntryShowsTheAnswer() throws Exception {
		CaidanActivity screen = open(CaidanActivity.class);
		ViewPager pager = screen.findViewById(R.id.viewPager);
		// The answer entry exists only once the page holding it has been built.
		waitFor(() -> pager.findViewById(R.id.answerEnter) != null);
		pager.findViewById(R.id.answerEnter).performClick();
		QuestionAndAnswer answer = open(shadowOf(screen).getNextStartedActivity());
		assertEquals("新任主管的第一课", text(answer.findViewById(R.id.headerTitle)));
		assertTrue(text(answer.findViewById(R.id.answer)).startsWith("主管的价值在于让团队把事做成。"));
	}

	private static void assertAdBar(Activity screen) throws Exception {
		ViewGroup bar = screen.findViewById(R.id.bottomAds);
		// The bar must show both served ads. Each picture is 480 wide and opens its link as a VIEW
		// intent.
		waitFor(() -> bar.getVisibility() == View.VISIBLE && bar.getChildCount() == 2);
		Set<String> links = new HashSet<>();
		for (int i = 0; i < 2; i++) {
			View picture = ((ViewGroup) bar.getChildAt(i)).getChildAt(0);
			assertEquals(480, width(picture));
			picture.performClick();
			Intent intent = shadowOf(screen).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			links.add(intent.getDataString());
		}
		// Compared as a set, because the order of the two ads is not asserted.
		assertEquals(Set.of("http://www.example.com/course/leadership", "http://www.example.com/course/teamwork"), links);
		((ViewGroup) bar.getChildAt(1)).getChildAt(1).performClick();
		assertEquals(View.GONE, bar.getVisibility());
	}

	@Test
	public void adBarShowsServerAdsOpensTheirLinksAndCloses() throws Exception {
		// Clearing both statics makes AdView fetch the ads and their pictures anew, instead of
		// using the empty list set in noAds.
		ReflectionHelpers.setStaticField(AdView.class, "adRequest", null);
		ReflectionHelpers.setStaticField(AdView.class, "bmps", null);
		ZhenyanmanhuaActivity cartoon = open(ZhenyanmanhuaActivity.class);
		assertAdBar(cartoon);
		// The cartoon's own request is also allowed to finish before the next screen is opened.
		waitFor(() -> width(cartoon.findViewById(R.id.manhuaView)) == 200);
		CaidanActivity learn = open(CaidanActivity.class);
		assertAdBar(learn);
		waitFor(() -> ((ViewPager) learn.findViewById(R.id.viewPager)).getAdapter().getCount() == 3);
		// a link no app opens leaves the screen as it is
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		cartoon.onAdItemClickListener("");
		learn.onAdItemClickListener("");
	}
}
