/*
 * Builds one advertising banner: a full-width image stretched to fill a box whose height follows a
 * fixed width-to-height ratio, with a small delete icon pinned to the right edge. The image view
 * carries the ad's link URL as its tag, so a click listener set through
 * setOnAdImageViewClickLitener can read the link back from the clicked view. Tapping the delete
 * icon hides the parent container rather than this view alone.
 */
package cn.garvetor.app.compoment.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.tools.DisplayUtil;

@SuppressLint("ViewConstructor")
public class AdImageView extends FrameLayout implements View.OnClickListener {

	private ImageView view;
	private ImageView delete;
	/**
	 * 上传至网站目录的广告图为 960*132
	 * 
	 */
	private float widthRatio = 7.273f;

	public AdImageView(Context context, String linkUrl) {
		super(context);
		view = new ImageView(context);
		view.setScaleType(ImageView.ScaleType.FIT_XY);
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

		view.setLayoutParams(params);
		/**
		 * 按固定宽高比调整本控件的宽高，使宽度填满屏幕。
		 */
		this.setLayoutParams(new LayoutParams(MTPApplication.screenWidth,
				(int) (MTPApplication.screenWidth / widthRatio)));
		view.setTag(linkUrl);
		this.addView(view);
		delete = new ImageView(context);
		delete.setImageResource(R.drawable.delete_item);
		LayoutParams deleteParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		deleteParams.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
		deleteParams.rightMargin = DisplayUtil.dip2px(10);
		delete.setLayoutParams(deleteParams);
		addView(delete);
		delete.setOnClickListener(this);
	}

	public void setImageBitmap(Bitmap bmp) {
		view.setImageBitmap(bmp);
	}

	@Override
	public void onClick(View v) {
		// Only the delete icon is wired to this listener; with AdView as the parent, this hides
		// the whole rotating banner, not just this ad.
		if (v == delete) {
			((View) getParent()).setVisibility(GONE);
		}
	}

	public void setOnAdImageViewClickLitener(OnClickListener imageClickListener) {
		view.setOnClickListener(imageClickListener);
	}
}
