/*
 * Positive button of PermissionDialog's rationale dialog: it asks again for the same single
 * permission, using the dialog's requestCode as index into ActivityUtil.permissions.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class GrantClickListener implements OnClickListener {

    public final PermissionDialog permissionDialog;

    public GrantClickListener(final PermissionDialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    // 授权
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        ActivityUtil.requestPermissionAt(permissionDialog.requestCode, permissionDialog.activity);
    }
}
