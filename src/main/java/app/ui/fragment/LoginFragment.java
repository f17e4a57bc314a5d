/*
 * Hosts the login screen and wires its widgets once the activity exists. Submit goes to
 * LoginSubmitListener, the SMS-code button to SmsCodeClickListener, and the radio group to
 * LoginModeChangeListener, which switches between the password field and the SMS layout. The
 * listeners read the activity field and call showAlert for validation errors, and
 * SmsCodeClickListener keeps its cooldown in lastSmsTime.
 */
package app.ui.fragment;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dordara.app.web.MainActivity;
import com.dordara.app.web.R;

public class LoginFragment extends Fragment {
	public String tag = "E_LoginFragment";
	/**
	 * Set in onActivityCreated; the listeners and showAlert dereference it, so they must not run
	 * before that.
	 */
	public MainActivity activity;
	/**
	 * Milliseconds of the last SMS request; it starts at 0, so the first request is never
	 * throttled.
	 */
	public long lastSmsTime;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.login_fragment, null);
		return view;
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		activity = (MainActivity) getActivity();
		activity.setTitle("登录");
		LinearLayout loginll = (LinearLayout) activity.findViewById(R.id.loginll);
		RadioButton mmRB = (RadioButton) activity.findViewById(R.id.mmRBtn);
		RadioButton yzmRB = (RadioButton) activity.findViewById(R.id.yzmBBtn);
		View loginSubmitButton = activity.findViewById(R.id.login_submit);
		loginSubmitButton.setOnClickListener(new LoginSubmitListener(this, mmRB));// 注册登录按钮事件响应函数
		EditText passwordTxt = (EditText) activity.findViewById(R.id.login_password);
		View verificationCodeBtn = activity.findViewById(R.id.yzmBtn);
		verificationCodeBtn.setOnClickListener(new SmsCodeClickListener(this));
		RadioGroup dlfsRgp = (RadioGroup) activity.findViewById(R.id.dlfsRgp);// 监听改变登录方式按钮事件
		dlfsRgp.setOnCheckedChangeListener(new LoginModeChangeListener(this, mmRB, passwordTxt, loginll, yzmRB));
	}
	/**
	 * Shows a modal alert that the back key and outside taps cannot dismiss; only the confirm
	 * button closes it.
	 */
	public void showAlert(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(false);
		builder.setMessage(msg)
				.setTitle("提示")
				.setIcon(android.R.drawable.ic_dialog_alert)
				.setPositiveButton("确定", new DismissDialogListener(this))
				.create().show();
	}
}
