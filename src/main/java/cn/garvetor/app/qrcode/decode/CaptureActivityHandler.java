/*
 * Runs on the main looper and drives the scan loop with DecodeThread. The constructor starts the
 * thread and asks for the first frame, and the thread reports each attempt through decodeSucceeded
 * or decodeFailed. A failure asks for the next frame. A success goes to CaptureActivity and
 * requests nothing more, which ends the loop.
 */
package cn.garvetor.app.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.garvetor.app.qrcode.CaptureActivity;
import cn.garvetor.app.qrcode.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;

import java.util.Vector;

/**
 * 主线程的Handler:启动解码线程,解码成功交给CaptureActivity,失败则再取一帧
 */
public final class CaptureActivityHandler extends Handler {

	private static final int DECODE_SUCCEEDED = 1;
	private static final int DECODE_FAILED = 2;

	private final CaptureActivity activity;
	private final CameraManager cameraManager;
	private final DecodeThread decodeThread;

	public CaptureActivityHandler(CaptureActivity activity,
			Vector<BarcodeFormat> decodeFormats, String characterSet,
			CameraManager cameraManager) {
		super(Looper.getMainLooper());
		this.activity = activity;
		this.cameraManager = cameraManager;
		decodeThread = new DecodeThread(this, cameraManager, decodeFormats,
				characterSet);
		// start must come first, because requestDecode needs the thread's looper.
		decodeThread.start();
		decodeThread.requestDecode();
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case DECODE_SUCCEEDED:
			Object[] decoded = (Object[]) message.obj;
			activity.handleDecode((Result) decoded[0], (Bitmap) decoded[1]);
			break;
		case DECODE_FAILED:
			decodeThread.requestDecode();
			break;
		}
	}

	/** 解码线程调用 */
	void decodeSucceeded(Result result, Bitmap barcode) {
		// Called from the decode thread; the result and the thumbnail travel together in one
		// Object[] and are unpacked on the main thread.
		obtainMessage(DECODE_SUCCEEDED, new Object[] { result, barcode })
				.sendToTarget();
	}

	/** 解码线程调用 */
	void decodeFailed() {
		sendEmptyMessage(DECODE_FAILED);
	}

	/**
	 * 停止预览和解码线程,丢掉还没处理的结果
	 */
	public void quitSynchronously() {
		// The preview stops first so no new frame is handed out, and the join waits for a decode
		// in progress. Results posted before the thread ended are then removed, so none reach the
		// activity after quitting.
		cameraManager.stopPreview();
		decodeThread.quit();
		try {
			decodeThread.join();
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
	}
}
