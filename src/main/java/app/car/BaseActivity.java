/*
 * Base screen with shared dialog helpers. onCreate builds an indeterminate, cancelable progress
 * dialog and sets TAG to the activity's local class name. onDestroy dismisses that dialog if it is
 * still showing. handleResult is the callback CarTask uses to deliver finished work. The other
 * lifecycle overrides only call through to the superclass.
 */
package app.car;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

public class BaseActivity extends AppCompatActivity {
    public ProgressDialog progressDialog;
    public String TAG;
    /**
     * Does nothing here. CarTask.onPostExecute calls it on the UI thread with a positive result
     * code, the task's type and its result, so only an overriding subclass reacts to them.
     */
    public void handleResult(Integer resultCode, int taskType, Object... datas){
    }
    /**
     * 显示通知信息
     *
     * @param msg
     */
    public void showAlert(String msg) {
        // Because the alert is not cancelable, the back key cannot close it; only the single
        // button does, and its CancelClickListener cancels the dialog.
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setMessage(msg)
                .setTitle("提示")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton("确定", new CancelClickListener(this))
                .create().show();
    }

    public void showToast(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // progressDialog is null until onCreate runs, which is why onDestroy checks for null
        // before dismissing.
        progressDialog =new ProgressDialog(this);
        progressDialog.setMessage("加载中...");
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        TAG= getLocalClassName();
    }

    @Override
    public void onDestroy() {
        if (null != progressDialog && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onRestart() {
        super.onRestart();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
