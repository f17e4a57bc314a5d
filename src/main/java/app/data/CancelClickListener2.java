/*
 * Dialog button listener that cancels the dialog whose button was clicked, whatever button index
 * it reports.
 */
package app.data;

import android.content.DialogInterface;

public class CancelClickListener2  implements DialogInterface.OnClickListener{

	public CancelClickListener2(JsBridge helper) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}

}
