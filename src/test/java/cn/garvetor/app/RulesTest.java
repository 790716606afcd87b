package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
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

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;

import cn.garvetor.app.compoment.ActionTestEntity;
import cn.garvetor.app.compoment.ActionTestReceiver;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MtpUser;
import cn.garvetor.app.compoment.WarnCauseEntity;
import cn.garvetor.app.tools.DownloadTask;
import cn.garvetor.app.tools.DownloadTaskList;
import cn.garvetor.app.tools.HeatsService;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;
import cn.garvetor.app.ui.AddWarnCauseActivity;

/** The rules the jobs rest on: repeats, heartbeat, records, download retries and time labels. */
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
		assertEquals(DownloadTask.STATE_DOWNLOADING, retry.state);
		waitFor(() -> retry.state == DownloadTask.STATE_FAILUE);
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
