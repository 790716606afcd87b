/*
 * Lists the stored action records grouped by their gid, each group under a header that links to
 * the matching YaocaiDataEntity. dividerDiarys loads the records into warns through
 * YaocaiActionDataBaseHelper, and initViews turns warns into views; onClick opens the detail, edit
 * or add screens or asks to delete a row. Edits and additions come back through onActivityResult,
 * which writes them to the database, updates warns and rebuilds every view, so warns and the rows
 * on screen must stay in step.
 */
package cn.garvetor.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.WarnCauseEntity;
import cn.garvetor.app.compoment.YaocaiDataEntity;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;
import cn.garvetor.app.tools.YaocaiTools;

import java.util.ArrayList;

public class DiaryManagerList extends BaseActivity implements View.OnClickListener {
	private LinearLayout list;
	/**
	 * In-memory copy of the database records; initViews builds the screen from this list alone.
	 */
	private ArrayList<WarnCauseEntity> warns;
	private YaocaiActionDataBaseHelper dataHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.diary_manager_list);
		setTitle("行动记录");
		addBack();
	
		list = (LinearLayout) findViewById(R.id.list);
		
		dividerDiarys();
		initViews();
	
	}
	
	/**
	 * Groups are found by view tags: the header carries the gid and the row container carries the
	 * gid plus "_parent", each created the first time a gid appears. Each row is inserted at index
	 * 0, ahead of the views the container already holds. Example: records A(g1), B(g2), C(g1) give
	 * header g1, container g1 holding C then A, header g2, container g2 holding B.
	 */
	private void initViews() {
		for (int i = 0; i < warns.size(); i++) {
			WarnCauseEntity warn = warns.get(i);
			YaocaiDataEntity yaocai = YaocaiTools.getInstance().findEntityById(warn.gid);
			if (list.findViewWithTag(warn.gid) == null) {
				View gitem = View.inflate(this, R.layout.diary_manager_title_item,null);
				gitem.setTag(warn.gid);
				
				TextView mark = (TextView) gitem.findViewById(R.id.mark);
				// The part of the name before the first "、" goes to the mark and the rest to the
				// name view.
				mark.setText(yaocai.name.substring(0, yaocai.name.indexOf("、")));
				
				TextView name = (TextView) gitem.findViewById(R.id.name);
				name.setText(yaocai.name.substring(yaocai.name.indexOf("、")+1));
				
				View toYaocai = gitem.findViewById(R.id.toYaocai);
				toYaocai.setTag(yaocai);
				toYaocai.setOnClickListener(this);
				
				list.addView(gitem);
			}
			
			LinearLayout parent =  (LinearLayout) list.findViewWithTag(warn.gid + "_parent");
			if (parent == null) {
				parent = (LinearLayout) View.inflate(this, R.layout.diary_manager_item_parent,null);
				parent.setTag(warn.gid + "_parent");
				list.addView(parent);
				View addClause = parent.findViewById(R.id.addClause);
				addClause.setTag(yaocai);
				addClause.setOnClickListener(this);
			}
			View causeItem = inflate(R.layout.edit_cause_item);
		    causeItem.setTag(warn);
		    parent.addView(causeItem,0);
			causeItem.setOnClickListener(this);
			updateCauseItemView(warn, causeItem);
		}
	}
	
	private void updateCauseItemView(WarnCauseEntity causeEntity, View causeItem) {
		TextView causeTitle = (TextView) causeItem.findViewById(R.id.causeTitle);
	    causeTitle.setText(causeEntity.title);
		
	    causeTitle.setTag(causeEntity.id);
	    
	    View deleteView = causeItem.findViewById(R.id.deleteBtn);
	    // The row's layout hides its delete button, which this screen always shows.
	    deleteView.setVisibility(View.VISIBLE);
	    // The delete button carries the record id for deleteDiary, while the row itself carries
	    // the whole entity.
	    deleteView.setTag(causeEntity.id);
	    deleteView.setOnClickListener(this);
	}

	private void dividerDiarys() {
		dataHelper = new YaocaiActionDataBaseHelper(this);
		warns = dataHelper.getDiaryList();
		
	
	}
	
	private void deleteDiary(final String id, final View view) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("系统提醒");
		builder.setMessage("确定删除这条行动记录吗？");
		builder.setNegativeButton("取消", null);
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dataHelper.deleteCauseData(id);
				// The row's tag is its WarnCauseEntity, so this drops that same object from warns;
				// the group header and container stay even when emptied.
				warns.remove(view.getTag());
				LinearLayout parent = (LinearLayout) view.getParent();
				parent.removeView(view);
			}
		});
		
		builder.show();
		
	}

	

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.toYaocai) {
			YaocaiDataEntity yaocai = (YaocaiDataEntity) v.getTag();
			Intent intent = new Intent(this, YaocaiDetailActivity.class);
			intent.putExtra("yaocai", yaocai);
			startActivity(intent);
		} else if (v.getId() == R.id.causeItem) {
			WarnCauseEntity warn = (WarnCauseEntity) v.getTag();
			YaocaiDataEntity yaocai = YaocaiTools.getInstance().findEntityById(warn.gid);
			Intent intent = new Intent(this, AddWarnCauseActivity.class);
			intent.putExtra("parentTitle", yaocai.name);
			intent.putExtra("parentId", yaocai.id);
			intent.putExtra("warnCause", warn);
			// Editing passes the existing record in "warnCause"; the add path below leaves it out.
			startActivityForResult(intent, 1001);
		} else if (v.getId() == R.id.addClause) {
			YaocaiDataEntity yaocai = (YaocaiDataEntity) v.getTag();
			Intent intent = new Intent(this, AddWarnCauseActivity.class);
			intent.putExtra("parentTitle", yaocai.name);
			intent.putExtra("parentId", yaocai.id);
			startActivityForResult(intent, 1001);
		} else if (v.getId() == R.id.deleteBtn) {
			// The button's direct parent is taken as the row, whose tag deleteDiary uses to update
			// warns.
			String id = v.getTag().toString();
			deleteDiary(id, (View) v.getParent());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both the add and the edit paths use request 1001. An edited record is updated and
		// replaced; only a record no row matched is inserted and added.
		if (resultCode == RESULT_OK) {
			WarnCauseEntity entity = (WarnCauseEntity) data.getSerializableExtra("warnCause");
			if (dataHelper.updateCauseData(entity) == 0) {
				dataHelper.insertCauseData(entity.gid, entity);
				warns.add(entity);
			} else {
				for (int i = 0; i < warns.size(); i++) {
					if (warns.get(i).id.equals(entity.id)) {
						warns.set(i, entity);
					}
				}
			}
			// Rows are placed only by initViews, so clearing and rebuilding is how an added or
			// edited record reaches its group and position.
			list.removeAllViews();
			initViews();
		}
	}

}
