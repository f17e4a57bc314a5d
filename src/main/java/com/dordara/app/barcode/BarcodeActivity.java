// 扫描二维码/条码：识别相机预览帧，识别到的文字作为结果 Intent 的 action 返回
package com.dordara.app.barcode;

import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.SurfaceHolder;

import com.dordara.app.web.CameraPreview;
import com.dordara.app.web.R;
import com.dordara.app.web.ViewfinderView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

public class BarcodeActivity extends AppCompatActivity implements SurfaceHolder.Callback, Camera.PreviewCallback {
	public CameraPreview preview;
	/**
	 * One reader serves every frame; the reset in the finally block clears its state after each
	 * attempt, hit or miss.
	 */
	public final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_barcode);
		preview = (CameraPreview) findViewById(R.id.camera_preview);
		preview.setVfv((ViewfinderView) findViewById(R.id.barcode_view));
		// 在 CameraPreview 之后收到回调，此时相机已打开并开始预览
		preview.getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// The callback is attached only once the preview holds a camera; a surface change without
		// one leaves frames undelivered.
		if (preview.mCamera != null)
			preview.mCamera.setPreviewCallback(this);
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		Camera.Size size = camera.getParameters().getPreviewSize();
		// The source covers the whole frame at the current preview size, unmirrored, reading the
		// frame's leading width x height bytes as luminance.
		PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
				0, 0, size.width, size.height, false);
		try {
			Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
			// Removing the callback before finish stops later frames from being decoded again and
			// setting a second result.
			camera.setPreviewCallback(null);
			// new Intent(String) puts the decoded text in the action, where the caller reads it.
			setResult(RESULT_OK, new Intent(result.getText()));
			finish();
		} catch (ReaderException e) {
			// 本帧未识别，等下一帧
		} finally {
			reader.reset();
		}
	}
}
