/*
 * Cancel button of PermissionDialog's settings prompt: it shows a long failure toast on the
 * dialog's activity and requests nothing further.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

public class GrantFailedToastListener implements OnClickListener{

    public final PermissionDialog permissionDialog;

    public GrantFailedToastListener(final PermissionDialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Toast.makeText(permissionDialog.activity, "授权失败", Toast.LENGTH_LONG).show();
    }
}
