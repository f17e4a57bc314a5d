package app.kw.ui;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.dordara.app.kw.SellCarActivity;

import app.car.CarTask;
import common.ui.UiUtil;

/**
 * 卖车车架号查询事件监听
 */
public class SellCarSubmitListener implements TextView.OnEditorActionListener {
    public final SellCarActivity activity;

    public SellCarSubmitListener(SellCarActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        // IME_NULL also covers a hardware Enter key.
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
            // The query runs only when the plate tail and the VIN are filled, as for cxBtn1. The
            // selected plate type needs at least two characters, because its first two are sent.
            if (activity.plateTail.getText().toString().isEmpty()
                    || activity.vinEt.getText().toString().isEmpty()) {
                return false;
            }
            // 隐藏软键盘
            UiUtil.hideSoftInput(activity);
            // A new query wipes the previous car's fields and pictures.
            activity.resetForm();
            // 异步
            new CarTask(activity, 112).execute(activity.vehicleType,
                    "", activity.plateType.getSelectedItem().toString()
                            .substring(0, 2), activity.plateTail.getText()
                            .toString(), activity.vinEt.getText().toString());
        }
        // Returning false leaves the action unconsumed.
        return false;
    }
}
