/*
 * Renders the option list for ListFilterFragment, rebuilding each row from item_pplist. Strings
 * starting with "cj" are shown as coloured header strips with the prefix removed; all others are
 * shown as selectable rows tagged with their text. ListItemClickListener reads that tag, so
 * headers, which have none, cannot be chosen.
 */
package app.car.filter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordara.app.web.R;

import java.util.ArrayList;

public class SectionListAdapter extends BaseAdapter {

	public ArrayList<String> items;
	public Context context;

	public SectionListAdapter(Context context, ArrayList<String> items) {
		this.items = items;
		this.context = context;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View root = ((Activity) context).getLayoutInflater().inflate(
				R.layout.item_pplist, null);
		LinearLayout section1 = (LinearLayout) root.findViewById(R.id.section);
		// The jtTextView part of the shared row layout is hidden for every row here.
		root.findViewById(R.id.jtTextView).setVisibility(View.GONE);
		String text = this.items.get(position);
		boolean isSection = text.startsWith("cj");

		if (isSection) {
			// Strips the two-character marker, so "cjX" displays as "X". Any option whose own text
			// begins with "cj" is drawn as a header too.
			text = text.substring(2);
			TextView section = new TextView(this.context);
			section1.setBackgroundColor(Color.parseColor("#AABBCC"));
			section.setTextColor(Color.WHITE);
			section.setText(text);
			section.setTextSize(14);
			section.setPadding(15, 0, 0, 0);
			section.setGravity(Gravity.CENTER_VERTICAL);
			section1.addView(section);
			root.findViewById(R.id.ppContainer).setVisibility(View.GONE);
		} else {
			section1.setVisibility(View.GONE);
			TextView pp = (TextView) root.findViewById(R.id.ppTextView);
			pp.setText(text);
			root.setTag(text);
		}

		return root;
	}

}
