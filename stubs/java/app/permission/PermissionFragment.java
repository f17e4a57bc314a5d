// Stand-in for the app.permission library (served by no registry): headless fragment that receives permission and settings results.
package app.permission;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.SparseArray;

import app.permission.callback.IntentCallback;
import app.permission.callback.PermissionsCallback;

public class PermissionFragment extends Fragment {
    private static final String TAG = "app.permission.PermissionFragment";

    private final SparseArray<Object[]> pending = new SparseArray<>();
    private int nextCode = 1;

    static PermissionFragment get(Activity activity) {
        FragmentManager manager = activity.getFragmentManager();
        PermissionFragment fragment = (PermissionFragment) manager.findFragmentByTag(TAG);
        if (fragment == null) {
            fragment = new PermissionFragment();
            manager.beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
            manager.executePendingTransactions();
        }
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    void request(String[] permissions, String[] missing, PermissionsCallback callback) {
        int code = nextCode++;
        pending.put(code, new Object[]{permissions, callback});
        requestPermissions(missing, code);
    }

    void openSettings(IntentCallback callback) {
        int code = nextCode++;
        pending.put(code, new Object[]{callback});
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", getActivity().getPackageName(), null));
        startActivityForResult(intent, code);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Object[] entry = pending.get(requestCode);
        if (entry == null) {
            return;
        }
        pending.remove(requestCode);
        String[] asked = (String[]) entry[0];
        PermissionsCallback callback = (PermissionsCallback) entry[1];
        if (PermissionManager.collect(asked, getActivity(), false).length == 0) {
            callback.onGranted(PermissionManager.collect(asked, getActivity(), true));
        } else {
            callback.onDenied(PermissionManager.collect(asked, getActivity(), false));
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Object[] entry = pending.get(requestCode);
        if (entry == null) {
            return;
        }
        pending.remove(requestCode);
        ((IntentCallback) entry[0]).onResult(data);
    }
}
