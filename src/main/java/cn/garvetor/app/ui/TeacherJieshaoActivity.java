/*
 * Shows a scrolling list of teacher profiles built from app assets. onCreate shows a progress
 * dialog and calls initDatas. Its worker thread parses the text that Tools.readFromAsset returns
 * for "teachers" into a list of JiangShiEntity, then posts setViews back through the handler,
 * which inflates one row per entry. setContentImage decodes each named head image from the
 * teacherimage asset folder and keeps the Bitmap in bmps, and onDestroy recycles them.
 */
package cn.garvetor.app.ui;

import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.BaseActivity;
import cn.garvetor.app.compoment.JiangShiEntity;
import cn.garvetor.app.tools.GSONTool;
import cn.garvetor.app.tools.Tools;

import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Type;
import java.util.ArrayList;

public class TeacherJieshaoActivity extends BaseActivity {
	
	private LinearLayout container;
	private ProgressDialog progress;
	private ArrayList<JiangShiEntity> list;
	/**
	 * Created while the activity is constructed on the main thread, so posted work runs where
	 * views may be touched.
	 */
	private Handler handler = new Handler();
	private ArrayList<Bitmap> bmps;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jiangshijieshao);
		setTitle("讲师介绍");
		addBack();
		bmps = new ArrayList<Bitmap>();
		container = (LinearLayout) findViewById(R.id.container);
		progress = Tools.createProgressDialog(this,"加载讲师数据中，请稍候...");
		initDatas();
	}
	
	
	private void initDatas(){
		progress.show();
		new Thread(){
			@Override
			public void run() {
				super.run();
				Type listType = new TypeToken<ArrayList<JiangShiEntity>>(){ }.getType();
				// The list field is written on the worker thread and read by setViews only after
				// the post below has been handed to the main thread.
				list = GSONTool.getInstance().gson.fromJson(Tools.readFromAsset(getApplicationContext(),"teachers"), listType);
				handler.post(new Runnable() {
					
					public void run() {
						setViews();
						// Dismissed after the rows are added, so the dialog also covers building
						// the views.
						progress.dismiss();
					}
				});
			}
		}.start();
	}
	
	private void setViews() {
		for (int i = 0; i < list.size(); i++) {
			JiangShiEntity entity = list.get(i);
			View item = inflate(R.layout.jiangshijieshao_item);
			TextView teacherName = (TextView) item.findViewById(R.id.teacherName);
			teacherName.setText(entity.name);
			
			TextView teacherJob = (TextView) item.findViewById(R.id.teacherJob);
			teacherJob.setText(entity.job);
			TextView teacherContent = (TextView) item.findViewById(R.id.teacherContent);
			teacherContent.setText(Html.fromHtml(entity.content));
			ImageView head = (ImageView) item.findViewById(R.id.head);
			// Rows whose image name is null or empty get no bitmap set on their head view.
			if(entity.image!=null&&entity.image.length() > 0){
				setContentImage("teacherimage/"+entity.image,head);
			}
			container.addView(item);
		}
	}

	private void setContentImage(String name,ImageView image) {
		try {
			InputStream input = getAssets().open(name);
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// RGB_565 stores 2 bytes per pixel instead of 4 and has no alpha, which halves each
			// head image's memory.
			opts.inPreferredConfig = Bitmap.Config.RGB_565;
			Bitmap bmp = BitmapFactory.decodeStream(input, null, opts);
			input.close();
			// Kept so that onDestroy can free the pixel memory of every decoded image.
			bmps.add(bmp);
			image.setImageBitmap(bmp);
		} catch (IOException e) {
			// When the asset is missing or unreadable, the row is still added, just without a head
			// image.
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		for (int i = 0; i < bmps.size(); i++) {
			// Bitmaps that are already recycled are skipped.
			if(!bmps.get(i).isRecycled()){
				bmps.get(i).recycle();
			}
		}
		bmps.clear();
	}

}
