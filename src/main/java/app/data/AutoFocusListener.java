/*
 * After each autofocus pass, whatever its outcome, passes focusId to activity.sp.play and
 * schedules message 18 on the activity handler 1.5 seconds later, removing any pending 18 first so
 * only one stays queued.
 */
package app.data;

import android.hardware.Camera;

import com.dordara.app.web.TradActivity;

public class AutoFocusListener implements Camera.AutoFocusCallback {

    public final TradActivity activity;

    public AutoFocusListener(TradActivity a){
        this.activity = a;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        activity.sp.play(activity.focusId,
                0.5f, 0.5f, 1, 0, 1);
        activity.handler.removeMessages(18);
        activity.handler.sendEmptyMessageDelayed(18, 1500);
    }
}
