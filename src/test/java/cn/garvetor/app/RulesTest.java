package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import cn.garvetor.app.compoment.ActionTestEntity;
import cn.garvetor.app.compoment.ActionTestReceiver;
import cn.garvetor.app.compoment.CaidanHttpEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MtpUser;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.compoment.WarnCauseEntity;
import cn.garvetor.app.compoment.ZhenyanmanhuaEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.ImageDownloadTools;
import cn.garvetor.app.http.Mp3DownloadTask;
import cn.garvetor.app.http.Mp3DownloadTools;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.qrcode.QRStringDecode;
import cn.garvetor.app.tools.DownloadTask;
import cn.garvetor.app.tools.DownloadTaskList;
import cn.garvetor.app.tools.GSONTool;
import cn.garvetor.app.tools.HeatsService;
import cn.garvetor.app.tools.MptMp3DownloadAsyncTask;
import cn.garvetor.app.tools.Tools;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;
import cn.garvetor.app.ui.AddWarnCauseActivity;

/** The rules the jobs rest on: repeats, heartbeat, records, downloads, replies, scanned text and time labels. */
public class RulesTest extends AppTestBase {
	private final Application app = RuntimeEnvironment.getApplication();

	private static WarnCauseEntity cause(String gid, long start, long end) {
		WarnCauseEntity cause = new WarnCauseEntity();
		cause.gid = gid;
		cause.startTime = String.valueOf(start);
		cause.endTime = String.valueOf(end);
		return cause;
	}

	@Test
	public void reminderSchedulesTheNextAlarmByItsRepeat() {
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		WarnCauseEntity cause = cause("1", 0, 0);
		ActionTestReceiver receiver = new ActionTestReceiver();
		for (int tag = 0; tag <= 5; tag++) {
			cause.repeatTag = String.valueOf(tag);
			receiver.onReceive(app, new Intent().putExtra("warnCause", cause));
			Calendar expected = Calendar.getInstance();
			int[] days = { 0, 1, 7, 14 };
			if (tag == 0) {
				assertNull(alarms.peekNextScheduledAlarm());
				continue;
			} else if (tag < 4) {
				expected.add(Calendar.DAY_OF_MONTH, days[tag]);
			} else if (tag == 4) {
				// the month after December is January of the next year
				expected.set(Calendar.MONTH, expected.get(Calendar.MONTH) + 1);
			} else {
				expected.add(Calendar.YEAR, 1);
			}
			long trigger = alarms.peekNextScheduledAlarm().triggerAtTime;
			assertTrue("repeat " + tag, Math.abs(trigger - expected.getTimeInMillis()) < 1000);
			assertEquals(1, alarms.getScheduledAlarms().size());
		}
	}

	@Test
	public void heartbeatNeedsALoggedInUserWithADevice() {
		HeatsService heats = HeatsService.getInstance(app);
		MTPApplication.user = null;
		assertEquals(0, heats.sendHeatInLooper());
		MTPApplication.user = new MtpUser();
		MTPApplication.user.id = "7";
		assertEquals(-1, heats.sendHeatInLooper());
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
	}

	@Test
	public void recordsUpdateBeforeInsertAndGroupByTheirItem() {
		YaocaiActionDataBaseHelper db = new YaocaiActionDataBaseHelper(app);
		ActionTestEntity action = new ActionTestEntity();
		action.id = "1";
		action.rating = "2.0";
		assertEquals(0, db.updateAction(action));
		db.insertAction(action);
		action.rating = "4.5";
		db.insertAction(action);
		assertEquals("2.0", db.getEntityById("1").rating);
		assertEquals(1, db.updateAction(action));
		assertEquals("4.5", db.getEntityById("1").rating);

		WarnCauseEntity edited = cause("3", 1, 2);
		db.insertCauseData("3", edited);
		db.insertCauseData("1", cause("1", 1, 2));
		db.insertCauseData("3", cause("3", 1, 2));
		edited.title = "改过";
		assertEquals(1, db.updateCauseData(edited));
		assertEquals(Arrays.asList("1", "3"), db.getActionRecordIds());
		assertEquals("1", db.getDiaryList().get(0).gid);
		assertEquals("改过", db.getWarnCauses("3").get(edited.id).title);
	}

	@Test
	public void aFailedDownloadIsStartedAgain() throws Exception {
		final DownloadTask failed = new DownloadTask();
		failed.createDownloadTask("audio/none.mp3", "none");
		DownloadTaskList.getInstance().addTask(failed);
		waitFor(() -> failed.state == DownloadTask.STATE_FAILUE);
		final DownloadTask retry = new DownloadTask();
		retry.createDownloadTask("audio/none.mp3", "none");
		DownloadTaskList.getInstance().addTask(retry);
		assertSame(failed, DownloadTaskList.getInstance().getTask("audio/none.mp3"));
		assertEquals(0, failed.startTime);
		assertEquals(DownloadTask.STATE_DOWNLOADING, failed.state);
		assertEquals(DownloadTask.STATE_WAIT, retry.state);
		waitFor(() -> failed.state == DownloadTask.STATE_FAILUE);
	}

