/*
 * Shows a VideoItemEntity array as a list of single-TextView rows, one title each. The list stays
 * empty until setVideos supplies an array and triggers a redraw.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvetor.app.R;

public class VideoListAdapter extends BaseAdapter {
	private Context context;
	private VideoItemEntity[] entitys;

	public VideoListAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getCount() {
		// A null array counts as empty, so the adapter can be attached before any data arrives.
		return entitys == null ? 0 : entitys.length;
	}

	@Override
	public Object getItem(int position) {
		return entitys == null ? null : entitys[position];
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv;
		if (convertView == null) {
			// The root of video_list_item is cast to TextView, so that layout's root must be a
			// TextView.
			tv = (TextView) View.inflate(context, R.layout.video_list_item,
					null);
		} else {
			tv = (TextView) convertView;
		}
		tv.setText(entitys[position].title);
		return tv;
	}

	public void setVideos(VideoItemEntity entitys[]) {
		this.entitys = entitys;
		notifyDataSetChanged();
	}
}
