/*
 * Runs UI work for a WebContentActivity on the handler's thread, chosen by the message's what
 * code. The work covers showing and hiding the progress dialog, page loads and reloads, JavaScript
 * bridge dispatch, titles, finishing with or without a result, opening the barcode screen or
 * another content screen, and logging to the czjl table. ContentTimeoutTask posts code 14 here
 * from its Timer, so the timeout check touches the WebView on this thread. The activity's public
 * fields are read and written directly, so each branch relies on them being set before its code is
 * sent.
 */
package app.data;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import app.web.helper.ActivityUtil;
import app.web.helper.AppUtil;

import com.dordara.app.barcode.BarcodeActivity;
import com.dordara.app.web.MyApplication;
import com.dordara.app.web.WebContentActivity;

public class ContentHandler extends Handler {

    public final WebContentActivity activity;

    public ContentHandler(WebContentActivity activity){
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            if(activity.progressDialog != null) activity.progressDialog.show();
        } else if (msg.what == 0) {
            // Dropping a pending show first keeps a delayed code 1 from reopening the dialog after
            // it was hidden.
            removeMessages(1);
            if(activity.progressDialog != null) activity.progressDialog.hide();
        } else if (msg.what == 4) {
            if(msg.obj == null) return;
            activity.webView.loadUrl(msg.obj.toString());
        } else if(msg.what == 9){
            Bundle data = msg.getData();
            if(data != null){
                // A new JsBridge replaces the activity's bridge on every code 9 message.
                activity.jsBridge = new JsBridge(activity, activity.webView);
                activity.jsBridge.dispatch(data.getString("act"), data.getString("value"));
            }
        } else if(msg.what == 15){
            Bundle data = msg.getData();
            Intent intent = new Intent();
            intent.setAction(data.getString("js"));
            // The js string travels back to the caller as the result Intent's action.
            activity.setResult(Activity.RESULT_OK, intent);
            activity.finish();
        } else if(msg.what == 14){
            // Only a page that is still unfinished when the timer fires is replaced by the bundled
            // error page.
            if(!activity.loaded && activity.webView.getProgress() < 100){
                activity.webView.stopLoading();
                activity.webView.loadUrl("file:///android_asset/error.html");
            }
        } else if(msg.what == 13){
            if(activity.webView == null) return;
            activity.webView.clearCache(true);
            activity.webView.loadUrl(AppUtil.appendTimestamp(activity.url));
        } else if(msg.what == 8){
            // cameraGranted is read again after requestPermissionAt, so the barcode screen opens only if it
            // is true by then.
            if(!MyApplication.instance.cameraGranted)
                ActivityUtil.requestPermissionAt(0, activity);
            if (MyApplication.instance.cameraGranted) {
                Intent intent2 = new Intent(activity,
                        BarcodeActivity.class);
                intent2.putExtras(msg.getData());
                // Request code 102 identifies the barcode result when it comes back to the
                // activity.
                activity.startActivityForResult(intent2, 102);
            }
        } else if(msg.what == 12){
            Bundle data = msg.getData();
            if(data != null){
                activity.setTitle(data.getString("title"));
            }
        } else if(msg.what == 100){
            // With a message, the dialog cannot be dismissed with back, and its button finishes
            // the activity. Without one, the activity finishes at once.
            if(activity.progressDialog != null) activity.progressDialog.cancel();
            if(msg.obj != null){
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setCancelable(false).setTitle("提示").setIcon(
                        android.R.drawable.ic_dialog_alert).setMessage(msg.obj.toString())
                        .setPositiveButton("确定", new FinishOnClickListener(this));
                AlertDialog dialog = builder.create();
                dialog.show();
            } else {
                activity.finish();
            }
        } else if(msg.what == 7){
            Bundle data = msg.getData();
            if(data != null){
                StringBuilder sqlStr = new StringBuilder();
                // A missing lx or bz is stored as the text null, because escapeSql returns null
                // and StringBuilder appends it as "null". For example, lx "it's" is written as
                // 'it''s'.
                sqlStr.append("insert into czjl(lx,bz,sj)values('")
                        .append(escapeSql(data.getString("lx")))
                        .append("','")
                        .append(escapeSql(data.getString("bz")))
                        .append("',datetime('now','localtime'))");
                AppDatabaseHelper.getInstance(MyApplication.instance).execStatements(sqlStr.toString());
            }
        } else if(msg.what == 6){
            Intent intent = new Intent(activity, WebContentActivity.class);
            // The whole message Bundle becomes the new screen's extras.
            intent.putExtras(msg.getData());
            activity.startActivity(intent);
        }
    }

    // doubles single quotes so a value stays inside its SQL string literal
    private static String escapeSql(String value) {
        return value == null ? null : value.replace("'", "''");
    }

}
