/*
 * Validates the login form and starts the server login. The password radio decides which field
 * supplies the secret and which type code is sent: "0" for a password, "1" for an SMS code. The
 * phone number is checked first in both branches, so a bad number is reported even when the secret
 * is also empty. The keyboard is hidden before ServerTask runs with mode 0.
 */
package app.ui.fragment;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.RadioButton;
import android.widget.TextView;

import app.data.ServerTask;
import app.web.helper.AppUtil;

import com.dordara.app.web.R;

public class LoginSubmitListener implements View.OnClickListener {
	public final LoginFragment fragment;
	public final RadioButton passwordRadio;
	public LoginSubmitListener(LoginFragment fragment, RadioButton passwordRadio) {
		this.fragment = fragment;
		this.passwordRadio = passwordRadio;
	}
	@Override
	public void onClick(View v) {
		TextView usernameTxt = (TextView) this.fragment.activity.findViewById(R.id.login_username);
		String username = usernameTxt.getText().toString();
		TextView passwordTxt = (TextView) this.fragment.activity.findViewById(R.id.login_password);
		String password = passwordTxt.getText().toString();
		String type;
		if(passwordRadio.isChecked()) {
			if (!AppUtil.isPhoneNumber(username)) {
				this.fragment.showAlert("请输入正确的手机号！");
				return;
			} else if(password.length() == 0) {
				this.fragment.showAlert("请输入密码！");
				return;
			}
			type = "0";
		} else {
			// In SMS mode the code typed into the yzm field replaces the password, and it goes in
			// the same parameter slot.
			TextView login_yzm = (TextView) this.fragment.activity.findViewById(R.id.yzm);
			password = login_yzm.getText().toString();
			if (!AppUtil.isPhoneNumber(username)) {
				this.fragment.showAlert("请输入正确的手机号！");
				return;
			} else if(password.length() == 0) {
				this.fragment.showAlert("请输入短信验证码！");
				return;
			}
				type = "1";
		}
		InputMethodManager imm = (InputMethodManager) this.fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding needs a focused view's window token; with no focus or no service the keyboard is
		// left alone.
		if (imm != null && this.fragment.activity.getCurrentFocus() != null) {
			imm.hideSoftInputFromWindow(this.fragment.activity.getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS); // 隐藏键盘
		}
		// The arguments are always passed in this order: username, secret, type.
		new ServerTask(this.fragment.activity, 0).execute(username,password,type);
	}
}
