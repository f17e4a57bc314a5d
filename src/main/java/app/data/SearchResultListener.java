package app.data;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.dordara.app.web.FindmmActivity;

/**
 * "我记住了" after a password reset: returns the phone number to the login page and closes the screen.
 */
public class SearchResultListener implements DialogInterface.OnClickListener
{
	public final FindmmActivity activity;

	public SearchResultListener(FindmmActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.setResult(Activity.RESULT_OK, new Intent().setAction(activity.phoneEdit.getText().toString()));
		activity.finish();
	}
}
