/*
 * Starts runtime permission requests through the shared PermissionManager, each paired with a
 * callback dialog that records grants and explains denials. The two grouped requests ask for
 * several permissions at once, while requestPermissionAt asks for one entry of the permissions
 * table.
 */
package app.web.helper;

import android.Manifest;
import android.app.Activity;

import app.permission.PermissionManager;
import app.permission.model.PermissionRequest;

/**
 * Function: 动态申请权限操作的Util类.
 *
 */

public class ActivityUtil {
    /**
     * The index order here is the request code that PermissionDialog.onGranted reads: 0 camera, 1
     * phone state, 2 write storage, 3 read storage. An index outside 0 to 3 throws
     * ArrayIndexOutOfBoundsException in requestPermissionAt.
     */
    public static String[] permissions={
            Manifest.permission.CAMERA,
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    // 申请摄像头和读写权限
    public static void requestCameraAndStorage(Activity activity){
        PermissionManager manager= PermissionManager.getInstance();

        // This local array hides the static table, so only these three are asked for, and
        // SecondHandPermissionDialog receives the result.
        String permissions[]={
                Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionRequest request=new PermissionRequest(permissions);

        manager.requestPermissions(request,new SecondHandPermissionDialog(activity));
    }

    // 申请读写权限
    public static void requestStorage(Activity activity){
        PermissionManager manager= PermissionManager.getInstance();

        // The two storage permissions go out as one group, and GroupPermissionDialog handles the
        // outcome.
        String permissions[]={
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE
        };
        PermissionRequest request=new PermissionRequest(permissions);

        manager.requestPermissions(request,new GroupPermissionDialog(activity));
    }


    /**
     * 请求指定权限.
     *
     * @param index    权限对应的下标，请使用本Util类里的值，请勿传其他未知值
     * @param activity activity
     */
    public static void requestPermissionAt(final int index,
            final Activity activity) {
        PermissionManager.getInstance().requestPermission(permissions[index],
                new PermissionDialog(index, activity));
    }
}
