package app.kw.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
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
        // IME_NULL also covers a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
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
