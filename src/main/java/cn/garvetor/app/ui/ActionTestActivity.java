/*
 * Shows one practice record for the item passed in the "yaocai" extra: a star rating, a free-text
 * remark and a list of plan items. Rating and remark changes are written straight to the local
 * YaocaiActionDataBaseHelper store through saveData. Plan items are read on a background thread
 * into the shared warns map, then drawn on the main thread through the handler. New or edited
 * items come back from AddWarnCauseActivity under request code 1001 and are stored and drawn by
 * addCause. On destroy, a logged-in user's record and items are bundled as JSON and sent to the
 * server, and sharing builds a text from the same data.
 */
package cn.garvetor.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.ActionTestEntity;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.CountRequestEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.compoment.TestShareEntity;
import cn.garvetor.app.compoment.WarnCauseEntity;
import cn.garvetor.app.compoment.YaocaiDataEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.Tools;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 该类用于显示记录用户行动测试页面
 * 
 */
@SuppressLint("HandlerLeak")
public class ActionTestActivity extends BaseActivity implements View.OnClickListener,
		RatingBar.OnRatingBarChangeListener {
	/**
	 * Record being edited; the instance made in onCreate is replaced in getData by the one the
	 * database helper returns.
	 */
	private ActionTestEntity actionEntity;
	private RatingBar evaluation;
	private EditText remarks;
	/**
	 * Each text change copies the whole remark into the record and saves it, so the database
	 * follows the field keystroke by keystroke.
	 */
	private TextWatcher watcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			actionEntity.remarks = s.toString();
			saveData();
		}
	};
	private YaocaiDataEntity yaocai;
	private View editBtn;
	private Button shareBtn;
	/**
	 * 添加行动计划项的按钮
	 */
	private View addClause;
	private YaocaiActionDataBaseHelper dataHelper;
	/**
	 * Plan items keyed by their id; stays null until the loader thread in getData has run, which
	 * is why every reader checks for null first.
	 */
	private HashMap<String, WarnCauseEntity> warns;
	private LinearLayout warnCauseList;

	/**
	 * Arguments are the item name, the plan part (empty, or sharePlanStr filled with the numbered
	 * titles) and the rating.
	 */
	private final String shareStr = "我正在使用#MTP管理微学#来练习MTP课程中的“%s”这一道管理药材%s；我给我自己评%s星。";
	private final String sharePlanStr = "，我的学习计划是：%s ";

	/**
	 * Receives the loader thread's empty message on the main thread, so rows are built only after
	 * warns has been filled.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			initViews();
		};
	};
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.action_test);
		yaocai = (YaocaiDataEntity) getIntent().getSerializableExtra("yaocai");
		setTitle("开始练习");
		addBack();
		editBtn = createTitleButton("编辑");
		addRightView(editBtn);
		editBtn.setOnClickListener(this);

		shareBtn = (Button) findViewById(R.id.shareBtn);
		shareBtn.setOnClickListener(this);
		addClause = findViewById(R.id.addClause);
		addClause.setOnClickListener(this);

		evaluation = (RatingBar) findViewById(R.id.evaluation);
		evaluation.setOnRatingBarChangeListener(this);
		remarks = (EditText) findViewById(R.id.remarks);
		// The watcher is attached before getData restores a saved remark, so that restore also
		// fires a save; getData creates dataHelper before setting the text, so the helper exists
		// by then.
		remarks.addTextChangedListener(watcher);
		warnCauseList = (LinearLayout) findViewById(R.id.warnCauseList);
		// Placeholder until getData swaps in the stored record.
		actionEntity = new ActionTestEntity();
		actionEntity.id = yaocai.id;
		getData();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The record is uploaded when the screen is destroyed, so the server gets its final state;
		// both callbacks ignore the response.
		sendCount();
	}

	private void sendCount() {
		if (MTPApplication.user == null || MTPApplication.user.id == null) {
			// 如果用户没有登陆则不上传记录
			return;
		}
		CountRequestEntity entity = new CountRequestEntity();
		entity.addParam("data", toActionJsonObject());
		entity.addParam("sid", MTPApplication.user.id);
		HttpSessionRequest.request(entity, new SimpleHttpCallback() {

			@Override
			public void onSuccess(SimpleHttpEntity entity) {
			}

			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
			}
		});
	}

	@Override
	public void onClick(View v) {
		// deleteBtn and causeItem clicks come from inflated rows, whose tags hold the item id set
		// in addCause and updateCauseItemView.
		if (v == addClause) {
			// 添加行动计划项
			Intent intent = new Intent(this, AddWarnCauseActivity.class);
			intent.putExtra("parentTitle", yaocai.name);
			intent.putExtra("parentId", yaocai.id);
			startActivityForResult(intent, 1001);
		} else if (v == editBtn) {
			// The button's tag holds the mode: null or "0" means normal and switches to edit, "1"
			// means edit and switches back.
			if (v.getTag() == null || v.getTag().equals("0")) {
				toEditMode();
			} else if (v.getTag().equals("1")) {
				toNormalMode();
			}
		} else if (v.getId() == R.id.deleteBtn) {
			// 删除扰乱项
			String id = (String) v.getTag();
			// The database row is deleted for any id, but warns and the on-screen row change only
			// when the id is a key in warns.
			dataHelper.deleteCauseData(id);
			if (warns.containsKey(id)) {
				warns.remove(id);
				warnCauseList.removeView(warnCauseList.findViewWithTag(id));
			}
		} else if (v.getId() == R.id.causeItem) {
			// 点击扰乱项
			Intent intent = new Intent(this, AddWarnCauseActivity.class);
			intent.putExtra("parentTitle", yaocai.name);
			intent.putExtra("parentId", yaocai.id);
			// Passing the existing item makes AddWarnCauseActivity open in edit mode with its
			// fields filled.
			intent.putExtra("warnCause", warns.get(v.getTag()));
			startActivityForResult(intent, 1001);

		} else if (v == shareBtn) {
			// 点击分享按钮
			if (MTPApplication.user == null || MTPApplication.user.id == null) {
				// 如果没有登录
				Toast.makeText(getApplicationContext(), "您还未登录，不能分享，请登录",
						Toast.LENGTH_SHORT).show();
				toLogin("1234");
			} else {
				share();
			}

		}

	}

	/**
	 * 该方法用于点击分享时拼接分享字符串并发送
	 */
	private void share() {
		// With no items the plan slot is empty; with two items titled A and B the plan text is
		// "1、A2、B", numbered in HashMap iteration order.
		String actionMsg = String
				.format(shareStr, yaocai.name, "", evaluation.getProgress());
		if (warns != null && warns.size() > 0) {
			StringBuffer planMsg = new StringBuffer();
			int i = 1;
			for (String key : warns.keySet()) {
				planMsg.append(i++ + "、" + warns.get(key).title);
			}
			actionMsg = String.format(shareStr, yaocai.name,
					String.format(sharePlanStr, planMsg.toString()),
					evaluation.getProgress());
		}
		TestShareEntity entity = new TestShareEntity();
		entity.addParam("medicinesName", yaocai.name);
		entity.addParam("actionMsg", actionMsg);
		entity.addParam("comeFrom", 1);
		entity.addParam("sid", MTPApplication.user.id);
		// The dialog is dismissed in both callbacks, on success and on failure.
		showProgress();
		HttpSessionRequest.request(entity, new SimpleHttpCallback() {

			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(), "分享成功",
						Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onFailue(int code, SimpleHttpEntity entity) {
				dialog.dismiss();
				Toast.makeText(getApplicationContext(),
						"分享失败:" + entity.msg, Toast.LENGTH_SHORT).show();
			}
		});
	}

	private void toLogin(String code) {
		Intent intent = new Intent(this, LoginActivity.class);
		intent.putExtra("code", code);
		startActivity(intent);
	}

	private void showProgress() {
		// Created once and reused for later shares.
		if (dialog == null) {
			dialog = Tools.createProgressDialog(this, "正在提交数据中，请稍候...");
		}
		dialog.show();

	}

	/**
	 * Looks up the row by the item id tag; a missing row is inflated, put at the top and, if
	 * needSave, inserted, while an existing row is updated in the database when needSave. needSave
	 * is false when drawing rows that were just loaded from the database.
	 */
	private void addCause(WarnCauseEntity causeEntity, boolean needSave) {

		if (causeEntity != null) {

			View causeItem = warnCauseList.findViewWithTag(causeEntity.id);
			if (causeItem == null) {
				causeItem = inflate(R.layout.edit_cause_item);
				causeItem.setTag(causeEntity.id);
				// Index 0 places each new row above the ones already shown.
				warnCauseList.addView(causeItem, 0);
				causeItem.setOnClickListener(this);
				if (needSave) {
					dataHelper.insertCauseData(yaocai.id, causeEntity);
				}
			} else {
				if (needSave) {
					dataHelper.updateCauseData(causeEntity);
				}
			}
			updateCauseItemView(causeEntity, causeItem);
		}

	}

	private void updateCauseItemView(WarnCauseEntity causeEntity, View causeItem) {
		TextView causeTitle = (TextView) causeItem.findViewById(R.id.causeTitle);
		causeTitle.setText(causeEntity.title);
		// The id tags let onClick map a delete or row click back to the matching key in warns.
		causeTitle.setTag(causeEntity.id);
		View deleteView = causeItem.findViewById(R.id.deleteBtn);
		deleteView.setTag(causeEntity.id);
		deleteView.setOnClickListener(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results are ignored; the item goes into warns before addCause so that later shares
		// and the upload include it.
		if (resultCode == RESULT_OK) {
			WarnCauseEntity entity = (WarnCauseEntity) data
					.getSerializableExtra("warnCause");
			warns.put(entity.id, entity);
			addCause(entity, true);
		}
	}

	/**
	 * 该方法用于获取练习记录内部界面数据并封装为json字符串返回
	 * 
	 * @return 封装成的json字符串，出错时返回null
	 */
	private String toActionJsonObject() {
		// Builds the record's own JSON and adds a "causes" array with one object per plan item; on
		// a JSONException it returns null, which then becomes the "data" parameter in sendCount.
		try {
			// 练习记录本身
			JSONObject json = new JSONObject(actionEntity.toJsonString());
			// 行动计划项
			JSONArray array = new JSONArray();
			if (warns != null) {
				for (String key : warns.keySet()) {
					array.put(new JSONObject(warns.get(key).toJsonString()));
				}
			}
			// 将行动计划项封装为JSONArray，然后插入JSONObject中
			json.put("causes", array);
			return json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private void saveData() {
		// Update first and insert only when no row matched, so each item keeps a single stored
		// record.
		int row = dataHelper.updateAction(actionEntity);
		if (row == 0) {
			dataHelper.insertAction(actionEntity);
		}
	}

	private void getData() {
		dataHelper = new YaocaiActionDataBaseHelper(this);
		actionEntity = dataHelper.getEntityById(yaocai.id);
		// Set again so the record carries this item's id whatever the helper returned.
		actionEntity.id = yaocai.id;
		if (actionEntity.rating != null) {
			// The rating is stored as text by onRatingChanged, for example "3.5", and parsed back
			// here.
			evaluation.setRating(Float.parseFloat(actionEntity.rating));
		}
		if (actionEntity.remarks != null) {
			remarks.setText(actionEntity.remarks);
		}

		// The plan-item query runs off the main thread; the handler message hands control back to
		// draw the rows.
		new Thread() {
			public void run() {
				super.run();
				warns = dataHelper.getWarnCauses(yaocai.id);
				handler.sendEmptyMessage(0);
			};
		}.start();
	}

	private void initViews() {
		if (warns != null) {
			for (String key : warns.keySet()) {
				addCause(warns.get(key), false);
			}
		}
	}

	private void toEditMode() {
		setTitleButtonLabel("取消", editBtn);
		editBtn.setTag("1");
		// The loop stops one short of the child count, so the list's last child keeps its delete
		// button visibility unchanged.
		for (int i = 0; i < warnCauseList.getChildCount() - 1; i++) {
			warnCauseList.getChildAt(i).findViewById(R.id.deleteBtn)
					.setVisibility(View.VISIBLE);

		}

	}

	private void toNormalMode() {
		setTitleButtonLabel("编辑", editBtn);
		editBtn.setTag("0");
		for (int i = 0; i < warnCauseList.getChildCount() - 1; i++) {
			warnCauseList.getChildAt(i).findViewById(R.id.deleteBtn)
					.setVisibility(View.GONE);

		}

	}

	@Override
	public void onRatingChanged(RatingBar ratingBar, float rating,
			boolean fromUser) {
		// The float rating is stored as text, for example 4.0 becomes "4.0", then saved
		// immediately.
		actionEntity.rating = String.valueOf(rating);
		saveData();
	}

}
