/*
 * Settings button for SecondHandPermissionDialog: it asks PermissionManager to open system
 * settings and passes a ReturnToSecondHandCallback holding this listener, so the callback reaches
 * the dialog's activity.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.permission.PermissionManager;

public class SecondHandOpenSettingsListener implements OnClickListener{

    public final SecondHandPermissionDialog permissionDialog;

    public SecondHandOpenSettingsListener(final SecondHandPermissionDialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        PermissionManager.getInstance().openSettings(new ReturnToSecondHandCallback(this));
    }
}
