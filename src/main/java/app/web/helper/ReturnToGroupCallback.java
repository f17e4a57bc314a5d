/*
 * Runs when the user returns from the settings screen opened by GroupOpenSettingsListener; it only
 * shows a long toast on the dialog's activity and does not recheck any permission.
 */
package app.web.helper;

import android.content.Intent;
import android.widget.Toast;

import app.permission.callback.IntentCallback;

public class ReturnToGroupCallback implements IntentCallback{

    public final GroupOpenSettingsListener listener;

    public ReturnToGroupCallback(final GroupOpenSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(final Intent intent) {
        Toast.makeText(listener.permissionDialog.activity, "返回示例应用", Toast.LENGTH_LONG).show();
    }
}
