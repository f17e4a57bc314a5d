/*
 * Shows the privacy consent dialog on the main activity, built around a WebView that loads the ys
 * string resource. Any dialog already held in activity.alertDialog is dismissed and replaced by
 * the new one. The dialog is not cancelable, so it ends only through its buttons: AgreeListener
 * marks first open done and DisagreeListener finishes the activity.
 */
package app.data;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dordara.app.web.MainActivity;
import com.dordara.app.web.R;

/**
 * Because run() inflates and shows views, it must run on the activity's UI thread.
 */
public class PrivacyDialogTask implements Runnable
{
	public final MainActivity activity;

	public PrivacyDialogTask(MainActivity activity)
	{
		this.activity = activity;
	}

	@Override
	public void run()
	{
		if (activity.alertDialog != null)
		{
			activity.alertDialog.dismiss();
			activity.alertDialog = null;
		}
		View inflate = activity.getLayoutInflater().inflate(R.layout.activity_web_content, null);
		WebView webView = (WebView) inflate.findViewById(R.id.sellWv1);
		android.view.ViewGroup.LayoutParams layoutParams = webView.getLayoutParams();
		// The web view takes the height of its page.
		layoutParams.height = android.view.ViewGroup.LayoutParams.WRAP_CONTENT;
		webView.getSettings().setJavaScriptEnabled(true);
		// Pages loaded here can reach JsInterface through the JavaScript name "Android".
		webView.addJavascriptInterface(new JsInterface(activity, activity.uiHandler), "Android");
		webView.setWebChromeClient(new AppChromeClient());
		webView.setWebViewClient(new WebViewClient());
		webView.loadUrl(activity.getResources().getString(R.string.ys));
		activity.alertDialog = new AlertDialog.Builder(activity).setCancelable(false).setView(inflate)
				.setPositiveButton("同意", new AgreeListener(this)).setNegativeButton("不同意", new DisagreeListener(this)).create();
		// show() has to come before getButton, since AlertDialog creates its buttons only when
		// shown and getButton returns null before that.
		activity.alertDialog.show();

		// 设置按钮背景颜色
		activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackgroundColor(Color.rgb(0, 112, 192));
		activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.WHITE);

		// 设置按钮圆角
		GradientDrawable shape = new GradientDrawable();
		shape.setColor(Color.rgb(0, 112, 192));
		// The radius is in pixels, so the rounding looks smaller on denser screens.
		shape.setCornerRadius(20);
		activity.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).setBackground(shape);
	}
}
