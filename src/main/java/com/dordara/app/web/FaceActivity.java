/*
 * Runs a repeating face-capture loop on the camera preview. Resuming queues a capture five seconds
 * out, and each picture is handed to a FaceTask tagged 126 before the next capture is queued.
 * Pausing or destroying the activity removes the queued capture. Events tagged 126 either finish
 * with RESULT_OK or show a prompt to move farther, move closer or face the camera.
 */
package com.dordara.app.web;

import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.os.Bundle;
import android.os.Message;
import android.widget.Toast;
import app.web.helper.BaseActivity;
import app.web.helper.EventListener;

public class FaceActivity extends BaseActivity implements EventListener {

	final int codeFinish = 1;
	final int codeCapture = 2;

	private CameraPreview preview;

	@Override
	public void dispatchMessage(Message msg) {
		super.dispatchMessage(msg);
		try {
			switch (msg.what) {
			// Nothing extra happens here beyond the superclass handling.
			case codeFinish:
				break;
			case codeCapture:
				// No capture is queued again here; the picture callback does that, which keeps one
				// capture in flight.
				preview.mCamera.takePicture(null, null, pictureCallback);
				return;
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void handleEvent(Integer code, int type, Object... data) {
		// Only events with the same tag given to FaceTask are acted on; unknown codes are ignored.
		if (type == 126) {
			if (code == 1) {
				setResult(RESULT_OK);
				finish();
			} else if (code == 2) {
				Toast.makeText(FaceActivity.this, "请远一点", Toast.LENGTH_LONG).show();
			} else if (code == 3) {
				Toast.makeText(FaceActivity.this, "请近一点", Toast.LENGTH_LONG).show();
			} else if (code == 4) {
				Toast.makeText(FaceActivity.this, "请对准摄像头", Toast.LENGTH_LONG).show();
			}
		}
	}

	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_face);
		preview = (CameraPreview) findViewById(R.id.camera_preview);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler.removeMessages(codeCapture);
	}

	@Override
	public void onPause() {
		super.onPause();
		// Stops the capture loop while paused.
		handler.removeMessages(codeCapture);
	}

	@Override
	public void onResume() {
		super.onResume();
		// A capture queued by a picture that came back while paused is dropped, so one loop runs.
		handler.removeMessages(codeCapture);
		handler.sendEmptyMessageDelayed(codeCapture, 5000);
	}

	// Sends each captured frame for checking, then schedules the next capture
	private PictureCallback pictureCallback = new PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			FaceTask task = new FaceTask(FaceActivity.this, 126);
			task.execute(data);
			// The preview stops after a picture is taken, so it is restarted before the next
			// capture.
			preview.mCamera.startPreview();
			handler.sendEmptyMessageDelayed(codeCapture, 5000);
		}
	};
}
