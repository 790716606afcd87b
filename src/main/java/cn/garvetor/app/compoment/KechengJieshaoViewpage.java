/*
 * Supplies three fixed pages to a ViewPager: two MtpClazzIntroFragment instances and one
 * MtpClazzJmtIntroFragment. Each is built once in the constructor with a Bundle that holds a tag
 * string and a drawable resource id. getItem returns the prebuilt instance for positions 0 to 2,
 * and getPageTitle returns the matching title.
 */
package cn.garvetor.app.compoment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import cn.garvetor.app.R;
import cn.garvetor.app.ui.MtpClazzIntroFragment;
import cn.garvetor.app.ui.MtpClazzJmtIntroFragment;

public class KechengJieshaoViewpage extends FragmentPagerAdapter {
	private MtpClazzIntroFragment mtpFragment = new MtpClazzIntroFragment();
	private MtpClazzIntroFragment ltpFragment;
	private MtpClazzJmtIntroFragment jmtFragment;
	public KechengJieshaoViewpage(FragmentManager fm) {
		super(fm);
		setArgs(mtpFragment, "MTP", R.drawable.mtp_struct);
		ltpFragment = new MtpClazzIntroFragment();
		setArgs(ltpFragment, "ltp", R.drawable.ltp_struct);
		jmtFragment = new MtpClazzJmtIntroFragment();
		setArgs(jmtFragment, "jmt", R.drawable.jmt_struct);
	}
	
	/**
	 * Stores the keys "tag" and "res"; it runs in the constructor, so the arguments are set before
	 * the pager adds the fragments.
	 */
	private void setArgs(Fragment f,String tag,int res){
		Bundle b = new Bundle();
		b.putString("tag", tag);
		b.putInt("res", res);
		f.setArguments(b);
	}
	
	@Override
	public Fragment getItem(int position) {
		Fragment fragment = null;
		// Positions outside 0 to 2 return null; getCount keeps the pager within that range.
		switch (position) {
		case 0:
			fragment = mtpFragment;
			break;
		case 1:
			fragment = ltpFragment;
			break;
		case 2:
			fragment = jmtFragment;
			break;
		}
		return fragment;
	}
	
	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		switch (position) {
		case 0:
			title = "MTP管理才能";
			break;
		case 1:
			title = "LTP领导力";
			break;
		case 2:
			title = "JMT主管管理";
			break;
		// Any other position falls back to the first page's title.
		default:
			title = "MTP管理才能";
			break;
		}
		return title;
	}
	
	@Override
	public int getCount() {
		return 3;
	}
	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE tells the ViewPager that no current page keeps its position after
		// notifyDataSetChanged, so it requests the pages again.
		return POSITION_NONE;
	}
}
