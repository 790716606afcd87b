/*
 * Shows today's date, a text and an image fetched from the server, and a row of ad items. onCreate
 * opens a progress dialog and sends a ZhenyanmanhuaEntity through HttpSessionRequest. The success
 * callback fills the text from data.proverbs and, when data.url is set, downloads the image into
 * the cache and decodes it into bmp, which onDestroy recycles. Tapping an ad opens its link with
 * ACTION_VIEW.
 */
package cn.garvetor.app.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.compoment.ZhenyanmanhuaEntity;
import cn.garvetor.app.compoment.view.AdView;
import cn.garvetor.app.compoment.view.ZhenyanView;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.HttpUrl;
import cn.garvetor.app.http.ImageDownloadTools;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.Tools;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ZhenyanmanhuaActivity extends BaseActivity implements AdView.OnAdItemClickListener {
	private TextView dateView;
	private ZhenyanView manhuaView;
	private TextView zhenyanView;
	private AdView adView;
	private ZhenyanmanhuaEntity zhenyanEntity;
	private SimpleDateFormat format;
	private ProgressDialog dialog;
	private String dateLabelFormat = "yyyy年MM月dd日";
	private Bitmap bmp;
	
	@SuppressLint("SimpleDateFormat")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.zhenyanmanhua);
		
		setTitle("画说管理");
		
		format = new SimpleDateFormat(dateLabelFormat);
		
		zhenyanEntity = new ZhenyanmanhuaEntity();

		manhuaView = (ZhenyanView) findViewById(R.id.manhuaView);
		zhenyanView = (TextView) findViewById(R.id.zhenyanView);
		dateView = (TextView) findViewById(R.id.dateView);
		
		Date date = new Date(System.currentTimeMillis());
		
		dateView.setText(format.format(date));

		adView = (AdView) findViewById(R.id.bottomAds);
		adView.getDatas();
		adView.setOnAdItemClickListener(this);
		
		// Both request callbacks dismiss this dialog, and onDestroy dismisses it again, which
		// relies on this call having set the field.
		showProgressDialog();
		HttpSessionRequest.request(zhenyanEntity, new SimpleHttpCallback() {
			
			public void onSuccess(SimpleHttpEntity entity) {
				dialog.dismiss();
				// The callback's entity replaces the empty request object. Its data may be null,
				// so each field is checked before use.
				zhenyanEntity = (ZhenyanmanhuaEntity) entity;
				
				if (zhenyanEntity.data != null) {
					if (zhenyanEntity.data.proverbs != null) {
						zhenyanView.setText(zhenyanEntity.data.proverbs);
					}
				}
				
				if (zhenyanEntity.data != null) {
					if (zhenyanEntity.data != null) {
						if (zhenyanEntity.data.url != null) {
							// Image paths are relative: a data.url of "a.jpg" becomes HTTP_URL +
							// "/uploads/a.jpg".
							downloadManhua(HttpUrl.HTTP_URL + "/uploads/" + zhenyanEntity.data.url);
						}
					}
				}
			}
			
			public void onFailue(int code, SimpleHttpEntity entity) {
				Toast.makeText(getApplicationContext(), "请求失败", Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});
	}
	
	public void showProgressDialog() {
		// Each call makes a new dialog and overwrites the field, so the callbacks and onDestroy
		// dismiss only the latest one.
		dialog = new ProgressDialog(this);
		dialog.setMessage("正在加载数据中，请稍候...");
		dialog.show();
	}
	
	private void downloadManhua(String url) {
		// CENTER shows the loading drawable at its own size until the image arrives. MATRIX is set
		// before the real bitmap, so the view's matrix controls where the image sits.
		manhuaView.setScaleType(ImageView.ScaleType.CENTER);
		manhuaView.setImageResource(R.drawable.img_loading);
		ImageDownloadTools.download(url, Tools.createCachePath(url), new ImageDownloadTools.ImageDownloadStateListener() {
			
			public void onSuccess(String path) {
				manhuaView.setVisibility(View.VISIBLE);
				manhuaView.setScaleType(ImageView.ScaleType.MATRIX);
				
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4, so a 1000×1000 image needs about 2
				// MB rather than 4 MB, at the cost of transparency.
				opts.inPreferredConfig = Bitmap.Config.RGB_565;
				
				// The decoded bitmap is kept in bmp so onDestroy can recycle it.
				bmp = BitmapFactory.decodeFile(path, opts);
				manhuaView.setImageBitmap(bmp);
			}
			
			public void onFailue() {
				// A failed download hides the image area entirely.
				manhuaView.setVisibility(View.GONE);
			}
		});
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		dialog.dismiss();
		if (adView != null) {
			adView.recycle();
		}
		
		if (bmp != null && !bmp.isRecycled()) {
			bmp.recycle();
			bmp = null;
		}
	}

	@Override
	public void onAdItemClickListener(String linkUrl) {
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		Uri content_url = Uri.parse(linkUrl);
		intent.setData(content_url);
		// If no app can open the link, the exception is only logged and the tap does nothing
		// visible.
		try {
			startActivity(intent);
		} catch (ActivityNotFoundException e) {
			e.printStackTrace();
		}
	}
}
