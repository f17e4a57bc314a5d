/*
 * Handles messages posted for the main activity, choosing an action by the message's what code.
 * Codes 1 and 0 show and hide the activity's progress dialog, 2 builds the upgrade prompt from the
 * version fields in MyApplication, and 4 and 17 go to the activity's presenter as CALLJS and
 * SHOWWEB actions. Other codes start the web content or barcode activities, run a JsBridge action,
 * write a row into the czjl table or reload the last URL. Unknown codes do nothing.
 */
package app.data;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import app.web.helper.ActivityUtil;
import app.web.helper.AppUtil;
import com.dordara.app.barcode.BarcodeActivity;
import com.dordara.app.web.MainActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;
import com.dordara.app.web.WebContentActivity;

public class MessageHandler extends Handler
{
	public final MainActivity activity;

	public MessageHandler(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg)
	{
		if (msg.what == 1)
		{
			if (activity.progressDialog != null)
			{
				activity.progressDialog.show();
			}
			return;
		}
		if (msg.what == 0)
		{
			// Pending show requests (what 1) are dropped first, so a show posted with a delay
			// cannot reopen the dialog after this hide.
			removeMessages(1);
			if (activity.progressDialog != null)
			{
				activity.progressDialog.hide();
			}
			return;
		}
		if (msg.what == 2)
		{
			MyApplication appData = MyApplication.instance;
			String appVersion = appData.newVersion;
			String appURL = appData.newVersionUrl;

			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			// The prompt is not cancelable, so back presses and outside touches do not close it
			// and only its two buttons end it.
			AlertDialog alertDialog = builder.setTitle("软件升级").setCancelable(false).setMessage("发现新版本 v" + appVersion)
					.setPositiveButton("立即更新", new DownloadClickListener(this, appVersion, appURL))
					.setNegativeButton("取消", new CancelDialogListener4(activity)).create();
			alertDialog.show();
			return;
		}
		if (msg.what == 4)
		{
			if (msg.obj != null)
			{
				activity.presenter.dispatch(MainActivityHelper.Action.CALLJS,new String[]{msg.obj.toString()});
			}
		}
		else if (msg.what == 9)
		{
			Bundle data = msg.getData();
			if (data != null)
			{
				// Each such message builds a new JsBridge, replacing the activity's previous one,
				// before dispatching the act and value strings.
				activity.jsBridge = new JsBridge(activity, (WebView) activity.findViewById(R.id.web_webview));
				activity.jsBridge.dispatch(data.getString("act"), data.getString("value"));
			}
		}
		else if (msg.what == 6)
		{
			Intent intent = new Intent(activity, WebContentActivity.class);
			intent.putExtras(msg.getData());
			// CLEAR_TOP with SINGLE_TOP reuses a WebContentActivity already on the stack instead
			// of adding another; its result returns under request code 207.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			activity.startActivityForResult(intent, 207);
		}
		else if (msg.what == 8)
		{
			// The flag is read again after requestPermissionAt(0), and the scanner opens only if it is set
			// at that point.
			if (!MyApplication.instance.cameraGranted)
			{
				ActivityUtil.requestPermissionAt(0, activity);
			}

			if (MyApplication.instance.cameraGranted)
			{
				Intent intent = new Intent(activity, BarcodeActivity.class);
				intent.putExtras(msg.getData());
				activity.startActivityForResult(intent, 102);
			}
		}
		else if (msg.what == 17)
		{
			String url = msg.getData().getString("url");
			// A relative path such as "a.jsp" gets the url_jsp string resource put in front of it,
			// while any value starting with "http", including "https", is used as it is.
			if (!url.startsWith("http"))
			{
				String baseURL = activity.getResources().getString(R.string.url_jsp);
				url = baseURL + url;
			}
			activity.presenter.dispatch(MainActivityHelper.Action.SHOWWEB,new String[]{msg.getData().getString("title"),url});
		}
		else if (msg.what == 7)
		{
			Bundle data = msg.getData();
			if (data != null)
			{
				AppDatabaseHelper db = AppDatabaseHelper.getInstance(MyApplication.instance);
				StringBuilder sql = new StringBuilder("insert into czjl(lx,bz,sj)values(");
				// Both values pass through escapeSql, so a value like O'Brien is stored as
				// written; a missing value appends the text null, stored as the string 'null'.
				sql.append("'").append(escapeSql(data.getString("lx"))).append("'");
				sql.append(",'").append(escapeSql(data.getString("bz"))).append("'");
				sql.append(",datetime('now','localtime')");
				sql.append(")");
				db.execStatements(sql.toString());
			}
		}
		else if (msg.what == 13)
		{
			WebView webView = (WebView) activity.findViewById(R.id.web_webview);
			if (webView != null)
			{
				String randomUrl = AppUtil.appendTimestamp(MyApplication.instance.lastUrl);
				webView.loadUrl(randomUrl);
			}
		}
	}

	// Doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSql(String value)
	{
		// Example: it's becomes it''s, and a null value is returned as null.
		return value == null ? null : value.replace("'", "''");
	}
}
