/*
 * Fires on its Timer's thread and only posts message 14 to the owning client's activity handler,
 * where the page timeout check runs.
 */
package app.data;

import android.os.Message;

import java.util.TimerTask;

public class ContentTimeoutTask extends TimerTask {
    public final ContentWebViewClient owner;
    public ContentTimeoutTask(ContentWebViewClient vc){
        owner = vc;
    }
    @Override
    public void run() {
        Message m = new Message();
        m.what = 14;
        owner.activity.handler.sendMessage(m);
    }
}
