/*
 * Lists the YaocaiTools entries, drawing group entries as divider rows and other entries as items
 * whose markers show the local cache file and any running download. getView builds each item's
 * cache path from its url. An existing file shows the downloaded mark and the delete button.
 * Otherwise, a task in MTPApplication.tasks under that url gets this adapter as its listener, and
 * the downloading indicator shows when the task's isExcuted flag is set. A finished download, a
 * failed download or a confirmed delete each call notifyDataSetChanged, so rows recompute their
 * state from the file system.
 */
package cn.garvetor.app.compoment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.tools.MptMp3DownloadAsyncTask;
import cn.garvetor.app.tools.Tools;
import cn.garvetor.app.tools.YaocaiTools;

import java.io.File;
import java.util.List;

public class DownloadListAdapter extends BaseAdapter implements  MptMp3DownloadAsyncTask.OnMp3DownloadListener, View.OnClickListener{
	private Context context;
	private LayoutInflater mInflater;
	private List<YaocaiDataEntity> entitys;
	public DownloadListAdapter(Context context) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		// Entries come from the YaocaiTools singleton once, at construction; getCount, getItem,
		// getView and isEnabled all index this same list.
		entitys = YaocaiTools.getInstance().getEntitys();
	}
	@Override
	public int getCount() {
		return entitys.size();
	}

	@Override
	public Object getItem(int position) {
		return entitys.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// Child views are looked up once per inflated row and kept in a holder on the row's tag;
		// recycled rows read the holder back.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.download_yaocai_item,
					null);
			holder = new ViewHolder();
			holder.yaocaiItemLayout = convertView
					.findViewById(R.id.yaocaiItemLayout);
			holder.mark = convertView.findViewById(R.id.mark);
			holder.deleteMark = convertView.findViewById(R.id.deletemark);
			holder.downloading = convertView.findViewById(R.id.downloading);
			holder.divider = convertView.findViewById(R.id.dividerItem);
			holder.dividerLable = (TextView) convertView
					.findViewById(R.id.dividerItemLabel);
			holder.dividerMark = (TextView) convertView
					.findViewById(R.id.dividerItemMark);
			holder.item = (TextView) convertView.findViewById(R.id.yaocaiItem);
			// One listener serves every row's delete button; the row's cache path travels on the
			// button's tag, which is set during binding below.
			holder.deleteMark.setOnClickListener(this);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YaocaiDataEntity entity = entitys.get(position);
		// Group entries hide the item layout, so a recycled item row shows only the divider with
		// name and mark.
		if (entity.isGroup) {
			holder.yaocaiItemLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.dividerLable.setText(entity.name);
			holder.dividerMark.setText(entity.mark);
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.yaocaiItemLayout.setVisibility(View.VISIBLE);
			holder.item.setText(entity.name);
			// All three markers are reset first, because a recycled view may still show the
			// previous entry's state.
			holder.mark.setVisibility(View.GONE);
			holder.deleteMark.setVisibility(View.GONE);
			holder.downloading.setVisibility(View.GONE);
			// Example: a url ending in /a.mp3 gives Tools.createCachePath(url) + ".mp3".
			String path = getCachePath(entity.url);
			holder.deleteMark.setTag(path);
			// A cached file takes precedence; the task map is consulted only when the file is
			// missing.
			if(new File(path).exists()){
				holder.mark.setVisibility(View.VISIBLE);
				holder.deleteMark.setVisibility(View.VISIBLE);
			}else if(MTPApplication.tasks.containsKey(entity.url)){
				MptMp3DownloadAsyncTask task = MTPApplication.tasks.get(entity.url);
				// Registering here lets a finishing download refresh the list; a task whose
				// isExcuted flag is false leaves all markers hidden.
				task.setOnMp3DownloadListener(this);
				if(task.isExcuted){
					holder.downloading.setVisibility(View.VISIBLE);
					holder.mark.setVisibility(View.GONE);
					holder.deleteMark.setVisibility(View.GONE);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	/**
	 * Divider rows cannot be selected, which is why areAllItemsEnabled returns false.
	 */
	@Override
	public boolean isEnabled(int position) {
		return !entitys.get(position).isGroup;
	}

	class ViewHolder {
		View yaocaiItemLayout;
		View mark;
		View deleteMark;
		View divider;
		View downloading;
		TextView dividerLable;
		TextView dividerMark;
		TextView item;
	}

	private String getCachePath(String downloadUrl) {
		String subfix = "";
		if (downloadUrl.lastIndexOf(".") != -1) {
			subfix = downloadUrl.substring(downloadUrl.lastIndexOf("."));
		}
		return Tools.createCachePath(downloadUrl) + subfix;
	}
	@Override
	public void onSuccess(String output) {
		// Both success and failure redraw the list, so getView re-checks the cache file and the
		// task map.
		notifyDataSetChanged();
	}
	@Override
	public void onProgress(int progress) {
		
	}
	@Override
	public void onFailue() {
		notifyDataSetChanged();
	}
	/**
	 * The file is deleted and the list redrawn only on the positive button; the negative button
	 * just dismisses the dialog.
	 */
	private void askDelete(final File file){
		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle("系统提示");
		dialog.setMessage("确定要删除该音频吗？");
		dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				file.delete();
				notifyDataSetChanged();
			}
		});
		dialog.setNegativeButton("取消", null);
		dialog.show();
	}
	@Override
	public void onClick(View v) {
		// Proceeds only for the delete button carrying a tag, which holds the cache path string
		// set in getView.
		if(v.getId()==R.id.deletemark&&v.getTag()!=null){
			File file = new File(v.getTag().toString());
			askDelete(file);
		}
	}
	
	
}
