/*
 * Runs on its Timer's thread and only posts message 14 to the WebView's handler, so the timeout
 * check happens there.
 */
package app.data;

import android.os.Message;

import com.dordara.app.web.MyWebView;

import java.util.TimerTask;

public class PageTimeoutTask extends TimerTask {
    public final ProgressWebViewClient owner;
    public PageTimeoutTask(ProgressWebViewClient vc){
        owner = vc;
    }
    @Override
    public void run() {
        Message m = new Message();
        m.what = 14;
        owner.webView.handler.sendMessage(m);
    }
}
