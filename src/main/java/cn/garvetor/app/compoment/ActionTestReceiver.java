/*
 * Handles alarm broadcasts for a scheduled practice reminder. onReceive reads the WarnCauseEntity
 * from the "warnCause" extra and posts a notification that opens AddWarnCauseActivity for it. For
 * repeating reminders it then schedules the next alarm. setAlarm targets this same receiver with
 * the same extra, so each firing arms the next one. The chain stops when repeatTag is null or is a
 * number other than 1 to 5.
 */
package cn.garvetor.app.compoment;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.garvetor.app.R;
import cn.garvetor.app.ui.AddWarnCauseActivity;

import java.util.Calendar;

public class ActionTestReceiver extends BroadcastReceiver {
	/*1 天的毫秒时间*/
	private long oneDayTime = 24*3600*1000;
	@Override
	public void onReceive(Context context, Intent intent) {
		WarnCauseEntity warnCause = (WarnCauseEntity) intent.getSerializableExtra("warnCause");
			setNotification(context, warnCause);
			// repeatTag has to be a decimal number or parseInt throws. 1 repeats after a day, 2
			// after 7 days, 3 after 14 days, 4 at the same time next month, 5 at the same time
			// next year, and any other value schedules nothing.
			if (warnCause.repeatTag != null) {
				switch (Integer.parseInt(warnCause.repeatTag)) {
					case 1:
						// oneDayTime is 24*3600*1000 = 86,400,000 ms, one day after this firing.
						setAlarm(context,warnCause,oneDayTime);
						break;
					case 2:
						setAlarm(context,warnCause,oneDayTime*7);
						break;		
					case 3:
						setAlarm(context,warnCause,oneDayTime*14);
						break;		
					case 4:
						Calendar nextMonth = Calendar.getInstance();
						// December wraps to January of the next year.
						if (nextMonth.get(Calendar.MONTH)<Calendar.DECEMBER) {
							nextMonth.set(Calendar.MONTH, nextMonth.get(Calendar.MONTH)+1);
						}else{
							nextMonth.set(Calendar.MONTH, Calendar.JANUARY);
							nextMonth.set(Calendar.YEAR, nextMonth.get(Calendar.YEAR)+1);
						}
						// setAlarm adds the current time back, so the alarm fires at the instant
						// built above: received at 09:00 on 10 March, it fires at 09:00 on 10
						// April.
						setAlarm(context,warnCause,nextMonth.getTimeInMillis()-System.currentTimeMillis());
						break;													
					case 5:
						Calendar nextYear = Calendar.getInstance();
						nextYear.set(Calendar.YEAR, nextYear.get(Calendar.YEAR)+1);
						setAlarm(context,warnCause,nextYear.getTimeInMillis()-System.currentTimeMillis());
						break;
				}
			}
	}
	
	/**
	 * R.string.app_name serves as both the notification id and the PendingIntent request code. A
	 * new reminder therefore replaces one still showing, and FLAG_UPDATE_CURRENT puts the latest
	 * warnCause into the reused PendingIntent.
	 */
	private void setNotification(Context context,WarnCauseEntity warnCause){
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = new Notification(R.drawable.logo,
		context.getString(R.string.app_name)+"-行动练习提醒",
		System.currentTimeMillis());
		n.flags = Notification.FLAG_AUTO_CANCEL;
		n.defaults = Notification.DEFAULT_SOUND;
		Intent i = new Intent(context, AddWarnCauseActivity.class);
		// Starting an activity from a receiver's context needs FLAG_ACTIVITY_NEW_TASK.
		i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		i.putExtra("warnCause", warnCause);
		PendingIntent pending = PendingIntent.getActivity(context, R.string.app_name, i,
		PendingIntent.FLAG_UPDATE_CURRENT);
		n.setLatestEventInfo(context, warnCause.title, "您的行动练习 已经需要开始执行了，请注意！", pending);
		nm.notify(R.string.app_name, n);
	}
	
	private void setAlarm(Context context,WarnCauseEntity warnCause,long time){
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, ActionTestReceiver.class);
		intent.putExtra("warnCause", warnCause);
		// The request code is the id after its first four characters, and these have to parse as
		// an int. Different codes keep separate alarms, while the same code reuses one
		// PendingIntent, so am.set replaces that reminder's earlier alarm.
		PendingIntent pi = PendingIntent.getBroadcast(context, Integer.parseInt(warnCause.id.substring(4)), intent, 0);
		// RTC_WAKEUP uses wall-clock time and wakes the device. time is a delay added to now.
		am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis()+time, pi);
	}
}
