/*
 * Edits one plan item: a "warnCause" extra fills the form from an existing entity, otherwise a new
 * entity is made under the "parentId" extra. Start and end times are picked in
 * CauseTimeSelectActivity under request codes 1001 and 1002 and are held as millisecond fields,
 * while the repeat choice is an index into repeatStrs. The finish button copies the form into the
 * entity, sets or cancels an alarm aimed at ActionTestReceiver, and returns the entity with
 * RESULT_OK.
 */
package cn.garvetor.app.ui;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.ActionTestReceiver;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.WarnCauseEntity;

import java.text.SimpleDateFormat;
import java.util.Calendar;

@SuppressLint("SimpleDateFormat")
public class AddWarnCauseActivity extends BaseActivity implements
		View.OnClickListener {
	private View startItem;
	private View endItem;
	private TextView startTime;
	private TextView endTime;
	private SimpleDateFormat dateFormat;
	/**
	 * Fills month, day of month and weekday; the weekday argument also carries the " HH:mm" text
	 * produced by dateFormat.
	 */
	private String longTimeFormatStr = "%d月%d日 周%s ";
	private String shortTimeFormatStr = " HH:mm";
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one, because Calendar numbers Sunday as 1.
	 */
	private String[] weekStr = new String[] { "日", "一", "二", "三", "四", "五",
			"六" };
	/**
	 * 0 means not chosen yet; setTimeViewData blanks both labels while either time is 0.
	 */
	private long startWarnTime;
	private long endWarnTime;
	private View repeatSetView;
	private View finish;
	private TextView repeatView;
	private EditText warnTitle;
	private EditText warnMemorandum;
	private AlertDialog.Builder repeatSelector;
	private CheckBox isWarnCheckbox;
	/**
	 * Index into repeatStrs, 0 by default; it is saved as repeatTag text.
	 */
	private int currentRepeatItem;
	private WarnCauseEntity entity;
	private String[] repeatStrs = new String[] { "永不", "每天", "每周", "每两周", "每月",
			"每年" };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_warn_cause);
		setTitle("行动计划");
		addBack();
		finish = createTitleButton("完成");
		addRightView(finish);
		finish.setOnClickListener(this);
		startItem = findViewById(R.id.startItem);
		startItem.setOnClickListener(this);
		endItem = findViewById(R.id.endItem);
		endItem.setOnClickListener(this);

		startTime = (TextView) findViewById(R.id.startTime);
		endTime = (TextView) findViewById(R.id.endTime);
		dateFormat = new SimpleDateFormat(shortTimeFormatStr);

		repeatSetView = findViewById(R.id.repeatSetView);
		repeatSetView.setOnClickListener(this);
		repeatView = (TextView) findViewById(R.id.repeatView);
		warnTitle = (EditText) findViewById(R.id.warnTitle);
		isWarnCheckbox = (CheckBox) findViewById(R.id.isWarnCheckbox);
		warnMemorandum = (EditText) findViewById(R.id.warnMemorandum);
		initDatasIfExits();

	}

	/**
	 * 如果不是新添加的扰乱项需要初始化数据
	 */
	private void initDatasIfExits() {
		// 如果是点击列表项
		if (getIntent().getSerializableExtra("warnCause") != null) {
			// 得到warnCause对应的对象
			entity = (WarnCauseEntity) getIntent().getSerializableExtra(
					"warnCause");
			// 将值设置到相应控件上
			if (entity.title != null) {
				warnTitle.setText(entity.title);
			}
			// An existing item is expected to carry both times as decimal millisecond strings, as
			// onClick writes them.
			startWarnTime = Long.parseLong(entity.startTime);
			endWarnTime = Long.parseLong(entity.endTime);
			setTimeViewData();
			// 是否需要警告被设置
			if (entity.isNeedWarn != null) {
				isWarnCheckbox.setChecked(Boolean.parseBoolean(entity.isNeedWarn));
			}
			if (entity.repeatTag != null) {
				currentRepeatItem = Integer.parseInt(entity.repeatTag);
				// repeatTag is read back as the index that was stored on finish.
				repeatView.setText(repeatStrs[currentRepeatItem]);
			}
			if (entity.memorandum != null) {
				warnMemorandum.setText(entity.memorandum);
			}
		}
		// 如果是添加扰乱项
		else {
			entity = new WarnCauseEntity();
			entity.gid = getIntent().getStringExtra("parentId");
		}
	}

	/** 
	 * 用于设置提醒
	 */
	private void setReminder() {
		AlarmManager am;
		am = (AlarmManager) getSystemService(ALARM_SERVICE);
		Intent intent = new Intent(this, ActionTestReceiver.class);
		// 将整个提醒项传给广播接收者
		intent.putExtra("warnCause", entity);
		// The request code is the item id after its first four characters, parsed as an int;
		// FLAG_UPDATE_CURRENT lets the same item replace its earlier extra, and cancel matches the
		// same PendingIntent.
		PendingIntent pi = PendingIntent.getBroadcast(this,
				Integer.parseInt(entity.id.substring(4)), intent, PendingIntent.FLAG_UPDATE_CURRENT);
		//如果要求提醒，且这个子项设置的开始时间点比现在的系统时间晚，则设置闹钟
		if (Boolean.parseBoolean(entity.isNeedWarn)
				&& Long.parseLong(entity.startTime) > System.currentTimeMillis()) {
			am.set(AlarmManager.RTC_WAKEUP, Long.parseLong(entity.startTime),
					pi);
			Toast.makeText(getApplicationContext(), "已设置提醒",
					Toast.LENGTH_SHORT).show();
		}
		//否则取消这个日程提醒
		else {
			Toast.makeText(getApplicationContext(), "已取消提醒",
					Toast.LENGTH_SHORT).show();
			am.cancel(pi);
		}
	}

	@Override
	public void onClick(View v) {
		// 用户点击完成，退出
		if (v == finish) {
			// 把编辑过的值存回来
			if (warnTitle.length() > 0) {
				entity.title = warnTitle.getText().toString();
			}
			if (warnMemorandum.length() > 0) {
				entity.memorandum = warnMemorandum.getText().toString();
			}
			// Times that were never chosen are saved as "0".
			entity.startTime = String.valueOf(startWarnTime);
			entity.endTime = String.valueOf(endWarnTime);
			entity.isNeedWarn = String.valueOf(isWarnCheckbox.isChecked());
			entity.repeatTag = String.valueOf(currentRepeatItem);
			//点击完成时，就设置闹钟
			setReminder();
			Intent intent = new Intent();
			intent.putExtra("warnCause", entity);
			setResult(RESULT_OK, intent);
			finish();
		}
		// 用户点击开始时间选择项
		else if (v == startItem) {
			Intent intent = new Intent(this, CauseTimeSelectActivity.class);
			// 判断是否有保存过的对象，若有则将保存过的开始时间传过去
			if (entity.startTime != null) {
				// Passes the saved time so the picker can start from it.
				intent.putExtra("time", Long.parseLong(entity.startTime));
			}
			startActivityForResult(intent, 1001);
		}
		// 用户点击结束时间选择项
		else if (v == endItem) {
			Intent intent = new Intent(this, CauseTimeSelectActivity.class);
			// 判断是否有保存过的对象，若有则将保存过的终止时间传过去
			if (entity.endTime != null) {
				intent.putExtra("time", Long.parseLong(entity.endTime));
			}
			startActivityForResult(intent, 1002);
		}
		// 用户点击重复时间项
		else if (v == repeatSetView) {
			createRepeatSelectDialog();
		}
	}

	/**
	 * 用于创建选择重复日程的对话框
	 */
	private void createRepeatSelectDialog() {
		// The builder is made once; the call below sets the checked entry to currentRepeatItem on
		// each opening.
		if (repeatSelector == null) {
			repeatSelector = new AlertDialog.Builder(this);
			repeatSelector.setSingleChoiceItems(repeatStrs, 0, dlistener);
			repeatSelector.setTitle("设置重复");
			repeatSelector.setNegativeButton("取消", null);
			repeatSelector.create();
		}
		repeatSelector.setSingleChoiceItems(repeatStrs, currentRepeatItem,
				dlistener);
		repeatSelector.show();
	}

	DialogInterface.OnClickListener dlistener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			// Stores the chosen index and shows its label at once; nothing is saved until finish.
			currentRepeatItem = which;
			repeatView.setText(repeatStrs[which]);
			dialog.dismiss();
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 将选择的日期显示出来
		if (resultCode == RESULT_OK) {
			// 处理开始日程设置时间
			if (requestCode == 1001) {
				// A missing extra gives 0, which blanks both time labels.
				startWarnTime = data.getLongExtra("time", 0);
				entity.startTime = String.valueOf(startWarnTime);
				setTimeViewData();
			}
			// 处理结束日程设置时间
			else if (requestCode == 1002) {
				endWarnTime = data.getLongExtra("time", 0);
				entity.endTime = String.valueOf(endWarnTime);
				setTimeViewData();
			}

		}
	}

	/** 
	 * 用于将开始时间和结束时间显示到界面上
	 */
	private void setTimeViewData() {
		if (startWarnTime == 0 || endWarnTime == 0) {
			startTime.setText("");
			endTime.setText("");
			return;
		}
		Calendar calendar = Calendar.getInstance();
		calendar.setTimeInMillis(startWarnTime);
		int month = calendar.get(Calendar.MONTH) + 1;
		int date = calendar.get(Calendar.DAY_OF_MONTH);
		// For DAY_OF_WEEK 2 and 09:05 the weekday part reads "周一 09:05", then the trailing space
		// from the format follows.
		startTime.setText(String.format(longTimeFormatStr, month, date, weekStr[calendar
				.get(Calendar.DAY_OF_WEEK) - 1]
				+ dateFormat.format(calendar.getTime())));
		calendar.setTimeInMillis(endWarnTime);
		month = calendar.get(Calendar.MONTH) + 1;
		date = calendar.get(Calendar.DAY_OF_MONTH);
		endTime.setText(String.format(longTimeFormatStr, month, date, weekStr[calendar
				.get(Calendar.DAY_OF_WEEK) - 1]
				+ dateFormat.format(calendar.getTime())));

	}

}
