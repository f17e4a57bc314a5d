/*
 * Draws a horizontal crop band across the screen width by shading the areas above and below it,
 * and lets the user drag the band vertically. rectTop and rectHeight describe the band. Touches
 * move rectTop and clamp it between zero and maxHeight minus the band height. maxHeight starts as
 * the screen height and is replaced by the hosting CutPicActivity's computeMaxHeight on the first
 * touch or read.
 */
package com.dordara.app.kw;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.dordara.app.web.R;

public class CutPicView extends View {
	
	public Paint paint ;
	public Point screenSize; // 屏幕尺寸
	public String logTag="CutPicView";
	public int rectHeight; // 裁剪框的高
	public int viewWidth; // 裁剪框的宽
	public int maxHeight;  //裁剪框的最大高
	public int rectTop; //裁剪框与屏幕的距离
	public int bgColor;
	public float lastTouchY;
	
	public CutPicView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// In layout editors init is skipped, so paint and screenSize stay null, and onDraw returns
		// early for the same case.
		if (isInEditMode())
			return;
		init(context);
	}
	
	public CutPicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		if (isInEditMode())
			return;
		init(context);
	}
	
	public CutPicView(Context context) {
		super(context);
		if (isInEditMode())
			return;
		init(context);
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
	public void init(Context context) {
		Display display = ((WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay(); // 为获取屏幕宽、高
		screenSize = new Point();
		display.getSize(screenSize);
		maxHeight=screenSize.y;
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		Resources resources=getResources();
		int lineColor=resources.getColor(R.color.cutview_line);
		bgColor=resources.getColor(R.color.cutview_background);
		viewWidth= screenSize.x;
		//rect 600x800 .3/4的宽高比
		rectHeight= viewWidth*600/800;
		rectTop=100;
		paint.setColor(bgColor);
	}
	
	public int getCutHeight(){
		// A maxHeight still equal to the screen height means the activity's cap has not been
		// fetched yet. If the cast or the call fails, the screen height stays in place.
		if(maxHeight==screenSize.y){
			try {
				maxHeight=((CutPicActivity) getContext()).computeMaxHeight();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Applies the same clamp as dragging, so a band that was never dragged still returns an
		// in-range top.
		if(rectTop<0){
			rectTop=0;
		}
		if(rectTop+rectHeight>maxHeight){
			rectTop= maxHeight-rectHeight;
		}
		return rectTop;
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (isInEditMode()) {
			return;
		}
		// Only the regions above and below the band are filled with bgColor, which leaves the band
		// itself clear.
		canvas.drawRect(0, 0, viewWidth, rectTop, paint);
		canvas.drawRect(0, rectHeight+rectTop, viewWidth, screenSize.y, paint);
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {  
		super.onTouchEvent(event);
		// Down and up only record the finger position, so the first move is measured from where
		// the finger landed.
		if(event.getAction()==MotionEvent.ACTION_DOWN || event.getAction()==MotionEvent.ACTION_UP){
			lastTouchY=event.getY();
			if(this.maxHeight==screenSize.y){
			try {
				maxHeight=((CutPicActivity) getContext()).computeMaxHeight();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		}else if(event.getAction()==MotionEvent.ACTION_MOVE){
			// The value is positive when the finger moves up, so the band follows the finger. For
			// example, going from 500 to 470 gives 30, and rectTop drops by 30.
			int move_h=(int) (lastTouchY-event.getY());
			rectTop-=move_h;
			if(rectTop<0){
				rectTop=0;
			}
			if(rectTop+rectHeight>maxHeight){
				rectTop= maxHeight-rectHeight;
			}
			lastTouchY=event.getY();
			invalidate();
		}
		// Returning true keeps this view receiving the rest of the gesture.
		return true;
     } 
	
	/**
	 * change the rectHeight,then re-draw the rectangle.
	 */
	public void setRectHeight(int rectHeight) {
		// This does not re-clamp rectTop; the next move or getCutHeight call does that.
		this.rectHeight = rectHeight;
		invalidate();
	}
}
