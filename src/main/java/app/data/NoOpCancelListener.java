package app.data;

import android.content.DialogInterface;

/**
 * Cancels its dialog; the helper argument is not kept.
 */
public class NoOpCancelListener implements DialogInterface.OnClickListener
{
	public NoOpCancelListener(MainActivityHelper helper)
	{
	}

	//取消
	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		dialogInterface.cancel();
	}
}
