/*
 * Drives page loading for a MyWebView. Each start shows progress and sets the sliding menu's touch
 * mode; for network URLs it also remembers the URL and arms a load timeout. Each finish clears the
 * timeout and updates history and cache mode. Timeouts travel from PageTimeoutTask to the view's
 * handler as message 14, and load errors switch to the bundled error page while lastUrl keeps the
 * failed address.
 */
package app.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.MyWebView;

import java.util.Timer;

public class ProgressWebViewClient extends WebViewClient {

    public final MyWebView webView;

    public ProgressWebViewClient(MyWebView webView){
        this.webView = webView;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        webView.activity.setSupportProgressBarIndeterminateVisibility(true);
        webView.activity.getSlidingMenu().setTouchModeAbove(MyApplication.instance.getSlideMode());

        webView.loaded = false;
        if(!url.startsWith("file") && !url.startsWith("about")) {
            MyApplication.instance.lastUrl = url;
            // Drops a timeout already queued by an earlier load and cancels its Timer, then starts
            // a new Timer, since a cancelled Timer cannot be rescheduled.
            webView.handler.removeMessages(14);
            if(webView.timer!=null) webView.timer.cancel();
            webView.timer = new Timer();
            PageTimeoutTask tt = new PageTimeoutTask(this);
            webView.timer.schedule(tt, webView.timeoutMs);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        webView.activity.setSupportProgressBarIndeterminateVisibility(false);
    	webView.loaded = true;
        // History is cleared while the view's clearHistory flag is set, and the first finished
        // http page resets that flag below.
        if(webView.clearHistory){
            view.clearHistory();
        }
    	if(webView.timer!=null){
            webView.timer.cancel();
            webView.timer.purge();
        }
        // Cache mode returns to LOAD_DEFAULT after any page except about:blank.
        if(!"about:blank".equals(url)){
            view.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        }

        if(url.startsWith("http")){
            webView.clearHistory = false;
        }

    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        Toast.makeText(webView.activity, "网络出错"+description, Toast.LENGTH_SHORT).show();
        // Because the error page is a file URL, onPageStarted skips it and lastUrl keeps the
        // failing address.
        MyApplication.instance.lastUrl = failingUrl;
        view.loadUrl("file:///android_asset/error.html");
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Pages under jspUrl, and any other non-tel URL, load inside the WebView.
        if(url != null && url.startsWith(webView.jspUrl)){
            return false;
        } else if(url != null && url.startsWith("tel")){
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

}
