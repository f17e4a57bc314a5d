/*
 * Cancel button for PermissionDialog's rationale dialog: the dialog closes, nothing else happens,
 * and the passed dialog is not kept.
 */
package app.web.helper;

import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;

public class NoopClickListener implements OnClickListener{

    public NoopClickListener(final PermissionDialog permissionDialog) {
    }

    @Override
    public void onClick(final DialogInterface dialog, final int which) {
        // 不授予

    }
}
