/*
 * Dialog button handler that cancels its own dialog; the helper argument is not stored.
 */
package app.data;

import android.content.DialogInterface;

public class CancelClickListener implements DialogInterface.OnClickListener {

	public CancelClickListener(MainActivityHelper helper) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
