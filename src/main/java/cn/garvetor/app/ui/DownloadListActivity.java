/*
 * Shows a list whose items come from DownloadListAdapter; tapping an item opens
 * YaocaiDetailActivity for that item.
 */
package cn.garvetor.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.DownloadListAdapter;
import cn.garvetor.app.compoment.YaocaiDataEntity;

public class DownloadListActivity extends BaseActivity implements AdapterView.OnItemClickListener{
	private ListView list;
	private DownloadListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_list);
		setTitle("下载列表");
		addBack();
		
		list = (ListView) findViewById(R.id.list);
		adapter = new DownloadListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
	}
	
	private void initList() {
		
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, YaocaiDetailActivity.class);
		// The adapter's items are cast to YaocaiDataEntity, so it must hold only that type; the
		// detail screen gets the item under "yaocai" and its list index under "position".
		intent.putExtra("yaocai", (YaocaiDataEntity)adapter.getItem(position));
		intent.putExtra("position", position);
		this.startActivity(intent);
	}
}
