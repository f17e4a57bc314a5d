/*
 * Handles a brand click. "不限" ends the picker at once with action "pp" as an OK result, while any
 * other brand asks the host FilterActivity to switch to its "cx" view for that brand. The host
 * must be a FilterActivity or the cast fails, and untagged header rows are ignored.
 */
package app.car.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dordara.app.car.FilterActivity;

public class PpItemClickListener implements AdapterView.OnItemClickListener {
	public final PpFragment owner;

	public PpItemClickListener(PpFragment owner) {
		this.owner=owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object tag = view.getTag();

		if (tag != null) {
			if (tag.toString().equals("不限")) {
				Intent intent = new Intent(owner.getActivity(),
						FilterActivity.class);
				intent.putExtra("action", "pp");
				intent.putExtra("pp", "不限");
				owner.getActivity().setResult(Activity.RESULT_OK, intent);
				owner.getActivity().finish();
			} else {
				((FilterActivity) owner.getActivity()).changeFragment("cx",
						tag.toString());
			}
		}
	}

}
