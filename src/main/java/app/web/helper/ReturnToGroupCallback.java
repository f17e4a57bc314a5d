package app.web.helper;

import android.content.Intent;
import android.widget.Toast;

import app.permission.callback.IntentCallback;

public class ReturnToGroupCallback implements IntentCallback{

    public final GroupOpenSettingsListener wcs;

    public ReturnToGroupCallback(final GroupOpenSettingsListener wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onResult(final Intent intent) {
        Toast.makeText(wcs.wcs.activity, "返回示例应用", Toast.LENGTH_LONG).show();
    }
}
