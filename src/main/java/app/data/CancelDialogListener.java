/*
 * Dialog button handler that cancels its dialog on click; the client passed to the constructor is
 * not kept.
 */
package app.data;

import android.content.DialogInterface;

public class CancelDialogListener implements DialogInterface.OnClickListener {

	public CancelDialogListener(AppChromeClient client)
	{
		super();
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
