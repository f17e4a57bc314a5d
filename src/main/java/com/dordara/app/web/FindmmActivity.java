/*
 * Resets a password by phone in two steps. The code button checks for an 11-character phone
 * number, allows at most one request per 60 seconds, and starts ServerTask type 6. The reset
 * button checks the phone, the code and a trimmed password of at least 6 characters, then starts
 * ServerTask type 7. handleResult parses args[0] as JSON and shows any "error" it contains. For
 * type 7, it shows the "msg" text in a dialog that can't be dismissed without pressing its button.
 */
package com.dordara.app.web;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;

import app.car.BaseActivity;
import app.data.SearchResultListener;
import app.data.ServerTask;

import java.util.Date;

import org.json.JSONObject;

/**
 * 
 * @类功能描述: 手机号找回密码
 */
public class FindmmActivity extends BaseActivity {

	public EditText phoneEdit, codeEdit, newPasswordEdit;
	/**
	 * Starts at 0, so the first request of this screen's lifetime always passes the 60-second
	 * check.
	 */
	public long lastSmsTime; // 上次发送短信验证时间

	@Override
	public void handleResult(Integer result, int type, Object... args) {
		JSONObject obj;
		try {
			// Any parse failure, including a missing argument, falls into the catch and shows the
			// network error alert.
			obj = new JSONObject(args[0].toString());
			String m = obj.optString("error");
			if (!m.isEmpty()) {
				showAlert(m);
				return;
			}
			// Only type 7 is handled beyond errors; a successful type 6 reply shows nothing.
			switch (type) {
			case 7: { // 找回密码
				String msg = obj.optString("msg");
				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog can't be cancelled, so it only closes through the button's
				// SearchResultListener.
				builder.setCancelable(false).setMessage(msg).setTitle("提示")
						.setIcon(android.R.drawable.ic_dialog_alert)
						.setPositiveButton("我记住了", new SearchResultListener(this)).create().show();
				break;
			}
			}

		} catch (Exception e) {
			e.printStackTrace();
			showAlert("网络错误！");
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.homeup);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		setContentView(R.layout.activity_findmm);
		phoneEdit = (EditText) findViewById(R.id.findmm_phone);
		codeEdit = (EditText) findViewById(R.id.findmm_code);
		newPasswordEdit = (EditText) findViewById(R.id.findmm_newmm);
	}

	public void clickHandler(View v) {
		String msg = null;
		String phone;
		switch (v.getId()) {

		case R.id.findmmYzm: { // 获取验证码
			phone = phoneEdit.getText().toString();
			// The phone must be exactly 11 characters; anything else falls through to the alert at
			// the end.
			if (!phone.isEmpty() && phone.length() == 11) {
				long now = new Date().getTime();// 现在时间
				// Example: a send at time t and a tap at t+45 s gives 45000 < 60000, so an alert
				// is shown. lastSmsTime is left unchanged, so the window counts from the last real
				// send.
				if (now - lastSmsTime < 60 * 1000L) {
					showAlert("若没收到短信请于一分钟后再试！");
					return;
				} else {
					lastSmsTime = now;
				}
				// Returning here skips the shared alert at the end of the method.
				new ServerTask(this, 6).execute(phone);
				return;
			} else {
				msg = "请输入正确的手机号！";
			}
			break;
		}

		case R.id.findmmBtn: {// 找回密码
			phone = phoneEdit.getText().toString();
			String code = codeEdit.getText().toString();
			// Only the password is trimmed; the phone and code are sent as typed.
			String newPassword = newPasswordEdit.getText().toString().trim();
			if (phone.isEmpty() || phone.length() != 11 || code.isEmpty() || newPassword.isEmpty()) {
				msg = "请正确填写完整！";
				break;
			}
			if (newPassword.length() < 6) {
				msg = "密码长度至少应大于等于6位！";
				break;
			}

			new ServerTask(this, 7).execute(phone, code, newPassword);
			return;
		}
		}
		// msg is set only by failed checks, because both successful paths return before this
		// point.
		if (msg != null) {
			showAlert(msg);
		}

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {

		case android.R.id.home:
			// app icon in action bar clicked; close this screen.
			this.finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
