/*
 * Runs in one of two modes, chosen by whether the launching intent carries data. With data, no
 * layout or camera is set up, and each onResume passes that data to handleResult as if it had been
 * scanned. Without data, onResume builds a CameraManager, and initCamera starts a
 * CaptureActivityHandler once a preview surface exists; onPause stops that handler before it
 * closes the camera. A gallery picture goes through picDialog, the chooser, onActivityResult and
 * handlePhotoResult, which decodes it with the zxing QRCodeReader. Every path ends in
 * handleResult, which accepts only text that starts with QR_TAG.
 */
package cn.garvetor.app.qrcode;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.MtpUser;
import cn.garvetor.app.qrcode.camera.CameraManager;
import cn.garvetor.app.qrcode.camera.RGBLuminanceSource;
import cn.garvetor.app.qrcode.decode.CaptureActivityHandler;
import cn.garvetor.app.qrcode.decode.InactivityTimer;
import cn.garvetor.app.qrcode.view.ViewfinderView;
import cn.garvetor.app.tools.ActivateTool;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.ChecksumException;
import com.google.zxing.DecodeHintType;
import com.google.zxing.FormatException;
import com.google.zxing.NotFoundException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * This activity opens the camera and scans QR codes. It draws a viewfinder to
 * help the user place the barcode correctly and handles the decoded content.
 * Content passed in as intent data, or a QR code picture picked from the
 * gallery, is handled the same way.
 */
