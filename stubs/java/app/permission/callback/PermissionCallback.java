// Stand-in for the app.permission library (served by no registry): result of a single permission request.
package app.permission.callback;

import app.permission.model.PermissionInfo;

public interface PermissionCallback {
    void onGranted(PermissionInfo permissionInfo);

    void onDenied(PermissionInfo permissionInfo);
}
