/*
 * Startup screen that always ends by opening AppMainActivity and finishing itself. With no stored
 * user it waits a fixed 3000 ms. With a user it waits for the activation check instead, and sets
 * MTPApplication.activateStatus from the response, or to 0 on failure, before moving on.
 */
package cn.garvetor.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import cn.garvetor.app.R;
import cn.garvetor.app.compoment.CheckUserHttpEntity;
import cn.garvetor.app.compoment.MTPApplication;
import cn.garvetor.app.compoment.SimpleHttpEntity;
import cn.garvetor.app.http.SimpleHttpCallback;
import cn.garvetor.app.tools.ActivateTool;

public class SplashActivity extends Activity {
	/**
	 * Created while the activity is constructed on the main thread, so the delayed Runnable runs
	 * on the UI thread.
	 */
	private Handler handler=new Handler();

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash);
		
		if(MTPApplication.user==null) {
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					Intent i=new Intent(getApplicationContext(),AppMainActivity.class);
					startActivity(i);
					
					finish();
				}
			}, 3000);
		}else {
			
			// This branch has no fixed delay: the splash stays up until either callback fires, and
			// Integer.parseInt throws if the data is not numeric.
			ActivateTool.check(new SimpleHttpCallback() {
				
				@Override
				public void onSuccess(SimpleHttpEntity entity) {
					CheckUserHttpEntity ce=(CheckUserHttpEntity) entity;
					
					MTPApplication.activateStatus=Integer.parseInt(ce.data);
					
					Intent i=new Intent(getApplicationContext(),AppMainActivity.class);
					startActivity(i);
					
					finish();
				}
				
				@Override
				public void onFailue(int code, SimpleHttpEntity entity) {
					MTPApplication.activateStatus=0;
					
					Intent i=new Intent(getApplicationContext(),AppMainActivity.class);
					startActivity(i);
					
					finish();
				}
			});
			
		}
		
	}
}
