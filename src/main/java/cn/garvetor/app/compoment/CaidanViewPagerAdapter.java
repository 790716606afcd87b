/*
 * Pages through CaidanDataEntity items in a ViewPager. It builds each page once and caches it by
 * position. setData stores the array, sizes the cache and refreshes the pager. instantiateItem
 * reuses a cached view or builds one through initContentView according to the item's type.
 * destroyItem only detaches the view, so a page scrolled back into range comes back unchanged.
 * Image pages download their pictures asynchronously, and the decoded bitmaps are collected in
 * bmps so recycle() can free them.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.view.ZhenyanView;
import cn.garvetor.app.http.HttpUrl;
import cn.garvetor.app.http.ImageDownloadTools;
import cn.garvetor.app.tools.Tools;

import java.util.ArrayList;

public class CaidanViewPagerAdapter extends PagerAdapter {
	private Context context;
	private CaidanDataEntity[] data;
	private View[] views;
	private OnClickListener listener;
	private ArrayList<Bitmap> bmps = new ArrayList<Bitmap>();
	
	public CaidanViewPagerAdapter(Context context){
		this.context = context;
	}
	
	@Override
	public void destroyItem(View container, int position, Object object) {
		// A view removed here stays in the cache for reuse.
		if(views == null)
			return;
		((ViewPager)container).removeView(views[position]);
	}

	@Override
	public void finishUpdate(View container) {
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.length;
	}

	@Override
	public Object instantiateItem(View container, int position) {		
		View view = null;
		CaidanDataEntity entity = data[position];
		// A null entry produces no page and returns null.
		if(entity != null){
			// A cached view is added back as it is, so changes made after it was built, such as a
			// new listener, do not reach it.
			if (views.length>position && views[position] != null) {
				((ViewPager)container).addView(views[position]);
				view = views[position];
			} else {
				view = initContentView(entity);
				views[position] = view;
				((ViewPager)container).addView(views[position]);
			}
		}
		return view;
	}
	
	private View initContentView(CaidanDataEntity entity){
		View view = null;
		// Type 1 shows the article text, type 2 the question with an answer entry point, and type
		// 3 a row of images.
		switch (entity.type) {
			case 1:
				view = View.inflate(context, R.layout.caidan_article_item, null);
				TextView content = (TextView) view.findViewById(R.id.content);
				content.setText(entity.article);
				break;
			case 2:
				view = View.inflate(context, R.layout.caidan_questioin_item, null);
				TextView question = (TextView) view.findViewById(R.id.content);
				question.setText(entity.question);
				
				View answerEnter = view.findViewById(R.id.answerEnter);
				// The entity is stored as the tag so the shared listener can tell which question
				// was tapped. setOnClickListener therefore has to be called before pages are
				// built.
				if(listener != null){
					answerEnter.setTag(entity);
					answerEnter.setOnClickListener(listener);
				}
				break;
			case 3:
				view = View.inflate(context, R.layout.caidan_images_item, null);
				LinearLayout imageBars = (LinearLayout) view.findViewById(R.id.imageBars);
				setImagesBar(imageBars,entity.images);
				break;
		}
		return view;
	}
	
	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view==object;
	}

	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	@Override
	public void startUpdate(View container) {
	}
	
	/**
	 * data must not be null, because its length sizes the view cache, and replacing data drops
	 * every cached page.
	 */
	public void setData(CaidanDataEntity[] data){
		this.data = data;
		views = new View[data.length];
		notifyDataSetChanged();
	}
	/**
	 * 设置图片滑动条
	 */
	private void setImagesBar(LinearLayout item_cont, String[] imgs) {
		// Each image is inflated as a ZhenyanView with a 10-pixel margin and added in array order.
		bmps = new ArrayList<Bitmap>();
		for (int i = 0; i < imgs.length; i++) {
			final ZhenyanView view = (ZhenyanView) View.inflate(context, R.layout.caidan_img, null);
			view.setMargin(10);
			if(bmps.size()>i && bmps.get(i) != null && !bmps.get(i).isRecycled())
				view.setImageBitmap(bmps.get(i));
			else
				downloadManhua(HttpUrl.HTTP_URL + "uploads/" + imgs[i],view);
			item_cont.addView(view);
		}
	}
	/**
	 * 加载图片
	 * @param url 下载地址
	 * @param view 显示图片的视图
	 */
	private void downloadManhua(String url,final ZhenyanView view) {
		// The loading image stays in place if the download fails, because onFailue does nothing.
		view.setImageResource(R.drawable.img_loading);
		ImageDownloadTools.download(url, Tools.createCachePath(url),
				new ImageDownloadTools.ImageDownloadStateListener() {
					@Override
					public void onFailue() {

					}

					@Override
					public void onSuccess(String filePath) {
						BitmapFactory.Options opts = new BitmapFactory.Options();
						// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888, so a 400x300
						// image takes 240,000 bytes instead of 480,000.
						opts.inPreferredConfig = Bitmap.Config.RGB_565;
						Bitmap bmp = BitmapFactory.decodeFile(filePath,opts);
						view.setImageBitmap(bmp);
						// Each decoded bitmap is kept so recycle() can free it later.
						bmps.add(bmp);
					}
				});
	}
	/**
	 * 设置点击监听
	 */
	public void setOnClickListener(OnClickListener listener){
		this.listener = listener;
	}
	/**
	 * recycle
	 */
	public void recycle(){
		// Recycles every bitmap in bmps that is still live and then empties the list. Views
		// showing these bitmaps must not be drawn afterwards.
		for(int i=0;i<bmps.size();i++){
			if(bmps.get(i) != null && !bmps.get(i).isRecycled()){
				bmps.get(i).recycle();
			}
		}
		bmps.clear();
	}
}
