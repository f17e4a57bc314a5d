/*
 * Handler created by BaseActivity that logs each message and forwards it to that activity's
 * dispatchMessage. With no Looper argument it binds to the creating thread's Looper.
 */
package app.web.helper;

import android.os.Handler;
import android.os.Message;

import common.log.DebugLog;

public class MessageHandler extends Handler {

    public final BaseActivity activity;

    public MessageHandler(final BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(final Message msg) {
        DebugLog.concat("handleMessage", msg);
        activity.dispatchMessage(msg);
    }

}
