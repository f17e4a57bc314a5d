/*
 * Fills the settings screen with values from MyApplication after the activity exists, because it
 * finds the views through getActivity(). The login state picks the user text and the button style
 * and label. The version gets a "v" prefix, and the slide mode is turned into text from the
 * select_slide_items array. The verification and cache-size fields are set to empty strings.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

public class SettingFragment extends Fragment {
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		getActivity().setTitle("设置");
		TextView setting_user = (TextView) getActivity().findViewById(R.id.setting_user);
		TextView setting_smrz = (TextView) getActivity().findViewById(R.id.setting_smrz);
		TextView setting_slidetype = (TextView) getActivity().findViewById(R.id.setting_slidetype);
		TextView setting_version = (TextView) getActivity().findViewById(R.id.setting_version);
		TextView setting_cacheSize = (TextView) getActivity().findViewById(R.id.setting_cacheSize);
		Button setting_loginlogout = (Button) getActivity().findViewById(R.id.setting_loginlogout);
		// Logged out shows a placeholder and the btn2 style; logged in shows getGhValue() and the
		// btn1 style, so both branches set all three views.
		if(!MyApplication.instance.isLoggedIn()) {
			setting_user.setText("未登录");
			setting_loginlogout.setBackgroundResource(R.drawable.btn2_style);
			setting_loginlogout.setText("登录");
		} else {
			setting_user.setText(MyApplication.instance.getGhValue());
			setting_loginlogout.setBackgroundResource(R.drawable.btn1_style);
			setting_loginlogout.setText("账号登出");
		}
		setting_smrz.setText("");
		setting_version.setText("v" + MyApplication.instance.getVersionName());
		String[] array = getActivity().getResources().getStringArray(R.array.select_slide_items);
		// Mode 0 shows array[1], mode 2 shows array[2], and any other value, such as 1, falls back
		// to array[0], so the array needs at least three items.
		setting_slidetype.setText(MyApplication.instance.getSlideMode() == 0 ? array[1] : (MyApplication.instance.getSlideMode() == 2 ? array[2] : array[0]));
		setting_cacheSize.setText("");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.setting_fragment, null);
		return view;
	}
}
