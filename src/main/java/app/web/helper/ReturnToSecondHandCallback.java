package app.web.helper;

import android.content.Intent;
import android.widget.Toast;

import app.permission.callback.IntentCallback;

public class ReturnToSecondHandCallback implements IntentCallback{

    public final SecondHandOpenSettingsListener wcs;

    public ReturnToSecondHandCallback(final SecondHandOpenSettingsListener wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onResult(final Intent intent) {
        Toast.makeText(wcs.wcs.activity, "返回二手车流通", Toast.LENGTH_LONG).show();
    }
}
