/*
 * Sets the dialog's private mShowing field back to true by reflection, then cancels it, so a
 * dialog held open by clearing that flag can close.
 */
package app.data;

import android.content.DialogInterface;

import java.lang.reflect.Field;

public class ShowForceListener implements DialogInterface.OnClickListener
{

	public ShowForceListener(MainActivityHelper helper)
	{
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
        try
		{
            Field field = dialogInterface.getClass().getSuperclass().getDeclaredField("mShowing");
            field.setAccessible(true);
            field.set(dialogInterface, true);
        }
		catch (Exception e)
		{
			// A reflection failure is only printed; cancel() still runs afterwards.
			e.printStackTrace();
		}
        dialogInterface.cancel();
	}

}
