/*
 * Button handler that just cancels its dialog when clicked and takes no other action.
 */
package app.data;

import android.content.DialogInterface;

public class IgnoreCancelListener implements DialogInterface.OnClickListener
{

	public IgnoreCancelListener(MainActivityHelper helper)
	{
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{ // 取消
		dialogInterface.cancel();
	}

}
