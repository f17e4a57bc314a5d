/*
 * Result callback for the camera and storage request from ActivityUtil.requestCameraAndStorage. A
 * grant sets only the shared storageGranted flag; no camera flag is touched here. A denial lists
 * the denied names in a dialog offering settings or a failure toast.
 */
package app.web.helper;

import android.app.Activity;
import android.app.Dialog;
import android.support.v7.app.AlertDialog;

import com.dordara.app.web.MyApplication;

import app.permission.callback.PermissionsCallback;
import app.permission.model.PermissionInfo;

/**
 * 自定义权限请求提示框.
 *
 */
public final class SecondHandPermissionDialog implements PermissionsCallback {

    /**
     * activity.
     */
    public final Activity activity;

    /**
     * 组装.
     *
     * @param activity    activity
     */
    public SecondHandPermissionDialog(final Activity activity) {
        this.activity = activity;
    }

    /**
     * 提示未授权的权限.
     * @param permissionInfos permission info
     * <p>
     */
    @Override
    public void onDenied(final PermissionInfo[] permissionInfos) {
        // Builds a comma-separated list with no trailing comma; the message then adds a space
        // before its text, which the group dialog does not.
        StringBuilder sb = new StringBuilder();
        // 生成提示语
        for(int index=0; index<permissionInfos.length;index++){
            String name = permissionInfos[index].getName();
            sb.append(name);
            if(index!=permissionInfos.length-1){
                sb.append(",");
            }
        }
        // 导航至设置页面，提示授权。
        Dialog dialog = new AlertDialog.Builder(activity)
                .setTitle("提示")
                        // 文字描述
                .setMessage(sb.toString() + " 未授权，请前往设置－>权限管理，打开权限")
                .setPositiveButton("去设置",
                        new SecondHandOpenSettingsListener(this))
                .setNegativeButton("取消",
                        new SecondHandGrantFailedToastListener(this)).create();
        // The dialog is shown only while the activity is not finishing, since showing it on a
        // closing window can throw.
        if (!activity.isFinishing()) {
            dialog.show();
        }
    }

    @Override
    public void onGranted(PermissionInfo[] permissionInfos) {
        // Only a grant is recorded; a denial never clears storageGranted.
        MyApplication.instance.storageGranted = true;
    }
}
