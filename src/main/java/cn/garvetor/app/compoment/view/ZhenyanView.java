/*
 * Shows a bitmap scaled to the view's measured width, keeping its aspect ratio by resizing the
 * view's height and applying a scale matrix. The width is captured on a layout pass that changed
 * the bounds, and setBitmapSize runs both then and whenever a new bitmap is set, so either order
 * of layout and setImageBitmap ends with the image sized.
 */
package cn.garvetor.app.compoment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * 类说明： 按控件宽度等比缩放显示图片
 */
public class ZhenyanView extends ImageView {

	public int width;
	private int margin;

	public ZhenyanView(Context context, AttributeSet attr) {
		super(context, attr);
		setScaleType(ScaleType.MATRIX);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (changed) {
			width = getMeasuredWidth();
			if(getDrawable() != null && getDrawable() instanceof BitmapDrawable){
				Bitmap bm = ((BitmapDrawable) getDrawable()).getBitmap();
				setBitmapSize(bm);
			}
		}
	}
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		setBitmapSize(bm);
	}
	
	private void setBitmapSize(Bitmap bm){
		// Example: width 720, margin 10 and a 350x200 bitmap give target 700, scale 2.0 and height
		// 400.
		if (width > 0 && bm != null) {
			int bw = bm.getWidth();
			int targetWidth = width - margin * 2;
			float scale = (float) targetWidth / bw;
			float wh = (float) bm.getWidth() / bm.getHeight();
			int height = (int) (targetWidth / wh);
			ViewGroup.LayoutParams params = getLayoutParams();
			params.width = width;
			params.height = height;
			setLayoutParams(params);
			Matrix matrix = new Matrix();
			matrix.postScale(scale, scale);
			matrix.postTranslate(margin, margin);
			setImageMatrix(matrix);
		}
	}

	public void setMargin(int margin) {
		this.margin = margin;
	}
}
