/*
 * Dialog button handler that deletes every row of table czjl through the database helper
 * singleton; the helper argument is not stored.
 */
package app.data;

import android.content.DialogInterface;

import com.dordara.app.web.MyApplication;

public class ClearLogClickListener implements DialogInterface.OnClickListener {

	public ClearLogClickListener(MainActivityHelper helper) {
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		AppDatabaseHelper.getInstance(MyApplication.instance).execStatements(
				"delete from czjl");
	}
}
