/*
 * Handles the result of a single permission request made by ActivityUtil.requestPermissionAt. A
 * grant sets the application flag for the request code. A denial shows one of two dialogs
 * depending on whether a rationale may be shown. The rationale dialog's grant button re-requests
 * through a fresh PermissionDialog with the same code, so the cycle can repeat, while the other
 * dialog sends the user to system settings.
 */
package app.web.helper;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.dordara.app.web.MyApplication;

import app.permission.callback.PermissionCallback;
import app.permission.model.PermissionInfo;

/**
 * 自定义权限请求提示框.
 *
 */
public final class PermissionDialog implements PermissionCallback {

    /**
     * 请求授权的对应的请求码，就是ActivityUtil里的数组对应的下标.
     */
    public final int requestCode;

    /**
     * activity.
     */
    public final Activity activity;

    /**
     * 组装.
     *
     * @param requestCode requestCode
     * @param activity    activity
     */
    public PermissionDialog(final int requestCode, final Activity activity) {
        this.requestCode = requestCode;
        this.activity = activity;
    }

    /**
     * 已授权：置位请求码对应的标志（0 相机 cameraGranted，1 电话 phoneGranted，3 读存储 readStorageGranted）.
     */
    @Override
    public void onGranted(final PermissionInfo permissionInfo) {
        // Index 2 and any other code match no case, so no flag is set for them; a grant with index
        // 3, for example, sets only readStorageGranted.
        switch (requestCode) {
            case 0: MyApplication.instance.cameraGranted = true; break;
            case 1: MyApplication.instance.phoneGranted = true; break;
            case 3: MyApplication.instance.readStorageGranted = true; break;
        }
    }

    @Override
    public void onDenied(final PermissionInfo permissionInfo) {
        // Every denial goes to showDialog; nothing is recorded, and flags already set stay set.
        showDialog(permissionInfo);
    }

    /**
     * Method: showDialog.
     *
     * @param permissionInfo permission info
     *                       <p>
     */
    public void showDialog(final PermissionInfo permissionInfo) {
        // 标志位 2：提示后可重新请求该权限
        boolean restrict = (permissionInfo.flags & PermissionInfo.SHOW_RATIONALE) != 0;
        Dialog dialog = null;
        // With the rationale bit set, the permission can still be requested in the app, so the
        // positive button re-requests it; without the bit only the settings path remains.
        if (restrict) {
            dialog = new AlertDialog.Builder(activity)
                    .setTitle("提示")
                    .setMessage("如果您拒绝授权，您将无法使用此功能，请点击授权")
                    .setPositiveButton("授权",
                            new GrantClickListener(this))
                    .setNegativeButton("取消",
                            new NoopClickListener(this)).create();
            if (!activity.isFinishing()) {
                dialog.show();
            }
            // Returning here keeps the settings dialog from also being built and shown.
            return;
        }
        // 其他情况，导航至设置页面，提示授权。
        String name = permissionInfo.getName();
        dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                .setMessage(name + "未授权，请前往设置－>权限管理，打开" + name + "。")
                .setPositiveButton("去设置",
                        new OpenSettingsListener(this))
                .setNegativeButton("取消",
                        new GrantFailedToastListener(this)).create();
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

}
