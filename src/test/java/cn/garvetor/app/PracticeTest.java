/*
 * Tests the practice screens and their plan items. Rating and remarks are kept per practice item,
 * and plan rows are added, edited and deleted through results from AddWarnCauseActivity. Sharing
 * and leave reports go to MtpServer. Also covered are the time picker's result, alarms and the
 * notification they raise, and the grouped record list. Child screens are never run: a test takes
 * the intent a screen started for a result, hands back a result itself, and checks the rows and
 * the database through YaocaiActionDataBaseHelper.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.TimePicker;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;
import java.util.Map;

import cn.garvetor.app.compoment.MtpUser;
import cn.garvetor.app.compoment.WarnCauseEntity;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;
import cn.garvetor.app.tools.YaocaiTools;
import cn.garvetor.app.ui.ActionTestActivity;
import cn.garvetor.app.ui.AddWarnCauseActivity;
import cn.garvetor.app.ui.CauseTimeSelectActivity;
import cn.garvetor.app.ui.DiaryManagerList;
import cn.garvetor.app.ui.LoginActivity;
import cn.garvetor.app.ui.YaocaiDetailActivity;

/** Practice, plan item, time picker, reminder, action records. */
public class PracticeTest extends AppTestBase {
	private static final long HOUR = 3600 * 1000;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Opens the app's database, so tests can seed plan items and check what the screens stored.
	 */
	private final YaocaiActionDataBaseHelper db = new YaocaiActionDataBaseHelper(app);

	private static WarnCauseEntity cause(String gid, String title) {
		WarnCauseEntity cause = new WarnCauseEntity();
		cause.gid = gid;
		cause.title = title;
		// Start and end both lie one hour ahead, as epoch milliseconds in a string, so any alarm
		// for the item is in the future. repeatTag "0" is the default.
		cause.startTime = cause.endTime = String.valueOf(System.currentTimeMillis() + HOUR);
		cause.repeatTag = "0";
		return cause;
	}

	private ActivityController<ActionTestActivity> practice(String id) throws Exception {
		// The practice item is looked up in YaocaiTools by id, so the ids used must exist there.
		Intent intent = new Intent(app, ActionTestActivity.class).putExtra("yaocai", YaocaiTools.getInstance().findEntityById(id));
		final ActivityController<ActionTestActivity> controller = Robolectric.buildActivity(ActionTestActivity.class, intent).setup();
		// warns is read by reflection. It stays null until the plan items are loaded, so the
		// screen counts as ready once it is set.
		waitFor(() -> ReflectionHelpers.getField(controller.get(), "warns") != null);
		return controller;
	}

	/** Hands the activity started last for a result back the entity, as the plan item screen does. */
	private static void answer(Activity from, WarnCauseEntity cause) {
		// Replies to the request that was actually started, so receiveResult routes it to that
		// screen's onActivityResult.
		Intent request = shadowOf(from).getNextStartedActivityForResult().intent;
		shadowOf(from).receiveResult(request, Activity.RESULT_OK, new Intent().putExtra("warnCause", cause));
	}

	private AddWarnCauseActivity planItem(WarnCauseEntity cause) throws Exception {
		// parentId "1" is the same group that insertCauseData and getWarnCauses use.
		return open(new Intent(app, AddWarnCauseActivity.class).putExtra("parentId", "1").putExtra("warnCause", cause));
	}

	@Test
	public void practiceKeepsRatingRemarksAndPlanItems() throws Exception {
		ActionTestActivity first = practice("1").get();
		((RatingBar) first.findViewById(R.id.evaluation)).setRating(4);
		((EditText) first.findViewById(R.id.remarks)).setText("坚持写目标");
		first.findViewById(R.id.addClause).performClick();
		// The returned plan item is stored, so a second screen for item 1 finds it.
		answer(first, cause("1", "周一写目标"));

		ActionTestActivity again = practice("1").get();
		assertEquals(4f, ((RatingBar) again.findViewById(R.id.evaluation)).getRating(), 0);
		assertEquals("坚持写目标", ((EditText) again.findViewById(R.id.remarks)).getText().toString());
		LinearLayout plans = (LinearLayout) again.findViewById(R.id.warnCauseList);
		// The plan row plus one other child; after the delete below, only the other child remains.
		assertEquals(2, plans.getChildCount());
		View row = plans.getChildAt(0);
		row.performClick();
		// peek leaves the request queued for answer to take.
		WarnCauseEntity edited = (WarnCauseEntity) shadowOf(again).peekNextStartedActivityForResult().intent.getSerializableExtra("warnCause");
		edited.title = "周一早上写目标";
		answer(again, edited);
		assertEquals("周一早上写目标", ((TextView) row.findViewById(R.id.causeTitle)).getText().toString());
		assertEquals("周一早上写目标", db.getWarnCause(edited.id).title);

		// The title button turns on edit mode, which reveals each row's delete button.
		titleButton(again).performClick();
		assertEquals(View.VISIBLE, row.findViewById(R.id.deleteBtn).getVisibility());
		row.findViewById(R.id.deleteBtn).performClick();
		assertEquals(1, plans.getChildCount());
		// Deleting the row also removes the item from the database.
		assertTrue(db.getWarnCauses("1").isEmpty());
	}

