/*
 * Dialog button handler that only cancels its dialog; MessageHandler uses it as the negative
 * button of the upgrade prompt.
 */
package app.data;

import android.content.DialogInterface;

import com.dordara.app.web.MainActivity;

public class CancelDialogListener4 implements DialogInterface.OnClickListener
{

	public CancelDialogListener4(MainActivity activity)
	{
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		dialogInterface.cancel();
	}

}
