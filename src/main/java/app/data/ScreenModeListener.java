/*
 * Saves the chosen list item in MyApplication.slideDefault, mapping index 0 to 1, 1 to 0 and 2 to
 * 2; any other index leaves it unchanged.
 */
package app.data;

import android.content.DialogInterface;

import com.dordara.app.web.MyApplication;

public class ScreenModeListener implements DialogInterface.OnClickListener
{
	public final MainActivityHelper owner;

	public ScreenModeListener(MainActivityHelper owner)
	{
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		if (i == 0)
		{
			MyApplication.instance.slideDefault = 1;
		}
		else if (i == 1)
		{
			MyApplication.instance.slideDefault = 0;
		}
		else if (i == 2)
		{
			MyApplication.instance.slideDefault = 2;
		}
	}
}
