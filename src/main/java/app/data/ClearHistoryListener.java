/*
 * When the dialog button is clicked, deletes every czjl row whose sj time is more than 30 days
 * before SQLite's current time.
 */
package app.data;

import android.content.DialogInterface;

import com.dordara.app.web.MyApplication;

public class ClearHistoryListener implements DialogInterface.OnClickListener
{
	public ClearHistoryListener(MainActivityHelper helper)
	{
	}

	@Override
	public void onClick(DialogInterface dialogInterface, int i)
	{
		AppDatabaseHelper db = AppDatabaseHelper.getInstance((MyApplication.instance));
		// For example, run at day 40 this keeps rows stamped after day 10 and removes the older
		// ones.
		String sql = "delete from czjl where sj<datetime('now','-30 day')";
		db.execStatements(sql);
	}
}
