/*
 * A WebView that must be created by a MainActivity. Every constructor casts its context and calls
 * initSettings, which enables JavaScript and zoom, exposes a JsInterface named "Android" bound to
 * the activity's uiHandler, and installs the chrome and page clients. While the page is scrolled
 * sideways, the activity's sliding menu ignores touches, and at the left edge the mode from
 * MyApplication returns.
 */
package com.dordara.app.web;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import app.data.AppChromeClient;
import app.data.JsInterface;
import app.data.PageTimeoutHandler;
import app.data.ProgressWebViewClient;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.Timer;

public class MyWebView extends WebView {
  public String logTag = "E_MyWebView";
  public String jspUrl;
  public boolean clearHistory = false;
  public MainActivity activity;
  public Timer timer;
  public Handler handler = new PageTimeoutHandler(this);
  public int timeoutMs = 15000;
  public boolean loaded = false;

  public MyWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    // Any other Context type fails this cast with a ClassCastException.
    activity = (MainActivity) context;
    initSettings();
  }

  public MyWebView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    activity = (MainActivity) context;
    initSettings();
  }

  public MyWebView(Context context) {
    super(context);
    activity = (MainActivity) context;
    initSettings();
  }
  @TargetApi(Build.VERSION_CODES.HONEYCOMB)
  public void initSettings() {
    jspUrl = activity.getResources().getString(R.string.url_jsp);
    WebSettings settings = getSettings();
    settings.setJavaScriptEnabled(true);
    settings.setUseWideViewPort(true);
    settings.setBuiltInZoomControls(true);
    settings.setSupportZoom(true);
    // Pinch zoom stays available while the on-screen zoom buttons are hidden.
    settings.setDisplayZoomControls(false);
    requestFocus();
    this.addJavascriptInterface(new JsInterface(activity, activity.uiHandler), "Android");
    setWebChromeClient(new AppChromeClient());

    setWebViewClient(new ProgressWebViewClient(this));
    requestFocus();
  }

  @Override
  public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
    super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
    //网页横向滚动后改用模式2，回到左边界时恢复设置的滑动菜单方式
    SlidingMenu menu;
    int touchMode;
    // A scrollX of 0 means the page is back at its left edge.
    if (scrollX == 0) {
      menu = activity.getSlidingMenu();
      touchMode = MyApplication.instance.getSlideMode();
    } else {
      menu = activity.getSlidingMenu();
      touchMode = SlidingMenu.TOUCHMODE_NONE;
    }
    menu.setTouchModeAbove(touchMode);
  }


  public void setClearHistory(boolean clearHistory) {
	    this.clearHistory = clearHistory;
  }

}
