package com.dordara.app.web;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import app.data.CameraConfigurator;

import java.io.IOException;

/** A basic Camera preview class */
public class CameraPreview extends SurfaceView implements SurfaceHolder.Callback {
	public SurfaceHolder mHolder;
	public Camera mCamera;
	public int previewHeight = 0, previewWidth = 0;
	public int cameraFacing;
	public ViewfinderView vfv;

	public CameraPreview(Context context) {
		super(context);
		initHolder();
	}

	public CameraPreview(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A view inflated from XML needs an integer tag matching CameraInfo.facing. The
		// one-argument constructor leaves 0, the back camera.
		cameraFacing = Integer.parseInt(getTag().toString());
		initHolder();
		// Install a SurfaceHolder.Callback so we get notified when the
		// underlying surface is created and destroyed.
	}

	public void initHolder() {
		mHolder = getHolder();
		mHolder.addCallback(this);
		mHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	/**
	 * Sets the expected size for the preview stream so the view can scale the
	 * size accordingly to avoid distortion.
	 * 
	 * @param width
	 *            The width of the preview stream.
	 * @param height
	 *            The height of the preview stream.
	 */
	public void setPreviewSize(int width, int height) {
		if (width < 0 || height < 0) {
			throw new IllegalArgumentException("Size cannot be negative.");
		}

		// This variant can update the size only once; there shouldn't need to
		// be more updates.
		if (previewWidth == 0 || previewHeight == 0) {
			previewWidth = width;
			previewHeight = height;
			requestLayout();
		}
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);

		if (previewWidth == 0 || previewHeight == 0) {
			setMeasuredDimension(width, height);
			return;
		}

		// Force larger dimension to whichever direction will fill the view
		if (width < height * previewWidth / previewHeight) {
			setMeasuredDimension(width, width * previewHeight / previewWidth);
		} else {
			setMeasuredDimension(height * previewWidth / previewHeight, height);
		}
	}

	public void setVfv(ViewfinderView vfv) {
		this.vfv = vfv;
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The Surface has been created, now tell the camera where to draw the
		// preview.
		Camera camera = null;
		// The first camera with the wanted facing is opened; if none matches, mCamera stays null
		// and the preview stays empty.
		int n = Camera.getNumberOfCameras();
		for (int i = 0; i < n; ++i) {
			Camera.CameraInfo ci = new Camera.CameraInfo();
			Camera.getCameraInfo(i, ci);
			if (ci.facing == cameraFacing) {
				camera = Camera.open(i);
				break;
			}
		}
		mCamera = camera;
		try {
			if (mCamera != null)
				mCamera.setPreviewDisplay(holder);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		try {
			if (mCamera != null) {
				mCamera.release();
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {

		if (mHolder.getSurface() == null) {
			// preview surface does not exist
			return;
		}

		// stop preview before making changes
		try {
			mCamera.stopPreview();
			/*
			 * 设置预览窗口宽高
			 */
			Rect r = new Rect(w / 6, h / 7, (w * 2 / 3) + w / 6, h * 6 / 7);
			vfv.setFrameRect(r);
		} catch (Exception e) {
			// ignore: tried to stop a non-existent preview
		}

		// start preview with new settings
		try {
			mCamera.setPreviewDisplay(mHolder);
			// Configuration uses the new surface size before the preview starts; autofocus runs
			// once with no callback.
			CameraConfigurator.configurePreview(this, mCamera, w, h);
			mCamera.startPreview();
			mCamera.autoFocus(null);

		} catch (Exception e) {
		}
	}

}
