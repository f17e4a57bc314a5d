/*
 * Touch listener for the series list: any move event hides both the series list and the model list
 * of SellCarSelectPpActivity.
 */
package app.kw.ui;

import android.view.MotionEvent;
import android.view.View;

import com.dordara.app.kw.SellCarSelectPpActivity;

/**
 * 选择品牌页面车系列表触摸监听
 */
public class PpListTouchListener implements View.OnTouchListener {
    public final SellCarSelectPpActivity activity;

    public PpListTouchListener(SellCarSelectPpActivity activity) {
        super();
        this.activity = activity;
    }

    /**
     * @param v
     *            菜单列表（车系）元素
     * @param event
     *            触摸事件参数
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_MOVE) { // 用户在屏幕滑动时隐藏所有的列表（包括车型）
            activity.seriesListView.setVisibility(View.GONE);
            activity.modelListView.setVisibility(View.GONE);
        }
        // Returning false leaves the event unconsumed, so the list still handles it and scrolls
        // normally.
        return false;
    }
}
