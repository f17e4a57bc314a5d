/*
 * Cancel button for GroupPermissionDialog's prompt: it shows a long failure toast on that dialog's
 * activity and leaves storageGranted as it was.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.widget.Toast;

public class GroupGrantFailedToastListener implements OnClickListener{

    public final GroupPermissionDialog permissionDialog;

    public GroupGrantFailedToastListener(final GroupPermissionDialog permissionDialog) {
        this.permissionDialog = permissionDialog;
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        Toast.makeText(permissionDialog.activity, "授权失败", Toast.LENGTH_LONG).show();
    }
}
