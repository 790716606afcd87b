/*
 * Base screen for the app's activities: it wraps every subclass layout in a shared frame that has
 * a title bar. onCreate installs base_activity, records the screen metrics in MTPApplication once,
 * and finds the content and title containers. After that, setContentView appends subclass content
 * into baseContentView instead of replacing the window. Title helpers fill the left, center and
 * right containers and ignore calls made before those containers exist. A subclass has to call
 * super.onCreate before its own setContentView, since baseContentView is null until then.
 */
package cn.garvetor.app.compoment;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvetor.app.MTPAppActivity;
import cn.garvetor.app.R;
import cn.garvetor.app.tools.Tools;

public class BaseActivity extends FragmentActivity {
	private LinearLayout leftContainer; // 标题左侧
	private LinearLayout centerContainer; // 标题中部分
	private LinearLayout rightContainer; // 标题右侧
	private TextView titleLabel;
	private LayoutInflater mInflater;// 定义LayoutInflater，用来将布局转换为View

	private LinearLayout baseContentView;	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features have to be requested before any content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.base_activity);
		// Application初始化机型分辨率信息
		if (MTPApplication.screenWidth == 0) {
			DisplayMetrics dm = getResources().getDisplayMetrics();
			MTPApplication.screenWidth = dm.widthPixels;
			MTPApplication.screenHeight = dm.heightPixels;
			MTPApplication.density = dm.density;
			MTPApplication.scaledDensity = dm.scaledDensity;
		}
		mInflater = LayoutInflater.from(this);
		baseContentView = (LinearLayout) findViewById(R.id.baseContentView);
		// setContentView有内容了，可初始化标题
		findTitleViews();
	}
	
	public void setNoTitle(){
		findViewById(R.id.titleBar).setVisibility(View.GONE);
	}
	
	public void showTitle(){
		findViewById(R.id.titleBar).setVisibility(View.VISIBLE);
	}
	
	private void findTitleViews(){
		leftContainer = (LinearLayout) findViewById(R.id.leftContainer);
		centerContainer = (LinearLayout) findViewById(R.id.centerContainer);
		rightContainer = (LinearLayout) findViewById(R.id.RightContainer);
	}
	
	public View inflate(int resId) {
		// Inflating with a null root means the root element's layout_ attributes are ignored, and
		// the parent's default params apply when it is added.
		return mInflater.inflate(resId, null);
	}
	
	@Override
	public void setContentView(int layoutResID) {
		// Only the frame itself goes to the window. Any other layout is inflated and appended
		// below the title bar, so repeated calls stack content rather than replace it.
		if (layoutResID == R.layout.base_activity) {
			super.setContentView(layoutResID);
		} else {
			View contentView = inflate(layoutResID);
			baseContentView.addView(contentView);
		}
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		baseContentView.addView(view, params);
	}

	@Override
	public void setContentView(View view) {
		baseContentView.addView(view);
	}
	
	/**
	 * To use the method, need call findTitleViews() first , this method called by public method
	 */
	private void createTitleLabelView(){
		// The label is created once and reused, so later setTitle calls only change its text.
		if(titleLabel == null){
			titleLabel = (TextView) inflate(R.layout.title_label_view);
			addCenterView(titleLabel);
		}
	}
	/**
	 * Create Title Button
	 */
	public View createTitleButton(String label){
		View tb = inflate(R.layout.title_button);
		TextView labelview = (TextView) tb.findViewById(R.id.label);
        labelview.setText(label);
		return tb;
	}
	/**
	 * set title button label
	 */
	public void setTitleButtonLabel(String label,View btn){
		TextView labelview = (TextView) btn.findViewById(R.id.label);
        labelview.setText(label);
	}
	
	@Override
	public void setTitle(CharSequence title) {
		// setTitle is ignored until the title containers have been found in onCreate.
		if(centerContainer != null){
			createTitleLabelView();
			titleLabel.setText(title);
		}
	}
	
	@Override
	public void setTitle(int titleId) {
		if(centerContainer != null){
			createTitleLabelView();
			titleLabel.setText(titleId);
		}
	}

	/**
	 * Adds a back button on the left that finishes this activity.
	 */
	public void addBack(){
		if(leftContainer != null){
			View back = inflate(R.layout.back_button_layout);
			back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					BaseActivity.this.finish();
				}
			});
			addLeftView(back);
		}
	}
	
	public void addLeftView(View view){
		if(leftContainer != null)
			leftContainer.addView(view);
	}
	public void addLeftView(View view,ViewGroup.LayoutParams params){
		if(leftContainer != null)
			leftContainer.addView(view,params);
	}
	
	public void addRightView(View view){
		if(rightContainer != null)
			rightContainer.addView(view);
	}
	public void addRightView(View view,ViewGroup.LayoutParams params){
		if(rightContainer != null)
			rightContainer.addView(view,params);
	}
	
	public void addCenterView(View view){
		if(centerContainer != null)
			centerContainer.addView(view);
	}
	public void addCenterView(View view,ViewGroup.LayoutParams params){
		if(centerContainer != null)
			centerContainer.addView(view,params);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Inside the tab host, getParent is MTPAppActivity. There Back asks about exiting the app
		// and is consumed; standalone activities keep the normal Back behaviour.
		if (keyCode == KeyEvent.KEYCODE_BACK && getParent() instanceof MTPAppActivity) {
			Tools.exitAppAsk(this);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
