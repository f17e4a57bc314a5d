/*
 * Drives the download progress dialog of an ApkInstaller from messages posted to this handler.
 * Once the download finishes, it hands the saved file to an activity that can view it. The task
 * supplies the state codes compared against msg.what, the dialog, the file path and the activity,
 * so it must be fully set up before the first message arrives.
 */
package app.web.helper;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import java.io.File;

public class ActivityHandler extends Handler {
    public final ApkInstaller task;

    public ActivityHandler(final ApkInstaller task) {
        this.task = task;
    }

    @Override
    public void handleMessage(final Message msg) {
        if (msg.what == task.stateStarted) {
            task.progressDialog.show();
        } else if (msg.what == task.stateError) {
            // Only the message text changes on error; the dialog stays open until a downloaded or
            // cancelled message dismisses it.
            task.progressDialog.setMessage("下载失败");
        } else if (msg.what == task.stateDownloading) {
            // arg1 carries the amount done and arg2 the total, so the bar's maximum is reset from
            // every message before the progress is set.
            int completeSize = msg.arg1;
            int packageSize = msg.arg2;

            task.progressDialog.setMax(packageSize);
            task.progressDialog.setProgress(completeSize);

        } else if (msg.what == task.stateDownloaded) {
            task.progressDialog.dismiss();

            if (task.filePath != null) {
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    File apk = new File(task.filePath);
                    // The intent is started only if installApk returns true and the package
                    // manager finds at least one activity for it, because startActivity would
                    // throw when none exists.
                    if (task.installApk(intent, apk) && !task.activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) {
                        task.activity.startActivity(intent);
                    }
                } catch (Throwable t) {
                    t.printStackTrace();
                }
            }
        } else if (msg.what == task.stateCancelled) {
            task.progressDialog.dismiss();
        }


    }
}
