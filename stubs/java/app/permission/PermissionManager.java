// Stand-in for the app.permission library (served by no registry): checks and requests Android runtime permissions from the top activity and calls back.
package app.permission;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;

import com.dordara.app.web.MyApplication;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import app.permission.callback.IntentCallback;
import app.permission.callback.PermissionCallback;
import app.permission.callback.PermissionsCallback;
import app.permission.model.PermissionInfo;
import app.permission.model.PermissionRequest;

public class PermissionManager implements Application.ActivityLifecycleCallbacks {
    private static PermissionManager instance;

    private Activity topActivity;

    public static synchronized PermissionManager getInstance() {
        if (instance == null) {
            instance = new PermissionManager();
            MyApplication.instance.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /** Asks for one permission; calls back at once when it is already granted. */
    public void requestPermission(String permission, final PermissionCallback callback) {
        requestPermissions(new PermissionRequest(new String[]{permission}), new PermissionsCallback() {
            @Override
            public void onGranted(PermissionInfo[] permissionInfos) {
                callback.onGranted(permissionInfos[0]);
            }

            @Override
            public void onDenied(PermissionInfo[] permissionInfos) {
                callback.onDenied(permissionInfos[0]);
            }
        });
    }

    /** Asks for the missing permissions of the request; calls back at once when all are already granted. */
    public void requestPermissions(PermissionRequest request, PermissionsCallback callback) {
        List<String> missing = new ArrayList<>();
        for (String permission : request.permissions) {
            if (!isGranted(permission)) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            callback.onGranted(collect(request.permissions, null, true));
            return;
        }
        Activity activity = getTopActivity();
        if (activity == null) {
            callback.onDenied(collect(request.permissions, null, false));
            return;
        }
        PermissionFragment.get(activity).request(request.permissions,
                missing.toArray(new String[0]), callback);
    }

    /** Opens this app's details screen in the system settings; calls back when the user returns. */
    public void openSettings(IntentCallback callback) {
        Activity activity = getTopActivity();
        if (activity != null) {
            PermissionFragment.get(activity).openSettings(callback);
        }
    }

    static boolean isGranted(String permission) {
        return ContextCompat.checkSelfPermission(MyApplication.instance, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    /** Infos of the permissions, all of them when {@code all}, else only the denied ones. */
    static PermissionInfo[] collect(String[] permissions, Activity activity, boolean all) {
        List<PermissionInfo> infos = new ArrayList<>();
        for (String permission : permissions) {
            boolean granted = isGranted(permission);
            if (all || !granted) {
                int flags = granted ? PermissionInfo.GRANTED : 0;
                if (!granted && activity != null
                        && activity.shouldShowRequestPermissionRationale(permission)) {
                    flags |= PermissionInfo.SHOW_RATIONALE;
                }
                infos.add(new PermissionInfo(permission, flags));
            }
        }
        return infos.toArray(new PermissionInfo[0]);
    }

    private Activity getTopActivity() {
        if (topActivity == null || topActivity.isFinishing()) {
            topActivity = findResumedActivity();
        }
        return topActivity;
    }

    /** The activity that was already resumed before this manager started tracking. */
    private static Activity findResumedActivity() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            for (Object record : ((Map<?, ?>) activitiesField.get(thread)).values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                Field activityField = record.getClass().getDeclaredField("activity");
                activityField.setAccessible(true);
                Activity activity = (Activity) activityField.get(record);
                if (!pausedField.getBoolean(record) && activity != null && !activity.isFinishing()) {
                    return activity;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        topActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        if (activity == topActivity) {
            topActivity = null;
        }
    }
}
