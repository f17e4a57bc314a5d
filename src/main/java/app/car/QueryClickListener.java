package app.car;

import android.view.View;

import com.dordara.app.car.CarListActivity;

import common.ui.UiUtil;

public class QueryClickListener implements View.OnClickListener {
    public final CarListActivity.CarAdapter holder;

    public QueryClickListener(CarListActivity.CarAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        UiUtil.hideSoftInput(holder.activity);
        // Without more pages nothing is requested and pageIndex is left unchanged.
        if (!holder.hasMore)
            return;
        CarListActivity.CarAdapter.onLoadingMore(holder);
        // The adapter is recorded and pageIndex advanced before the type-3 request, which fetches
        // that next page with the same filters.
        holder.activity.loadingAdapter = holder;
        holder.activity.pageIndex++;
        new CarTask(holder.activity, 3).execute(holder.activity.brand, holder.activity.series, holder.activity.price, holder.activity.length, String.valueOf(holder.activity.pageIndex));
    }
}
