/*
 * Wraps a MediaPlayer and an optional SeekBar. playMp3 starts playback and a loop on the Handler
 * that copies the position to the bar every 100 ms; pauseMp3 and releasePlayer cancel that loop.
 * The bar's max is the duration in milliseconds, set by prepareMp3, so registerProgressBar must
 * precede create, or prepareMp3 must be called again afterwards.
 */
package cn.garvetor.app.compoment;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.widget.SeekBar;

public class MediaUtil implements SeekBar.OnSeekBarChangeListener{
	private MediaPlayer player;
	private SeekBar progressBar;
	private Handler handler = new Handler();
	 /**
	  * Reposts itself only while the player is playing, so the loop stops by itself after a pause
	  * or completion.
	  */
	 private Runnable updateThread = new Runnable() {  
	        public void run() {  
	            //获得歌曲现在播放位置并设置成播放进度条的值  
	            if(player != null && player.isPlaying()){
	            	progressBar.setProgress(player.getCurrentPosition());  
	            	//每次延迟100毫秒再启动线程  
	            	handler.postDelayed(updateThread, 100);  
	            }
	        }  
	    };  
	public void create(Context context, String path) {
		// MediaPlayer.create returns an already prepared player, or null on failure; the methods
		// below check for null.
		player = MediaPlayer.create(context, Uri.parse(path));
		prepareMp3();
	}

	public void prepareMp3(){
		if(progressBar!=null&&player!=null){
			progressBar.setMax(player.getDuration());
		}
	}
	public void stopMp3(){
		if(player!=null){
			player.reset();
		}
	}
	
	public void pauseMp3(){
		if(player!=null&&player.isPlaying()){
			player.pause();
		}
			// The callback is removed even when nothing was playing, so no pending update fires
			// after a pause.
			handler.removeCallbacks(updateThread);
	}
	public void playMp3(){
		if(player!=null&&player.isPlaying()==false){
			player.start();
			if(progressBar!=null){
				handler.post(updateThread);
			}
		}
	}
	
	public void releasePlayer(){
		stopMp3();
		handler.removeCallbacks(updateThread);
		if(player!=null){
			player.release();
			player = null;
		}
	}
	/**
	 *  注册一个progress播放
	 * @param progressBar
	 */
	public void registerProgressBar(SeekBar progressBar){
		this.progressBar = progressBar;
		this.progressBar.setOnSeekBarChangeListener(this);
	}
	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// Only user drags seek, and only during playback; the loop's own setProgress calls arrive
		// with fromUser false and are ignored.
		if(player!=null&&player.isPlaying()&&fromUser){
			player.pause();
			player.seekTo(progress);
			player.start();
		}
	}
	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
		
	}
	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {
	}
}
