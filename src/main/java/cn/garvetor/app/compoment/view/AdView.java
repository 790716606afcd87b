/*
 * Shows server-supplied ads as a vertically flipping banner that stays hidden until the first ad
 * image is ready. getDatas fetches the ad list once and keeps the reply in a static field, so
 * later instances reuse it. setAds then builds an AdImageView per ad and fetches its image, and
 * each view is added only when its bitmap arrives, so the order follows download completion rather
 * than array order. Decoded bitmaps live in a static map keyed by image URL that every AdView
 * shares, and recycle empties it for all of them.
 */
package cn.garvetor.app.compoment.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ViewFlipper;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.AdEntity;
import cn.garvetor.app.compoment.AdRequestEntity;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.HttpSessionRequest;
import cn.garvetor.app.http.HttpUrl;
import cn.garvetor.app.http.ImageDownloadTools;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.Tools;

import java.util.HashMap;

public class AdView extends ViewFlipper implements View.OnClickListener {
	/**
	 * Shared across instances and created lazily by setAds, which must run before downloadImage
	 * reads it.
	 */
	private static HashMap<String, Bitmap> bmps;
	private static AdRequestEntity adRequest;

	/**
	 * 广告Item点击事件
	 * 
	 */
	public static interface OnAdItemClickListener {
		/**
		 * 
		 * @param linkUrl
		 *            广告链接地址
		 */
		public void onAdItemClickListener(String linkUrl);
	};

	private OnAdItemClickListener onAdItemClickListener;

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		 setVisibility(View.GONE);
		 setInAnimation(getContext(), R.anim.push_up_in);
		 setOutAnimation(getContext(), R.anim.push_up_out);
	}

	public void getDatas() {
		if (adRequest != null && adRequest.data != null) {
			setAds(adRequest.data);
		} else {
			adRequest = new AdRequestEntity();
			HttpSessionRequest.request(adRequest, new SimpleHttpCallback() {

				@Override
				public void onSuccess(SimpleHttpEntity entity) {
					adRequest = (AdRequestEntity) entity;
					setAds(adRequest.data);
				}

				@Override
				public void onFailue(int code, SimpleHttpEntity entity) {
				}
			});
		}
	}

	public void setAds(AdEntity[] ads) {
		if (ads != null) {
			if (bmps == null) {
				bmps = new HashMap<String, Bitmap>();
			}
			for (int i = 0; i < ads.length; i++) {
				AdEntity ad = ads[i];
				AdImageView adImageView = new AdImageView(getContext(),
						ad.linkUrl);
				// The image address is the base URL plus /uploads/ plus the ad's relative imgUrl.
				downloadImage(HttpUrl.HTTP_URL + "/uploads/" + ad.imgUrl,
						adImageView);
			}
		} 
	}

	private void addBitmapView(AdImageView view) {//联网加载完成后，出现广告条
		view.setOnAdImageViewClickLitener(this);
		this.addView(view);
		// Only the first arriving ad reveals the banner and starts flipping; later ones just join
		// the rotation.
		if (this.getChildCount() == 1) {
			setVisibility(View.VISIBLE);
			startAnim();
		}
	}

	private void downloadImage(final String url, final AdImageView view) {
		// A cached bitmap that has not been recycled is reused without touching the network or
		// disk.
		if (bmps.get(url) != null && !bmps.get(url).isRecycled()) {
			view.setImageBitmap(bmps.get(url));
			addBitmapView(view);
			return;
		}
		ImageDownloadTools.download(url, Tools.createCachePath(url),
				new ImageDownloadTools.ImageDownloadStateListener() {

					@Override
					public void onSuccess(String path) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						final Bitmap bmp = BitmapFactory
								.decodeFile(path, opts);
						view.setImageBitmap(bmp);
						bmps.put(url, bmp);
						addBitmapView(view);
					}

					@Override
					public void onFailue() {

					}
				});
	}

	public void setOnAdItemClickListener(OnAdItemClickListener l) {
		onAdItemClickListener = l;
	}

	/**
	 * 释放bitmap
	 */
	public void recycle() {
		if (bmps != null) {
			for (Bitmap bmp : bmps.values()) {
				if (bmp != null && !bmp.isRecycled()) {
					bmp.recycle();
				}
			}
			bmps.clear();
		}
	}
	
	private void startAnim() {
		setFlipInterval(3 * 1000);
		startFlipping();
	}

	@Override
	public void onClick(View v) {
		// Only the inner image views carry a tag (the ad link), which AdImageView sets.
		if (v.getTag() != null) {
			String linkUrl = (String) v.getTag();
			if (onAdItemClickListener != null) {
				onAdItemClickListener.onAdItemClickListener(linkUrl);
			}
		}
	}
}
