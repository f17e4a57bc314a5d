// Stand-in for the app.permission library (served by no registry): called when the settings screen returns.
package app.permission.callback;

import android.content.Intent;

public interface IntentCallback {
    void onResult(Intent intent);
}
