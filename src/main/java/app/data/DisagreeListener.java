/*
 * Decline button handler for the privacy dialog: it finishes the activity held by the
 * PrivacyDialogTask it was built with.
 */
package app.data;

import android.content.DialogInterface;

public class DisagreeListener implements DialogInterface.OnClickListener
{
	public final PrivacyDialogTask task;

	public DisagreeListener(PrivacyDialogTask task)
	{
		this.task = task;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		task.activity.finish();
	}
}
