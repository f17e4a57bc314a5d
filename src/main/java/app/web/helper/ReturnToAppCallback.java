package app.web.helper;

import android.content.Intent;
import android.widget.Toast;

import app.permission.callback.IntentCallback;

public class ReturnToAppCallback implements IntentCallback{

    public final OpenSettingsListener wcs;

    public ReturnToAppCallback(final OpenSettingsListener wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onResult(final Intent intent) {
        Toast.makeText(wcs.wcs.activity, "返回示例应用", Toast.LENGTH_LONG).show();
    }
}
