// Stand-in for the app.permission library (served by no registry): one permission's state (flags: 1 granted, 2 show rationale).
package app.permission.model;

import android.Manifest;

public class PermissionInfo {
    public static final int GRANTED = 1;
    public static final int SHOW_RATIONALE = 2;

    public final String permission;
    public int flags;

    public PermissionInfo(String permission, int flags) {
        this.permission = permission;
        this.flags = flags;
    }

    /** 权限的中文描述. */
    public String getName() {
        if (Manifest.permission.CAMERA.equals(permission)) {
            return "相机";
        } else if (Manifest.permission.READ_PHONE_STATE.equals(permission)) {
            return "电话";
        } else if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission)) {
            return "写入存储";
        } else if (Manifest.permission.READ_EXTERNAL_STORAGE.equals(permission)) {
            return "读取存储";
        }
        return permission;
    }
}