public final class CaptureActivity extends BaseActivity implements
		SurfaceHolder.Callback {

	/**
	 * Static, so the value is shared by every instance and read through isPortrait(); it starts
	 * true and is recomputed only in camera mode.
	 */
	private static boolean portrait = true;

	/**
	 * Used as the character set the scanned text is turned back into bytes with, and as the
	 * CHARACTER_SET hint for picture decoding.
	 */
	private String characterSet = "ISO-8859-1";

	private CaptureActivityHandler handler;

	private ViewfinderView viewfinderView;

	/**
	 * Records whether the preview surface exists, so onResume can choose between starting the
	 * camera at once and waiting for surfaceCreated.
	 */
	private boolean hasSurface;

	private Vector<BarcodeFormat> decodeFormats;

	private InactivityTimer inactivityTimer;

	private CameraManager cameraManager;

	private String QR_TAG = "http://scan.example/?content=";

	/** 如果为空 不是从其它activity转来 **/
	private String dataString = null;
	private TextView txtResult;

	/**
	 * Request code that ties the image chooser's result to onActivityResult.
	 */
	private static final int PICKED_PHOTO = 1111;

	private AlertDialog.Builder builder;

	private Result result = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// This value decides the mode for the whole lifetime: onResume, onPause, onDestroy and
		// surfaceCreated all branch on it.
		dataString = getIntent().getDataString();
		if (dataString != null) {
			// finish() only schedules the close, so without a user onCreate still runs to the end.
			checkIfLogin();
		}
		else {
			checkIfLogin();
			// Set before the layout is inflated, so any code that reads isPortrait() while the
			// camera view is built already sees the new value.
			portrait = canSetCameraPortrait();

			setContentView(R.layout.qrcode_capture);
			addBack();
			setTitle("扫描二维码");
			View album = createTitleButton("相册");
			album.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					picDialog();
				}
			});
			addRightView(album);
		}

		hasSurface = false;
		// Created in both modes because onDestroy shuts it down without checking the mode.
		inactivityTimer = new InactivityTimer(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (dataString == null) {
			cameraManager = new CameraManager(getApplication());

			viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
			viewfinderView.setCameraManager(cameraManager);
			txtResult = (TextView) findViewById(R.id.txtResult);
			// Cleared so that initCamera builds a new handler for this resume; onPause has already
			// stopped the previous one.
			handler = null;
			SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
			SurfaceHolder surfaceHolder = surfaceView.getHolder();
			if (hasSurface) {
				// The activity was paused but not stopped, so the surface still
				// exists. Therefore
				// surfaceCreated() won't be called, so init the camera here.
				initCamera(surfaceHolder);
			} else {
				// Install the callback and wait for surfaceCreated() to init the
				// camera.
				surfaceHolder.addCallback(this);
				surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			}
			inactivityTimer.onResume();

			decodeFormats = null;
			characterSet = "ISO-8859-1";
		} else {
			// Runs on every resume, so the same intent data is handled again each time the
			// activity comes back to the front.
			handleResult(BarcodeFormat.QR_CODE.toString(), dataString, true);
		}
	}

	@Override
	protected void onPause() {
		if (dataString == null) {
			// Stops the decode handler before the camera driver is closed. The handler is then set
			// to null, so getHandler returns null until the camera is restarted.
			if (handler != null) {
				handler.quitSynchronously();
				handler = null;
			}
			inactivityTimer.onPause();
			cameraManager.closeDriver();
			// If the surface was never created, the callback added in onResume is removed, so a
			// late surfaceCreated cannot open the camera while the activity is paused.
			if (!hasSurface) {
				SurfaceView surfaceView = (SurfaceView) findViewById(R.id.preview_view);
				SurfaceHolder surfaceHolder = surfaceView.getHolder();
				surfaceHolder.removeCallback(this);
			}
		}
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		if (dataString == null) {
			if (viewfinderView != null) {
				viewfinderView.recycleBitmapResoure();
			}
		}
		dataString = null;
		super.onDestroy();
	}

	private void initCamera(SurfaceHolder surfaceHolder) {
		try {
			cameraManager.openDriver(surfaceHolder);
			// The handler is kept if one already exists, so a second call only reopens the driver.
			if (handler == null) {
				handler = new CaptureActivityHandler(this, decodeFormats,
						characterSet, cameraManager);
			}
		} catch (IOException ioe) {
			// A failure to open the camera only shows a toast and leaves handler null, so no
			// decoding takes place.
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		} catch (RuntimeException e) {
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The guard means that a repeated surfaceCreated without a surfaceDestroyed in between
		// starts the camera only once.
		if (!hasSurface) {
			hasSurface = true;
			if (dataString == null) {
				initCamera(holder);
			}
		}

	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Reset here so that the next onResume waits for surfaceCreated again instead of using a
		// surface that is gone.
		hasSurface = false;

	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {

	}

	/**
	 * Returns null in data mode, while paused, or after the camera failed to open.
	 */
	public Handler getHandler() {
		return handler;
	}

	public void drawViewfinder() {
		viewfinderView.drawViewfinder();

	}

	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	public CameraManager getCameraManager() {
		return cameraManager;
	}

	/**
	 * A valid barcode has been found, so show the results and handle them.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A bitmap of the camera data which was decoded.
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
		inactivityTimer.onActivity();
		viewfinderView.drawResultBitmap(barcode);

		String decodeFormat = rawResult.getBarcodeFormat().toString();
		String decodeText = rawResult.getText();

		try {
			// Each char is turned back into one byte with characterSet and the bytes are read
			// again as UTF-8. For example, the two chars 0xC3 0xA9 become the single char "é". If
			// the encoding is unsupported, the text from zxing is kept as it is.
			decodeText = new String(rawResult.getText().getBytes(characterSet),
					"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		if (decodeText != null) {
			txtResult.setText(rawResult.getBarcodeFormat().toString() + ":"
					+ decodeText);
			handleResult(decodeFormat, decodeText, false);
		}
	}

	public void handleResult(String decodeFormat, String decodeText,
			boolean fromOtherApp) {
		// Only text that begins with QR_TAG is accepted; any other text, from any source, only
		// produces a toast.
		if (decodeText.startsWith(QR_TAG)) {
			// replace removes every occurrence of the prefix, not just the leading one; for QR_TAG
			// + "abc" the token is "abc".
			String token = decodeText.replace(QR_TAG, "");
			ActivateTool.setToActivate(this, token);
		} else {
			Toast.makeText(getApplicationContext(), "非法内容", Toast.LENGTH_SHORT)
					.show();
		}
	}

	private void handleUserProfileResult(String decodeText, boolean fromOtherApp) {
	}

	private void handleOtherResult(String content) {
	}

	
	public boolean isUserProfile(String content) {
		return false;
	}

	/**
	 * Splits the content on "&" and then each pair on "=". For "a=1&b=2" and key "b" it returns
	 * "2". A pair with an empty value, such as "a=", splits into one element and is skipped. If
	 * the key repeats, the last match wins, and if nothing matches the result is null.
	 */
	public String getUserProfileParam(String content, String key) {
		String value = null;
		String kvs[] = content.split("&");
		for (String kv : kvs) {
			String k_v[] = kv.split("=");
			if (k_v.length > 1 && k_v[0].equals(key)) {
				value = k_v[1];
			}
		}
		return value;
	}

	/**
	 * 判断是否是URL
	 * 
	 * @param str
	 *            传入的字符串
	 * @return 是URL返回true, 否则返回false
	 */
	public boolean isUrl(String str) {
		if (str == null) { // 字符串为空
			return false;
		}
		String regEx = "[a-zA-z]+://[^\\s]*"; // 表达式
		Pattern p = Pattern.compile(regEx); // 编译正则表达式
		Matcher matcher = p.matcher(str); // 正在表达式匹配的内容
		return matcher.matches();
	}

	private void checkIfLogin() {
		MtpUser user = MTPApplication.user;
		if (user == null || user.id == null) {
			Toast.makeText(this, "请您先登录", Toast.LENGTH_SHORT).show();
			finish();
		}
	}
	
	public static boolean isPortrait() {
		return portrait;
	}

	/**
	 * Returns true on API level FROYO or later, unless Build.MODEL is exactly "X10i".
	 */
	private boolean canSetCameraPortrait() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO && !Build.MODEL.equals("X10i")) {
			return true;
		}

		return false;
	}

	public void picDialog() {
		String[] mItems = { "打开相册二维码图片", "取消" };

		builder = new AlertDialog.Builder(this);
		builder.setItems(mItems, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Item 0 opens the image chooser and item 1 closes the dialog; any other index
				// does nothing.
				switch (which) {
				case 0:
					doSelectImageFromLoacal();
					break;
				case 1:
					cancelDialog();
					break;
				}

			}
		});
		builder.create().show();
	}

	/**
	 * 取消提示框
	 */
	protected void cancelDialog() {
		builder.create().dismiss();
	}

	/**
	 * 从本地选择图片
	 */
	protected void doSelectImageFromLoacal() {
		Intent intent = new Intent();

		/* 开启Pictures画面Type设定为image */
		intent.setType("image/*");

		/* 使用Intent.ACTION_GET_CONTENT这个Action */
		intent.setAction(Intent.ACTION_GET_CONTENT);

		/* 取得相片后返回本画面 */
		Intent wrapperIntent = Intent.createChooser(intent, "选择图片");
		// The picked image comes back to onActivityResult under PICKED_PHOTO.
		this.startActivityForResult(wrapperIntent, PICKED_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled chooser or any other request code is ignored.
		if (requestCode == PICKED_PHOTO && resultCode == RESULT_OK) {
			handlePhotoResult(data.getData());
		}
	}

	private String getImagePath(Uri uri) {
		String[] proj = { MediaStore.Images.Media.DATA };
		// Reads the DATA column from the first row of the query. If the uri has no such column,
		// getColumnIndexOrThrow throws, and the outer catch in handlePhotoResult turns that into
		// the blurry-image toast.
		Cursor actualimagecursor = managedQuery(uri, proj, null, null, null);
		int actual_image_column_index = actualimagecursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		actualimagecursor.moveToFirst();
		String img_path = actualimagecursor
				.getString(actual_image_column_index);
		return img_path;
	}

	/**
	 * 处理从相册选取的图片
	 * 
	 * @param selectedImageUri
	 */
	public void handlePhotoResult(Uri selectedImageUri) {
		Log.d("0917", selectedImageUri.toString());
		try {

			/* 取得所选图片的path */
			String path = getImagePath(selectedImageUri);
			/* 读取选择的图片 */
			BitmapFactory.Options option = new BitmapFactory.Options();
			/* 防止OOM */
			option.inJustDecodeBounds = true;
			// With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixels
			// are loaded.
			BitmapFactory.decodeFile(path, option);
			int width = option.outWidth;
			int height = option.outHeight;
			int be = 1;
			// Halves the size until neither half exceeds 500. For 3000×2000 the size goes
			// 1500×1000 (be 2), then 750×500 (be 4), and the loop stops because 375 and 250 are
			// both below 500. Sides up to 1001 keep be at 1.
			while (width / 2 > 500 || height / 2 > 500) {
				height /= 2;
				width /= 2;
				be *= 2;
			}
			option.inJustDecodeBounds = false;
			option.inSampleSize = be;
			Bitmap bitmap = BitmapFactory.decodeFile(path, option);

			QRCodeReader reader = new QRCodeReader();

			Map<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>();
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
			// PURE_BARCODE tells zxing that the image holds only the code, which fits a saved QR
			// picture more than a camera frame.
			hints.put(DecodeHintType.PURE_BARCODE, true);

			RGBLuminanceSource source = new RGBLuminanceSource(bitmap);
			Log.d("Test", "b:" + bitmap.getWidth() + "," + bitmap.getHeight());
			BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(
					source));
			if (bitmap != null) {
				bitmap.recycle();
			}

			try {
				// The decoded result is stored in the field and passed to handleResult with
				// fromOtherApp false, the same as a camera scan.
				result = reader.decode(binaryBitmap, hints);
				Log.d("0917", result.getText());
				handleResult(result.getBarcodeFormat().toString(),
						result.getText(), false);
			} catch (NotFoundException e) {

				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "图片模糊或不是二维码图片",
						Toast.LENGTH_LONG).show();
			} catch (ChecksumException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "图片模糊或不是二维码图片",
						Toast.LENGTH_LONG).show();
			} catch (FormatException e) {
				e.printStackTrace();
				Toast.makeText(getApplicationContext(), "图片模糊或不是二维码图片",
						Toast.LENGTH_LONG).show();
			}

		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(getApplicationContext(), "图片模糊或不是二维码图片",
					Toast.LENGTH_LONG).show();
		}

	}
}
