/*
 * Touch listener for the brand list that hides only the model list on a move event, leaving the
 * series list visible.
 */
package app.kw.ui;

import android.view.MotionEvent;
import android.view.View;

import com.dordara.app.kw.SellCarSelectPpActivity;

/**
 * 选择品牌页面品牌列表的触摸监听
 */
public class PpTouchListener implements View.OnTouchListener {
    public final SellCarSelectPpActivity activity;

    public PpTouchListener(SellCarSelectPpActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * @param v
     *            品牌列表元素
     * @param event
     *            触摸事件参数
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) { // 用户在屏幕滑动时
            activity.modelListView.setVisibility(View.GONE);
        }
        // Returning false leaves the event to the list, so scrolling still works.
        return false;
    }
}
