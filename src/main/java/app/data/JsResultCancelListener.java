/*
 * Dialog button handler that cancels the stored JsResult on click, so the web page's waiting
 * JavaScript dialog call ends as cancelled.
 */
package app.data;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsResultCancelListener implements DialogInterface.OnClickListener {

	public final JsResult jsResult;
	
	public JsResultCancelListener(AppChromeClient appChromeClient, JsResult result)
	{
		super();
		jsResult = result;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		this.jsResult.cancel();
	}
}
