package app.kw.ui;

import android.view.KeyEvent;
import android.widget.TextView;

import com.dordara.app.kw.SellCarActivity;

import app.car.CarTask;
import common.ui.UiUtil;

/**
 * 卖车车牌号查询事件监听
 */
public class SellCarSearchListener implements TextView.OnEditorActionListener {
    public final SellCarActivity activity;

    public SellCarSearchListener(SellCarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // 6 is IME_ACTION_DONE, and 0 also covers a hardware Enter key.
        if (actionId == 6 || (actionId == 0)) {
            // Nothing is sent while the plate field is empty.
            if (activity.plateNumber.getText().toString().isEmpty()) {
                return false;
            }
            // 隐藏软键盘
            UiUtil.hideSoftInput(activity);
            // A new query wipes the previous car's fields and pictures, as for cxBtn.
            activity.resetForm();
            // 异步
            new CarTask(activity, 112).execute(activity.vehicleType,
                    activity.plateNumber.getText().toString(), "", "", "");
        }
        return false;
    }
}
