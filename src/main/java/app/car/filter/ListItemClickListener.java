/*
 * Turns a click on a tagged option row into the host activity's result. The intent carries the
 * owner fragment's action and pp plus the row tag as "select"; it is set as RESULT_OK and the
 * activity finishes. Header rows have no tag, so clicks on them do nothing.
 */
package app.car.filter;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.dordara.app.car.FilterActivity;

public class ListItemClickListener implements AdapterView.OnItemClickListener {

	public final ListFilterFragment owner;

	public ListItemClickListener(ListFilterFragment owner) {
		this.owner = owner;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Object tag = view.getTag();

		if (tag != null) {
			Intent intent = new Intent(owner.getActivity(),
					FilterActivity.class);
			intent.putExtra("action", owner.action);
			intent.putExtra("pp", owner.pp);
			intent.putExtra("select", tag.toString());
			owner.getActivity().setResult(Activity.RESULT_OK, intent);

			owner.getActivity().finish();
		}
	}

}
