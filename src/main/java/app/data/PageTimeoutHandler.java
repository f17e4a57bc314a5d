/*
 * Handles the page timeout for a MyWebView. On message 14, a page that has not finished loading
 * and is below 100 progress is stopped and replaced by the bundled error page.
 */
package app.data;

import android.os.Handler;
import android.os.Message;

import com.dordara.app.web.MyWebView;

public class PageTimeoutHandler extends Handler {

    public final MyWebView webView;
    public PageTimeoutHandler(MyWebView webView){
        this.webView = webView;
    }

    @Override
    public void handleMessage(Message msg) {
        if(msg.what == 14){
            if(!webView.loaded && webView.getProgress() < 100){
                webView.stopLoading();
                webView.loadUrl("file:///android_asset/error.html");
            }
        }
    }

}
