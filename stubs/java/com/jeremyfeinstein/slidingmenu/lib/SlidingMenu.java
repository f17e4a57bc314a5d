// Stand-in for the sliding-menu library (served by no registry): a FrameLayout holding the content (above) and the menu (behind), with only the members the app calls.
package com.jeremyfeinstein.slidingmenu.lib;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

public class SlidingMenu extends FrameLayout {
    public static final int TOUCHMODE_MARGIN = 0;
    public static final int TOUCHMODE_FULLSCREEN = 1;
    public static final int TOUCHMODE_NONE = 2;

    private final FrameLayout above;
    private final FrameLayout behind;
    private int shadowWidth;
    private int behindOffset;
    private float fadeDegree;
    private int touchModeAbove = TOUCHMODE_MARGIN;
    private float downX;
    private final int touchSlop;

    public SlidingMenu(Context context) {
        super(context);
        above = new FrameLayout(context);
        behind = new FrameLayout(context);
        behind.setVisibility(View.GONE);
        addView(above, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(behind, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setContent(View view) {
        above.removeAllViews();
        above.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setMenu(View view) {
        behind.removeAllViews();
        behind.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setShadowWidth(int width) {
        shadowWidth = width;
    }

    public void setShadowDrawable(int resId) {
    }

    /** The menu leaves this much of the content visible on its right. */
    public void setBehindOffsetRes(int resId) {
        behindOffset = getContext().getResources().getDimensionPixelSize(resId);
        ((LayoutParams) behind.getLayoutParams()).rightMargin = behindOffset;
        behind.requestLayout();
    }

    public void setFadeDegree(float degree) {
        fadeDegree = degree;
    }

    public void setTouchModeAbove(int mode) {
        touchModeAbove = mode;
    }

    public int getTouchModeAbove() {
        return touchModeAbove;
    }

    public boolean isMenuShowing() {
        return behind.getVisibility() == View.VISIBLE;
    }

    public void showMenu() {
        behind.setVisibility(View.VISIBLE);
        // The part of the content left visible is dimmed by the fade degree.
        above.setAlpha(1f - fadeDegree);
    }

    public void showContent() {
        behind.setVisibility(View.GONE);
        above.setAlpha(1f);
    }

    public void toggle() {
        if (isMenuShowing())
            showContent();
        else
            showMenu();
    }

    /** A horizontal swipe opens (rightwards, from where the touch mode allows) or closes the menu; a tap right of an open menu closes it. */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = ev.getX() - downX;
                if (isMenuShowing()) {
                    if (dx < -touchSlop) {
                        showContent();
                        return true;
                    }
                } else if (dx > touchSlop && touchAllowed(downX)) {
                    showMenu();
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (isMenuShowing() && downX > getWidth() - behindOffset) {
                    showContent();
                    return true;
                }
                break;
        }
        return false;
    }

    private boolean touchAllowed(float x) {
        if (touchModeAbove == TOUCHMODE_FULLSCREEN)
            return true;
        if (touchModeAbove == TOUCHMODE_MARGIN)
            return x < Math.max(shadowWidth, getWidth() / 10);
        return false;
    }
}
