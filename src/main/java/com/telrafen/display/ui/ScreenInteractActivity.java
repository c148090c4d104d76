/*
 * Shows a received screen image, with a progress bar while the file is still awaited. The activity
 * registers itself as the application's g_iScreenInteract in onCreate and onResume.
 * notifyFileFinish and notifyFileExist show the decoded bitmap, while notifyFileNotExist shows the
 * progress bar and starts waiting. While waiting, a Timer posts message 0 to TimerHandler after
 * 5000 ms, and the handler shows a notice on the main thread. A finished file or onDestroy cancels
 * the timer.
 */
package com.telrafen.display.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.telrafen.R;
import com.telrafen.common.Public_Tools;
import com.telrafen.display.data.IpmsgApplication;
import com.telrafen.service.IpmsgService;

import java.util.Timer;
import java.util.TimerTask;

public class ScreenInteractActivity extends Activity implements IpmsgService.IScreenInteract{

	private ProgressBar m_progressBScreenInteract;
	private ImageView m_imageVShow;
	private Timer m_timer;
	private IpmsgApplication m_ipmsgApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.screenprogress);
		m_ipmsgApp = (IpmsgApplication) this.getApplication();
		m_ipmsgApp.g_iScreenInteract = this;
		initControl();	
	}

	/**
	 * The TimerTask runs on the Timer's own thread, so the Toast is posted through this Handler,
	 * created on the activity's thread.
	 */
	private Handler TimerHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: {			
					Toast.makeText(ScreenInteractActivity.this,
							R.string.screennotify, Toast.LENGTH_LONG)
							.show();
					// Cancelling after the Toast ends the Timer's thread. The case then falls into
					// default, which does nothing.
					m_timer.cancel();
			}
			default:
				break;
			}
		}
	};
	
	/**
	 * Each call replaces the Timer. After 5000 ms with no file, message 0 shows the screennotify
	 * Toast once.
	 */
	private synchronized void startTimer(){
		// Cancelling the old Timer stops repeated notifyFileNotExist calls from stacking several
		// notices.
		if(m_timer != null){
			m_timer.cancel();
		}
		m_timer = new Timer();
		TimerTask task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 0;
				TimerHandler.sendMessage(message);
			}
		};
		m_timer.schedule(task, 5000);
	}
	
	
	private void initControl(){
		m_progressBScreenInteract = findViewById(R.id.progressbar_screeninteract);
		m_imageVShow = findViewById(R.id.imageview_screen);
	}

	@Override
	protected void onResume() {
		m_ipmsgApp.currentActivity = this;
		m_ipmsgApp.g_iScreenInteract = this;
		// When g_bScreenSkip is set, a "screenInteract" broadcast is sent and the flag is cleared,
		// so it fires once for each time the flag is set.
		if(IpmsgService.g_bScreenSkip){
			Intent intent = new Intent("screenInteract");
			this.sendBroadcast(intent);
			IpmsgService.g_bScreenSkip = false;
		}
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		if(m_timer != null){
			m_timer.cancel();
		}
		super.onDestroy();
	}

	@Override
	public void notifyFileFinish(String fileName) {
		m_progressBScreenInteract.setVisibility(View.GONE);
		// m_timer stays null unless notifyFileNotExist has run, hence the check.
		if(m_timer != null){
			m_timer.cancel();
		}
		
		m_imageVShow.setVisibility(View.VISIBLE);
		// A null result from decodeBitmap is reported with the imagedamage Toast, and the image
		// view keeps its previous content.
		Bitmap bitmap = Public_Tools.decodeBitmap(fileName);		
		if(bitmap != null){
			m_imageVShow.setImageBitmap(bitmap);				
		}else{
			Toast.makeText(this, R.string.imagedamage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void notifyFileExist(String fileName) {
		m_progressBScreenInteract.setVisibility(View.GONE);
		m_imageVShow.setVisibility(View.VISIBLE);
		Bitmap bitmap = Public_Tools.decodeBitmap(fileName);		
		if(bitmap != null){
			m_imageVShow.setImageBitmap(bitmap);				
		}else{
			Toast.makeText(this, R.string.imagedamage, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void notifyFileNotExist(String fileName) {
		// The progress bar stays up, and the notice is armed for 5000 ms unless notifyFileFinish
		// cancels it first.
		m_progressBScreenInteract.setVisibility(View.VISIBLE);
		startTimer();
		m_imageVShow.setVisibility(View.GONE);
	}

}
