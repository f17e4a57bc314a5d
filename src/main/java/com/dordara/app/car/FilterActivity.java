package com.dordara.app.car;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import app.car.filter.ListFilterFragment;
import app.car.filter.PpFragment;

import com.dordara.app.web.R;

/**
 * Hosts the filter fragments. The intent action picks the first one, and the "title" extra sets
 * the title.
 */
public class FilterActivity extends AppCompatActivity {
	public String TAG = "E_FilterActivity";

	public void changeFragment(String action, String pp) {
		FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		if ("pp".equals(action)) {
			transaction.replace(R.id.car_content_frame, new PpFragment());
		} else {
			ListFilterFragment fragment = new ListFilterFragment();
			fragment.action = action;
			fragment.pp = pp;
			// Kept across recreation, since action and pp are plain fields.
			fragment.setRetainInstance(true);
			transaction.replace(R.id.car_content_frame, fragment);
			// Only the series list goes on the back stack, so Back returns to the brand list
			// instead of leaving.
			if ("cx".equals(action)) {
				transaction.addToBackStack(null);
			}
		}
		transaction.commit();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.car_content);
		setTitle(getIntent().getExtras().getString("title"));
		// The brand starts empty because no brand has been picked yet. After recreation the
		// fragment manager brings back the shown fragment.
		if (savedInstanceState == null)
			changeFragment(getIntent().getAction(), "");
	}

}
