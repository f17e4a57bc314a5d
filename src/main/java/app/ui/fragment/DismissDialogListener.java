/*
 * Cancels the dialog whose button was clicked; LoginFragment uses it for the confirm button of its
 * alerts.
 */
package app.ui.fragment;

import android.content.DialogInterface;

public class DismissDialogListener implements DialogInterface.OnClickListener {
	public DismissDialogListener(LoginFragment fragment) {

	}
	@Override
	public void onClick(DialogInterface dlg, int which) {
		dlg.cancel();
	}
}
