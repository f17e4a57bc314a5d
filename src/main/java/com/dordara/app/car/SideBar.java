package com.dordara.app.car;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.dordara.app.web.R;

/**
 * 一个简单的快速索引列表
 * 
 */
public class SideBar extends View {

	public static String TAG = "E_SideBar";

	public SideBar(Context context) {
		super(context);
		init();
	}

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public SideBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public char[] indexLetters;

	public ListView listView;

	public TextView hintView;

	public SectionIndexer indexer = null;

	public final void init() {
		// These 23 entries map one-to-one onto equal bands of the view's height, top to bottom.
		indexLetters = new char[] { '#', 'A', 'B', 'C', 'D', 'F', 'G', 'H', 'J', 'K', 'L', 'M', 'N', 'O', 'P', 'Q',
				'R', 'S', 'T', 'W', 'X', 'Y', 'Z' };
		this.setBackgroundColor(0x44ffffff);
	}

	/**
	 * The list's adapter must already be set and must implement SectionIndexer, or the cast
	 * throws.
	 */
	public void bindViews(ListView listView, TextView hintView) {
		this.listView = listView;
		this.hintView = hintView;
		indexer = (SectionIndexer) listView.getAdapter();
	}

	@Override
	public void onDraw(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(0xFFA6A9AA);
		paint.setTextSize(getResources().getDimension(R.dimen.sideBar_textsize));
		paint.setTextAlign(Paint.Align.CENTER);

		// Here we get the height of the letters and the height of the
		// view itself so that we can determine the gaps between the
		// letters so as to fit them nicely in the view.
		float widthCenter = getMeasuredWidth() / 2;
		// Each letter gets an equal band with its baseline at the band's bottom. Height 690 gives
		// bands of 30, so 'A' (i = 1) is drawn at y = 60.
		float height = getMeasuredHeight() / indexLetters.length;
		for (int i = 0; i < indexLetters.length; i++) {
			float yPosition = (i + 1) * height;
			canvas.drawText(String.valueOf(indexLetters[i]), widthCenter, yPosition, paint);
		}
		super.onDraw(canvas);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		super.onTouchEvent(ev);
		/**
		 * MotionEvent reports the touch coordinates relative to the top-left
		 * corner of the control
		 */
		final int y = (int) ev.getY();
		final int height = getMeasuredHeight();
		/**
		 * its really easy for the user to "slip" of the side of your control.
		 * To compensate for this, we just clip the coordinate to be inside the
		 * bounds of our control.
		 */
		int index = y / (height / indexLetters.length);
		if (index >= indexLetters.length) {
			index = indexLetters.length - 1;
		} else if (index < 0) {
			hintView.setVisibility(View.INVISIBLE);
			index = 0;
		}
		if (ev.getAction() == MotionEvent.ACTION_DOWN || ev.getAction() == MotionEvent.ACTION_MOVE) {
			// Index 0 ('#') shows no hint letter.
			if (index > 0) {
				hintView.setText(String.valueOf(indexLetters[index]));
				hintView.setVisibility(View.VISIBLE);
			} else {
				hintView.setVisibility(View.INVISIBLE);
			}

			/**
			 * Translate the indexLetter[ ] to a section int that indexer uses
			 */
			if (indexer == null) {
				indexer = (SectionIndexer) listView.getAdapter();
			}

			// The char widens to its code as the section number. A result of -1 means no section,
			// so the touch is consumed without scrolling.
			int position = indexer.getPositionForSection(indexLetters[index]);
			if (position == -1) {
				/**
				 * return true here to consume the event but do nothing
				 */
				return true;
			}
			listView.setSelection(position);
		} else {
			hintView.setVisibility(View.INVISIBLE);
		}
		// Returning true on ACTION_DOWN keeps the following move and up events coming to this
		// view.
		return true;
	}
}
