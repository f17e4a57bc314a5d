/*
 * Once the intent result arrives, shows a long toast on the activity of the listener's permission
 * dialog; the returned intent itself is not read.
 */
package app.web.helper;

import android.content.Intent;
import android.widget.Toast;

import app.permission.callback.IntentCallback;

public class ReturnToAppCallback implements IntentCallback{

    public final OpenSettingsListener listener;

    public ReturnToAppCallback(final OpenSettingsListener listener) {
        this.listener = listener;
    }

    @Override
    public void onResult(final Intent intent) {
        Toast.makeText(listener.permissionDialog.activity, "返回示例应用", Toast.LENGTH_LONG).show();
    }
}
