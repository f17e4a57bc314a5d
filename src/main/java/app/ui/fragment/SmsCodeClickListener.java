/*
 * Requests an SMS login code for the typed phone number, at most once every 60 seconds, by
 * starting ServerTask in mode 6 with only the number.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.TextView;

import app.data.ServerTask;
import app.web.helper.AppUtil;

import com.dordara.app.web.R;

import java.util.Date;

public class SmsCodeClickListener implements View.OnClickListener{
	public final LoginFragment fragment;
	public SmsCodeClickListener(LoginFragment fragment) {
		this.fragment = fragment;
	}
	@Override
	public void onClick(View v) {
		TextView usernameTxt = (TextView) this.fragment.activity.findViewById(R.id.login_username);
		String username = usernameTxt.getText().toString();
		if (!AppUtil.isPhoneNumber(username)) {
			this.fragment.showAlert("请输入正确的手机号！");
		} else {
			// 60 * 1000 = 60000 ms. A click 30000 ms after the last request is refused; an invalid
			// number never reaches this point, so it does not start the cooldown.
			long now = new Date().getTime();
			if(now - this.fragment.lastSmsTime < 60 * 1000){
				this.fragment.showAlert("若没收到短信请于一分钟后再试！");
				return;
			}
			// The timestamp is set before the task runs, so a request that later fails still
			// blocks retries for a minute.
			this.fragment.lastSmsTime = now;
			new ServerTask(this.fragment.activity, 6).execute(username);
		}
	}
}
