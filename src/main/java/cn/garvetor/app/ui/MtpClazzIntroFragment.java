/*
 * Builds a scrollable course listing from a JSON asset whose name is the "tag" argument. It
 * flattens the parsed group into typed rows for KechengExpandableAdapter: type 0 for each parent
 * section, then type 1 title and type 2 body for each course. A non-selectable header shows a logo
 * chosen by tag, the drawable passed as "res", and the group name. The fragment requires an
 * arguments Bundle holding both keys.
 */
package cn.garvetor.app.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.ClazzItemEntity;
import cn.garvetor.app.compoment.KechengExpandableAdapter;
import cn.garvetor.app.compoment.KechengJieshaoEntity;
import cn.garvetor.app.compoment.KechengJieshaoParentEntity;
import cn.garvetor.app.compoment.KechengjieshaoGroupEntity;
import cn.garvetor.app.tools.GSONTool;
import cn.garvetor.app.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class MtpClazzIntroFragment extends Fragment {

	private ListView listview;
	private ImageView head_icon;
	private ImageView headLogo;
	private TextView headLabel;

	private String tag;
	private KechengjieshaoGroupEntity be;

	private int res;

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = View
				.inflate(getActivity(), R.layout.kecheng_viewpage_item, null);
		listview = (ListView) view.findViewById(R.id.kechengListView);

		View header = View.inflate(getActivity(), R.layout.kecheng_header, null);
		head_icon = (ImageView) header.findViewById(R.id.head_icon);
		headLogo = (ImageView) header.findViewById(R.id.head_logo);
		headLabel = (TextView) header.findViewById(R.id.head_label);

		// The header is added as non-selectable, so clicks on it are not reported as list items.
		listview.addHeaderView(header, null, false);

		// getArguments() must not be null and "tag" must be present, or tag.equals below throws.
		// Matching is case-sensitive, and any tag other than "MTP" or "ltp" leaves head_icon's
		// layout default.
		Bundle bd = this.getArguments();
		tag = bd.getString("tag");
		res = bd.getInt("res");
		if (tag.equals("MTP")) {
			head_icon.setImageResource(R.drawable.mtp_logo);
		} else if (tag.equals("ltp")) {
			head_icon.setImageResource(R.drawable.ltp_logo);
		}

		// The same tag string is used as the asset name, so it must match an asset that parses as
		// KechengjieshaoGroupEntity.
		String jsonStr = Tools.readFromAsset(getActivity(), tag);
		be = GSONTool.getInstance().gson.fromJson(jsonStr,
				KechengjieshaoGroupEntity.class);
		 
		// Example: two parents, the first with 3 courses and the second with 1, give 10 rows typed
		// 0,1,2,1,2,1,2,0,1,2.
		List<ClazzItemEntity> data = new ArrayList<ClazzItemEntity>();
		for (int i = 0; i < be.content.length; i++) {
			KechengJieshaoParentEntity kpe = be.content[i];
			ClazzItemEntity parentRow = new ClazzItemEntity();
			parentRow.type = 0;
			parentRow.label = kpe.toString();
			data.add(parentRow);

			for (int j = 0; j < kpe.content.length; j++) {
				KechengJieshaoEntity kje = kpe.content[j];
				ClazzItemEntity titleRow = new ClazzItemEntity();
				titleRow.type = 1;
				// Tag and name are joined with a space here, unlike the single-level fragment.
				titleRow.label = kje.tag + " " + kje.name;
				data.add(titleRow);

				ClazzItemEntity bodyRow = new ClazzItemEntity();
				bodyRow.type = 2;
				bodyRow.label = kje.toString();
				data.add(bodyRow);
			}
		}

		headLogo.setImageResource(res);
		headLabel.setText(be.name);
		KechengExpandableAdapter adapter = new KechengExpandableAdapter(
				getActivity());
		listview.setAdapter(adapter);
		adapter.setData(data);

		return view;
	}

	 
}
