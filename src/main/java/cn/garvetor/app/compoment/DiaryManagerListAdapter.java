/*
 * Fills a ListView with WarnCauseEntity rows, mixing group headers and ordinary items in one
 * layout. An entry whose id equals its gid is a header: the divider part of the row shows its
 * title and the item part is hidden. Any other entry shows in the item part. areAllItemsEnabled
 * and isEnabled together make header rows unclickable. Rows reuse views through a ViewHolder
 * stored as the view tag.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvetor.app.R;

import java.util.ArrayList;

public class DiaryManagerListAdapter extends BaseAdapter {
	private ArrayList<WarnCauseEntity> diarys;
	private Context context;
	public DiaryManagerListAdapter(Context context) {
		this.context = context;
	}
	@Override
	public int getCount() {
		return diarys == null ? 0 : diarys.size();
	}
	@Override
	public Object getItem(int pos) {
		return diarys == null ? null : diarys.get(pos);
	}
	@Override
	public long getItemId(int pos) {
		return 0;
	}
	class ViewHolder {
		View dividerItem;
		TextView dividerItemLabel;
		View yaocaiItemLayout;
		View mark;
		TextView yaocaiItem;
	}
	
	@Override
	public View getView(int pos, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = View.inflate(context, R.layout.yaocai_item, null);
			viewHolder.dividerItem = convertView.findViewById(R.id.dividerItem);
			viewHolder.dividerItemLabel = (TextView) convertView.findViewById(R.id.dividerItemLabel);
			viewHolder.yaocaiItemLayout = convertView.findViewById(R.id.yaocaiItemLayout);
			viewHolder.mark = convertView.findViewById(R.id.mark);
			viewHolder.yaocaiItem = (TextView) convertView.findViewById(R.id.yaocaiItem);
			// The mark view is hidden once, when the row view is created, and no row shows it
			// afterwards.
			viewHolder.mark.setVisibility(View.GONE);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		WarnCauseEntity diary = diarys.get(pos);
		// id must be non-null. With entries {id "1", gid "1", title "A"} and {id "2", gid "1",
		// title "B"}, A shows as a header and B as an item.
		if(diary.id.equals(diary.gid)){
			viewHolder.dividerItem.setVisibility(View.VISIBLE);
			viewHolder.yaocaiItemLayout.setVisibility(View.GONE);
			viewHolder.dividerItemLabel.setText(diary.title);
		}else{
			viewHolder.dividerItem.setVisibility(View.GONE);
			viewHolder.yaocaiItemLayout.setVisibility(View.VISIBLE);
			viewHolder.yaocaiItem.setText(diary.title);	
		}
		return convertView;
	}
	/**
	 * 设置日志数组
	 */
	public void setDiarys(ArrayList<WarnCauseEntity> diarys) {
		// Keeps the given list itself and refreshes the view. A null list shows no rows.
		this.diarys = diarys;
		notifyDataSetChanged();
	}
	/**
	 * Returning false makes ListView call isEnabled for each row, which turns header rows off.
	 */
	public boolean areAllItemsEnabled() {
		return false;
	}
	public boolean isEnabled(int position) {
		WarnCauseEntity diary = (WarnCauseEntity) getItem(position);
		if(diary.id.equals(diary.gid))
			return false;
		else
			return true;
	}
}
