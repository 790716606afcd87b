/*
 * Lets the user pick a date and a 24-hour time, starting from the millisecond value passed in the
 * "time" extra or, when that is missing or not positive, from now. Pressing the title button
 * returns the chosen moment as a "time" extra with RESULT_OK and closes the screen.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TimePicker;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;

import java.util.Calendar;

public class CauseTimeSelectActivity extends BaseActivity implements View.OnClickListener {

	private TimePicker startTimeSelector;
	private DatePicker startDateSelector;
	private long startTime;
	private Calendar currentCal;
	private View ok;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cause_time_select);
		setTitle("选择时间");
		addBack();
		ok = createTitleButton("确定");
		addRightView(ok);
		ok.setOnClickListener(this);
		startTime = getIntent().getLongExtra("time", 0);
		currentCal = Calendar.getInstance();
		if (startTime > 0) {
			currentCal.setTimeInMillis(startTime);
		}
		startDateSelector = (DatePicker) findViewById(R.id.startDateSelector);
		startTimeSelector = (TimePicker) findViewById(R.id.startTimeSelector);
		// DatePicker and Calendar both count months from 0, so the value passes straight through.
		startDateSelector.updateDate(currentCal.get(Calendar.YEAR), currentCal.get(Calendar.MONTH), currentCal.get(Calendar.DAY_OF_MONTH));
		startTimeSelector.setIs24HourView(true);
		startTimeSelector.setCurrentHour(currentCal.get(Calendar.HOUR_OF_DAY));
		startTimeSelector.setCurrentMinute(currentCal.get(Calendar.MINUTE));
	
	}

	@Override
	public void onClick(View v) {
		if (v == ok) {
			int year = startDateSelector.getYear();
			int month = startDateSelector.getMonth();
			int date = startDateSelector.getDayOfMonth();
			int hourOfDay = startTimeSelector.getCurrentHour();
			int minute = startTimeSelector.getCurrentMinute();
			
			Calendar startCalendar = Calendar.getInstance();
			startCalendar.set(year, month, date, hourOfDay, minute);
			// set(year, month, date, hour, minute) leaves the seconds and milliseconds of the
			// current instant in place; zeroing them makes picking 9:05 return exactly
			// 09:05:00.000 in the default time zone.
			startCalendar.set(Calendar.SECOND, 0);
			startCalendar.set(Calendar.MILLISECOND, 0);
			
			Intent intent = new Intent();
			intent.putExtra("time", startCalendar.getTimeInMillis());
			setResult(RESULT_OK, intent);
			finish();
		}
	}

}
