/*
 * Adds a Back action to the options menu and steps the activity's WebView back one page when it is
 * tapped, so it only works while a view with id web_webview is present.
 */
package app.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.webkit.WebView;

import com.dordara.app.web.R;

public class BackMenuFragment extends Fragment {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without this call the fragment manager never calls onCreateOptionsMenu, and the Back
		// item would not appear.
		this.setHasOptionsMenu(true);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		menu.add("后退").setIcon(R.drawable.ic_back).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The item has no id, so its title is what identifies it, and it must match the text
		// passed to menu.add.
		if ("后退".equals(item.getTitle())) {
			WebView webview = (WebView) getActivity().findViewById(R.id.web_webview);
			webview.goBack();
			return true;
		}
		return false;
	}
}
