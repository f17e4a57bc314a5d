/*
 * Shows JavaScript alert and confirm calls from a WebView as native dialogs and swallows console
 * messages. Alerts take their title and icon from a prefix on the message and answer the script at
 * once. Confirms hold the JsResult until the user taps a button or cancels, passing it to
 * JsConfirmOkListener, JsResultCancelListener or JsConfirmCancelListener.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Html;
import android.webkit.ConsoleMessage;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.dordara.app.web.R;

public class AppChromeClient extends WebChromeClient {

    public String tag = "E_MyWebChromeClient";

    @Override
    public boolean onConsoleMessage(ConsoleMessage cm) {
        // Returning true marks every console message as handled, so none reach the default console
        // output.
        return true;
    }

    /**
     * 处理javascript调用alert，confirm
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
        if(message == null) return true;
        if(view.getContext() instanceof Activity){
            Activity activity = (Activity)view.getContext();
            // A destroyed or finishing Activity can no longer show a dialog, so the script is
            // answered and nothing is shown.
            if (activity.isDestroyed() || activity.isFinishing()) {
                result.confirm();
                return true;
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        String msg = message.replaceAll("‘","'");
        // The prefix is stripped before HTML rendering. "okSaved" shows "Saved" with the ok icon,
        // "errorBad id" shows "Bad id" under the error title, and anything else is shown whole.
        if(msg.startsWith("ok")){
            builder.setCancelable(false).setTitle(" ").setIcon(
                    R.drawable.alert_ok).setMessage(Html.fromHtml(msg.substring(2)))
                    .setPositiveButton("确定", new CancelDialogListener(this));
        } else if(msg.startsWith("error")){
            builder.setCancelable(false).setTitle("出错了...").setIcon(
                    R.drawable.alert_error).setMessage(Html.fromHtml(msg.substring(5)))
                    .setPositiveButton("确定", new CancelDialogListener(this));
        } else {
            builder.setCancelable(false).setTitle("提示").setIcon(
                    R.drawable.alert_info).setMessage(Html.fromHtml(msg))
                    .setPositiveButton("确定", new CancelDialogListener(this));
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // The alert is confirmed right after the dialog is shown, so the script resumes without
        // waiting for the button.
        result.confirm();
        return true;
    }

    @Override
    public boolean onJsConfirm(WebView view, String url, String message, final JsResult result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(view.getContext());
        builder.setTitle("请确认").setIcon(
                R.drawable.alert_confirm).setMessage(message)
                .setPositiveButton("确定", new JsConfirmOkListener(this, result))
                .setNeutralButton("取消", new JsResultCancelListener(this, result));
        builder.setOnCancelListener(new JsConfirmCancelListener(this, result));
        AlertDialog dialog = builder.create();
        dialog.show();
        return true;
    }

}
