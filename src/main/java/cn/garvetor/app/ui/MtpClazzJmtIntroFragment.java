/*
 * Same listing screen as the grouped fragment, but the asset named by "tag" holds a single
 * KechengJieshaoParentEntity. It therefore produces only a flat sequence of title rows (type 0)
 * and body rows (type 2), with no type 1 rows. The header icon is always jmt_logo, and the "res"
 * drawable and parent name fill the rest of the header.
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
import cn.garvetor.app.tools.GSONTool;
import cn.garvetor.app.tools.Tools;

import java.util.ArrayList;
import java.util.List;

public class MtpClazzJmtIntroFragment extends Fragment {

	private ListView listview;
	private ImageView head_icon;
	private ImageView headLogo;
	private TextView headLabel;
	private String tag;
	private KechengJieshaoParentEntity be;
	private int res;
	
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view=View.inflate(getActivity(), R.layout.kecheng_viewpage_item, null);
		listview=(ListView) view.findViewById(R.id.kechengListView);
		
		View header=View.inflate(getActivity(), R.layout.kecheng_header, null);
		
		headLogo=(ImageView) header.findViewById(R.id.head_logo);
		headLabel=(TextView) header.findViewById(R.id.head_label);
		head_icon=(ImageView) header.findViewById(R.id.head_icon);
		
		listview.addHeaderView(header, null, false);
		
		// As in the other fragment, the arguments Bundle and "tag" must be present, because tag is
		// passed straight to readFromAsset.
		Bundle bd=this.getArguments();
		tag=bd.getString("tag");
		res=bd.getInt("res");
		
		String jsonStr=Tools.readFromAsset(getActivity(), tag);
		be=GSONTool.getInstance().gson.fromJson(jsonStr, KechengJieshaoParentEntity.class);
		
		head_icon.setImageResource(R.drawable.jmt_logo);
		headLogo.setImageResource(res);
		headLabel.setText(be.name);
		
		
		List<ClazzItemEntity> data=new ArrayList<ClazzItemEntity>();
		// Example: a parent with 3 courses yields 6 rows typed 0,2,0,2,0,2.
		for (int j = 0; j < be.content.length; j++) {
			KechengJieshaoEntity kje = be.content[j];
			ClazzItemEntity titleRow = new ClazzItemEntity();
			titleRow.type = 0;
			// Tag and name are concatenated without a separator.
			titleRow.label = kje.tag + kje.name;
			data.add(titleRow);

			ClazzItemEntity bodyRow = new ClazzItemEntity();
			bodyRow.type = 2;
			bodyRow.label = kje.toString();
			data.add(bodyRow);
		}
		
		
		KechengExpandableAdapter adapter=new KechengExpandableAdapter(getActivity());
		// Here data is supplied before the adapter is attached, the reverse of the grouped
		// fragment.
		adapter.setData(data);
		listview.setAdapter(adapter);
		
		return view;
	}
}
