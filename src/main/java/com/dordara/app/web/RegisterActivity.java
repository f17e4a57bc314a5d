/*
 * Registration screen. clickHandler validates the phone, password and code fields and starts a
 * ServerTask of type 5; it requests an SMS code with type 4 at most once a minute, enables the
 * submit button from the agreement checkbox, and opens the two agreement pages. handleResult
 * receives both replies as JSON text and shows any non-empty error field. On a type 5 success it
 * returns the phone number to the caller as the result Intent's action, then finishes.
 */
package com.dordara.app.web;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextPaint;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import app.car.BaseActivity;
import app.data.ServerTask;
import app.web.helper.AppUtil;

import java.util.Date;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
	public EditText phone,mm,code;
	public CheckBox cb;
	public TextView tvZc,tvXy;
	/**
	 * Time in milliseconds of the last SMS request. It starts at 0, so the first request always
	 * passes the one-minute check.
	 */
	public long lastSms;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setIcon(R.drawable.homeup);
		getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.actionbar_bg));
		setContentView(R.layout.activity_register);
		phone = findViewById(R.id.reg_phone);
		mm = findViewById(R.id.reg_mm);
		code = findViewById(R.id.reg_code);
		cb = findViewById(R.id.regYszc);
		tvZc = findViewById(R.id.tvYszc);
		tvZc.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
		tvXy = findViewById(R.id.tvYhxy);
		tvXy.getPaint().setFlags(TextPaint.UNDERLINE_TEXT_FLAG);
	}
	public void clickHandler(View v) {
		Intent i;
		switch (v.getId()) {
			case R.id.regBtn:
				String phoneStr = phone.getText().toString();
				String mmStr = mm.getText().toString();
				String codeStr = code.getText().toString();
				// The phone must be exactly 11 characters, so a 10-digit number is rejected; the
				// other two fields are only checked for emptiness.
				if(phoneStr.isEmpty()||phoneStr.length()!=11||mmStr.isEmpty()||codeStr.isEmpty())
				{
					showAlert("请正确填写完整！");
					break;
				}
				new ServerTask(this, 5).execute(phoneStr,mmStr,codeStr);
				break;
			case R.id.regYszc:
				// A click on the checkbox sets the submit button's enabled state to match whether
				// the box is checked.
				findViewById(R.id.regBtn).setEnabled(cb.isChecked());
				break;
			case R.id.tvYhxy:
				i = new Intent(this, WebContentActivity.class);
				Bundle urxy = new Bundle();
				urxy.putString("title", getResources().getString(R.string.yhxy_name));
				urxy.putString("url", getResources().getString(R.string.yhxy));
				i.putExtras(urxy);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// Both agreement pages use request code 207.
				startActivityForResult(i,207);
				break;
			case R.id.tvYszc:
				i = new Intent(this, WebContentActivity.class);
				Bundle urzc = new Bundle();
				urzc.putString("title", getResources().getString(R.string.yszc_name));
				urzc.putString("url", getResources().getString(R.string.yszc));
				i.putExtras(urzc);
				i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivityForResult(i,207);
				break;
			case R.id.regYzm:
				String phone2 = phone.getText().toString();
				if(!AppUtil.isPhoneNumber(phone2))
				{
					showAlert("请输入正确的手机号！");
					return;
				}
				long now = new Date().getTime();
				// A second tap 45000 ms after the first is refused. lastSms is updated only when a
				// request is actually sent.
				if(now-lastSms<60*1000)
				{
					showAlert("若没收到短信请于一分钟后再试！");
					return;
				}
				lastSms = now;
				new ServerTask(this, 4)
						.execute(phone2);
				break;
		}
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				return true;
		}
		return super.onOptionsItemSelected(item);
	}
	/**
	 * 4:获取短信码,5:注册提交
	 */
	@Override
	public void handleResult(Integer threadNum, int taskType, Object... args)
	{
		try {
			// A reply that is not JSON, or a null first argument, lands in the catch and shows the
			// network error.
			String msg = new JSONObject(args[0].toString()).optString("error");
			if(!msg.isEmpty())
			{
				showAlert(msg);
				return;
			}
			if(taskType==4)
			{

			}
			else if(taskType==5)
			{
				// The caller reads the registered phone number from getAction of the returned
				// Intent.
				setResult(Activity.RESULT_OK, new Intent().setAction(phone.getText().toString()));
				finish();
			}
		} catch (Exception e) {
			e.printStackTrace();
			showAlert("网络错误！");
		}
	}
}
