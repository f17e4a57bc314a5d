// Page-change listener of the car photo pager: shows the selected page as "n/N" at the top.
package common.app.ui.car;

import android.support.v4.view.ViewPager;

import com.dordara.app.car.CarPagerActivity;

public class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
    public final CarPagerActivity activity;

    public PageChangeListener(CarPagerActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(int position) {
        activity.pageIndicator.setText(position + 1 + "/" + activity.photoIds.length);
    }
}
