/*
 * Dialog button handler that cancels its own dialog; the helper argument is not stored.
 */
package app.data;

import android.content.DialogInterface;

public class DismissClickListener implements DialogInterface.OnClickListener {

	public DismissClickListener(MainActivityHelper helper) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