	@Test
	public void shareSendsThePracticeAndLeavingReportsIt() throws Exception {
		MtpUser user = loggedIn("sharer");
		ActivityController<ActionTestActivity> controller = practice("2");
		ActionTestActivity activity = controller.get();
		((RatingBar) activity.findViewById(R.id.evaluation)).setRating(3);
		activity.findViewById(R.id.addClause).performClick();
		answer(activity, cause("2", "排好明天"));
		// Counting before the share means the new entry is found at index shared, whatever earlier
		// tests sent.
		final int shared = server.practice.size();
		activity.findViewById(R.id.shareBtn).performClick();
		waitFor(() -> server.practice.size() > shared && "分享成功".equals(ShadowToast.getTextOfLatestToast()));
		Map<String, String> sent = server.practice.get(shared);
		// The text names the practice item, numbers the plan titles and ends with the star rating.
		assertEquals("我正在使用#MTP管理微学#来练习MTP课程中的“2、管理时间”这一道管理药材，我的学习计划是：1、排好明天 ；我给我自己评3星。",
				sent.get("actionMsg"));
		assertEquals(user.id, sent.get("sid"));

		final int reported = server.reports.size();
		// Destroying the screen sends a report whose data includes the plan titles.
		controller.pause().stop().destroy();
		waitFor(() -> server.reports.size() > reported);
		assertTrue(server.reports.get(reported).get("data").contains("排好明天"));

		// left before its plan items were read: the record is still reported
		ActivityController<ActionTestActivity> early = practice("2");
		ReflectionHelpers.setField(early.get(), "warns", null);
		early.pause().stop().destroy();
		// Waits for a second report, past the one counted above.
		waitFor(() -> server.reports.size() > reported + 1);
	}

	@Test
	public void shareWhileLoggedOutOpensLogin() throws Exception {
		ActionTestActivity activity = practice("3").get();
		// While logged out, the share only shows a toast and starts LoginActivity.
		activity.findViewById(R.id.shareBtn).performClick();
		assertEquals("您还未登录，不能分享，请登录", ShadowToast.getTextOfLatestToast());
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
		assertEquals("1234", login.getStringExtra("code"));
	}

	@Test
	public void planItemSavesWhatWasChosenAndSetsOrCancelsTheReminder() throws Exception {
		AddWarnCauseActivity add = open(new Intent(app, AddWarnCauseActivity.class).putExtra("parentId", "1"));
		((EditText) add.findViewById(R.id.warnTitle)).setText("周会");
		((EditText) add.findViewById(R.id.warnMemorandum)).setText("准备议程");
		long start = System.currentTimeMillis() + HOUR;
		int[] items = { R.id.startItem, R.id.endItem };
		// The start and end items each open the time picker for a result. The end time is returned
		// one hour after the start.
		for (int i = 0; i < 2; i++) {
			add.findViewById(items[i]).performClick();
			Intent pick = shadowOf(add).getNextStartedActivityForResult().intent;
			assertEquals(CauseTimeSelectActivity.class.getName(), pick.getComponent().getClassName());
			shadowOf(add).receiveResult(pick, Activity.RESULT_OK, new Intent().putExtra("time", start + i * HOUR));
		}
		add.findViewById(R.id.repeatSetView).performClick();
		// Item 2 of the repeat dialog stores repeatTag "2", which reads as weekly when the item is
		// reopened.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		// Saving returns the item as the result and sets an alarm at the start time.
		titleButton(add).performClick();

		WarnCauseEntity saved = (WarnCauseEntity) shadowOf(add).getResultIntent().getSerializableExtra("warnCause");
		assertEquals("周会", saved.title);
		assertEquals("准备议程", saved.memorandum);
		assertEquals(String.valueOf(start + HOUR), saved.endTime);
		assertEquals("2", saved.repeatTag);
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertEquals(start, alarms.peekNextScheduledAlarm().triggerAtTime);
		assertEquals("已设置提醒", ShadowToast.getTextOfLatestToast());

		// Stored first, so the reopened screen loads the item by its id.
		db.insertCauseData("1", saved);
		AddWarnCauseActivity opened = planItem(db.getWarnCause(saved.id));
		assertEquals("每周", ((TextView) opened.findViewById(R.id.repeatView)).getText().toString());
		CheckBox warn = (CheckBox) opened.findViewById(R.id.isWarnCheckbox);
		assertTrue(warn.isChecked());
		// Unchecking the box and saving keeps the repeat tag, stores isNeedWarn "false" and
		// cancels the alarm.
		warn.setChecked(false);
		titleButton(opened).performClick();
		saved = (WarnCauseEntity) shadowOf(opened).getResultIntent().getSerializableExtra("warnCause");
		assertEquals("2", saved.repeatTag);
		assertEquals("false", saved.isNeedWarn);
		assertEquals("已取消提醒", ShadowToast.getTextOfLatestToast());
		assertNull(alarms.peekNextScheduledAlarm());
	}

