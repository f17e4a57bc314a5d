/*
 * Sets the owner's cancelled flag, which DownloadRunnable checks between buffer reads to abort the
 * download.
 */
package app.web.helper;

import android.content.DialogInterface;

public class DownloadCancelListener implements DialogInterface.OnClickListener {
	public final ApkInstaller owner;
	public DownloadCancelListener(ApkInstaller owner) {
		this.owner = owner;
	}
	@Override
	public void onClick(DialogInterface dialog, int which) {
		this.owner.cancelled = true;
	}
}
