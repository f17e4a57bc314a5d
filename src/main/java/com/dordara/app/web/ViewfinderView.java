// 取景框：在 frame 区域内画引导图，框外变暗
package com.dordara.app.web;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
	public Bitmap bitmap;
	public Rect frame;
	public final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setBitmap(Bitmap bitmap) {
		this.bitmap = bitmap;
		// postInvalidate lets either setter run off the UI thread; the redraw happens later on it.
		postInvalidate();
	}

	public void setFrameRect(Rect frame) {
		this.frame = frame;
		postInvalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (frame == null) {
			// Until a frame is set nothing is drawn, not even the dimming.
			return;
		}
		int width = getWidth(), height = getHeight();
		// Translucent black; the four rectangles cover the top strip, the left and right sides
		// beside the frame, and the bottom strip, leaving the frame itself undimmed.
		paint.setColor(0x60000000);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);
		if (bitmap != null) {
			// A null source rectangle scales the whole bitmap into frame.
			canvas.drawBitmap(bitmap, null, frame, paint);
		}
	}
}