	@Test
	public void timePickerShowsThePresetAndReturnsTheWholeMinute() throws Exception {
		Calendar preset = Calendar.getInstance();
		// The preset has 45 seconds, which the result must drop.
		preset.set(2026, Calendar.MARCH, 5, 14, 30, 45);
		CauseTimeSelectActivity select = open(new Intent(app, CauseTimeSelectActivity.class).putExtra("time", preset.getTimeInMillis()));
		DatePicker date = (DatePicker) select.findViewById(R.id.startDateSelector);
		TimePicker time = (TimePicker) select.findViewById(R.id.startTimeSelector);
		// The date is compared as one number: year*10000 + month*100 + day, with the zero-based
		// month Calendar uses.
		assertEquals(2026 * 10000 + Calendar.MARCH * 100 + 5, date.getYear() * 10000 + date.getMonth() * 100 + date.getDayOfMonth());
		assertEquals(14 * 60 + 30, time.getCurrentHour() * 60 + time.getCurrentMinute());
		time.setCurrentMinute(31);
		titleButton(select).performClick();
		preset.set(Calendar.MINUTE, 31);
		preset.set(Calendar.SECOND, 0);
		preset.set(Calendar.MILLISECOND, 0);
		// The result is the picked minute at second 0 and millisecond 0.
		assertEquals(preset.getTimeInMillis(), shadowOf(select).getResultIntent().getLongExtra("time", 0));
	}

	@Test
	public void reminderNotifiesAndSetsTheNextAlarm() throws Exception {
		WarnCauseEntity pending = cause("1", "回顾");
		titleButton(planItem(pending)).performClick();
		// the same item, edited while its alarm is pending
		WarnCauseEntity cause = cause("1", "每日回顾");
		// Same id as the pending item: the notification must carry the edited title.
		cause.id = pending.id;
		// repeatTag "1" repeats daily, so firing schedules the next alarm about 24 h later.
		cause.repeatTag = "1";
		titleButton(planItem(cause)).performClick();
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		alarms.fireAlarm(alarms.peekNextScheduledAlarm());
		// Idling runs the work the fired alarm posted to the main looper.
		shadowOf(android.os.Looper.getMainLooper()).idle();

		Notification shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().get(0);
		Intent open = shadowOf(shown.contentIntent).getSavedIntent();
		assertEquals(AddWarnCauseActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("每日回顾", ((WarnCauseEntity) open.getSerializableExtra("warnCause")).title);
		long next = alarms.peekNextScheduledAlarm().triggerAtTime - System.currentTimeMillis();
		// Allows 1 s of slack around one day from now.
		assertTrue(Math.abs(next - 24 * HOUR) < 1000);
	}

	@Test
	public void recordsAreGroupedAndAddedEditedAndDeleted() throws Exception {
		WarnCauseEntity first = cause("1", "写目标");
		db.insertCauseData("1", first);
		// Two items under different practice items: the list shows four children, and child 2
		// bears the name of practice 3.
		db.insertCauseData("3", cause("3", "交一件事"));
		DiaryManagerList diary = open(DiaryManagerList.class);
		ViewGroup list = (ViewGroup) diary.findViewById(R.id.list);
		assertEquals(4, list.getChildCount());
		assertEquals("有效授权", ((TextView) list.getChildAt(2).findViewById(R.id.name)).getText().toString());
		assertOpens(YaocaiDetailActivity.class, diary, list.getChildAt(0).findViewById(R.id.toYaocai));

		ViewGroup second = (ViewGroup) list.getChildAt(3);
		// A group's last child is its add button. It asks for a plan item under parentId "3".
		second.getChildAt(second.getChildCount() - 1).performClick();
		Intent add = shadowOf(diary).peekNextStartedActivityForResult().intent;
		assertEquals("3", add.getStringExtra("parentId"));
		answer(diary, cause("3", "约谈下属"));
		assertEquals(2, db.getWarnCauses("3").size());

		ViewGroup firstGroup = (ViewGroup) list.getChildAt(1);
		// The first child of the first group is the plan row to edit.
		firstGroup.getChildAt(0).performClick();
		WarnCauseEntity edited = (WarnCauseEntity) shadowOf(diary).peekNextStartedActivityForResult().intent.getSerializableExtra("warnCause");
		edited.title = "写下本周目标";
		answer(diary, edited);
		// Looked up again after the result, since the screen may rebuild its rows.
		firstGroup = (ViewGroup) list.getChildAt(1);
		// The edited row and the add button.
		assertEquals(2, firstGroup.getChildCount());
		assertEquals("写下本周目标", db.getWarnCause(first.id).title);

		firstGroup.getChildAt(0).findViewById(R.id.deleteBtn).performClick();
		assertEquals("确定删除这条行动记录吗？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		confirm();
		// Confirming the dialog removes the row and the database entry.
		assertEquals(1, firstGroup.getChildCount());
		assertTrue(db.getWarnCauses("1").isEmpty());
		list.findViewById(R.id.addClause).performClick();
		answer(diary, cause("3", "复盘"));
		// A plan added afterwards does not bring the deleted item's row back.
		assertNull(list.findViewWithTag(first.id));
	}
}
