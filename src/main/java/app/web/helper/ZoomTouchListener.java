/*
 * Lets two fingers scale the image of the ImageView it is attached to, by editing a copy of the
 * view's image matrix and writing it back after each event. A first touch copies the current
 * matrix; a second finger records the start distance and midpoint. Each move rescales from the
 * matrix saved at that moment, so the scale does not compound between moves. A one-finger move
 * returns false before the matrix is applied, so no drag happens.
 */
package app.web.helper;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * 
 * 项目描述：   响应缩放的类
 *
 */
public class ZoomTouchListener implements View.OnTouchListener {
    public Matrix matrix = new Matrix();
    public Matrix savedMatrix = new Matrix();
    /**
     * 0 means idle; the mode becomes MODE_DRAG after the first finger and MODE_ZOOM after a second
     * finger more than 10 pixels away.
     */
    public int mode = 0;// 初始状态
    private static final int MODE_DRAG = 1;// 拖动
    private static final int MODE_ZOOM = 2;// 缩放
    public PointF start = new PointF(); // 开始点
    public PointF mid = new PointF();// 两指中点
    public float oldDist = 1f; // 两跟手指的初始距离
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Attach this only to an ImageView; any other view makes this cast throw
        // ClassCastException.
        ImageView imageView = (ImageView)v;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:// 主点按下
                // Starting from the view's current matrix keeps the zoom from earlier gestures.
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                start.set(event.getX(), event.getY());
                mode = MODE_DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:// 副点按下
                oldDist = spacing(event);
                // Fingers 10 pixels or less apart do not start a zoom, which also keeps oldDist
                // away from zero before it becomes a divisor.
                if (oldDist > 10f) {
                    savedMatrix.set(matrix);
                    mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
                    mode = MODE_ZOOM;
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:// 副点松开
                // Lifting either finger ends the gesture; later moves change nothing until a new
                // touch begins.
                mode = 0;
                break;
            case MotionEvent.ACTION_UP:// 主点松开
                mode = 0;
                break;
            case MotionEvent.ACTION_MOVE:// 移动
                if (mode == MODE_DRAG) {
                    return false;
                } else if (mode == MODE_ZOOM) {
                    float newDist = spacing(event);
                    if (newDist > 10f) {
                        matrix.set(savedMatrix);
                        // The scale is relative to the start distance: fingers 100 pixels apart
                        // moving to 150 give 1.5, applied around mid to savedMatrix, so the next
                        // move recomputes from the same base.
                        float scale = newDist / oldDist;
                        matrix.postScale(scale, scale, mid.x, mid.y);
                    }
                }
                break;
        }

        // Every handled event writes the matrix back, even when it is unchanged.
        imageView.setImageMatrix(matrix);
        return true;
    }

    /** 计算两点距离 */
    public final float spacing(MotionEvent event) {
        // Only pointers 0 and 1 are measured, so a third finger has no effect on the distance.
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return (float) Math.sqrt(x * x + y * y);
    }
}
