/*
 * Handles the accept button of the privacy dialog: it records that the first-open step is done,
 * then cancels the dialog.
 */
package app.data;

import android.content.DialogInterface;

import com.dordara.app.web.MyApplication;

public class AgreeListener implements DialogInterface.OnClickListener
{
	public AgreeListener(PrivacyDialogTask task)
	{
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		MyApplication.instance.markFirstOpenDone();
		dialogInterface.cancel();
	}
}
