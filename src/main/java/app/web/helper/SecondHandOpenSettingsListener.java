package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.permission.PermissionManager;

public class SecondHandOpenSettingsListener implements OnClickListener{

    public final SecondHandPermissionDialog wcs;

    public SecondHandOpenSettingsListener(final SecondHandPermissionDialog wcs) {
        this.wcs = wcs;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        PermissionManager.getInstance().openSettings(new ReturnToSecondHandCallback(this));
    }
}
