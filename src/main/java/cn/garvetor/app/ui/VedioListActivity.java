/*
 * Shows a list of course videos fetched through HttpSessionRequest and opens the player for the
 * one tapped. onCreate wires the ListView to a VideoListAdapter, then getData sends a
 * VideoListRequestEntity while a progress dialog shows. On success the response's data goes to the
 * adapter. onItemClick hands the chosen VideoItemEntity to VideoPlayActivity under the "video"
 * extra.
 */
package cn.garvetor.app.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.compoment.VideoItemEntity;
import cn.garvetor.app.compoment.VideoListAdapter;
import cn.garvetor.app.compoment.VideoListRequestEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.Tools;

public class VedioListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	
	private VideoListRequestEntity videoEntity;
	
	private ListView list;
	private VideoListAdapter adapter;
	private ProgressDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.video_list);
		setTitle("课程视频精选");
		addBack();
		list = (ListView) findViewById(R.id.list);
		adapter = new VideoListAdapter(this);
		list.setAdapter(adapter);
		list.setOnItemClickListener(this);
		getData();
	}
	
	
	/**
	 * 功能： 获取数据
	 * 
	 */
	private void getData() {
		// The dialog is created once and reused if getData runs again.
		if (dialog == null) {
			dialog = Tools.createProgressDialog(this, "正在加载中，请稍候");
		}
		dialog.show();
		videoEntity = new VideoListRequestEntity();
		HttpSessionRequest.request(videoEntity, new SimpleHttpCallback() {
			@Override
			public void onSuccess(SimpleHttpEntity entity) {
				dialog.dismiss();
				// The callback's entity is cast back to the request type so its parsed data list
				// can be read.
				videoEntity = (VideoListRequestEntity) entity;
				adapter.setVideos(videoEntity.data);
			}

			@Override
			public void onFailue(int errorCode, SimpleHttpEntity entity) {
				// On failure only the dialog closes, and the list keeps whatever it showed before.
				dialog.dismiss();
			}
		});
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		VideoItemEntity entity = (VideoItemEntity) adapter.getItem(position);
		// Positions for which the adapter returns no item open nothing.
		if(entity != null){
			Intent intent = new Intent(this,VideoPlayActivity.class);
			intent.putExtra("video", entity);
			startActivity(intent);
		}
	}
}
