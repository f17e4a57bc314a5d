/*
 * Answers a JavaScript confirm as cancelled when its dialog is dismissed without a button, such as
 * by back, so the script gets false.
 */
package app.data;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsConfirmCancelListener implements DialogInterface.OnCancelListener {

    public final JsResult result;

    public JsConfirmCancelListener(AppChromeClient appChromeClient, JsResult result){
        this.result = result;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        result.cancel();
    }
}
