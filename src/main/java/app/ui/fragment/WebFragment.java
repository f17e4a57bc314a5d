/*
 * Shows a web page in the activity's MyWebView and adds Rotate and Refresh to the options menu.
 * The url field has to be set before onActivityCreated, which loads it. It is written to the saved
 * state and read back, so a recreated fragment reloads the same page. Refresh bypasses caching and
 * reloads with a timestamp appended, and Rotate switches between fixed landscape and portrait.
 */
package app.ui.fragment;

import android.annotation.TargetApi;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;

import app.web.helper.AppUtil;

import com.dordara.app.web.MainActivity;
import com.dordara.app.web.MyWebView;
import com.dordara.app.web.R;

public class WebFragment extends Fragment {
	public String tag = "E_WebFragment";
	public String url;
	public MainActivity activity;
	public MyWebView webView;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setHasOptionsMenu(true);
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// A saved url overrides whatever was assigned to the field; on the first creation the
		// assigned value is kept.
		if(savedInstanceState != null) {
			url = savedInstanceState.getString("url");
		}
		activity = (MainActivity) getActivity();
		webView = (MyWebView) activity.findViewById(R.id.web_webview);
		webView.loadUrl(url);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.web_fragment, null);
		return view;
	}
	@Override
	public void onSaveInstanceState(Bundle outState){
		super.onSaveInstanceState(outState);
		outState.putString("url",url);
	}
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both items have no id; onOptionsItemSelected matches them by these exact titles.
		menu.add("旋转").setIcon(R.drawable.orientation).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
		menu.add("刷新").setIcon(R.drawable.ic_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
	}
	@Override
	public boolean onOptionsItemSelected(MenuItem item){
		if("刷新".equals(item.getTitle())){
			// The cache is cleared and disabled, then a blank page is loaded before the real one;
			// appendTimestamp makes the URL differ from the cached one.
			webView.setClearHistory(true);
			webView.clearCache(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
			webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
			webView.loadUrl(AppUtil.appendTimestamp(url));
			return true;
		} else if("旋转".equals(item.getTitle())) {
			// Only the landscape setting switches to portrait; any other requested orientation,
			// including unspecified, switches to landscape.
			if ( activity.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE ) {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			} else {
				activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
			return true;
		}
		return false;
	}
}
