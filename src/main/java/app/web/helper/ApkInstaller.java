/*
 * Prepares an install intent for a downloaded APK on behalf of the given activity. installApk
 * fills in the data URI, type and flags for the running Android version and returns true when the
 * caller may start the intent. On Android 8.0 and later without permission to install unknown
 * apps, it instead sends the user to that settings screen and returns false.
 */
package app.web.helper;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.widget.Toast;

import okhttp3.OkHttpClient;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

import java.io.File;

public class ApkInstaller {
	public Activity activity;
    public ProgressDialog progressDialog;

    public int stateError = 0;
    public int stateDownloading = 1;
    public int stateDownloaded = 2;
    public int stateStarted = 3;
    public int stateCancelled = 4;

    public volatile boolean cancelled = false;
    public String filePath;

    public final OkHttpClient httpClient = new OkHttpClient();
    public final Handler handler = new ActivityHandler(this);

    public boolean installApk(Intent intent, File file) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // setFlags replaces any flags already on the intent. On Android 7.0 and later the file
            // is exposed as a content URI whose authority is the package name plus
            // ".fileprovider", which must match a FileProvider declared for this app.
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            Uri apkUri;
            apkUri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.setDataAndType(apkUri, "application/vnd.android.package-archive");

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { // android 8.0 应用需要单独判断安装未知应用权限
                boolean hasInstallPermission = MyApplication.instance.getPackageManager().canRequestPackageInstalls();
                if (!hasInstallPermission) {
                    Toast.makeText(MyApplication.instance, MyApplication.instance.getString(R.string.string_install_unknow_apk_note), Toast.LENGTH_LONG).show();
                    Uri packageURI = Uri.parse("package:" + activity.getPackageName());
                    Intent intent2 = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // The path is stored both as an extra and on the application object before
                    // leaving for settings with request code 131. It comes from the filePath
                    // field, not the file argument, so that field must already be set.
                    intent2.putExtra("filePath", filePath);
                    MyApplication.instance.apkFilePath = filePath;
                    activity.startActivityForResult(intent2, 131);
                    return false;
                }
            }
        } else {
            // Before Android 7.0 a plain file URI is used, and FLAG_ACTIVITY_NEW_TASK is set only
            // in this branch.
            intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return true;
    }

    public ApkInstaller(Activity activity) {
        this.activity = activity;
    }
}
