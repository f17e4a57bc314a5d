/*
 * Dialog button handler that saves the slide mode, applies it to the owning activity's sliding
 * menu and then refreshes the setting label if that view is present.
 */
package app.data;

import android.content.DialogInterface;
import android.widget.TextView;

import com.dordara.app.web.MyApplication;
import com.dordara.app.web.R;

public class SlideTypeClickListener implements DialogInterface.OnClickListener {
	public final MainActivityHelper owner;

	public SlideTypeClickListener(MainActivityHelper owner) {
		this.owner = owner;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		MyApplication.instance.saveSlideMode();
		owner.activity.getSlidingMenu().setTouchModeAbove(
				MyApplication.instance.getSlideMode());
		final TextView textView = (TextView) owner.activity
				.findViewById(R.id.setting_slidetype);
		if (textView != null) {
			final String[] array = owner.activity.getResources()
					.getStringArray(R.array.select_slide_items);
			// Label mapping: mode 0 shows entry 1 of select_slide_items, mode 2 shows entry 2, and
			// any other mode shows entry 0.
			textView.setText(MyApplication.instance.getSlideMode() == 0 ? array[1]
					: (MyApplication.instance.getSlideMode() == 2 ? array[2] : array[0]));
		}
	}
}
