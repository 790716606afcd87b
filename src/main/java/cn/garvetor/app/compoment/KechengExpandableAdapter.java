/*
 * Turns a list of ClazzItemEntity rows into the rows a ListView shows, and hides every body row
 * (type 2) whose entity is not in the opened set. setData replaces the list and folds every body.
 * A tap on a row whose next entry in the full list is a body toggles that body in opened. refresh
 * then rebuilds shown from data and notifies the list. getView draws from shown but looks up
 * neighbours in data, so a folded body still belongs to the row above it.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Rows of ClazzItemEntity drawn by type (0 heading, 1 sub-heading, 2 body text). A body row is
 * folded until the row above it is tapped, and a second tap folds it again.
 */
public class KechengExpandableAdapter extends BaseAdapter {
	/**
	 * Text sizes in sp, indexed by type: heading 18, sub-heading 16, body 14.
	 */
	private static final int[] TEXT_SIZES = { 18, 16, 14 };
	private Context context;
	private List<ClazzItemEntity> data = new ArrayList<ClazzItemEntity>();
	/**
	 * Body entities the user has unfolded; refresh puts a body into shown only if it is in this
	 * set.
	 */
	private HashSet<ClazzItemEntity> opened = new HashSet<ClazzItemEntity>();
	/**
	 * The visible subset of data, in data's order; the positions given to the adapter methods
	 * index this list, not data.
	 */
	private List<ClazzItemEntity> shown = new ArrayList<ClazzItemEntity>();

	public KechengExpandableAdapter(Context context) {
		this.context = context;
	}

	public void setData(List<ClazzItemEntity> data) {
		this.data = data;
		// Folds all bodies, so a new list starts with only headings and sub-headings visible.
		opened.clear();
		refresh();
	}

	private void refresh() {
		shown.clear();
		for (ClazzItemEntity item : data) {
			// Example: data [A type 0, a type 2, B type 1] with nothing opened gives shown [A, B];
			// once a is opened it gives [A, a, B].
			if (item.type != 2 || opened.contains(item)) {
				shown.add(item);
			}
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return shown.size();
	}

	@Override
	public Object getItem(int position) {
		return shown.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		ClazzItemEntity item = shown.get(position);
		row.setText(item.label);
		row.setTextSize(TEXT_SIZES[item.type]);
		row.setTypeface(null, item.type == 2 ? Typeface.NORMAL : Typeface.BOLD);
		row.setTextColor(0xFF191919);
		// The left padding grows with the type: 20, 30 and 40 px for types 0, 1 and 2.
		row.setPadding(20 + item.type * 10, 12, 20, 12);
		// The row's place in the full list, used to find the body that follows it even while that
		// body is hidden.
		int index = data.indexOf(item);
		if (index + 1 < data.size() && data.get(index + 1).type == 2) {
			final ClazzItemEntity body = data.get(index + 1);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// remove returns false when the body was folded, so the first tap unfolds it
					// and a second tap folds it again.
					if (!opened.remove(body)) {
						opened.add(body);
					}
					refresh();
				}
			});
		} else {
			// A recycled row may still carry an earlier row's listener, so it is cleared.
			// setOnClickListener makes a view clickable even when given null, so clickable is
			// turned off after it.
			row.setOnClickListener(null);
			row.setClickable(false);
		}
		return row;
	}
}
