/*
 * Checks the QR activation paths through CaptureActivity. The check entry on the login screen
 * opens it, and a code read from a camera frame, from a gallery picture or from a VIEW link is
 * sent for activation. The test server refuses each with error 1004. A link is acted on only when
 * the user is logged in and the address is the activation one.
 */
package cn.garvetor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.hardware.Camera;
import android.net.Uri;
import android.view.SurfaceView;
import android.view.View;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Arrays;

import javax.imageio.ImageIO;

import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.qrcode.CaptureActivity;
import cn.garvetor.app.ui.LoginActivity;

/** Activation by QR code: Login's check entry, then a code from the camera, the gallery or a link. */
public class ActivationScanTest extends AppTestBase {

	/** Answers the gallery's query for a picture's file: the uri's path is the file's path. */
	public static class Photos extends ContentProvider {
		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] columns, String s, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(columns);
			cursor.addRow(new Object[] { uri.getPath() });
			return cursor;
		}

		public String getType(Uri uri) {
			return null;
		}

		/**
		 * Writes change nothing.
		 */
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		public int delete(Uri uri, String s, String[] args) {
			return 0;
		}

		public int update(Uri uri, ContentValues values, String s, String[] args) {
			return 0;
		}
	}

	private static BitMatrix qr(String code) throws Exception {
		// The code's text is an activation link with the code in its content parameter, drawn at
		// 300x300 pixels.
		return new QRCodeWriter().encode("http://scan.example/?content=" + code, BarcodeFormat.QR_CODE, 300, 300);
	}

	private static ActivityController<CaptureActivity> link(String url) {
		// A VIEW intent carrying the url, as when a tapped link opens the scanner.
		return Robolectric.buildActivity(CaptureActivity.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/** The activation request went out and the stand-in refused it: the check stays in force. */
	private static void assertRefused(Activity capture) throws Exception {
		waitFor(() -> "验证失败:1004:激活码无效，激活失败".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(capture.isFinishing());
		assertEquals(0, MTPApplication.activateStatus);
	}

	@Test
	public void loginCheckEntryOpensTheScanner() throws Exception {
		loggedIn("scan0");
		LoginActivity login = open(LoginActivity.class);
		View check = login.findViewById(R.id.check);
		assertEquals(View.VISIBLE, check.getVisibility());
		// The check entry is visible when logged in, and it opens the scanner.
		assertOpens(CaptureActivity.class, login, check);
	}

	@Test
	public void codeSeenByTheCameraIsSentForActivation() throws Exception {
		loggedIn("scan1");
		ActivityController<CaptureActivity> controller = Robolectric.buildActivity(CaptureActivity.class).setup();
		CaptureActivity capture = controller.get();
		// The host's surface never reports itself created.
		capture.surfaceCreated(((SurfaceView) capture.findViewById(R.id.preview_view)).getHolder());
		// The camera opened by surfaceCreated is read from CameraManager's private field.
		Camera camera = ReflectionHelpers.getField(capture.getCameraManager(), "camera");
		Camera.Size size = camera.getParameters().getPreviewSize();
		// NV21 holds a width*height Y plane followed by half as many interleaved chroma bytes, so
		// 3/2 bytes per pixel; every byte starts at 255, which is white.
		byte[] nv21 = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(nv21, (byte) 255);
		BitMatrix code = qr("CODE1");
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				// Only the top-left 300x300 of the Y plane is drawn, black where a module is set.
				// nv21[0] is still 255 because the code's corner lies in its white margin. The
				// preview must be at least 300 pixels each way.
				nv21[y * size.width + x] = code.get(x, y) ? 0 : nv21[0];
			}
		}
		// Hands the frame to the one-shot callback armed by the decode loop, as a real preview
		// would.
		shadowOf(camera).invokePreviewCallback(nv21);
		assertRefused(capture);
		controller.pause();
	}

	@Test
	public void codePickedFromTheGalleryIsSentForActivation() throws Exception {
		loggedIn("scan2");
		BitMatrix code = qr("CODE2");
		// The same code drawn as an RGB picture, black on white, and written to a temporary PNG.
		BufferedImage image = new BufferedImage(code.getWidth(), code.getHeight(), BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < code.getHeight(); y++) {
			for (int x = 0; x < code.getWidth(); x++) {
				image.setRGB(x, y, code.get(x, y) ? 0 : 0xffffff);
			}
		}
		File png = File.createTempFile("scan", ".png");
		png.deleteOnExit();
		ImageIO.write(image, "png", png);
		// Registers the provider under the authority used in the result uri below.
		Robolectric.setupContentProvider(Photos.class, "qrtest.photos");

		CaptureActivity capture = open(CaptureActivity.class);
		// The title button opens a dialog whose first item picks a picture from the gallery.
		titleButton(capture).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chooser = shadowOf(capture).getNextStartedActivityForResult().intent;
		// The started intent is a chooser wrapping an ACTION_GET_CONTENT request.
		assertEquals(Intent.ACTION_GET_CONTENT, ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
		// The result uri's path is the temporary file's path, which Photos returns as the
		// picture's location.
		shadowOf(capture).receiveResult(chooser, Activity.RESULT_OK,
				new Intent().setData(Uri.parse("content://qrtest.photos" + png.getPath())));
		assertRefused(capture);
	}

	@Test
	public void linkIsSentForActivationOnlyWithTheActivationAddressAndOnlyWhenLoggedIn() throws Exception {
		// With no user, the scanner must show a toast and finish before doing anything with the
		// link.
		MTPApplication.user = null;
		// Finished in onCreate, so not resumed, as on a device.
		CaptureActivity out = link("http://scan.example/?content=CODE3").create().get();
		assertEquals("请您先登录", ShadowToast.getTextOfLatestToast());
		assertTrue(out.isFinishing());

		loggedIn("scan3");
		// Logged in, but the address is not the activation one, so it is rejected as invalid
		// content.
		link("http://other.example/x").setup();
		assertEquals("非法内容", ShadowToast.getTextOfLatestToast());
		// A proper activation link is sent and refused, just like the scanned codes.
		assertRefused(link("http://scan.example/?content=CODE3").setup().get());
	}
}
