package app.data;

import android.content.DialogInterface;

public class CancelDialogListener3 implements DialogInterface.OnClickListener {

	public CancelDialogListener3(AppChromeClient client)
	{
		super();
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		dialog.cancel();
	}
}
