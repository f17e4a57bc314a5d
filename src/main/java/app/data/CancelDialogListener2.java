package app.data;

import android.content.DialogInterface;

public class CancelDialogListener2 implements DialogInterface.OnClickListener {

	public CancelDialogListener2(AppChromeClient client)
	{
		super();
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