	/** Serves the stand-in's files in chunks, with no Content-Length, while the action runs. */
	private static void chunked(Callable<?> action) throws Exception {
		offline(() -> {
			HttpServer files = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(),
					URI.create(server.url()).getPort()), 0);
			files.createContext("/", ex -> {
				byte[] body = Files.readAllBytes(Path.of("stubs/data/files" + ex.getRequestURI().getPath()));
				ex.sendResponseHeaders(200, 0);
				ex.getResponseBody().write(body);
				ex.close();
			});
			files.start();
			try {
				return action.call();
			} finally {
				files.stop(0);
			}
		});
	}

	@Test
	public void downloadsNeedNoLengthAndNoListener() throws Exception {
		final DownloadTask audio = new DownloadTask();
		audio.createDownloadTask("audio/4.mp3", "4");
		final MptMp3DownloadAsyncTask video = new MptMp3DownloadAsyncTask("video/course1.mp4", "1");
		final List<Boolean> progressOnMain = new ArrayList<Boolean>();
		final String[] result = new String[1];
		video.setOnMp3DownloadListener(new MptMp3DownloadAsyncTask.OnMp3DownloadListener() {
			public void onProgress(int progress) {
				progressOnMain.add(Looper.myLooper() == Looper.getMainLooper());
			}

			public void onSuccess(String localUrl) {
				result[0] = localUrl;
			}

			public void onFailue() {
				result[0] = "failed";
			}
		});
		chunked(() -> {
			DownloadTaskList.getInstance().addTask(audio);
			video.execute();
			waitFor(() -> audio.state != DownloadTask.STATE_DOWNLOADING && result[0] != null);
			return null;
		});
		assertEquals(DownloadTask.STATE_SUC, audio.state);
		assertEquals(Tools.getDownloadCachePath("video/course1.mp4").getAbsolutePath(), result[0]);
		assertFalse(progressOnMain.isEmpty());
		assertFalse("progress off the main thread", progressOnMain.contains(false));

		// failures with no one listening
		ImageDownloadTools.download(server.url() + "uploads/none.png", Tools.createCachePath("none.png"), null);
		Mp3DownloadTools.download(new Mp3DownloadTask("audio/none.mp3"), null);
		Thread.sleep(500);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void repliesFillTheEntityOrFail() throws Exception {
		SimpleHttpEntity reply = new SimpleHttpEntity();
		GSONTool.getInstance().toJsonEntity("{\"error_code\":1002,\"msg\":\"已在别处登录\"}", reply);
		assertEquals(1002, reply.error_code);
		assertEquals("已在别处登录", reply.msg);

		// the cartoon's reply holds an object where the 学吧 entity reads a list
		CaidanHttpEntity mismatched = new CaidanHttpEntity();
		mismatched.op = new ZhenyanmanhuaEntity().op;
		final int[] failed = { 0 };
		HttpSessionRequest.request(mismatched, new SimpleHttpCallback() {
			public void onSuccess(SimpleHttpEntity entity) {
			}

			public void onFailue(int code, SimpleHttpEntity entity) {
				failed[0] = code;
			}
		});
		waitFor(() -> failed[0] == HttpSessionRequest.REQUEST_FAILUE);
	}

	@Test
	public void scannedTextKeepsALetterAfterAChineseCharacter() {
		assertEquals("a1", QRStringDecode.decode("中a1", "UTF-8", "UTF-8"));
	}

	@Test
	public void planTimesShowOnlyOnceBothAreKnown() throws Exception {
		Calendar start = Calendar.getInstance();
		start.set(2026, Calendar.MARCH, 8, 9, 5);
		Calendar end = Calendar.getInstance();
		end.set(2026, Calendar.DECEMBER, 31, 17, 30);
		Activity item = open(new Intent(app, AddWarnCauseActivity.class)
				.putExtra("warnCause", cause("1", start.getTimeInMillis(), end.getTimeInMillis())));
		assertEquals("3月8日 周日 09:05 ", ((TextView) item.findViewById(R.id.startTime)).getText().toString());
		assertEquals("12月31日 周四 17:30 ", ((TextView) item.findViewById(R.id.endTime)).getText().toString());

		Activity fresh = open(new Intent(app, AddWarnCauseActivity.class).putExtra("parentId", "1"));
		fresh.findViewById(R.id.startItem).performClick();
		Intent pick = shadowOf(fresh).getNextStartedActivityForResult().intent;
		shadowOf(fresh).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("time", start.getTimeInMillis()));
		assertEquals("", ((TextView) fresh.findViewById(R.id.startTime)).getText().toString());
	}
}
