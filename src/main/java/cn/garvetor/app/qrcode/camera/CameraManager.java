/*
 * Owns the single Camera: openDriver opens it once, binds the preview surface and starts
 * previewing, and closeDriver stops and releases it. requestPreviewFrame arms a one-shot callback
 * that posts one frame to the given Handler and then forgets that Handler, so each decode needs a
 * new request. stopPreview drops any pending request. getFramingRect gives the on-screen square
 * only while the camera is open.
 */
package cn.garvetor.app.qrcode.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;

import cn.garvetor.app.qrcode.CaptureActivity;

import java.io.IOException;

/**
 * 管理摄像头:打开/关闭、预览、取单帧预览数据以及取景框的位置。
 */
public final class CameraManager {

	private final Context context;
	private Camera camera;
	private Rect framingRect;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	/** 等待下一帧的Handler和消息,取到一帧后清空 */
	private Handler previewHandler;
	private int previewMessage;

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			// Read once into a local so the check and the send use the same Handler; clearing the
			// field sends any further frame nowhere.
			Handler handler = previewHandler;
			if (handler != null) {
				previewHandler = null;
				handler.obtainMessage(previewMessage, previewWidth,
						previewHeight, data).sendToTarget();
			}
		}
	};

	public CameraManager(Context context) {
		this.context = context;
	}

	/**
	 * 打开摄像头并开始预览
	 */
	public void openDriver(SurfaceHolder holder) throws IOException {
		// A second call with the camera still open only rebinds the surface and restarts the
		// preview. The preview size is read once, at open, from the camera's current parameters.
		if (camera == null) {
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
		camera.setPreviewDisplay(holder);
		// Rotates only the on-screen preview; the frame bytes keep the camera's own width and
		// height.
		if (CaptureActivity.isPortrait()) {
			camera.setDisplayOrientation(90);
		}
		startPreview();
	}

	public void closeDriver() {
		if (camera != null) {
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		// Cleared first so that a frame already on its way is not delivered after the stop.
		previewHandler = null;
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * 请求一帧预览数据,取到后发给handler: what=message, arg1=宽, arg2=高, obj=NV21数据
	 */
	public void requestPreviewFrame(Handler handler, int message) {
		if (camera != null && previewing) {
			previewHandler = handler;
			previewMessage = message;
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	/**
	 * 取景框:屏幕中央的正方形,摄像头未打开时为null
	 */
	public Rect getFramingRect() {
		if (camera == null) {
			return null;
		}
		if (framingRect == null) {
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			// Example: a 1080x1920 screen gives side 648, left 216 and top 636, so the rect is
			// (216, 636, 864, 1284). It is computed once and then kept.
			int side = Math.min(dm.widthPixels, dm.heightPixels) * 3 / 5;
			int left = (dm.widthPixels - side) / 2;
			int top = (dm.heightPixels - side) / 2;
			framingRect = new Rect(left, top, left + side, top + side);
		}
		return framingRect;
	}
}
