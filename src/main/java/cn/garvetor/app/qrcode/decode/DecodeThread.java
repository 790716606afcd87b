/*
 * A HandlerThread that decodes camera frames one at a time. requestDecode points the
 * CameraManager's one-shot callback at a Handler on this thread. The frame arrives as a DECODE
 * message with its width in arg1 and height in arg2, and decode reports the outcome to
 * CaptureActivityHandler. The reader's hints are fixed in the constructor, and the reader is reset
 * after every attempt.
 */
package cn.garvetor.app.qrcode.decode;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import cn.garvetor.app.qrcode.camera.CameraManager;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.Collections;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * 解码线程:取摄像头的一帧预览数据(NV21)解析二维码,结果交给CaptureActivityHandler
 */
final class DecodeThread extends HandlerThread implements Handler.Callback {

	private static final int DECODE = 1;

	private final CaptureActivityHandler resultHandler;
	private final CameraManager cameraManager;
	private final MultiFormatReader reader = new MultiFormatReader();
	private Handler handler;

	DecodeThread(CaptureActivityHandler resultHandler,
			CameraManager cameraManager, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		super("DecodeThread");
		this.resultHandler = resultHandler;
		this.cameraManager = cameraManager;

		Collection<BarcodeFormat> formats = decodeFormats;
		// Null or empty formats fall back to QR codes only.
		if (formats == null || formats.isEmpty()) {
			formats = Collections.singletonList(BarcodeFormat.QR_CODE);
		}
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(
				DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
	}

	/** 请求下一帧来解码,线程start之后在主线程调用 */
	void requestDecode() {
		// The Handler is built on first use, once the thread has started, since getLooper has no
		// looper before start.
		if (handler == null) {
			handler = new Handler(getLooper(), this);
		}
		cameraManager.requestPreviewFrame(handler, DECODE);
	}

	@Override
	public boolean handleMessage(Message message) {
		// Returning false leaves any other message to the Handler's own handling.
		if (message.what != DECODE) {
			return false;
		}
		decode((byte[]) message.obj, message.arg1, message.arg2);
		return true;
	}

	/** 解析整帧的亮度(Y)数据,二维码方向不影响识别,不需要旋转 */
	private void decode(byte[] data, int width, int height) {
		// Reads the whole frame, from (0,0) at full width and height and unmirrored; only the Y
		// plane at the start of the NV21 bytes is used.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data,
				width, height, 0, 0, width, height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(
					new HybridBinarizer(source)));
			// The thumbnail is built only after a successful decode.
			resultHandler.decodeSucceeded(result, toBitmap(source));
		} catch (ReaderException e) {
			// A frame with no readable code counts as a failure, and the main thread then asks for
			// the next frame.
			resultHandler.decodeFailed();
		} finally {
			// Clears the reader's state from this attempt; the hints set in the constructor stay
			// in place.
			reader.reset();
		}
	}

	/** 生成预览帧的灰度缩略图 */
	private static Bitmap toBitmap(PlanarYUVLuminanceSource source) {
		// Width and height come from the source's thumbnail size, which matches the int array
		// renderThumbnail returns; the width also serves as the row stride.
		int width = source.getThumbnailWidth();
		int height = source.getThumbnailHeight();
		return Bitmap.createBitmap(source.renderThumbnail(), 0, width, width,
				height, Bitmap.Config.ARGB_8888);
	}
}
