/*
 * Image-loader callback that shows a loaded bitmap in ShowPicActivity's picture view, fitted to
 * the screen area below a top offset. The bitmap is round-tripped through PNG, the decoded size is
 * stored on the activity, and a matrix built from that size scales and places the image. The info
 * view then gets the dimensions and the PNG size.
 */
package app.kw.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.view.Display;
import android.view.View;
import android.widget.TextView;

import com.dordara.app.kw.ShowPicActivity;

import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;

public class ImageShowListener extends SimpleImageLoadingListener {
	public final TextView infoView;
	public final ShowPicActivity activity;
	public final int topOffset;

	public ImageShowListener(ShowPicActivity activity, int topOffset,
			TextView infoView) {
		this.activity = activity;
		this.topOffset = topOffset;
		this.infoView = infoView;
	}

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
		Bitmap bm = bitmap;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The bitmap is re-encoded as lossless PNG and decoded again; pngBytes.length is the PNG size
		// shown in the info text.
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		byte[] pngBytes = out.toByteArray();
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = false;
		bm = BitmapFactory.decodeByteArray(pngBytes, 0, pngBytes.length, op);

		activity.iv_picsource.setImageBitmap(bm);
		// outWidth and outHeight are filled by the decode above, so they hold the decoded image's
		// pixel size.
		activity.imgWidth = op.outWidth;
		activity.imgHeight = op.outHeight;

		Matrix matrix = activity.iv_picsource.getImageMatrix();

		android.view.Display display = activity.getWindowManager()
				.getDefaultDisplay();// 屏幕显示
		int viewWidth = display.getWidth();
		int viewHeight = display.getHeight() - topOffset;

		// 适屏处理
		float scale;
		float scaleX = (float) viewWidth / activity.imgWidth;
		float scaleY = (float) viewHeight / activity.imgHeight;

		// The smaller ratio keeps the whole image visible, e.g. a 1080x1700 area and a 2160x1700
		// image give scaleX 0.5 and scaleY 1, so scale 0.5.
		if (scaleX < scaleY)
			scale = scaleX;
		else
			scale = scaleY;

		// Translate is set first and preScale is applied before it about the image centre, so the
		// image is scaled and then shifted. With the example above, the image spans 540..1620
		// after scaling and -540 moves it to 0..1080. Using a third of the vertical slack puts the
		// image above centre.
		matrix.setTranslate(
				(viewWidth - activity.imgWidth) / 2,
				(viewHeight - activity.imgHeight) / 3);
		matrix.preScale(scale, scale, activity.imgWidth / 2,
				activity.imgHeight / 2);
		activity.iv_picsource.setImageMatrix(matrix);
		// Shows width*height, then the PNG byte count in whole kilobytes, e.g. 2048 bytes gives
		// 2KB and 1500 gives 1KB.
		infoView.setText(activity.imgWidth + "*" + activity.imgHeight
				+ "\n" + pngBytes.length / 1024 + "KB");
	}
}
