/*
 * Runs on return from the settings screen opened by SecondHandOpenSettingsListener; it only shows
 * a long toast on that dialog's activity and does not recheck any permission.
 */
package app.web.helper;

import android.content.Intent;
import android.widget.Toast;

import app.permission.callback.IntentCallback;

public class ReturnToSecondHandCallback implements IntentCallback{

    public final SecondHandOpenSettingsListener listener;

    public ReturnToSecondHandCallback(final SecondHandOpenSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(final Intent intent) {
        Toast.makeText(listener.permissionDialog.activity, "返回二手车流通", Toast.LENGTH_LONG).show();
    }
}
