/*
 * Settings button for GroupPermissionDialog: it asks PermissionManager to open system settings and
 * passes a ReturnToGroupCallback holding this listener, so the callback can reach the dialog's
 * activity.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

import app.permission.PermissionManager;

public class GroupOpenSettingsListener implements OnClickListener{

    public final GroupPermissionDialog permissionDialog;

    public GroupOpenSettingsListener(final GroupPermissionDialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        PermissionManager.getInstance().openSettings(new ReturnToGroupCallback(this));
    }
}
