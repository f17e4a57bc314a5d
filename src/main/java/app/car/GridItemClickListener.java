/*
 * Forwards a grid item click to the owning CarGridActivity, passing only the clicked position to
 * openPager; the view and row id are unused.
 */
package app.car;

import android.view.View;
import android.widget.AdapterView;

import com.dordara.app.car.CarGridActivity;

public class GridItemClickListener implements AdapterView.OnItemClickListener {
    public final CarGridActivity activity;

    public GridItemClickListener(CarGridActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        activity.openPager(position);
    }
}
