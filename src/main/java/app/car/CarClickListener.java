/*
 * Opens the car detail screen when a list row is clicked. It reads the row's ViewHolder from the
 * view tag, hides the soft keyboard, and starts CarActivity with the car id carried as the Intent
 * action.
 */
package app.car;

import android.content.Intent;
import android.view.View;

import com.dordara.app.car.CarActivity;
import com.dordara.app.car.CarListActivity;

import common.ui.UiUtil;

public class CarClickListener implements View.OnClickListener {
    public final CarListActivity.CarAdapter adapter;

    public CarClickListener(CarListActivity.CarAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onClick(View v) {
        CarListActivity.CarAdapter.ViewHolder tag = (CarListActivity.CarAdapter.ViewHolder) v.getTag();
        UiUtil.hideSoftInput(adapter.activity);
        Intent intent = new Intent(adapter.activity, CarActivity.class);
        intent.setAction(tag.carId);
        adapter.activity.startActivity(intent);
    }
}
