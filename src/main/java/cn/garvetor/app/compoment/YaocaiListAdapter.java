/*
 * Lists the YaocaiTools entries without any download state. Group entries become divider rows, and
 * other entries show their name. An item shows its mark when its id is in the list passed to
 * setIds.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.tools.YaocaiTools;

import java.util.ArrayList;
import java.util.List;

public class YaocaiListAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private List<YaocaiDataEntity> entitys;
	/**
	 * Null until setIds is called; while it is null, marks keep whatever visibility the inflated
	 * or recycled view had.
	 */
	private ArrayList<String> ids;

	public YaocaiListAdapter(Context context) {
		mInflater = LayoutInflater.from(context);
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
		if (convertView == null) {
			// Child views are looked up once per inflated row and kept in a holder on the row's
			// tag.
			convertView = mInflater.inflate(R.layout.yaocai_item, null);
			holder = new ViewHolder();
			holder.yaocaiItemLayout = convertView
					.findViewById(R.id.yaocaiItemLayout);
			holder.mark = convertView.findViewById(R.id.mark);
			holder.divider = convertView.findViewById(R.id.dividerItem);
			holder.dividerLable = (TextView) convertView
					.findViewById(R.id.dividerItemLabel);
			holder.dividerMark = (TextView) convertView
					.findViewById(R.id.dividerItemMark);
			holder.item = (TextView) convertView.findViewById(R.id.yaocaiItem);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		YaocaiDataEntity entity = entitys.get(position);
		// Group rows hide the item layout and show the divider, so a recycled row switches cleanly
		// between the two kinds.
		if (entity.isGroup) {
			holder.yaocaiItemLayout.setVisibility(View.GONE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.dividerLable.setText(entity.name);
			holder.dividerMark.setText(entity.mark);
		} else {
			holder.divider.setVisibility(View.GONE);
			holder.yaocaiItemLayout.setVisibility(View.VISIBLE);
			holder.item.setText(entity.name);
			if (ids != null) {
				// Example: with ids ["3","7"], entry 7 shows its mark, while entry 5 gets
				// INVISIBLE, which keeps the mark's space in the row.
				if (ids.indexOf(entity.id) != -1) {
					holder.mark.setVisibility(View.VISIBLE);
				} else {
					holder.mark.setVisibility(View.INVISIBLE);
				}
			}
		}
		return convertView;
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		// Divider rows cannot be selected; since areAllItemsEnabled returns false, the ListView
		// asks here for each row.
		return !entitys.get(position).isGroup;
	}

	class ViewHolder {
		View yaocaiItemLayout;
		View mark;
		View divider;
		TextView dividerLable;
		TextView dividerMark;
		TextView item;
	}

	/**
	 * Replaces the id list and redraws every row so the marks match the new ids.
	 */
	public void setIds(ArrayList<String> ids) {
		this.ids = ids;
		notifyDataSetChanged();
	}

}
