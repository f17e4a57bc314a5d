/*
 * Handles the dialog click by setting up an ApkInstaller on the handler's activity. It gives the
 * installer a horizontal, non-cancelable progress dialog titled with the version, whose negative
 * button goes to DownloadCancelListener, and a target file named after the version in the app's
 * storage folder. It posts the installer's started state through the installer's handler, and only
 * then starts DownloadRunnable on a new thread with the url and that path.
 */
package app.data;

import android.app.ProgressDialog;
import android.content.DialogInterface;

import app.web.helper.ApkInstaller;
import app.web.helper.DownloadCancelListener;
import app.web.helper.DownloadRunnable;
import com.dordara.app.web.MyApplication;

import java.io.File;

/**
 * "立即更新" of the upgrade dialog: downloads the new APK with a progress dialog and then hands it to the installer.
 */
public class DownloadClickListener implements DialogInterface.OnClickListener
{
	public final MessageHandler handler;
	public final String version;
	public final String url;

	public DownloadClickListener(MessageHandler handler, String version, String url)
	{
		this.handler = handler;
		this.version = version;
		this.url = url;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		ApkInstaller installer = new ApkInstaller(handler.activity);
		installer.progressDialog = new ProgressDialog(handler.activity);
		installer.progressDialog.setTitle("正在下载 v" + version);
		installer.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		installer.progressDialog.setCancelable(false);
		installer.progressDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "取消", new DownloadCancelListener(installer));
		installer.filePath = new File(MyApplication.instance.findStoragePath(), "appweb_" + version + ".apk").getPath();
		installer.handler.sendEmptyMessage(installer.stateStarted);
		new Thread(new DownloadRunnable(installer, url, installer.filePath)).start();
	}
}
