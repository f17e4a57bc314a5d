package app.car;

import android.view.View;

import com.dordara.app.car.CarListActivity;

import common.ui.UiUtil;

public class QueryClickListener implements View.OnClickListener {
    public final CarListActivity.CarAdapter adapter;

    public QueryClickListener(CarListActivity.CarAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        UiUtil.hideSoftInput(adapter.activity);
        // Without more pages nothing is requested and pageIndex is left unchanged.
        if (!adapter.hasMore)
            return;
        adapter.onLoadingMore();
        // pageIndex is advanced before the type-3 request, which fetches
        // that next page with the same filters.
        adapter.activity.pageIndex++;
        new CarTask(adapter.activity, 3).execute(adapter.activity.brand, adapter.activity.series, adapter.activity.price, adapter.activity.age, String.valueOf(adapter.activity.pageIndex));
    }
}
