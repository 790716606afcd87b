/*
 * Draws the scan overlay from the CameraManager's framing rect: a translucent mask outside the
 * square and a green border. After a decode it also shows the result thumbnail stretched into the
 * square, under a darker mask. The view owns the result Bitmap and recycles it when it is replaced
 * or cleared.
 */
package cn.garvetor.app.qrcode.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import cn.garvetor.app.qrcode.camera.CameraManager;

/**
 * 盖在摄像头预览上的取景框:框外加暗,画出边框;解码成功后在框内显示解码的图片
 */
public final class ViewfinderView extends View {

	private static final int MASK_COLOR = 0x60000000;
	private static final int RESULT_MASK_COLOR = 0xB0000000;
	private static final int FRAME_COLOR = 0xFF00CC00;

	private final Paint maskPaint = new Paint();
	private final Paint framePaint = new Paint();
	private CameraManager cameraManager;
	private Bitmap resultBitmap;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		framePaint.setColor(FRAME_COLOR);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(4);
	}

	public void setCameraManager(CameraManager cameraManager) {
		this.cameraManager = cameraManager;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a CameraManager is set and its camera is open.
		if (cameraManager == null) {
			return;
		}
		Rect frame = cameraManager.getFramingRect();
		if (frame == null) {
			return;
		}
		int width = getWidth();
		int height = getHeight();

		// 框外加暗
		maskPaint.setColor(resultBitmap != null ? RESULT_MASK_COLOR : MASK_COLOR);
		// Four rects cover everything outside the frame: full-width strips above and below it, and
		// left and right pieces level with it.
		canvas.drawRect(0, 0, width, frame.top, maskPaint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, maskPaint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, maskPaint);
		canvas.drawRect(0, frame.bottom, width, height, maskPaint);

		if (resultBitmap != null) {
			// A null source rect draws the whole bitmap scaled into the frame.
			canvas.drawBitmap(resultBitmap, null, frame, null);
		}
		// Drawn last so the border stays on top of the result image.
		canvas.drawRect(frame, framePaint);
	}

	/** 清掉解码图片,重新显示空的取景框 */
	public void drawViewfinder() {
		recycleBitmapResoure();
		invalidate();
	}

	/** 在取景框里显示解码成功的图片,为null时只显示取景框 */
	public void drawResultBitmap(Bitmap barcode) {
		// The old bitmap is recycled unless the same one is passed again, since that would recycle
		// the bitmap about to be shown.
		if (resultBitmap != null && resultBitmap != barcode) {
			resultBitmap.recycle();
		}
		resultBitmap = barcode;
		invalidate();
	}

	/** 释放解码图片 */
	public void recycleBitmapResoure() {
		if (resultBitmap != null) {
			resultBitmap.recycle();
			resultBitmap = null;
		}
	}
}
