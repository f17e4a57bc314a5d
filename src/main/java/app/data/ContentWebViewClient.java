/*
 * Tracks page loading for a WebContentActivity. It toggles the progress indicator and the loaded
 * flag, arms a load timeout on a fresh Timer for network pages, and cancels that timeout when a
 * page finishes. It also toasts load errors and hands tel links to the system.
 */
package app.data;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.dordara.app.web.WebContentActivity;

import java.util.Timer;

public class ContentWebViewClient extends WebViewClient {

    public final WebContentActivity activity;

    public ContentWebViewClient(WebContentActivity activity){
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        activity.setSupportProgressBarIndeterminateVisibility(false);

        activity.loaded = true;
        // History is cleared after every finished page, so the WebView keeps no back history.
        view.clearHistory();
        activity.timer.cancel();
        activity.timer.purge();
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        activity.setSupportProgressBarIndeterminateVisibility(true);

        activity.loaded = false;
        // Local file and about pages get no timeout. For other pages, any queued 14 is dropped and
        // the old Timer, which cannot be reused once cancelled, is replaced before the task is
        // scheduled after timeoutMs.
        if(!url.startsWith("file") && !url.startsWith("about")) {
            activity.handler.removeMessages(14);
            activity.timer.cancel();
            activity.timer = new Timer();
            ContentTimeoutTask tt = new ContentTimeoutTask(this);
            activity.timer.schedule(tt, activity.timeoutMs);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
                                String failingUrl) {
        Toast.makeText(activity, "Oh no! " + description, Toast.LENGTH_SHORT).show();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url != null && url.startsWith("tel")) {
            // tel links go to whatever app handles ACTION_VIEW instead of loading in the WebView.
            // Every other URL loads normally.
            view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            return true;
        }
        return false;
    }

}
