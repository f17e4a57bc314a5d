package app.car;

import android.content.Intent;
import android.view.View;

import com.dordara.app.car.CarActivity;
import com.dordara.app.car.CarListActivity;

import common.ui.UiUtil;

public class CarClickListener implements View.OnClickListener {
    public final CarListActivity.CarAdapter holder;

    public CarClickListener(CarListActivity.CarAdapter holder) {
        this.holder = holder;
    }

    @Override
    public void onClick(View v) {
        // Each row's ViewHolder is its view tag; its id becomes the intent action for CarActivity.
        CarListActivity.CarAdapter.ViewHolder tag = (CarListActivity.CarAdapter.ViewHolder) v.getTag();
        // The keyboard is hidden before the detail screen opens.
        UiUtil.hideSoftInput(holder.activity);
        Intent intent = new Intent(holder.activity, CarActivity.class);
        intent.setAction(tag.carId);
        holder.activity.startActivity(intent);
    }
}
