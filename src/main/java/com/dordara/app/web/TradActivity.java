/*
 * Full-screen camera capture screen. A CameraPreview feeds a ViewfinderView, whose overlay bitmap
 * is chosen from the "m" entry of the QueryParams extra "ags". Focus runs through message 18,
 * which dispatchMessage turns into an autoFocus call. onResume queues three of these at 1, 3 and 5
 * seconds, and onPause and onDestroy drop any that are still pending. The buttons close the
 * screen, take a picture handled by PictureSaveCallback, and toggle the torch, while tapping the
 * viewfinder refocuses.
 */
package com.dordara.app.web;

import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import app.data.AutoFocusListener;
import app.data.PictureSaveCallback;
import app.web.helper.BaseActivity;
import app.web.helper.EventListener;
import app.web.helper.QueryParams;

public class TradActivity extends BaseActivity implements EventListener{
	public CameraPreview cameraPreview;
	public ViewfinderView viewfinder;
	public TextView tips;
	public boolean mLight = false;
	public ImageView mLightButton;
	public SoundPool sp;
	/**
	 * Sound id returned by SoundPool.load; it is released along with the pool in onDestroy.
	 */
	public int focusId;
	@Override
	public void dispatchMessage(Message msg) {
		try {
			// Other message codes are ignored, and any exception from the camera is only logged.
			if (msg.what==18) {
				cameraPreview.mCamera.autoFocus(new AutoFocusListener(this));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which comes later in this
		// method.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN |
				WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(getSupportActionBar()!=null)
			getSupportActionBar().hide();
		setContentView(R.layout.activity_trad);
		cameraPreview = (CameraPreview) findViewById(R.id.camera_preview);
		viewfinder = (ViewfinderView) findViewById(R.id.tradView);
		tips = (TextView) findViewById(R.id.tips);
		mLightButton = findViewById(R.id.light_button);
		cameraPreview.setVfv(viewfinder);
		// The pool allows a single stream, so at most one sound plays at a time.
		sp = new SoundPool(1, AudioManager.STREAM_MUSIC, 0); //创建一个SoundPool对象
		focusId = sp.load(getApplicationContext(), R.raw.focus, 0); //加载一个音频文件,指定了音频编号
		QueryParams ags = (QueryParams) getIntent().getSerializableExtra("ags");
		if (ags != null)
		{
			String m = ags.params.get("m");
			// "xsz" is matched case-sensitively, while "sfzF" and "sfzB" match in any case. An
			// unknown or missing m sets no bitmap here.
			if("xsz".equals(m==null?"":m))
			{
				viewfinder.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_xsz));
			}
			else if("sfzF".equalsIgnoreCase(m==null?"":m))
			{
				viewfinder.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_sfzf));
			}
			else if("sfzB".equalsIgnoreCase(m==null?"":m))
			{
				viewfinder.setBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.dw_sfzb));
			}
		}
	}
	@Override
	public void handleEvent(Integer threadNum, int taskType, Object... args) {
	}
	public void clickHandler(View v) {
		switch (v.getId()) {
			case R.id.iv_close:
				finish();
				break;
			case R.id.take_photo_button:
				cameraPreview.mCamera.takePicture(null, null, new PictureSaveCallback(this));
				break;
			case R.id.light_button:
				if (mLight) {
					((ImageView)v).setImageResource(R.drawable.bd_ocr_light_off);
				}
				else {
					((ImageView)v).setImageResource(R.drawable.bd_ocr_light_on);
				}
				mLight = !mLight;
				// The flag was flipped first, so the requested flash mode matches the new state.
				Camera.Parameters cameraParame = cameraPreview.mCamera.getParameters();
				cameraParame.setFlashMode(mLight ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
				try{
					cameraPreview.mCamera.setParameters(cameraParame);
				}
				catch (Exception e) {
					e.printStackTrace();
					// The camera kept its old mode, so the flag and the icon go back to it.
					mLight = !mLight;
					((ImageView)v).setImageResource(mLight ? R.drawable.bd_ocr_light_on : R.drawable.bd_ocr_light_off);
				}
				break;
			case R.id.tradView:
				// Starts one focus pass with no callback, then message 18 starts another with
				// AutoFocusListener through the handler.
				cameraPreview.mCamera.autoFocus(null);
				handler.sendEmptyMessage(18);
				break;
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removing message 18 stops queued focus calls from running after the activity is gone.
		handler.removeMessages(18);
		sp.release();
	}

	@Override
	public void onPause() {
		super.onPause();
		handler.removeMessages(18);
	}

	@Override
	public void onResume() {
		super.onResume();
		// These are three delayed focus attempts after the screen becomes visible, and onPause
		// cancels any that have not run yet.
		handler.sendEmptyMessageDelayed(18,1000);
		handler.sendEmptyMessageDelayed(18,3000);
		handler.sendEmptyMessageDelayed(18,5000);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(hasFocus) {
			// Layout positions are known only after the window gets focus. If tips has its left
			// edge at 300 px, the button shifts 200 px horizontally from its laid-out position.
			mLightButton.setTranslationX(tips.getLeft() - 100);
		}
	}
}
