/*
 * Lists YaocaiDataEntity items from YaocaiListAdapter and opens YaocaiDetailActivity for a tapped
 * row, passing the entry and its position. Each onResume reloads the action record ids from
 * YaocaiActionDataBaseHelper into the adapter, so records saved on other screens show on return. A
 * title-bar button opens DiaryManagerList, and ad clicks open their link with an ACTION_VIEW
 * intent.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.YaocaiDataEntity;
import cn.garvetor.app.compoment.YaocaiListAdapter;
import cn.garvetor.app.compoment.view.AdView;
import cn.garvetor.app.tools.YaocaiActionDataBaseHelper;

import java.util.ArrayList;

public class YaocaiActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, View.OnClickListener,AdView.OnAdItemClickListener {

	private ListView list;
	private YaocaiListAdapter adapter;
	private YaocaiActionDataBaseHelper dataHelper;
	private View diaryManagerBtn;
	/**
	 * Holds the ids from the last onResume; onCreate leaves it unset.
	 */
	private ArrayList<String> ids;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.yaocai);
		setTitle("MTP管理药材");
		addBack();
		
		dataHelper = new YaocaiActionDataBaseHelper(this);

		list = (ListView) findViewById(R.id.yaocaiList);
		adapter = new YaocaiListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		
		// Inflated from the title_button layout, labelled, and passed to addRightView as the
		// title-bar action.
		diaryManagerBtn = inflate(R.layout.title_button);
		TextView label = (TextView) diaryManagerBtn.findViewById(R.id.label);
		label.setText("行动练习");
		diaryManagerBtn.setOnClickListener(this);
		addRightView(diaryManagerBtn);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, YaocaiDetailActivity.class);
		intent.putExtra("yaocai",
				(YaocaiDataEntity) adapter.getItem(position));
		// The row position is sent along with the entry.
		intent.putExtra("position",position);
		startActivity(intent);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume rather than once in onCreate, so the adapter reflects records saved
		// while this screen was hidden.
		ids = dataHelper.getActionRecordIds();
		adapter.setIds(ids);
	}

	public void onClick(View v) {
		if (v == diaryManagerBtn) {
			Intent intent = new Intent(this, DiaryManagerList.class);
			startActivity(intent);
		}
	}

	public void onAdItemClickListener(String linkUrl) {
		Intent intent = new Intent();

		intent.setAction(Intent.ACTION_VIEW);

		// The link string is parsed as given, and the system chooses which app handles the view
		// intent.
		Uri content_url = Uri.parse(linkUrl);

		intent.setData(content_url);

		startActivity(intent);
	}

}
