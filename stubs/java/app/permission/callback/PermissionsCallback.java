// Stand-in for the app.permission library (served by no registry): result of a multi-permission request.
package app.permission.callback;

import app.permission.model.PermissionInfo;

public interface PermissionsCallback {
    void onGranted(PermissionInfo[] permissionInfos);

    void onDenied(PermissionInfo[] permissionInfos);
}
