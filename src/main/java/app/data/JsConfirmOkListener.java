/*
 * Answers a JavaScript confirm as accepted when the dialog's positive button is tapped, so the
 * waiting confirm call in the page returns true.
 */
package app.data;

import android.content.DialogInterface;
import android.webkit.JsResult;

public class JsConfirmOkListener implements DialogInterface.OnClickListener {

    public final JsResult result;

    public JsConfirmOkListener(AppChromeClient appChromeClient, JsResult result){
        this.result = result;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        result.confirm();
    }

}
