/*
 * Switches the login form between password mode and SMS-code mode by toggling which input area is
 * visible when the radio selection changes.
 */
package app.ui.fragment;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

public class LoginModeChangeListener implements RadioGroup.OnCheckedChangeListener {
	public final RadioButton passwordRadio;
	public final EditText passwordTxt;
	public final LinearLayout smsLayout;
	public final RadioButton smsRadio;
	public LoginModeChangeListener(LoginFragment fragment, RadioButton passwordRadio, EditText passwordTxt, LinearLayout smsLayout, RadioButton smsRadio){
		this.passwordRadio = passwordRadio;
		this.passwordTxt = passwordTxt;
		this.smsLayout = smsLayout;
		this.smsRadio = smsRadio;
	}
	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// INVISIBLE is used instead of GONE, so the hidden area keeps its space and the layout
		// does not shift; a checkedId matching neither button changes nothing.
		if (checkedId == passwordRadio.getId()){
			passwordTxt.setVisibility(View.VISIBLE);
			smsLayout.setVisibility(View.INVISIBLE);
		} else if (checkedId == smsRadio.getId()){
			passwordTxt.setVisibility(View.INVISIBLE);
			smsLayout.setVisibility(View.VISIBLE);
		}
	}
}
