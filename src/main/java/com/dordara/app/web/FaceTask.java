// 人脸检测：照片中找人脸，按位置和大小给出 1 正常 / 2 请远一点 / 3 请近一点 / 4 请对准摄像头
package com.dordara.app.web;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.media.FaceDetector;
import android.os.AsyncTask;

public class FaceTask extends AsyncTask<byte[], Void, Integer> {
	public final FaceActivity activity;
	public final int type;

	public FaceTask(FaceActivity activity, int type) {
		this.activity = activity;
		this.type = type;
	}

	@Override
	public Integer doInBackground(byte[]... params) {
		// 缩小到长边约640再检测
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(params[0], 0, params[0].length, options);
		// Integer division: a 3264-pixel long side gives 3264 / 640 = 5, while sides below 1280
		// give 0 or 1, and the max keeps the factor at least 1.
		options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / 640);
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap photo = BitmapFactory.decodeByteArray(params[0], 0, params[0].length, options);
		if (photo == null) {
			// Bytes that do not decode count as 4.
			return 4;
		}
		// 照片按相机方向保存，依次试原图、转270度、转90度
		int[] degrees = {0, 270, 90};
		// The first rotation in which a face is found decides the result; later rotations are not
		// tried.
		for (int degree : degrees) {
			Matrix matrix = new Matrix();
			matrix.postRotate(degree);
			Bitmap rotated = Bitmap.createBitmap(photo, 0, 0, photo.getWidth(), photo.getHeight(), matrix, true);
			// FaceDetector 要求 RGB_565 且宽度为偶数
			Bitmap bitmap = Bitmap.createBitmap(rotated, 0, 0, rotated.getWidth() & ~1, rotated.getHeight())
					.copy(Bitmap.Config.RGB_565, false);
			// Room for one face, matching the detector's limit of 1; the width was made even by &
			// ~1, e.g. 481 becomes 480.
			FaceDetector.Face[] faces = new FaceDetector.Face[1];
			int found = new FaceDetector(bitmap.getWidth(), bitmap.getHeight(), 1).findFaces(bitmap, faces);
			if (found > 0) {
				PointF mid = new PointF();
				faces[0].getMidPoint(mid);
				float eyes = faces[0].eyesDistance();
				int w = bitmap.getWidth(), h = bitmap.getHeight();
				// 人脸中心须在照片中间区域
				if (mid.x < w / 4f || mid.x > w * 3 / 4f || mid.y < h / 4f || mid.y > h * 3 / 4f) {
					// Reached when the midpoint leaves the middle half: with w = 480, x must lie
					// in 120..360, and y likewise for the height.
					return 4;
				}
				// 两眼距离占照片宽度的比例判断远近
				if (eyes > w * 0.35f) {
					// With w = 480, an eye distance over 168 pixels gives 2, one under 57.6 gives
					// 3, and anything between gives 1.
					return 2;
				}
				if (eyes < w * 0.12f) {
					return 3;
				}
				return 1;
			}
		}
		return 4;
	}

	@Override
	public void onPostExecute(Integer code) {
		activity.handleEvent(code, type);
	}
}
