/*
 * Previews one photo and hands the user's choice back through MyApplication.instance.sharedParams
 * rather than through intent extras. onCreate takes the "uri" and "b" params: an http or file path
 * is loaded asynchronously, and otherwise the base64 bytes are decoded and fitted to the screen
 * with the image matrix. The buttons cancel, delete, rotate the view by 90 degrees per tap, mark
 * the photo with "first", or save. Save writes a rotated JPEG back into "b" together with its "w"
 * and "h". Every result except plain cancel sets RESULT_OK on a MainActivity intent, so the caller
 * reads the outcome from the shared params.
 */
package com.dordara.app.kw;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.view.Display;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import app.car.BaseActivity;
import app.kw.ui.ImageShowListener;
import app.web.helper.QueryParams;
import app.web.helper.ZoomTouchListener;
import com.dordara.app.web.MainActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.io.ByteArrayOutputStream;
import java.net.URLDecoder;

public class ShowPicActivity extends BaseActivity {

	public ImageView iv_picsource;
	public String path;
	public String imageBase64;
	/**
	 * The decoded bitmap size, set in the base64 branch of onCreate. It serves as the rotation
	 * pivot and as the source rectangle when saving.
	 */
	public int imgWidth, imgHeight;
	/**
	 * Counts 90-degree taps; save rotates by rotateCount * 90, so 5 taps give 450 degrees, the
	 * same as 90.
	 */
	public int rotateCount = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_show_pic);
		setTitle("照片预览");
		iv_picsource = (ImageView) findViewById(R.id.cutpic_source);
		TextView picinfo_tv = (TextView) findViewById(R.id.picinfo_tv);
		iv_picsource.setOnTouchListener(new ZoomTouchListener());

		// The sell-car form passes its photo as the "uri" extra instead of sharedParams.
		if (getIntent().hasExtra("uri"))
			MyApplication.instance.sharedParams = new QueryParams("uri=" + getIntent().getParcelableExtra("uri"));
		path = MyApplication.instance.sharedParams.params.get("uri");
		// An absent "uri" becomes empty, so startsWith and decode never see null.
		path = path == null ? "" : path;
		try {
			// If decoding fails, the exception is swallowed and path keeps its undecoded value.
			path = URLDecoder.decode(path, "UTF-8");
		} catch (Exception e) {
		}
		imageBase64 = MyApplication.instance.sharedParams.params.get("b");
		imageBase64 = imageBase64 == null ? "" : imageBase64;
		// Subtracted from the screen height so the image fits below the status bar; it is 0 when
		// the caller sends no such extra.
		int statusBarHeight = getIntent().getIntExtra("statusBarHeight", 0);
		try {
			long size = 0;
			// Remote and file images are loaded by ImageLoader with ImageShowListener; the sizing
			// below applies only to base64 data.
			if (path.startsWith("http") || path.startsWith("file")) {
				ImageLoader.getInstance().loadImage(path, null, null,
						new ImageShowListener(this, statusBarHeight, picinfo_tv));
			} else {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// A full decode is done, so outWidth and outHeight hold the real pixel size
				// afterwards.
				opts.inJustDecodeBounds = false;
				if (!imageBase64.isEmpty()) {
					byte[] bytes = Base64.decode(imageBase64, Base64.NO_WRAP);
					// The decoded byte count, later shown in whole KB: 2500 bytes shows as "2KB".
					size = bytes.length;
					iv_picsource.setImageBitmap(BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts));
				}
				imgWidth = opts.outWidth;
				imgHeight = opts.outHeight;
				Matrix matrix = iv_picsource.getImageMatrix();
				Display display = getWindowManager().getDefaultDisplay();
				int scrWidth = display.getWidth();
				int scrHeight = display.getHeight() - statusBarHeight;
				float sX = (float) scrWidth / imgWidth;
				float sY = (float) scrHeight / imgHeight;
				// Example: a 1080x1800 screen and a 2160x1200 image give sX 0.5 and sY 1.5, so s
				// is 0.5 and the width limits the fit.
				float s = sX < sY ? sX : sY;// 取较小的缩放比例以适应屏幕
				// With that example the translate is (-540, 200). The half scale about the image
				// centre (1080, 600) then maps x 0..2160 onto 0..1080, centring the image
				// horizontally and placing it a third of the way down.
				matrix.setTranslate((scrWidth - imgWidth) / 2, (scrHeight - imgHeight) / 3);
				matrix.preScale(s, s, imgWidth / 2, imgHeight / 2);
				iv_picsource.setImageMatrix(matrix);
				// Shows the size as "width*height" on one line and the kilobytes below it.
				picinfo_tv.setText(imgWidth + "*" + imgHeight + "\n" + size / 1024 + "KB");
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void clickHandler(View v) {
		Intent intent;
		switch (v.getId()) {
		case R.id.showpic_btn1: // 取消
			finish();
			break;
		case R.id.showpic_btn2: { // 删除图片
			// The result is passed back through the shared params; the intent only carries
			// RESULT_OK. The sell-car form gets result 1 with its "uri" extra back.
			MyApplication.instance.sharedParams.params.put("gn", "del");
			intent = new Intent(this, MainActivity.class);
			setResult(RESULT_OK, intent);
			if (getIntent().hasExtra("uri"))
				setResult(1, getIntent());
			finish();
			break;
		}
		case R.id.showpic_btn3: // 旋转图片
			Matrix matrix = iv_picsource.getImageMatrix();
			Matrix newMatrix = new Matrix();
			newMatrix.set(matrix);
			// The rotation is applied about the image centre to a copy of the current matrix,
			// keeping any zoom or pan. Only the display changes until save.
			newMatrix.preRotate(90, imgWidth / 2, imgHeight / 2);
			iv_picsource.setImageMatrix(newMatrix);
			rotateCount++;
			break;
		case R.id.showpic_btn4: {
			// Sets "gn" to "first" in the shared params and returns RESULT_OK, like delete does
			// with "del".
			MyApplication.instance.sharedParams.params.put("gn", "first");
			intent = new Intent(this, MainActivity.class);
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
		case R.id.showpic_btn5: { // 保存图片
			// With no net rotation the screen simply finishes without setting a result, so the
			// caller gets Android's default RESULT_CANCELED.
			if (rotateCount % 4 != 0) { // 图片有旋转过
				Matrix m = new Matrix();
				m.setRotate(rotateCount * 90, imgWidth / 2, imgHeight / 2);// 旋转一定角度
				// This cast works only when the ImageView holds a BitmapDrawable, as
				// setImageBitmap in the base64 branch provides.
				Bitmap b = ((BitmapDrawable) (iv_picsource.getDrawable())).getBitmap();/*
																						 * 将
																						 * imageview
																						 * 中DRawable对象转换为bitmap
																						 */
				Bitmap bm = Bitmap.createBitmap(b, 0, 0, imgWidth, imgHeight, m, true);
				// The rotated bitmap is compressed to JPEG at quality 90 in memory. "w" and "h"
				// are the rotated size, so an 800x600 image turned once is stored as 600x800.
				ByteArrayOutputStream out1 = new ByteArrayOutputStream();
				bm.compress(Bitmap.CompressFormat.JPEG, 90, out1);
				MyApplication.instance.sharedParams.params.put("w", "" + bm.getWidth());
				MyApplication.instance.sharedParams.params.put("h", "" + bm.getHeight());
				MyApplication.instance.sharedParams.params.put("b",
						Base64.encodeToString(out1.toByteArray(), Base64.NO_WRAP));
				// After recycling, the saved image exists only as the base64 string in "b".
				bm.recycle();
				intent = new Intent(this, MainActivity.class);
				setResult(RESULT_OK, intent);
			}
			finish();
			break;
		}
		}
	}

}
