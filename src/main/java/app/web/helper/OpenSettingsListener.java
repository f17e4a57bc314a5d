/*
 * Settings button of PermissionDialog's final prompt: it opens system settings through
 * PermissionManager with a ReturnToAppCallback that keeps this listener and so the originating
 * dialog.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.permission.PermissionManager;

public class OpenSettingsListener implements OnClickListener{

    public final PermissionDialog permissionDialog;

    public OpenSettingsListener(final PermissionDialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        PermissionManager.getInstance()
                .openSettings(new ReturnToAppCallback(this));
    }
}
