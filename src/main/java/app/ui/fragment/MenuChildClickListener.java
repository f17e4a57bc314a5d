/*
 * Handles a tap on a menu entry. It clears the selection flag on every cached child view and marks
 * the tapped one. It drops that entry's stored preference and strips the bullet marker by
 * rebuilding the label. Then it asks the presenter to show the page and refreshes the adapter so
 * the backgrounds are repainted.
 */
package app.ui.fragment;

import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import app.data.JspOptions;
import app.data.MainActivityHelper;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

public class MenuChildClickListener implements ExpandableListView.OnChildClickListener{
	public final MenuFragment menuFragment;
	public MenuChildClickListener(MenuFragment menuFragment) {
		this.menuFragment = menuFragment;
	}
	@Override
	public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long id) {
		// The selection uses the keyed tag R.id.menu_list, kept apart from the default tag that
		// the adapter uses for view reuse.
		for (ViewGroup convertView : menuFragment.childViews.values()) {
			convertView.setTag(R.id.menu_list, "0");
		}
		ViewGroup parentView = (ViewGroup) view;
		TextView text = (TextView) parentView.getChildAt(0);
		JspOptions options = JspOptions.getInstance();
		// The entry string is split at its first colon, and the part after it is the code; for
		// "A:b:c" it is "b:c".
		String qxcode = options.options.get(options.keys[groupPosition]).get(childPosition).split(":", 2)[1];
		PreferenceManager.getDefaultSharedPreferences(MyApplication.instance).edit().remove("qxcode_"+qxcode).commit();
		if(text.getText().toString().endsWith("●")) {
			text.setText(JspOptions.getInstance().buildItemLabel(groupPosition,childPosition));
		}
		// The label and the URL tag are passed as a two-element array; the label is read after any
		// rebuild, so the bullet is never sent.
		menuFragment.activity.getPresenter().dispatch(MainActivityHelper.Action.SHOWWEB, new String[]{text.getText().toString(), text.getTag().toString()});
		parentView.setTag(R.id.menu_list, "1");
		// This forces getChildView to run again, and updateBackground then paints the "1" view
		// dark gray and the rest black.
		menuFragment.adapter.notifyDataSetChanged();
		return true;
	}
}
